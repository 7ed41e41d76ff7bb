/*
 * Keeps a Create multiblock tank that stores only steam and, once a second, turns some of that
 * steam into water held in a second, water-only tank. Handlers, tooltip, burning and condensation
 * all work on the controller block's state through controllerTank, and parts that are not the
 * controller skip the tick. tick drives two timers: burnNearby every 10 game ticks and condense
 * every 20. condense pushes the rate and heated flag to clients only when they change.
 * setController moves a part's water to its new controller before the superclass call, and
 * read/write save the water tank beside the superclass data.
 */
package com.example.goingnuclear.machine;

import com.example.goingnuclear.hazard.Condensation;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Steam tank. Stores only steam, which slowly condenses into a separate water slot unless the
 * tank is heated from below.
 *
 * <ul>
 *   <li>Sides and top take steam in and give steam out; water can be drained there by asking
 *       for water explicitly.</li>
 *   <li>The bottom yields the condensed water.</li>
 *   <li>A tank holding steam burns living entities that touch its shell.</li>
 * </ul>
 */
public class LeadTankBlockEntity extends FluidTankBlockEntity {

    /**
     * Holds the condensed water. It starts with capacity 1 and is resized by condense,
     * setController and read. Its validator accepts only water, so steam or any other fluid can
     * never fill it.
     */
    private final FluidTank condensate = new FluidTank(1, fs -> fs.getFluid() == Fluids.WATER);
    /**
     * Amount condensed in the last one-second check, in whole mB, kept as a float for the tooltip
     * and synced to clients.
     */
    private float condenseRate; // condensate mB/s
    /**
     * True when Condensation.heatedBelow found heat under the tank at the last check; a heated
     * tank does not condense at all.
     */
    private boolean heated;
    /**
     * Carries the fractional mB left between condense calls so slow rates still add up. For
     * example, 0.4 mB/s gives 1 mB roughly every two and a half seconds.
     */
    private double condenseAcc;

    public LeadTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected SmartFluidTank createInventory() {
        // This is the steam tank: its validator accepts only the registered steam fluid, so fills
        // of any other fluid are rejected.
        return new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged) {
            @Override
            public boolean isFluidValid(FluidStack stack) {
                return stack.getFluid() == ModFluids.STEAM.get();
            }
        };
    }

    private LeadTankBlockEntity controllerTank() {
        // Returns null both when there is no controller and when the controller is not a lead
        // tank, since instanceof fails in either case.
        return getControllerBE() instanceof LeadTankBlockEntity c ? c : null;
    }

    /** The piped-steam handler (side handler). Null if the controller isn't a lead tank. */
    @Nullable
    public IFluidHandler leadHandler() {
        return leadHandler(null);
    }

    @Nullable
    public IFluidHandler leadHandler(@Nullable Direction side) {
        // Handlers always come from the controller, so every part of the multiblock exposes the
        // same two tanks. DOWN gets the water outlet; every other side, and null, gets the steam
        // handler.
        LeadTankBlockEntity c = controllerTank();
        if (c == null) return null;
        return side == Direction.DOWN ? c.bottomHandler : c.sideHandler;
    }

    // Side/top: steam in and out; water only when asked for by fluid.
    private final IFluidHandler sideHandler = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return tankInventory.getFluid(); }
        @Override public int getTankCapacity(int t) { return tankInventory.getCapacity(); }
        @Override public boolean isFluidValid(int t, FluidStack s) { return tankInventory.isFluidValid(s); }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return tankInventory.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only a drain that names water reaches the condensate. Any other named fluid goes to
            // the steam tank.
            if (resource.getFluid() == Fluids.WATER) {
                return condensate.drain(resource, action);
            }
            return tankInventory.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Drains by amount take only steam, so a generic pull from a side never removes water.
            return tankInventory.drain(maxDrain, action);
        }
    };

    // Bottom: water out, steam not extractable. Fills still go into the steam tank.
    private final IFluidHandler bottomHandler = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int t) { return condensate.getFluid(); }
        @Override public int getTankCapacity(int t) { return condensate.getCapacity(); }
        // Reports steam validity because fills here go into the steam tank, even though
        // getFluidInTank shows the water.
        @Override public boolean isFluidValid(int t, FluidStack s) { return tankInventory.isFluidValid(s); }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return tankInventory.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Any fluid other than water returns empty, so steam can never leave through the
            // bottom.
            return resource.getFluid() == Fluids.WATER ? condensate.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return condensate.drain(maxDrain, action);
        }
    };

    @Override
    public void setController(BlockPos controller) {
        // Runs only on the server and only when this part holds water; a part that stays its own
        // controller keeps its water.
        if (level != null && !level.isClientSide && !condensate.isEmpty()) {
            // If the new controller is not loaded or is not a lead tank, the water stays in this
            // part.
            if (controller != null && !controller.equals(getBlockPos())
                    && level.getBlockEntity(controller) instanceof LeadTankBlockEntity next) {
                // Grows the target's capacity to fit both amounts so the fill below loses nothing.
                // Example: a target with capacity 8000 holding 7000, plus 3000 from here, becomes
                // capacity 10000.
                next.condensate.setCapacity(Math.max(next.condensate.getCapacity(),
                        next.condensate.getFluidAmount() + this.condensate.getFluidAmount()));
                next.condensate.fill(condensate.getFluid().copy(), IFluidHandler.FluidAction.EXECUTE);
                // Empties this part so the moved water is not counted twice.
                condensate.setFluid(FluidStack.EMPTY);
                next.setChanged();
            }
        }
        // The transfer runs before the superclass call, while this part still holds its water.
        super.setController(controller);
    }

    /**
     * These accessors read this block's own fields, not the controller's, unlike the tooltip.
     */
    public FluidStack condensate() {
        return condensate.getFluid();
    }

    public boolean hasWindow() {
        return window;
    }

    public int condensateCapacity() {
        return condensate.getCapacity();
    }

    @Override
    public void tick() {
        super.tick();
        // Only the controller on the server runs the timers, so a multiblock burns and condenses
        // once per interval rather than once per block.
        if (level == null || level.isClientSide || !isController()) return;
        long t = level.getGameTime();
        // Every 10 game ticks, which is twice a second at the normal 20 ticks per second, for
        // contact damage; every 20 ticks for condensation.
        if (t % 10 == 0) {
            burnNearby();
        }
        if (t % 20 == 0) {
            condense();
        }
    }

    private void condense() {
        // Water capacity follows the current steam capacity each second, so it tracks the tank's
        // resizing.
        condensate.setCapacity(tankInventory.getCapacity());
        boolean wasHeated = heated;
        heated = Condensation.heatedBelow(level, getBlockPos(), width);
        int volume = width * width * height;
        // A heated tank condenses nothing; otherwise the rate depends on the tank's volume in
        // blocks and on the ice around it.
        double rate = heated ? 0
                : Condensation.ratePerSecond(volume, Condensation.iceAround(level, getBlockPos(), width, height));

        int steam = tankInventory.getFluidAmount();
        int room = condensate.getCapacity() - condensate.getFluidAmount();
        // Never accrues more in one step than the steam currently present.
        condenseAcc += Math.min(rate, steam);
        // Example: a rate of 2.5 with plenty of steam and room gives 2 mB in the first second,
        // keeping 0.5, and 3 mB in the next. Lack of room or steam caps the result.
        int mb = Math.min((int) condenseAcc, Math.min(steam, room));
        // Only the fraction survives: whole mB that could not move for lack of room or steam are
        // dropped rather than saved for later.
        condenseAcc -= (int) condenseAcc;
        if (mb > 0) {
            tankInventory.drain(mb, IFluidHandler.FluidAction.EXECUTE);
            condensate.fill(new FluidStack(Fluids.WATER, mb), IFluidHandler.FluidAction.EXECUTE);
            // Occasional drips from the roof while steam condenses.
            if (level instanceof ServerLevel sl && level.random.nextInt(3) == 0) {
                BlockPos p = getBlockPos();
                sl.sendParticles(ParticleTypes.FALLING_WATER,
                        p.getX() + level.random.nextDouble() * width,
                        p.getY() + height,
                        p.getZ() + level.random.nextDouble() * width,
                        2, 0.1, 0, 0.1, 0);
            }
        }

        // Above 80% full, steam visibly and audibly vents from the top.
        float fill = (float) tankInventory.getFluidAmount() / Math.max(1, tankInventory.getCapacity());
        if (fill > 0.80f && level instanceof ServerLevel sl) {
            BlockPos p = getBlockPos();
            // Particle count grows with fill: 2 just over 80%, 6 at 90%, 10 when full. Spread
            // follows tank width and speed rises with fill. The Math.max above avoids dividing by
            // zero on a zero-capacity tank.
            int n = 2 + Math.round((fill - 0.80f) * 40) ;
            sl.sendParticles(ParticleTypes.CLOUD,
                    p.getX() + width * 0.5, p.getY() + height + 0.1, p.getZ() + width * 0.5,
                    n, width * 0.25, 0.05, width * 0.25, 0.04 + 0.06 * fill);
            // The hiss plays on about one check in three, and gets louder as the tank fills, up to
            // volume 0.7 when full.
            if (level.random.nextInt(3) == 0) {
                sl.playSound(null, p.offset(0, height, 0), ModSounds.STEAM_HISS.get(),
                        SoundSource.BLOCKS, 0.30f + fill * 0.40f, 0.9f + level.random.nextFloat() * 0.2f);
            }
        }
        float newRate = mb;
        // Syncs only on a change to avoid sending data every second. setChanged still runs every
        // time so the new amounts are saved.
        if (newRate != condenseRate || heated != wasHeated) {
            condenseRate = newRate;
            sendData();
        }
        setChanged();
    }

    private void burnNearby() {
        // A tank with no steam does no harm.
        if (tankInventory.getFluidAmount() <= 0) return;
        BlockPos p = getBlockPos();
        // Anything standing right up against the shell takes damage; the box is kept tight.
        AABB box = new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + width, p.getY() + height, p.getZ() + width)
                .inflate(0.12);
        // Fire-immune entities are skipped. Every other living entity in the box takes 1.5
        // hot-floor damage per check, which is twice a second.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, box, e -> !e.fireImmune());
        for (LivingEntity e : victims) {
            e.hurt(level.damageSources().hotFloor(), 1.5f);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean shown = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        LeadTankBlockEntity c = controllerTank();
        // Without a lead-tank controller, only the superclass tooltip is shown.
        if (c == null) return shown;

        tooltip.add(Component.literal("    ")
                .append(Component.translatable("tank.goingnuclear.condensate").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": " + c.condensate.getFluidAmount() + " mB").withStyle(ChatFormatting.AQUA)));
        // The heated line takes precedence. The condensing line appears only when something
        // condensed in the last check, shown as whole mB per second.
        if (c.heated) {
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable("tank.goingnuclear.heated").withStyle(ChatFormatting.GOLD)));
        } else if (c.condenseRate > 0) {
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable("tank.goingnuclear.condensing", String.format("%.0f", c.condenseRate))
                            .withStyle(ChatFormatting.BLUE)));
        }
        // Returns true once the extra lines are added, even if the superclass added nothing.
        return true;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key reads as 0, so the capacity is floored at 1, matching the tank's starting
        // capacity.
        condensate.setCapacity(Math.max(1, tag.getInt("CondensateCap")));
        condensate.readFromNBT(registries, tag.getCompound("Condensate"));
        condenseRate = tag.getFloat("CondenseRate");
        heated = tag.getBoolean("Heated");
        // When loading from a save rather than a client packet, any fluid other than steam in the
        // steam tank is discarded.
        if (!clientPacket && !tankInventory.isEmpty()
                && tankInventory.getFluid().getFluid() != ModFluids.STEAM.get()) {
            tankInventory.setFluid(FluidStack.EMPTY);
        }
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // These keys must match those read back in read.
        tag.putInt("CondensateCap", condensate.getCapacity());
        tag.put("Condensate", condensate.writeToNBT(registries, new CompoundTag()));
        tag.putFloat("CondenseRate", condenseRate);
        tag.putBoolean("Heated", heated);
    }
}
