// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (host game, not served):
// the client's connection to the joined world, giving its registries.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public record ClientPacketListener(RegistryAccess.Frozen registryAccess) {
}
