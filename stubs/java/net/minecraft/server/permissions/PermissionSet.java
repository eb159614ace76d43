// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet (host game, not served): the
// permissions a player holds.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
