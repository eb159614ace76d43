// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (host game, not served): a one-line
// text field; while focused, visible and editable it takes typed characters and backspace at its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Called with the new value on every change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean charTyped(char c) {
        if (!takesInput() || c < ' ' || c == '§' || c == 127) return false;
        // Always appends at the end with no length cap, while the game's field inserts at the
        // cursor and stops at its maximum length, 32 by default.
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only backspace is handled, while the game's field also takes arrows, delete, home, end
        // and selection keys.
        if (!takesInput() || event.key() != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    private boolean takesInput() {
        return visible && editable && isFocused();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        int textX = x + 4;
        int overflow = font.width(value) - (width - 8);
        // While typing, the end of a long value stays in view.
        if (isFocused() && overflow > 0) textX -= overflow;
        graphics.enableScissor(x + 1, y, x + width - 1, y + height);
        graphics.text(font, value, textX, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        if (takesInput()) {
            int cursorX = textX + font.width(value);
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
        graphics.disableScissor();
    }
}
