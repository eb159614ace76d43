// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (host game, not served): a real GLFW window from the
// served LWJGL, without a graphics API; shown when there is a display, else on GLFW's null platform.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import org.lwjgl.system.MemoryUtil;

public final class Window {
    private final long handle;

    public Window(int width, int height) {
        boolean display = !isBlank(System.getenv("DISPLAY")) || !isBlank(System.getenv("WAYLAND_DISPLAY"));
        if (!display) {
            glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_NULL);
        }
        if (!glfwInit()) throw new IllegalStateException("GLFW did not start");
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        glfwWindowHint(GLFW_VISIBLE, display ? GLFW_TRUE : GLFW_FALSE);
        handle = glfwCreateWindow(width, height, "Minecraft", MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) throw new IllegalStateException("GLFW made no window");
    }

    public long handle() {
        return handle;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
