/*
 * Checks contamination end to end. A gas centrifuge filled with uranyl nitrate is broken, and the
 * puddles it spills raise the player's ambient rate. Losing the floor under one puddle and water
 * above the rest clear them, and the rate drops to zero. The finally block removes the water and
 * restores dose, hand and position even when an assertion fails.
 */
package com.example.goingnuclear.hazard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** Job 35: spilled contamination lies in puddles that irradiate the player until water or a lost floor takes them. */
class ContaminationTest {
    @Test
    void breakingAFilledCentrifugeSpillsPuddlesThatRadiateUntilWashedAway() {
        ServerLevel level = TestGame.level();
        ServerPlayer player = TestGame.HOST.player;
        BlockPos at = new BlockPos(21900, 64, 900);
        List<BlockPos> puddles = new ArrayList<>();
        try {
            player.setPos(at.getX() + 0.5, 64, at.getZ() + 0.5);
            TestGame.rightClick(at.below(), new ItemStack(ModItems.GAS_CENTRIFUGE.get()));
            // Filled through its bottom face; all 1000 mB must be accepted.
            assertEquals(1000, level.getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.DOWN)
                    .fill(new FluidStack(ModFluids.URANYL_NITRATE.get(), 1000), FluidAction.EXECUTE));
            // false: the block drops no item.
            level.destroyBlock(at, false);
            // Searches only the layer at the centrifuge's height, up to three blocks out.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, 0, -3), at.offset(3, 0, 3)))
                if (level.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) puddles.add(p.immutable());
            // Two puddles or more are needed to try both ways of removal, and none may lie where
            // the centrifuge stood.
            assertTrue(puddles.size() >= 2 && !puddles.contains(at), "puddles " + puddles);
            // A second lets the ambient rate update.
            TestGame.tick(20);
            assertTrue(player.getData(RadiationAttachments.AMBIENT_USV.get()) > 0, "the puddles radiate");

            // Water washes a puddle away; so does losing the floor it lies on.
            level.setBlock(puddles.get(0).below(), Blocks.AIR.defaultBlockState(), 3);
            for (BlockPos p : puddles.subList(1, puddles.size()))
                level.setBlock(p.above(), Blocks.WATER.defaultBlockState(), 3);
            // The puddles are gone straight after the block changes, before any tick.
            for (BlockPos p : puddles) assertTrue(level.getBlockState(p).isAir(), p + " gone");
            TestGame.tick(20);
            // With every puddle gone the rate is exactly zero.
            assertEquals(0, player.getData(RadiationAttachments.AMBIENT_USV.get()));
        } finally {
            // Removes the water placed above the puddles.
            for (BlockPos p : puddles) level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), 3);
            player.setData(RadiationAttachments.DOSE_MSV.get(), 0f);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setPos(ExampleHost.SPAWN);
        }
    }
}
