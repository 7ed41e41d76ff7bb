/*
 * Registers the mod's block entity types, each tied to the block or blocks its entities may sit
 * in. Every type is built inside a supplier, so the ModBlocks holders are read only when this
 * registry fires, after blocks are registered. build(null) attaches no data-fixer type. Three
 * factories construct classes whose constructors take the type as an argument, so they read their
 * own holder back each time an entity is created.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskBlockEntity;
import com.example.goingnuclear.fuelcycle.DryCaskBlockEntity;
import com.example.goingnuclear.fuelcycle.GasCentrifugeBlockEntity;
import com.example.goingnuclear.fuelcycle.SpentFuelPoolBlockEntity;
import com.example.goingnuclear.machine.LeadTankBlockEntity;
import com.example.goingnuclear.machine.SteamTurbineBlockEntity;
import com.example.goingnuclear.machine.TurbinePartBlockEntity;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlockEntity;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    /**
     * The holders below stay unbound until this register is attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "goingnuclear");

    /**
     * Valid only for the reactor_controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorControllerBlockEntity>> REACTOR_CONTROLLER =
            BLOCK_ENTITIES.register("reactor_controller", () -> BlockEntityType.Builder
                    .of(ReactorControllerBlockEntity::new, ModBlocks.REACTOR_CONTROLLER.get()).build(null));

    /**
     * The port entity is attached to the block registered as reactor_nozzle.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorPortBlockEntity>> REACTOR_PORT =
            BLOCK_ENTITIES.register("reactor_port", () -> BlockEntityType.Builder
                    .of(ReactorPortBlockEntity::new, ModBlocks.REACTOR_NOZZLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlRodDriveBlockEntity>> CONTROL_ROD =
            BLOCK_ENTITIES.register("control_rod", () -> BlockEntityType.Builder
                    .of(ControlRodDriveBlockEntity::new, ModBlocks.CONTROL_ROD.get()).build(null));

    /**
     * The factory looks up LEAD_PIPE itself; this works because the lambda runs once per placed
     * pipe, long after this holder is bound. The pipe block entity constructor takes the type as
     * its first argument, so it must be passed in here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> LEAD_PIPE =
            BLOCK_ENTITIES.register("lead_pipe", () -> BlockEntityType.Builder
                    .of((pos, state) -> new FluidPipeBlockEntity(ModBlockEntities.LEAD_PIPE.get(), pos, state), ModBlocks.LEAD_PIPE.get())
                    .build(null));

    /**
     * Constructed from position and state only, like the other constructor references in this
     * class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurbinePartBlockEntity>> TURBINE_PART =
            BLOCK_ENTITIES.register("turbine_part", () -> BlockEntityType.Builder
                    .of(TurbinePartBlockEntity::new, ModBlocks.TURBINE_PART.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineBlockEntity>> STEAM_TURBINE =
            BLOCK_ENTITIES.register("steam_turbine", () -> BlockEntityType.Builder
                    .of(SteamTurbineBlockEntity::new, ModBlocks.STEAM_TURBINE.get()).build(null));

    /**
     * Same self-lookup as the lead pipe: the tank constructor receives this type, read when each
     * tank entity is created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LeadTankBlockEntity>> LEAD_TANK =
            BLOCK_ENTITIES.register("lead_tank", () -> BlockEntityType.Builder
                    .of((pos, state) -> new LeadTankBlockEntity(ModBlockEntities.LEAD_TANK.get(), pos, state), ModBlocks.LEAD_TANK.get())
                    .build(null));

    /**
     * Same pattern again; the type is read per created centrifuge entity, not while the type is
     * being built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasCentrifugeBlockEntity>> GAS_CENTRIFUGE =
            BLOCK_ENTITIES.register("gas_centrifuge", () -> BlockEntityType.Builder
                    .of((pos, state) -> new GasCentrifugeBlockEntity(ModBlockEntities.GAS_CENTRIFUGE.get(), pos, state),
                            ModBlocks.GAS_CENTRIFUGE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpentFuelPoolBlockEntity>> SPENT_FUEL_POOL =
            BLOCK_ENTITIES.register("spent_fuel_pool", () -> BlockEntityType.Builder
                    .of(SpentFuelPoolBlockEntity::new, ModBlocks.SPENT_FUEL_POOL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryCaskBlockEntity>> DRY_CASK =
            BLOCK_ENTITIES.register("dry_cask", () -> BlockEntityType.Builder
                    .of(DryCaskBlockEntity::new, ModBlocks.DRY_CASK.get()).build(null));

    /**
     * One type shared by both desk blocks, so control and physics desks hold the same entity class
     * and differ only in their block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlDeskBlockEntity>> CONTROL_DESK =
            BLOCK_ENTITIES.register("control_desk", () -> BlockEntityType.Builder
                    .of(ControlDeskBlockEntity::new, ModBlocks.CONTROL_DESK.get(), ModBlocks.PHYSICS_DESK.get())
                    .build(null));
}
