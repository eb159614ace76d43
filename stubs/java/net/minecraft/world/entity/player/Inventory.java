// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (host game, not served): 36 live
// slots of at most 64 items each.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Every item stacks to at most 64 here; in Minecraft the limit depends on the item.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[36];

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    /** The live stack in the slot. */
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /**
     * Tops up stacks of the same item, then fills empty slots, taking the moved items from the given
     * stack; false when some of it did not fit (the rest stays in the stack).
     */
    public boolean add(ItemStack stack) {
        for (ItemStack slot : slots) {
            if (!slot.isEmpty() && slot.getItem() == stack.getItem()) {
                int moved = Math.min(MAX_STACK - slot.getCount(), stack.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                int moved = Math.min(MAX_STACK, stack.getCount());
                slots[i] = new ItemStack(stack.getItem(), moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
