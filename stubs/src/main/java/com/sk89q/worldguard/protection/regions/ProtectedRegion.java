// Stand-in for WorldGuard's ProtectedRegion: an id, a box of blocks (corners inclusive), owners and
// members.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.domains.DefaultDomain;

/**
 * Ownership comes only from this region's own owner set, as regions here have no parent;
 * WorldGuard's isOwner also counts owners of parent regions.
 */
public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector min;
    private final BlockVector max;
    private DefaultDomain owners = new DefaultDomain();
    private DefaultDomain members = new DefaultDomain();

    protected ProtectedRegion(String id, BlockVector a, BlockVector b) {
        this.id = id;
        this.min = new BlockVector(Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()),
                Math.min(a.getBlockZ(), b.getBlockZ()));
        this.max = new BlockVector(Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()),
                Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    public String getId() {
        return id;
    }

    public BlockVector getMinimumPoint() {
        return min;
    }

    public BlockVector getMaximumPoint() {
        return max;
    }

    public boolean contains(Vector point) {
        return between(point.getBlockX(), min.getBlockX(), max.getBlockX())
                && between(point.getBlockY(), min.getBlockY(), max.getBlockY())
                && between(point.getBlockZ(), min.getBlockZ(), max.getBlockZ());
    }

    /** True when the two regions share a block. */
    public boolean intersects(ProtectedRegion other) {
        return overlap(min.getBlockX(), max.getBlockX(), other.min.getBlockX(), other.max.getBlockX())
                && overlap(min.getBlockY(), max.getBlockY(), other.min.getBlockY(), other.max.getBlockY())
                && overlap(min.getBlockZ(), max.getBlockZ(), other.min.getBlockZ(), other.max.getBlockZ());
    }

    private static boolean between(int value, int low, int high) {
        return low <= value && value <= high;
    }

    private static boolean overlap(int low, int high, int otherLow, int otherHigh) {
        return low <= otherHigh && otherLow <= high;
    }

    public boolean isOwner(LocalPlayer player) {
        return owners.contains(player.getName());
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public void setOwners(DefaultDomain owners) {
        this.owners = owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    public void setMembers(DefaultDomain members) {
        this.members = members;
    }
}
