/*
 * Holds the mod's namespace and logger, builds identifiers in that namespace, and runs one-time
 * common startup. Startup first loads the quest, chapter and annotation stores. It then registers
 * the reload listener, the common networking and the quest events, in that fixed order.
 */
package com.github.elneza.starquest;

import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.GlobalAnnotationStore;
import com.github.elneza.starquest.quest.GlobalChapterStore;
import com.github.elneza.starquest.quest.GlobalQuestStore;
import com.github.elneza.starquest.quest.QuestManager;
import com.github.elneza.starquest.quest.QuestRegistry;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared logic common to all loaders. */
public final class StarquestCommon {
    public static final String MOD_ID = "starquest";
    public static final Logger LOGGER = LoggerFactory.getLogger("StarQuest");

    private StarquestCommon() {}

    /**
     * Prefixes the path with the mod namespace, e.g. id("foo") gives starquest:foo.
     */
    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The stores are loaded before the listener, networking and event registrations run, so keep
     * new steps in step with that order.
     */
    public static void init() {
        LOGGER.info("Initializing QuestMod common logic");
        GlobalQuestStore.load();
        GlobalChapterStore.load();
        GlobalAnnotationStore.load();
        QuestRegistry.registerReloadListener();
        QuestNetworking.registerCommon();
        QuestManager.registerEvents();
    }
}
