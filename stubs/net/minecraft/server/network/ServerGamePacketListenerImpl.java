// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what the mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// The server end of a player's connection: custom payloads go to the player's client twin.
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Drops every packet but custom payloads; the game sends them all.
        if (packet instanceof ClientboundCustomPayloadPacket custom) PacketDistributor.sendToPlayer(player, custom.payload());
    }
}
