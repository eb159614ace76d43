// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (host game, not served): a biome is
// known only by its registry id.
package net.minecraft.world.level.biome;

public final class Biome {}
