// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (host game, not served): who
// dealt the damage, if anyone.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * Minecraft's also keeps a damage type and a direct entity.
     */
    private final Entity attacker;

    /** attacker may be null (environmental damage). */
    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    public Entity getEntity() {
        return attacker;
    }
}
