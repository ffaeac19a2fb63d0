// Stand-in for Vault's Economy: the one call that the plug-ins make.
package net.milkbowl.vault.economy;

public interface Economy {
    EconomyResponse withdrawPlayer(String playerName, double amount);
}
