// Stand-in for Minecraft's Blocks: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers these block constants in the built-in block registry when the class loads, each as a
 * plain Block, with water as an anonymous Block. In the game, grass block, fire, water, ice and
 * the plants are instances of their own Block subclasses with extra behaviour, which these
 * constants lack.
 */
public class Blocks {
    public static final Block AIR = register("air", Properties.of().replaceable().noCollission().air());
    public static final Block STONE = register("stone", Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE = register("deepslate", Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F)
            .sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    public static final Block TUFF = register("tuff", Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS));
    public static final Block COARSE_DIRT = register("coarse_dirt", Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block PODZOL = register("podzol", Properties.of().mapColor(MapColor.PODZOL).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block GRAVEL = register("gravel", Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block SHORT_GRASS = register("short_grass", plant());
    public static final Block TALL_GRASS = register("tall_grass", plant());
    public static final Block FERN = register("fern", plant());
    public static final Block LARGE_FERN = register("large_fern", plant());
    public static final Block DEAD_BUSH = register("dead_bush", plant().mapColor(MapColor.WOOD));
    public static final Block FIRE = register("fire", Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission()
            .lightLevel(s -> 15).pushReaction(PushReaction.DESTROY));
    /**
     * Water here always reports the default water fluid state, whereas the game's water is a
     * liquid block whose fluid state follows its level property.
     */
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).replaceable().noCollission()
            .strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    });
    public static final Block ICE = register("ice", Properties.of().mapColor(MapColor.ICE).strength(0.5F).noOcclusion().sound(SoundType.GLASS));
    public static final Block PACKED_ICE = register("packed_ice", Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS));
    public static final Block BLUE_ICE = register("blue_ice", Properties.of().mapColor(MapColor.ICE).strength(2.8F).sound(SoundType.GLASS));
    public static final Block SNOW_BLOCK = register("snow_block", Properties.of().mapColor(MapColor.SNOW).strength(0.2F).requiresCorrectToolForDrops());
    public static final Block OBSIDIAN = register("obsidian", Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block IRON_BLOCK = register("iron_block", Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops());
    public static final Block NETHERITE_BLOCK = register("netherite_block", Properties.of().mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F)
            .sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops());
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY)
            .strength(1.8F).requiresCorrectToolForDrops());

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    private static Block register(String name, Properties properties) {
        return register(name, new Block(properties));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
