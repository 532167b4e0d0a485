// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: a YAML file's sections, loaded and saved with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** The file's values, or none when it is missing. */
    public static FileConfiguration load(File file) {
        if (!file.isFile()) return new FileConfiguration(new LinkedHashMap<>());
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> values = new Yaml().load(reader);
            return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
        } catch (IOException ex) {
            // A read error is thrown as UncheckedIOException here, unlike Paper's
            // YamlConfiguration.loadConfiguration, which logs it and returns an empty
            // configuration.
            throw new UncheckedIOException(ex);
        }
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(values, writer);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
