// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (host game, not served): a player
// with a profile, an inventory, experience points and the overlay messages it was shown.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final List<Component> overlayMessages = new ArrayList<>();
    private int experiencePoints;

    protected Player(Level level, GameProfile gameProfile) {
        super(BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.withDefaultNamespace("player")).orElseThrow(), level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Every overlay message sent so far, oldest first. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    /**
     * Only adds to a running total here; Minecraft also updates the level and progress.
     */
    public void giveExperiencePoints(int points) {
        experiencePoints += points;
    }

    /** Total experience points given. */
    public int experiencePoints() {
        return experiencePoints;
    }
}
