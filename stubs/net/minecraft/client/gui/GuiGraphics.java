// Stand-in for Minecraft's GuiGraphics: records the panels and text drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add("panel " + x1 + "," + y1 + " to " + x2 + "," + y2);
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        // Counts 6 per character instead of measuring with the font.
        return x + text.length() * 6;
    }
}
