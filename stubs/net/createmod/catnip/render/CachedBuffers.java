// Stand-in for Catnip's CachedBuffers: only what the mod calls.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.world.level.block.state.BlockState;

/** Buffers of block and partial models; they draw nothing here, so each call gives a fresh sink. */
public class CachedBuffers {
    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return new SuperByteBuffer();
    }

    public static SuperByteBuffer block(SuperByteBufferCache.Compartment<BlockState> compartment, BlockState toRender) {
        return new SuperByteBuffer();
    }
}
