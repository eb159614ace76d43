// Stand-in for Minecraft's net.minecraft.world.item.Item (host game, not served): an item type, named
// by its registry id (block.<ns>.<path> for the item form of a block, else item.<ns>.<path>).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {

    public Component getName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        String kind = BuiltInRegistries.BLOCK.getOptional(id).isPresent() ? "block." : "item.";
        return Component.translatable(kind + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public Item asItem() {
        return this;
    }
}
