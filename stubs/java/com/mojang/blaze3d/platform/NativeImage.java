// Stand-in for Mojang's com.mojang.blaze3d.platform.NativeImage (host game, not served): an RGBA pixel buffer.
package com.mojang.blaze3d.platform;

public final class NativeImage {
    private final int width;
    private final int height;
    private final int[] abgr;

    /**
     * Format and useCalloc are ignored here, whereas the real class allocates native memory.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        this.abgr[y * width + x] = abgr;
    }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) {
        int p = abgr[y * width + x];
        return (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
    }

    public enum Format { RGBA }
}
