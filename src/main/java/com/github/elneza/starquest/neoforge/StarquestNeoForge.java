/*
 * Mod entry point on every side; constructing it runs StarquestCommon.init().
 */
package com.github.elneza.starquest.neoforge;

import com.github.elneza.starquest.StarquestCommon;

import net.neoforged.fml.common.Mod;

@Mod("starquest")
public final class StarquestNeoForge {

    public StarquestNeoForge() {
        StarquestCommon.init();
    }
}
