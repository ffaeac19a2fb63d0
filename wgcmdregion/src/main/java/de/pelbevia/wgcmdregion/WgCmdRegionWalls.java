/*
 * Places a ring of a configured block type just outside a size-by-size square centred on the
 * player's block position. For each border column it starts at the player's foot level and climbs
 * until it finds air (type id 0), then places the block there. West and east walls span size+2
 * columns and cover the corners; north and south span size columns between them.
 */
package de.pelbevia.wgcmdregion;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WgCmdRegionWalls {

	private final WgCmdRegion plugin;

    public WgCmdRegionWalls(WgCmdRegion plugin) {
        this.plugin = plugin;
    }

    public void generate(Player player, Integer size, Integer half_size) {
    	// Set player coordinates to variables
		Location loc = player.getLocation();
		int x = loc.getBlockX();
		int y = loc.getBlockY();
		int z = loc.getBlockZ();

		int height = 1;
		int material = plugin.getConfig().getInt("surrounding_material_id");
		World world = player.getWorld();

		Block blockToChange = world.getBlockAt(x, y, z);

		// West/east sides
		for (int b = 0; b < size + 2; b++) {
			// West side
			blockToChange = world.getBlockAt(x - half_size - 1, y, z- half_size - 1 + b);
			// Probes upward one block per pass; height is the offset of the next probe above y.
			while (blockToChange.getTypeId() != 0) {
				blockToChange = world.getBlockAt(x - half_size - 1, y + height, z - half_size - 1 + b);
				height++;
			}
			// Reset so the next column's climb starts from y again.
			height = 1;
			blockToChange.setTypeId(material);

			// East side
			blockToChange = world.getBlockAt(x + half_size + 1, y, z- half_size - 1 + b);
			while (blockToChange.getTypeId() != 0) {
				blockToChange = world.getBlockAt(x + half_size + 1, y + height, z- half_size - 1 + b);
				height++;
			}
			height = 1;
			blockToChange.setTypeId(material);
		}

		// North/south sides
		for (int b = 0; b < size; b++) {
			// South side
			blockToChange = world.getBlockAt(x - half_size  + b, y, z + half_size + 1);
			// With size 5 and half_size 2, b runs 0 to 4, so these columns cover x-2 to x+2.
			while (blockToChange.getTypeId() != 0) {
				blockToChange = world.getBlockAt(x - half_size + b, y + height, z + half_size + 1);
				height++;
			}
			height = 1;
			blockToChange.setTypeId(material);

			// North side
			blockToChange = world.getBlockAt(x - half_size + b, y, z - half_size - 1);
			while (blockToChange.getTypeId() != 0) {
				blockToChange = world.getBlockAt(x - half_size + b, y + height, z - half_size - 1);
				height++;
			}
			height = 1;
			blockToChange.setTypeId(material);
		}
    }

}
