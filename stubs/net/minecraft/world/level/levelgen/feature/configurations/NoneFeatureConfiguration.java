// Stand-in for Minecraft's NoneFeatureConfiguration: only what the mod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.Map;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> CODEC = new Codec<>() {
        @Override
        public Object encode(NoneFeatureConfiguration value) {
            return Map.of();
        }

        @Override
        public NoneFeatureConfiguration decode(Object data) {
            return INSTANCE;
        }
    };
}
