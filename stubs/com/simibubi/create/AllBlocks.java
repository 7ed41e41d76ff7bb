// Stand-in for Create's AllBlocks: only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * The Create blocks that the mod looks up by id, as plain blocks registered under "create:<name>"
 * when this class loads (the host calls register() as Create's mod does); they carry their
 * "axis" or "facing" property but do not turn or pump.
 */
public class AllBlocks {
    public static final Block INDUSTRIAL_IRON_BLOCK = register("industrial_iron_block", new Block(Properties.of()));
    public static final Block SHAFT = register("shaft", new Axial());
    public static final Block COGWHEEL = register("cogwheel", new Axial());
    public static final Block GEARBOX = register("gearbox", new Axial());
    public static final Block BLAZE_BURNER = register("blaze_burner", new Block(Properties.of()));
    public static final Block REDSTONE_LINK = withItem(register("redstone_link", new Block(Properties.of())));
    public static final Block MECHANICAL_PUMP = register("mechanical_pump", new Block(Properties.of()) {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.FACING);
        }
    });

    // Create's own pipe variants and its casing: a wrenched straight pipe turns to glass, a cased one is encased.
    public static final Block GLASS_FLUID_PIPE = register("glass_fluid_pipe", new Axial());
    public static final Block ENCASED_FLUID_PIPE = register("encased_fluid_pipe", new Block(Properties.of()));
    public static final Block COPPER_CASING = withItem(register("copper_casing", new Block(Properties.of())));
    // Create's fluid tank, a tank of its own, with the fluid handler Create gives it.
    public static final Block FLUID_TANK = withItem(register("fluid_tank", new FluidTankBlock(Properties.of(), false) {
        @Override
        public Class<FluidTankBlockEntity> getBlockEntityClass() {
            return FluidTankBlockEntity.class;
        }

        @Override
        public BlockEntityType<? extends FluidTankBlockEntity> getBlockEntityType() {
            return FLUID_TANK_TYPE;
        }
    }));
    private static final BlockEntityType<FluidTankBlockEntity> FLUID_TANK_TYPE = BlockEntityType.Builder
            .<FluidTankBlockEntity>of((pos, state) -> new FluidTankBlockEntity(AllBlocks.FLUID_TANK_TYPE, pos, state), FLUID_TANK)
            .build(null);

    static {
        // Every blaze burner state gives heat 1 here; Create's burner gives no heat when unlit and
        // 2 when seething.
        new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.FluidHandler.BLOCK, FLUID_TANK_TYPE,
                (be, side) -> be.getControllerBE() == null ? null : be.getControllerBE().getTankInventory());
        // A (lit) blaze burner heats what stands on it.
        BoilerHeater.REGISTRY.put(BLAZE_BURNER, (level, pos, state) -> 1);
    }

    public static void register() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name), block);
    }

    private static Block withItem(Block block) {
        Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static class Axial extends Block {
        Axial() {
            super(Properties.of());
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.AXIS);
        }
    }
}
