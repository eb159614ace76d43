/*
 * Client-only entry point that listens for client setup on the mod event bus and defers
 * StarquestClient.initClient through enqueueWork.
 */
package com.github.elneza.starquest.neoforge;

import com.github.elneza.starquest.client.StarquestClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = "starquest", dist = Dist.CLIENT)
public final class StarquestNeoForgeClient {

    public StarquestNeoForgeClient(IEventBus modEventBus) {
        modEventBus.addListener(this::onClientSetup);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork schedules initClient to run later on the main thread rather than inside the
        // parallel setup event handler.
        event.enqueueWork(StarquestClient::initClient);
    }
}
