/* Stand-in for Fabric loader's ModInitializer: the "main" entrypoint, run once at start. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
