// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (host game,
// not served): reduced to one call the server makes on every datapack (re)load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload is asynchronous and returns a future.
     */
    void reload(ResourceManager resources);
}
