// Stand-in for the Bukkit API: a configuration read from and written to a YAML file with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(InputStream in, ConfigurationSection defaults) {
        super(read(in), defaults);
    }

    private static Map<String, Object> read(InputStream in) {
        Map<String, Object> values = in == null ? null : new Yaml().load(in);
        return values == null ? new LinkedHashMap<>() : values;
    }

    /**
     * Bukkit's FileConfiguration saves to a File or a path string and throws IOException, while
     * this stub takes a Path and rethrows unchecked.
     */
    public void save(Path file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file)) {
            new Yaml(options).dump(values, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
