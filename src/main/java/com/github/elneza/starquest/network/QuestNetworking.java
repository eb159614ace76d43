/*
 * Carries the quest mod's client–server traffic over Architectury networking. registerCommon
 * installs one receiver per payload type. Four server-to-client sync payloads feed client stores
 * with quest definitions, progress, chapters and annotations, and nine client-to-server payloads
 * forward player actions to QuestManager. The static sync methods run on the server to push a
 * snapshot to one player, and the request methods run on the client to send an action to the
 * server. Every handler applies its effect through ctx.queue, so game state is touched on the game
 * thread and not the network thread.
 */
package com.github.elneza.starquest.network;

import com.github.elneza.starquest.client.ClientAnnotationData;
import com.github.elneza.starquest.client.ClientChapterData;
import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.network.payload.ClaimRewardPayload;
import com.github.elneza.starquest.network.payload.CreateQuestPayload;
import com.github.elneza.starquest.network.payload.DeleteAnnotationPayload;
import com.github.elneza.starquest.network.payload.DeleteQuestPayload;
import com.github.elneza.starquest.network.payload.MoveQuestPayload;
import com.github.elneza.starquest.network.payload.ObjectiveData;
import com.github.elneza.starquest.network.payload.ResetProgressPayload;
import com.github.elneza.starquest.network.payload.RewardData;
import com.github.elneza.starquest.network.payload.SaveAnnotationPayload;
import com.github.elneza.starquest.network.payload.SaveChapterPayload;
import com.github.elneza.starquest.network.payload.SubmitTaskPayload;
import com.github.elneza.starquest.network.payload.SyncAnnotationsPayload;
import com.github.elneza.starquest.network.payload.SyncChaptersPayload;
import com.github.elneza.starquest.network.payload.SyncProgressPayload;
import com.github.elneza.starquest.network.payload.SyncQuestDefsPayload;
import com.github.elneza.starquest.quest.Annotation;
import com.github.elneza.starquest.quest.GlobalAnnotationStore;
import com.github.elneza.starquest.quest.GlobalChapterStore;
import com.github.elneza.starquest.quest.QuestManager;
import com.github.elneza.starquest.quest.QuestRegistry;
import com.github.elneza.starquest.quest.QuestSavedData;

import dev.architectury.networking.NetworkManager;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class QuestNetworking {

    private QuestNetworking() {}

    /**
     * Both directions are registered in this single call, and a payload type can only be handled
     * after its receiver is in place.
     */
    public static void registerCommon() {
        // Receives the list that syncDefinitions builds from QuestRegistry.all() and loads it into
        // the client-side registry.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncQuestDefsPayload.TYPE,
            SyncQuestDefsPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> QuestRegistry.loadFromSync(payload.quests())));

        // The progress map comes from syncProgress, so it holds only the receiving player's entry.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncProgressPayload.TYPE,
            SyncProgressPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> ClientQuestData.setProgress(payload.progress())));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncChaptersPayload.TYPE,
            SyncChaptersPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> ClientChapterData.set(payload.chapters())));

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncAnnotationsPayload.TYPE,
            SyncAnnotationsPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> ClientAnnotationData.set(payload.annotations())));

        // In client-to-server handlers ctx.getPlayer() is the sender; the instanceof pattern drops
        // packets whose player is not a ServerPlayer, so QuestManager always gets a server-side
        // player.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ClaimRewardPayload.TYPE,
            ClaimRewardPayload.STREAM_CODEC, (payload, ctx) -> {
                // Here the player check runs before queueing, so a sender that is not a
                // ServerPlayer queues no task at all.
                if (ctx.getPlayer() instanceof ServerPlayer sp)
                    ctx.queue(() -> QuestManager.claimReward(sp, payload.questId()));
            });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitTaskPayload.TYPE,
            SubmitTaskPayload.STREAM_CODEC, (payload, ctx) -> {
                if (ctx.getPlayer() instanceof ServerPlayer sp)
                    ctx.queue(() -> QuestManager.submitTask(sp, payload.questId(), payload.objectiveIndex()));
            });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, CreateQuestPayload.TYPE,
            CreateQuestPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    // From here on the player check runs inside the queued task, on the game
                    // thread; for a non-ServerPlayer sender the outcome matches the earlier
                    // handlers, because nothing is called.
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.createQuest(sp, payload);
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, DeleteQuestPayload.TYPE,
            DeleteQuestPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.deleteQuest(sp, payload.questId());
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ResetProgressPayload.TYPE,
            ResetProgressPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.resetAllProgress(sp);
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, MoveQuestPayload.TYPE,
            MoveQuestPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.moveQuest(sp, payload.questId(), payload.x(), payload.y());
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SaveChapterPayload.TYPE,
            SaveChapterPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.saveChapter(sp, payload.chapterId(), payload.displayName(), payload.icon());
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SaveAnnotationPayload.TYPE,
            SaveAnnotationPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.saveAnnotation(sp, payload.annotationId(), payload.annotation());
                }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, DeleteAnnotationPayload.TYPE,
            DeleteAnnotationPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.queue(() -> {
                    if (ctx.getPlayer() instanceof ServerPlayer sp)
                        QuestManager.deleteAnnotation(sp, payload.annotationId());
                }));
    }

    /**
     * Sends the full current definition set to one player; the client receiver above hands it to
     * QuestRegistry.loadFromSync.
     */
    public static void syncDefinitions(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new SyncQuestDefsPayload(QuestRegistry.all()));
    }

    /**
     * Client-side call; the server applies it through the DeleteQuestPayload receiver, which calls
     * QuestManager.deleteQuest for the sender.
     */
    public static void requestDeleteQuest(Identifier questId) {
        NetworkManager.sendToServer(new DeleteQuestPayload(questId));
    }

    public static void requestMoveQuest(Identifier questId, int x, int y) {
        NetworkManager.sendToServer(new MoveQuestPayload(questId, x, y));
    }

    /**
     * Sends every chapter from GlobalChapterStore to one player rather than only the changed one.
     */
    public static void syncChapters(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new SyncChaptersPayload(GlobalChapterStore.all()));
    }

    public static void requestSaveChapter(Identifier chapterId, String displayName, Identifier icon) {
        NetworkManager.sendToServer(new SaveChapterPayload(chapterId, displayName, icon));
    }

    /**
     * The arguments are packed in the order of CreateQuestPayload's constructor, so adding or
     * reordering a field means changing the payload, this method and its callers together.
     */
    public static void requestCreateQuest(Identifier questId, String title, String description,
                                          int x, int y, Identifier chapter,
                                          boolean optional, boolean repeatable, boolean hidden,
                                          Identifier icon, List<Identifier> requires,
                                          List<ObjectiveData> objectives, List<RewardData> rewards) {
        NetworkManager.sendToServer(new CreateQuestPayload(questId, title, description, x, y,
            chapter, optional, repeatable, hidden, icon, requires, objectives, rewards));
    }

    public static void syncProgress(ServerPlayer player) {
        // Saved data is looked up through the player's own server, and the player's UUID then
        // selects the entry, so each player receives only their own progress.
        QuestSavedData data = QuestSavedData.get(player.level().getServer());
        NetworkManager.sendToPlayer(player, new SyncProgressPayload(data.progressFor(player.getUUID())));
    }

    /**
     * Only the quest id is sent; the server receiver supplies the claiming player from the packet
     * context.
     */
    public static void requestClaim(Identifier questId) {
        NetworkManager.sendToServer(new ClaimRewardPayload(questId));
    }

    /**
     * The objective is named by its index within the quest, so client and server must agree on the
     * order of objectives.
     */
    public static void requestSubmitTask(Identifier questId, int objectiveIndex) {
        NetworkManager.sendToServer(new SubmitTaskPayload(questId, objectiveIndex));
    }

    /**
     * Takes no arguments; the server resets progress for whichever player sent the packet.
     */
    public static void requestResetProgress() {
        NetworkManager.sendToServer(new ResetProgressPayload());
    }

    /**
     * Like syncChapters, this sends the complete annotation set from GlobalAnnotationStore to one
     * player.
     */
    public static void syncAnnotations(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new SyncAnnotationsPayload(GlobalAnnotationStore.all()));
    }

    /**
     * Sends both the id and the full annotation; the server hands both to
     * QuestManager.saveAnnotation.
     */
    public static void requestSaveAnnotation(Identifier annotationId, Annotation annotation) {
        NetworkManager.sendToServer(new SaveAnnotationPayload(annotationId, annotation));
    }

    /**
     * Only the id is needed to delete; the server passes it to QuestManager.deleteAnnotation with
     * the sender.
     */
    public static void requestDeleteAnnotation(Identifier annotationId) {
        NetworkManager.sendToServer(new DeleteAnnotationPayload(annotationId));
    }
}
