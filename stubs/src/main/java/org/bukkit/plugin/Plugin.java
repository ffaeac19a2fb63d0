// Stand-in for Bukkit's Plugin: what a PluginManager holds.
package org.bukkit.plugin;

public interface Plugin {
}
