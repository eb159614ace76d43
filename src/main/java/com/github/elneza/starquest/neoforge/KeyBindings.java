/*
 * Adds the client-only key mapping held in StarquestClient.OPEN_QUESTS_KEY to NeoForge's
 * key-mapping registration event for the starquest mod.
 */
package com.github.elneza.starquest.neoforge;

import com.github.elneza.starquest.client.StarquestClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "starquest", value = Dist.CLIENT)
public class KeyBindings {

    @SubscribeEvent
    public static void registerBindings(RegisterKeyMappingsEvent event) {
        event.register(StarquestClient.OPEN_QUESTS_KEY);
    }
}
