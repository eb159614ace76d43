/*
 * Runs the mod headless from a script. start prepares the game folder and datapacks, constructs
 * the mod's common and client entry classes, and fires the registration and setup events on a
 * fresh mod bus. It then starts a server and joins one player, whose client is this host's
 * Minecraft instance. run turns each input line into a game event, a tick, a key or mouse input on
 * the client, or a report printed to out; mouse commands draw a frame at the cursor first. runAll
 * stops the server when input ends, and main exits with status 1 if any line failed.
 */
package com.github.elneza.starquest.example;

import com.github.elneza.starquest.client.ClientQuestData;
import com.github.elneza.starquest.neoforge.KeyBindings;
import com.github.elneza.starquest.neoforge.StarquestNeoForge;
import com.github.elneza.starquest.neoforge.StarquestNeoForgeClient;
import com.github.elneza.starquest.quest.Quest;
import com.github.elneza.starquest.quest.QuestProgress;
import com.github.elneza.starquest.quest.QuestRegistry;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Example host: does the game's part, since the game is not here. It lays out a game folder, loads
 * the mod through its entry classes as the loader would, runs the stand-in server with one player
 * on the stand-in client, and takes that player's input, one command a line (see README.md).
 */
public final class ExampleHost {
    /**
     * Size of the client's GUI in pixels; every mouse coordinate in the commands is in this 640 by
     * 360 space.
     */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private final Path gameDir;
    private final Path worldDir;
    private final PrintStream out;
    private final Minecraft client;
    private MinecraftServer server;
    private ServerPlayer player;
    /**
     * Kept outside the player so an "op off" survives a restart: startServer gives each new player
     * this flag.
     */
    private boolean admin = true;
    /**
     * Last cursor position given to frameAt; shot and text redraw at it so the cursor does not
     * jump.
     */
    private int mouseX;
    private int mouseY;
    /**
     * Lines that threw while running; main turns any nonzero count into exit status 1.
     */
    private int badLines;

    private ExampleHost(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
        this.out = out;
        // The client lives as long as the host; a restart swaps only its player and connection.
        this.client = new Minecraft(GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * Makes the game folder (config/ and world/datapacks/, copying in each given datapack folder
     * that is not there yet), loads the mod as the loader would, starts the server and lets the
     * player join. Call once per JVM: the mod keeps static state.
     */
    public static ExampleHost start(Path gameDir, PrintStream out, Path... datapacks) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // createDirectories returns its path, so packs is world/datapacks itself.
        Path packs = Files.createDirectories(gameDir.resolve("world").resolve("datapacks"));
        for (Path pack : datapacks) {
            Path target = packs.resolve(pack.getFileName().toString());
            // A folder of the same name already in the world is left as it is, so a rerun keeps
            // what is there.
            if (!Files.exists(target)) copyTree(pack, target);
        }
        // Set before loadMod, so the folder is in place when the mod's constructors run.
        Platform.setGameFolder(gameDir);
        ExampleHost host = new ExampleHost(gameDir, out);
        host.loadMod();
        host.startServer();
        return host;
    }

    private void loadMod() {
        // Entry classes are constructed common first, then client, which gets the bus the events
        // below are posted on.
        new StarquestNeoForge();
        IEventBus modBus = BusBuilder.builder().build();
        new StarquestNeoForgeClient(modBus);
        // KeyBindings' static listeners join the bus before RegisterKeyMappingsEvent is posted,
        // and FMLClientSetupEvent comes only after that registration.
        modBus.register(KeyBindings.class);
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.start();
        player = server.createPlayer("Player");
        // Reapplies the host's flag, which stays true unless an op command turned it off.
        player.setAdmin(admin);
        // Network and client are wired before placeNewPlayer, so whatever the server sends on join
        // has a client to reach.
        NetworkManager.connect(player);
        client.player = player;
        client.setConnection(server.registryAccess(), server.levelKeys());
        server.placeNewPlayer(player);
        out.println("Joined as " + player.getGameProfile().name() + "; " + QuestRegistry.all().size() + " quest(s) loaded");
    }

    private void stopServer() {
        // The open screen is closed while the player and connection it may use still exist.
        client.setScreenAndShow(null);
        server.stop();
        // Undoes startServer in reverse, leaving the client with no player or connection until the
        // next start.
        NetworkManager.disconnect();
        client.player = null;
        client.setConnection(null, null);
    }

    public ServerPlayer player() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    /** Reads commands until the input ends, then stops the server, saving. */
    public void runAll(BufferedReader in) throws IOException {
        // Each line is echoed with "> " before its output, so a transcript shows which command
        // printed what.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            out.println("> " + line);
            run(line);
        }
        stopServer();
    }

    /** Runs one command; a bad line says why and the host goes on. */
    public void run(String line) {
        // A blank line gives a single "" token, which the first case ignores; "#" counts as a
        // comment only when it stands alone or is followed by whitespace.
        String[] a = line.trim().split("\\s+");
        try {
            // Missing arguments throw ArrayIndexOutOfBoundsException, bad numbers
            // NumberFormatException and unknown ids NoSuchElementException or
            // IllegalArgumentException; the catch below takes all of them.
            switch (a[0]) {
                case "", "#" -> { }
                case "op" -> {
                    // Any word other than "on", such as "off", turns admin off.
                    admin = a[1].equals("on");
                    player.setAdmin(admin);
                }
                case "give" -> {
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id(a[1])).orElseThrow(),
                            a.length > 2 ? Integer.parseInt(a[2]) : 1);
                    // add returns false when not everything fit; the count printed is what is left
                    // in the stack afterwards.
                    if (!player.getInventory().add(stack)) out.println("inventory full; " + stack.getCount() + " not given");
                }
                case "break", "place" -> {
                    BlockState state = BuiltInRegistries.BLOCK.get(id(a[1])).orElseThrow().value().defaultBlockState();
                    if (a[0].equals("break")) {
                        // Only the event is fired, at the player's position with the block's
                        // default state; the host itself changes no block.
                        BlockEvent.BREAK.invoker().breakBlock(player.level(), player.blockPosition(), state, player);
                    } else {
                        BlockEvent.PLACE.invoker().placeBlock(player.level(), player.blockPosition(), state, player);
                    }
                }
                case "kill" -> {
                    // A fresh victim of the named entity type each time, in the player's level.
                    LivingEntity victim = new LivingEntity(
                            BuiltInRegistries.ENTITY_TYPE.getOptional(id(a[1])).orElseThrow(), player.level());
                    // "kill minecraft:zombie env" gives a damage source with no attacker; any
                    // other third word, or none, credits the player.
                    Entity killer = a.length > 2 && a[2].equals("env") ? null : player;
                    EntityEvent.LIVING_DEATH.invoker().die(victim, new DamageSource(killer));
                }
                case "biome" -> ((ServerLevel) player.level()).setBiome(player.blockPosition(), id(a[1]));
                case "dimension" -> player.teleportTo(
                        server.getLevel(ResourceKey.create(Registries.DIMENSION, id(a[1]))), player.blockPosition());
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "reload" -> server.reloadResources();
                case "restart" -> {
                    stopServer();
                    startServer();
                }
                case "state" -> printState();
                case "key" -> client.keyPress(key(a[1]));
                // Drops the word "type" and keeps the rest, inner spaces included: "type Hello
                // world" sends the 11 characters of "Hello world" one by one.
                case "type" -> line.trim().substring(4).trim().chars().forEach(c -> client.charTyped((char) c));
                // Each mouse command draws a frame at the cursor first, so the screen has laid out
                // its widgets there before the input arrives.
                case "move" -> frameAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                case "click" -> {
                    frameAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    client.mouseClick(mouseX, mouseY, button(a, 3));
                }
                case "drag" -> {
                    frameAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    client.mouseDrag(mouseX, mouseY, Double.parseDouble(a[3]), Double.parseDouble(a[4]), button(a, 5));
                }
                case "scroll" -> {
                    frameAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    client.mouseScroll(mouseX, mouseY, Double.parseDouble(a[3]));
                }
                case "shot" -> {
                    frameAt(mouseX, mouseY);
                    // IOException is checked; wrapping it lets the catch below report it as a bad
                    // line.
                    try {
                        ImageIO.write(client.lastFrame().image(), "png", Path.of(a[1]).toFile());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    out.println("saved " + a[1]);
                }
                case "text" -> {
                    // Redraws at the last cursor so the listing reflects the current state, not an
                    // older frame.
                    frameAt(mouseX, mouseY);
                    for (GuiGraphicsExtractor.DrawnText t : client.lastFrame().drawnText()) {
                        // Text drawn with alpha 0 is skipped: a color of 0x00FFFFFF is not listed,
                        // 0xFF000000 is.
                        if (t.color() >>> 24 != 0) out.println("  (" + t.x() + "," + t.y() + ") " + t.text());
                    }
                }
                default -> throw new IllegalArgumentException("unknown command");
            }
        } catch (RuntimeException e) {
            badLines++;
            out.println("bad line '" + line + "': " + e);
        }
    }

    /** n game ticks: the player's tick events on the server, then the client's tick events. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            player.tick();
            // Within one tick the player's tick and the server-side post event come before the
            // client's post event.
            TickEvent.PLAYER_POST.invoker().tick(player);
            ClientTickEvent.CLIENT_POST.invoker().tick(client);
        }
    }

    /** Draws a frame with the cursor at (x, y), as the game draws before it takes input. */
    public void frameAt(int x, int y) {
        mouseX = x;
        mouseY = y;
        // The cursor is stored before drawing, so later commands that reuse it match this frame.
        client.renderFrame(x, y);
    }

    private void printState() {
        // One summary line, then one indented line per filled slot, dropped item, quest, toast and
        // overlay message.
        out.println("screen: " + (client.screen == null ? "none" : client.screen.getClass().getSimpleName())
                + ", admin: " + admin + ", dimension: " + player.level().dimension().identifier()
                + ", experience: " + player.experiencePoints());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty()) out.println("  slot " + i + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()));
        }
        // Item entities lying in the player's level are listed as dropped.
        for (Entity e : ((ServerLevel) player.level()).entities()) {
            if (e instanceof ItemEntity item) {
                out.println("  dropped: " + item.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(item.getItem().getItem()));
            }
        }
        // Copied into a TreeMap so quests print in id order, keeping output the same from run to
        // run.
        Map<Identifier, Quest> quests = new TreeMap<>(QuestRegistry.all());
        quests.forEach((id, q) -> {
            // alignedTo fits the client's progress to the quest's objectives, so a quest with no
            // progress received yet still prints.
            QuestProgress p = QuestProgress.alignedTo(ClientQuestData.progressFor(id), q);
            out.println("  quest " + id + " \"" + q.title() + "\" " + p.objectiveProgress()
                    + (p.claimed() ? " claimed" : p.isComplete(q) ? " complete" : ""));
        });
        client.gui.toastManager().toasts().forEach(t -> out.println("  toast: " + t.title().getString()));
        player.overlayMessages().forEach(m -> out.println("  message: " + m.getString()));
    }

    private static Identifier id(String text) {
        // tryParse returns null instead of throwing; turning that into IllegalArgumentException
        // gives the bad line a readable reason.
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new IllegalArgumentException("not an id: " + text);
        return id;
    }

    private static int button(String[] a, int index) {
        // No button word means the left button, 0; an unknown word also gives 0.
        if (a.length <= index) return 0;
        return switch (a[index]) {
            case "right" -> 1;
            case "middle" -> 2;
            default -> 0;
        };
    }

    private static int key(String name) {
        return switch (name) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException("unknown key: " + name);
                // GLFW codes for letters and digits equal their uppercase ASCII codes, so "k"
                // becomes 'K', 75, which is GLFW_KEY_K.
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // Files.walk yields a folder before its contents, so each directory exists before files
        // are copied into it; the stream is closed by the try.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Resolving the relative path's string lets source and target lie on different
                // file systems.
                Path target = to.resolve(from.relativize(p).toString());
                // Files.copy without options throws if the target exists; start calls this only
                // when the target folder was absent.
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
    }

    /** Arguments: the game folder, then datapack folders to put in its world. Commands come from standard input. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ExampleHost <game folder> [datapack folder...] < commands");
            // Status 2 marks a usage error, kept apart from 1 for bad command lines.
            System.exit(2);
        }
        // Every argument after the first is a datapack folder.
        Path[] packs = Stream.of(args).skip(1).map(Path::of).toArray(Path[]::new);
        ExampleHost host = start(Path.of(args[0]), System.out, packs);
        host.runAll(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // 0 only when every command line ran without an exception.
        System.exit(host.badLines == 0 ? 0 : 1);
    }
}
