// Stand-in for Architectury's dev.architectury.networking.NetworkManager (not served): one in-process
// connection between the client and the server player. Every packet is encoded with its registered
// stream codec into a fresh FriendlyByteBuf and decoded again before its receiver runs.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<Side, Map<Identifier, Receiver<?>>> RECEIVERS = new EnumMap<>(Side.class);
    private static ServerPlayer connected;

    /** Single-player: both sides see the one connected player; queued work runs at once. */
    private static final PacketContext CONTEXT = new PacketContext() {
        @Override
        public Player getPlayer() {
            // Both sides get the one connected server player here, whereas in Architectury a
            // client-bound packet's context gives the client's own player.
            return connected;
        }

        @Override
        public void queue(Runnable task) {
            // This runs the task at once on the calling thread, whereas Architectury queues it for
            // the game's main thread.
            task.run();
        }
    };

    private NetworkManager() {}

    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    private record Receiver<T>(StreamCodec<? super FriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {}

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(type.id(), new Receiver<>(codec, receiver));
    }

    /** The client joins as this server player. */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static void disconnect() {
        connected = null;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Receiver<?> receiver = receiver(Side.C2S, payload);
        if (connected == null) throw new IllegalStateException("Not connected to a server");
        deliver(receiver, payload);
    }

    /** Dropped unless player is the connected one. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Receiver<?> receiver = receiver(Side.S2C, payload);
        if (player == connected) deliver(receiver, payload);
    }

    private static Receiver<?> receiver(Side side, CustomPacketPayload payload) {
        Receiver<?> receiver = RECEIVERS.getOrDefault(side, Map.of()).get(payload.type().id());
        if (receiver == null) throw new IllegalStateException("No " + side + " receiver for " + payload.type().id());
        return receiver;
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Receiver<T> receiver, CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        receiver.codec().encode(buf, (T) payload);
        T decoded = receiver.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
        }
        receiver.receiver().receive(decoded, CONTEXT);
    }
}
