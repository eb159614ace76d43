// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host game, not served): a server
// dimension with a default biome, biomes set per position, and its saved-data storage.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Holder<Biome> defaultBiome;
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Identifier defaultBiome, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.defaultBiome = biome(defaultBiome);
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Throws IllegalArgumentException for a biome the server does not know. */
    public void setBiome(BlockPos pos, Identifier biome) {
        // Biomes are kept per exact block here. In Minecraft they are stored per 4x4x4 cell, so
        // neighbouring blocks share a biome there but not in this stub.
        biomes.put(pos, biome(biome));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(pos, defaultBiome);
    }

    private Holder<Biome> biome(Identifier id) {
        return server.registryAccess().lookupOrThrow(Registries.BIOME).get(id)
            .orElseThrow(() -> new IllegalArgumentException("Unknown biome: " + id));
    }
}
