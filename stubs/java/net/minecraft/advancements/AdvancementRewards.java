// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRewards (host game, not served): no rewards.
package net.minecraft.advancements;

public final class AdvancementRewards {
    public static final AdvancementRewards EMPTY = new AdvancementRewards();

    private AdvancementRewards() {
    }
}
