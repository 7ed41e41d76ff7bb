// Stand-in for NeoForge's FMLEnvironment: only what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Set by the host that loads the mod: the physical side, and whether this is an installed game.
    public static Dist dist = Dist.CLIENT;
    public static boolean production = true;
}
