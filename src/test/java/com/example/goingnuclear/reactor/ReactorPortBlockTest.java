/*
 * Reuses the helpers and tearDown of ReactorControllerBlockEntityTest through a static import and
 * an instance, so controllers built here are cleared and the player restored the same way. One
 * test cycles a lone nozzle through all five modes by right-click, checking the message, the
 * client's state and which capabilities each mode offers. The other feeds a hand-built reactor
 * through its fuel nozzle as fluid, bottle and bucket, including a save and load while an emptied
 * container waits.
 */
package com.example.goingnuclear.reactor;

import static com.example.goingnuclear.reactor.ReactorControllerBlockEntityTest.*;
import static net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE;
import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: right-clicking a nozzle cycles its mode, says it, and changes what it offers; job 7: fuel in through it. */
class ReactorPortBlockTest {
    /**
     * Made with each test object, so its dose list is captured before each test.
     */
    final ReactorControllerBlockEntityTest game = new ReactorControllerBlockEntityTest();

    @AfterEach
    void tearDown() {
        game.tearDown();
    }

    @Test
    void rightClickCyclesTheModesAndSaysEach() {
        BlockPos pos = new BlockPos(3000, 64, 800);
        var level = TestGame.level();
        put(pos, state(ModBlocks.REACTOR_NOZZLE));
        String[] names = {"Fuel (fuel in)", "Waste (spent fuel out)", "Relief (vents steam)",
                "Hot Leg (steam out)", "Cold Leg (water in)"};
        // Each click moves the nozzle to its next mode; names lists the messages in the order five
        // clicks from the default state produce them.
        for (String name : names) {
            TestGame.rightClick(pos, ItemStack.EMPTY);
            TestGame.tick(1);
            ReactorPortKind mode = level.getBlockState(pos).getValue(ReactorPortBlock.MODE);
            // Only the newest message is checked, since said() keeps the earlier clicks' messages.
            assertEquals(name, said().get(said().size() - 1));
            assertEquals(mode, TestGame.HOST.minecraft.level.getBlockState(pos).getValue(ReactorPortBlock.MODE));
            // Only the inlets take bottles and buckets; a relief nozzle offers no fluid handler.
            boolean inlet = mode == ReactorPortKind.FUEL || mode == ReactorPortKind.COLD_LEG;
            assertEquals(inlet, level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP) != null, name);
            assertEquals(mode != ReactorPortKind.RELIEF, fluid(pos) != null, name);
        }
    }

    @Test
    void fuelGoesInThroughTheFuelNozzleAsFluidBottlesAndBuckets() {
        BlockPos o = new BlockPos(3000, 64, 700);
        var level = TestGame.level();
        var c = build(o);
        var fluid = fluid(o.offset(1, 2, 2));
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, o.offset(1, 2, 2), Direction.UP);
        // Steam is refused outright, so 0 mB is accepted.
        assertEquals(0, fluid.fill(new FluidStack(ModFluids.STEAM.get(), 1000), EXECUTE));
        assertEquals(1000, fluid.fill(fuel(1000), EXECUTE));
        // The bottle adds 250 mB: 1000 by fluid, plus 250 from the bottle, plus 1000 from the
        // bucket gives the 2250 checked below.
        assertTrue(items.insertItem(0, new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BOTTLE.get()), false).isEmpty());
        // The emptied bottle must be taken out before the next container goes in.
        var bucket = new ItemStack(ModItems.ENRICHED_URANYL_NITRATE_BUCKET.get());
        // The same stack comes back unused while the emptied bottle fills slot 1.
        assertSame(bucket, items.insertItem(0, bucket, false));
        assertTrue(items.extractItem(1, 1, false).is(Items.GLASS_BOTTLE));
        assertTrue(items.insertItem(0, bucket, false).isEmpty());
        // The emptied bucket stays in the nozzle when its chunk is saved and loaded again.
        var port = level.getBlockEntity(o.offset(1, 2, 2));
        var loaded = new ReactorPortBlockEntity(port.getBlockPos(), port.getBlockState());
        // A fresh entity at the same position loads the saved tag; it must hold the bucket in slot
        // 1, while the live port still has its own, which is taken out next.
        loaded.loadWithComponents(port.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(loaded.getItemHandler().extractItem(1, 1, false).is(Items.BUCKET));
        assertTrue(items.extractItem(1, 1, false).is(Items.BUCKET));
        var s = c.snapshot();
        assertEquals(2250, s.fuel());
        // All the fuel added was at 4.0, so the blend stays at 4.
        assertEquals(4f, s.enrichment());
        // A bucket that does not fit whole stays out.
        fluid.fill(fuel(1500), EXECUTE);
        // 1500 more makes 3750, which leaves 250 of room out of 4000; a 1000 bucket does not fit,
        // and fuel stays at 3750.
        assertFalse(items.insertItem(0, bucket, false).isEmpty());
        assertEquals(3750, c.snapshot().fuel());
        // A broken reactor takes no fuel.
        put(o.offset(2, 4, 2), Blocks.AIR.defaultBlockState());
        TestGame.tick(40);
        assertEquals(0, fluid.fill(fuel(1000), EXECUTE));
    }
}
