package com.github.elneza.starquest.client;

import com.github.elneza.starquest.StarquestCommon;
import com.github.elneza.starquest.network.QuestNetworking;
import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Client-side entry point: keybinding registration and client tick handling. */
public final class StarquestClient {

    /** Custom keybinding category that appears as its own section in the
     *  Controls screen. */
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            StarquestCommon.id("main"));

    /** "Open Quest UI" keybinding. Default {@code K}. The static key mapping
     *  instance is needed by {@link #onClientTick(Minecraft)} to poll clicks. */
    public static final KeyMapping OPEN_QUESTS_KEY = new KeyMapping(
            "key.starquest.open_quests",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY
    );

    private StarquestClient() {}

    public static void initClient() {
        KeyMappingRegistry.register(OPEN_QUESTS_KEY);
        // Polling runs after each client tick, where queued key presses are drained.
        ClientTickEvent.CLIENT_POST.register(StarquestClient::onClientTick);
    }

    private static void onClientTick(Minecraft client) {
        // Drains every queued press so presses do not pile up while opening is blocked.
        while (OPEN_QUESTS_KEY.consumeClick()) {
            // Only open while in a world and when the current screen may be
            // interrupted.
            if (client.player == null) continue;
            if (!client.canInterruptScreen()) continue;
            client.setScreenAndShow(new com.github.elneza.starquest.client.QuestScreen());
        }
    }

    // ── Thin redirects to QuestNetworking ─────────────────────────────────

    /** Ask the server to claim the reward for {@code questId}. */
    public static void requestClaim(Identifier questId) {
        QuestNetworking.requestClaim(questId);
    }

    /** Ask the server to reset the local player's quest progress. */
    public static void requestResetProgress() {
        QuestNetworking.requestResetProgress();
    }

    /** Ask the server to submit the objective at {@code objectiveIndex} of
     *  {@code questId} for the local player. */
    public static void requestSubmitTask(Identifier questId, int objectiveIndex) {
        QuestNetworking.requestSubmitTask(questId, objectiveIndex);
    }
}
