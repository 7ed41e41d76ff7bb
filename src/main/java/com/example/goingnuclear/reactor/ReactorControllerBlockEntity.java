/*
 * Runs a fission reactor multiblock on the server. A flood-fill scan checks the structure and
 * records its fuel channels, ports, rod drives and interior space. A stepped update then feeds
 * coolant, advances the core, turns heat into steam in the out buffer, and handles venting,
 * rupture, hydrogen, containment and meltdown. Operator inputs (the front value box, power and
 * pump toggles, remote scram, redstone) only set fields such as insertion and scram; the next step
 * reads them, and pushRods forwards them to the drive blocks. Two core paths write the same fields
 * (flux, temperature, pressure, xenon, kEff), so every later step works with either model.
 * write/read carry all of that state to disk and to the client, where snapshot and the goggle
 * tooltip are built from it.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.hazard.Blasts;
import com.example.goingnuclear.hazard.Containment;
import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.hazard.ReactorExplosion;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.example.goingnuclear.sim.engine.CoreModel;
import com.example.goingnuclear.sim.engine.PhysicsReadout;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.example.goingnuclear.sim.engine.PlantSim;
import com.example.goingnuclear.sim.engine.PlantSnapshot;
import com.example.goingnuclear.sim.engine.ReactorPhysics;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Master of the multiblock. The server tick scans the structure every 40
 * ticks and steps the core every 5 ticks, either through the plant
 * simulation or through the legacy point-kinetics model over one averaged
 * channel, scaled by the channel count for total power.
 *
 * Interior blocks that are air or water form the core vessel; they are
 * filled or drained with water to show the coolant level.
 */
public class ReactorControllerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /**
     * Null until addBehaviours runs, which is why syncRodBox checks it before use.
     */
    private ScrollValueBehaviour rodBox;

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The callback passes only a changed value to setInsertion. Setting the box to the current
        // insertion, as syncRodBox does, therefore never re-runs the scram re-arm and clamp in
        // setInsertion.
        rodBox = new ScrollValueBehaviour(Component.translatable("reactor.goingnuclear.rod_box"), this, new FrontBox())
            .between(0, 100)
            .withFormatter(v -> v + "%")
            .withCallback(v -> { if (v != insertion) setInsertion(v); });
        // Starts the box at the loaded insertion rather than at the behaviour's default.
        rodBox.setValue(insertion);
        behaviours.add(rodBox);
    }

    /* Value box on the controller's front face. */
    private static class FrontBox extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() {
            // In pixels on the south face: centred across the face, 4 pixels up, half a pixel in
            // from the face edge. Sided places this point on whichever face is active.
            return VecHelper.voxelSpace(8, 4, 15.5);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Only the face the controller looks out of shows the box; a state without FACING
            // shows it on no face.
            return state.hasProperty(HorizontalDirectionalBlock.FACING)
                && direction == state.getValue(HorizontalDirectionalBlock.FACING);
        }
    }

    /**
     * Copies server-side changes to insertion (a scram forcing 100, startHot, the remote controls)
     * back into the box. serverTick calls it after the simulation so the box shows this tick's
     * value.
     */
    private void syncRodBox() {
        if (rodBox != null && rodBox.getValue() != insertion) rodBox.setValue(insertion);
    }

    /**
     * scan enforces both bounds on each of the three bounding-box dimensions, so 3 x 3 x 3 is the
     * smallest valid shell.
     */
    public static final int MIN_SIZE = 3;
    public static final int MAX_SIZE = 15;
    /**
     * Caps the flood fill in scan; a structure that reaches more parts than this is reported as
     * too_big.
     */
    public static final int MAX_PARTS = 4000;
    /**
     * Degrees Celsius. It is the floor of the legacy temperature and the value an unassembled or
     * melted core relaxes to.
     */
    public static final float AMBIENT = 20f;
    // Cold-leg and hot-leg reference temperatures.
    public static final float COOLANT_INLET_TEMPERATURE = 330f;
    public static final float HOT_LEG_TEMPERATURE = 150f;
    /**
     * Automatic trip point, checked each step only while Config.AUTO_SCRAM is on.
     */
    public static final float SCRAM_TEMPERATURE = 1000f;
    /**
     * Triggers meltdown in tick and is the full-scale value of comparatorSignal.
     */
    public static final float MELTDOWN_TEMPERATURE = 1800f;
    /**
     * Scale of the legacy pressure formula; a fully hot, full vessel reaches about 1 + 155 bar.
     */
    public static final float NOMINAL_PRESSURE = 155f;
    /**
     * Opening and closing pressures give the relief valve a hysteresis band between 150 and 175
     * bar.
     */
    public static final float VALVE_OPEN_PRESSURE = 175f;
    public static final float VALVE_CLOSE_PRESSURE = 150f;
    /**
     * Auto-scram pressure, below the 195 bar rupture point, so protection gets a chance before
     * primaryBreak.
     */
    public static final float SCRAM_PRESSURE = 185f;
    public static final float RUPTURE_PRESSURE = 195f;
    public static final int FUEL_CAPACITY = 4000;
    public static final int WASTE_CAPACITY = 4000;
    public static final int BUFFER_CAPACITY = 8000;

    /**
     * The core is stepped on ticks where timer is a multiple of this.
     */
    private static final int STEP = 5;
    /**
     * Seconds per model step: 5 ticks at 20 ticks per second.
     */
    private static final float DT = 0.25f;

    // thermal
    private static final float HEAT_PER_POWER = 1.5f;

    // kinetics (legacy model)
    private static final float BETA = 0.0065f;
    /**
     * Decay constant of the single delayed-neutron group, used for the inverse period when
     * reactivity lies between zero and BETA.
     */
    private static final float LAMBDA_DELAYED = 0.08f;
    /**
     * Divides the reactivity beyond BETA to give the prompt-critical inverse period.
     */
    private static final float PROMPT_GENERATION_TIME = 0.001f;
    /**
     * Rate at which iodine relaxes toward the current flux; it also feeds xenon through iodine
     * decay.
     */
    private static final float LAMBDA_IODINE = 0.0035f;
    private static final float LAMBDA_XENON = 0.0025f;
    private static final float XENON_BURN = 0.006f;       // burn-up by capture, per flux
    private static final float XENON_DIRECT = 0.00012f;   // direct fission yield, per flux
    /**
     * Divisor that expresses xenon relative to equilibrium in the legacy model, the tooltip and
     * the snapshot. stepNewModel multiplies the model's mean xenon by it to store xenon in the
     * same units.
     */
    private static final float XENON_EQUILIBRIUM = 0.42588234f;

    // levels / throttles
    private static final int DATA_VERSION = 2;
    // The front drive is the sole insertion control: 0 = fully withdrawn,
    // 100 = full insertion / shutdown.
    private int insertion = 100;
    /**
     * Latched. Only powerOn, or setInsertion while no redstone signal is present, clears it; while
     * it is set, every step forces insertion to 100.
     */
    private boolean scram;
    private boolean valveOpen;
    private boolean pumpOn = true;
    private boolean manualValve;
    /**
     * Counts model steps while a stuck valve is forced open; reaching zero releases manualValve.
     */
    private int valveBurst;
    /**
     * 0 means no unsealed blast yet, 1 means one has happened, and meltdown sets 2. primaryBreak
     * and hydrogenExplosion read it so that an open structure blasts only once.
     */
    private int blastCount;
    /**
     * In the legacy model it grows while the core is hot and short of coolant. In the new model it
     * is the percentage, 0 to 100, of the zirconium hydrogen inventory.
     */
    private float hydrogen;
    /**
     * 0 to 100; reaching 100 triggers meltdown in the same step.
     */
    private float fuelDamage;
    private boolean containmentSealed;
    private float containmentPressure = -1f;  // bar; negative = unsealed
    /**
     * Volume from the last containment scan; addContainmentPressure divides by it.
     */
    private int containmentVolume;
    /**
     * Smoothed level, 0 to 100. It drives the irradiate range and effects and is reported to the
     * client.
     */
    private float radiation;
    /**
     * -1 means dark and 0 to 3 are glow steps. scan sets -2 so that setChannelGlow rewrites every
     * channel.
     */
    private int glowLevel = -1;
    /**
     * Set the first time flux passes 0.01, so the "critical" award is given once per reactor.
     */
    private boolean wentCritical;
    /**
     * Remembers whether the last step was prompt critical, so the warning is broadcast only on the
     * rising edge.
     */
    private boolean excursion;
    /**
     * Carries fractional millibuckets of burned fuel between steps; only whole mB are drained.
     */
    private float fuelBurn;
    /**
     * Counts down one per tick after a meltdown; while positive, getState reports MELTDOWN.
     */
    private int meltdownTicks;
    /**
     * Tick counter that times the periodic tasks. requestScan resets it to 0, and the next tick's
     * value of 1 makes scan run.
     */
    private int timer;
    /**
     * Bounding box of the last scan, used for containment scans, blasts and corium placement.
     */
    private BlockPos boxMin = BlockPos.ZERO;
    private BlockPos boxMax = BlockPos.ZERO;
    /**
     * Positions from the last scan. The glow, relief ports and drives use them between scans
     * without searching again.
     */
    private List<BlockPos> lastChannels = List.of();
    private List<BlockPos> lastPorts = List.of();
    private List<BlockPos> lastDrives = List.of();
    /**
     * Last insertion sent to the drives; -1 forces pushRods to resend.
     */
    private int pushedInsertion = -1;
    private boolean pushedScram;
    // Interior core vessel: the air/water blocks inside the structure. Recorded at
    // assembly and filled or drained with coolant so the reactor visibly boils.
    private List<BlockPos> interiorAir = List.of();

    // HUD thresholds
    public static final float WARN_TEMPERATURE = 680f;

    // --- boiling ---
    private static final double BOIL_REFERENCE_C = 150.0;   // boil reference temperature
    /**
     * Only a finite, positive period shorter than this trips the guard in stepNewModel.
     */
    public static final double SHORT_PERIOD = 10.0;          // s: instrumented short-period SCRAM guard

    /**
     * Converts heat to steam in boil: 1 unit of heat gives 2 mB. byWater and room are divided by
     * it to limit the heat used.
     */
    public static final double STEAM_PER_HEAT = 2.0;       // mB of steam per unit of thermal power

    // --- wiring ---
    public final FluidTank coldBuffer = new FluidTank(BUFFER_CAPACITY,
        fs -> fs.getFluid() == ModFluids.PRIMARY_COOLANT_COLD.get() || fs.getFluid() == Fluids.WATER);
    /**
     * Filled only by boil. read also empties it if it holds anything but steam.
     */
    public final FluidTank outBuffer = new FluidTank(BUFFER_CAPACITY,
        fs -> fs.getFluid() == ModFluids.STEAM.get());
    /**
     * Its amount feeds the reactivity mass factor in both models; burn-up drains it into waste.
     */
    public final FluidTank fuel = new FluidTank(FUEL_CAPACITY,
        fs -> fs.getFluid() == ModFluids.ENRICHED_URANYL_NITRATE.get());
    /**
     * Receives the steam vented by the relief valve, 3 mB per mB of coolant lost. It is kept apart
     * from outBuffer.
     */
    public final FluidTank steam = new FluidTank(BUFFER_CAPACITY,
        fs -> fs.getFluid() == ModFluids.STEAM.get());
    /**
     * Receives fuel burned in tick at 1 mB of waste per mB drained.
     */
    public final FluidTank waste = new FluidTank(WASTE_CAPACITY,
        fs -> fs.getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());

    // --- synced state ---
    private boolean assembled;
    /**
     * Translation key shown in the tooltip. It is empty while assembled; otherwise scan builds it
     * from the failure reason.
     */
    private String problem = "reactor.goingnuclear.problem.not_scanned";
    private String problemArg = "";
    private int channelCount;
    private int rodCount;
    private int rodColumns;
    private int columnCount;
    private int graphite;
    private int valves;
    private int vesselCoolant;
    /**
     * scan sets 1000 mB per interior air or water block, never below 1000.
     */
    private int vesselCapacity = 1000;
    /**
     * Power fraction per channel, kept between 1e-6 and 8; power() multiplies it by the channel
     * count.
     */
    private float flux = 1e-6f;
    /**
     * In the new model it is derived from the reported reactivity, so the tooltip shows the same
     * quantity for both models.
     */
    private float kEff;
    private float iodine;
    private float xenon;
    private float enrichment;
    private float poison;
    /**
     * Degrees Celsius. In the new model it is the mean fuel temperature.
     */
    private float temperature = AMBIENT;
    private float decayHeat;
    private float pressure = 1f;
    /**
     * Moves 30 % of the way toward four times the pump flow each step.
     */
    private float flowRate;

    // New-model plant state, built lazily; owns kinetics, temperatures, pressure,
    // damage and hydrogen while Config.USE_NEW_MODEL is on.
    private PlantSim plant;
    // Transient statistics, stepped with every model step.
    private final ReactorPhysics.History physHistory = new ReactorPhysics.History();
    // Cached analysis, cleared on every model step.
    @Nullable
    private PhysicsReadout physics;
    /**
     * Previous scram state; stepNewModel uses it to reset the model's trip once, when a scram is
     * released.
     */
    private boolean lastScram;
    // Steam plant: per-boiler reports keyed by position (each expires if not
    // refreshed), and the accumulators for the boiling step.
    private record HeatReport(float rate, float fill, long gameTime) {}
    /**
     * Keyed by BlockPos.asLong, so a new report from the same position replaces the old one.
     */
    private final HashMap<Long, HeatReport> boilerReports = new HashMap<>();
    /**
     * Set fresh by tick each step from the thermal power; boil takes what it can turn into steam.
     */
    private double heatBudget;
    /**
     * Fraction accumulators: steamAcc holds sub-mB steam and waterAcc holds sub-mB water loss,
     * carried to later steps.
     */
    private double steamAcc;
    private double waterAcc;
    private boolean steamAwarded;
    private float steamRate;
    /**
     * The most cold coolant moved from the buffer into the vessel in one step.
     */
    private static final int FEED_PER_STEP = 4000;
    /**
     * NaN until the first new-model step, so hotLegCelsius falls back to temperature before then.
     */
    private double lastHotLegC = Double.NaN;
    private double chainSteamPerSec;
    private double chainFill;
    /**
     * True when at least one boiler report is younger than 100 ticks. The controller's own report,
     * refreshed in every boil, keeps it true once boiling has started.
     */
    private boolean chainLinked;

    /**
     * Packs the plant readout into fixed slots of a float array for ReactorSnapshot. Temperatures
     * are converted from kelvin to Celsius, and the whole array stays zero when no plant model
     * exists. The physics analysis fills the slots after these through PhysicsExt.
     */
    private float[] extNumbers() {
        float[] e = new float[ReactorSnapshot.EXT];
        PlantSnapshot p = plantSnapshot();
        if (p == null) return e;
        e[0] = (float) p.reactivityDollars();
        // An infinite or NaN period is written as 0, and finite periods are clamped to ±999 s so
        // the float slot stays readable.
        e[1] = (float) Math.max(-999, Math.min(999, Double.isFinite(p.periodSeconds()) ? p.periodSeconds() : 0));
        e[2] = (float) p.rodReserveDollars();
        e[3] = (float) p.xenonWorth();
        e[4] = (float) p.boronPpm();
        // Caps the DNB ratio at 9.99; a very large ratio is reported as 9.99.
        e[5] = (float) Math.min(9.99, p.minDnbr());
        e[6] = (float) p.voidPercent();
        e[7] = (float) p.axialOffset();
        e[8] = (float) p.thermalPower();
        e[9] = (float) p.sgLevel();
        e[10] = (float) p.steamFlow();
        e[11] = (float) p.electricFraction();
        e[12] = p.tripMask();
        e[13] = p.alarms();
        e[14] = p.inesLevel();
        e[15] = (float) (p.hotLegK() - 273.15);
        e[16] = (float) (p.coldLegK() - 273.15);
        e[17] = 1f;
        // plant is non-null here, because plantSnapshot returned a snapshot.
        CoreModel c = plant.core;
        e[18] = (float) p.rodRegulating();
        e[19] = (float) p.rodShutdown();
        e[20] = (float) p.feedbackDollars();
        e[21] = (float) p.fuelDollars();
        e[22] = (float) p.boronWorth();
        e[23] = (float) p.samariumWorth();
        e[24] = (float) (p.maxFuelK() - 273.15);
        e[25] = (float) (p.maxCladK() - 273.15);
        e[26] = (float) chainSteamPerSec;
        e[27] = chainLinked ? 1f : 0f;
        double[] shape = c.shape();
        double[] tf = c.fuelTemps();
        // Eight axial slots each for the power shape and the fuel temperatures; a shorter array
        // leaves the remaining slots at 0.
        for (int i = 0; i < 8; i++) {
            e[28 + i] = i < shape.length ? (float) shape[i] : 0f;
            e[36 + i] = i < tf.length ? (float) (tf[i] - 273.15) : 0f;
        }
        e[44] = (float) c.rodWorthDollars();
        e[45] = (float) p.meltFraction();
        e[46] = (float) p.hydrogenKgTotal();
        e[47] = (float) p.containmentBar();
        // The analysis is cached until the next model step.
        if (physics == null) physics = ReactorPhysics.analyze(plant, p, physHistory);
        PhysicsExt.write(e, physics);
        // Samples reactivity at rod insertion i / 10 with the shutdown bank at its current
        // position; for example i = 5 gives the value at 50 % insertion.
        for (int i = 0; i < PhysicsExt.ROD_POINTS; i++) {
            e[PhysicsExt.ROD_TABLE + i] = (float) c.reactivityWithRods(i / 10.0, p.rodShutdown());
        }
        return e;
    }

    public ReactorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_CONTROLLER.get(), pos, state);
    }

    public boolean isAssembled() { return assembled; }
    public float getTemperature() { return temperature; }
    public float getRadiation() { return radiation; }
    public int getInsertion() { return insertion; }

    public boolean isScrammed() { return scram; }

    /** True while scrammed or above the warning temperature. */
    public boolean alarm() { return assembled && (scram || temperature > WARN_TEMPERATURE); }

    public boolean isVenting() { return valveOpen; }
    private float powerFraction() { return flux; }
    /**
     * Total power: per-channel flux times channels, counting at least 1. For example, flux 0.5
     * with 12 channels gives 6.
     */
    private float power() { return flux * Math.max(1, channelCount); }

    /**
     * Checks run in order and the first match wins. A core at flux 0.5 and 900 °C therefore
     * reports OVERHEATED, not POWER, and MELTDOWN is reported even while the structure is
     * unassembled.
     */
    public ReactorState getState() {
        if (meltdownTicks > 0) return ReactorState.MELTDOWN;
        if (!assembled) return ReactorState.COLD;
        if (fuelDamage > 5) return ReactorState.FUEL_DAMAGE;
        if (temperature > 800 || pressure > 170) return ReactorState.OVERHEATED;
        if (flux > 0.1f && temperature >= 250) return ReactorState.POWER;
        if (flux > 0.001f) return ReactorState.CRITICAL;
        if (temperature > 80) return ReactorState.HEATING;
        return ReactorState.COLD;
    }

    /**
     * Xenon is sent relative to equilibrium, and containment pressure is sent as -1 whenever the
     * containment is not sealed.
     */
    public ReactorSnapshot snapshot() {
        return new ReactorSnapshot(true, assembled, getState(), scram, valveOpen,
            temperature, pressure, power(), decayHeat, xenon / XENON_EQUILIBRIUM, radiation,
            insertion,
            fuel.getFluidAmount(), fuel.getCapacity(), vesselCoolant, vesselCapacity,
            waste.getFluidAmount(), waste.getCapacity(), kEff, flux,
            enrichment, poison, flowRate, containmentSealed ? containmentPressure : -1f, hydrogen,
            fuelDamage, channelCount, rodCount, graphite, pumpOn, manualValve, extNumbers());
    }

    /**
     * The result is clamped by setInsertion, so repeated clicks stop at 0 or 100.
     */
    public void changeInsertion(int delta) { setInsertion(insertion + delta); }

    public void setInsertion(int percent) {
        if (scram && !anyRedstonePowered()) scram = false;   // moving the rods re-arms once the redstone fault is clear
        insertion = Math.max(0, Math.min(100, percent));
        // While the redstone fault persists, scram stays set and the requested position is
        // overridden with full insertion.
        if (scram) insertion = 100;
        changed();
    }

    /**
     * Clears the scram latch but does not move the rods; it does nothing while a redstone signal
     * is present.
     */
    public void powerOn() {
        if (anyRedstonePowered()) return;
        scram = false;
        changed();
    }

    /**
     * Drives the rods fully in without latching a scram, so the next setInsertion can pull them
     * out again.
     */
    public void powerOff() {
        insertion = 100;
        changed();
    }

    public void togglePump() {
        pumpOn = !pumpOn;
        changed();
    }

    public void toggleManualValve() {
        manualValve = !manualValve;
        changed();
    }

    /**
     * Server only. It is ignored on an unassembled or already scrammed core and counts as a manual
     * scram.
     */
    public void remoteScram() {
        if (!(level instanceof ServerLevel sl)) return;
        if (!assembled || scram) return;
        triggerScram(sl, false);
    }

    /**
     * Sets the vessel inventory directly to capacity without taking anything from coldBuffer.
     */
    public void fillVessel() {
        vesselCoolant = vesselCapacity;
        changed();
    }

    /**
     * Rebuilds the plant model and starts it at the given power, with the rods
     * at the regulating position and the remaining reactivity balanced by boron.
     */
    public void startHot(double p0) {
        if (!(level instanceof ServerLevel)) return;
        // Discarding the model makes plant() rebuild it from the current fields and configuration.
        plant = null;
        physics = null;
        PlantSim m = plant();
        applyDesign(m, (fuel.getFluidAmount() > 0), Math.max(1, channelCount));
        m.startAtPower(p0);
        // The regulating-rod fraction becomes a whole percentage, so the front drive shows where
        // the model wants the rods.
        insertion = (int) Math.round(m.core.rodRegulating() * 100);
        // Shutdown bank fully withdrawn, regulating bank at the rounded position, with no rod
        // travel.
        m.core.setRodsInstant(insertion / 100.0, 0);
        double rest = m.core.reactivityWithRods(insertion / 100.0, 0);
        // Shifts boron by -rest / boronWorthPerPpm so that boron cancels the reactivity left at
        // this rod position.
        m.core.setBoronNow(m.core.boronPpm() - rest / m.cfg.boronWorthPerPpm);
        scram = false;
        lastScram = false;
        flux = (float) m.core.power();
        temperature = (float) (m.core.meanFuelTemp() - 273.15);
        changed();
    }

    /** Re-run the structure scan next tick (after placing/removing blocks). */
    public void requestScan() { timer = 0; }

    /**
     * On the server, water blocks placed in the interior are removed so a broken controller does
     * not leave its vessel flooded.
     */
    @Override
    public void invalidate() {
        if (level != null && level.isClientSide) ReactorEffects.remove(worldPosition);
        Radiation.unregister(this);
        if (level instanceof ServerLevel sl) clearWaterBlocks(sl);
        super.invalidate();
    }

    /**
     * Only unregisters. Interior water stays in the world while the chunk is unloaded.
     */
    @Override
    public void onChunkUnloaded() {
        Radiation.unregister(this);
        super.onChunkUnloaded();
    }

    /**
     * Behaviours tick first, then the simulation, then syncRodBox, so the value box reflects any
     * scram from this tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorControllerBlockEntity be) {
        be.tick();
        be.tick((ServerLevel) level);
        be.syncRodBox();
    }

    /**
     * Clients run only the behaviour tick; all simulation state arrives through read.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ReactorControllerBlockEntity be) {
        be.tick();
    }

    /**
     * Any redstone signal reaching the controller block acts as the fault input.
     */
    private boolean anyRedstonePowered() {
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    /** Scaled 0-15; full scale at the meltdown temperature. */
    public int comparatorSignal() {
        // For example, 900 °C gives 900 / 1800 * 15 = 7.5, which rounds to 8.
        return Math.min(15, Math.round(temperature / MELTDOWN_TEMPERATURE * 15f));
    }

    private void tick(ServerLevel level) {
        // Every periodic check below is phased off this counter: scans at timer % 40 == 1, model
        // steps at multiples of STEP.
        timer++;
        if (meltdownTicks > 0) meltdownTicks--;

        // Re-scan the structure every 40 ticks.
        if (timer % 40 == 1) scan(level);
        // Runs every tick rather than every step, so the drives follow the front box without
        // waiting for a model step.
        pushRods(level);
        // The model and everything after it run on one tick in five.
        if (timer % STEP != 0) return;

        // An unassembled structure cools 5 % of the way to ambient per step (420 °C becomes 400
        // °C), halves flux toward its floor, sheds 2 radiation per step, and sits at 1 bar.
        if (!assembled) {
            Radiation.unregister(this);
            temperature += (AMBIENT - temperature) * 0.05f;
            flux = Math.max(1e-6f, flux * 0.5f);
            radiation = Math.max(0, radiation - 2f);
            pressure = 1f;
            return;
        }
        // Registered again on every assembled step; unassembled steps, meltdown, invalidate and
        // chunk unload unregister it.
        Radiation.register(this);

        if (valveBurst > 0 && --valveBurst == 0) manualValve = false;   // stuck valve finally seats

        // random incidents give the operator trouble to fix
        if (Config.RANDOM_INCIDENTS.get() && flux > 0.05f && !scram && level.random.nextInt(900) == 0)
            randomIncident(level);

        // fault input and electronic protection trip the rods
        if (anyRedstonePowered() && !scram) triggerScram(level, false);
        // Temperature and pressure come from the previous step, since the model has not been
        // stepped yet this time.
        if (Config.AUTO_SCRAM.get() && !scram && (temperature > SCRAM_TEMPERATURE || pressure > SCRAM_PRESSURE)) {
            triggerScram(level, true);
        }
        // Keeps the rods pinned in for every step while the scram latch is set.
        if (scram) insertion = 100;

        // feed: cold coolant (or raw water) from the cold buffer into the vessel
        float coolantFrac = (float) vesselCoolant / Math.max(1, vesselCapacity);
        // Feeds only while the vessel has room and the buffer holds something.
        if (vesselCoolant < vesselCapacity && coldBuffer.getFluidAmount() > 0) {
            // Limited by the buffer, the per-step cap and the free room. For example, capacity
            // 27000, coolant 25000 and a full 8000 mB buffer move 2000.
            int moved = Math.min(Math.min(coldBuffer.getFluidAmount(), FEED_PER_STEP),
                vesselCapacity - vesselCoolant);
            coldBuffer.drain(moved, IFluidHandler.FluidAction.EXECUTE);
            vesselCoolant += moved;
        }
        // Pump flow falls off linearly below 80 % vessel inventory.
        int flow = pumpOn ? Math.round(100f * Math.min(1f, coolantFrac / 0.8f)) : 0;
        // First-order lag toward four times the flow. From 0 with flow 100 it reads 120, then 204,
        // then about 263.
        flowRate += (flow * 4f - flowRate) * 0.3f;
        coolantFrac = (float) vesselCoolant / Math.max(1, vesselCapacity);  // after this step's feed
        boolean hasFuel = fuel.getFluidAmount() > 0;
        int channels = Math.max(1, channelCount);

        // Read every step, so switching the configuration changes the model on the next step.
        boolean newModel = Config.USE_NEW_MODEL.get();
        if (newModel) stepNewModel(level, flow, coolantFrac, hasFuel, channels);

        // --- kinetics fallback: point kinetics over the averaged channel ---
        if (!newModel) {
        float e = hasFuel ? enrichment : 0f;
        // Material ceiling: enrichment 3 gives 0.86 + 0.42 - 0.072 = 1.208.
        float kInf = 0.86f + 0.14f * e - 0.008f * e * e;       // material ceiling rises with enrichment
        // Full mass at 150 mB per channel. For example, 600 mB in 8 channels is 0.5 of full,
        // giving a factor of about 0.707.
        float fMass = (float) Math.sqrt(Math.min(1f, fuel.getFluidAmount() / (channels * 150f)));  // sqrt, not linear
        // Leakage penalty shrinks with core size: 4 channels give 1 - 0.09 = 0.91.
        float fLeak = 1f - 0.18f / (float) Math.sqrt(channels);  // small cores leak neutrons
        // Moderator: more and denser water moderates more; graphite adds a little.
        float tCool = Math.min(temperature, 650f);
        // Water density falls 0.16 % per degree above 300 °C and never below 0.5; at the 650 °C
        // cap the formula gives 0.44, so 0.5 is used.
        float waterDensity = Math.max(0.5f, 1f - 0.0016f * (tCool - 300f));
        // Ranges from 0.82 with a dry vessel to 1.0 with a full, cold one, plus up to 0.08 from
        // graphite at 1 % per block.
        float fMod = 0.82f + 0.18f * coolantFrac * waterDensity + Math.min(0.08f, graphite * 0.01f);
        // Rod worth saturates with rod coverage.
        float rodRatio = rodRatio(channels);
        // With full coverage (rodRatio 4/3) the worth is 0.55 * (1 - e^-1.87), about 0.465, so
        // full insertion leaves fRod at about 0.535.
        float rodWorth = 0.55f * (1f - (float) Math.exp(-1.4f * rodRatio));
        float fRod = 1f - rodWorth * insertion / 100f;
        float fDoppler = 1f - 0.00004f * Math.max(0, temperature - 300f);  // fuel feedback (negative)
        float xenonRel = xenon / XENON_EQUILIBRIUM;                            // 1 = equilibrium
        // Relative xenon is capped at 3, so xenon costs at most 9.6 %.
        float fXenon = 1f - 0.032f * Math.min(3f, xenonRel);
        float fPoison = 1f - poison;

        kEff = hasFuel ? kInf * fMass * fLeak * fMod * fRod * fDoppler * fXenon * fPoison : 0f;
        // An empty core (kEff 0) is treated as reactivity -1, which also avoids dividing by zero.
        float rho = kEff > 0 ? (kEff - 1f) / kEff : -1f;

        // flux transient with one averaged delayed-neutron group
        float g;          // inverse period
        // Prompt critical: the period is set by the neutron generation time rather than by delayed
        // neutrons.
        if (rho >= BETA) {
            // Rho 0.0075 gives (0.0075 - 0.0065) / 0.001 = 1 per second; the cap of 25 per second
            // bounds runaway growth in one step.
            g = Math.min(25f, (rho - BETA) / PROMPT_GENERATION_TIME);
            // Warns once per excursion; the flag clears as soon as reactivity drops below BETA.
            if (!excursion) {
                excursion = true;
                broadcast(level, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
            }
        } else if (rho > 0) {
            // Delayed-critical growth: rho 0.001 gives 0.08 * 0.001 / 0.0055, about 0.0145 per
            // second.
            g = LAMBDA_DELAYED * rho / (BETA - rho);
            excursion = false;
        } else {
            // Subcritical decay: rho -0.01 gives -0.5 per second, and any rho at or below -0.04
            // hits the -2 floor.
            g = Math.max(-2f, rho / 0.02f);
            excursion = false;
        }
        // The small additive source keeps a shut-down core from decaying to an exact floor with
        // nothing to restart from.
        flux = (float) (flux * Math.exp(g * DT)) + 5.0E-7f;
        // Clamped to the same 1e-6 to 8 range the new model uses.
        flux = Math.max(1e-6f, Math.min(8f, flux));
        if (!hasFuel) flux = 1e-6f;
        if (!wentCritical && flux > 0.01f) {
            wentCritical = true;
            Radiation.awardNear(level, worldPosition, 24, "critical");
        }
        float pw = power();
        // Decay heat falls 0.3 % per step but never below 7 % of the current total power.
        decayHeat = Math.max(decayHeat * 0.997f, pw * 0.07f);
        if (decayHeat < 0.001f) decayHeat = 0f;
        // Iodine relaxes toward the flux at LAMBDA_IODINE per second.
        iodine += LAMBDA_IODINE * (flux - iodine) * DT;
        // Xenon is produced directly by fission and by iodine decay, and lost by its own decay and
        // by burn-up proportional to flux.
        xenon += (XENON_DIRECT * flux + LAMBDA_IODINE * iodine - (LAMBDA_XENON + XENON_BURN * flux) * xenon) * DT;
        xenon = Math.max(0f, xenon);
        }

        float power = power();
        // Steam that would run every generator at full output; heatBudget and the chain heat sink
        // are scaled by it.
        double steamAtFull = (double) Config.TURBINES_PER_PLANT.get()
            * Config.GENERATOR_MAX_OUTPUT.get();
        // decayHeat is a total over all channels, so it is divided back to a per-channel value to
        // match flux.
        double thermal = newModel && plant != null
            ? plant.core.thermalPower()
            : flux + decayHeat / Math.max(1, channels);
        // An empty core with no meaningful thermal power boils nothing. Otherwise, for example,
        // thermal 0.5 with steamAtFull 400 gives a budget of 50.
        heatBudget = (!hasFuel && !(thermal > 0.001)) ? 0
            : Math.max(0, thermal) * steamAtFull * 0.25;
        // Must follow the budget assignment, because boil spends heatBudget and reads the current
        // hot-leg temperature.
        boil(level);
        if (hasFuel) {
            // Fuel burns only while the core is fueled.
            fuelBurn += power * STEP * 1000f / Config.FUEL_LIFETIME_TICKS.get();
            // Only whole millibuckets are drained; the fraction stays in fuelBurn.
            if (fuelBurn >= 1f) {
                int whole = (int) fuelBurn;
                fuelBurn -= whole;
                int before = fuel.getFluidAmount();
                // The amount actually drained may be less than requested when the tank is nearly
                // empty; waste and enrichment use that amount.
                int used = fuel.drain(whole, IFluidHandler.FluidAction.EXECUTE).getAmount();
                waste.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), used),
                    IFluidHandler.FluidAction.EXECUTE);
                // Enrichment drops by 45 % of the fraction of fuel burned. Burning 10 of 1000 mB
                // at enrichment 4 gives 4 - 0.018 = 3.982, with a floor of 0.2.
                enrichment = Math.max(0.2f, enrichment - enrichment * 0.45f * used / Math.max(1, before));
                // Poison grows with burn-up per channel and is capped at 0.12: 10 mB in 4 channels
                // adds 0.0005.
                poison = Math.min(0.12f, poison + used / (channels * 5000f));
            }
        }

        // channel glow: colour tracks power, and it dies with a drained tank
        setChannelGlow(level, glowFor(hasFuel, flux));

        // --- legacy heat sink: flow carries core heat away (fallback path) ---
        if (!newModel) {
        // Fission and decay power both become heat at HEAT_PER_POWER per unit.
        float heatIn = (power + decayHeat) * HEAT_PER_POWER;
        // Removal grows with pump flow and with the margin above the inlet temperature. Flow 100
        // at 530 °C removes 100 * 0.0005 * 200 = 10 degrees per step.
        float heatOut = flow * 0.0005f * Math.max(0, temperature - COOLANT_INLET_TEMPERATURE);
        if (coolantFrac < 0.5f) heatOut *= coolantFrac * 2f;  // dry pipes remove less heat
        // Net heating is applied first, then an ambient loss of 0.2 % of the excess, then the
        // ambient floor.
        temperature += heatIn - heatOut;
        temperature -= (temperature - AMBIENT) * 0.002f;
        temperature = Math.max(AMBIENT, temperature);

        float fillFactor = 0.4f + 0.6f * coolantFrac;
        // Pressure rises linearly up to 800 °C above ambient and is capped at 1.35 of nominal,
        // then scaled by fill. A full vessel at 820 °C gives 156 bar.
        pressure = 1f + NOMINAL_PRESSURE * Math.min(1.35f, Math.max(0, (temperature - AMBIENT) / 800f)) * fillFactor;
        } // end legacy model

        // relief valve and primary rupture
        updateReliefValve(level);
        // primaryBreak drops pressure to 2 bar for the rest of this step.
        if (pressure >= RUPTURE_PRESSURE) primaryBreak(level);
        // Both checks line up on steps, so the alarm sounds every 60 ticks while above 1200 °C.
        if (temperature > 1200 && timer % 60 == 0) {
            level.playSound(null, worldPosition, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 3, 0.5f);
            level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.5f, 0.3f);
            level.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                worldPosition.getX() + 0.5, worldPosition.getY() + 2, worldPosition.getZ() + 0.5,
                8, 1.5, 1.0, 1.5, 0.02);
        }

        // --- damage / hydrogen / containment / meltdown ---
        if (!newModel && temperature > 1100 && coolantFrac < 0.6f) {
            // At 1300 °C with a low vessel, hydrogen gains 4 and fuel damage gains 2 per step.
            hydrogen += (temperature - 1100) * 0.02f;
            fuelDamage = Math.min(100f, fuelDamage + (temperature - 1100f) * 0.01f);
        }
        // Above 60 hydrogen there is a 1 in 250 chance per step, and it is certain above 1500 °C.
        if (Config.ACCIDENTS_ENABLED.get() && hydrogen > 60 && (level.random.nextInt(250) == 0 || temperature > 1500)) {
            hydrogenExplosion(level);
        }

        updateContainment(level);

        // Weighted sum capped at 100. Power 2, decay heat 0.14 and 600 °C give 10 + 1.4 + 20 =
        // 31.4.
        float targetRad = Math.min(100f, power * 5 + decayHeat * 10
            + Math.max(0, temperature - 300f) / 15f + fuelDamage * 0.6f);
        // Radiation closes 10 % of the gap to the target each step.
        radiation += (targetRad - radiation) * 0.1f;

        // The early return skips water blocks, irradiation and the periodic sync; meltdown syncs
        // on its own through changed.
        if (temperature >= MELTDOWN_TEMPERATURE || fuelDamage >= 100) {
            meltdown(level);
            return;
        }

        // Every fourth step; updateWaterBlocks changes at most 24 blocks per call, so the water
        // level catches up gradually.
        if (timer % 20 == 0) updateWaterBlocks(level);
        if (timer % 40 == 0 && Config.RADIATION_EFFECTS.get()) irradiate(level);
        if (timer % 10 == 0) syncToClient();
        setChanged();
    }

    /**
     * kind 0 to 4 (half the draws) is an overtemperature, 5 to 7 a spurious trip, and 8 to 9 a
     * stuck relief valve.
     */
    private void randomIncident(ServerLevel level) {
        int kind = level.random.nextInt(10);
        if (kind < 5) {            // transient overtemperature
            temperature += 90f;
            broadcast(level, "reactor.goingnuclear.incident.disturbance", ChatFormatting.GOLD);
        } else if (kind < 8) {     // spurious trip
            broadcast(level, "reactor.goingnuclear.incident.trip", ChatFormatting.RED);
            triggerScram(level, true);
        } else {                   // stuck relief valve: bursts for a few seconds
            // Forces venting for 60 model steps (300 ticks), after which tick clears manualValve.
            manualValve = true;
            valveBurst = 60;
            broadcast(level, "reactor.goingnuclear.incident.burst", ChatFormatting.YELLOW);
        }
    }

    // ------------------------------------------------------------------
    // New model: bridges the game state to the plant simulation.
    // Rods/enrichment/moderator in, fuel/clad/coolant temperature and power
    // out.
    // ------------------------------------------------------------------

    private PlantSim plant() {
        // Built lazily and kept until meltdown, startHot or read discards it.
        if (plant == null) {
            PlantConfig cfg = PlantConfig.standard();
            // Time compression and rod speed are copied here and again on every stepNewModel, so
            // configuration changes take effect without a rebuild.
            cfg.timeCompression = Config.TIME_COMPRESSION.get();
            cfg.rodSpeed = Config.ROD_SPEED.get();
            cfg.tripLowFlow = 0.45;
            // Seeded from the controller position.
            cfg.seed = worldPosition.asLong();
            plant = new PlantSim(cfg);
            // Driven mode: the controller supplies flow, heat sink, fill and pressure through
            // setDriven on each step.
            plant.setMode(PlantSim.Mode.DRIVEN);
            double tk = temperature + 273.15;
            // Converts the game temperature to kelvin; the second temperature is 80 K lower but at
            // least 300 K.
            plant.core.setTemperaturesInstant(tk, Math.max(300, tk - 80));
            // Matches stepNewModel: the shutdown bank is fully in only at 99 % insertion or more.
            plant.core.setRodsInstant(insertion / 100.0, insertion >= 99 ? 1 : 0);
            plant.core.setScram(scram);
        }
        return plant;
    }

    // Pushes the structure's design (rods, fuel, graphite) into the model.
    private void applyDesign(PlantSim m, boolean hasFuel, int channels) {
        // Same coverage ratio the legacy model uses.
        double rodRatio = rodRatio(channels);
        // Normalised so a rod ratio of 1 gives the base worth.
        double rodScale = (1 - Math.exp(-1.4 * rodRatio))
            / (1 - Math.exp(-1.4));
        // Full coverage gives (1 - e^-1.87) / (1 - e^-1.4), about 1.12, so a regulating worth of
        // about 13.5. The scale is clamped to 0.05–1.2 of the base 12.
        m.cfg.regulatingRodWorth = 12.0 * Math.min(1.2, Math.max(0.05, rodScale));
        // Same square-root mass factor as the legacy model, full at 150 mB per channel.
        double mass = Math.sqrt(Math.min(1, fuel.getFluidAmount() / (channels * 150.0)));
        // Enrichment 4, mass factor 0.707 and poison 0.05 give 4 * 0.707 * 0.85, about 2.4. An
        // empty core, or one whose effective value is lower, uses 0.1.
        m.core.setEnrichment(hasFuel ? Math.max(0.1, enrichment * mass * (1 - poison * 3)) : 0.1);
        // Graphite adds bonus reactivity, capped.
        m.core.setBonusReactivity(Math.min(1.2, graphite * 0.15));
    }

    /**
     * Order matters. Design and rod targets go into the model first, then the driven pressure and
     * heat sink, then one model step. After that the snapshot is copied back into the legacy
     * fields the rest of tick reads.
     */
    private void stepNewModel(ServerLevel level, int flow, float coolantFrac, boolean hasFuel, int channels) {
        PlantSim m = plant();
        PlantConfig cfg = m.cfg;
        // Re-read each step so configuration edits reach a model that is already running.
        cfg.timeCompression = Config.TIME_COMPRESSION.get();
        cfg.rodSpeed = Config.ROD_SPEED.get();
        m.setProtectionEnabled(Config.USE_PROTECTION.get());
        applyDesign(m, hasFuel, channels);
        // The drive commands the regulating bank; the shutdown bank sits in at full insertion.
        m.setRodTargets(insertion / 100.0, insertion >= 99 ? 1.0 : 0.0);
        // The trip is re-asserted on every step while scrammed, and reset once on the step that
        // sees the scram released.
        if (scram) m.manualTrip(); else if (lastScram) m.resetTrip();
        lastScram = scram;

        // Pressure rises with outlet temperature, plus swell above the rated
        // coolant temperature, scaled by the vessel fill.
        double outlet = m.core.outletTemp();
        // Pressure scales from 0.4 with a dry vessel to 1.0 with a full one.
        double fill = 0.4 + 0.6 * coolantFrac;  // dry pipes raise less pressure
        // Fraction of the way from 300 K to the inlet temperature, clamped to 0–1.
        double heatUp = Math.max(0, Math.min(1,
            (outlet - 300.0) / (cfg.inletTemp - 300.0)));
        // Quadratic rise to rated pressure: halfway up gives a quarter of the rise. Outlet
        // temperatures more than 18 K above rated coolant temperature add swell, and the whole sum
        // is scaled by fill.
        double p = (1 + (cfg.ratedPressure - 1) * heatUp * heatUp
            + cfg.swellBarPerKelvin * Math.max(0, outlet - (cfg.ratedCoolantTemp + 18))) * fill;

        // With no physical chain the model gets a full heat sink.
        double sink = 1.0;
        collectChain(level.getGameTime());
        // Always true here, so the chain heat sink and the back pressure are always applied.
        if (chainIsPhysical()) {
            double steamAtFull = (double) Config.TURBINES_PER_PLANT.get()
                * Config.GENERATOR_MAX_OUTPUT.get();
            // The sink is derived from the steam the boilers report against the steam needed at
            // full output and the current thermal power.
            sink = ChainMath.heatSink(chainSteamPerSec, steamAtFull, m.core.thermalPower());
            p += ChainMath.backPressureBar(chainFill,
                Config.STEAM_BACK_PRESSURE_BAR.get());
        }
        // Pump flow is passed as a 0–1 fraction.
        m.setDriven(flow / 100.0, sink, coolantFrac, p);
        m.step(DT);
        // An empty core feeds zero power into the running statistics.
        physHistory.step(DT, hasFuel ? m.core.power() : 0, cfg.timeCompression);
        // Dropping the cached analysis makes extNumbers recompute it from the new state.
        physics = null;

        // Boil-off drains the vessel and pressurises the containment.
        double boiled = m.boilOffRate() * DT * vesselCapacity;
        // Amounts below 1 mB are ignored for this step rather than accumulated.
        if (boiled >= 1) {
            vesselCoolant = Math.max(0, vesselCoolant - (int) boiled);
            // Same 1.7 steam-per-coolant factor the relief valve and the rupture use.
            addContainmentPressure((float) (boiled * 1.7));
        }

        PlantSnapshot snap = m.snapshot();
        lastHotLegC = snap.hotLegK() - 273.15;
        // Broadcasts only on the step where the model first reports prompt criticality.
        boolean wasExcursion = excursion;
        excursion = snap.prompt();
        if (excursion && !wasExcursion) {
            broadcast(level, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
        }
        // Same 1e-6 to 8 range as the legacy flux, so the glow, radiation and tooltip treat both
        // models alike.
        flux = (float) Math.max(1e-6, Math.min(8, snap.power()));
        if (!hasFuel) flux = 1e-6f;

        // Converts dollars to absolute reactivity: 1 dollar gives 0.0065.
        double rho = snap.reactivityDollars() * BETA;
        // k = 1 / (1 - rho) with rho capped at 0.9, so 1 dollar gives about 1.0065 and k never
        // exceeds 10.
        kEff = hasFuel ? (float) (1.0 / (1.0 - Math.min(0.9, rho))) : 0f;
        iodine = (float) m.core.meanIodine();
        xenon = (float) (m.core.meanXenon() * XENON_EQUILIBRIUM);

        // The model reports decay heat per channel; scaling by channels matches the total kept by
        // the legacy path.
        decayHeat = (float) (snap.decayHeat() * channels);
        temperature = (float) (snap.meanFuelK() - 273.15);
        pressure = (float) p;

        // Hydrogen as a percentage of the zirconium inventory, capped at 100 so it shares the
        // legacy scale used by the explosion check.
        hydrogen = (float) Math.min(100, snap.hydrogenKgTotal() / m.cfg.zirconiumHydrogenKg * 100);
        // Damage never decreases. Melt counts triple: melt fraction 0.2 gives at least 60.
        fuelDamage = Math.max(fuelDamage, (float) (Math.max(snap.claddingDamage(),
            snap.meltFraction() * 3) * 100));
        // More than a quarter melted counts as total damage, which triggers meltdown at the end of
        // this step.
        if (snap.meltFraction() > 0.25) fuelDamage = 100f;

        // A model trip latches the game scram only when protection is enabled in the
        // configuration.
        if (snap.tripped() && !scram && Config.USE_PROTECTION.get()) {
            triggerScram(level, true);
        }
        // instrumented short-period guard
        double period = snap.periodSeconds();
        // Also needs fuel and measurable power, so noise at source level cannot trip it.
        if (Config.PERIOD_TRIP.get() && !scram && hasFuel
                && Double.isFinite(period) && period > 0
                && period < SHORT_PERIOD && snap.power() > 1e-4) {
            broadcast(level, "reactor.goingnuclear.short_period", ChatFormatting.RED);
            triggerScram(level, true);
        }

        if (!wentCritical && flux > 0.01f) {
            wentCritical = true;
            Radiation.awardNear(level, worldPosition, 24, "critical");
        }
    }

    /**
     * Converts part of heatBudget into steam in outBuffer and takes the matching water from the
     * vessel. It then reports its own smoothed rate as a heat sink, which the next stepNewModel
     * reads through collectChain.
     */
    private void boil(ServerLevel level) {
        // Steam production scales with the hot-leg temperature relative to the
        // boil reference.
        double tf = ChainMath.temperatureFactor(hotLegCelsius(), BOIL_REFERENCE_C);
        // Limited by the room in the out buffer and by the water above 10 % of the vessel.
        double perWater = Config.STEAM_PER_WATER.get();
        // Free room in the out buffer; steam is never produced beyond it.
        double room = outBuffer.getCapacity() - outBuffer.getFluidAmount();
        // Water above the bottom 10 % of the vessel, in steam mB. For example, capacity 10000 and
        // coolant 3000 give 2000 * perWater.
        double byWater = Math.max(0, vesselCoolant - vesselCapacity * 0.10) * perWater;
        // At or below the boil reference the factor is zero and nothing boils. Otherwise heat is
        // limited by the budget scaled by the factor (at most 1) and by the tighter of room and
        // water, converted to heat.
        double heat = tf <= 0 ? 0 : Math.max(0, Math.min(
            heatBudget * Math.min(1.0, tf), Math.min(room, byWater) / STEAM_PER_HEAT));
        // Whatever is not used here is overwritten when tick assigns the next budget.
        heatBudget -= heat;
        double take = heat * STEAM_PER_HEAT;
        steamAcc += take;
        int mb = (int) steamAcc;
        steamAcc -= mb;
        if (mb > 0) {
            // Given once per loaded controller; this flag is not saved.
            if (!steamAwarded) {
                steamAwarded = true;
                Radiation.awardNear(level, worldPosition, 24, "first_steam");
            }
            outBuffer.fill(new FluidStack(ModFluids.STEAM.get(), mb), IFluidHandler.FluidAction.EXECUTE);
            // The steam comes out of the vessel's coolant.
            waterAcc += mb / perWater;
            int used = (int) waterAcc;
            waterAcc -= used;
            vesselCoolant = Math.max(0, vesselCoolant - used);
        }
        // take / DT converts per-step steam to mB per second. The value moves 30 % toward it each
        // step and snaps to 0 below 1.
        steamRate += (float) ((take / DT - steamRate) * 0.3);
        if (steamRate < 1f) steamRate = 0f;
        // The controller's own boiling counts as a heat sink in the chain.
        reportHeatSink(worldPosition, (float) (steamRate / STEAM_PER_HEAT),
            (float) outBuffer.getFluidAmount() / outBuffer.getCapacity(), level.getGameTime());
    }

    /** Smoothed steam production in mB/s. */
    public float steamRate() { return steamRate; }

    /**
     * Replaces any earlier report from the same position and stamps it with the game time for
     * expiry.
     */
    private void reportHeatSink(BlockPos pos, float steamPerSec, float steamFill, long gameTime) {
        boilerReports.put(pos.asLong(), new HeatReport(steamPerSec, steamFill, gameTime));
    }

    /**
     * Sums the steam rates of all reports no older than 100 ticks and keeps the highest fill,
     * removing stale reports as it goes.
     */
    private void collectChain(long now) {
        double steam = 0;
        double fill = 0;
        int n = 0;
        var it = boilerReports.values().iterator();
        while (it.hasNext()) {
            HeatReport r = it.next();
            if (now - r.gameTime() > 100) { it.remove(); continue; }  // ~5 s stale
            steam += r.rate();
            fill = Math.max(fill, r.fill());
            n++;
        }
        chainSteamPerSec = steam;
        chainFill = fill;
        // The controller's own report is refreshed after this call in the same step, so it is five
        // ticks old when read next step.
        chainLinked = n > 0;
    }

    /**
     * Fixed at true, so stepNewModel always derives the heat sink and back pressure from the
     * boiler reports.
     */
    public boolean chainIsPhysical() {
        return true;
    }

    /** Hot-leg temperature feeding the boiler reference. */
    public double hotLegCelsius() {
        // Before the first new-model step, in the legacy model, and after meltdown discards the
        // plant, the mean core temperature is used instead.
        return plant != null && !Double.isNaN(lastHotLegC) ? lastHotLegC : temperature;
    }

    public double chainSteam() { return chainSteamPerSec; }

    /** Full plant snapshot (new model), or null when no model exists. */
    public PlantSnapshot plantSnapshot() {
        // Builds a new snapshot on each call.
        return plant == null ? null : plant.snapshot();
    }

    /**
     * Players within 32 blocks get the message on the action bar.
     */
    private void broadcast(ServerLevel level, String key, ChatFormatting color) {
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(32))) {
            p.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    /**
     * Latches the scram and pins the rods in immediately. The message reaches players within 16
     * blocks; automatic trips use a separate key from manual or redstone ones.
     */
    private void triggerScram(ServerLevel level, boolean automatic) {
        scram = true;
        insertion = 100;
        level.playSound(null, worldPosition, ModSounds.SCRAM.get(), SoundSource.BLOCKS, 1.6f, 1f);
        Radiation.awardNear(level, worldPosition, 24, "scram");
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(16))) {
            p.displayClientMessage(Component.translatable(
                automatic ? "reactor.goingnuclear.auto_scram" : "reactor.goingnuclear.scram")
                .withStyle(ChatFormatting.RED), true);
        }
        changed();
    }

    /**
     * Decides the valve state in priority order: a manual vent, then automatic opening above 175
     * bar, then closing below 150 bar or when dry. An open valve bleeds coolant into the steam
     * tank and containment, and the relief ports are updated only when the state changes.
     */
    private void updateReliefValve(ServerLevel level) {
        boolean open = valveOpen;
        // Manual venting needs at least one relief port and coolant left to vent.
        if (valves > 0 && manualValve && vesselCoolant > 0) {
            open = true;                                   // manual vent
        } else if (!open && valves > 0 && pressure > VALVE_OPEN_PRESSURE) {
            // Opens automatically only when the structure has a relief port.
            open = true;
        } else if (open && (pressure < VALVE_CLOSE_PRESSURE || vesselCoolant <= 0)) {
            // On closing, the valve stays open with STUCK_VALVE_CHANCE on each step.
            open = level.random.nextFloat() < Config.STUCK_VALVE_CHANCE.get();
        }
        // a venting valve bleeds coolant off as steam
        if (open) {
            // Vents up to 80 mB of coolant per step, or whatever remains.
            int lost = Math.min(vesselCoolant, 80);
            vesselCoolant -= lost;
            addContainmentPressure(lost * 1.7f);
            // Each mB of lost coolant becomes 3 mB in the steam tank.
            steam.fill(new FluidStack(ModFluids.STEAM.get(), lost * 3),
                IFluidHandler.FluidAction.EXECUTE);
            // sound and steam cloud at every relief port
            if (timer % 10 == 0) {
                for (BlockPos p : lastPorts) {
                    if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port
                        && port.kind() == ReactorPortKind.RELIEF) {
                        level.playSound(null, p, SoundEvents.FIRE_EXTINGUISH,
                            SoundSource.BLOCKS, 1.4f, 0.55f + level.random.nextFloat() * 0.2f);
                        level.sendParticles(ParticleTypes.CLOUD,
                            p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 12, 0.15, 0.4, 0.15, 0.12);
                    }
                }
            }
        }
        // Ports are told only when the state flips, so open venting does not re-notify them each
        // step.
        if (open != valveOpen) {
            valveOpen = open;
            for (BlockPos p : lastPorts) {             // relief ports show the valve state
                if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port
                    && port.kind() == ReactorPortKind.RELIEF) {
                    port.setVenting(open);
                }
            }
            changed();
        }
    }

    /**
     * Does nothing without a sealed containment. For example, 80 mB into a volume of 200 adds 80 /
     * 12000, about 0.0067 bar.
     */
    private void addContainmentPressure(float steamMb) {
        if (containmentSealed && containmentVolume > 0) {
            containmentPressure += steamMb / (containmentVolume * 60f);  // 1 bar per 60 mB per block of volume
        }
    }

    /**
     * An open structure gets one uncontained steam blast; later ruptures only lose coolant and
     * spill. A sealed containment contains every blast and is not contaminated by the spill.
     */
    private void primaryBreak(ServerLevel level) {
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.5, z = worldPosition.getZ() + 0.5;
        if (!containmentSealed && blastCount == 0) {
            blastCount = 1;
            Blasts.steamExplosion(level, x, y, z, 4f, false);
        } else if (containmentSealed) {
            Blasts.steamExplosion(level, x, y, z, 4f, true);
        }
        // 85 % of the vessel is lost: 10000 mB lose 8500.
        int lost = (int) (vesselCoolant * 0.85f);
        vesselCoolant -= lost;
        addContainmentPressure(lost * 1.7f);
        // Pressure drops to 2 bar after the break and radiation jumps by 25, capped at 100.
        pressure = 2f;
        radiation = Math.min(100f, radiation + 25f);
        // Contamination scales with the coolant lost and only escapes an unsealed structure.
        if (!containmentSealed) Contamination.spill(level, worldPosition, lost);
        broadcast(level, "reactor.goingnuclear.rupture", ChatFormatting.DARK_RED);
        changed();
    }

    /**
     * Blast power is 2 plus hydrogen / 25, capped at 10, so 100 hydrogen gives 6. Hydrogen is
     * consumed even when no blast is allowed.
     */
    private void hydrogenExplosion(ServerLevel level) {
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.5, z = worldPosition.getZ() + 0.5;
        float power = Math.min(10f, 2f + hydrogen / 25f);
        hydrogen = 0f;
        // Sealed containments take every explosion; an open structure takes only the first one.
        if (containmentSealed || blastCount < 1) {
            if (!containmentSealed) blastCount = 1;
            broadcast(level, "reactor.goingnuclear.hydrogen_explosion", ChatFormatting.DARK_RED);
            if (containmentSealed) {
                // The contained blast adds 2.5 bar, which can push a nearly full containment past
                // the 6 bar failure point at the next updateContainment.
                containmentPressure += 2.5f;
                Blasts.hydrogenBlast(level, x, y, z, power, true, boxMin, boxMax);
            } else {
                Blasts.hydrogenBlast(level, x, y + 2, z, power, false, boxMin, boxMax); // vents upward
                Contamination.spill(level, worldPosition, 1500);
                // Full damage makes the meltdown check later in the same step fire.
                fuelDamage = 100f;
            }
        }
    }

    /**
     * Rescans every 200 ticks, on the step where timer % 200 == 5. Pressure bleeds 0.02 bar per
     * step while sealed, and above 6 bar the seal fails.
     */
    private void updateContainment(ServerLevel level) {
        if (timer % 200 == 5) {
            Containment.Result r = Containment.scan(level, boxMin, boxMax);
            boolean was = containmentSealed;
            containmentSealed = r.sealed();
            containmentVolume = r.volume();
            if (containmentSealed && !was) {
                // A newly sealed containment starts at 0 bar, replacing the -1 unsealed marker.
                containmentPressure = 0f;
                Radiation.awardNear(level, worldPosition, 24, "containment");
            }
        }
        if (containmentSealed) {
            containmentPressure = Math.max(0, containmentPressure - 0.02f);  // hairline leaks bleed off
            // Failure only happens with accidents enabled, and it spills contamination and resets
            // to unsealed.
            if (Config.ACCIDENTS_ENABLED.get() && containmentPressure > 6f) {
                containmentSealed = false;
                containmentPressure = -1f;
                broadcast(level, "reactor.goingnuclear.containment_failure", ChatFormatting.DARK_RED);
                Contamination.spill(level, worldPosition, 2500);
                changed();
            }
        } else {
            containmentPressure = -1f;
        }
    }

    private static int glowFor(boolean hasFuel, float flux) {
        if (!hasFuel || flux <= 0.001f) return -1;
        // Steps at 0.05, 0.25 and 0.7: flux 0.3 gives glow 2.
        return flux < 0.05f ? 0 : flux < 0.25f ? 1 : flux < 0.7f ? 2 : 3;
    }

    // Block writes repaint every channel and dirty its chunk section; gate them
    // on an actual state change.
    private void setChannelGlow(ServerLevel level, int lvl) {
        // Returns early unless the level differs from the last one written.
        if (lvl == glowLevel) return;
        glowLevel = lvl;
        boolean fueled = lvl >= 0;
        // Unfueled channels are written with glow 0.
        int g = Math.max(0, lvl);
        for (BlockPos ch : lastChannels) {
            BlockState s = level.getBlockState(ch);
            if (!(s.getBlock() instanceof FuelChannelBlock)) continue;
            // Only channels whose state differs are rewritten.
            if (s.getValue(FuelChannelBlock.FUELED) != fueled
                || s.getValue(FuelChannelBlock.GLOW) != g) {
                level.setBlock(ch, s.setValue(FuelChannelBlock.FUELED, fueled)
                    .setValue(FuelChannelBlock.GLOW, g), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Below 15 radiation nothing happens. Range grows to 5 + radiation / 4, so 60 radiation
     * reaches 20 blocks.
     */
    private void irradiate(ServerLevel level) {
        if (radiation < 15f) return;
        double range = 5 + radiation / 4f;
        AABB box = new AABB(worldPosition).inflate(range);
        for (Player player : level.getEntitiesOfClass(Player.class, box)) {
            if (player.isCreative() || player.isSpectator()) continue;
            // Each player avoids this dose with the probability given by their protection.
            if (player.getRandom().nextFloat() < RadiationHandler.protection(player)) continue;
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            // Effects stack by level: weakness from 15, poison from 30, stronger poison and wither
            // from 60, each lasting 100 ticks.
            if (radiation >= 30) player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, radiation >= 60 ? 1 : 0));
            if (radiation >= 60) player.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }
    }

    /**
     * With meltdowns disabled it only forces a scram at 1400 °C and caps damage at 60, so the
     * threshold check does not fire again on the next step.
     */
    private void meltdown(ServerLevel level) {
        if (!Config.MELTDOWN_ENABLED.get()) {
            scram = true;
            insertion = 100;
            temperature = 1400f;
            fuelDamage = Math.min(fuelDamage, 60f);
            changed();
            return;
        }
        BlockPos pos = worldPosition;
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        Radiation.awardNear(level, pos, 48, "meltdown");
        broadcast(level, "reactor.goingnuclear.meltdown", ChatFormatting.DARK_RED);

        // A sealed containment turns the meltdown into a small block explosion plus corium at the
        // floor; an open structure starts the full reactor explosion.
        if (containmentSealed) {
            // contained: a small blast and corium on the vessel floor
            level.explode(null, x, y, z, 4f, Level.ExplosionInteraction.BLOCK);
            // Centre of the box, one block above its bottom layer.
            BlockPos floor = new BlockPos((boxMin.getX() + boxMax.getX()) / 2, boxMin.getY() + 1,
                (boxMin.getZ() + boxMax.getZ()) / 2);
            level.setBlock(floor, ModBlocks.CORIUM.get().defaultBlockState()
                .setValue(CoriumBlock.AGE, 0), Block.UPDATE_ALL);
        } else {
            // The last argument tells the explosion whether an unsealed blast has already
            // happened.
            ReactorExplosion.start(level, pos, boxMin, boxMax, blastCount >= 1);
            blastCount = 2;
        }

        // The open case spills 4000 and leaves a poison cloud; the sealed case spills 500.
        if (!containmentSealed) {
            Contamination.spill(level, pos, 4000);
            AreaEffectCloud cloud = new AreaEffectCloud(level, x, y, z);
            cloud.setRadius(10f);
            cloud.setDuration(1800);
            // The radius shrinks to 0 over the cloud's 1800-tick duration.
            cloud.setRadiusPerTick(-10f / 1800f);
            cloud.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
            cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
            level.addFreshEntity(cloud);
        } else {
            Contamination.spill(level, pos, 500);
        }

        // the core is spent; reset it
        temperature = AMBIENT;
        flux = 1e-6f;
        radiation = 100f;
        fuelDamage = 100f;
        meltdownTicks = 600;   // meltdown state for 30 s
        // The plant model dies with this core; a fresh one is built when needed.
        plant = null;
        physics = null;
        // The next scan sets assembled again if the remaining structure still validates.
        assembled = false;
        Radiation.unregister(this);
        // tear down the structure until it is re-assembled
        clearWaterBlocks(level);
        interiorAir = List.of();
        // Detaches every port so none keeps pointing at the dead core until a scan reattaches
        // them.
        for (BlockPos p : lastPorts) {
            if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) port.setController(null);
        }
        lastPorts = List.of();
        changed();
    }

    /**
     * Flood-fills connected reactor parts from the controller to find the bounding box. It then
     * walks every block in the box to check the shell and classify the interior, checks drive
     * coverage and required parts, and records the outcome. The first failure found wins and is
     * stored as a problem key with a position or size argument.
     */
    private void scan(ServerLevel level) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        int controllers = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        queue.add(worldPosition);
        seen.add(worldPosition);
        // Stops once more than MAX_PARTS are seen; the size check then reports too_big.
        while (!queue.isEmpty() && seen.size() <= MAX_PARTS) {
            BlockPos cur = queue.poll();
            // Counts each controller reached, so two controllers in one connected structure fail
            // as multiple_controllers.
            if (level.getBlockState(cur).getBlock() instanceof ReactorControllerBlock) controllers++;
            minX = Math.min(minX, cur.getX()); maxX = Math.max(maxX, cur.getX());
            minY = Math.min(minY, cur.getY()); maxY = Math.max(maxY, cur.getY());
            minZ = Math.min(minZ, cur.getZ()); maxZ = Math.max(maxZ, cur.getZ());
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                // Only reactor parts are followed, so the interior air is never flood-filled; the
                // box is spanned by the connected shell.
                if (!seen.contains(n) && level.getBlockState(n).getBlock() instanceof ReactorPart) {
                    seen.add(n);
                    queue.add(n);
                }
            }
        }

        String bad = null;
        String arg = "";
        List<BlockPos> channels = new ArrayList<>();
        List<BlockPos> ports = new ArrayList<>();
        List<BlockPos> air = new ArrayList<>();
        List<BlockPos> drives = new ArrayList<>();
        int rods = 0;
        int outs = 0, ins = 0, fuelPorts = 0, graphiteCount = 0, valveCount = 0;
        // Sizes are inclusive: a span from x 10 to x 14 is 5 wide.
        int sx = maxX - minX + 1, sy = maxY - minY + 1, sz = maxZ - minZ + 1;

        // Only the first of these three checks that fails is recorded.
        if (seen.size() > MAX_PARTS) {
            bad = "too_big";
        } else if (controllers != 1) {
            bad = "multiple_controllers";
        } else if (Math.min(sx, Math.min(sy, sz)) < MIN_SIZE || Math.max(sx, Math.max(sy, sz)) > MAX_SIZE) {
            bad = "bad_size";
            arg = sx + " x " + sy + " x " + sz;
        }

        // Shell: every block on the bounding box must be a reactor part.
        for (int y = minY; bad == null && y <= maxY; y++) {
            for (int x = minX; bad == null && x <= maxX; x++) {
                for (int z = minZ; bad == null && z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(pos);
                    Block b = s.getBlock();
                    // Counts how many axes sit on the boundary: 1 means a face, 2 an edge, 3 a
                    // corner.
                    int onBoundary = (x == minX || x == maxX ? 1 : 0) + (y == minY || y == maxY ? 1 : 0) + (z == minZ || z == maxZ ? 1 : 0);
                    String at = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
                    if (onBoundary > 0) {
                        // Every boundary block must be a reactor part; the loops stop at the first
                        // failure.
                        if (!(b instanceof ReactorPart)) { bad = "shell_hole"; arg = at; break; }
                        // edges and corners must be casing
                        if (onBoundary >= 2 && !s.is(ModBlocks.REACTOR_CASING.get())) { bad = "bad_edge"; arg = at; break; }
                        // core blocks may not sit in the shell
                        if (b instanceof FuelChannelBlock || s.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                            bad = "core_in_shell"; arg = at; break;
                        }
                        // Drives are accepted only on the top face, and each one is recorded for
                        // pushRods.
                        if (b instanceof ControlRodDriveBlock) {
                            if (y != maxY) { bad = "rod_placement"; arg = at; break; }   // drives sit on the top face
                            drives.add(pos);
                        } else if (b instanceof ReactorControllerBlock) {
                            // Controllers must sit in the middle of a side face: not on an edge,
                            // the top or the bottom.
                            if (!(onBoundary == 1 && y != minY && y != maxY)) {
                                bad = "controller_placement"; arg = at; break;
                            }
                        } else if (b instanceof ReactorPortBlock) {
                            ports.add(pos);
                            // Each port mode counts toward one required part; relief ports also
                            // enable the relief valve.
                            switch (s.getValue(ReactorPortBlock.MODE)) {
                                case HOT_LEG -> outs++;
                                case COLD_LEG -> ins++;
                                case RELIEF -> valveCount++;
                                case FUEL -> fuelPorts++;
                            }
                        }
                    } else if (s.isAir() || s.getFluidState().is(FluidTags.WATER)) {
                        // Air and water inside the shell become the vessel volume, later filled
                        // with water blocks.
                        air.add(pos);
                    } else if (b instanceof FuelChannelBlock) {
                        channels.add(pos);
                    } else if (b instanceof ControlRodDriveBlock) {
                        // A drive inside the structure rather than on the top face is rejected.
                        bad = "rod_placement";
                        arg = at;
                        break;
                    } else if (s.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                        graphiteCount++;
                    } else {
                        // Any other interior block blocks the vessel.
                        bad = "interior_blocked";
                        arg = at;
                        break;
                    }
                }
            }
        }

        // Every drive must sit over a fuel column, and once any drive exists,
        // every fuel column needs one.
        Set<Long> columns = new HashSet<>();
        // Columns are keyed by x and z with y set to 0, so channels stacked in one column count
        // once.
        for (BlockPos c : channels) columns.add(BlockPos.asLong(c.getX(), 0, c.getZ()));
        int covered = 0;
        if (bad == null) {
            for (BlockPos d : drives) {
                if (!columns.contains(BlockPos.asLong(d.getX(), 0, d.getZ()))) {
                    bad = "rod_without_fuel";
                    arg = d.getX() + ", " + d.getY() + ", " + d.getZ();
                    break;
                }
                // Drives sit only on the top face, so each covers a distinct column and this count
                // equals the covered columns.
                covered++;
            }
        }
        // Checked only when drives exist; a structure without drives fails later as no_rod
        // instead.
        if (bad == null && !drives.isEmpty() && covered < columns.size()) {
            for (long col : columns) {
                BlockPos c = BlockPos.of(col);
                boolean has = false;
                for (BlockPos d : drives) has |= d.getX() == c.getX() && d.getZ() == c.getZ();
                if (!has) {
                    bad = "not_enough_rods";
                    // The missing column is reported at the top-face height, where its drive
                    // should go. Which one is reported depends on HashSet order.
                    arg = c.getX() + ", " + maxY + ", " + c.getZ();
                    break;
                }
            }
        }
        rods = drives.size();

        // Required parts are checked in this order, and the first missing one is reported.
        if (bad == null) {
            if (channels.isEmpty()) bad = "no_channel";
            else if (rods == 0) bad = "no_rod";
            else if (outs == 0) bad = "no_hot_leg";
            else if (ins == 0) bad = "no_cold_leg";
            else if (fuelPorts == 0) bad = "no_fuel_port";
            else if (air.isEmpty()) bad = "no_water_space";
        }

        boolean wasAssembled = assembled;
        String wasProblem = problem, wasArg = problemArg;
        assembled = bad == null;
        problem = assembled ? "" : "reactor.goingnuclear.problem." + bad;
        problemArg = arg;
        channelCount = channels.size();
        rodCount = rods;
        rodColumns = covered;
        columnCount = columns.size();
        // Drives are only replaced by a valid scan; clearing pushedInsertion resends the rod
        // position to them.
        if (bad == null) { lastDrives = drives; pushedInsertion = -1; }
        graphite = graphiteCount;
        valves = valveCount;
        // A broken structure darkens the channels it had lit; the failed scan may not list them.
        if (!assembled) setChannelGlow(level, -1);
        lastChannels = channels;
        boxMin = new BlockPos(minX, minY, minZ);
        boxMax = new BlockPos(maxX, maxY, maxZ);

        // -2 matches no glow level, forcing setChannelGlow to rewrite every channel from the new
        // list.
        glowLevel = -2;
        if (assembled) setChannelGlow(level, glowFor(fuel.getFluidAmount() > 0, flux));
        else glowLevel = -1;

        // Ports dropped from the structure are detached; the current ports are then attached, or
        // detached if the scan failed.
        for (BlockPos p : lastPorts) {
            if (!ports.contains(p) && level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(null);
            }
        }
        for (BlockPos p : ports) {
            if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(assembled ? worldPosition : null);
            }
        }
        lastPorts = ports;

        // Sorted bottom-up, then by x and z, so updateWaterBlocks fills from the lowest layer and
        // drains from the top.
        if (assembled) {
            air.sort(Comparator.comparingInt((BlockPos p) -> p.getY())
                .thenComparingInt(p -> p.getX()).thenComparingInt(p -> p.getZ()));
            interiorAir = air;
            // 1000 mB per interior block: 27 blocks give 27000. Coolant above a smaller new
            // capacity is cut to fit.
            vesselCapacity = Math.max(1000, air.size() * 1000);
            if (vesselCoolant > vesselCapacity) vesselCoolant = vesselCapacity;
        } else {
            clearWaterBlocks(level);
            interiorAir = List.of();
        }
        if (assembled && !wasAssembled) {
            Radiation.awardNear(level, worldPosition, 24, "assemble_reactor");
        }
        // Syncs only when assembly or the reported problem changed, so steady rescans send
        // nothing.
        if (wasAssembled != assembled || !problem.equals(wasProblem) || !problemArg.equals(wasArg)) changed();
    }

    /**
     * Sends insertion and scram to every recorded drive, but only when one of them changed since
     * the last push.
     */
    private void pushRods(ServerLevel level) {
        if (insertion == pushedInsertion && scram == pushedScram) return;
        pushedInsertion = insertion;
        pushedScram = scram;
        for (BlockPos p : lastDrives) {
            if (level.getBlockEntity(p) instanceof ControlRodDriveBlockEntity drive) drive.drive(insertion, scram);
        }
    }

    // Fraction of fuel columns under a drive, scaled by 4/3; zero without rods.
    private float rodRatio(int channels) {
        // Without drives the rods have no worth in either model.
        if (rodCount <= 0) return 0;
        // For example, 6 of 8 columns covered gives 0.75 * 4/3 = 1.0; full coverage gives 4/3.
        return 1.3333334f * Math.min(1f, (float) rodColumns / Math.max(1, columnCount));
    }

    /**
     * Sets water in the first target interior blocks and air in the rest, changing at most 24
     * blocks per call.
     */
    private void updateWaterBlocks(ServerLevel level) {
        if (interiorAir.isEmpty()) return;
        float frac = (float) vesselCoolant / Math.max(1, vesselCapacity);
        // At least one block shows water whenever any coolant remains. For example, 27 blocks at
        // 40 % give round(10.8) = 11.
        int target = vesselCoolant > 0 ? Math.max(1, Math.round(frac * interiorAir.size())) : 0;
        // The per-call limit spreads large level changes over several calls.
        int budget = 24;
        for (int i = 0; i < interiorAir.size() && budget > 0; i++) {
            BlockPos p = interiorAir.get(i);
            BlockState s = level.getBlockState(p);
            boolean isWater = s.is(Blocks.WATER);
            if (i < target && s.isAir()) {
                level.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                budget--;
            } else if (i >= target && isWater) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                budget--;
            }
        }
        // a thin stream of boiling bubbles while it is hot
        if (temperature > 250 && target > 0) {
            // Bubbles appear at three random positions within the filled part of the vessel.
            for (int k = 0; k < 3; k++) {
                BlockPos p = interiorAir.get(level.random.nextInt(Math.min(target, interiorAir.size())));
                level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                    p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0);
            }
        }
    }

    /**
     * Only water blocks are removed; anything else now standing in the interior is left as it is.
     */
    private void clearWaterBlocks(ServerLevel level) {
        for (BlockPos p : interiorAir) {
            if (level.getBlockState(p).is(Blocks.WATER)) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Blends enrichment by volume when fuel is added, diluting the poison. */
    public void onFuelAdded(int added, float addedEnrichment) {
        // Expects to be called after the fuel has been added, so total already includes the added
        // amount.
        int total = fuel.getFluidAmount();
        int before = Math.max(0, total - added);
        // Volume-weighted average: 1000 mB at 3 plus 500 mB at 5 gives 5500 / 1500, about 3.67.
        enrichment = total <= 0 ? 0 : (enrichment * before + addedEnrichment * added) / total;
        // The poison keeps its share of the old volume: 1000 of 1500 mB leaves two thirds of it.
        poison *= (float) before / Math.max(1, total);
    }

    /**
     * Marks the block entity for saving and sends it to clients at once, unlike the step's sync
     * every 10 ticks.
     */
    private void changed() {
        setChanged();
        syncToClient();
    }

    /**
     * Sends the block update that carries the data written by write to clients.
     */
    private void syncToClient() {
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Assembled", assembled);
        tag.putString("Problem", problem);
        tag.putString("ProblemArg", problemArg);
        tag.putInt("Channels", channelCount);
        tag.putInt("Rods", rodCount);
        tag.putInt("RodColumns", rodColumns);
        tag.putInt("Columns", columnCount);
        tag.putInt("Graphite", graphite);
        tag.putInt("Valves", valves);
        tag.putInt("Vessel", vesselCoolant);
        tag.putInt("VesselCap", vesselCapacity);
        tag.putFloat("Flux", flux);
        // Save the plant model so a restart resumes the same core state.
        tag.putInt("DataVersion", DATA_VERSION);
        // Without a model no Plant list is written, and read then leaves the model unbuilt until
        // it is needed.
        if (plant != null) {
            ListTag list = new ListTag();
            for (double d : plant.save()) list.add(DoubleTag.valueOf(d));
            tag.put("Plant", list);
        }
        // running statistics of the physics analysis
        tag.putDouble("PhysOperating", physHistory.operatingSeconds);
        tag.putDouble("PhysSince", physHistory.sinceShutdown);
        tag.putDouble("PhysP0", physHistory.p0);
        tag.putBoolean("PhysRunning", physHistory.running);
        tag.putFloat("K", kEff);
        tag.putFloat("Iodine", iodine);
        tag.putFloat("Xenon", xenon);
        tag.putFloat("Enrichment", enrichment);
        tag.putFloat("Poison", poison);
        tag.putFloat("Temp", temperature);
        tag.putFloat("Decay", decayHeat);
        tag.putFloat("Pressure", pressure);
        tag.putFloat("Flow", flowRate);
        tag.putInt("Insertion", insertion);
        tag.putBoolean("Scram", scram);
        tag.putBoolean("ValveOpen", valveOpen);
        tag.putBoolean("Pump", pumpOn);
        tag.putBoolean("ManualValve", manualValve);
        tag.putInt("ValveBurst", valveBurst);
        tag.putInt("BlastCount", blastCount);
        tag.putFloat("Hydrogen", hydrogen);
        tag.putFloat("FuelDamage", fuelDamage);
        tag.putBoolean("Sealed", containmentSealed);
        tag.putFloat("ContainmentPressure", containmentPressure);
        tag.putInt("ContainmentVolume", containmentVolume);
        tag.putFloat("Radiation", radiation);
        tag.putBoolean("HadSteam", wentCritical);
        tag.putFloat("FuelBurn", fuelBurn);
        tag.putInt("MeltdownTicks", meltdownTicks);
        tag.putLong("BoxMin", boxMin.asLong());
        tag.putLong("BoxMax", boxMax.asLong());
        tag.put("Cold", saveTank(coldBuffer, registries));
        tag.put("Out", saveTank(outBuffer, registries));
        tag.put("Fuel", saveTank(fuel, registries));
        tag.put("Waste", saveTank(waste, registries));
        tag.put("Steam", saveTank(steam, registries));
    }

    private static CompoundTag saveTank(FluidTank tank, HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        tank.writeToNBT(registries, t);
        return t;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        assembled = tag.getBoolean("Assembled");
        problem = tag.getString("Problem");
        problemArg = tag.getString("ProblemArg");
        channelCount = tag.getInt("Channels");
        rodCount = tag.getInt("Rods");
        // Defaults to 1 when the key is absent, so rodRatio gets a nonzero denominator.
        rodColumns = tag.contains("RodColumns") ? tag.getInt("RodColumns") : 1;
        columnCount = tag.contains("Columns") ? tag.getInt("Columns") : 1;
        graphite = tag.getInt("Graphite");
        valves = tag.getInt("Valves");
        vesselCoolant = tag.getInt("Vessel");
        // Held at 1000 or more, matching the floor scan uses.
        vesselCapacity = Math.max(1000, tag.getInt("VesselCap"));
        flux = tag.contains("Flux") ? tag.getFloat("Flux") : 1e-6f;
        plant = null;
        physics = null;
        // Restore a saved plant model.
        if (tag.contains("Plant", net.minecraft.nbt.Tag.TAG_LIST)) {
            ListTag list = tag.getList("Plant", net.minecraft.nbt.Tag.TAG_DOUBLE);
            double[] data = new double[list.size()];
            for (int i = 0; i < data.length; i++) data[i] = list.getDouble(i);
            // plant() builds the model from the fields as they stand at this point, before the
            // rest of this method reads temperature, insertion and scram; load then applies the
            // saved array.
            plant().load(data);
        }

        physHistory.operatingSeconds = tag.getDouble("PhysOperating");
        physHistory.sinceShutdown = tag.getDouble("PhysSince");
        physHistory.p0 = tag.getDouble("PhysP0");
        physHistory.running = tag.getBoolean("PhysRunning");
        kEff = tag.getFloat("K");
        iodine = tag.getFloat("Iodine");
        xenon = tag.getFloat("Xenon");
        enrichment = tag.getFloat("Enrichment");
        poison = tag.getFloat("Poison");
        temperature = tag.contains("Temp") ? tag.getFloat("Temp") : AMBIENT;
        decayHeat = tag.getFloat("Decay");
        pressure = tag.contains("Pressure") ? tag.getFloat("Pressure") : 1f;
        flowRate = tag.getFloat("Flow");
        insertion = tag.contains("Insertion") ? tag.getInt("Insertion") : 100;
        scram = tag.getBoolean("Scram");
        valveOpen = tag.getBoolean("ValveOpen");
        // The pump defaults to running when the key is absent.
        pumpOn = !tag.contains("Pump") || tag.getBoolean("Pump");
        manualValve = tag.getBoolean("ManualValve");
        valveBurst = tag.getInt("ValveBurst");
        blastCount = tag.getInt("BlastCount");
        hydrogen = tag.getFloat("Hydrogen");
        fuelDamage = tag.getFloat("FuelDamage");
        containmentSealed = tag.getBoolean("Sealed");
        containmentPressure = tag.contains("ContainmentPressure") ? tag.getFloat("ContainmentPressure") : -1f;
        containmentVolume = tag.getInt("ContainmentVolume");
        radiation = tag.getFloat("Radiation");
        wentCritical = tag.getBoolean("HadSteam");
        fuelBurn = tag.getFloat("FuelBurn");
        meltdownTicks = tag.getInt("MeltdownTicks");
        boxMin = BlockPos.of(tag.getLong("BoxMin"));
        boxMax = BlockPos.of(tag.getLong("BoxMax"));

        coldBuffer.readFromNBT(registries, tag.getCompound("Cold"));
        outBuffer.readFromNBT(registries, tag.getCompound("Out"));
        if (!outBuffer.isEmpty() && outBuffer.getFluid().getFluid()
            != ModFluids.STEAM.get()) {
            outBuffer.setFluid(FluidStack.EMPTY);   // the out buffer only holds steam
        }
        fuel.readFromNBT(registries, tag.getCompound("Fuel"));
        waste.readFromNBT(registries, tag.getCompound("Waste"));
        steam.readFromNBT(registries, tag.getCompound("Steam"));

        // Client copies push the rendering inputs to ReactorEffects whenever new data arrives.
        if (level != null && level.isClientSide) {
            ReactorEffects.update(worldPosition, assembled, temperature, flux, scram);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("block.goingnuclear.reactor_controller")));
        if (!assembled) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.not_assembled")
                .withStyle(ChatFormatting.RED)));
            if (!problem.isEmpty()) {
                tooltip.add(indent(
                    Component.translatable(problem, problemArg).withStyle(ChatFormatting.GRAY)));
            }
            return true;
        }
        ReactorState st = getState();
        // State colour comes from its severity: 2 is red, 1 gold, anything else aqua.
        tooltip.add(line("reactor.goingnuclear.state", Component.translatable(st.langKey()).getString(),
            st.severity() == 2 ? ChatFormatting.RED : st.severity() == 1 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        if (scram) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.scrammed").withStyle(ChatFormatting.RED)));
        }
        // kEff within 0.002 of 1 shows green; above that it shows gold, below it gray.
        tooltip.add(line("reactor.goingnuclear.k_eff", String.format("%.4f", kEff),
            kEff > 1.002f ? ChatFormatting.GOLD : kEff > 0.998f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        tooltip.add(line("reactor.goingnuclear.flux", String.format("%.2e", flux), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.temperature", String.format("%.0f C", temperature),
            temperature > 1100 ? ChatFormatting.RED : temperature > 600 ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.pressure", String.format("%.0f bar", pressure),
            pressure > 180 ? ChatFormatting.RED : pressure > 165 ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.power", String.format("%.1f", power()), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.decay", String.format("%.1f", decayHeat), ChatFormatting.GOLD));
        // Xenon is shown as a percentage of equilibrium and turns red above 150 %.
        tooltip.add(line("reactor.goingnuclear.xenon", String.format("%.0f %%", xenon / XENON_EQUILIBRIUM * 100),
            xenon / XENON_EQUILIBRIUM > 1.5f ? ChatFormatting.RED : ChatFormatting.GRAY));
        tooltip.add(line("reactor.goingnuclear.radiation", String.format("%.0f %%", radiation),
            radiation > 60 ? ChatFormatting.RED : radiation > 30 ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.rods", insertion + " %", ChatFormatting.AQUA));
        tooltip.add(line("reactor.goingnuclear.fuel", fuel.getFluidAmount() + " mB (" + String.format("%.2f", enrichment) + " %)", ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.coolant", vesselCoolant + " mB", ChatFormatting.BLUE));
        tooltip.add(line("reactor.goingnuclear.containment", containmentSealed
            ? String.format("%.1f bar", containmentPressure)
            : Component.translatable("reactor.goingnuclear.no_containment").getString(),
            containmentSealed ? ChatFormatting.GREEN : ChatFormatting.DARK_RED));
        if (hydrogen > 5) {
            tooltip.add(line("reactor.goingnuclear.hydrogen", String.format("%.0f", hydrogen), ChatFormatting.RED));
        }
        if (valves == 0) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.no_valve_warning")
                .withStyle(ChatFormatting.DARK_RED)));
        }
        return true;
    }

    /**
     * Five spaces against the header's four, so detail lines sit under the title.
     */
    private static Component indent(Component c) {
        return Component.literal("     ").append(c);
    }

    /**
     * Formats one "key: value" row with a gray label and a coloured value.
     */
    private static Component line(String key, String value, ChatFormatting color) {
        return indent(Component.translatable(key).withStyle(ChatFormatting.GRAY)
            .append(Component.literal(": "))
            .append(Component.literal(value).withStyle(color)));
    }
}
