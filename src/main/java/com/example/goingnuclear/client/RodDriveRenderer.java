/*
 * Draws a control rod drive from cached model partials each frame. A fixed stack of tube segments
 * sits above the block, then a rod head, rod top and rod segments whose height follows the block
 * entity's interpolated insertion, then a scaled status lamp. Each partial except the lamp is lit
 * from the world block it currently occupies; the lamp is full bright. The render box and the
 * off-screen flag keep the tall column drawn while the block itself is out of view.
 */
package com.example.goingnuclear.client;

import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Builds the extended rod out of model partials, one column per depth level.
 */
public class RodDriveRenderer implements BlockEntityRenderer<ControlRodDriveBlockEntity> {

    /** Y offset (in blocks) where the static tube begins. */
    private static final float TUBE_BASE = 1.875F;
    /** Y offset of the rod head when fully inserted. */
    private static final float TOP_IN = 1.875F;

    public RodDriveRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Depth below 1 still yields one column, so the tube loop, the rod loop and the bounds never
     * work with zero or a negative count.
     */
    private static int columns(ControlRodDriveBlockEntity be) {
        return Math.max(1, be.depth());
    }

    @Override
    public void render(ControlRodDriveBlockEntity be, float partialTicks, PoseStack ms,
                       MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        // Without a level there is nothing to sample light from, so the frame is skipped.
        if (level == null) return;
        BlockState state = be.getBlockState();
        BlockPos pos = be.getBlockPos();
        VertexConsumer vc = buffer.getBuffer(RenderType.cutoutMipped());

        int depth = columns(be);

        // the tube stays put; only the rod and its head move with the insertion.
        for (int i = 0; i < depth; i++) {
            part(ModPartials.ROD_TUBE, state, level, pos, TUBE_BASE + i, ms, vc);
        }
        part(ModPartials.ROD_TUBE_TOP, state, level, pos, TUBE_BASE + depth, ms, vc);

        // The head is interpolated from topOut at insertion 0 down to TOP_IN at insertion 1; for
        // depth 3, topOut is 4.75 and insertion 0.5 gives 4.75 - 0.5 * 2.875 = 3.3125.
        float topOut = depth + TUBE_BASE - 0.125F;
        float top = topOut - be.insertion(partialTicks) * (topOut - TOP_IN);

        // each segment is drawn one block below the previous one.
        part(ModPartials.ROD_HEAD, state, level, pos, top, ms, vc);
        part(ModPartials.ROD_TOP, state, level, pos, top - 1, ms, vc);
        // Draws depth + 1 rod segments below the rod top; for depth 3 they sit at top - 2 through
        // top - 5.
        for (int i = 2; i <= depth + 2; i++) {
            part(ModPartials.ROD, state, level, pos, top - i, ms, vc);
        }

        lamp(be, state, level, partialTicks, ms, vc);
    }

    /** Status lamp: drawn as a bar showing insertion. */
    private static void lamp(ControlRodDriveBlockEntity be, BlockState state, Level level,
                             float partialTicks, PoseStack ms, VertexConsumer vc) {
        // A floor of 0.12 keeps a sliver of the bar visible at zero insertion; a scram overrides
        // fill to a full bar.
        float fill = Math.max(0.12F, be.insertion(partialTicks));
        int color;
        if (be.scrammed()) {
            // Game time divided by 6 flips parity every six ticks, so the scram colour blinks
            // between two values.
            boolean on = (level.getGameTime() / 6) % 2 == 0;
            color = on ? 0xFF3A2E : 0x6A1410;
            fill = 1f;
        } else if (be.moving()) {
            color = 0xFFB238;
        } else {
            color = 0x6FD2FF;
        }
        float cy = 1.15625F;
        // Translating to cy, scaling Y and translating back scales the bar about height cy rather
        // than about the block origin.
        SuperByteBuffer sbb = CachedBuffers.partial(ModPartials.ROD_LAMP, state)
            .translate(0, cy, 0).scale(1, fill, 1).translate(0, -cy, 0);
        // The OR sets the alpha byte to 255 so the colour is opaque, and full-bright light keeps
        // the lamp readable in darkness.
        sbb.color(color | (255 << 24)).light(LightTexture.FULL_BRIGHT).renderInto(ms, vc);
    }

    private static void part(PartialModel model, BlockState state, Level level,
                             BlockPos pos, float y, PoseStack ms, VertexConsumer vc) {
        // Light is sampled at the block containing the part's centre, so a moving rod segment
        // takes the light of whichever block it passes through.
        int light = LevelRenderer.getLightColor(level,
            BlockPos.containing(pos.getX() + 0.5, pos.getY() + y + 0.5, pos.getZ() + 0.5));
        CachedBuffers.partial(model, state).translate(0, y, 0).light(light).renderInto(ms, vc);
    }

    @Override
    public AABB getRenderBoundingBox(ControlRodDriveBlockEntity be) {
        // covers the whole rod so it is not culled while partly out of view.
        int depth = columns(be);
        BlockPos p = be.getBlockPos();
        // Spans depth + 1 blocks below and depth + 3 above the block; depth 3 gives Y from -4 to
        // +6 relative to the block.
        return new AABB(p.getX(), p.getY() - depth - 1, p.getZ(),
            p.getX() + 1, p.getY() + depth + 3, p.getZ() + 1);
    }

    @Override
    public boolean shouldRenderOffScreen(ControlRodDriveBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks beyond which this renderer is no longer drawn.
        return 96;
    }
}
