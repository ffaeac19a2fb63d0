// Stand-in for WorldGuard's LocalPlayer: a player as WorldGuard sees one, by name.
package com.sk89q.worldguard;

public abstract class LocalPlayer {
    public abstract String getName();
}
