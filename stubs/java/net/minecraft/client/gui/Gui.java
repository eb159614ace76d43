// Stand-in for Minecraft's net.minecraft.client.gui.Gui (host game, not served): the in-game overlay,
// here only its toasts.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;

public class Gui {
    private final ToastManager toastManager = new ToastManager();

    public ToastManager toastManager() {
        return toastManager;
    }
}
