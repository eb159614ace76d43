// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (host game, not served): a key press (GLFW key code).
package net.minecraft.client.input;

/**
 * Only the key code, unlike Minecraft's KeyEvent, which also carries the scan code and the
 * modifiers.
 */
public record KeyEvent(int key) {
}
