// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast (host game, not served): a
// notification shown in the corner; the host reads its title.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public interface Toast {
    Component title();
}
