// Stand-in for Paper's org.bukkit.Server: loads the plug-ins, the worlds of bukkit.yml, calls ServerLoadEvent and runs the scheduled tasks.
package org.bukkit;

import dunecore.DuneCore;
import duneess.DuneEss;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File worldContainer;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();

    public Server(File worldContainer) {
        this.worldContainer = worldContainer;
        Bukkit.setServer(this);
    }

    /** Starts a server in the folder given (default: server) and prints each world with its spawn. */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = start(new File(args.length > 0 ? args[0] : "server"));
        for (World world : server.worlds.values()) {
            System.out.println("World " + world.getName() + " spawn " + world.getSpawnLocation());
        }
    }

    /**
     * Loads and enables the plug-ins (the DuneCore and DuneEss stand-ins, then the one plugin.yml names), loads the
     * worlds named in bukkit.yml, calls ServerLoadEvent and runs the scheduled tasks.
     */
    @SuppressWarnings("unchecked")
    public static Server start(File folder) throws IOException {
        Server server = new Server(folder);
        server.loadPlugin(new DuneCore(), "DuneCore");
        server.loadPlugin(new DuneEss(), "DuneEss");
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        try {
            Object main = Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            server.loadPlugin((JavaPlugin) main, (String) description.get("name"));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not load " + description.get("main"), ex);
        }
        File bukkitYml = new File(folder, "bukkit.yml");
        Map<String, Object> settings = Map.of();
        if (bukkitYml.isFile()) {
            try (Reader reader = new FileReader(bukkitYml)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null && loaded.get("worlds") instanceof Map<?, ?> worlds) settings = (Map<String, Object>) worlds;
            }
        }
        settings.forEach((name, value) -> {
            Map<String, Object> world = value instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
            JavaPlugin generatorPlugin = server.owner(world.get("generator"));
            JavaPlugin biomePlugin = server.owner(world.get("biome-provider"));
            ChunkGenerator generator = generatorPlugin == null ? null
                : generatorPlugin.getDefaultWorldGenerator(name, id(world.get("generator")));
            BiomeProvider biomes = biomePlugin == null ? null
                : biomePlugin.getDefaultBiomeProvider(name, id(world.get("biome-provider")));
            server.createWorld(new WorldCreator(name).generator(generator).biomeProvider(biomes));
        });
        server.pluginManager.callEvent(new ServerLoadEvent());
        server.scheduler.runTasks();
        return server;
    }

    /** The enabled plug-in a bukkit.yml entry "Name:id" names, or null. */
    private JavaPlugin owner(Object entry) {
        if (entry == null) return null;
        Plugin plugin = pluginManager.getPlugin(entry.toString().split(":", 2)[0]);
        return plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled() ? javaPlugin : null;
    }

    private static String id(Object entry) {
        String[] parts = entry.toString().split(":", 2);
        return parts.length > 1 ? parts[1] : null;
    }

    /** Gives the plug-in its name and data folder plugins/<name>, adds it and enables it. */
    public void loadPlugin(JavaPlugin plugin, String name) {
        plugin.init(this, name, new File(new File(worldContainer, "plugins"), name));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** Returns the world of that name, creating it and its folder when it is not loaded. */
    public World createWorld(WorldCreator creator) {
        World world = worlds.get(creator.name());
        if (world != null) return world;
        new File(worldContainer, creator.name()).mkdirs();
        world = new World(this, creator);
        worlds.put(world.getName(), world);
        return world;
    }

    /** A player who has joined, standing at the location. */
    public Player addPlayer(String name, Location location) {
        Player player = new Player(name, location);
        location.getWorld().getPlayers().add(player);
        return player;
    }
}
