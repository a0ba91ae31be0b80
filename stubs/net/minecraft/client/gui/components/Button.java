// Stand-in for Minecraft's Button and its builder: a labelled button that runs its action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        super(message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    public void render(GuiGraphics graphics) {
        graphics.drawn.add("[" + getLabel() + "]");
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            // This builder drops the position and size, while Minecraft's builder keeps them on
            // the button it builds.
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(message, onPress);
        }
    }
}
