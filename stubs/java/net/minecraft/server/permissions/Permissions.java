// Stand-in for Minecraft's net.minecraft.server.permissions.Permissions (host game, not served): the
// admin permission.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_ADMIN = new Permission();

    private Permissions() {}
}
