// Stand-in for Bukkit's World: a flat world, stone (id 1) below y 64 and air (id 0) above, until set.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final Map<String, Integer> changed = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public int getTypeId(int x, int y, int z) {
        return changed.getOrDefault(x + "," + y + "," + z, y < 64 ? 1 : 0);
    }

    public void setTypeId(int x, int y, int z, int id) {
        changed.put(x + "," + y + "," + z, id);
    }
}
