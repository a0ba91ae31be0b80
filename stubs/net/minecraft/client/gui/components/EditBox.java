// Stand-in for Minecraft's EditBox: a text field with a maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        // Drops the font, position and size, which EditBox keeps.
        super(message);
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
    }

    /** setValue: text past the maximum length is cut. */
    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    @Override
    public void render(GuiGraphics graphics) {
        graphics.drawn.add(getLabel() + ": [" + value + "]");
    }
}
