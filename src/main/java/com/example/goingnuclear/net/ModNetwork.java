/*
 * Registers the mod's six custom payloads with their codecs and handlers when NeoForge fires its
 * payload registration event. Each handler defers its work through enqueueWork, so it runs on the
 * main game thread instead of the network thread. Client-bound handlers write received data into
 * the open desk menu, the map screen, the flash overlay or the player's radiation attachments.
 * Server-bound handlers answer map requests and apply desk actions after checking that the sender
 * still has that desk open.
 */
package com.example.goingnuclear.net;

import com.example.goingnuclear.client.FalloutMapScreen;
import com.example.goingnuclear.client.FlashOverlay;
import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.desk.ControlDeskMenu;
import com.example.goingnuclear.radiation.RadiationAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {

    private ModNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge checks this version string against the other side's during connection
        // negotiation, so any change to a payload's wire format needs a new string here.
        PayloadRegistrar registrar = event.registrar("1");

        // Server → open desk: refresh the screen's data.
        registrar.playToClient(DeskStatePayload.TYPE, DeskStatePayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                // The packet is dropped if the player has since closed the desk or opened a
                // different one, so state for one desk never lands in another desk's menu.
                if (ctx.player().containerMenu instanceof ControlDeskMenu menu
                        && menu.pos.equals(payload.pos())) {
                    menu.snapshot = payload.snapshot();
                    // The decoded arrays are stored as they are, and each new packet replaces them
                    // wholesale.
                    menu.histTemp = payload.temp();
                    menu.histPower = payload.power();
                    menu.histPressure = payload.pressure();
                    menu.events = payload.events();
                }
            });
        });

        // Server → client: open the fallout map with the sent snapshot.
        registrar.playToClient(FalloutMapPayload.TYPE, FalloutMapPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> FalloutMapScreen.show(payload));
        });

        // Client → server: send a fallout map snapshot back.
        registrar.playToServer(FalloutRequestPayload.TYPE, FalloutRequestPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player sender = ctx.player();
                // Only a ServerPlayer has a server level to sample, and the reply goes back to the
                // player who asked.
                if (sender instanceof ServerPlayer sp) {
                    PacketDistributor.sendToPlayer(sp, FalloutMapPayload.of(sp));
                }
            });
        });

        // Server → client: screen flash.
        registrar.playToClient(FlashPayload.TYPE, FlashPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> FlashOverlay.trigger(payload.ticks(), payload.strength()));
        });

        // Server → client: the player's dose rates and banked dose, read by the HUD and the clicks.
        registrar.playToClient(DosePayload.TYPE, DosePayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                // All three attachment values are overwritten together on each packet, so the
                // client never mixes readings from two updates.
                ctx.player().setData(RadiationAttachments.AMBIENT_USV.get(), payload.ambient());
                ctx.player().setData(RadiationAttachments.EFFECTIVE_USV.get(), payload.effective());
                ctx.player().setData(RadiationAttachments.DOSE_MSV.get(), payload.dose());
            });
        });

        // Client → server: a control from the open desk.
        registrar.playToServer(DeskActionPayload.TYPE, DeskActionPayload.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                Player sender = ctx.player();
                // The action is accepted only when the sender's open menu is the desk at the
                // position sent, so a client cannot operate a desk it has not opened by naming
                // another position.
                if (sender instanceof ServerPlayer sp
                        && sp.containerMenu instanceof ControlDeskMenu menu
                        && menu.pos.equals(payload.pos())) {
                    // The block entity is looked up again because the desk may have been broken or
                    // replaced since the menu opened; if it is no longer a ControlDeskBlockEntity,
                    // the action is ignored.
                    BlockEntity be = sp.level().getBlockEntity(payload.pos());
                    if (be instanceof ControlDeskBlockEntity desk) {
                        desk.handleAction(payload.action(), payload.value());
                    }
                }
            });
        });
    }
}
