/*
 * Registers every block of the mod, from plain ore and storage blocks to reactor, turbine,
 * fuel-cycle and hazard blocks. Machine blocks start from the shared metal() properties and chain
 * further settings per block. The spent fuel pool and dry cask receive their block entity type as
 * a supplier plus a server tick callback, because block entity types register after blocks and
 * cannot be read while a block is being constructed.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskBlock;
import com.example.goingnuclear.fuelcycle.DryCaskBlockEntity;
import com.example.goingnuclear.fuelcycle.GasCentrifugeBlock;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlock;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlockEntity;
import com.example.goingnuclear.hazard.ContaminationBlock;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.machine.LeadPipeBlock;
import com.example.goingnuclear.machine.LeadTankBlock;
import com.example.goingnuclear.machine.MachineBlock;
import com.example.goingnuclear.machine.ShapeUtil;
import com.example.goingnuclear.machine.SteamTurbineBlock;
import com.example.goingnuclear.machine.TurbinePartBlock;
import com.example.goingnuclear.reactor.ConnectedReactorBlock;
import com.example.goingnuclear.reactor.ControlRodDriveBlock;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.reactor.ReactorControllerBlock;
import com.example.goingnuclear.reactor.ReactorPortBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    /**
     * registerSimpleBlock creates a plain Block from the given properties, while register takes a
     * supplier that builds a custom block class when the registry fires.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("goingnuclear");

    /** Shared metal machine properties: hard, blast resistant, needs the correct tool to drop. */
    private static BlockBehaviour.Properties metal() {
        // Builds a fresh Properties object on each call, so additions chained by one block, such
        // as noOcclusion, affect only that block; the lead tank's later strength(4f, 20f) replaces
        // hardness 5 and blast resistance 30 for the tank alone.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(5f, 30f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops();
    }

    /**
     * Hardness 3.5 and blast resistance 3; the deepslate variant below is harder at 4.5 with the
     * same resistance, and neither drops anything without the correct tool.
     */
    public static final DeferredBlock<Block> URANIUM_ORE = BLOCKS.registerSimpleBlock("uranium_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5f, 3f).requiresCorrectToolForDrops());

    public static final DeferredBlock<Block> DEEPSLATE_URANIUM_ORE = BLOCKS.registerSimpleBlock("deepslate_uranium_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops());

    /**
     * Lead ore mines a little faster than uranium ore, hardness 3.0 against 3.5, with the same
     * resistance of 3.
     */
    public static final DeferredBlock<Block> LEAD_ORE = BLOCKS.registerSimpleBlock("lead_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f, 3f).requiresCorrectToolForDrops());

    public static final DeferredBlock<Block> DEEPSLATE_LEAD_ORE = BLOCKS.registerSimpleBlock("deepslate_lead_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops());

    /**
     * Hardness 5 like the metal machines, but blast resistance 12 instead of 30.
     */
    public static final DeferredBlock<Block> LEAD_BLOCK = BLOCKS.registerSimpleBlock("lead_block",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(5f, 12f).sound(SoundType.METAL).requiresCorrectToolForDrops());

    /** Wall block of the reactor structure. */
    public static final DeferredBlock<Block> REACTOR_CASING = BLOCKS.register("reactor_casing",
            () -> new ConnectedReactorBlock(metal(), false));

    /** Reactor glass: see-through, never suffocates, conducts no redstone and allows no mob spawns. */
    public static final DeferredBlock<Block> REACTOR_GLASS = BLOCKS.register("reactor_glass",
            () -> new ConnectedReactorBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(3f, 20f)
                            .sound(SoundType.GLASS).noOcclusion().requiresCorrectToolForDrops()
                            .isValidSpawn((s, l, p, e) -> false).isRedstoneConductor((s, l, p) -> false)
                            .isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p) -> false), true));

    /**
     * Uses the same connected block class and the same false flag as the casing; only the glass
     * passes true. Hardness 4 and resistance 20 sit below the casing's 5 and 30.
     */
    public static final DeferredBlock<Block> GRAPHITE_MODERATOR = BLOCKS.register("graphite_moderator",
            () -> new ConnectedReactorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(4f, 20f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops(), false));

    /** Control rod drive. */
    public static final DeferredBlock<Block> CONTROL_ROD = BLOCKS.register("control_rod",
            () -> new ControlRodDriveBlock(metal().noOcclusion()));

    /** Fuel channel; its light level comes from the block state. */
    public static final DeferredBlock<Block> FUEL_CHANNEL = BLOCKS.register("fuel_channel",
            () -> new FuelChannelBlock(metal().noOcclusion()
                    .isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p) -> false)
                    .lightLevel(FuelChannelBlock::light)));

    /** Port on the reactor shell. */
    public static final DeferredBlock<Block> REACTOR_NOZZLE = BLOCKS.register("reactor_nozzle",
            () -> new ReactorPortBlock(metal()));

    /** Controller of the reactor multiblock. */
    public static final DeferredBlock<Block> REACTOR_CONTROLLER = BLOCKS.register("reactor_controller",
            () -> new ReactorControllerBlock(metal()));

    /** Lead fluid pipe. */
    public static final DeferredBlock<Block> LEAD_PIPE = BLOCKS.register("lead_pipe",
            () -> new LeadPipeBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(2.5f, 12f)
                    .sound(SoundType.NETHERITE_BLOCK).forceSolidOn().requiresCorrectToolForDrops()));

    /** Turbine structure part; drops nothing and cannot be pushed. */
    public static final DeferredBlock<Block> TURBINE_PART = BLOCKS.register("turbine_part",
            () -> new TurbinePartBlock(metal().noOcclusion().noLootTable().pushReaction(PushReaction.BLOCK)
                    .isViewBlocking((s, l, p) -> false).isSuffocating((s, l, p) -> false)));

    /** Steam turbine; cannot be pushed. */
    public static final DeferredBlock<Block> STEAM_TURBINE = BLOCKS.register("steam_turbine",
            () -> new SteamTurbineBlock(metal().noOcclusion().pushReaction(PushReaction.BLOCK)));

    /** Lead tank; conducts redstone. */
    public static final DeferredBlock<Block> LEAD_TANK = BLOCKS.register("lead_tank",
            () -> new LeadTankBlock(metal().noOcclusion().strength(4f, 20f)
                    .isRedstoneConductor((s, l, p) -> true)));

    /**
     * Plain metal properties plus noOcclusion, so neighbouring faces are not culled against it.
     */
    public static final DeferredBlock<Block> GAS_CENTRIFUGE = BLOCKS.register("gas_centrifuge",
            () -> new GasCentrifugeBlock(metal().noOcclusion()));

    /** Spent fuel pool shape: a full-width box 14 pixels tall. */
    private static final VoxelShape POOL_SHAPE = ShapeUtil.union(new double[]{0,0,0, 16,14,16});

    /**
     * The type is passed as a supplier because calling ModBlockEntities.SPENT_FUEL_POOL.get() here
     * would hit a holder not yet bound while blocks register. The tick lambda forwards to the
     * static serverTick. The shape spans 0 to 16 on both horizontal axes and 0 to 14 vertically,
     * ending two pixels below the top of the block space.
     */
    public static final DeferredBlock<Block> SPENT_FUEL_POOL = BLOCKS.register("spent_fuel_pool",
            () -> new SpentFuelPoolBlock(metal().noOcclusion(),
                    () -> ModBlockEntities.SPENT_FUEL_POOL.get(),
                    (lvl, pos, st, be) -> SpentFuelPoolBlockEntity.serverTick(lvl, pos, st, be),
                    POOL_SHAPE));

    /** Dry cask shape: body, lid and a band around the body. */
    private static final VoxelShape CASK_SHAPE = ShapeUtil.union(
            new double[]{2,0,2, 14,13,14},
            new double[]{1,13,1, 15,16,15},
            new double[]{1,4,1, 15,6,15});

    /**
     * The generic MachineBlock takes the same four arguments as the pool block. The cask shape is
     * a 12-wide body rising to 13 pixels, a lid 14 wide from 13 to 16 that overhangs the body by
     * one pixel per side, and a band as wide as the lid at heights 4 to 6.
     */
    public static final DeferredBlock<Block> DRY_CASK = BLOCKS.register("dry_cask",
            () -> new MachineBlock<>(metal().noOcclusion(),
                    () -> ModBlockEntities.DRY_CASK.get(),
                    (lvl, pos, st, be) -> DryCaskBlockEntity.serverTick(lvl, pos, st, be),
                    CASK_SHAPE));

    /** The control desk console. */
    public static final DeferredBlock<Block> CONTROL_DESK = BLOCKS.register("control_desk",
            () -> new ControlDeskBlock(metal().noOcclusion().lightLevel(s -> 6)));

    /** Control desk variant created with its extra flag set. */
    public static final DeferredBlock<Block> PHYSICS_DESK = BLOCKS.register("physics_desk",
            () -> new ControlDeskBlock(metal().noOcclusion().lightLevel(s -> 6), true));

    /** Contamination on the ground: replaceable, destroyed when pushed, drops nothing. */
    public static final DeferredBlock<Block> CONTAMINATION = BLOCKS.register("contamination",
            () -> new ContaminationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.1f).noOcclusion().replaceable()
                    .pushReaction(PushReaction.DESTROY).lightLevel(s -> 5).noLootTable()));

    /** Corium: very hard and blast resistant, glows, drops nothing. */
    public static final DeferredBlock<Block> CORIUM = BLOCKS.register("corium",
            () -> new CoriumBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.FIRE).strength(100f).lightLevel(s -> 15).noLootTable().pushReaction(PushReaction.BLOCK)));

    /** Cooled corium: solid and highly blast resistant. */
    public static final DeferredBlock<Block> COOLED_CORIUM = BLOCKS.registerSimpleBlock("cooled_corium",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50f, 1200f)
                    .sound(SoundType.DEEPSLATE).lightLevel(s -> 4).requiresCorrectToolForDrops());
}
