/*
 * Tests the spent fuel pool in the running test game. One test fills a pool with water buckets and
 * waste from a pipe, decays the waste, and watches it move into a dry cask beside the pool. The
 * other lets a small pool boil dry and checks its shielding, a warning and spilled contamination.
 * The player is static and shared, so each instance records the dose, action bar length and
 * advancement state when it is built, and restorePlayer puts them back after every test.
 */
package com.example.goingnuclear.fuelcycle;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.TestGame;
import com.example.goingnuclear.radiation.RadiationAttachments;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 24: the spent fuel pool cools waste under water, boils dry and contaminates, hands waste to a cask. */
class SpentFuelPoolBlockEntityTest {
    static final ServerPlayer PLAYER = TestGame.HOST.player;
    /**
     * JUnit builds a new instance before each test, so this holds the dose as it was just before
     * the current test.
     */
    private final float dose = PLAYER.getData(RadiationAttachments.DOSE_MSV.get());
    /**
     * Action bar length before the test; restorePlayer trims everything from this index on.
     */
    private final int messages = PLAYER.actionBar.size();
    static final AdvancementHolder SPENT_POOL = PLAYER.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("goingnuclear", "spent_pool"));
    /**
     * Kept so that after the test the advancement is revoked only if this test granted it.
     */
    private final boolean awarded = PLAYER.getAdvancements().isDone(SPENT_POOL);

    @AfterEach
    void restorePlayer() {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PLAYER.setPos(ExampleHost.SPAWN);
        PLAYER.setData(RadiationAttachments.DOSE_MSV.get(), dose);
        // Clearing the sublist view removes only the messages added during the test from the
        // underlying list.
        PLAYER.actionBar.subList(messages, PLAYER.actionBar.size()).clear();
        if (!awarded) PLAYER.getAdvancements().revoke(SPENT_POOL, "done");
        // A second of ticks lets the game take in the reset before the next test starts.
        TestGame.tick(20);
    }

    /** The player places a pool at pos; a pipe fills it with mb of fresh waste. */
    static IFluidHandler pool(BlockPos pos, int mb) {
        // Right-clicking the block below sets the pool at pos itself.
        TestGame.rightClick(pos.below(), new ItemStack(ModItems.SPENT_FUEL_POOL.get()));
        IFluidHandler pipe = TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
        // The whole amount must be accepted; the handler returned is the pool's top face, so
        // callers can keep piping into it.
        assertEquals(mb, pipe.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), mb), FluidAction.EXECUTE));
        return pipe;
    }

    static String goggles(BlockPos pos) {
        List<Component> tooltip = new ArrayList<>();
        ((IHaveGoggleInformation) TestGame.HOST.minecraft.level.getBlockEntity(pos)).addToGoggleTooltip(tooltip, false);
        return String.join("\n", tooltip.stream().map(Component::getString).toList());
    }

    static int puddlesAround(Level level, BlockPos pos) {
        int n = 0;
        // Scans a 9 by 3 by 9 box centred on pos: four blocks out each way, one level up and one
        // down.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-4, -1, -4), pos.offset(4, 1, 4)))
            if (level.getBlockState(p).is(ModBlocks.CONTAMINATION.get())) n++;
        return n;
    }

    @Test
    void waterBucketsFillThePoolAndCooledWasteMovesIntoTheCaskBesideIt() {
        BlockPos at = new BlockPos(15100, 64, 0);
        TestGame.rightClick(at.below(), new ItemStack(ModItems.SPENT_FUEL_POOL.get()));
        // The cask goes directly east of the pool, the neighbour the test expects the waste to
        // reach.
        TestGame.rightClick(at.east().below(), new ItemStack(ModItems.DRY_CASK.get()));
        // Eight buckets fill the 8000 mB pool; the ninth stays full.
        for (int i = 1; i <= 9; i++) {
            TestGame.rightClick(at, new ItemStack(Items.WATER_BUCKET));
            assertTrue(PLAYER.getMainHandItem().is(i <= 8 ? Items.BUCKET : Items.WATER_BUCKET), "bucket " + i);
        }
        IFluidHandler pipe = TestGame.level().getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.UP);
        // The face takes waste from a pipe, but draining it yields nothing.
        assertEquals(1000, pipe.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), 1000), FluidAction.EXECUTE));
        assertTrue(pipe.drain(1000, FluidAction.EXECUTE).isEmpty());
        TestGame.tick(20);
        SpentFuelPoolBlockEntity pool = (SpentFuelPoolBlockEntity) TestGame.level().getBlockEntity(at);
        String shown = goggles(at);
        assertTrue(shown.contains("Spent fuel: 1000 mB")
                && shown.contains("Water: " + pool.water.getFluidAmount() + " mB"), shown);
        DryCaskBlockEntity cask = (DryCaskBlockEntity) TestGame.level().getBlockEntity(at.east());
        // Fresh waste stays in the pool, so the cask is still empty.
        assertEquals(0, cask.store.tank.getFluidAmount());

        // 22 minutes later the short-lived activity is down twentyfold: the pool unloads 500 mB a
        // second into the cask, with the waste's activity.
        pool.store.decay(26_000);
        // Taken after the decay, so this is the activity the cask must end up holding.
        double activity = pool.store.totalBq();
        // Ticks one at a time for at most a second until the first batch lands; exactly 500 mB
        // must arrive in it.
        for (int t = 0; t < 20 && cask.store.tank.isEmpty(); t++) TestGame.tick(1);
        assertEquals(500, cask.store.tank.getFluidAmount());
        TestGame.tick(20);
        assertTrue(pool.store.tank.isEmpty());
        assertEquals(1000, cask.store.tank.getFluidAmount());
        // The 1 % tolerance lets both batches together carry the pool's whole activity.
        assertEquals(activity, cask.store.totalBq(), activity * 0.01);
    }

    @Test
    void aPoolThatBoilsDryLosesItsWaterShieldWarnsNearbyPlayersAndContaminates() {
        BlockPos at = new BlockPos(15200, 64, 0);
        // The player stands ten blocks south of the pool, so the ambient rate there includes the
        // pool's radiation.
        PLAYER.setPos(at.getX() + 0.5, 64, at.getZ() + 10.5);
        IFluidHandler pipe = pool(at, 100);
        // All 8000 mB of water is taken on top of the 100 mB of waste, which sits in its own tank.
        assertEquals(8000, pipe.fill(new FluidStack(Fluids.WATER, 8000), FluidAction.EXECUTE));
        TestGame.tick(40);
        // The shielded baseline, read while the pool is full of water.
        float covered = PLAYER.getData(RadiationAttachments.AMBIENT_USV.get());
        // No message yet while the pool is still covered.
        assertEquals(messages, PLAYER.actionBar.size());
        assertTrue(PLAYER.getAdvancements().isDone(SPENT_POOL));

        // The decay heat of 100 mB of fresh waste boils 528 mB a second: dry in 15 seconds.
        TestGame.tick(500);
        SpentFuelPoolBlockEntity pool = (SpentFuelPoolBlockEntity) TestGame.level().getBlockEntity(at);
        // After 25 seconds the water tank is empty.
        assertEquals(0, pool.water.getFluidAmount());
        // The unshielded rate at the same spot.
        float dry = PLAYER.getData(RadiationAttachments.AMBIENT_USV.get());
        // Half a pool of water or more lets 1 % through.
        assertEquals(0.01, covered / dry, 0.002);
        // Exactly one new message since the test began, the boil-dry warning.
        assertEquals(List.of("The spent fuel pool has boiled dry!"),
                PLAYER.actionBar.stream().skip(messages).map(Component::getString).toList());
        // Boiling dry leaves contamination within the scanned box.
        assertTrue(puddlesAround(TestGame.level(), at) > 0);
    }
}
