// Stand-in for Create's AllBlocks: only what the mod calls.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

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
