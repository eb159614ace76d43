/*
 * Drives one player through the quest chain in a shared game. After each step it checks the
 * progress on the server, that the client holds the same progress, and the inventory, experience
 * and toasts that result. The method order is fixed because each step builds on the last: test:a
 * is collected and claimed before test:b's events can count. Later steps take the toast count and
 * experience at their own start and compare against those. start() seeds a save file before the
 * game starts and adds the config quest test:gift.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.client.StarquestClient;
import com.github.elneza.starquest.network.QuestNetworking;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestSavedData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4-8 (and the progress part of the join sync, job 3). The methods follow the chain test:a
 * (collect, claim) then test:b (requires test:a), so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgressTest {
    @TempDir
    static Path dir;
    static TestGame game;
    static List<String> toastsAtStart;

    @BeforeAll
    static void start() throws IOException {
        // A previous session left test:h complete while its prerequisite test:a is unclaimed.
        UUID player = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        Path data = Files.createDirectories(dir.resolve("game/world/data/starquest"));
        // The file is keyed by the name-based UUID of "OfflinePlayer:Player", the id an
        // offline-mode player named Player gets. It gives test:h [1] with no claimed flag, which
        // the first test expects to load as open [1].
        Files.writeString(data.resolve("quest_progress.json"),
            "{\"by_player\": {\"" + player + "\": {\"test:h\": {\"objective_progress\": [1]}}}}");
        // test:gift needs one stone placed and rewards 3 emeralds; the eighth step uses it to
        // overflow the inventory.
        game = TestGame.start(dir, Map.of("custom_quests.json", """
            {"test:gift": {"title": "Gift", "x": 0, "y": 4, "chapter": "test:two",
              "objectives": [{"type": "place_block", "block": "minecraft:stone", "amount": 1}],
              "rewards": [{"type": "item", "item": "minecraft:emerald", "count": 3}]}}"""));
        toastsAtStart = toasts();
    }

    /** The player's progress on the server, checked to be what the client holds. */
    private static QuestProgress progress(String quest) {
        Identifier id = Identifier.parse(quest);
        QuestProgress server = QuestSavedData.get(game.host.server()).progressFor(game.host.player().getUUID(), id);
        // Every progress check also checks the sync, since the client copy must equal the
        // server's.
        assertEquals(server, ClientQuestData.progressFor(id), "client copy of " + quest);
        return server;
    }

    private static QuestProgress open(Integer... amounts) {
        return new QuestProgress(List.of(amounts), false);
    }

    private static QuestProgress claimed(Integer... amounts) {
        return new QuestProgress(List.of(amounts), true);
    }

    /** Takes n of the item out of the live inventory stacks. */
    private static void remove(String item, int n) {
        Inventory inventory = game.host.player().getInventory();
        // Shrinks matching stacks in slot order until n is used up or the slots run out; asking
        // for more than the player holds takes what there is, without failing.
        for (int i = 0; i < inventory.getContainerSize() && n > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(item)) {
                int take = Math.min(n, stack.getCount());
                stack.shrink(take);
                n -= take;
            }
        }
    }

    private static List<String> toasts() {
        return toastsSince(0);
    }

    private static List<String> toastsSince(int shown) {
        // Skips the first shown toasts so a test sees only those raised after its own count.
        return game.host.client().gui.toastManager().toasts().stream().skip(shown).map(t -> t.title().getString()).toList();
    }

    private static void claim(String quest) {
        QuestNetworking.requestClaim(Identifier.parse(quest));
    }

    @Test
    @Order(1)
    void firstSyncFillsTheClientWithoutToasts() {
        assertEquals(open(1), progress("test:h"));
        assertEquals(List.of(), toastsAtStart);
    }

    @Test
    @Order(2)
    void unclaimedPrerequisiteBlocksCountingAndClaiming() {
        // Each of test:b's event objectives fires while its prerequisite test:a is unclaimed, and
        // then a submit is tried; none of it counts.
        game.run("break minecraft:stone", "place minecraft:cobblestone", "kill minecraft:zombie", "give minecraft:iron_ingot 2");
        StarquestClient.requestSubmitTask(Identifier.parse("test:b"), 3);
        assertEquals(QuestProgress.empty(), progress("test:b"));
        // The refused submit leaves both ingots, which are then removed so the sixth step starts
        // with none.
        assertEquals(2, game.count("minecraft:iron_ingot"));
        remove("minecraft:iron_ingot", 2);

        // test:h is complete from the save, yet its claim is refused because test:a is unclaimed.
        claim("test:h");
        assertEquals(open(1), progress("test:h"));
    }

    @Test
    @Order(3)
    void collectItemRecordsTheLiveCountCappedAtTheAmount() {
        // test:a's collect objective follows the inventory over the ticks: 2 apples record 2, 7
        // apples record the capped 3, and after 6 are removed the 1 left brings it back down to 1.
        game.run("give minecraft:apple 2", "tick 20");
        assertEquals(open(2), progress("test:a"));
        game.run("give minecraft:apple 5", "tick 20");
        assertEquals(open(3), progress("test:a"));
        remove("minecraft:apple", 6);
        game.run("tick 20");
        assertEquals(open(1), progress("test:a"));
    }

    @Test
    @Order(4)
    void claimGrantsRewardsOnceAfterCompletionAndToasts() {
        int experience = game.host.player().experiencePoints();
        // At 1/3 the claim grants nothing: no diamonds, and experience unchanged.
        claim("test:a");
        assertEquals(0, game.count("minecraft:diamond"));
        assertEquals(experience, game.host.player().experiencePoints());

        int shown = toasts().size();
        // Two more apples make 3 and complete the quest. The second claim grants nothing more, so
        // 2 diamonds and 10 experience arrive once, and exactly one Apples toast appears.
        game.run("give minecraft:apple 2", "tick 20");
        claim("test:a");
        claim("test:a");
        assertEquals(2, game.count("minecraft:diamond"));
        assertEquals(experience + 10, game.host.player().experiencePoints());
        assertEquals(claimed(3), progress("test:a"));
        assertEquals(List.of("Apples"), toastsSince(shown));

        // A claimed quest no longer counts: the apples leaving are not recorded.
        remove("minecraft:apple", 3);
        // With all apples gone the claimed progress stays at 3.
        game.run("tick 20");
        assertEquals(claimed(3), progress("test:a"));
    }

    @Test
    @Order(5)
    void eventsCountOneEachUpToTheAmountOncePrerequisiteIsClaimed() {
        game.run("break minecraft:stone");
        // Now that test:a is claimed, breaking stone counts one for test:b's first objective.
        assertEquals(open(1, 0, 0, 0), progress("test:b"));
        game.run("break minecraft:stone", "break minecraft:stone", "place minecraft:cobblestone",
            "place minecraft:cobblestone", "kill minecraft:zombie env", "kill minecraft:skeleton");
        // Three breaks record 2 and two places record 1, each held to its amount; the env zombie
        // kill and the skeleton leave the third objective at 0.
        assertEquals(open(2, 1, 0, 0), progress("test:b"));
        game.run("kill minecraft:zombie");
        assertEquals(open(2, 1, 1, 0), progress("test:b"));
    }

    @Test
    @Order(6)
    void submitTakesExactlyTheMissingCount() {
        int shown = toasts().size();
        game.run("give minecraft:iron_ingot 1");
        // One ingot is short of the 2 the fourth objective needs, so nothing is taken and the
        // progress stays as it was.
        StarquestClient.requestSubmitTask(Identifier.parse("test:b"), 3);
        assertEquals(1, game.count("minecraft:iron_ingot"));
        assertEquals(open(2, 1, 1, 0), progress("test:b"));

        game.run("give minecraft:iron_ingot 2");
        // With 3 ingots the submit takes exactly the missing 2, leaving 1; it completes test:b and
        // raises the Builder toast.
        QuestNetworking.requestSubmitTask(Identifier.parse("test:b"), 3);
        assertEquals(1, game.count("minecraft:iron_ingot"));
        assertEquals(open(2, 1, 1, 2), progress("test:b"));
        assertEquals(List.of("Builder"), toastsSince(shown));
    }

    @Test
    @Order(7)
    void repeatableQuestResetsOnClaimAndCountsAgain() {
        int experience = game.host.player().experiencePoints();
        int shown = toasts().size();
        game.run("break minecraft:dirt");
        assertEquals(open(1), progress("test:r"));
        assertEquals(List.of("Digger"), toastsSince(shown));
        // Claiming the repeatable test:r grants 5 experience and resets its progress to empty, so
        // the next break counts from zero again.
        claim("test:r");
        assertEquals(QuestProgress.empty(), progress("test:r"));
        assertEquals(experience + 5, game.host.player().experiencePoints());
        game.run("break minecraft:dirt");
        assertEquals(open(1), progress("test:r"));
    }

    @Test
    @Order(8)
    void itemRewardThatDoesNotFitIsDroppedAtTheFeet() {
        // 2304 sticks fill the 36 main inventory slots at 64 each, and placing stone completes
        // test:gift, so its emeralds cannot fit.
        game.run("give minecraft:stick 2304", "place minecraft:stone");
        claim("test:gift");
        ServerPlayer player = game.host.player();
        assertEquals(0, game.count("minecraft:emerald"));
        // Item entities in the player's level after the claim; exactly one is expected, holding
        // the whole reward stack at the player's exact position.
        List<ItemEntity> dropped = player.level().entities().stream()
            .filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
        assertEquals(1, dropped.size());
        ItemEntity item = dropped.get(0);
        assertEquals("minecraft:emerald", BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString());
        assertEquals(3, item.getItem().getCount());
        assertEquals(List.of(player.getX(), player.getY(), player.getZ()), List.of(item.getX(), item.getY(), item.getZ()));
        remove("minecraft:stick", 2304);
    }

    @Test
    void biomeAndDimensionCompleteWhereThePlayerStands() {
        // Standing in a desert over the ticks completes test:e's visit_biome objective; the ticks
        // spent in the nether complete its dimension objective, which stays done after the return.
        game.run("biome minecraft:desert", "tick 20");
        assertEquals(open(1, 0), progress("test:e"));
        game.run("dimension minecraft:the_nether", "tick 20", "dimension minecraft:overworld");
        assertEquals(open(1, 1), progress("test:e"));
    }
}
