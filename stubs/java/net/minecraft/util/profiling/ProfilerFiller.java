// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (host game, not served): the
// profiler handed to reload listeners; it records nothing.
package net.minecraft.util.profiling;

/**
 * Empty here; Minecraft's declares push and pop among others.
 */
public interface ProfilerFiller {}
