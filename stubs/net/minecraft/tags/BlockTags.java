// Stand-in for Minecraft's BlockTags: only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private static final String[] WOOD = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    private static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    /**
     * Each tag gets a fixed member list in the stub, which TagKey uses unless a classpath tag file
     * replaces it; the game fills tags from loaded data packs and holds no built-in lists.
     */
    public static final TagKey<Block> ANVIL = tag("anvil", "anvil", "chipped_anvil", "damaged_anvil");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld", "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = tag("stone_ore_replaceables", "stone", "granite", "diorite", "andesite");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = tag("deepslate_ore_replaceables", "deepslate", "tuff");
    public static final TagKey<Block> DIRT = tag("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
    public static final TagKey<Block> SAND = tag("sand", "sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> CROPS = tag("crops", "wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop");
    public static final TagKey<Block> FLOWERS = tag("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "torchflower", "sunflower", "lilac", "rose_bush", "peony",
            "pitcher_plant", "flowering_azalea", "flowering_azalea_leaves", "cherry_leaves", "pink_petals", "wither_rose");
    public static final TagKey<Block> LEAVES = tag("leaves", with(WOOD, "_leaves", "azalea_leaves", "flowering_azalea_leaves"));
    public static final TagKey<Block> LOGS = tag("logs", with(WOOD, "_log", "crimson_stem", "warped_stem"));
    public static final TagKey<Block> PLANKS = tag("planks", with(WOOD, "_planks", "bamboo_planks", "crimson_planks", "warped_planks"));
    public static final TagKey<Block> SAPLINGS = tag("saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "cherry_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
    public static final TagKey<Block> WOOL = tag("wool", with(COLOURS, "_wool"));

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.create(Registries.BLOCK, name); }

    private static TagKey<Block> tag(String name, String... members) { return TagKey.vanilla(Registries.BLOCK, name, members); }

    private static String[] with(String[] kinds, String suffix, String... more) {
        String[] out = new String[kinds.length + more.length];
        for (int i = 0; i < kinds.length; i++) out[i] = kinds[i] + suffix;
        System.arraycopy(more, 0, out, kinds.length, more.length);
        return out;
    }
}
