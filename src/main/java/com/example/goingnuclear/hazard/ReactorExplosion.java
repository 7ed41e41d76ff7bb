package com.example.goingnuclear.hazard;

import com.example.goingnuclear.world.Fallout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Multi-minute reactor-failure explosion: an initial blast that launches the
 * reactor's blocks, rolling shock rings and a blast front, a dust column, and a
 * later, stronger final detonation.
 */
public final class ReactorExplosion {
    private static final List<ReactorExplosion> ACTIVE = new ArrayList<>();

    private final ServerLevel level;
    private final BlockPos center;
    private final BlockPos boxMin;
    private final BlockPos boxMax;
    private int age;

    /**
     * With skipSmall, age starts at 1130, so the first tick runs at 1131. Every one-off step keyed
     * to age 1, 20, 30 or 50 is skipped, because age never goes back. The finale lead-in begins at
     * age 1160, 29 ticks later.
     */
    private ReactorExplosion(ServerLevel level, BlockPos center, BlockPos boxMin, BlockPos boxMax, boolean skipSmall) {
        this.level = level;
        this.center = center;
        this.boxMin = boxMin;
        this.boxMax = boxMax;
        if (skipSmall) {
            this.age = 1130; // skip the first blast, straight to the final one's lead-in
        }
    }

    public static void start(ServerLevel level, BlockPos center, BlockPos boxMin, BlockPos boxMax, boolean skipSmall) {
        ACTIVE.add(new ReactorExplosion(level, center, boxMin, boxMax, skipSmall));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<ReactorExplosion> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ReactorExplosion e = it.next();
            // One left from a level of a server that has stopped ends there.
            if (e.level.getServer() != event.getServer() || e.tick()) it.remove();
        }
    }

    private static final int ZONE_RADIUS = 100;
    private static final int FINAL_BLAST = 1300; // ticks — final detonation happens here
    private static final int END = 2400; // total lifetime in ticks
    private double blastMult = 1.0;

    /** Who's already heard the blast (uuid -> age when they got it). */
    private final Map<UUID, Integer> heard = new HashMap<>();
    /** Who's heard the final blast (separate, harder echoes). */
    private final Map<UUID, Integer> heardFinal = new HashMap<>();

    /** Returns true when finished. */
    private boolean tick() {
        age++;
        double x = center.getX() + 0.5;
        double y = center.getY() + 0.5;
        double z = center.getZ() + 0.5;

        // Trigger moment: whiteout, initial detonation, early shock thump.
        if (age == 1) {
            Flash.send(level, x, y + 3, z, 400, 60, 0.75f);
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 8f, 0.5f);
            level.playSound(null, center, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 8f, 0.5f);
        }

        // Shock wave racing outward.
        if (age <= 40) {
            // The radius grows 2.4 per tick, reaching 98 at age 40, just inside ZONE_RADIUS.
            shockwave(x, y, z, 2 + age * 2.4);
        }

        // Launch the reactor's blocks into the air.
        if (age == 20) {
            launchReactorBlocks(x, y, z);
            level.explode(null, x, y, z, 10f, Level.ExplosionInteraction.BLOCK); // pressure blast
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 10f, 0.4f);
            // The first release is 2500, and the final blast adds 6000 more.
            Fallout.get(level).release(center, 2500.0);
            blightCrater();
        }

        // Dust column for the first 180 ticks after the blast.
        if (age >= 20 && age < 200) {
            dustColumn(x, y, z, age - 20);
        }

        // Every 10 ticks, mark the danger border so the radius stays visible.
        if (age >= 30 && age < END && (age % 10 == 0)) {
            // The border is redrawn every 10 ticks from age 30 to 2390.
            markZone(x, z);
        }

        aftershocks(x, y, z);
        extras(x, y, z);
        finale(x, y, z);

        // The finale ends at age 1560, but the zone border keeps being marked until END.
        return age >= END;
    }

    private static final DustParticleOptions CHERENKOV =
            new DustParticleOptions(new org.joml.Vector3f(0.25f, 0.8f, 1f), 2.0f);
    private static final DustParticleOptions DUST =
            new DustParticleOptions(new org.joml.Vector3f(0.45f, 0.40f, 0.33f), 3.0f);

    /** Everything that sells it as a cinematic explosion rather than a lighting event. */
    private void extras(double x, double y, double z) {
        // Fireball core flashes for the first few ticks.
        if (age <= 4) {
            level.sendParticles(ParticleTypes.FLASH, x, y + 2, z, 1, 0, 0, 0, 0);
        }

        // Main blast: emitter burst and flash.
        if (age == 20) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 2, z, 3, 3, 2, 3, 0);
            level.sendParticles(ParticleTypes.FLASH, x, y + 3, z, 1, 0, 0, 0, 0);
            // Anyone close is set on fire and takes explosion damage, falling off with distance.
            AABB burn = new AABB(x - 30, y - 15, z - 30, x + 30, y + 30, z + 30);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, burn)) {
                double d = Math.sqrt(e.distanceToSqr(x, y, z));
                // Inside 32 blocks, fire runs from 220 ticks at the core to 20 at d = 32. Damage
                // falls from 40 and never drops below 2.
                e.setRemainingFireTicks((int) (200 * (1 - d / 32)) + 20);
                e.hurt(level.damageSources().explosion(null),
                        (float) Math.max(2, 40 * (1 - d / 32)));
            }
        }
        if (age <= 40 && (age % 2 == 0)) {
            // This uses the same radius formula as the shockwave ring, so the particle shell
            // tracks it.
            double r = 2 + age * 2.4;
            int n = 40; // fibonacci sphere shell
            for (int i = 0; i < n; i++) {
                double yy = 1 - (2.0 * (i + 0.5) / n);
                double rr = Math.sqrt(1 - yy * yy);
                // 2.399963 rad is the golden angle, which spreads 40 points evenly over the
                // sphere.
                double phi = i * 2.399963;
                level.sendParticles(ParticleTypes.POOF,
                        x + Math.cos(phi) * rr * r, y + yy * r * 0.7 + 2,
                        z + Math.sin(phi) * rr * r, 1, 0.1, 0.1, 0.1, 0);
            }
        }

        // Dust ring rolling outward along the ground.
        if (age >= 20 && age < 130 && (age % 2 == 0)) {
            double r = (age - 20) * 1.0 + 6;
            for (int i = 0; i < 36; i++) {
                double a = i * 2 * Math.PI / 36 + age * 0.1;
                double px = x + Math.cos(a) * r;
                double pz = z + Math.sin(a) * r;
                // Points in unloaded chunks are skipped before the heightmap is read.
                if (level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) {
                    double py = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            (int) px, (int) pz) + 0.8;
                    level.sendParticles(DUST, px, py, pz, 2, 0.8, 0.5, 0.8, 0);
                }
            }
        }

        // Cherenkov: blue flames licking up the reactor at the center.
        if (age >= 22 && age < FINAL_BLAST && (age % 2 == 0)) {
            for (int h = 0; h < 70; h += 3) {
                if (level.random.nextInt(3) != 0) continue;
                level.sendParticles(CHERENKOV, x + (level.random.nextDouble() - 0.5),
                        y + h, z + (level.random.nextDouble() - 0.5), 1, 0.1, 0.5, 0.1, 0);
            }
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 1, z, 2, 0.8, 0.3, 0.8, 0.03);
        }

        // Scatter fires on the ground around the reactor.
        if (age == 30) {
            for (int i = 0; i < 60; i++) {
                // Offsets are -12..12. The scan starts 6 above the center and goes down 14 blocks,
                // stopping at the first air block over a solid one.
                BlockPos p = center.offset(level.random.nextInt(25) - 12, 6, level.random.nextInt(25) - 12);
                for (int dy = 0; dy < 14; dy++) {
                    BlockPos q = p.below(dy);
                    if (!level.hasChunkAt(q)) continue;
                    if (level.getBlockState(q).isAir() && level.getBlockState(q.below()).isSolid()) {
                        level.setBlock(q, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                        break;
                    }
                }
            }
        }

        // Lava spatter and constant rising smoke at the core until the final blast.
        if (age >= 30 && age < FINAL_BLAST && (age % 5 == 0)) {
            level.sendParticles(ParticleTypes.LAVA, x, y + 3, z, 3, 4, 2, 4, 0.2);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 2, z, 4, 3, 1, 3, 0.03);
        }

        // Blast front: a rolling ring of block destruction at reduced strength,
        // with sounds and knockback for players it passes.
        if (age >= 20 && age <= 180) {
            double r = (age - 20) * 2.2 + 8;
            // blastMult is a field that ringBlast reads, so it must be set before the call and
            // reset after it. shockSounds does not read it.
            blastMult = 0.45;
            ringBlast(x, y, z, r);
            blastMult = 1.0;
            shockSounds(x, y, z, r);
        }
        // Delayed echoes for each player, timed from when the wave reached them.
        for (java.util.Map.Entry<java.util.UUID, Integer> e : heard.entrySet()) {
            net.minecraft.server.level.ServerPlayer p =
                    level.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null) continue;
            // Echoes fire only on the exact tick. A player offline at that tick misses that echo
            // for good.
            int since = age - e.getValue();
            if (since == 18) {
                p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 2.5f, 0.25f);
            }
            if (since == 45) {
                p.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 1.6f, 0.3f);
            }
            if (since == 90) {
                p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 0.8f, 0.3f);
            }
        }

        // Spill contamination at random spots around the reactor.
        if (age == 50) {
            for (int i = 0; i < 8; i++) {
                Contamination.spill(level, center.offset(level.random.nextInt(51) - 25, 0,
                        level.random.nextInt(51) - 25), 400);
            }
        }
    }

    /**
     * One rolling front: carves a single RING at radius r (a couple of blocks
     * deep), strength falling off with distance so it gutters out like a real
     * blast front. Near the core the top blocks go; further out only weak
     * non-terrain blocks do, and natural terrain is left standing.
     */
    private void ringBlast(double x, double y, double z, double r) {
        // Strength falls off with radius; blastMult scales it for the reduced
        // first front and the stronger final one.
        double strength = 120.0 * blastMult / (1 + r * 0.045);
        // One point per 1.3 blocks of circumference, clamped to 30..420. At r = 8 that is 38
        // points, and the 420 cap is reached near r ≈ 87.
        int points = Math.min(420, Math.max(30, (int)(2 * Math.PI * r / 1.3)));
        int budget = 900; // blocks per ring so one wave can't eat a continent
        // The budget is shared by every point, both shells and all depths. Once it reaches zero,
        // the remaining points of this ring are skipped.
        for (int i = 0; i < points && budget > 0; i++) {
            double a = i * 2 * Math.PI / points + level.random.nextDouble() * 0.05;
            for (int k = 0; k < 2 && budget > 0; k++) { // two shells = a real front, not a sheet
                double rr = r - k * 1.6;
                int bx = (int) Math.floor(x + Math.cos(a) * rr);
                int bz = (int) Math.floor(z + Math.sin(a) * rr);
                if (!level.hasChunkAt(new BlockPos(bx, (int) y, bz))) continue;
                // top is the highest motion-blocking block in the column, so digging starts at the
                // surface.
                int top = level.getHeight(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;
                // Work down from the surface, up to five blocks deep.
                for (int dy = 0; dy < 5 && budget > 0; dy++) {
                    BlockPos pos = new BlockPos(bx, top - dy, bz);
                    net.minecraft.world.level.block.state.BlockState s = level.getBlockState(pos);
                    // Air and liquid use continue, not break, so the scan keeps going below them.
                    if (s.isAir() || s.liquid()) continue;
                    float res = s.getBlock().getExplosionResistance();
                    boolean terrain = s.is(net.minecraft.tags.BlockTags.DIRT)
                            || s.is(net.minecraft.tags.BlockTags.SAND)
                            || s.is(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD)
                            || s.is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK);
                    // Branch order matters. The near-core strip also takes terrain. Terrain that
                    // matches neither removal branch falls through and the scan keeps digging.
                    // Only a non-terrain block that held ends the column.
                    if (r < 40 && dy < 2 && res < strength * 0.4) {
                        // Near the core the front strips the top two blocks,
                        // terrain included.
                        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR
                                        .defaultBlockState(), Block.UPDATE_CLIENTS); // no drops: fragments, not loot
                        budget--;
                    } else if (!terrain && res <= strength * 0.12) {
                        // Weak building material goes; natural terrain is spared.
                        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR
                                        .defaultBlockState(), Block.UPDATE_CLIENTS);
                        budget--;
                        if (level.random.nextInt(12) == 0) {
                            level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.5,
                                    pos.getZ() + 0.5, 3, 0.4, 0.4, 0.4, 0.05);
                        }
                    } else if (!terrain) {
                        // A block that held: the front stops at this column.
                        break;
                    }
                }
                // top was read before any removal, so the dust sits at the old surface height.
                if (i % 2 == 0) { // dust splash at the front
                    level.sendParticles(DUST, bx + 0.5, top + 1.5, bz + 0.5, 1, 0.8, 1.2, 0.8, 0);
                }
            }
        }
    }

    /** Players farther than this from the center never hear the wave. */
    private static final double HEAR_RADIUS = 500.0;

    /** Layered booms and knockback for every player the wave has just passed. */
    private void shockSounds(double x, double y, double z, double r) {
        shockSounds(x, y, z, r, heard, 1.0f);
    }

    private void shockSounds(double x, double y, double z, double r, Map<UUID, Integer> heard, float loud) {
        for (net.minecraft.server.level.ServerPlayer p : level.players()) {
            // A player is recorded at most once per map, and entries are never removed. The key is
            // the UUID, so reconnecting does not make the wave play again.
            if (heard.containsKey(p.getUUID())) continue;
            // The ring's current radius passes them.
            double d = Math.sqrt((p.getX() - x) * (p.getX() - x) + (p.getZ() - z) * (p.getZ() - z));
            // Distance is horizontal only. The first front grows from 8 to 360 by age 180. The
            // final front reaches 530 by t = 200, so HEAR_RADIUS is the limit only there.
            if (d > r || d > HEAR_RADIUS) continue;
            heard.put(p.getUUID(), age);
            // Volume falls by 1 per 50 blocks: 10 at the core, and the 1.5 floor from about 425
            // blocks out. It is then scaled by loud (1.5 for the final blast).
            float vol = (float) Math.max(1.5, 10.0 - d / 50.0) * loud;
            p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, vol, 0.3f);
            p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, vol * 0.7f, 0.5f);
            // Extra layers so it reads as a wave/impact.
            p.playNotifySound(SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.AMBIENT, vol * 0.6f, 0.4f);
            p.playNotifySound(SoundEvents.IRON_GOLEM_DEATH, SoundSource.AMBIENT, vol * 0.4f, 0.25f);
            // The front actually hits you: knocked away from the core.
            p.setDeltaMovement(p.getDeltaMovement().add(
                    (p.getX() - x) / Math.max(5, d) * 0.9, 0.35, (p.getZ() - z) / Math.max(5, d) * 0.9));
            p.hurtMarked = true;
        }
    }

    /** One ring of the shock wave at radius r, with pushback and light damage. */
    private void shockwave(double x, double y, double z, double radius) {
        int points = Math.max(24, (int) (radius * 3));
        for (int i = 0; i < points; i++) {
            double a = i * 2 * Math.PI / points;
            double px = x + Math.cos(a) * radius;
            double pz = z + Math.sin(a) * radius;
            if (!level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) continue;
            double py = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) px, (int) pz) + 0.3;
            level.sendParticles(ParticleTypes.CLOUD, px, py, pz, 1, 0.3, 0.2, 0.3, 0.02);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.EXPLOSION, px, py + 0.5, pz, 1, 0.2, 0.2, 0.2, 0);
            }
        }
        // Affect entities along the ring.
        AABB box = new AABB(x - radius - 3, y - 10, z - radius - 3,
                x + radius + 3, y + 20, z + radius + 3);
        for (Entity e : level.getEntitiesOfClass(Entity.class, box)) {
            double dx = e.getX() - x, dz = e.getZ() - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only entities within 3 blocks of the ring are hit. d < 1 is skipped so dx / d and dz
            // / d never divide by near zero.
            if (Math.abs(d - radius) > 3 || d < 1) continue;
            // The push is 2.0 at the core and 1.0 at 40 blocks, floored at 0.3 from 68 blocks out.
            double push = Math.max(0.3, 2.0 - d / 40.0);
            e.setDeltaMovement(e.getDeltaMovement().add(
                    dx / d * push, 0.5, dz / d * push));
            e.hurtMarked = true;
            if (e instanceof LivingEntity living) {
                // The ring touches entities every tick, but damage lands only when age is a
                // multiple of 4.
                if (age % 4 == 0) living.hurt(level.damageSources().explosion(null), 6f);
            }
        }
    }

    /** Hurl the reactor structure's solid blocks into the air as falling blocks. */
    private void launchReactorBlocks(double cx, double cy, double cz) {
        int launched = 0;
        for (BlockPos p : BlockPos.betweenClosed(boxMin, boxMax)) {
            var s = level.getBlockState(p);
            if (s.isAir() || s.liquid()) continue;
            // The check comes before the increment, so up to 401 blocks can launch.
            if (launched > 400) break; // cap for perf, ~400 launched blocks is plenty
            launched++;
            BlockPos pos = p.immutable();
            FallingBlockEntity fb = FallingBlockEntity.fall(level, pos, s);
            // Hard outward + up vector, with jitter.
            Vec3 out = new Vec3(pos.getX() + 0.5 - cx, 0, pos.getZ() + 0.5 - cz);
            // A block directly above the center has no outward direction, so a random one is used
            // instead of normalizing a zero vector.
            if (out.lengthSqr() < 0.01) out = new Vec3(level.random.nextDouble() - 0.5, 0, level.random.nextDouble() - 0.5);
            out = out.normalize();
            double speed = 0.4 + level.random.nextDouble() * 1.1;
            fb.setDeltaMovement(out.x * speed + (level.random.nextDouble() - 0.5) * 0.4,
                    0.9 + level.random.nextDouble() * 1.4,
                    out.z * speed + (level.random.nextDouble() - 0.5) * 0.4);
            fb.dropItem = false;
            fb.hurtMarked = true;
        }
    }

    /** The smoke column above the reactor: a growing stem, flames and smoke at
        the base early on, and a mushroom crown once it is tall. */
    private void dustColumn(double x, double y, double z, int t) {
        // The column grows 0.7 blocks per tick and caps at 55 around t = 79.
        double height = Math.min(55, t * 0.7);
        // Stem: smoke scattered up to the current height.
        for (int i = 0; i < 4; i++) {
            double h = level.random.nextDouble() * height;
            double w = 1.5 + h * 0.03; // widens slightly, not a cone
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    x + (level.random.nextDouble() - 0.5) * w, y + h,
                    z + (level.random.nextDouble() - 0.5) * w, 1, 0.2, 0.3, 0.2, 0.01);
        }
        if (t < 60) {
            level.sendParticles(ParticleTypes.FLAME, x, y + 0.5, z, 6, 2.5, 1.0, 2.5, 0.05);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 6, 3.0, 1.5, 3.0, 0.04);
        }
        // The mushroom crown: blooms into an overhang once the column is tall.
        if (height > 20) {
            // The crown appears from t = 29, when height first exceeds 20. At full height its
            // radius is 3 + 35 * 0.35 ≈ 15.
            double r = 3 + (height - 20) * 0.35;
            for (int i = 0; i < 6; i++) {
                double a = level.random.nextDouble() * 2 * Math.PI;
                double rr = r * (0.6 + level.random.nextDouble() * 0.4);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        x + Math.cos(a) * rr, y + height + level.random.nextDouble() * 3,
                        z + Math.sin(a) * rr, 1, 0.3, 0.2, 0.3, 0.01);
            }
        }
    }

    /** Wither the ground at the reactor and at random surface spots around it. */
    private void blightCrater() {
        com.example.goingnuclear.world.Fallout.wither(level, center, ZONE_RADIUS);
        // Scatter extra patches within 20 blocks of the core.
        for (int i = 0; i < 200; i++) {
            int dx = level.random.nextInt(41) - 20;
            int dz = level.random.nextInt(41) - 20;
            BlockPos p = center.offset(dx, 0, dz);
            if (!level.hasChunkAt(p)) continue;
            int y = level.getHeight(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ()) - 1;
            com.example.goingnuclear.world.Fallout.wither(level, new BlockPos(p.getX(), y, p.getZ()), ZONE_RADIUS);
        }
    }

    /** Drop green particle marks along the zone's border circle (ZONE_RADIUS)
        so everyone can see where it ends. */
    private void markZone(double x, double z) {
        org.joml.Vector3f green = new org.joml.Vector3f(0.4f, 1.0f, 0.15f);
        DustParticleOptions dot = new DustParticleOptions(green, 2.5f);
        int pts = 160;
        for (int i = 0; i < pts; i++) {
            double a = i * 2 * Math.PI / pts;
            double px = x + Math.cos(a) * ZONE_RADIUS;
            double pz = z + Math.sin(a) * ZONE_RADIUS;
            if (!level.hasChunkAt(new BlockPos((int) px, 64, (int) pz))) continue;
            double py = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) px, (int) pz) + 0.5;
            // Visible curtain (count-2 burst = a thin wall).
            level.sendParticles(dot, px, py, pz, 2, 0.3, 0.3, 0.3, 0);
        }
    }

    /** Random aftershock explosions near the center, more frequent with age. */
    private void aftershocks(double x, double y, double z) {
        if (age < 140 || age >= FINAL_BLAST) return; // done before the final blast
        // At age 140 a blast comes about 1 in 90 ticks. The 1-in-18 floor is reached at age 1148.
        int every = Math.max(18, 90 - (age - 140) / 14); // more frequent with age
        if (level.random.nextInt(every) != 0) return;
        double ex = x + (level.random.nextDouble() - 0.5) * 36;
        double ez = z + (level.random.nextDouble() - 0.5) * 36;
        double ey = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                (int) ex, (int) ez) + 1;
        // Explosion of random power on the surface.
        float power = 4 + level.random.nextFloat() * 5f;
            level.explode(null, ex, ey, ez, power, Level.ExplosionInteraction.BLOCK);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, ex, ey + 1, ez, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.FLAME, ex, ey + 1, ez, 40, 2.0, 1.5, 2.0, 0.12);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, ex, ey + 2, ez, 40, 2.5, 2.0, 2.5, 0.08);
            Blasts.rumble(level, ex, ey, ez, 2.5f, 350);
            // Hurl a few burning blocks from around the impact.
            for (int i = 0; i < 5; i++) {
                BlockPos p = new BlockPos((int) ex + level.random.nextInt(7) - 3,
                        (int) ey - 1, (int) ez + level.random.nextInt(7) - 3);
                if (!level.hasChunkAt(p)) continue;
                if (level.getBlockState(p).isAir() || level.getBlockState(p).liquid()) continue;
                if (level.getBlockState(p).getDestroySpeed(level, p) < 0) continue;
                FallingBlockEntity fb = FallingBlockEntity.fall(level, p, level.getBlockState(p));
                fb.setDeltaMovement((level.random.nextDouble() - 0.5) * 1.2,
                        0.8 + level.random.nextDouble() * 1.0,
                        (level.random.nextDouble() - 0.5) * 1.2);
                fb.dropItem = false;
                fb.setRemainingFireTicks(100);
                fb.hurtMarked = true;
            }
    }

    /** Final blast: a warning lead-in from 140 ticks before FINAL_BLAST, then a
        second, stronger detonation with its own blast front, echoes and a
        taller column. */
    private void finale(double x, double y, double z) {
        // This runs for ages 1160..1560, so t below runs 0..260.
        if (age < FINAL_BLAST - 140 || age > FINAL_BLAST + 260) return;

        if (age < FINAL_BLAST) { // warning lead-in
            if (age % 15 == 0) { // heartbeat and rumble
                level.playSound(null, center, SoundEvents.WARDEN_HEARTBEAT,
                        SoundSource.BLOCKS, 6f, 0.4f);
                Blasts.rumble(level, x, y, z, 1.5f, 400);
            }
            level.sendParticles(ParticleTypes.LAVA, x, y + 3, z, 6, 5, 2, 5, 0.3);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 2, z, 6, 3, 4, 3, 0.08);
            if (age % 4 == 0) {
                for (int h = 0; h < 90; h += 2) { // cherenkov fully tall now
                    level.sendParticles(CHERENKOV, x + (level.random.nextDouble() - 0.5) * 2,
                            y + h, z + (level.random.nextDouble() - 0.5) * 2, 1, 0.2, 0.5, 0.2, 0);
                }
            }
            return;
        }

        int t = age - FINAL_BLAST;
        if (t == 0) { // THE BLAST — bigger ball, bigger shock, real dig-outs
            Flash.send(level, x, y + 6, z, 600, 80, 0.95f);
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 12f, 0.3f);
            // Fireball: a stack of fresh flashes tall enough to see from a hill.
            for (int i = 0; i < 6; i++) {
                level.sendParticles(ParticleTypes.FLASH, x + (level.random.nextDouble() - 0.5) * 10,
                        y + 4 + i * 3, z + (level.random.nextDouble() - 0.5) * 10, 1, 0, 0, 0, 0);
            }
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 4, z, 10, 8, 4, 8, 0);
            // Launch about a third of the blocks around the core as burning debris.
            int launched = 0;
            for (BlockPos p : BlockPos.betweenClosed(
                    center.offset(-14, -2, -14), center.offset(14, 10, 14))) {
                var s = level.getBlockState(p);
                // Past the 450 cap this is continue, not break, so the loop still visits every
                // position in the 29 x 13 x 29 box.
                if (s.isAir() || s.liquid() || launched >= 450) continue;
                if (level.random.nextInt(3) != 0) continue; // about one in three
                if (s.getDestroySpeed(level, p) < 0) continue; // unbreakable blocks stay
                BlockPos q = p.immutable();
                FallingBlockEntity fb = FallingBlockEntity.fall(level, q, s);
                Vec3 out = new Vec3(q.getX() + 0.5 - x, 0, q.getZ() + 0.5 - z);
                out = out.lengthSqr() < 0.01
                        ? new Vec3(level.random.nextDouble() - 0.5, 0, level.random.nextDouble() - 0.5).normalize()
                        : out.normalize();
                double v = 0.6 + level.random.nextDouble() * 1.6;
                fb.setDeltaMovement(out.x * v, 1.0 + level.random.nextDouble() * 1.8, out.z * v);
                fb.dropItem = false;
                fb.setRemainingFireTicks(160);
                fb.hurtMarked = true;
                launched++;
            }
            // Then the pressure blast shreds whatever stands.
            level.explode(null, x, y, z, 30f, Level.ExplosionInteraction.BLOCK);
            Fallout.get(level).release(center, 6000.0);
            // Everyone near it burns and takes a real hit, falling off with distance.
            AABB burn = new AABB(x - 60, y - 20, z - 60, x + 60, y + 50, z + 60);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, burn)) {
                double d = Math.sqrt(e.distanceToSqr(x, y, z));
                e.setRemainingFireTicks((int) (300 * (1 - d / 64)) + 20);
                e.hurt(level.damageSources().explosion(null),
                        (float) Math.max(3, 60 * (1 - d / 64)));
            }
            level.sendParticles(ParticleTypes.FLAME, x, y + 4, z, 300, 8.0, 5.0, 8.0, 0.35);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 6, z, 300, 9.0, 6.0, 9.0, 0.2);
            Blasts.rumble(level, x, y, z, 8f, 600);
        }

        // Second, stronger blast front for 200 ticks.
        blastMult = 2.4;
        // The final front grows 2.6 blocks per tick from 10, reaching 530 at t = 200.
        double r = t * 2.6 + 10;

        if (t <= 200) {
            ringBlast(x, y, z, r);
            shockSounds(x, y, z, r, heardFinal, 1.5f);
        }
        blastMult = 1.0;
        // Bigger layered booms were fired inside shockSounds (heardFinal volumes);
        // add timed echoes for the final blast specifically.
        for (java.util.Map.Entry<java.util.UUID, Integer> e : heardFinal.entrySet()) {
            net.minecraft.server.level.ServerPlayer p =
                    level.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null) continue;
            int since = age - e.getValue();
            if (since == 14) p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 4f, 0.22f);
            if (since == 40) p.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 2.5f, 0.25f);
            if (since == 80) p.playNotifySound(SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 1.2f, 0.25f);
            if (since == 130) p.playNotifySound(SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 1.5f, 0.2f);
        }
        // The dust column climbs again — twice as tall and thicker than before.
        if (t < 220) bigColumn(x, y, z, t);
        if (t < 150 && (t % 2 == 0)) {
            double sr = t * 1.8 + 8;
            for (int i = 0; i < 48; i++) {
                double a = i * 2 * Math.PI / 48 + t * 0.07;
                double px = x + Math.cos(a) * sr;
                double pz = z + Math.sin(a) * sr;
                if (level.hasChunkAt(new BlockPos((int) px, (int) y, (int) pz))) {
                    double py = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            (int) px, (int) pz) + 1.0;
                    level.sendParticles(DUST, px, py, pz, 3, 1.2, 0.8, 1.2, 0);
                }
            }
        }
    }

    /** Towering second column after the final blast — twice the first one. */
    private void bigColumn(double x, double y, double z, int t) {
        // The column grows 1.2 blocks per tick, capping at 110 around t = 92. The crown starts at
        // t = 34, when height passes 40.
        double height = Math.min(110, t * 1.2);
        for (int i = 0; i < 8; i++) {
            double h = level.random.nextDouble() * height;
            double w = 3 + h * 0.06;
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    x + (level.random.nextDouble() - 0.5) * w, y + h,
                    z + (level.random.nextDouble() - 0.5) * w, 1, 0.3, 0.4, 0.3, 0.015);
        }
        if (t < 80) { // fireball heart still hot
            level.sendParticles(ParticleTypes.FLAME, x, y + 1, z, 12, 5.0, 2.0, 5.0, 0.08);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 2, z, 12, 6.0, 3.0, 6.0, 0.06);
        }
        if (height > 40) { // mushroom crown, taller and wider
            double r = 6 + (height - 40) * 0.5;
            for (int i = 0; i < 14; i++) {
                double a = level.random.nextDouble() * 2 * Math.PI;
                double rr = r * (0.55 + level.random.nextDouble() * 0.45);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        x + Math.cos(a) * rr, y + height + level.random.nextDouble() * 6 - 2,
                        z + Math.sin(a) * rr, 1, 0.4, 0.3, 0.4, 0.01);
            }
            // Churn between crown and sky so the top reads as boiling, not flat.
            for (int i = 0; i < 10; i++) {
                double a = i * 2 * Math.PI / 10 + t * 0.05;
                level.sendParticles(ParticleTypes.CLOUD, x + Math.cos(a) * r,
                        y + height - 4, z + Math.sin(a) * r, 1, 0.6, 0.6, 0.6, 0);
            }
        }
    }

}
