package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit server API: the base of a plug-in, with its data folder and config.yml. */
public abstract class JavaPlugin implements Plugin {
    /** Set by the server just before it constructs a plug-in, so that field initializers can read the config. */
    public static File dataFolderToHand;
    private final File dataFolder = dataFolderToHand;
    private final File configFile = new File(dataFolder, "config.yml");
    private FileConfiguration config;

    public String getName() {
        return dataFolder.getName();
    }

    public void onDisable() {
    }

    /** On the first call loads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            try (InputStream defaults = getClass().getResourceAsStream("/config.yml");
                    InputStream file = configFile.exists() ? Files.newInputStream(configFile.toPath()) : InputStream.nullInputStream()) {
                config = new FileConfiguration(FileConfiguration.read(file), FileConfiguration.read(defaults));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /** Drops the loaded config, so that the next getConfig() reads config.yml again. */
    public void reloadConfig() {
        config = null;
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }

    /** Copies the jar's config.yml into the data folder when no config.yml is there. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
