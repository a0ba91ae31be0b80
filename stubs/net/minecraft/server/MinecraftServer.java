// Stand-in for Minecraft's server: its levels (a flat overworld first), its player list and its commands.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;

public class MinecraftServer {
    private final ServerLevel overworld;
    public final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer(RandomSource random) {
        overworld = new ServerLevel(this, random);
        levels.add(overworld);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        // Holds only the overworld in this stub, while Minecraft's server also loads the Nether
        // and the End.
        return levels;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }
}
