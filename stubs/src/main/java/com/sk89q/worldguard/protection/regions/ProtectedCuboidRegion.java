// Stand-in for WorldGuard's ProtectedCuboidRegion: a region between two corners given in either order.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;

public class ProtectedCuboidRegion extends ProtectedRegion {
    public ProtectedCuboidRegion(String id, BlockVector a, BlockVector b) {
        super(id, a, b);
    }
}
