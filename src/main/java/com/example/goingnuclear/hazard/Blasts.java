package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Explosion effects shared by reactor, steam and chain accidents. */
public final class Blasts {
    private Blasts() {}

    /** A deep rumble for every player within {@code range}, louder the closer they are; never damages blocks. */
    public static void rumble(ServerLevel level, double x, double y, double z, float power, double range) {
        for (ServerPlayer p : level.players()) {
            // Euclidean distance so the range check and the falloff below use blocks, not squared
            // blocks.
            double d = Math.sqrt(p.distanceToSqr(x, y, z));
            if (d > range) continue;
            // Volume falls linearly to zero at the range edge but is floored at 0.6, so even far
            // players hear it; power 4 at half range gives 4*1.5*0.5 = 3.0.
            float vol = (float) Math.max(0.6, power * 1.5 * (1.0 - d / range));
            p.playNotifySound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.AMBIENT,
                    vol, 0.35f);
            // A second, quieter higher-pitched layer under the explosion sound, at 60% of the
            // first volume.
            p.playNotifySound(net.minecraft.sounds.SoundEvents.WARDEN_SONIC_BOOM, net.minecraft.sounds.SoundSource.AMBIENT,
                    vol * 0.6f, 0.55f);
        }
    }

    /**
     * Steam blast: a vapor cloud, a flash, a deep rumble and a quenching hiss. The explosion itself
     * never breaks blocks.
     */
    public static void steamExplosion(ServerLevel level, double x, double y, double z, float power, boolean contained) {
        // Interaction NONE keeps terrain intact whatever the power; a contained blast is also
        // capped at 1.5.
        level.explode(null, x, y, z, contained ? 1.5f : power, Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 1, z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CLOUD, x, y + 1, z, 140, 3.0, 2.0, 3.0, 0.25);
        level.sendParticles(ParticleTypes.POOF, x, y + 1, z, 60, 2.5, 1.5, 2.5, 0.2);
        level.sendParticles(ParticleTypes.FLASH, x, y + 1.5, z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FALLING_WATER, x, y + 2, z, 60, 3.0, 1.0, 3.0, 0.1);
        // Fixed power and range, independent of the power argument, which only sizes the
        // explosion.
        rumble(level, x, y, z, 2.5f, 200);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                net.minecraft.sounds.SoundSource.BLOCKS, 6.0f, 0.4f);
    }

    /**
     * Hydrogen detonation: a block-breaking explosion (unless contained), a fireball, a big rumble
     * and a flash for players looking at it. When not contained, up to 18 shell cells of the box are
     * thrown outward as falling blocks.
     */
    public static void hydrogenBlast(ServerLevel level, double x, double y, double z, float power, boolean contained,
            BlockPos boxMin, BlockPos boxMax) {
        level.explode(null, x, y, z, contained ? 1.5f : power,
                contained ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.BLOCK);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 1, z, 3, 2.0, 1.0, 2.0, 0);
        level.sendParticles(ParticleTypes.FLASH, x, y + 2, z, 1, 0, 0, 0, 0);
        // Sends the whiteout to players within 250 blocks who face the blast, for 45 ticks.
        Flash.send(level, x, y + 2, z, 250, 45, 0.5f);
        level.sendParticles(ParticleTypes.FLAME, x, y + 2, z, 120, 3.5, 2.0, 3.5, 0.18);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 3, z, 90, 4.0, 3.0, 4.0, 0.12);
        level.sendParticles(ParticleTypes.LAVA, x, y + 2, z, 30, 3.0, 2.0, 3.0, 0.4);
        rumble(level, x, y, z, 4.0f, 300);
        // Everything above runs even when contained; only the block-breaking shell throw is
        // skipped.
        if (contained) return; // containment held the detonation

        // Collect the remaining solid shell cells (top layers and side walls of the box) and throw a
        // random selection of them outward as falling blocks that drop no items.
        java.util.List<BlockPos> shell = new java.util.ArrayList<>();
        // betweenClosed reuses one mutable position, so each kept entry must be copied with
        // immutable().
        for (BlockPos p : BlockPos.betweenClosed(boxMin, boxMax)) {
            BlockState s = level.getBlockState(p);
            // Reads state after the explosion, so cells it already destroyed are not thrown.
            if (s.isAir() || s.liquid()) continue;
            // Shell means the top two layers plus the four side walls; interior cells below the
            // top are kept.
            if (p.getY() >= boxMax.getY() - 1 || p.getX() == boxMin.getX() || p.getX() == boxMax.getX()
                    || p.getZ() == boxMin.getZ() || p.getZ() == boxMax.getZ()) {
                shell.add(p.immutable());
            }
        }
        // At most 18 blocks; fewer when the shell has fewer solid cells, and none on an empty
        // list.
        int n = Math.min(shell.size(), 18);
        for (int i = 0; i < n; i++) {
            // Removing the picked entry guarantees no cell is thrown twice.
            BlockPos p = shell.remove(level.random.nextInt(shell.size()));
            BlockState s = level.getBlockState(p);
            // fall() replaces the block in the world with the entity, so the cell is emptied.
            net.minecraft.world.entity.item.FallingBlockEntity fb = net.minecraft.world.entity.item.FallingBlockEntity.fall(level, p, s);
            Vec3 out = new Vec3((p.getX() + 0.5) - x, 0, (p.getZ() + 0.5) - z);
            // A cell straight above or below the centre has no horizontal direction, so a random
            // one is used instead of normalizing a near-zero vector.
            out = out.lengthSqr() < 0.01 ? new Vec3(level.random.nextDouble() - 0.5, 0, level.random.nextDouble() - 0.5).normalize() : out.normalize();
            double v = 0.5 + level.random.nextDouble() * 0.9;
            fb.setDeltaMovement(out.x * v, 0.7 + level.random.nextDouble() * 0.9, out.z * v);
            fb.dropItem = false;
            // Forces the new velocity to be sent to clients immediately.
            fb.hurtMarked = true;
        }
    }

}
