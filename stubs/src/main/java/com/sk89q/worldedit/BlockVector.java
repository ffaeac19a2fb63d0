// Stand-in for WorldEdit's BlockVector: the coordinates of a block.
package com.sk89q.worldedit;

public class BlockVector extends Vector {
    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }
}
