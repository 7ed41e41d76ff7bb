/*
 * A machine block for the spent fuel pool that also lets a player pour a water bucket in by hand.
 * The click hands 1000 mB to the pool's block entity on the server and swaps the bucket for an
 * empty one only when some water was taken.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.MachineBlock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Spent fuel pool: a machine block that can also be topped up with a water bucket by hand.
 */
public class SpentFuelPoolBlock extends MachineBlock<SpentFuelPoolBlockEntity> {

    /**
     * All four arguments go straight to MachineBlock; the server ticker may be null.
     */
    public SpentFuelPoolBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<SpentFuelPoolBlockEntity>> type,
                              @Nullable BlockEntityTicker<SpentFuelPoolBlockEntity> serverTicker, VoxelShape shape) {
        super(properties, type, serverTicker, shape);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a position without a pool block entity, falls through to the default
        // interaction.
        if (!stack.is(Items.WATER_BUCKET) || !(level.getBlockEntity(pos) instanceof SpentFuelPoolBlockEntity pool))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A full pool takes nothing, and then the bucket stays full.
        if (!level.isClientSide && pool.addWater(1000) > 0)
            player.setItemInHand(hand, BucketItem.getEmptySuccessItem(stack, player));
        // The client reports success too, so the hand swings even when a full pool leaves the
        // bucket full.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
