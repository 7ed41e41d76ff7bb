// Stand-in for Minecraft's AreaEffectCloud: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

// As in the game: after a 20-tick wait, every 5 ticks each living thing inside the radius
// (and not touched in the last 20 ticks) gets the effects; the cloud lasts its duration.
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3, radiusPerTick;
    private int duration = 600;
    private final int waitTime = 20;

    public AreaEffectCloud(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
        height = 0.5f;
    }

    public void setRadius(float radius) { this.radius = radius; width = radius * 2; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (tickCount >= waitTime + duration) { discard(); return; }
        if (tickCount < waitTime) return;
        setRadius(radius + radiusPerTick);
        if (radius < 0.5f) { discard(); return; }
        if (tickCount % 5 != 0) return;
        victims.values().removeIf(until -> tickCount >= until);
        AABB box = new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + height, getZ() + radius);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box)) {
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            // Unlike the game, nothing checks whether the entity can be affected by potions.
            if (victims.containsKey(e) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(e, tickCount + 20);
            for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m.getEffect(), m.getDuration(), m.getAmplifier()));
        }
    }
}
