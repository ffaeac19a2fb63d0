/*
 * Writes the bundled default config to disk when load is called.
 */
package de.pelbevia.wgcmdregion;

public class WgCmdRegionConfig {

	private final WgCmdRegion plugin;

    public WgCmdRegionConfig(WgCmdRegion plugin) {
        this.plugin = plugin;
    }

    public void load() {
       plugin.saveDefaultConfig();
    }

}
