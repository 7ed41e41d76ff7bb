/*
 * Defines a horizontally facing control desk block in two variants chosen by a constructor flag.
 * The flag picks which voxel shape is rotated to the facing and travels to the client when the
 * menu opens. Placement turns the desk toward the player, and rotation and mirroring keep the
 * facing consistent. A server-only ticker drives the block entity, and using the desk on the
 * server opens that entity's menu.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.reactor.ReactorEffects;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Reactor control desk. It supervises the nearest reactor and opens a menu with the
 * live parameter feed. The physics variant differs only in its shape and the screen
 * flag sent to the client.
 */
public class ControlDeskBlock extends BaseEntityBlock {

    /**
     * simpleCodec goes through the properties-only constructor, so a decoded block carries physics
     * = false.
     */
    public static final MapCodec<ControlDeskBlock> CODEC = simpleCodec(ControlDeskBlock::new);

    // the console is not a full block; its shape is a union of boxes.
    private static final VoxelShape SHAPE = ShapeUtil.union(
        new double[]{ 0,  0, 0, 16,  9, 16},   // base
        new double[]{ 0,  9, 0, 16, 11,  6},   // front lip
        new double[]{ 0,  9, 6, 16, 13, 10},   // slope
        new double[]{ 0,  9,10, 16, 24, 16},   // back pillar
        new double[]{ 0, 24, 9, 16, 26, 16}    // cap
    );

    // shape of the physics variant.
    private static final VoxelShape PHYSICS_SHAPE = ShapeUtil.union(
        new double[]{ 0,  0, 0, 16, 12, 16},   // base block
        new double[]{ 3, 12, 7, 13, 21, 16},   // rear housing
        new double[]{ 3, 12, 1.5,13, 13,  5}   // front ledge
    );

    /**
     * Fixed at construction; it selects the voxel shape, is written into the menu-open buffer, and
     * is read by the block entity through isPhysics when it builds the menu.
     */
    private final boolean physics;

    public boolean isPhysics() {
        return physics;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Called on the client for random display ticks; spawning the effects is left to
        // ReactorEffects.
        ReactorEffects.desk(level, pos, random);
    }

    public ControlDeskBlock(BlockBehaviour.Properties properties) {
        // Properties-only construction gives the standard desk, not the physics variant.
        this(properties, false);
    }

    public ControlDeskBlock(BlockBehaviour.Properties properties, boolean physics) {
        super(properties);
        this.physics = physics;
        // FACING must already be in the state definition, which createBlockStateDefinition
        // supplies during the superclass constructor; the default facing is north.
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Turns the desk back toward the placer: a player looking north places a desk facing
        // south.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING,
                ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(HorizontalDirectionalBlock.FACING, rot.rotate(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing, so mirrored
        // structures reorient the desk the same way rotate does.
        return state.rotate(mirror.getRotation(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    /**
     * The shape is rotated on each call; without a collision-shape override it also serves as the
     * collision shape.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // rotate the shape to the block's facing.
        return ShapeUtil.facing(physics ? PHYSICS_SHAPE : SHAPE, state.getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block's baked model render with the chunk.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlDeskBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so snapshot polling, history and network sends all happen
        // on the server.
        if (level.isClientSide) return null;
        // createTickerHelper yields null unless the requested type is CONTROL_DESK.
        return createTickerHelper(type, ModBlockEntities.CONTROL_DESK.get(),
            (lvl, pos, st, be) -> ControlDeskBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.isClientSide)) {
            // Only a ServerPlayer with a desk block entity at this position gets the menu;
            // otherwise the click is still consumed.
            if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof ControlDeskBlockEntity be) {
                // The buffer carries the position and then the physics flag, and the client-side
                // menu must read them in that order.
                sp.openMenu(be, buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeBoolean(physics);
                });
            }
            return InteractionResult.CONSUME;
        }
        // On the client, SUCCESS lets the hand swing while the server handles the menu.
        return InteractionResult.SUCCESS;
    }
}
