// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (host game, not served): a
// texture made from a NativeImage; upload() turns its pixels into the image that is drawn.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class DynamicTexture {
    private final NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    /**
     * Copies the pixels into a BufferedImage, whereas Minecraft's DynamicTexture sends them to the
     * GPU.
     */
    public void upload() {
        BufferedImage image = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) {
                image.setRGB(x, y, pixels.getPixel(x, y));
            }
        }
        uploaded = image;
    }

    /** The pixels as last uploaded, or null before upload(). */
    public BufferedImage uploaded() {
        return uploaded;
    }
}
