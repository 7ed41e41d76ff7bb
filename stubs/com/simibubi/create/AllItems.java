// Stand-in for Create's AllItems: only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/** The Create items a player uses on the mod's blocks, registered under "create:<name>" when this class loads. */
public class AllItems {
    /** The wrench hands its click to the wrenched pipe. */
    public static final Item WRENCH = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create", "wrench"), new Item(new Item.Properties().stacksTo(1)) {
                @Override
                public InteractionResult useOn(UseOnContext context) {
                    // Only fluid pipes respond here; Create's wrench also rotates other wrenchable
                    // blocks.
                    BlockState state = context.getLevel().getBlockState(context.getClickedPos());
                    return state.getBlock() instanceof FluidPipeBlock pipe ? pipe.onWrenched(state, context) : InteractionResult.PASS;
                }
            });
}
