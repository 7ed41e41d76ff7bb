/*
 * Builds a running plant with the shared test helper, adds a gas centrifuge and spins it, lets the
 * game run, then reads the client level's copies of the block entities. Each one is checked
 * against the renderer registered for it and against the server's copy, so the client shows what
 * the server simulates. The test then pulls the rods and scrams, checking that the drive moves
 * part way and then drops fully while the alarm comes on. The finally block undoes every global
 * change (the incidents setting, the player's position, the action bar) so later tests start from
 * the same state.
 */
package com.example.goingnuclear;

import static org.junit.jupiter.api.Assertions.*;

import com.example.goingnuclear.client.LeadTankRenderer;
import com.example.goingnuclear.client.ReactorControllerRenderer;
import com.example.goingnuclear.client.SteamTurbineRenderer;
import com.example.goingnuclear.item.ReactorCreatorItemTest;
import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.registry.ModItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import host.ExampleHost;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 40: each frame runs the renderers that client setup registered over a running plant, and they read its state. */
class GoingNuclearClientTest {

    @Test
    void theRenderersOfARunningPlantReadTheRodsTheAlarmTheTurbinesTheTankPoolAndTheCentrifuge() {
        ServerLevel level = TestGame.level();
        BlockPos o = new BlockPos(27000, 64, 100);
        // Random incidents stay off for the run and are switched back on in the finally block, so
        // only the test's own actions change the plant.
        Config.RANDOM_INCIDENTS.set(false);
        try {
            // The player watches from in front of the plant, so every frame runs its renderers.
            TestGame.HOST.player.setPos(new Vec3(o.getX() + 4.5, o.getY() + 6, o.getZ() - 6));
            // The returned controller is the server-side object whose insertion the client drive
            // is compared with, and whose rods are moved and scrammed below.
            ReactorControllerBlockEntity reactor = ReactorCreatorItemTest.plant(o, true);
            BlockPos centrifuge = o.offset(14, 0, 0);
            // Right-clicking the block below places the centrifuge at the centrifuge position,
            // where its speed is set to 128 and later read back on the client.
            TestGame.rightClick(centrifuge.below(), new ItemStack(ModItems.GAS_CENTRIFUGE.get()));
            ((KineticBlockEntity) level.getBlockEntity(centrifuge)).setSpeed(128);
            // Sixty ticks let the server run the plant and the client receive the block entities
            // before any of them is read from the client level.
            TestGame.tick(60);
            ClientLevel client = TestGame.HOST.minecraft.level;

            // The drive sits five blocks above the origin; with a depth of 4, its render box
            // reaches down to the origin's own y.
            var drive = (ControlRodDriveBlockEntity) client.getBlockEntity(o.offset(2, 5, 2));
            assertEquals(4, drive.depth());
            // The rod's bounds reach the bottom of the four-deep column.
            assertEquals(o.getY(), BlockEntityRenderers.get(drive).getRenderBoundingBox(drive).minY);
            // The controller reports insertion in percent and the drive reports a fraction, so 50
            // on the server must read 0.5 on the client.
            assertEquals(reactor.getInsertion() / 100f, drive.insertion(1f), 1e-4);

            var controller = (ReactorControllerBlockEntity) client.getBlockEntity(o.offset(1, 2, 4));
            assertInstanceOf(ReactorControllerRenderer.class, BlockEntityRenderers.get(controller));
            assertTrue(controller.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING));
            assertTrue(controller.isAssembled());
            // No alarm before the scram; the same flag must be lit at the end.
            assertFalse(controller.alarm());

            // Three turbines stand side by side at z 0 to 2, and each client speed must equal its
            // server speed exactly.
            for (int z = 0; z <= 2; z++) {
                var turbine = (SteamTurbineBlockEntity) client.getBlockEntity(o.offset(9, 7, z));
                assertInstanceOf(SteamTurbineRenderer.class, BlockEntityRenderers.get(turbine));
                assertTrue(turbine.getSpeed() > 0, "turbine " + z);
                assertEquals(((SteamTurbineBlockEntity) level.getBlockEntity(o.offset(9, 7, z))).getSpeed(), turbine.getSpeed());
            }

            var tank = (LeadTankBlockEntity) client.getBlockEntity(o.offset(5, 3, 0));
            assertInstanceOf(LeadTankRenderer.class, BlockEntityRenderers.get(tank));
            assertTrue(tank.hasWindow());
            assertTrue(tank.condensate().getAmount() > 0);
            assertEquals(((LeadTankBlockEntity) level.getBlockEntity(o.offset(5, 3, 0))).condensate().getAmount(),
                    tank.condensate().getAmount());

            var spinning = (KineticBlockEntity) client.getBlockEntity(centrifuge);
            // An exact class check, not instanceof, so the centrifuge must use the plain kinetic
            // renderer and not a subclass.
            assertEquals(KineticBlockEntityRenderer.class, BlockEntityRenderers.get(spinning).getClass());
            assertEquals(128f, spinning.getSpeed());

            // Rods out: the drive eases toward them frame by frame; SCRAM drops them and lights the alarm.
            float before = drive.insertion(1f);
            reactor.setInsertion(0);
            // Ten ticks are a partial move: the insertion must sit strictly between 0 and its
            // earlier value.
            TestGame.tick(10);
            assertTrue(drive.moving());
            assertTrue(drive.insertion(1f) > 0 && drive.insertion(1f) < before, "eased to " + drive.insertion(1f));
            reactor.remoteScram();
            // Thirty ticks after the scram, the rods must be fully in at exactly 1.
            TestGame.tick(30);
            assertTrue(drive.scrammed());
            assertEquals(1f, drive.insertion(1f));
            assertTrue(controller.alarm());
        } finally {
            Config.RANDOM_INCIDENTS.set(true);
            TestGame.HOST.player.setPos(ExampleHost.SPAWN);
            TestGame.HOST.player.actionBar.clear();
            // One tick lets the restored position and cleared action bar take effect before the
            // next test runs.
            TestGame.tick(1);
        }
    }
}
