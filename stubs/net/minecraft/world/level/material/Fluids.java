// Stand-in for Minecraft's Fluids: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Water());
    public static final FlowingFluid WATER = register("water", new Water());

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /**
     * Still and flowing water share one class with no level or falling state, unlike Minecraft's
     * separate source and flowing water classes.
     */
    private static final class Water extends FlowingFluid {
        @Override
        public Item getBucket() {
            return Items.WATER_BUCKET;
        }

        @Override
        public Fluid getFlowing() {
            return FLOWING_WATER;
        }

        @Override
        public Fluid getSource() {
            return WATER;
        }
    }
}
