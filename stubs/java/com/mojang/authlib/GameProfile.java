// Stand-in for Mojang's authlib com.mojang.authlib.GameProfile (part of the host game, not served): a
// player's UUID and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}
