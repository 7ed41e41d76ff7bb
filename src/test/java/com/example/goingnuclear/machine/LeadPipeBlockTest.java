/*
 * Places a lead tank, then clicks the top of the tank with a lead pipe so the pipe lands above it,
 * and checks the pipe's block, its DOWN and UP connections and its block entity type. It then
 * right-clicks the pipe with Create's wrench and a copper casing and expects the very same state
 * object back. The finally block empties the main hand, because the last item used can remain
 * held.
 */
package com.example.goingnuclear.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Job 21: the lead pipe. */
class LeadPipeBlockTest {

    @Test
    void theLeadPipeJoinsATankButNeitherTheWrenchNorACasingChangesIt() {
        ServerLevel level = TestGame.level();
        BlockPos tank = new BlockPos(12200, 64, 0);
        TestGame.rightClick(tank.below(), new ItemStack(ModItems.LEAD_TANK.get()));
        TestGame.rightClick(tank, new ItemStack(ModItems.LEAD_PIPE.get()));
        try {
            BlockPos pipe = tank.above();
            BlockState placed = level.getBlockState(pipe);
            assertSame(ModBlocks.LEAD_PIPE.get(), placed.getBlock());
            // The block state's text is used as the failure message, so a failed check shows every
            // connection.
            assertTrue(placed.getValue(PipeBlock.DOWN) && placed.getValue(PipeBlock.UP), placed.toString());
            assertSame(ModBlockEntities.LEAD_PIPE.get(), level.getBlockEntity(pipe).getType());

            TestGame.rightClick(pipe, new ItemStack(AllItems.WRENCH));
            TestGame.rightClick(pipe, new ItemStack(AllBlocks.COPPER_CASING));
            // assertSame compares identity: block states are shared instances, so any changed
            // property would give a different object.
            assertSame(placed, level.getBlockState(pipe));
        } finally {
            TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
