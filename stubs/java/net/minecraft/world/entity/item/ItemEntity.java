// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (host game, not served): a stack
// lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Unlike the game, this stub gives the new item entity no random starting motion.
        super(BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.withDefaultNamespace("item")).orElseThrow(), level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }
}
