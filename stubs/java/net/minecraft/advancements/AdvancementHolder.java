// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder (host game, not served): an advancement
// with its id.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
}
