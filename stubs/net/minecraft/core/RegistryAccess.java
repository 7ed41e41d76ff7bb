// Stand-in for Minecraft's RegistryAccess: only what the mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * Unknown keys get an empty registry here; Minecraft throws.
     */
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) { return BuiltInRegistries.registry(key); }
}
