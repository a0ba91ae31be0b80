// Stand-in for Minecraft's client: its local player, its font and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: null until a world is joined. */
    public LocalPlayer f_91074_;
    public final Font font = new Font();
    public Screen screen;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Opens a screen at the window's size (480x360), or closes the open one with null. */
    public void setScreen(Screen screen) {
        // Never calls removed() on the old screen, unlike Minecraft.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 480, 360);
        }
    }
}
