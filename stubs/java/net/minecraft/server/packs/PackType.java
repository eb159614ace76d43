// Stand-in for Minecraft's net.minecraft.server.packs.PackType (host game, not served): datapack
// content.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Minecraft also has CLIENT_RESOURCES.
     */
    SERVER_DATA
}
