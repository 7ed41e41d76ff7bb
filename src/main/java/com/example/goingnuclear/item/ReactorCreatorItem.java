/*
 * An item that, used on a block on the server side, starts a ReactorBuilder job at the position
 * next to the clicked face, with a hot start when the player sneaks, and adds two tooltip lines.
 */
package com.example.goingnuclear.item;

import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.reactor.ReactorPortKind;
import com.example.goingnuclear.registry.ModBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Used on a block, starts building a complete reactor plant next to the clicked face.
 */
public class ReactorCreatorItem extends Item {

    public ReactorCreatorItem(Properties properties) {
        super(properties);
    }

    private static Block create(String name) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", name));
    }

    private static BlockState with(BlockState state, String name, String value) {
        Property<?> p = state.getBlock().getStateDefinition().getProperty(name);
        if (p == null) return state;
        return set(state, p, value);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    private static BlockState nozzle(ReactorPortKind kind) {
        return ModBlocks.REACTOR_NOZZLE.get().defaultBlockState().setValue(ReactorPortBlock.MODE, kind);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client returns at once without starting anything; only the server, whose level is
        // cast to ServerLevel below, starts the job.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // The build clears from offset -1 in x and z, so clicking the east face of a block puts
        // that block inside the cleared area, while clicking a top face leaves it below it.
        BlockPos o = ctx.getClickedPos().relative(ctx.getClickedFace());
        // Sneaking builds the reactor with a hot start.
        boolean hot = ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown();
        // Anything other than a ServerPlayer is passed as null, so that job sends no progress
        // messages.
        ReactorBuilder.start((ServerLevel) level, o, ctx.getPlayer() instanceof ServerPlayer sp ? sp : null, hot);

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.tip1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.goingnuclear.reactor_creator.tip2").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void put(Level level, BlockPos origin, int x, int y, int z, BlockState state) {
        level.setBlock(origin.offset(x, y, z), state, Block.UPDATE_ALL);
    }

}
