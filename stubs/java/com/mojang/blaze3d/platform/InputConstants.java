// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (host game, not served): input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type { KEYSYM }
}
