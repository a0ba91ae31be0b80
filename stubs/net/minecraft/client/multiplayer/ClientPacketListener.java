// Stand-in for Minecraft's ClientPacketListener: sends the player's commands to the (integrated) server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** sendCommand: runs on the server as this player. */
    public void m_246623_(String command) {
        System.out.println("[" + player.getName() + "] sends /" + command);
        // Runs the command directly, where the game sends a packet.
        server.getCommands().performCommand(player.createCommandSourceStack(), command);
    }
}
