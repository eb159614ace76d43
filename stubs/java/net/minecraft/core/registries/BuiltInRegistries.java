// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (host game, not served): a
// small set of vanilla items, blocks and entity types (names in assets/minecraft/lang/en_us.json).
package net.minecraft.core.registries;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** Blocks; each also has an item form, except air which maps to the air item anyway. */
    private static final List<String> BLOCKS = List.of("air", "stone", "cobblestone", "dirt", "grass_block",
        "sand", "oak_log", "oak_planks", "torch", "crafting_table", "iron_ore", "diamond_ore");
    private static final List<String> ITEMS = List.of("apple", "bread", "book", "stick", "coal", "diamond",
        "emerald", "iron_ingot", "gold_ingot", "wooden_pickaxe", "iron_sword", "zombie_spawn_egg",
        "skeleton_spawn_egg", "creeper_spawn_egg", "spider_spawn_egg", "pig_spawn_egg", "cow_spawn_egg");
    private static final List<String> ENTITY_TYPES = List.of("zombie", "skeleton", "creeper", "spider", "pig",
        "cow", "item", "player");

    /**
     * These are plain registries, so getKey gives null for an unregistered value, while the game's
     * block, item and entity type registries are defaulted and give their default id instead.
     */
    public static final Registry<Block> BLOCK = create("block", BLOCKS, Block::new);
    public static final Registry<Item> ITEM = create("item", BLOCKS, Item::new);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create("entity_type", ENTITY_TYPES, EntityType::new);

    static {
        ITEMS.forEach(path -> ITEM.register(Identifier.withDefaultNamespace(path), new Item()));
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(String name, List<String> paths, Supplier<T> factory) {
        Registry<T> registry = new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name)));
        paths.forEach(path -> registry.register(Identifier.withDefaultNamespace(path), factory.get()));
        return registry;
    }
}
