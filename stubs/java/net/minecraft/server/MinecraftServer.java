// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host game, not served): one world
// folder with the overworld, the nether and the end, the online players, datapack (re)loads through
// the reload listeners, and saving of dirty saved data.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.registry.ReloadListenerRegistry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class MinecraftServer {
    /**
     * Only these vanilla biomes are registered. Any other id, including datapack biomes, is
     * unknown, so ServerLevel.setBiome throws for it, which it would not in the game.
     */
    private static final List<String> BIOMES = List.of("plains", "forest", "birch_forest", "dark_forest", "taiga",
        "snowy_plains", "desert", "jungle", "swamp", "savanna", "badlands", "windswept_hills", "beach", "river", "ocean",
        "mushroom_fields", "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley",
        "basalt_deltas", "the_end", "end_highlands", "small_end_islands");

    private final Path worldDir;
    private final Registry<Biome> biomes = new Registry<>(Registries.BIOME);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.Frozen() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            if (key.equals(Registries.BIOME)) return (Registry<E>) biomes;
            throw new IllegalStateException("Missing registry: " + key.identifier());
        }
    };

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        BIOMES.forEach(path -> biomes.register(Identifier.withDefaultNamespace(path), new Biome()));
    }

    /** Creates the three dimensions, then loads the datapacks. */
    public void start() {
        addLevel(Level.OVERWORLD, "plains");
        addLevel(Level.NETHER, "nether_wastes");
        addLevel(Level.END, "the_end");
        reloadResources();
    }

    private void addLevel(ResourceKey<Level> key, String defaultBiome) {
        Identifier id = key.identifier();
        Path data = key.equals(Level.OVERWORLD) ? worldDir.resolve("data")
            : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
        ServerLevel level = new ServerLevel(this, key, Identifier.withDefaultNamespace(defaultBiome), data);
        levels.put(key, level);
    }

    /** Runs every SERVER_DATA reload listener over worldDir/datapacks/<pack>/data. */
    public void reloadResources() {
        // Only the world's datapacks folder is read, in folder-name order, with no vanilla or mod
        // data and no pack selection. Every listener runs synchronously on the caller, unlike
        // Minecraft's reloadResources, which takes the selected pack ids and returns a
        // CompletableFuture.
        ResourceManager resources = new ResourceManager(worldDir.resolve("datapacks"));
        ReloadListenerRegistry.listeners(PackType.SERVER_DATA).forEach(listener -> listener.reload(resources));
    }

    /** A player named name (offline-mode UUID from the name) in the overworld at 0,64,0; not yet online. */
    public ServerPlayer createPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = getLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(overworld, new GameProfile(id, name));
        player.teleportTo(overworld, new BlockPos(0, 64, 0));
        return player;
    }

    /** Puts the player online and fires PlayerEvent.PLAYER_JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        playerList.getPlayers().add(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** Writes the dirty saved data of every level. */
    public void saveAll() {
        // Only each level's saved data is written here, while the real server also saves players
        // and chunks.
        levels.values().forEach(level -> level.getDataStorage().save());
    }

    public void stop() {
        saveAll();
        playerList.getPlayers().clear();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Null before start() or for an unknown dimension. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }
}
