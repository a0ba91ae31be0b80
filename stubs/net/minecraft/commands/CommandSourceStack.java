// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console or a player), its level and permission.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    /** Every answer the command gave, in order. */
    public final List<String> messages = new ArrayList<>();

    public CommandSourceStack(ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored, while the game also tells operators.
        send(message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        send(message.getString());
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPlayer: null for the console. */
    public ServerPlayer m_230896_() {
        return player;
    }

    private void send(String text) {
        messages.add(text);
        if (player != null) {
            player.m_213846_(Component.m_237113_(text));
        } else {
            System.out.println("[Server] " + text);
        }
    }
}
