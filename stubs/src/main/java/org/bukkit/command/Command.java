// Stand-in for Bukkit's plug-in command: a command that a plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * No aliases, permission or description here, unlike Bukkit's PluginCommand.
 */
public class Command {
    private final String name;
    private final String usage;
    private final JavaPlugin plugin;

    public Command(String name, String usage, JavaPlugin plugin) {
        this.name = name;
        this.usage = usage;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
