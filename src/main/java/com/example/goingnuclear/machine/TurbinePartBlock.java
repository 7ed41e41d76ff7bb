/*
 * A filler block of the turbine multiblock. Each part stores its offset to the master block in
 * three properties, so master can find the master from any part. Use, breaking, mining speed,
 * pick-block and goggle information all go to the master when it is present. fluidHandler exposes
 * the master's handler only through the part directly beside it on the queried side. A part turns
 * to air on a shape update once no steam turbine stands at its master position. Parts render
 * invisible and let skylight through.
 */
package com.example.goingnuclear.machine;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.api.equipment.goggles.IProxyHoveringInformation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Invisible filler block of the 3x3x3 steam turbine. Its state points at the master block, and interaction,
 * breaking, fluid access and goggle information are forwarded to it.
 */
public class TurbinePartBlock extends Block implements IProxyHoveringInformation, EntityBlock {
    public static final MapCodec<TurbinePartBlock> CODEC = simpleCodec(TurbinePartBlock::new);
    /** Offset to the master per axis, stored plus one: 1 means the same coordinate. */
    public static final IntegerProperty DX = IntegerProperty.create("dx", 0, 2);
    public static final IntegerProperty DY = IntegerProperty.create("dy", 0, 2);
    public static final IntegerProperty DZ = IntegerProperty.create("dz", 0, 2);

    public TurbinePartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state points at itself, so hasMaster fails and updateShape turns an unlinked
        // part into air.
        registerDefaultState(stateDefinition.any().setValue(DX, 1).setValue(DY, 1).setValue(DZ, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DX, DY, DZ);
    }

    /**
     * Example: DX 0, DY 2 and DZ 1 give the master at offset (-1, +1, 0).
     */
    public static BlockPos master(BlockState state, BlockPos pos) {
        return pos.offset(state.getValue(DX) - 1, state.getValue(DY) - 1, state.getValue(DZ) - 1);
    }

    /**
     * Inverse of master. The master must be within one block on every axis, or setValue throws
     * IllegalArgumentException because the value is out of the 0..2 range.
     */
    public static BlockState pointingTo(BlockState state, BlockPos pos, BlockPos master) {
        return state.setValue(DX, master.getX() - pos.getX() + 1)
                .setValue(DY, master.getY() - pos.getY() + 1)
                .setValue(DZ, master.getZ() - pos.getZ() + 1);
    }

    /**
     * Used by updateShape to decide whether the part survives.
     */
    private static boolean hasMaster(BlockGetter level, BlockState state, BlockPos pos) {
        return level.getBlockState(master(state, pos)).getBlock() instanceof SteamTurbineBlock;
    }

    /**
     * Only the part directly beside the master on the queried side exposes the master's fluid handler
     * for that side.
     */
    @Nullable
    public static IFluidHandler fluidHandler(Level level, BlockPos part, BlockState state, @Nullable Direction side) {
        if (side == null) return null;
        BlockPos master = master(state, part);
        BlockPos offset = part.subtract(master);
        // Example: for side EAST only the part at master + (1, 0, 0) passes; corner and edge parts
        // get null. The side is passed on unchanged, so getHandler still refuses shaft-axis sides.
        if (!offset.equals(BlockPos.ZERO.relative(side))) return null;
        return level.getBlockEntity(master) instanceof SteamTurbineBlockEntity turbine ? turbine.getHandler(side) : null;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TurbinePartBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Interaction is forwarded to the master as if it had been clicked. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        // Without a master the click falls through to default handling.
        if (!(masterState.getBlock() instanceof SteamTurbineBlock))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit is rebuilt at the master position, keeping location, face and inside flag, so
        // the master reacts as if it had been clicked directly.
        return masterState.useItemOn(stack, level, player, hand,
                new BlockHitResult(hit.getLocation(), hit.getDirection(), master, hit.isInside()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        if (!(masterState.getBlock() instanceof SteamTurbineBlock)) return InteractionResult.PASS;
        return masterState.useWithoutItem(level, player,
                new BlockHitResult(hit.getLocation(), hit.getDirection(), master, hit.isInside()));
    }

    /** Breaking a part breaks the master, with drops unless in creative. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos master = master(state, pos);
        // Server only; destroyBlock drops items only when the player is not in creative.
        if (!level.isClientSide && level.getBlockState(master).getBlock() instanceof SteamTurbineBlock)
            level.destroyBlock(master, !player.isCreative(), player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        // Parts break at the master's mining speed; with no master a part breaks at once.
        return masterState.getBlock() instanceof SteamTurbineBlock
                ? masterState.getDestroyProgress(player, level, master) : 1F;
    }

    /** A part whose master is gone turns into air. */
    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                      BlockPos pos, BlockPos neighborPos) {
        // Runs when a neighbour changes, so a part checks its master whenever something next to it
        // is updated.
        return hasMaster(level, state, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        BlockPos master = master(state, pos);
        BlockState masterState = level.getBlockState(master);
        // Pick-block gives the master's item; with no master it gives nothing.
        return masterState.getBlock() instanceof SteamTurbineBlock
                ? masterState.getCloneItemStack(target, level, master, player) : ItemStack.EMPTY;
    }

    @Override
    public BlockPos getInformationSource(Level level, BlockPos pos, BlockState state) {
        // Goggles read from the master, so its block entity's tooltip is shown.
        return master(state, pos);
    }
}
