// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.AdvancementToast (host game, not served):
// the toast of a completed advancement, titled with the advancement's title.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;

public class AdvancementToast implements Toast {
    private final AdvancementHolder advancement;

    public AdvancementToast(AdvancementHolder advancement) {
        this.advancement = advancement;
    }

    @Override
    public Component title() {
        return advancement.value().title();
    }
}
