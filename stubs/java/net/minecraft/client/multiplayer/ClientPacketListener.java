// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (host game, not served):
// the client's connection to the joined world, giving its synced registries and the keys of its levels.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ClientPacketListener(RegistryAccess.Frozen registryAccess, Set<ResourceKey<Level>> levels) {
}
