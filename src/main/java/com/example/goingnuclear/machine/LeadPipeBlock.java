package com.example.goingnuclear.machine;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The lead pipe. Built on Create's {@link FluidPipeBlock}, but backed by its own block entity type.
 */
public class LeadPipeBlock extends FluidPipeBlock {

    /**
     * Codec rebuilds the block from its properties alone; any extra constructor state would not
     * survive it.
     */
    public static final MapCodec<LeadPipeBlock> CODEC = simpleCodec(LeadPipeBlock::new);

    public LeadPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends PipeBlock> codec() {
        // Returns the lead pipe codec so the block is not rebuilt as a plain Create pipe.
        return CODEC;
    }

    @Override
    public BlockEntityType<? extends FluidPipeBlockEntity> getBlockEntityType() {
        // Points Create's pipe logic at the lead pipe block entity type instead of Create's own,
        // so lead pipes get their own block entity.
        return ModBlockEntities.LEAD_PIPE.get();
    }

    /**
     * Wrenching a lead pipe does nothing: it keeps its bare pipe shape.
     */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // PASS rather than a success result, so the wrench neither reshapes the pipe nor consumes
        // the click.
        return InteractionResult.PASS;
    }

    /**
     * Item use on a lead pipe is not handled here; everything passes through to the default
     * block interaction.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Passing to the default block interaction means no item is ever consumed or applied by
        // the pipe itself.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

}
