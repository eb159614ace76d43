package com.github.elneza.starquest.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-quest progress keyed by objective index (not by objective identity) so quests can include
 * the same objective type twice without the two amounts colliding into a single bucket. The list
 * length is brought in line with the quest's objective list by {@link #alignedTo(QuestProgress, Quest)}.
 */
public record QuestProgress(List<Integer> objectiveProgress, boolean claimed) {
    /**
     * Both fields are optional, so a missing entry decodes the same way as empty().
     */
    public static final Codec<QuestProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.listOf().optionalFieldOf("objective_progress", List.of()).forGetter(QuestProgress::objectiveProgress),
            Codec.BOOL.optionalFieldOf("claimed", false).forGetter(QuestProgress::claimed)
    ).apply(instance, QuestProgress::new));

    public static QuestProgress empty() {
        return new QuestProgress(List.of(), false);
    }

    /**
     * Returns a copy whose objective-progress list has the same length as the quest's current
     * objective list. Newly added objectives start at zero; existing values are preserved positionally.
     * Lists longer than the quest's objectives are truncated, since the trailing slots no longer map
     * to anything.
     */
    public static QuestProgress alignedTo(QuestProgress progress, Quest quest) {
        int size = quest.objectives().size();
        // For example, stored [3, 5] against three objectives becomes [3, 5, 0], and against one
        // objective becomes [3]. The claimed flag is carried over unchanged.
        List<Integer> padded = new ArrayList<>(Collections.nCopies(size, 0));
        for (int i = 0; i < Math.min(size, progress.objectiveProgress.size()); i++) {
            padded.set(i, progress.objectiveProgress.get(i));
        }
        return new QuestProgress(padded, progress.claimed);
    }

    public boolean isComplete(Quest quest) {
        List<QuestObjective> objectives = quest.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            // Missing slots count as zero, so any objective with requiredAmount above zero blocks
            // completion. A quest with no objectives is always complete.
            int have = i < objectiveProgress.size() ? objectiveProgress.get(i) : 0;
            if (have < objectives.get(i).requiredAmount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a copy with the progress at {@code index} replaced. The list is grown with zeros if
     * needed.
     */
    public QuestProgress withObjectiveProgress(int index, int amount) {
        List<Integer> copy = new ArrayList<>(objectiveProgress);
        // The list is padded with zeros so that any index at or after the current length can be
        // set. The stored list is immutable.
        while (copy.size() <= index) {
            copy.add(0);
        }
        copy.set(index, amount);
        return new QuestProgress(List.copyOf(copy), claimed);
    }

    public QuestProgress claim() {
        return new QuestProgress(objectiveProgress, true);
    }
}
