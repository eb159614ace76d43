// Stand-in for Minecraft's net.minecraft.advancements.AdvancementType (host game, not served): the kind of
// an advancement.
package net.minecraft.advancements;

/**
 * The game also has TASK and CHALLENGE.
 */
public enum AdvancementType { GOAL }
