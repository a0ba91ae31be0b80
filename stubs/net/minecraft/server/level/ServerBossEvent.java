// Stand-in for Minecraft's ServerBossEvent: a boss bar, shown to its players (printed for each of them).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Component name;
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private float progress = 1.0F;
    /**
     * Starts false in this stub, while Minecraft's ServerBossEvent starts visible.
     */
    private boolean visible;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        // Colour and overlay are ignored in this stub, while Minecraft stores both and sends them
        // to players.
        this.name = name;
    }

    /** setVisible */
    public void m_8321_(boolean visible) {
        this.visible = visible;
        show(visible ? "shown" : "hidden");
    }

    /** setProgress */
    public void m_142711_(float progress) {
        if (progress != this.progress) {
            this.progress = progress;
            show("progress");
        }
    }

    /** addPlayer */
    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) {
            player.bossBars.add(this);
            System.out.println("[" + player.getName() + "] boss bar added: " + describe());
        }
    }

    /** removePlayer */
    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) {
            player.bossBars.remove(this);
            System.out.println("[" + player.getName() + "] boss bar removed: " + name.getString());
        }
    }

    /** removeAllPlayers */
    public void m_7706_() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            m_6539_(player);
        }
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    public float getProgress() {
        return progress;
    }

    public boolean isVisible() {
        return visible;
    }

    private void show(String change) {
        for (ServerPlayer player : players) {
            System.out.println("[" + player.getName() + "] boss bar " + change + ": " + describe());
        }
    }

    private String describe() {
        return name.getString() + " " + Math.round(progress * 100) + "%" + (visible ? "" : " (hidden)");
    }
}
