/*
 * Uses NeoForge's item fluid handler on a vanilla empty bucket to check that each listed mod fluid
 * fills it into that fluid's own bucket item. It then moves steam from a lead tank into a bucket
 * and back. The tank is placed at 24010, 64, 10 and removed in finally.
 */
package com.example.goingnuclear.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import org.junit.jupiter.api.Test;

/** Job 38: every mod fluid fills and empties buckets, and buckets fill and empty machines. */
class ModFluidsTest {
    private static final IFluidHandler.FluidAction EXECUTE = IFluidHandler.FluidAction.EXECUTE;

    @Test
    void anEmptyBucketDrawsEachModFluidAndItsBucketEmptiesIntoALeadTank() {
        ServerLevel level = TestGame.level();
        // Nine fluids; each gets a fresh empty bucket, because filling replaces the container
        // item.
        for (ModFluids.Entry fluid : List.of(ModFluids.NITRIC_ACID, ModFluids.URANYL_NITRATE,
                ModFluids.ENRICHED_URANYL_NITRATE, ModFluids.DEPLETED_URANYL_NITRATE, ModFluids.PRIMARY_COOLANT_HOT,
                ModFluids.PRIMARY_COOLANT_COLD, ModFluids.STEAM, ModFluids.HOT_LIQUID, ModFluids.SPENT_FUEL_SOLUTION)) {
            IFluidHandlerItem bucket = new ItemStack(Items.BUCKET).getCapability(Capabilities.FluidHandler.ITEM);
            assertEquals(1000, bucket.fill(new FluidStack(fluid.get(), 1000), EXECUTE), fluid.type().getId().toString());
            // getContainer gives the filled stack, and its BucketItem content must be the very
            // fluid drawn.
            assertSame(fluid.get(), ((BucketItem) bucket.getContainer().getItem()).content);
        }

        BlockPos pos = new BlockPos(24010, 64, 10);
        level.setBlock(pos, ModBlocks.LEAD_TANK.get().defaultBlockState(), 3);
        try {
            IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.NORTH);
            tank.fill(new FluidStack(ModFluids.STEAM.get(), 1500), EXECUTE);
            IFluidHandlerItem bucket = new ItemStack(Items.BUCKET).getCapability(Capabilities.FluidHandler.ITEM);
            // A simulated drain finds what the tank can give, 1000 of its 1500; the bucket fills
            // with that, and only the amount it took is drained for real, leaving 500.
            tank.drain(bucket.fill(tank.drain(1000, IFluidHandler.FluidAction.SIMULATE), EXECUTE), EXECUTE);
            assertSame(ModItems.STEAM_BUCKET.get(), bucket.getContainer().getItem());
            assertEquals(500, tank.getFluidInTank(0).getAmount());

            // A new handler on the filled bucket; draining 1000 from it returns the steam to the
            // tank, which goes back to 1500, and leaves an empty bucket.
            IFluidHandlerItem full = bucket.getContainer().getCapability(Capabilities.FluidHandler.ITEM);
            assertEquals(1000, tank.fill(full.drain(1000, EXECUTE), EXECUTE));
            assertSame(Items.BUCKET, full.getContainer().getItem());
            assertEquals(1500, tank.getFluidInTank(0).getAmount());
        } finally {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
