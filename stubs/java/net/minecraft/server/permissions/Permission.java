// Stand-in for Minecraft's net.minecraft.server.permissions.Permission (host game, not served): one
// permission, compared by identity.
package net.minecraft.server.permissions;

public final class Permission {
    Permission() {}
}
