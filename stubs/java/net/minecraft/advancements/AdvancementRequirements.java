// Stand-in for Minecraft's net.minecraft.advancements.AdvancementRequirements (host game, not served): no
// requirements.
package net.minecraft.advancements;

public final class AdvancementRequirements {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements();

    private AdvancementRequirements() {
    }
}
