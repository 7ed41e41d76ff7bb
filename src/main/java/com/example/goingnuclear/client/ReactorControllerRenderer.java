package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the controller's alarm lamp: a body and a lens, turned to the block's
 * facing, with the lens tinted by the reactor's state.
 */
public class ReactorControllerRenderer implements BlockEntityRenderer<ReactorControllerBlockEntity> {

    public ReactorControllerRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void render(ReactorControllerBlockEntity be, float partialTicks, PoseStack ms,
                       MultiBufferSource buffer, int light, int overlay) {
        // The blink reads game time from the level.
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        // Only states with a horizontal facing are drawn.
        if (!state.hasProperty(HorizontalDirectionalBlock.FACING)) return;

        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        VertexConsumer vc = buffer.getBuffer(RenderType.cutoutMipped());

        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        // Turns about the block centre; a north-facing block (toYRot 180) is left unturned.
        ms.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        ms.translate(-0.5, -0.5, -0.5);

        CachedBuffers.partial(ModPartials.ALARM_BODY, state)
                .light(light).renderInto(ms, vc);

        // The lens blinks while the alarm is on; an unassembled reactor gets its
        // own dark colour.
        boolean alarm = be.alarm();
        // On for 5 game ticks, off for 5.
        boolean on = alarm && (be.getLevel().getGameTime() / 5L % 2L == 0L);
        // An unassembled reactor stays dark whatever the alarm says.
        int lit = !be.isAssembled() ? 0x3A2422
                : on ? 0xFF3B24
                : alarm ? 0x7A1A12
                : 0x5A1E18;
        // The tint is forced opaque; LightTexture.FULL_BRIGHT packs block and sky light both at 15.
        CachedBuffers.partial(ModPartials.ALARM_LENS, state)
                .color(lit | 0xFF000000)
                // A lit lamp renders at full brightness.
                .light(on ? LightTexture.FULL_BRIGHT : light)
                .renderInto(ms, vc);

        ms.popPose();
    }
}
