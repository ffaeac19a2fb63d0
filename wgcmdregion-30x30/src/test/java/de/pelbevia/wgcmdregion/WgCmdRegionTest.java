/*
 * Runs the plugin inside a Server built over a temporary folder, so each test first calls start to
 * write config.yml, load the plug-ins, make alice an op and place her at 100 64 100. Tests then
 * drive commands through run and check the returned chat text, inventories, the saved regions file
 * and placed blocks.
 */
package de.pelbevia.wgcmdregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wgcmdregion-30x30 plug-in in the stand-in server, loaded from the test class path's plugin.yml. */
public class WgCmdRegionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    private File file(String path) {
        return new File(folder.getRoot(), "plugins/" + path);
    }

    /** Starts the server over a config.yml holding the given lines, with alice an op at 100 64 100. */
    private void start(String... config) throws Exception {
        file("WgCmdRegion").mkdirs();
        // Lines are joined with newlines, so each argument becomes one YAML key.
        Files.write(file("WgCmdRegion/config.yml").toPath(), String.join("\n", config).getBytes());
        server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        server.run("op alice");
        server.run("tp alice 100 64 100");
    }

    @Test
    public void enableWritesTheDefaultsAndKeepsValuesThere() throws Exception {
        // copyDefaults adds the missing keys after price and keeps its value 100 instead of the
        // default 5000.
        start("price: 100");
        assertEquals("price: 100\nmax_regions: 10\nsurrounding_material_id: 85\nitem_economy: true\n"
                + "item_currency_id: 266\ndisabled_worlds: [world_nether, world_the_end]\n",
                Files.readString(file("WgCmdRegion/config.yml").toPath()));
    }

    @Test
    public void reloadTakesAnEditedPrice() throws Exception {
        start();
        File config = file("WgCmdRegion/config.yml");
        // Only a changed file plus reload can change the price, since enable has already read the
        // config.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("price: 5000", "price: 7"));
        assertTrue(server.run("cmdregion reload").contains("Config succesfully reloaded."));
        server.run("give alice 266 10");
        server.run("sudo alice cmdregion");
        // The single stack of 10 holds at least 7, so 10 - 7 = 3 remain in slot 0.
        assertEquals(3, server.player("alice").getInventory().getItem(0).getAmount());
    }

    @Test
    public void cmdregionTakesItemsAndBuildsTheRegionAndWalls() throws Exception {
        start();
        server.run("give alice 266 6000");
        assertTrue(server.run("sudo alice cmdregion").contains("[alice] [WG-Cmd-Region] Region succesfully created."));
        // 6000 - 5000 = 1000 stay in the one matching stack.
        assertEquals(1000, server.player("alice").getInventory().getItem(0).getAmount());
        assertTrue(Files.readString(file("WorldGuard/worlds/world/regions.yml").toPath()).contains(
                "cmdregion-alice-1:\n    min: [86, 0, 86]\n    max: [115, 256, 115]\n    owners: [alice]"));
        // Walls sit one block outside the 86..115 region: x-15 = 85 and z-15 = 85 give the corner,
        // x+16 = 116 and z+16 = 116 the far sides.
        assertEquals("85\n", server.run("block 85 64 85"));
        assertEquals("85\n", server.run("block 116 64 100"));
        assertEquals("85\n", server.run("block 100 64 116"));
        // 115 is inside the region, so no wall is placed there and the block stays air.
        assertEquals("0\n", server.run("block 100 64 115"));
    }

    @Test
    public void cmdregionTakesVaultMoneyWithoutItemEconomy() throws Exception {
        // max_regions 1 becomes a loop bound of 2, so a second region is refused.
        start("item_economy: false", "max_regions: 1");
        server.run("eco give alice 6000");
        assertTrue(server.run("sudo alice cmdregion").contains("Region succesfully created."));
        assertEquals("alice: 1000.0\n", server.run("balance alice"));
        // 1000 is below the 5000 price, so the withdrawal fails and nothing is taken.
        assertTrue(server.run("sudo alice cmdregion").contains("You don't have enough money!"));
        assertEquals("alice: 1000.0\n", server.run("balance alice"));
        server.run("eco give alice 5000");
        server.run("tp alice 500 64 500");
        assertTrue(server.run("sudo alice cmdregion").contains("You have reached the maximum number of regions!"));
        // 1000 + 5000 = 6000 is withdrawn, then refunded when slot 1 is taken, leaving 6000.
        assertEquals("alice: 6000.0\n", server.run("balance alice"));
        WgCmdRegion.econ = null;
        assertTrue(server.run("sudo alice cmdregion").contains("No economy plugin was found!"));
    }

    @Test
    public void senderWithoutCreatePermissionGetsTheUsage() throws Exception {
        start();
        // Without cmdregion.create onCommand returns false, so the server answers with the usage
        // line.
        assertEquals("[bob] /cmdregion [reload]\n", server.run("sudo bob cmdregion"));
    }

    @Test
    public void cmdregionRefusals() throws Exception {
        start("price: 10", "max_regions: 1");
        server.run("give alice 266 9");
        assertTrue(server.run("sudo alice cmdregion").contains("You don't have enough GOLD_INGOT"));
        server.run("give alice 266 40");
        assertTrue(server.run("sudo alice cmdregion").contains("Region succesfully created."));
        server.run("op bob");
        server.run("tp bob 120 64 120");
        server.run("give bob 266 40");
        // Bob's region 106..135 overlaps alice's 86..115; he pays first and is refunded.
        assertTrue(server.run("sudo bob cmdregion").contains("You overlap a region you don't own!"));
        // The refund restores the 10 taken, so he again holds 40.
        assertEquals(40, server.player("bob").getInventory().getItem(0).getAmount());
        server.run("tp alice 500 64 500");
        assertTrue(server.run("sudo alice cmdregion").contains("You have reached the maximum number of regions!"));
        server.run("tp alice 0 64 0 world_the_end");
        assertTrue(server.run("sudo alice cmdregion").contains("You can't buy a region in this world!"));
    }
}
