/*
 * Checks the rules of QuestProgress. alignedTo resizes stored counts to a quest's number of
 * objectives and keeps the claimed flag. isComplete compares each count with the matching
 * objective's amount. withObjectiveProgress sets one slot and pads any gap with zeros. The quest
 * helper builds a Quest from only the given objectives and passes fixed values for every other
 * argument.
 */
package com.github.elneza.starquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestObjective;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.objective.BreakBlockObjective;
import com.github.elneza.starquest.quest.objective.PlaceBlockObjective;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Jobs 4-7: the progress rules every objective and claim rests on. */
class QuestProgressTest {
    /**
     * The second arguments, 2 and 1, are the amounts the checks below measure against: slot 0
     * needs 2 and slot 1 needs 1.
     */
    static final QuestObjective BREAK_TWO = new BreakBlockObjective(Identifier.parse("minecraft:stone"), 2);
    static final QuestObjective PLACE_ONE = new PlaceBlockObjective(Identifier.parse("minecraft:dirt"), 1);

    static Quest quest(QuestObjective... objectives) {
        return new Quest("Quest", "", 0, 0, Quest.DEFAULT_CHAPTER, false, false, false, List.of(),
            Quest.DEFAULT_ICON, List.of(objectives), List.of());
    }

    @Test
    void alignedToPadsTruncatesAndKeepsClaimed() {
        QuestProgress stored = new QuestProgress(List.of(3, 5), true);
        // The stored progress has two slots. A three-objective quest pads it with a 0, and a
        // one-objective quest drops the 5. The claimed flag carries over both times.
        assertEquals(new QuestProgress(List.of(3, 5, 0), true), QuestProgress.alignedTo(stored, quest(BREAK_TWO, PLACE_ONE, PLACE_ONE)));
        assertEquals(new QuestProgress(List.of(3), true), QuestProgress.alignedTo(stored, quest(BREAK_TWO)));
        // empty() aligned to a two-objective quest gives two zero slots and is unclaimed.
        assertEquals(new QuestProgress(List.of(0, 0), false), QuestProgress.alignedTo(QuestProgress.empty(), quest(BREAK_TWO, PLACE_ONE)));
    }

    @Test
    void isCompleteNeedsEveryAmountAndCountsMissingSlotsAsZero() {
        Quest quest = quest(BREAK_TWO, PLACE_ONE);
        assertTrue(new QuestProgress(List.of(2, 1), false).isComplete(quest));
        // Counts above the amount (the 5) still pass, and a slot beyond the objectives (the 9) is
        // ignored.
        assertTrue(new QuestProgress(List.of(5, 1, 9), false).isComplete(quest));
        assertFalse(new QuestProgress(List.of(1, 1), false).isComplete(quest));
        // The missing second slot counts as 0, which is below the 1 that PLACE_ONE needs.
        assertFalse(new QuestProgress(List.of(2), false).isComplete(quest));
        // A quest with no objectives is complete even from empty progress.
        assertTrue(QuestProgress.empty().isComplete(quest()));
    }

    @Test
    void withObjectiveProgressGrowsWithZerosAndKeepsTheRest() {
        // Setting slot 2 on an empty list pads slots 0 and 1 with zeros and keeps claimed as true.
        assertEquals(new QuestProgress(List.of(0, 0, 4), true), new QuestProgress(List.of(), true).withObjectiveProgress(2, 4));
        assertEquals(new QuestProgress(List.of(7, 1), false), new QuestProgress(List.of(7, 0), false).withObjectiveProgress(1, 1));
    }
}
