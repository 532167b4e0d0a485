/*
 * A static block hangs a handler on the DuneTerrain and DuneCore loggers that appends each record
 * to LOG as "LEVEL logger: message". start clears LOG, writes the config pairs and bukkit.yml into
 * the folder, then starts Server there, so LOG holds only that start's lines until the next start.
 * logged searches those lines.
 */
package com.example.duneterrain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** Starts the stand-in server in a folder, with config.yml changes and bukkit.yml given, and keeps the log. */
final class TestServer {
    static final List<String> LOG = new ArrayList<>();
    /**
     * Keeps strong references, because java.util.logging holds loggers weakly and an unreferenced
     * logger could be collected and recreated without the handler.
     */
    private static final List<Logger> LOGGERS = new ArrayList<>();

    static {
        for (String name : new String[] {"DuneTerrain", "DuneCore"}) {
            Logger logger = Logger.getLogger(name);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    LOG.add(record.getLevel() + " " + record.getLoggerName() + ": " + record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            LOGGERS.add(logger);
        }
    }

    private TestServer() {
    }

    /** Pairs of config path and value are written over the shipped config.yml before the start. */
    static Server start(Path folder, String bukkitYml, Object... config) throws IOException {
        LOG.clear();
        if (config.length > 0) {
            FileConfiguration file = FileConfiguration.load(new File("src/main/resources/config.yml"));
            // Keys and values alternate, so an odd count fails on config[i + 1]; for example
            // ("a.b", 3) sets the path a.b to 3.
            for (int i = 0; i < config.length; i += 2) file.set((String) config[i], config[i + 1]);
            file.save(folder.resolve("plugins/DuneTerrain/config.yml").toFile());
        }
        if (bukkitYml != null) Files.writeString(folder.resolve("bukkit.yml"), bukkitYml);
        return Server.start(folder.toFile());
    }

    static boolean logged(Level level, String text) {
        // Matching the level and a space at the start keeps a level name inside the message text
        // from counting.
        return LOG.stream().anyMatch(line -> line.startsWith(level + " ") && line.contains(text));
    }
}
