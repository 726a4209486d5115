// Stand-in for Forge's simple channel. Each message is encoded to bytes with its id, carried over
// the connection, decoded on the other side and handed to its handler there. A message registered
// PLAY_TO_CLIENT is refused when a client sends it.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Connection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, NetworkDirection direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(id, type, encoder, decoder, handler, direction.orElse(null));
        byId.put(id, message);
        byType.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Connection connection = player.connection;
            if (connection == null) continue;
            byte[] bytes = encode(message);
            // The handler runs on the client's thread, whereas Forge calls handlers on the network
            // thread and enqueueWork moves work to the main thread.
            connection.toClient(() -> receive(bytes, new NetworkEvent.Context(null, NetworkDirection.PLAY_TO_CLIENT)));
        }
    }

    public <M> void sendToServer(M message) {
        Connection connection = Minecraft.m_91087_().getConnection();
        if (connection == null) return;
        byte[] bytes = encode(message);
        connection.toServer(() -> receive(bytes, new NetworkEvent.Context(connection.player(), NetworkDirection.PLAY_TO_SERVER)));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Message<M> spec = (Message<M>) byType.get(message.getClass());
        if (spec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(spec.id());
        spec.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        Message<M> spec = (Message<M>) byId.get(buf.m_130242_());
        // An unknown id or a wrong direction drops the message silently, where Forge logs an error
        // for both.
        if (spec == null || spec.direction() != null && spec.direction() != context.getDirection()) return;
        M message = spec.decoder().apply(buf);
        spec.handler().accept(message, () -> context);
    }
}
