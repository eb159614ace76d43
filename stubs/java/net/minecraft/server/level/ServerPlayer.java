// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (host game, not served): a player on
// the server, with an admin flag, ticks and teleports.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private boolean admin;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Holds Permissions.COMMANDS_ADMIN while the admin flag is set. */
    public PermissionSet permissions() {
        return permission -> admin && permission == Permissions.COMMANDS_ADMIN;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /** One game tick; the host fires TickEvent.PLAYER_POST after it. */
    public void tick() {
        // Only counts the tick here; Minecraft's tick also updates the player.
        tickCount++;
    }

    public void teleportTo(ServerLevel level, BlockPos pos) {
        this.level = level;
        setPos(pos.getX(), pos.getY(), pos.getZ());
    }
}
