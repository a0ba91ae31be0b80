// Stand-in for Minecraft's AbstractWidget: a widget with a label and a place on the screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public String getLabel() {
        return message.getString();
    }

    public abstract void render(GuiGraphics graphics);
}
