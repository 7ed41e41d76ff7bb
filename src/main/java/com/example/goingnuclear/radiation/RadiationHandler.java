package com.example.goingnuclear.radiation;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.item.HazmatArmorItem;
import com.example.goingnuclear.net.DosePayload;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.world.Fallout;

import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player-facing radiation: sample ambient dose rate around the player, apply it
 * through suit protection into the banked dose, and punish overexposure with
 * escalating sickness.
 */
public final class RadiationHandler {
    private RadiationHandler() {}

    /** Beta dose-rate constant per MBq, applied like the gamma constant. */
    private static final double BETA_CONSTANT = 6.0e-7;
    /** Inhaled alpha dose-rate constant per MBq of carried dust. */
    private static final double ALPHA_INHALED_CONSTANT = 2.0e-7;
    /** Assumed "carry" distance for items held/worn, metres. */
    private static final double CARRY_DISTANCE = 0.5;
    /** Half-size of the cube scanned for radioactive blocks. */
    private static final int ORE_SCAN_RADIUS = 6;

    /** A dose-rate sample in microSieverts per hour, split by channel. */
    public record Exposure(double gamma, double beta, double inhaled) {
        public double ambient() {
            return gamma + beta + inhaled;
        }
    }

    // --- sampling ----------------------------------------------------------

    /** Sum a per-suit property across worn pieces, capped at 1 (full protection). */
    private static double suitSum(Player player, ToDoubleFunction<HazmatArmorItem.Suit> value) {
        double sum = 0;
        // Only the four armor slots count; held items never add protection even if they are hazmat
        // pieces.
        for (var slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).getItem() instanceof HazmatArmorItem armor) {
                sum += value.applyAsDouble(armor.suit());
            }
        }
        // Capped so that 1 minus protection never goes negative in the effective dose, which would
        // subtract dose instead of adding it.
        return Math.min(1.0, sum);
    }

    /**
     * Alpha protection only comes from a hazmat helmet: without one it is zero,
     * with one it is at least half.
     */
    public static double alphaProtection(Player player) {
        if (!(player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof HazmatArmorItem)) return 0;
        // The 0.5 floor applies even when the helmet's own alpha value is lower, so any hazmat
        // helmet halves inhaled dose.
        return Math.max(0.5, suitSum(player, s -> s.alpha));
    }

    public static double betaProtection(Player player) {
        return suitSum(player, s -> s.beta);
    }

    public static double gammaProtection(Player player) {
        return suitSum(player, s -> s.gamma);
    }

    /** Average of beta and gamma protection, 0..1. */
    public static float protection(Player player) {
        // Each input is already capped at 1, so the result stays within 0..1.
        return (float) ((betaProtection(player) + gammaProtection(player)) / 2.0);
    }

    /**
     * Ambient dose-rate sample at a position (μSv/h), split into channels.
     * Dose rate, not stored dose itself.
     */
    public static Exposure exposure(Player player) {
        Level level = player.level();
        long now = level.getGameTime();
        double scale = Config.DOSE_TIME_SCALE.get();
        double gamma = 0, beta = 0, inhaled = 0;

        // Carried items: inventory + offhand.
        if (Config.ITEM_RADIATION.get()) {
            // Every carried stack is treated as sitting at the same fixed distance: 0.5 m gives r2
            // = 0.25, so each source counts four times its 1 m rate, with no shielding.
            double r2 = CARRY_DISTANCE * CARRY_DISTANCE;
            for (Iterable<ItemStack> stacks : List.of(
                    player.getInventory().items, player.getInventory().offhand)) {
                for (ItemStack stack : stacks) {
                    RadioSources.Emission e = RadioSources.of(stack, now);
                    if (e.isNone()) continue;
                    double mbq = e.activityBq() / 1e6;
                    gamma += RadiationPhysics.GAMMA_CONSTANT * scale * mbq * e.gamma() / r2;
                    beta += BETA_CONSTANT * scale * mbq * e.beta() / r2;
                    // Alpha only reaches the player through inhaled dust and ignores distance, so
                    // it is not divided by r2.
                    if (e.dust()) inhaled += ALPHA_INHALED_CONSTANT * scale * mbq * e.alpha();
                }
            }
        }

        // World sources: radioactive blocks in a 6-block scan + nearby block entities.
        Vec3 eye = player.getEyePosition();
        // Block scanning is gated by the same item-radiation switch as carried items.
        if (Config.ITEM_RADIATION.get()) {
            BlockPos origin = player.blockPosition();
            int r = ORE_SCAN_RADIUS;
            // A radius of 6 scans a 13 by 13 by 13 cube, which is 2197 block lookups per sample.
            for (BlockPos pos : BlockPos.betweenClosed(
                    origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
                BlockState state = level.getBlockState(pos);
                RadioSources.Emission e = RadioSources.ofBlock(state.getBlock());
                if (e.isNone()) continue;
                double[] d = pointSource(level, e, Vec3.atCenterOf(pos), eye, scale);
                gamma += d[0]; beta += d[1];
            }
            // Block entities implementing RadioactiveSource in loaded chunks nearby.
            int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
            // The 3 by 3 chunks around the player reach at least 16 blocks in every direction, so
            // the 24-block cut below can clip some sources in one direction only.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // getChunkNow returns null for chunks that are not loaded; skipping them
                    // avoids forcing a chunk load from a player tick.
                    var chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
                    if (chunk == null) continue;
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        if (!(be instanceof RadioactiveSource rs)) continue;
                        // distSqr is measured between block positions, so the limit is 24 blocks
                        // to the player's feet, not to the eye.
                        if (be.getBlockPos().distSqr(origin) > 24 * 24) continue;
                        RadioSources.Emission e = rs.emission();
                        if (e.isNone()) continue;
                        double[] d = pointSource(level, e, Vec3.atCenterOf(be.getBlockPos()), eye, scale);
                        gamma += d[0]; beta += d[1];
                    }
                }
            }
        }

        // Fallout: contaminated ground in the overworld.
        if (level instanceof ServerLevel sl
                && sl.dimension() == Level.OVERWORLD) {
            // Fallout is read as a dose rate that is already in field units, so only the time
            // scale and sky factor apply.
            double c = Fallout.get(sl).at(player.getX(), player.getZ());
            if (c > 0) {
                boolean exposedToSky = level.canSeeSky(player.blockPosition().above());
                gamma += c * scale * (exposedToSky ? 1.0 : 0.2); // walls & roofs help a lot
            }
        }

        // Live reactors: gamma from the core, attenuated by geometry, squared falloff.
        for (ReactorControllerBlockEntity reactor
                : Radiation.nearbyReactors(level, player.blockPosition(), 64.0)) {
            Vec3 center = Vec3.atCenterOf(reactor.getBlockPos());
            // A floor of 1 m keeps the divisor from reaching zero when the eye is inside the core
            // block.
            double dist = Math.max(1.0, center.distanceTo(eye));
            double t = RadiationPhysics.transmission(level, center, eye,
                    RadiationPhysics.RadiationType.GAMMA);
            // Map the core radiation value to a field value at a distance.
            gamma += reactor.getRadiation() * 5.0 / (dist * dist) * t;
        }

        return new Exposure(gamma, beta, inhaled);
    }

    /** {gamma, beta} dose-rate contribution of one point source at {@code from}, measured at {@code to}. */
    private static double[] pointSource(Level level, RadioSources.Emission e,
                                        Vec3 from, Vec3 to, double scale) {
        // The MIN_DISTANCE floor keeps a source in the player's own block from blowing up to
        // infinity.
        double dist = Math.max(RadiationPhysics.MIN_DISTANCE, from.distanceTo(to));
        double mbq = e.activityBq() / 1e6;
        double tg = RadiationPhysics.transmission(level, from, to,
                RadiationPhysics.RadiationType.GAMMA);
        double tb = RadiationPhysics.transmission(level, from, to,
                RadiationPhysics.RadiationType.BETA);
        double gamma = RadiationPhysics.GAMMA_CONSTANT * scale * mbq * e.gamma() / (dist * dist) * tg;
        double beta = BETA_CONSTANT * scale * mbq * e.beta() / (dist * dist) * tb;
        return new double[]{gamma, beta};
    }

    // --- server tick: banking + sickness ------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // This runs on the server only, once a second (every 20 ticks); the dose maths below
        // assumes exactly one sample per second.
        if (player.level().isClientSide || player.tickCount % 20 != 0) return;
        // Creative and spectator players show zero readings but keep their banked dose unchanged.
        if (player.isCreative() || player.isSpectator()) {
            player.setData(RadiationAttachments.AMBIENT_USV.get(), 0f);
            player.setData(RadiationAttachments.EFFECTIVE_USV.get(), 0f);
            return;
        }

        Exposure ex = exposure(player);
        double effective =
                ex.gamma() * (1 - gammaProtection(player))
                + ex.beta() * (1 - betaProtection(player))
                + ex.inhaled() * (1 - alphaProtection(player));

        // Bank: dose in mSv accrues from effective μSv/h once per second.
        float dose = player.getData(RadiationAttachments.DOSE_MSV.get());
        // μSv/h over 1000 gives mSv/h, yet it is added every second as mSv, so 1000 μSv/h
        // effective banks 1 mSv per second before recovery.
        dose += (float) (effective / 1000.0) - Config.DOSE_RECOVERY_MSV_PER_SECOND.get().floatValue();
        double half = Config.DOSE_HALF_LIFE_SECONDS.get();
        if (half > 0) {
            // Applying the factor 0.5^(1/half) once a second halves the dose every half seconds; a
            // half-life of 0 or less turns this decay off.
            dose *= (float) Math.pow(0.5, 1.0 / half); // biological repair
        }
        // Clamped after recovery and decay, so the dose never drops below zero.
        dose = Math.max(0, dose);

        player.setData(RadiationAttachments.AMBIENT_USV.get(), (float) ex.ambient());
        player.setData(RadiationAttachments.EFFECTIVE_USV.get(), (float) effective);
        player.setData(RadiationAttachments.DOSE_MSV.get(), dose);
        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new DosePayload((float) ex.ambient(), (float) effective, dose));
        }

        // Sickness uses the stored dose, not the current rate, so symptoms continue after the
        // player leaves the field until the dose decays.
        applySickness(player, dose);
        applyLeadSlowdown(player);
    }

    private static void applySickness(Player player, float doseMsv) {
        if (doseMsv >= 100) { // early symptoms
            // Effects last longer than the 20-tick cadence, so they stay on without a break while
            // the threshold holds.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, doseMsv >= 1000 ? 1 : 0, false, true, true));
        }
        if (doseMsv >= 1000) { // acute
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, 1, false, false, true));
        }
        if (doseMsv >= 4000) { // LD50
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, doseMsv >= 6000 ? 1 : 0, false, true, true));
        }
    }

    /** Acute radiation syndrome: from 1000 mSv on, healing is cancelled. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof Player p
                && p.getData(RadiationAttachments.DOSE_MSV.get()) >= 1000) {
            // This matches the 1000 mSv acute threshold in applySickness; change both together.
            event.setCanceled(true);
        }
    }

    // --- lead suit modifier -------------------------------------------------

    private static final ResourceLocation LEAD_SLOWDOWN =
            ResourceLocation.fromNamespaceAndPath("goingnuclear", "lead_suit_slowdown");

    private static void applyLeadSlowdown(Player player) {
        var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        double slow = leadSlowdown(player);
        // The modifier is removed every second and added again, so taking armor off clears it
        // within a second and values never stack.
        speed.removeModifier(LEAD_SLOWDOWN);
        if (slow > 0) {
            // Slowdowns are summed without a cap; a total of 1 or more brings movement speed to
            // zero or below.
            speed.addTransientModifier(new AttributeModifier(LEAD_SLOWDOWN, -slow,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static double leadSlowdown(Player player) {
        double sum = 0;
        for (var slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).getItem() instanceof HazmatArmorItem armor) {
                sum += armor.suit().slowdown;
            }
        }
        return sum;
    }
}
