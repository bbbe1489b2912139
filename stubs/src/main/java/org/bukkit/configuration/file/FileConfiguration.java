package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit server API: a YAML file's top-level keys, falling back to defaults. */
public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    /** Reads a YAML mapping; an empty one holds no keys. */
    public static Map<String, Object> read(InputStream in) {
        Map<String, Object> map = new Yaml().load(in);
        return map == null ? new LinkedHashMap<>() : map;
    }

    /** Bukkit keeps these options in an object of their own; here they are the configuration's. */
    public FileConfiguration options() {
        return this;
    }

    /** Whether save writes the defaults too. */
    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    /** A new list each call, which the caller may change. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            items.forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }

    public void save(File file) {
        Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
        all.putAll(values);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(all));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
