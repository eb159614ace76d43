// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (host game, not served): the
// players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The live list, in join order. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
