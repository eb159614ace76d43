// Stand-in for Minecraft's net.minecraft.world.level.Level (host game, not served): a dimension with
// biomes and the entities added to it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract Holder<Biome> getBiome(BlockPos pos);

    /**
     * Unlike the game's server level, this stub never refuses an entity: it just appends it to a
     * list, duplicates included.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** The entities added with addFreshEntity, in order. */
    public List<Entity> entities() {
        return entities;
    }
}
