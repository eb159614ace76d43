// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastManager (host game, not served):
// keeps every toast shown, in order.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        // Kept for good here, unlike Minecraft's ToastManager, which drops each toast once its
        // display time has run out.
        toasts.add(toast);
    }

    public List<Toast> toasts() {
        return Collections.unmodifiableList(toasts);
    }
}
