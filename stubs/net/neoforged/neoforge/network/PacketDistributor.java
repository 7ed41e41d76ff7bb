// Stand-in for NeoForge's PacketDistributor: only what the mod calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Client and server share one JVM: a payload goes through its codec and straight to the other side's handler.
public final class PacketDistributor {
    // The client twin of a server player, or null where no client is connected; set by the client half.
    public static Function<ServerPlayer, Player> clientPlayer = p -> null;
    // The server player behind the local client; set by the host that runs both sides.
    public static Supplier<ServerPlayer> serverPlayer = () -> null;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player receiver = clientPlayer.apply(player);
        deliver(payload, true, receiver);
        for (CustomPacketPayload p : payloads) deliver(p, true, receiver);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer receiver = serverPlayer.get();
        deliver(payload, false, receiver);
        for (CustomPacketPayload p : payloads) deliver(p, false, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, @Nullable Player receiver) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.get(payload.type());
        if (registration.toClient() != toClient)
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        if (receiver == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buf, payload);
        T received = ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buf);
        if (buf.isReadable())
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        ((IPayloadHandler<T>) registration.handler()).handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread, where NeoForge's context hands it to
            // the main thread to run later.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
