package de.pelbevia.wgcmdregion;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.BukkitPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles the cmdregion subcommands reload, calculate, add, remove and create, each gated by its
 * own cmdregion permission.
 */
public final class WgCmdRegion extends JavaPlugin {

    /**
     * Static so the provider found at enable time is shared; stays null when Vault or an Economy
     * provider is absent.
     */
    public static Economy econ = null;

    @Override
    public void onEnable() {

    	// Initialize Config
    	WgCmdRegionConfig config = new WgCmdRegionConfig(this);
    	config.load();

    	// Setting up Vault
    	setupEconomy();

        System.out.println("[WordGuard Command Region] is enabled.");
    }

    @Override
    public void onDisable() {
        System.out.println("[WordGuard Command Region] is disabled.");
    }

    /**
     * Returns null when no plugin named WorldGuard is loaded or it is not a WorldGuardPlugin.
     */
    private WorldGuardPlugin getWorldGuard() {
    	Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");

    	if (worldGuard == null || !(worldGuard instanceof WorldGuardPlugin)) {
    		return null;
    	}

    	return (WorldGuardPlugin) worldGuard;
    }

	private boolean isValidRegionSize(int size) {
		// The long cast keeps the square from wrapping. 46340 passes (2147395600), 46341 fails
		// (2147488281); zero and negatives fail too.
		return size > 0 && (long) size * size <= Integer.MAX_VALUE;
	}

	/**
	 * Price is side squared times block_price, rounded and capped at Integer.MAX_VALUE. Size 5
	 * with block_price 0.5 gives 25 * 0.5 = 12.5, rounded to 13.
	 */
	private int calculatePrice(int size) {
		return (int) Math.min(Integer.MAX_VALUE, Math.round((double) size * size * getConfig().getDouble("block_price")));
	}

	/**
	 * True only when Vault is loaded and its registration yields a non-null Economy.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Check if cmdregion was used
		if (cmd.getName().equalsIgnoreCase("cmdregion")) {

			// Case 1: Reload
			if (args.length != 0 && args[0].equalsIgnoreCase("reload") && sender.hasPermission("cmdregion.reload")) {
				// Reload and calculate come before the player check so the console can run them
				// too. A sender lacking the permission falls through the chain, to the player
				// check or to Unknown command.
				reloadConfig();
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.GREEN + " Config succesfully reloaded.");
				return true;
			}

			// Case 2: Calculate
			else if (args.length != 0 && args[0].equalsIgnoreCase("calculate") && sender.hasPermission("cmdregion.calculate")) {
				// Return an error if need be
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.RED + "Too many/less arguments!");
					return true;
				}
				try {
					// This parse only validates; the value is parsed again once it is known to be
					// an int.
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException exception) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: Illegal region size defined");
					return true;
				}

				// Getting region size
				int size = Integer.parseInt(args[1]);
				if (!isValidRegionSize(size)) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: Illegal region size defined");
					return true;
				}

				// Getting price
				int price = calculatePrice(size);

				// Send player calculated price
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.GREEN + " A " + size + "x" + size + " region would cost " + price);
				return true;
			}

	    	// Don't run any further code if command sender is not an online player
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: This command can only be run as a player!");
				return true;
			}

			// Case 3: Add member to region
			else if (args.length != 0 && args[0].equalsIgnoreCase("add") && sender.hasPermission("cmdregion.add")) {
				// Return an error if need be
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.RED + "Too many/less arguments!");
					return true;
				}

				// Get the player who sent the command
				Player player = (Player) sender;

				// Getting the region manager
				RegionManager regionManager = getWorldGuard().getRegionManager(player.getWorld());

				// Getting the coordinates of the player and converting it into a Vector
				double x = player.getLocation().getX();
				double y = player.getLocation().getY();
				double z = player.getLocation().getZ();

				Vector loc = new Vector(x, y, z);

				// Getting the regions at the location
				ApplicableRegionSet regionSet = regionManager.getApplicableRegions(loc);
				
				// Looping through all regions at players location until one is owned by him
				for (ProtectedRegion region : regionSet) {
					// Only the first region here that the sender owns is changed; if none is
					// owned, the command ends with no message.
					if (region.isOwner(new BukkitPlayer(getWorldGuard(), player))) {
						// Setting new region members
						DefaultDomain members = region.getMembers();
	
						members.addPlayer(args[1]);
	
						region.setMembers(members);
	
						// Save region
						try {
							// A failed save is only logged; the member change stays in memory and
							// the success message is still sent.
							regionManager.save();
						} catch (ProtectionDatabaseException e) {
							e.printStackTrace();
						}
	
						// Sending feedback
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.GREEN + args[1] + " was added to your region");
						return true;
					}
				}
	
				return true;
			}

			// Case 4: Remove member from region
			else if (args.length != 0 && args[0].equalsIgnoreCase("remove") && sender.hasPermission("cmdregion.remove")) {
				// Return an error if need be
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.RED + "Too many/less arguments!");
					return true;
				}

				// Get the player who sent the command
				Player player = (Player) sender;

				// Getting the region manager
				RegionManager regionManager = getWorldGuard().getRegionManager(player.getWorld());

				// Getting the coordinates of the player and converting it into a Vector
				double x = player.getLocation().getX();
				double y = player.getLocation().getY();
				double z = player.getLocation().getZ();

				Vector loc = new Vector(x, y, z);

				// Getting the regions at the location
				ApplicableRegionSet regionSet = regionManager.getApplicableRegions(loc);

				// Looping through all regions at players location until one is owned by him
				for (ProtectedRegion region : regionSet) {
					// As with add, only the first owned region here is changed, and nothing is
					// said when none is owned.
					if (region.isOwner(new BukkitPlayer(getWorldGuard(), player))) {
						// Setting new region members
						DefaultDomain members = region.getMembers();
	
						members.removePlayer(args[1]);
	
						region.setMembers(members);
	
						// Save region
						try {
							regionManager.save();
						} catch (ProtectionDatabaseException e) {
							e.printStackTrace();
						}
	
						// Sending feedback
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.GREEN + args[1] + " was removed from your region");
						return true;
					}
				}
	
				return true;
			}

			// Case 5: Create
			else if (args.length != 0 && args[0].equalsIgnoreCase("create") && sender.hasPermission("cmdregion.create")) {
				// Return an error if need be
				if (args.length != 2) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region] " + ChatColor.RED + "Too many/less arguments!");
					return true;
				}
				try {
					Integer.parseInt(args[1]);
				}
				catch(NumberFormatException exception) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: Illegal region size defined");
					return true;
				}

				// Get the player who sent the command
				Player player = (Player) sender;

				// Determine if this world is disabled to create regions
				String player_world = player.getLocation().getWorld().getName();

				// Worlds are matched by exact name against the disabled_worlds list.
				if (getConfig().getList("disabled_worlds").contains(player_world)) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: You can't buy a region in this world!");
					return true;
				}

				// Set player coordinates to variables
				Location loc = player.getLocation();
				int x = loc.getBlockX();
				int z = loc.getBlockZ();

				// Making variable for new region name
				int i = 1;

				// Get maximum number of regions, add one (for easy calculation)
				int max_regions = getConfig().getInt("max_regions") + 1;

				// Get regions maximum size
				int max_size = getConfig().getInt("max_region_size");

				// Counter of the player's existing regions, starting at 1
				int region_number = 1;

				// Getting region size
				int size = Integer.parseInt(args[1]);
				if (!isValidRegionSize(size)) {
					sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: Illegal region size defined");
					return true;
				}
				// Integer division truncates, so size 5 gives 2 and the region spans x-2
				// to x+2, five blocks; even sizes are refused below because they could not be
				// centred this way.
				int half_size = size / 2;

				// Setting owner to new domain
				DefaultDomain domain = new DefaultDomain();

				// Create local player
				LocalPlayer localplayer = getWorldGuard().wrapPlayer(player);

				// Creating region
				Vector p1 = new Vector(x + half_size, 256, z + half_size);
				// The region covers the full height from 0 to 256 wherever the player stands.
				Vector p2 = new Vector(x - half_size, 0, z - half_size);

				// Getting the region manager
				RegionManager regionManager = getWorldGuard().getRegionManager(player.getWorld());

				// Creating region
				ProtectedRegion region = null;
		    	// Built with index 1 only for the overlap check; the bounds do not depend on the
		    	// name, and the loop below rebuilds it under the first free name.
		    	region = new ProtectedCuboidRegion("cmdregion-" + player.getName() + "-" + i, p1.toBlockVector(), p2.toBlockVector());

		    	// Check if region size is an even number
		    	if (size % 2 == 0) {
		    		sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " The region size must be an odd number");
		    		return true;
		    	}

		    	// Check if region overlaps a region the player doesn't own
		    	if (regionManager.overlapsUnownedRegion(region, localplayer)) {
		    		sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You overlap a region you don't own!");
		    		return true;
		    	}

		    	// Check if region size is being exceded
		    	if (max_size != 0) {
			    	// A max_region_size of 0 means no limit.
			    	if (size > max_size) {
			    		sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You're region is too big. Maximum size: " + max_size);
			    		return true;
			    	}
		    	}

		    	// Looping through the player's region numbers until it finds an empty slot
		    	while (true) {
		    		// Check if player already has a region with this current num
		    		if (regionManager.hasRegion("cmdregion-" + player.getName() + "-" + i)) {
		    			// Names are tried in order from 1 and the first missing index is used, so
		    			// regions past a gap in the numbering are not counted.
		    			i++;
		    			region_number++;
		    		}

		    		// Empty region num spot has been found!
		    		else {
		    			// First see if the maximum number of regions is being exceded
		    			if (max_regions - 1 != 0) {
				    		// max_regions was raised by one, so a configured 0 means unlimited.
				    		// With max_regions 3 the limit is 4: a player holding -1, -2 and -3
				    		// reaches region_number 4 and is refused.
				    		if (region_number >= max_regions) {
				    	    	sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You have reached the maximum number of regions!");
					    		return true;
					    	}
		    			}

					    // Add the player as owner to the region
					    region = new ProtectedCuboidRegion("cmdregion-" + player.getName() + "-" + i, p1.toBlockVector(), p2.toBlockVector());
					    // The sender, by name, is the only owner of the new region.
					    domain.addPlayer(player.getName());
					    region.setOwners(domain);

					    // Stop the loop
					    break;
		    		}
		    	}

		    	// Creating the price economy
		    	// If item economy is enabled
		    	if (getConfig().getBoolean("item_economy")) {
					// Create the item
					int price = calculatePrice(size);
					// The stack amount is the price, so removeItem takes exactly price items of
					// the configured material id.
					ItemStack item = new ItemStack(Material.getMaterial(getConfig().getInt("item_currency_id")), price);
					Material m = item.getType();

					// Retreive inventory
					PlayerInventory inventory = player.getInventory();

					// Does player constain enough of a material
					if (!inventory.containsAtLeast(item, price)) {
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You don't have enough " + m);
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You need: " + price);
						return true;
					}

					// Remove the necessary items
			    	inventory.removeItem(item);
				}

				// Else use vault
				else {
					// Creating price and ask vault to withdraw said price
					int price = calculatePrice(size);
					if (econ == null) {
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: No economy plugin was found!");
						return true;
					}
			    	// On a failed response the command stops before any wall or region is created.
			    	EconomyResponse r = econ.withdrawPlayer(player.getName(), price);

			    	// If the transaction was IS NOT a success
			        if(!r.transactionSuccess()) {
			        	// Send player an error mesage
			    		sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You don't have enough money!");
			    		sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You need: " + price);
			    		return true;
			        }
				}

		    	/** At this point payment has been successful, we are safe to contnue the command **/

		    	// Generate walls
		    	WgCmdRegionWalls walls = new WgCmdRegionWalls(this);
		    	// Walls and the region are made only after payment succeeded, so a refused payment
		    	// leaves the world and the region list untouched.
		    	walls.generate(player, size, half_size);

		    	// Save region
	    		regionManager.addRegion(region);
		    	try {
		    		// A failed save is only logged; the region stays added in memory and success
		    		// is still reported.
		    		regionManager.save();
		        } catch (ProtectionDatabaseException e) {
		            e.printStackTrace();
		        }

		    	// Sending feedback
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.GREEN + " Region succesfully created.");
				return true;
			}

			// Case 6: Unknown command
			else {
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Unknown command.");
				return true;
			}
		}

		return false;
	}
}
