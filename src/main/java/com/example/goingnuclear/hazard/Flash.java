package com.example.goingnuclear.hazard;

import com.example.goingnuclear.net.FlashPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen whiteout for nearby players who are looking towards the source. The strength grows the
 * more directly the player faces it and falls off with distance.
 */
public final class Flash {
    private Flash() {}

    public static void send(ServerLevel level, double x, double y, double z, double range, int ticks, float strength) {
        Vec3 src = new Vec3(x, y, z);
        for (ServerPlayer p : level.players()) {
            double d = p.getEyePosition().distanceTo(src);
            if (d > range) continue;
            Vec3 to = src.subtract(p.getEyePosition()).normalize();
            // Both vectors are unit length, so the dot product is the cosine of the angle to the
            // source.
            double look = p.getLookAngle().dot(to);            // +1 = staring straight at it
            if (look < 0.25) continue;                         // looking too far away: no flash
            // Facing scales 0 to 1 between a dot of 0.25 and 0.75; distance halves the strength at
            // the edge. Dot 0.5 at half range with strength 0.5 gives 0.5*0.5*0.75 = 0.1875.
            float s = (float) (strength * Math.min(1.0, (look - 0.25) / 0.5) * (1.0 - 0.5 * (d / range)));
            // Every player that passes the checks gets at least 0.15, even at the range edge.
            PacketDistributor.sendToPlayer(p, new FlashPayload(ticks, Math.max(0.15f, s)));
        }
    }
}
