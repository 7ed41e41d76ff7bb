// Stand-in for Minecraft's ClientboundCustomPayloadPacket: only what the mod calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// A payload on its way to a client; the server connection hands it to PacketDistributor.sendToPlayer.
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
}
