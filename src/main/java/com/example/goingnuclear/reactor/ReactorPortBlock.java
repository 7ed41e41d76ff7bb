package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Nozzle in the reactor shell. Its mode, kept in the block state, decides which controller buffer
 * the block entity exposes and whether it takes fluid in or pushes it out.
 */
public class ReactorPortBlock extends BaseEntityBlock implements ReactorPart {

    public static final MapCodec<ReactorPortBlock> CODEC = simpleCodec(ReactorPortBlock::new);
    /**
     * The mode is part of the block state, so it is saved and synced with the block, and it
     * changes the model.
     */
    public static final EnumProperty<ReactorPortKind> MODE = EnumProperty.create("mode", ReactorPortKind.class);

    public ReactorPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Cold leg is also the block entity's fallback mode, so a fresh nozzle behaves the same
        // either way.
        registerDefaultState(stateDefinition.any().setValue(MODE, ReactorPortKind.COLD_LEG));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorPortBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Fluid moves only on the server; the client learns the venting flag from block updates.
        if (level.isClientSide) return null;
        return createTickerHelper(type, ModBlockEntities.REACTOR_PORT.get(), ReactorPortBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            // Each click moves on to the next mode.
            ReactorPortKind mode = state.getValue(MODE).next();
            // UPDATE_ALL tells the neighbours and the clients about the new mode. The capability
            // cache is dropped only after the new state is in place.
            level.setBlock(pos, state.setValue(MODE, mode), Block.UPDATE_ALL);
            // The registered providers give another handler, or none, for each mode, and the game
            // caches the handler it was given, so the cache must be dropped.
            level.invalidateCapabilities(pos);
            // True shows the mode name above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(mode.langKey()), true);
        }
        // The client returns success without changing anything, so the hand swings.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Client only. The config is checked before the block entity lookup, so effects cost nothing
     * when they are turned off.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A vent is either open or shut, so an open one always shows at full intensity.
        if (Config.STEAM_EFFECTS.get() && level.getBlockEntity(pos) instanceof ReactorPortBlockEntity port
                && port.isVenting()) {
            ReactorEffects.steam(level, pos, random, 1f);
        }
    }
}
