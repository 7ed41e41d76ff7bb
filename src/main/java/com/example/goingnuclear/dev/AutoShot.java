package com.example.goingnuclear.dev;

import com.example.goingnuclear.client.ControlDeskScreen;
import com.example.goingnuclear.item.ReactorBuilder;
import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.reactor.ReactorPortKind;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.registry.ModBlocks;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.fluids.FluidPropagator;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/**
 * Automated screenshotter for verifying rendering. With a flag file in the
 * game directory the client runs an unattended script: open a test world,
 * build the reactor, move a camera around it, open the desk, trigger a
 * power-on and an emergency shutdown, and grab frames along the way.
 * Takes a while to finish; dev builds only, gated on
 * {@code goingnuclear_autoshot.txt}.
 *
 * <p>Beware: while it runs, it rebuilds the area around the test site in the
 * world it opens.
 */
public final class AutoShot {

    public static final String FLAG = "goingnuclear_autoshot.txt";

    /** One unit of work. Without {@code until} it runs once and the script then
     * waits {@code delay} ticks; with {@code until} it is re-run every 20 ticks
     * until the predicate holds or {@code delay} ticks have passed. */
    private record Step(int delay, Runnable action, BooleanSupplier until) {}

    private static final Logger LOG = LogUtils.getLogger();

    /** The test world we open. */
    private static final String WORLD = "GN Shot";

    /** Result of the last server-thread {@linkplain #waitFor round-trip}. Written
     * on the server thread, polled on the client thread. */
    private static final AtomicBoolean FLAG_SET = new AtomicBoolean();

    /* ------------------------------------------------------------------- */
    /*  Timeline                                                           */
    /* ------------------------------------------------------------------- */

    private static final List<Step> STEPS = new ArrayList<>();
    private static boolean planned;
    /** Remaining ticks before the next step runs. */
    private static int timer;
    private static int index;
    /** Ticks spent on the current step's until-predicate, for its timeout. */
    private static int waited;
    /** Queued an open-world request from the title screen. */
    private static boolean worldRequested;

    private AutoShot() {}

    public static boolean enabled() {
        // This always returns false in production, whether or not the flag file is present.
        if (FMLEnvironment.production) return false;
        // This checks only that the flag file exists. Its content is read later by mode(), which
        // picks the script to run.
        return new File(Minecraft.getInstance().gameDirectory, FLAG).exists();
    }

    /** Advance one client tick. Call from a client-tick handler. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Phase 1: open the test world from the title screen.
        if (!worldRequested) {
            // The script waits for the title screen, so it never takes over a world that is
            // already open. If the world fails to open, the callback goes back to a title screen,
            // but worldRequested stays set and the world is not requested again.
            if (!(mc.screen instanceof TitleScreen)) return;
            worldRequested = true;
            // The window size is fixed so that every screenshot has the same pixel size from run
            // to run.
            mc.getWindow().setWindowed(1600, 1000);
            // Keep running while the window is unfocused.
            mc.options.pauseOnLostFocus = false;
            mc.createWorldOpenFlows().openWorld(WORLD, () -> mc.setScreen(new TitleScreen()));
            return;
        }

        // Phase 2: wait for the world to load.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;

        // ponder:<item>[,<item>...][:seconds] — capture the Ponder viewer. Checked
        // before the other modes because it uses prefix matching and carries a
        // payload in the file content.
        if (!planned) {
            planned = true;
            // The flag file is read again for every test, so edits made between those reads could
            // pick a different mode. The ponder mode matches only at the start, while the other
            // modes match anywhere, so content such as "steam_rods" would select rods, because
            // rods is tested first.
            if (mode(mc).startsWith("ponder")) planPonder(mc, mode(mc).trim());
            else if (mode(mc).contains("rods")) planRods(mc);
            else if (mode(mc).contains("steam")) planSteam(mc);
            else if (mode(mc).contains("pipe")) planPipe(mc);
            else if (mode(mc).contains("fx")) planFx(mc);
            else plan(mc);
            // This is set only when the plan is built. Later, the timer is always reset from each
            // step's own delay.
            timer = 60; // let the freshly loaded world settle before step one
        }

        // Phase 3: run the timeline.
        if (timer-- > 0 || index >= STEPS.size()) return;
        Step s = STEPS.get(index);
        if (s.until() == null) {
            // The index is advanced before the action runs, so if the action throws, the script
            // moves on to the next step on the next run rather than repeating this one.
            index++;
            s.action().run();
            timer = s.delay();
        } else if (s.until().getAsBoolean() || waited >= s.delay()) {
            if (waited >= s.delay()) LOG.warn("AutoShot: gave up waiting at step {}", index);
            index++;
            waited = 0;
            // Clearing the shared flag stops a later waitFor from seeing a true result left over
            // from this step before its own round-trip has reported.
            FLAG_SET.set(false);
        } else {
            // Re-poll server state so a dropped round-trip can't stall the run.
            if (waited % 20 == 0) s.action().run();
            waited++;
        }
    }

    /* ------------------------------------------------------------------- */
    /*  Step helpers                                                       */
    /* ------------------------------------------------------------------- */

    private static void step(int delay, Runnable action) {
        STEPS.add(new Step(delay, action, null));
    }

    /** Advance only once {@code check} holds, else after {@code maxTicks}. The
     * predicate runs on the <em>server</em> thread and reports itself back. */
    private static void waitFor(Minecraft mc, int maxTicks,
                                BiPredicate<ServerLevel, ServerPlayer> check) {
        STEPS.add(new Step(maxTicks, () -> {
            // The flag is reset before the job is queued, so the client does not read the result
            // of the previous poll as the answer to this one.
            FLAG_SET.set(false);
            // The result is written on the server thread and read through FLAG_SET::get on the
            // client thread. The AtomicBoolean makes that write visible across the two threads. If
            // the player cannot be found on the server, the flag stays false and the step waits
            // out its timeout.
            onServer(mc, (lvl, p) -> FLAG_SET.set(check.test(lvl, p)));
        }, FLAG_SET::get));
    }

    /** Advance only once a <em>client-thread</em> predicate holds (e.g. the
     * desk GUI being open), else after {@code maxTicks}. */
    private static void waitClient(int maxTicks, BooleanSupplier until, Runnable action) {
        STEPS.add(new Step(maxTicks, action, until));
    }

    /** Teleport the player to {@code to} and advance once they've arrived. */
    private static void goTo(Minecraft mc, Vec3 to, float yaw, float pitch) {
        waitFor(mc, 400, (lvl, p) -> {
            // The squared distance must be under 1.0, meaning within one block. The teleport is
            // retried on every poll until the player is close enough, so a teleport that is lost
            // or corrected is sent again.
            if (p.position().distanceToSqr(to) < 1.0) return true;
            p.teleportTo(lvl, to.x, to.y, to.z, yaw, pitch);
            return false;
        });
    }

    /** Dump the assembled controller's state so we can tell from the log alone
     * what the plant looked like at this point. */
    private static void logPlant(Minecraft mc, BlockPos controller, String label) {
        onServer(mc, (lvl, p) -> {
            if (!(lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl)) return;
            ReactorSnapshot snap = ctrl.snapshot();
            // The ext array is indexed by fixed positions, and the log labels depend on those
            // index meanings (6 void, 5 dnbr, 8 thermal, 26 sinkSteam, 27 chainLinked). If the
            // array layout changes, these labels must change with it.
            float[] v = snap.ext();
            LOG.info("AutoShot {}: state={} power={} flux={} tempC={} pressure={}"
                            + " coolant={}/{} void={} dnbr={} thermal={} sinkSteam={} chainLinked={}"
                            + " scram={} kEff={}",
                    label, snap.state(), snap.power(), snap.flux(),
                    snap.temperature(), snap.pressure(), snap.coolant(), snap.coolantMax(),
                    v[6], v[5], v[8], v[26], v[27], snap.scram(), snap.kEff());
        });
    }

    /** Run an action on the server thread and pass the level + our player. */
    private static void onServer(Minecraft mc,
                                 BiConsumer<ServerLevel, ServerPlayer> job) {
        MinecraftServer server = mc.getSingleplayerServer();
        UUID id = mc.player.getUUID();
        // The player is looked up by UUID on the server thread rather than captured from the
        // client, because the client's player object is not the server's. If the player has left,
        // the job is skipped without a message.
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) job.accept(p.serverLevel(), p);
        });
    }

    private static void shot(Minecraft mc, String name) {
        // The callback throws away the result message, so a failed grab shows up only as a missing
        // file.
        Screenshot.grab(mc.gameDirectory, "gn_" + name + ".png", mc.getMainRenderTarget(),
                msg -> {});
    }

    /* ------------------------------------------------------------------- */
    /*  Piping capture (flag file mentions "pipe")                          */
    /* ------------------------------------------------------------------- */

    /** Lays the mod's lead pipe and Create's fluid pipe side by side in the same
     * shapes, plus a turbine with lead pipes around it, logs how Create sees the
     * turbine's fluid connections, and shoots the pipes from both sides. */
    private static void planPipe(Minecraft mc) {
        // Every plan uses the same base position, so each mode clears and rebuilds the same area
        // of the world.
        BlockPos base = new BlockPos(6000, 120, 6000);

        step(20, () -> onServer(mc, (lvl, p) -> {
            p.setGameMode(GameType.SPECTATOR);
            lvl.setDayTime(6000);
            for (int x = -4; x <= 12; x++) for (int z = -4; z <= 8; z++) {
                lvl.setBlock(base.offset(x, -1, z),
                        Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 6; y++)
                    lvl.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

            // The same layout in lead pipe and in Create's pipe, six blocks apart.
            Block[] systems = {ModBlocks.LEAD_PIPE.get(),
                    create("fluid_pipe")};
            // When k is 0 the mod's lead pipe is laid at x 0..4, and when k is 1 Create's pipe is
            // laid at x 6..10, so both use the same layout within the cleared x range of -4..12.
            for (int k = 0; k < 2; k++) {
                BlockPos o = base.offset(k * 6, 0, 0);
                Block pipe = systems[k];
                for (int x = 0; x <= 2; x++)
                    lvl.setBlock(o.offset(x, 0, 0), pipe.defaultBlockState(), Block.UPDATE_ALL);
                lvl.setBlock(o.offset(1, 1, 0), pipe.defaultBlockState(), Block.UPDATE_ALL);
                // This makes a cross shape at z 2..4 around x 1, so both pipe types get a
                // T-junction and a four-way junction to compare.
                for (int x = 0; x <= 2; x++)
                    lvl.setBlock(o.offset(x, 0, 3), pipe.defaultBlockState(), Block.UPDATE_ALL);
                lvl.setBlock(o.offset(1, 0, 2), pipe.defaultBlockState(), Block.UPDATE_ALL);
                lvl.setBlock(o.offset(1, 0, 4), pipe.defaultBlockState(), Block.UPDATE_ALL);
                // A downward-facing pump with a pipe below and above it.
                lvl.setBlock(o.offset(4, 1, 0),
                        with(create("mechanical_pump").defaultBlockState(),
                                "facing", "down"), Block.UPDATE_ALL);
                lvl.setBlock(o.offset(4, 0, 0), pipe.defaultBlockState(), Block.UPDATE_ALL);
                lvl.setBlock(o.offset(4, 2, 0), pipe.defaultBlockState(), Block.UPDATE_ALL);
            }

            // A turbine with lead pipes two blocks below, above and east of it.
            BlockPos tb = base.offset(4, 2, 7);
            lvl.setBlock(tb, with(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), "axis", "z"), Block.UPDATE_ALL);
            lvl.setBlock(tb.below(2), ModBlocks.LEAD_PIPE.get().defaultBlockState(), Block.UPDATE_ALL);
            lvl.setBlock(tb.above(2), ModBlocks.LEAD_PIPE.get().defaultBlockState(), Block.UPDATE_ALL);
            lvl.setBlock(tb.east(2), ModBlocks.LEAD_PIPE.get().defaultBlockState(), Block.UPDATE_ALL);

            // Refresh every fluid pipe's connections to its neighbours.
            for (int x = -1; x <= 12; x++)
                for (int y = 0; y <= 4; y++)
                    for (int z = -1; z <= 9; z++) {
                        BlockPos q = base.offset(x, y, z);
                        BlockState s = lvl.getBlockState(q);
                        if (s.getBlock() instanceof FluidPipeBlock fp)
                            lvl.setBlock(q, fp.updateBlockState(s, Direction.UP, null, lvl, q), Block.UPDATE_ALL);
                    }
        }));

        // Log the blocks around the turbine, their fluid capabilities, and
        // whether Create would connect a pipe to the block under the turbine.
        step(20, () -> onServer(mc, (lvl, p) -> {
            BlockPos tb = base.offset(4, 2, 7);
            Direction down = Direction.DOWN;
            LOG.info("AutoShot pipe: part below={} pipe below={} pipe above={} pipe east={}",
                    lvl.getBlockState(tb.below()), // block directly under the turbine
                    lvl.getBlockState(tb.below(2)), // lead pipe, below
                    lvl.getBlockState(tb.above(2)), // lead pipe, above
                    lvl.getBlockState(tb.east(2))); // lead pipe, east
            LOG.info("AutoShot pipe: capDown={} capUp={} be={}",
                    lvl.getCapability(Capabilities.FluidHandler.BLOCK,
                            tb.below(), down),
                    lvl.getCapability(Capabilities.FluidHandler.BLOCK, tb.above(), Direction.UP),
                    lvl.getBlockEntity(tb.below()));
            LOG.info("AutoShot pipe: hasFluidCap={} canConnect={}",
                    FluidPropagator.hasFluidCapability(lvl, tb.below(), down),
                    FluidPipeBlock.canConnectTo(lvl, tb.below(),
                            lvl.getBlockState(tb.below()), down.getOpposite()));
        }));

        // Hide the HUD, then shoot the pipe rows from both sides.
        step(60, () -> {
            mc.options.hideGui = true;
            // The FOV is set to 50 only in this mode. The other modes use 55.
            mc.options.fov().set(50);
        });
        Vec3 c = Vec3.atCenterOf(base);
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(4.5, 3.5, -3.5), c.add(4.5, 0.4, 1.5))));
        step(5, () -> shot(mc, "pipe_a"));
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(4.5, 2.2, 7.5), c.add(4.5, 0.4, 1.5))));
        step(5, () -> shot(mc, "pipe_b"));
        // Stopping the client ends the run. No steps after this one would ever run.
        step(20, mc::stop);
    }

    /* ------------------------------------------------------------------- */
    /*  Effects capture (flag file mentions "fx"): Cherenkov + lights       */
    /* ------------------------------------------------------------------- */

    private static void planFx(Minecraft mc) {
        BlockPos base = new BlockPos(6000, 120, 6000);
        BlockPos controller = base.offset(1, 2, 4);

        step(20, () -> onServer(mc, (lvl, p) -> {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }));
        goTo(mc, new Vec3(base.getX() + 4.5, base.getY() + 4, base.getZ() - 7.5), 0.0f, 20.0f);

        // Night, flat ground, reactor built.
        step(40, () -> onServer(mc, (lvl, p) -> {
            MinecraftServer server = lvl.getServer();
            lvl.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
            // 18000 is midnight in Minecraft's day cycle. Turning off the daylight cycle
            // beforehand keeps the time from moving on during the captures.
            lvl.setDayTime(18000);
            for (int x = -10; x <= 20; x++) for (int z = -12; z <= 20; z++) {
                lvl.setBlock(base.offset(x, -1, z), Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 16; y++)
                    lvl.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            ReactorBuilder.start(lvl, base, p, true);
        }));
        // The timeout is 2400 ticks, about two minutes. If assembly never completes, the script
        // carries on anyway and logs a warning.
        waitFor(mc, 2400, (lvl, p) -> lvl.getBlockEntity(controller)
                instanceof ReactorControllerBlockEntity ctrl && ctrl.isAssembled()
                && ctrl.snapshot().fuel() > 0);

        // Power up with the rods at 20% insertion.
        step(5, () -> onServer(mc, (lvl, p) -> {
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) {
                ctrl.powerOn();
                // Insertion here is a percentage, so 20 leaves the rods mostly out.
                ctrl.setInsertion(20);
            }
        }));

        // Give the core time to heat up, with the HUD hidden.
        step(300, () -> {
            mc.options.hideGui = true;
            mc.options.fov().set(55);
            onServer(mc, (lvl, p) -> p.setGameMode(GameType.SPECTATOR));
        });
        Vec3 c = Vec3.atCenterOf(base);
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(2.0, 2.4, 6.6), c.add(2.0, 1.8, 2.0))));
        step(5, () -> shot(mc, "fx_cherenkov"));

        // SCRAM, then two quick frames of the alarm at the controller.
        step(20, () -> onServer(mc, (lvl, p) -> {
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) ctrl.remoteScram();
        }));
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(2.2, 2.8, 6.3), c.add(1.0, 2.35, 4.4))));
        // The two alarm frames are only 3 ticks apart, so a flashing alarm is likely to be caught
        // in two different phases.
        step(3, () -> shot(mc, "fx_alarm_a"));
        step(5, () -> shot(mc, "fx_alarm_b"));

        // The rod indicator lamps, from above.
        step(20, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(4.6, 7.4, 5.8), c.add(2.0, 6.4, 2.0))));
        step(5, () -> shot(mc, "fx_rodlamp"));
        step(20, mc::stop);
    }

    /* ------------------------------------------------------------------- */
    /*  Rod capture (flag file mentions "rods"): control rod animations     */
    /* ------------------------------------------------------------------- */

    private static void planRods(Minecraft mc) {
        BlockPos base = new BlockPos(6000, 120, 6000);
        BlockPos controller = base.offset(1, 2, 4);

        step(20, () -> onServer(mc, (lvl, p) -> {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }));
        goTo(mc, new Vec3(base.getX() + 4.5, base.getY() + 4, base.getZ() - 7.5), 0.0f, 20.0f);

        // Noon, clear weather, no mobs, flat concrete ground.
        step(40, () -> onServer(mc, (lvl, p) -> {
            MinecraftServer server = lvl.getServer();
            lvl.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, server);
            lvl.setDayTime(6000);
            // The arguments are a 12000-tick clear spell with no rain and no thunder. With the
            // weather cycle turned off, the clear weather lasts for the whole run.
            lvl.setWeatherParameters(12000, 0, false, false);
            for (int x = -10; x <= 20; x++) for (int z = -12; z <= 20; z++) {
                lvl.setBlock(base.offset(x, -1, z), Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 16; y++)
                    lvl.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // The final false differs from the other modes, which pass true. This changes what
            // ReactorBuilder builds for the rod captures.
            ReactorBuilder.start(lvl, base, p, false);
            // A lone control rod off to the side, for a close-up on its own.
            lvl.setBlock(base.offset(12, 0, 2), ModBlocks.CONTROL_ROD.get().defaultBlockState(), Block.UPDATE_ALL);
        }));
        waitFor(mc, 2400, (lvl, p) -> lvl.getBlockEntity(controller)
                instanceof ReactorControllerBlockEntity ctrl && ctrl.isAssembled()
                && ctrl.snapshot().fuel() > 0);

        // Hide the HUD and switch to spectator for the shots.
        step(40, () -> {
            mc.options.hideGui = true;
            mc.options.fov().set(55);
            onServer(mc, (lvl, p) -> p.setGameMode(GameType.SPECTATOR));
        });
        Vec3 c = Vec3.atCenterOf(base).add(2.0, 0.0, 2.0);
        // Two camera positions: above the roof, and in front of the glass.
        Runnable roof = () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(6.5, 9.5, 8.5), c.add(0.0, 6.0, 0.0)));
        Runnable glass = () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(1.0, 2.2, 7.5), c.add(0.5, 1.8, 0.0)));
        // The name argument is not used. It only labels the call site.
        BiConsumer<Integer, String> set = (pct, name) ->
                step(5, () -> onServer(mc, (lvl, p) -> {
                    if (lvl.getBlockEntity(controller)
                            instanceof ReactorControllerBlockEntity ctrl) ctrl.setInsertion(pct);
                }));

        Consumer<String> rodShot = name -> {
            // Log the client's and the server's view of the rods, then shoot.
            if (mc.level != null && mc.level.getBlockEntity(base.offset(2, 5, 2))
                    instanceof ControlRodDriveBlockEntity drive) {
                LOG.info("AutoShot {}: client rod insertion={} depth={}",
                        name, drive.insertion(1), drive.depth());
            }
            onServer(mc, (lvl, p) -> {
                if (lvl.getBlockEntity(controller)
                        instanceof ReactorControllerBlockEntity ctrl) {
                    LOG.info("AutoShot {}: server insertion={} scram={} problem={}",
                            name, ctrl.getInsertion(), ctrl.isScrammed(),
                            ctrl.snapshot().state());
                }
            });
            shot(mc, name);
        };
        step(40, roof);   step(5, () -> rodShot.accept("rods_in_roof"));
        step(20, glass);  step(5, () -> rodShot.accept("rods_in_glass"));
        set.accept(0, "out");
        step(140, roof);  step(5, () -> rodShot.accept("rods_out_roof"));
        step(20, glass);  step(5, () -> rodShot.accept("rods_out_glass"));
        // Catch the rods mid-travel, then pull them out again.
        step(20, roof);   set.accept(100, "moving");
        // The 48-tick wait after setting 100% is timed to catch the rods partway through their
        // travel. If the rod speed changes, the frame may show them at either end instead.
        step(48, () -> {});   step(1, () -> rodShot.accept("rods_moving_roof"));
        set.accept(0, "out2");
        step(140, () -> {});
        // SCRAM, shoot the drop twice, then the lone rod up close.
        step(5, () -> onServer(mc, (lvl, p) -> {
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) ctrl.remoteScram();
        }));
        // The first scram frame comes only 4 ticks after the scram order, to catch the rods while
        // they drop. The second comes 30 ticks later, once they have landed.
        step(4, () -> rodShot.accept("rods_scram_a"));
        step(30, () -> rodShot.accept("rods_scram_b"));
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                Vec3.atCenterOf(base.offset(12, 0, 2)).add(2.2, 2.4, 2.2),
                Vec3.atCenterOf(base.offset(12, 0, 2)).add(0.0, 0.6, 0.0))));
        step(5, () -> rodShot.accept("rods_single"));
        step(40, mc::stop);
    }

    /* ------------------------------------------------------------------- */
    /*  Steam capture (flag file mentions "steam"): log the steam train     */
    /* ------------------------------------------------------------------- */

    private static void planSteam(Minecraft mc) {
        BlockPos base = new BlockPos(6000, 120, 6000);
        BlockPos controller = base.offset(1, 2, 4);

        step(20, () -> onServer(mc, (lvl, p) -> {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }));
        goTo(mc, new Vec3(base.getX() + 4.5, base.getY() + 4, base.getZ() - 7.5), 0.0f, 20.0f);

        // Noon, clear weather, no mobs, flat concrete ground, reactor built.
        step(40, () -> onServer(mc, (lvl, p) -> {
            MinecraftServer server = lvl.getServer();
            lvl.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, server);
            lvl.setDayTime(6000);
            lvl.setWeatherParameters(12000, 0, false, false);
            for (int x = -10; x <= 20; x++) for (int z = -12; z <= 20; z++) {
                lvl.setBlock(base.offset(x, -1, z), Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 16; y++)
                    lvl.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            ReactorBuilder.start(lvl, base, p, true);
        }));
        waitFor(mc, 2400, (lvl, p) -> lvl.getBlockEntity(controller)
                instanceof ReactorControllerBlockEntity ctrl
                && ctrl.isAssembled() && ctrl.snapshot().fuel() > 0);

        // Let it settle, power up at 30% insertion, and log the reactor's output
        // buffers, the lead tank, the turbines and the pumps.
        step(60, () -> {});
        Runnable log = () -> onServer(mc, (lvl, p) -> {
            StringBuilder sb = new StringBuilder();
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) {
                ReactorSnapshot snap = ctrl.snapshot();
                sb.append(String.format(
                        "reactor: state=%s power=%.3f T=%.0f p=%.0f coolant=%d/%d"
                                + " steamRate=%.0f out=%d cold=%d ins=%d scram=%s chain=%.0f | ",
                        snap.state(), snap.power(), snap.temperature(), snap.pressure(),
                        snap.coolant(), snap.coolantMax(), ctrl.steamRate(),
                        ctrl.outBuffer.getFluidAmount(), ctrl.coldBuffer.getFluidAmount(),
                        ctrl.getInsertion(), ctrl.isScrammed(), ctrl.chainSteam()));
            }
            // These block offsets are where ReactorBuilder puts the lead tank, the turbines and
            // the pumps.
            if (lvl.getBlockEntity(base.offset(5, 3, 0))
                    instanceof LeadTankBlockEntity tank && tank.leadHandler() != null) {
                sb.append("lead steam=").append(tank.leadHandler()
                                .getFluidInTank(0).getAmount())
                        .append(" water=").append(tank.leadHandler(Direction.DOWN)
                                .getFluidInTank(0).getAmount()).append(" | ");
            }
            for (int z = 0; z <= 2; z++) {
                if (lvl.getBlockEntity(base.offset(9, 7, z))
                        instanceof SteamTurbineBlockEntity turbine) {
                    sb.append(String.format("T%d rpm=%.0f steam=%.0f | ", z,
                            turbine.getSpeed(), turbine.steamRate()));
                }
            }
            for (BlockPos pp : new BlockPos[]{base.offset(7, 3, 1), base.offset(7, 2, 3)}) {
                if (lvl.getBlockEntity(pp)
                        instanceof KineticBlockEntity pump) {
                    // The pump label joins the y offset and then the x offset with no separator.
                    // For example, the pump at 7,3,1 is labelled "pump37".
                    sb.append("pump").append(pp.getY() - base.getY()).append(pp.getX() - base.getX())
                            .append(" rpm=").append(pump.getSpeed()).append(" ");
                }
            }
            LOG.info("AutoShot steam: {}", sb);
        });
        step(5, () -> onServer(mc, (lvl, p) -> {
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) {
                ctrl.powerOn();
                ctrl.setInsertion(30);
            }
        }));
        // There are 12 entries of 100 ticks each, which makes 1200 ticks, about one minute at 20
        // ticks per second.
        for (int k = 0; k < 12; k++) step(100, log); // ~every 5s for a minute

        // The plant, with the HUD hidden.
        step(20, () -> {
            mc.options.hideGui = true;
            mc.options.fov().set(55);
            onServer(mc, (lvl, p) -> p.setGameMode(GameType.SPECTATOR));
        });
        Vec3 c = Vec3.atCenterOf(base);
        step(40, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(13.0, 9.0, 9.0), c.add(5.0, 4.0, 1.5))));
        step(5, () -> shot(mc, "steam_plant_a"));
        step(40, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(11.0, 6.0, -6.0), c.add(5.5, 5.0, 1.5))));
        step(5, () -> shot(mc, "steam_plant_b"));
        // Through the glass.
        step(40, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                c.add(2.5, 3.2, 10.5), c.add(2.5, 2.6, 2.0))));
        step(5, () -> shot(mc, "steam_glass"));
        step(5, log);
        step(40, mc::stop);
    }

    /* ------------------------------------------------------------------- */
    /*  Ponder capture (flag file: ponder:<item>[,<item>...][:<seconds>])   */
    /* ------------------------------------------------------------------- */

    /** Open each item's Ponder view in turn and grab a frame every 4 seconds
     * for the requested duration. */
    private static void planPonder(Minecraft mc, String flag) {
        // The input is the whole trimmed file content, for example
        // "ponder:reactor_controller,lead_tank:20". With no item list, reactor_controller is used.
        // With no seconds field, the default is 60.
        String[] parts = flag.split(":");
        String[] items = parts.length > 1 ? parts[1].split(",")
                : new String[]{"reactor_controller"};
        // A seconds value that is not a number throws here, while the plan is being built.
        int seconds = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 60;

        // Fixed GUI scale for the shots.
        step(40, () -> mc.options.guiScale().set(3));

        for (String it : items) {
            String id = it.trim();
            step(10, () -> {
                Item item = BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("goingnuclear", id));
                mc.setScreen(PonderUI.of(new ItemStack(item)));
            });
            // One frame every 80 ticks (4 s).
            for (int k = 0; k < seconds / 4; k++) {
                final int kk = k;
                step(80, () -> shot(mc, "ponder_" + id + "_" + String.format("%02d", kk)));
            }
            step(10, () -> mc.setScreen(null));
        }
        step(20, mc::stop);
    }

    /* ------------------------------------------------------------------- */
    /*  Timeline                                                           */
    /* ------------------------------------------------------------------- */

    private static void plan(Minecraft mc) {
        BlockPos base = new BlockPos(6000, 120, 6000);
        BlockPos desk = base.offset(2, 0, 8);
        BlockPos row = base.offset(0, 0, 20);

        // The machine gallery, one block per entry, for model inspection.
        List<BlockState> gallery = gallery();

        /* -------- build the plant --------------------------------------- */
        step(20, () -> onServer(mc, (lvl, p) -> {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }));

        // Teleport in front of the build site.
        goTo(mc, new Vec3(base.getX() + 4.5, base.getY() + 4, base.getZ() - 7.5), 0f, 20f);

        // Noon, clear weather, no mobs, and flat concrete ground.
        step(40, () -> onServer(mc, (lvl, p) -> {
            MinecraftServer server = lvl.getServer();
            lvl.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, server);
            lvl.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, server);
            lvl.setDayTime(6000);
            lvl.setWeatherParameters(12000, 0, false, false);

            // The cleared area reaches x 64 so that it covers the gallery row. There are 14
            // gallery entries at 4-block spacing, ending at x 52, and the turbine row follows at x
            // 58..60.
            for (int x = -10; x <= 64; x++) for (int z = -12; z <= 32; z++) {
                lvl.setBlock(base.offset(x, -1, z), Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 16; y++)
                    lvl.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            ReactorBuilder.start(lvl, base, p, true);

            for (int i = 0; i < gallery.size(); i++) {
                lvl.setBlock(row.offset(i * 4, 0, 0), gallery.get(i), Block.UPDATE_ALL);
            }
            // Three turbines in a row along the x axis.
            for (int i = 0; i < 3; i++) {
                // The turbines sit at x = gallery.size()*4+2+i, which is just past the last
                // gallery block. The side view below aims at +3, the middle one.
                lvl.setBlock(row.offset(gallery.size() * 4 + 2 + i, 0, 0),
                        with(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), "axis", "x"), Block.UPDATE_ALL);
            }
            lvl.setBlock(desk, ModBlocks.CONTROL_DESK.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        }));

        // Wait until the reactor is assembled, has coolant and is fuelled.
        BlockPos controller = base.offset(1, 2, 4);
        // This also requires coolant, unlike the other modes, because the desk pages are expected
        // to show a plant that is filled.
        waitFor(mc, 2400, (lvl, p) -> lvl.getBlockEntity(controller)
                instanceof ReactorControllerBlockEntity ctrl && ctrl.isAssembled()
                && ctrl.snapshot().coolant() > 0
                && ctrl.snapshot().fuel() > 0);
        step(200, () -> logPlant(mc, controller, "t=0"));

        // GUI scale 3, then resize.
        step(5, () -> {
            mc.options.guiScale().set(3);
            // The display is resized so that the new GUI scale takes effect right away, instead of
            // at the next window event.
            mc.resizeDisplay();
        });

        // Stand in front of the desk and use it until its screen is open.
        goTo(mc, new Vec3(desk.getX() + 0.5, desk.getY(), desk.getZ() - 1.5), 0f, 30f);
        // The desk is used again at every 20-tick poll until the client screen opens, so one lost
        // interaction does not stall the run.
        waitClient(400, () -> mc.screen instanceof ControlDeskScreen, () -> onServer(mc, (lvl, p) -> {
            var st = lvl.getBlockState(desk);
            st.useWithoutItem(lvl, p, new BlockHitResult(
                    Vec3.atCenterOf(desk), Direction.UP, desk, false));
        }));

        step(20, () -> {});
        // Shoot each of the desk's six pages.
        for (int page = 0; page < 6; page++) {
            int pg = page;
            step(30, () -> {
                if (mc.screen instanceof ControlDeskScreen cds) cds.debugPage(pg);
            });
            step(5, () -> shot(mc, "desk_power_" + pg));
        }

        /* --- evolution: log the plant every 10 s for two minutes --------- */
        for (int k = 1; k <= 12; k++) {
            final int kk = k;
            step(200, () -> logPlant(mc, controller, "t=" + (kk * 10) + "s"));
        }
        // Some desk pages again after the run-up.
        for (int pg : new int[] { 0, 1, 3, 5 }) {
            step(30, () -> {
                if (mc.screen instanceof ControlDeskScreen cds) cds.debugPage(pg);
            });
            step(5, () -> shot(mc, "desk_late_" + pg));
        }

        /* --- SCRAM, log, and shoot the desk pages again ------------------ */
        step(300, () -> onServer(mc, (lvl, p) -> {
            if (lvl.getBlockEntity(controller)
                    instanceof ReactorControllerBlockEntity ctrl) ctrl.remoteScram();
        }));
        step(5, () -> logPlant(mc, controller, "after scram"));
        for (int pg : new int[] { 0, 1, 4, 5 }) {
            step(30, () -> {
                if (mc.screen instanceof ControlDeskScreen cds) cds.debugPage(pg);
            });
            step(5, () -> shot(mc, "desk_scram_" + pg));
        }

        /* -------- close the desk, hide the HUD, frame the plant ---------- */
        step(20, () -> {
            // The container is closed before the gallery captures, because the desk screen would
            // otherwise cover the world views.
            mc.player.closeContainer();
            mc.options.hideGui = true;
            mc.options.fov().set(55);
            onServer(mc, (lvl, p) -> p.setGameMode(GameType.SPECTATOR));
        });
        step(40, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                Vec3.atCenterOf(base).add(-7, 9, 15),
                Vec3.atCenterOf(base).add(4, 3, 2))));
        step(5, () -> shot(mc, "plant_a"));
        step(40, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                Vec3.atCenterOf(base).add(13, 10, -7),
                Vec3.atCenterOf(base).add(5, 4, 2))));
        step(5, () -> shot(mc, "plant_b"));

        /* -------- machine gallery close-ups ----------------------------- */
        for (int i = 0; i < gallery.size(); i++) {
            final int k = i;
            String name = BuiltInRegistries.BLOCK.getKey(gallery.get(i).getBlock()).getPath();
            boolean big = name.equals("steam_turbine");
            // The turbine camera is set back farther (4.2 against 1.9) so the whole larger model
            // fits in the frame. The height is 0.75 times that distance.
            double d = big ? 4.2 : 1.9;
            step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                    Vec3.atCenterOf(row.offset(k * 4, 0, 0)).add(d, d * 0.75, d),
                    Vec3.atCenterOf(row.offset(k * 4, 0, 0)))));
            step(5, () -> shot(mc, "model_" + String.format("%02d_", k) + name));
        }

        // Turbine row, seen from the side.
        int tx = gallery.size() * 4 + 3;
        step(30, () -> onServer(mc, (lvl, p) -> look(lvl, p,
                Vec3.atCenterOf(row.offset(tx, 0, 0)).add(-4.5, 3.0, 5.0),
                Vec3.atCenterOf(row.offset(tx, 0, 0)))));
        step(5, () -> shot(mc, "model_turbine_row"));

        step(40, mc::stop);
    }

    /** One block of each kind, for model close-ups. */
    private static List<BlockState> gallery() {
        List<BlockState> g = new ArrayList<>();
        g.add(ModBlocks.CONTROL_DESK.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        g.add(ModBlocks.REACTOR_CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        g.add(ModBlocks.CONTROL_ROD.get().defaultBlockState());
        g.add(ModBlocks.FUEL_CHANNEL.get().defaultBlockState());
        g.add(ModBlocks.REACTOR_NOZZLE.get().defaultBlockState()
                .setValue(ReactorPortBlock.MODE, ReactorPortKind.HOT_LEG));
        g.add(ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState());
        g.add(ModBlocks.SPENT_FUEL_POOL.get().defaultBlockState());
        g.add(ModBlocks.DRY_CASK.get().defaultBlockState());
        g.add(ModBlocks.LEAD_TANK.get().defaultBlockState());
        g.add(ModBlocks.LEAD_PIPE.get().defaultBlockState());
        g.add(with(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), "axis", "x"));
        g.add(ModBlocks.REACTOR_CASING.get().defaultBlockState());
        g.add(ModBlocks.REACTOR_GLASS.get().defaultBlockState());
        g.add(ModBlocks.GRAPHITE_MODERATOR.get().defaultBlockState());
        return g;
    }

    /** Place the player's eye at {@code eye}, aimed at {@code target}.
     * Minecraft yaw: 0 = south (+Z), -90 = east (+X). */
    private static void look(ServerLevel lvl, ServerPlayer p, Vec3 eye, Vec3 target) {
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        // atan2(-dx, dz) matches Minecraft's yaw. For example, a target straight toward +X gives
        // dx=1 and dz=0, so the yaw is -90, which is east.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Pitch is negative when looking up, so a target above the eye gives a negative pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // teleportTo wants the feet position, so subtract the eye height.
        p.teleportTo(lvl, eye.x, eye.y - p.getEyeHeight(), eye.z, yaw, pitch);
    }

    private static String mode(Minecraft mc) {
        try {
            return Files.readString(new File(mc.gameDirectory, FLAG).toPath());
        } catch (IOException e) {
            // An unreadable flag file counts as empty, so the script falls back to the default
            // plan.
            return "";
        }
    }

    private static Block create(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", name));
    }

    private static BlockState with(BlockState state, String property, String value) {
        var prop = state.getBlock().getStateDefinition().getProperty(property);
        // A property that is missing or a value that does not match leaves the state unchanged,
        // and no error is raised.
        return prop == null ? state : set(state, prop, value);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState s,
            Property<T> prop, String v) {
        return prop.getValue(v).map(t -> s.setValue(prop, t)).orElse(s);
    }
}
