// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (host game, not served): a mouse button
// (0 left, 1 right, 2 middle) at GUI coordinates.
package net.minecraft.client.input;

/**
 * A plain button number, unlike Minecraft's event, which carries the button together with its
 * modifiers.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
