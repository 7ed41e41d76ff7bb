// Stand-in for NeoForge's BlockCapability: only what the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// A capability of blocks, answered by the providers the mods register in RegisterCapabilitiesEvent.
public final class BlockCapability<T, C> {
    private final Map<Block, IBlockCapabilityProvider<T, C>> blockProviders = new HashMap<>();
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> blockEntityProviders = new HashMap<>();

    private BlockCapability() {
    }

    /**
     * The name and type are ignored, so each call makes a new capability, whereas NeoForge returns
     * one shared instance per name.
     */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) {
        return new BlockCapability<>();
    }

    /**
     * A later provider for the same block replaces the earlier one, whereas NeoForge keeps all of
     * them.
     */
    void register(Block block, IBlockCapabilityProvider<T, C> provider) {
        blockProviders.put(block, provider);
    }

    void register(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
        blockEntityProviders.put(type, provider);
    }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity,
                           C context) {
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        IBlockCapabilityProvider<T, C> byBlock = blockProviders.get(state.getBlock());
        if (byBlock != null) {
            T found = byBlock.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        ICapabilityProvider<BlockEntity, C, T> byEntity =
                blockEntity == null ? null : blockEntityProviders.get(blockEntity.getType());
        return byEntity == null ? null : byEntity.getCapability(blockEntity, context);
    }
}
