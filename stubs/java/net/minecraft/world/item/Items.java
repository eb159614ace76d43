// Stand-in for Minecraft's net.minecraft.world.item.Items (host game, not served): the air item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace("air")).orElseThrow();

    private Items() {}
}
