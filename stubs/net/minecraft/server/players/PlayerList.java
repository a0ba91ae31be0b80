// Stand-in for Minecraft's PlayerList: finds online players.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer: null when no such player is online. */
    public ServerPlayer m_11259_(UUID uuid) {
        // Overworld only; the real list covers players in every level.
        for (ServerPlayer player : server.m_129783_().m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
