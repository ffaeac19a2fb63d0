/*
 * Sells a player a WorldGuard-protected cuboid centred on their position, paid for with an item
 * stack or with Vault money, and then outlines it with a configured block. onEnable writes the
 * config defaults and looks up the economy provider, storing it in the shared static econ;
 * onCommand reads the config on every call. A purchase runs in a fixed order: payment first, then
 * the overlap and region-count checks, which call refund when they refuse. Only after that is the
 * region created and saved, and the outline placed.
 */
package de.pelbevia.wgcmdregion;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class WgCmdRegion extends JavaPlugin {
	/**
	 * econ stays null when Vault or an economy provider is missing. The money branch in onCommand
	 * uses it whenever item_economy is false, and refuses the purchase while it is null.
	 */
	public static Economy econ = null;
	
	/**
	 * Configuration is loaded before setupEconomy. The boolean that setupEconomy returns is not
	 * checked, so a missing economy shows up only as a null econ when a money purchase is tried.
	 */
	public void onEnable(){
		System.out.println( "[WordGuard Command Region] is enabled." );
		LoadConfiguration();
		setupEconomy();
	}
	
	public void onDisable(){
		System.out.println( "[WordGuard Command Region] is disabled." );
	}
	
	private WorldGuardPlugin getWorldGuard() {
	    Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");
	 
	    // WorldGuard may not be loaded
	    if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
	        return null;
	    }
	 
	    return (WorldGuardPlugin) plugin;
	}
	
	/**
	 * addDefault with copyDefaults(true) fills in only the keys missing from config.yml, and
	 * saveConfig writes them out, so values a server owner already set are kept.
	 */
	public void LoadConfiguration(){
        getConfig().addDefault("max_regions", 10);
        getConfig().addDefault("surrounding_material_id", 85);
        getConfig().addDefault("price", 5000);
        getConfig().addDefault("item_economy", true);
        getConfig().addDefault("item_currency_id", 266);
        List<String> listOfWorlds = Arrays.asList("world_nether", "world_the_end");
        getConfig().addDefault("disabled_worlds", listOfWorlds);
        getConfig().options().copyDefaults(true);
        saveConfig();
	}
	
	/**
	 * Returns false at the first missing piece, either Vault itself or a registered Economy
	 * provider, and econ then stays null.
	 */
	private boolean setupEconomy()
    {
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
	
	// Gives back the price that onCommand took, for a purchase refused after payment.
	private void refund(Player player){
		if (getConfig().getBoolean("item_economy")) {
			player.getInventory().addItem(new ItemStack(Material.getMaterial(getConfig().getInt("item_currency_id")), getConfig().getInt("price")));
		} else {
			econ.depositPlayer(player.getName(), getConfig().getDouble("price"));
		}
	}
	
	/**
	 * Returns false only when the command is not cmdregion or the sender lacks cmdregion.create.
	 * Every other path, errors included, sends its own message and returns true.
	 */
	public boolean onCommand( CommandSender sender, Command cmd, String label, String[] args ){
		if( cmd.getName().equalsIgnoreCase("cmdregion") && sender.hasPermission("cmdregion.create")){
			// A sender who types reload without cmdregion.reload is not stopped here: a console
			// sender gets the player-only error, and a player goes on into a normal purchase.
			if( 0 != args.length && args[0].equalsIgnoreCase("reload") && sender.hasPermission("cmdregion.reload") ) {
				reloadConfig();
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.GREEN + " Config succesfully reloaded." );
				return true;
			}
			else if ( !(sender instanceof Player) ){
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: This command can only be run as a player!" );
				return true;
			}
			
			Player player = (Player) sender;
			
			String player_world = player.getLocation().getWorld().getName();
				
			// disabled_worlds is matched against the exact world name, so an entry blocks only a
			// world whose name equals it.
			if (!getConfig().getList("disabled_worlds").contains(player_world)){
				if (getConfig().getBoolean("item_economy")) {
					ItemStack item = new ItemStack(Material.getMaterial(getConfig().getInt("item_currency_id")), getConfig().getInt("price"));
					
					Material m = item.getType();
					int amount = item.getAmount();
					int c = 0;
					
					// Scans the 36 main inventory slots and takes the price from the first single
					// stack holding at least that amount, clearing a slot that it empties. Items are
					// never summed across stacks.
					for (c = 0; c < 36; c++) {
						ItemStack slot = player.getInventory().getItem(c);
						if (slot != null && slot.getType() == m && slot.getAmount() >= amount) {
							slot.setAmount(slot.getAmount() - amount);
							if (slot.getAmount() == 0) {
								player.getInventory().setItem(c, null);
							}
							break;
						}
					}
					// c reaches 36 only when the loop ran to the end without a break, so no single
					// stack covered the price and nothing was taken. Example: a price of 10 with
					// stacks of 6 and 8 fails, even though they total 14.
					if (c == 36) {
						sender.sendMessage( ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You don't have enough " + m);
						sender.sendMessage( ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You need: " + amount);
						return true;
					}
					
				} else {				
					if (econ == null) {
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: No economy plugin was found!" );
						return true;
					}
					//Check & substract balance
					EconomyResponse r = econ.withdrawPlayer(player.getName(), getConfig().getDouble("price"));
					if (!r.transactionSuccess()) {
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You don't have enough money!" );
						sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You need: " + getConfig().getDouble("price"));
						return true;
					}
				}
					
				//Player stuff
				Location loc = player.getLocation();
				int x = loc.getBlockX();
				int z = loc.getBlockZ();
				int i = 1;
				int height = 1;
				int b;
				int material = getConfig().getInt("surrounding_material_id");
				// One is added because the loop below stops before this value, so it tries numbers
				// 1 through the configured maximum. With max_regions 10 it tries 1 to 10.
				int max_regions = getConfig().getInt("max_regions")+1;
				int region_number = 1;
				World world = player.getWorld();
				DefaultDomain domain = new DefaultDomain();
				LocalPlayer localplayer = getWorldGuard().wrapPlayer(player);
			
				// The region spans x-14 to x+15 and z-14 to z+15, 30 blocks per side, over heights
				// 0 to 256. For a player at x=100 it covers x 86 to 115.
				Vector p1 = new Vector(x + 15, 256, z + 15);
				Vector p2 = new Vector(x - 14, 0, z - 14);
				ProtectedRegion region = null;
		
				RegionManager regionManager = getWorldGuard().getRegionManager(player.getWorld());
				
				//Check for overlapping regions and return message
				region = new ProtectedCuboidRegion("cmdregion-" + player.getName() + "-" + i, p1.toBlockVector(), p2.toBlockVector());
				
				// This region has the same corners the final region will get, so testing it under
				// the number-1 name covers the real one. The price has already been taken, so this
				// refusal refunds it.
				if (regionManager.overlapsUnownedRegion(region, localplayer)) {
					refund(player);
					sender.sendMessage( ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You overlap a region you don't own!");
					return true;
				}
				
				//Check for first available number for the region and set it
				for (region_number = 1; region_number < max_regions; region_number++){
					if(!regionManager.hasRegion("cmdregion-" + player.getName() + "-" + i)){
						region = new ProtectedCuboidRegion("cmdregion-" + player.getName() + "-" + i, p1.toBlockVector(), p2.toBlockVector());
						
						domain.addPlayer( player.getName() );
						region.setOwners( domain );
						regionManager.addRegion(region);
						try
						{
							// A save failure is only printed. The region stays added in the
							// manager, the outline is still placed, and success is still reported.
							regionManager.save();
						}
						catch (ProtectionDatabaseException e)
						{
							e.printStackTrace();
						}
						break;
					}
					i++;
				}
				
				//Check if region#max_region exists and return message
				if(region_number >= max_regions) {
					refund(player);
					sender.sendMessage( ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " You have reached the maximum number of regions!");
					return true;
				}
				
				Block blockToChange = world.getBlockAt(x, loc.getBlockY(), z);
				
				//Surround the region with the configured material on the first free block of each column
				for (b = 0; b < 32 ; b++){
					blockToChange = world.getBlockAt(x - 15 + b, loc.getBlockY(), z - 15);
			
					// The climb starts at the player's own height and moves up until it finds a
					// block of type id 0. height starts at 1 for the first column and is reset to
					// 0 after each one, so later columns test their starting block twice before
					// rising.
					while( blockToChange.getTypeId() != 0){
						blockToChange = world.getBlockAt(x - 15 + b, loc.getBlockY() + height, z - 15);
						height++;
					}
					height = 0;
					blockToChange.setTypeId( material );
			
					blockToChange = world.getBlockAt(x - 15 + b, loc.getBlockY(), z + 16);
			
					while( blockToChange.getTypeId() != 0){
						blockToChange = world.getBlockAt(x - 15 + b, loc.getBlockY() + height, z + 16);
						height++;
					}
					height = 0;
					blockToChange.setTypeId( material );
				}
				
				// The second pass fills the x-15 and x+16 columns from z-14 to z+15, which are the
				// 30 blocks between the corners the first pass already placed.
				for (b = 0; b < 30 ; b++){
					blockToChange = world.getBlockAt(x - 15, loc.getBlockY(), z - 14 + b);
			
					while( blockToChange.getTypeId() != 0){
						blockToChange = world.getBlockAt(x - 15, loc.getBlockY() + height, z - 14 + b);
						height++;
					}
					height = 0;
					blockToChange.setTypeId( material );
			
					blockToChange = world.getBlockAt(x + 16, loc.getBlockY(), z - 14 + b);
			
					while( blockToChange.getTypeId() != 0){
						blockToChange = world.getBlockAt(x + 16, loc.getBlockY() + height, z - 14 + b);
						height++;
					}
					height = 0;
					blockToChange.setTypeId( material );
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.RED + " Error: You can't buy a region in this world!" );
				return true;
			}
			// Reached only after a region was added and outlined, since every refusal above
			// returns earlier.
			sender.sendMessage(ChatColor.DARK_GREEN + "[WG-Cmd-Region]" + ChatColor.GREEN + " Region succesfully created." );
			return true;
		}
		return false;
	}
}
