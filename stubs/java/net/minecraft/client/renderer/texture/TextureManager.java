// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (host game, not served):
// textures registered by id, for drawing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    /** The registered texture, or null. */
    public DynamicTexture getTexture(Identifier id) {
        // Null for an unregistered id, unlike Minecraft's TextureManager, which tries to load the
        // texture instead.
        return textures.get(id);
    }
}
