// Stand-in for the Minecraft server that hosts the plug-ins. It registers the WorldGuard stand-in and
// a plug-in Vault with an economy provider, loads each plugins/*.jar by its plugin.yml, and reads
// console lines from standard input until `stop`. Worlds are flat, and each player is made at first
// mention.
package org.bukkit;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Each jar is enabled as soon as it is loaded, in file-name order, whereas Bukkit loads every
 * plug-in first and orders them by depend and softdepend before enabling any. Only a plugin.yml's
 * command names are registered, lower-cased, with no aliases, and the first plug-in keeps a
 * clashing name. A command's permission option is never checked before onCommand, though Bukkit
 * checks it. An unknown command gets just "Unknown command", not Bukkit's longer reply.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        enable("WorldGuard", new WorldGuardPlugin());
        enable("Vault", new JavaPlugin());
        // The economy provider: a balance a player, from 0; a withdrawal that the balance does not
        // cover fails and changes nothing.
        servicesManager.register(Economy.class, new Economy() {
            @Override
            public EconomyResponse withdrawPlayer(String name, double amount) {
                double balance = balances.getOrDefault(name, 0.0);
                if (balance < amount) {
                    return new EconomyResponse(false);
                }
                balances.put(name, balance - amount);
                return new EconomyResponse(true);
            }

            @Override
            public EconomyResponse depositPlayer(String name, double amount) {
                balances.merge(name, amount, Double::sum);
                return new EconomyResponse(true);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        new File("plugins").mkdirs();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            server.run(line);
        }
        server.disable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** Loads and enables the plug-in described by the plugin.yml that the loader holds. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, options) -> commands.putIfAbsent(name.toLowerCase(),
                new Command(name, String.valueOf(options.getOrDefault("usage", "/<command>")), plugin)));
        enable((String) description.get("name"), plugin);
    }

    private void enable(String name, JavaPlugin plugin) {
        plugin.init(this, new File(folder, "plugins/" + name));
        pluginManager.addPlugin(name, plugin);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world("world"), 0, 64, 0)));
    }

    /** Runs one console line, prints what it printed, and returns that too. */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            execute(line.trim().split("\\s+"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    private void execute(String[] words) {
        switch (words[0]) {
            case "sudo":
                dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                break;
            case "op":
            case "deop":
                player(words[1]).setOp(words[0].equals("op"));
                break;
            case "tp":
                player(words[1]).teleport(new Location(world(words.length > 5 ? words[5] : "world"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                break;
            case "give":
                Player player = player(words[1]);
                for (int i = 0; i < 36; i++) {
                    if (player.getInventory().getItem(i) == null) {
                        player.getInventory().setItem(i, new ItemStack(Material.getMaterial(Integer.parseInt(words[2])),
                                Integer.parseInt(words[3])));
                        break;
                    }
                }
                break;
            case "eco":
                if (!words[1].equals("give")) {
                    throw new IllegalArgumentException("Usage: eco give <player> <amount>");
                }
                balances.merge(words[2], Double.parseDouble(words[3]), Double::sum);
                break;
            case "balance":
                System.out.println(words[1] + ": " + balances.getOrDefault(words[1], 0.0));
                break;
            case "block":
                System.out.println(world(words.length > 4 ? words[4] : "world").getBlockAt(Integer.parseInt(words[1]),
                        Integer.parseInt(words[2]), Integer.parseInt(words[3])).getTypeId());
                break;
            default:
                dispatch(console, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }
}
