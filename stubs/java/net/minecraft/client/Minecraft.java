// Stand-in for Minecraft's net.minecraft.client.Minecraft (host game, not served): the one client,
// holding the joined player, the open screen, the GUI size and the window, and taking the host's input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public Player player;
    public Screen screen;

    private final int guiWidth;
    private final int guiHeight;
    private final TextureManager textureManager = new TextureManager();
    private ClientPacketListener connection;
    private Window window;
    private GuiGraphicsExtractor lastFrame;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Closes the open screen (removed()) and shows the next one, initialised at the GUI size; null shows none. */
    public void setScreenAndShow(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    public boolean canInterruptScreen() {
        return screen == null || screen.shouldCloseOnEsc();
    }

    /** The window is created on first use. */
    public Window getWindow() {
        if (window == null) window = new Window(guiWidth, guiHeight);
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Null while not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The host joins (registry access and level keys of the server) or leaves (null) a world. */
    public void setConnection(RegistryAccess.Frozen registryAccess, Set<ResourceKey<Level>> levels) {
        connection = registryAccess == null ? null : new ClientPacketListener(registryAccess, levels);
    }

    // ---- input from the host ----

    /** A key press goes to the open screen; with no screen it clicks the registered key mappings. */
    public void keyPress(int key) {
        if (screen != null) screen.keyPressed(new KeyEvent(key));
        else KeyMapping.click(key);
    }

    public void charTyped(char c) {
        if (screen != null) screen.charTyped(c);
    }

    /** Press then release of a mouse button at GUI coordinates. */
    public void mouseClick(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    /**
     * Press at (x, y), move by (dx, dy) with the button held, release; a frame is drawn after each step,
     * as the game keeps drawing while the button is held.
     */
    public void mouseDrag(double x, double y, double dx, double dy, int button) {
        press(x, y, button);
        renderFrame((int) x, (int) y);
        if (screen != null) screen.mouseDragged(new MouseButtonEvent(x + dx, y + dy, button), dx, dy);
        renderFrame((int) (x + dx), (int) (y + dy));
        release(x + dx, y + dy, button);
        renderFrame((int) (x + dx), (int) (y + dy));
    }

    public void mouseScroll(double x, double y, double delta) {
        if (screen != null) screen.mouseScrolled(x, y, 0, delta);
    }

    /** Polls the window's events, then draws the open screen into a new frame. */
    public void renderFrame(int mouseX, int mouseY) {
        getWindow();
        GLFW.glfwPollEvents();
        lastFrame = new GuiGraphicsExtractor(guiWidth, guiHeight, textureManager);
        // The partial tick is always 0 here; the game passes the fraction of the current tick.
        if (screen != null) screen.extractRenderState(lastFrame, mouseX, mouseY, 0f);
    }

    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    private void press(double x, double y, int button) {
        // Never reports a double click, unlike the game, which passes true for a quick second
        // click.
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    private void release(double x, double y, int button) {
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, button));
    }
}
