/*
 * Stand-in for Fabric loader's implementation. The config folder is the system property
 * standin.configDir (default ./run/config), read once when the loader is first used and created if
 * missing. The mods present are those whose fabric.mod.json is on the classpath, the stand-ins that
 * are always there (minecraft, java, fabricloader, fabric-api, cobblemon, architectury,
 * fabric-permissions-api-v0, impactor) and the ids listed in the system property standin.mods
 * (comma-separated; e.g. carbonchat). Entrypoints are created once each, in declaration order.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    private static final List<String> ALWAYS_PRESENT = List.of("minecraft", "java", "fabricloader", "fabric-api",
            "cobblemon", "architectury", "fabric-permissions-api-v0", "impactor");

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Path configDir;
    private final Set<String> mods = new LinkedHashSet<>();
    private final List<JsonObject> modJsons = new ArrayList<>();
    private final Map<String, Object> entrypointInstances = new HashMap<>();

    private FabricLoaderImpl() {
        configDir = Paths.get(System.getProperty("standin.configDir", "./run/config")).toAbsolutePath().normalize();
        try {
            Files.createDirectories(configDir);
            Enumeration<URL> resources = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(resources.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    modJsons.add(json);
                    mods.add(json.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mods.addAll(ALWAYS_PRESENT);
        for (String id : System.getProperty("standin.mods", "").split(",")) {
            if (!id.isBlank()) mods.add(id.trim());
        }
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject json : modJsons) {
            if (!json.has("entrypoints") || !json.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                // The adapter key of an object entry is ignored, and every value is taken as a
                // class with a no-argument constructor. Fabric also accepts Class::member values
                // and other language adapters.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object instance = entrypointInstances.computeIfAbsent(className, FabricLoaderImpl::create);
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Fabric reports a failed entrypoint as an EntrypointException. This stub throws a
            // plain RuntimeException.
            throw new RuntimeException("Could not create entrypoint " + className, e);
        }
    }
}
