/*
 * Builds gas centrifuge columns from stacked segments, feeds uranyl nitrate in at the bottom, and
 * checks what comes out. The stack helper places each segment by clicking the block below it, sets
 * its speed, and returns the bottom segment's fluid handler, which holds the column's tanks. One
 * test runs six segments at 128 RPM and checks the product, tails, goggle text and spill. The
 * other checks three cases: a column with too few segments, a column with one slow segment, and
 * feed offered above the bottom. After each test the player's hand is emptied, because the helper
 * leaves a centrifuge item in it.
 */
package com.example.goingnuclear.fuelcycle;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: a driven stack of gas centrifuges enriches uranyl nitrate into product and tails. */
class GasCentrifugeBlockEntityTest {
    /**
     * Taken once, when the class loads, from the shared game.
     */
    private static final ServerLevel LEVEL = TestGame.level();

    @AfterEach
    void emptyHand() {
        TestGame.HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The player stacks n centrifuges from base up and drives each shaft at rpm. */
    private static IFluidHandler stack(BlockPos base, int n, float rpm) {
        // Clicking base.offset(0, i - 1, 0) puts segment i at base.above(i), so the first click,
        // on the block under base, places the bottom segment at base.
        for (int i = 0; i < n; i++) {
            TestGame.rightClick(base.offset(0, i - 1, 0), new ItemStack(ModItems.GAS_CENTRIFUGE.get()));
            ((GasCentrifugeBlockEntity) LEVEL.getBlockEntity(base.above(i))).setSpeed(rpm);
        }
        // Asked from below the base, which gives the bottom segment's handler for the whole
        // column.
        return LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, base, Direction.DOWN);
    }

    private static FluidStack feed(int mb) {
        return new FluidStack(ModFluids.URANYL_NITRATE.get(), mb);
    }

    @Test
    void aDrivenStackOfSixSplitsFeedIntoProductAtTheTopAndTailsAtTheBottom() {
        BlockPos base = new BlockPos(15000, 64, 0);
        IFluidHandler bottom = stack(base, 6, 128);
        // The whole 1000 mB must fit in one fill.
        assertEquals(1000, bottom.fill(feed(1000), FluidAction.EXECUTE));
        TestGame.tick(40);

        // Six stages reach 3.34 %: 20 mB a second, 3 to product and 17 to tails.
        IFluidHandler top = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, base.above(5), Direction.UP);
        FluidStack product = top.drain(4000, FluidAction.EXECUTE);
        assertSame(ModFluids.ENRICHED_URANYL_NITRATE.get(), product.getFluid());
        // Product comes in 3 mB per second, so its amount divided by 3 counts the seconds run. For
        // example, 6 mB means 2 seconds, so the tails must be 34 mB.
        int seconds = product.getAmount() / 3;
        assertTrue(seconds >= 1 && product.getAmount() == 3 * seconds, "product " + product.getAmount());
        FluidStack tails = bottom.drain(4000, FluidAction.EXECUTE);
        assertSame(ModFluids.DEPLETED_URANYL_NITRATE.get(), tails.getFluid());
        assertEquals(17 * seconds, tails.getAmount());

        // The goggles, on the client, show the column's state on any segment.
        TestGame.tick(20);
        List<Component> tooltip = new ArrayList<>();
        ((IHaveGoggleInformation) TestGame.HOST.minecraft.level.getBlockEntity(base.above(3)))
                .addToGoggleTooltip(tooltip, false);
        // The lines are joined with newlines, so each contains check can match one line.
        String shown = String.join("\n", tooltip.stream().map(Component::getString).toList());
        // Twenty more ticks means one more second of feed at 20 mB. With seconds = 2, the feed
        // shown is 1000 - 20 * 3 = 940 mB.
        assertTrue(shown.contains("Stages: 6") && shown.contains("Enrichment: 3.34 %")
                && shown.contains("Feed: " + (1000 - 20 * (seconds + 1)) + " mB")
                && shown.contains("Product: 3 mB") && shown.contains("Tails: 17 mB"), shown);

        // Breaking the bottom segment, which holds the column's tanks, spills them.
        LEVEL.setBlock(base, Blocks.AIR.defaultBlockState(), 3);
        long puddles = 0;
        // Searches a 9 by 3 by 9 box around the base for contamination blocks.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-4, -1, -4), base.offset(4, 1, 4)))
            if (LEVEL.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) puddles++;
        assertTrue(puddles > 0);
    }

    @Test
    void theColumnEnrichesOnlyWithSixFastSegmentsAndTakesFeedOnlyAtTheBottom() {
        // Five stages give 2.59 %, below product grade: the feed stays.
        IFluidHandler five = stack(new BlockPos(15020, 64, 0), 5, 256);
        five.fill(feed(100), FluidAction.EXECUTE);
        // Six stages, one of them turning at 64 RPM: the column stands still.
        BlockPos slowBase = new BlockPos(15040, 64, 0);
        IFluidHandler slow = stack(slowBase, 6, 128);
        ((GasCentrifugeBlockEntity) LEVEL.getBlockEntity(slowBase.above(4))).setSpeed(64);
        slow.fill(feed(100), FluidAction.EXECUTE);
        // The side of a middle segment, where feed must be refused.
        IFluidHandler upper = LEVEL.getCapability(Capabilities.FluidHandler.BLOCK, slowBase.above(2), Direction.NORTH);
        assertEquals(0, upper.fill(feed(100), FluidAction.EXECUTE));
        TestGame.tick(40);

        for (IFluidHandler column : List.of(five, slow)) {
            // Tank 0 still holds all 100 mB of feed, and the product and tails tanks stay empty.
            assertEquals(100, column.getFluidInTank(0).getAmount());
            assertTrue(column.getFluidInTank(1).isEmpty() && column.getFluidInTank(2).isEmpty());
        }
    }
}
