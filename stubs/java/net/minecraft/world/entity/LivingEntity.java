// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (host game, not served): a mob or a
// player; the host creates one to kill it.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
