// Stand-in for Minecraft's net.minecraft.advancements.Advancement (host game, not served): an advancement,
// here only the title its toast shows.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public record Advancement(Component title) {

    public static final class Builder {
        private Component title;

        private Builder() {
        }

        public static Builder advancement() {
            return new Builder();
        }

        /**
         * Only the title is kept here, and rewards and requirements below are dropped, whereas the
         * game's builder stores them all.
         */
        public Builder display(ItemLike icon, Component title, Component description, Identifier background,
                               AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            this.title = title;
            return this;
        }

        public Builder rewards(AdvancementRewards rewards) {
            return this;
        }

        public Builder requirements(AdvancementRequirements requirements) {
            return this;
        }

        public AdvancementHolder build(Identifier id) {
            return new AdvancementHolder(id, new Advancement(title));
        }
    }
}
