/*
 * Drives the plug-in through a Server rooted in a JUnit temporary folder by sending console lines
 * to server.run and checking the text it returns, the player's inventory, the Vault balance and
 * WorldGuard's regions.yml. Each test calls start first, so the server exists before any command
 * is run. JUnit creates a fresh instance per test method, so the folder and server fields are not
 * shared between tests. The static WgCmdRegion.econ field is the only state a test touches
 * directly.
 */
package de.pelbevia.wgcmdregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wgcmdregion plug-in in the stand-in server, loaded from the test class path's plugin.yml. */
public class WgCmdRegionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    /**
     * Every file the plug-ins read or write lives under plugins/ in the temporary root.
     */
    private File file(String path) {
        return new File(folder.getRoot(), "plugins/" + path);
    }

    /** Starts the server, with config.yml holding the given lines where there are any. */
    private void start(String... config) throws Exception {
        // With no lines given, nothing is written, so the plug-in must supply its own config.yml
        // on enable.
        if (config.length > 0) {
            file("WgCmdRegion").mkdirs();
            Files.write(file("WgCmdRegion/config.yml").toPath(), String.join("\n", config).getBytes());
        }
        // config.yml has to exist before load, or the plug-in would not read it. Alice is opped
        // and placed at 10,64,10, the centre every region test expects.
        server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        server.run("op alice");
        server.run("tp alice 10 64 10");
    }

    /**
     * Tests match plain substrings of this YAML, so its exact indentation matters.
     */
    private String regions() throws Exception {
        return Files.readString(file("WorldGuard/worlds/world/regions.yml").toPath());
    }

    @Test
    public void enableWritesTheBundledConfigAndHooksVault() throws Exception {
        start();
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(file("WgCmdRegion/config.yml").toPath()));
        assertNotNull(WgCmdRegion.econ);
    }

    @Test
    public void reloadTakesAnEditedBlockPrice() throws Exception {
        start();
        Files.writeString(file("WgCmdRegion/config.yml").toPath(), "block_price: 2\n");
        assertTrue(server.run("cmdregion reload").contains("Config succesfully reloaded."));
        // A 5x5 region is 25 blocks, and 25 × 2 gives 50.
        assertTrue(server.run("cmdregion calculate 5").contains("A 5x5 region would cost 50"));
    }

    @Test
    public void calculateRoundsThePriceAndRefusesBadSizes() throws Exception {
        start();
        assertTrue(server.run("sudo alice cmdregion calculate 5").contains("A 5x5 region would cost 13"));
        assertTrue(server.run("cmdregion calculate 5 7").contains("Too many/less arguments!"));
        // "five" is not a number and 0 is too small. 46341² = 2147488281, which exceeds
        // Integer.MAX_VALUE.
        for (String size : new String[] {"five", "0", "46341"}) {
            assertTrue(server.run("cmdregion calculate " + size).contains("Illegal region size defined"));
        }
    }

    @Test
    public void createTakesItemsAndBuildsRegionAndWalls() throws Exception {
        start();
        server.run("give alice 266 64");
        assertTrue(server.run("sudo alice cmdregion create 5").contains("[alice] [WG-Cmd-Region] Region succesfully created."));
        // 64 − 51 = 13, the same price that calculate reports for 5x5 under the default config.
        assertEquals(51, server.player("alice").getInventory().getItem(0).getAmount());
        // Centred on 10,10 with size 5, the region spans 10 ± 2 on x and z, and 0 to 256 in
        // height.
        assertTrue(regions().contains("cmdregion-alice-1:\n    min: [8, 0, 8]\n    max: [12, 256, 12]\n    owners: [alice]"));
        // Walls stand one block outside the region: x 7 lies below min 8 and z 13 above max 12,
        // while the centre stays empty.
        assertEquals("85\n", server.run("block 7 64 10"));
        assertEquals("85\n", server.run("block 12 64 13"));
        assertEquals("0\n", server.run("block 10 64 10"));
        // Moving away avoids overlapping the first region, and the name's counter goes up to 2.
        server.run("tp alice 30 64 30");
        server.run("sudo alice cmdregion create 5");
        assertTrue(regions().contains("cmdregion-alice-2:"));
    }

    @Test
    public void createTakesVaultMoneyWithoutItemEconomy() throws Exception {
        start("block_price: 0.5", "item_economy: false");
        // 25 × 0.5 = 12.5 is charged as 13, leaving 20 − 13 = 7.
        server.run("eco give alice 20");
        assertTrue(server.run("sudo alice cmdregion create 5").contains("Region succesfully created."));
        assertEquals("alice: 7.0\n", server.run("balance alice"));
        server.run("tp alice 30 64 30");
        // 7 is less than 13, so the refusal leaves the balance unchanged.
        assertTrue(server.run("sudo alice cmdregion create 5").contains("You don't have enough money!"));
        assertEquals("alice: 7.0\n", server.run("balance alice"));
        WgCmdRegion.econ = null;
        assertTrue(server.run("sudo alice cmdregion create 5").contains("No economy plugin was found!"));
    }

    @Test
    public void addAndRemoveChangeTheMembersOfTheOwnedRegion() throws Exception {
        start();
        server.run("give alice 266 64");
        server.run("sudo alice cmdregion create 5");
        assertTrue(server.run("sudo alice cmdregion add bob").contains("bob was added to your region"));
        assertTrue(regions().contains("members: [bob]"));
        assertTrue(server.run("sudo alice cmdregion remove bob").contains("bob was removed from your region"));
        assertTrue(regions().contains("members: []"));
    }

    @Test
    public void unknownAndPlayerOnlyCommands() throws Exception {
        start();
        // create needs a player, whereas calculate works from the console.
        assertTrue(server.run("cmdregion create 5").contains("This command can only be run as a player!"));
        assertTrue(server.run("sudo alice cmdregion fly").contains("Unknown command."));
        assertTrue(server.run("sudo alice cmdregion").contains("Unknown command."));
        // Bob is not opped here and gets the same reply as an unknown subcommand.
        assertTrue(server.run("sudo bob cmdregion calculate 5").contains("Unknown command."));
    }

    @Test
    public void createRefusals() throws Exception {
        start("block_price: 1", "max_regions: 1", "max_region_size: 9", "item_currency_id: 266",
                "disabled_worlds: [world_nether]");
        server.run("give alice 266 25");
        server.run("tp bob 10 64 10");
        server.run("op bob");
        // The size must be odd, so 4 fails before any price check.
        assertTrue(server.run("sudo alice cmdregion create 4").contains("The region size must be an odd number"));
        assertTrue(server.run("sudo alice cmdregion create 11").contains("Maximum size: 9"));
        // At price 1, bob needs 25 items and holds none; alice holds exactly 25.
        assertTrue(server.run("sudo bob cmdregion create 5").contains("You don't have enough GOLD_INGOT"));
        assertTrue(server.run("sudo alice cmdregion create 5").contains("Region succesfully created."));
        // Bob stands where alice's region now is.
        assertTrue(server.run("sudo bob cmdregion create 5").contains("You overlap a region you don't own!"));
        server.run("tp alice 50 64 50");
        assertTrue(server.run("sudo alice cmdregion create 5").contains("You have reached the maximum number of regions!"));
        server.run("tp alice 0 64 0 world_nether");
        assertTrue(server.run("sudo alice cmdregion create 5").contains("You can't buy a region in this world!"));
    }
}
