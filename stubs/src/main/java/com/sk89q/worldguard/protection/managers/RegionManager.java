// Stand-in for WorldGuard's RegionManager: the regions of one world, saved as YAML.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Ids are matched case-sensitively here, unlike WorldGuard's manager, which ignores case, and the
 * constructor reads nothing back from regions.yml, so regions exist only once added in this run.
 */
public class RegionManager {
    private final File file;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionManager(File file) {
        this.file = file;
    }

    public ApplicableRegionSet getApplicableRegions(Vector point) {
        return new ApplicableRegionSet(regions.values().stream().filter(region -> region.contains(point))
                .collect(Collectors.toList()));
    }

    /** True when the region shares a block with an existing region that the player does not own. */
    public boolean overlapsUnownedRegion(ProtectedRegion region, LocalPlayer player) {
        return regions.values().stream().anyMatch(other -> other.intersects(region) && !other.isOwner(player));
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id);
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /** Writes every region's corners, owners and members to regions.yml. */
    public void save() throws ProtectionDatabaseException {
        Map<String, Object> data = new LinkedHashMap<>();
        for (ProtectedRegion region : regions.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("min", corner(region.getMinimumPoint()));
            entry.put("max", corner(region.getMaximumPoint()));
            entry.put("owners", region.getOwners().getPlayers());
            entry.put("members", region.getMembers().getPlayers());
            data.put(region.getId(), entry);
        }
        try {
            FileConfiguration.write(file, Map.of("regions", data));
        } catch (IOException e) {
            throw new ProtectionDatabaseException(e);
        }
    }

    private static List<Integer> corner(BlockVector point) {
        return List.of(point.getBlockX(), point.getBlockY(), point.getBlockZ());
    }
}
