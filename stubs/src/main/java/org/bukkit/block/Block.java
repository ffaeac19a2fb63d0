// Stand-in for Bukkit's Block: one block of a stand-in World.
package org.bukkit.block;

import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getTypeId() {
        return world.getTypeId(x, y, z);
    }

    public void setTypeId(int id) {
        world.setTypeId(x, y, z, id);
    }
}
