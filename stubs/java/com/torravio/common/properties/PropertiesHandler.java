// Stand-in for the Torravio platform's PropertiesHandler: the settings file <name>.properties from the classpath.
package com.torravio.common.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public final class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<>();

    private PropertiesHandler() {
    }

    public static Configuration getConfig(String name) {
        return CONFIGS.computeIfAbsent(name, key -> {
            try {
                return new PropertiesConfiguration(key + ".properties");
            } catch (ConfigurationException e) {
                throw new IllegalStateException("Settings " + key + ".properties not found", e);
            }
        });
    }
}
