/*
 * Runs a storage pool that holds decaying spent-fuel solution alongside a water tank. Once a
 * second the server tick decays the store, boils water off in proportion to decay heat, and builds
 * up pool heat while water is at or below a fifth of capacity. High heat with waste present sets
 * the dry-accident state, which smokes and spills contamination. When the short-lived activity per
 * mB has fallen far enough, waste is pushed into one neighbouring dry cask per run. The same store
 * and water values feed the fluid handler, radiation emission, goggle tooltip and NBT sync.
 */
package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class SpentFuelPoolBlockEntity extends BlockEntity implements
        RadioactiveSource, Spillable, IHaveGoggleInformation {

    public static final int WASTE_CAPACITY = 16000;
    public static final int WATER_CAPACITY = 8000;
    /**
     * Unloading threshold on short-lived Bq per mB. Fresh waste carries 2.0e10, so a batch added
     * at once must pass about 4.3 short half-lives (roughly 26,000 ticks) before it falls below
     * this.
     */
    private static final double COOLED_LIMIT = 1.0e9;

    public final SpentFuelStore store = new SpentFuelStore(WASTE_CAPACITY);
    public final FluidTank water = new FluidTank(WATER_CAPACITY,
            f -> f.getFluid() == Fluids.WATER);
    /**
     * Accumulated pool heat, separate from the store's decay heat; it rises only while water is
     * low and is saved as Heat.
     */
    private float heat;
    /**
     * True while pool heat exceeds 1200 with waste present; its previous value is compared so the
     * warning is shown once per onset. Neither this nor awarded is written by saveAdditional.
     */
    private boolean dryAccident;
    /**
     * Set once the pool first holds waste, so the nearby award call is made only once.
     */
    private boolean awarded;

    public SpentFuelPoolBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPENT_FUEL_POOL.get(), pos, state);
    }

    /**
     * Tank 0 is waste and any other index is water. Both drain methods return empty, so waste
     * leaves only through the cask transfer in tick.
     */
    private final IFluidHandler handler = new IFluidHandler() {
        @Override public int getTanks() { return 2; }
        @Override public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? store.tank.getFluid() : water.getFluid();
        }
        @Override public int getTankCapacity(int tank) {
            return tank == 0 ? WASTE_CAPACITY : WATER_CAPACITY;
        }
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 ? store.tank.isFluidValid(stack) : water.isFluidValid(stack);
        }
        // Spent-fuel solution goes through addFresh so its activity is added with it; every other
        // fluid is offered to the water tank, whose filter accepts only water.
        @Override public int fill(FluidStack resource, FluidAction action) {
            if (store.tank.isFluidValid(resource)) {
                return store.addFresh(resource.getAmount(), action.simulate());
            }
            return water.fill(resource, action);
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    public IFluidHandler getHandler() { return handler; }

    /**
     * Fill level from 0 to 1; 1600 mB gives 0.2, the boundary between cooling and heating in tick.
     */
    public float waterFraction() {
        return water.getFluidAmount() / (float) WATER_CAPACITY;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  SpentFuelPoolBlockEntity be) {
        be.tick((ServerLevel) level, pos);
    }

    private void tick(ServerLevel level, BlockPos pos) {
        // Work runs once every 20 game ticks, which is why decay is advanced by 20 and the rates
        // below apply per run.
        if (level.getGameTime() % 20 != 0) return;

        if (!awarded && store.tank.getFluidAmount() > 0) {
            awarded = true;
            Radiation.awardNear(level, pos, 24, "spent_pool");
        }

        // Decay comes first so heat and the cooled check use the updated activity.
        store.decay(20);
        float heatPerSec = (float) store.heat();

        // boil-off: 40 mB of water per unit of decay heat each second
        int evap = Math.min(water.getFluidAmount(), Math.round(heatPerSec * 40f));
        // Evaporation is capped by the water present; a decay heat of 2.0 gives round(80) = 80 mB
        // per run.
        if (evap > 0) water.drain(evap, IFluidHandler.FluidAction.EXECUTE);

        // Above 20% water the pool cools by 20 per run down to 0; otherwise heat grows by 25 times
        // decay heat, so at decay heat 2.0 it gains 50 per run and passes 1200 on the 25th run
        // from zero.
        if (waterFraction() > 0.20f) {
            heat = Math.max(0f, heat - 20f);
        } else {
            heat += heatPerSec * 25f;
        }

        boolean wasDry = dryAccident;
        // Emptying the waste clears the accident even while heat stays high.
        dryAccident = heat > 1200f && store.tank.getFluidAmount() > 0;
        if (dryAccident) {
            // Players within 32 blocks get the warning only on the run where the accident begins.
            if (!wasDry) {
                for (var p : level.getEntitiesOfClass(Player.class,
                        new AABB(pos).inflate(32)))
                    p.displayClientMessage(Component.translatable("fuelcycle.goingnuclear.pool_dry")
                                    .withStyle(ChatFormatting.DARK_RED), true);
            }
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    6, 0.4, 0.3, 0.4, 0.02);
            // Runs fall on multiples of 20, so this spill happens on every fifth run during an
            // accident.
            if (level.getGameTime() % 100 == 0)
                Contamination.spill(level, pos, 250);
        }

        // decayed past unloading limit: move waste into adjacent casks
        if (store.shortPerMb() < COOLED_LIMIT && store.tank.getFluidAmount() > 0) {
            // At most 500 mB, limited by the cask's free space, goes to the first neighbour in
            // Direction order that accepts any; a full cask yields zero and the search moves on.
            for (Direction dir : Direction.values()) {
                if (level.getBlockEntity(pos.relative(dir)) instanceof DryCaskBlockEntity cask) {
                    var moved = store.take(Math.min(500, cask.freeSpace()));
                    if (moved.amount() > 0) {
                        cask.receive(moved);
                        break;
                    }
                }
            }
        }
        // Marked changed every run because decay alters the stored activity each time.
        setChanged();
        // The client twin gets the contents for the goggles once a second.
        level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Returns the mB actually accepted, which is less than asked when the tank nears its 8000 mB
     * capacity.
     */
    public int addWater(int mb) {
        return water.fill(new FluidStack(Fluids.WATER, mb), IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * Only the waste volume counts; water is not included.
     */
    @Override
    public int radioactiveVolume() { return store.tank.getFluidAmount(); }

    @Override
    public RadioSources.Emission emission() {
        // Water shields linearly up to half full: 0.25 fill gives cover 0.5 and a shielding factor
        // of 0.505; at 0.5 fill or more the factor bottoms out at 0.01.
        float cover = Math.min(1f, waterFraction() / 0.5f);
        double shielding = 1.0 - 0.99 * cover;
        return store.emission(shielding);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.goingnuclear.spent_fuel_pool")));
        tooltip.add(row("fuelcycle.goingnuclear.waste",
                store.tank.getFluidAmount() + " mB", ChatFormatting.YELLOW));
        // Water shows red under 30% fill, before the 20% point where pool heat starts to rise.
        tooltip.add(row("reactor.goingnuclear.water",
                String.format("%d mB (%.0f %%)", water.getFluidAmount(), waterFraction() * 100),
                waterFraction() < 0.3f ? ChatFormatting.RED : ChatFormatting.BLUE));
        tooltip.add(row("fuelcycle.goingnuclear.short",
                String.format("%.2e Bq", store.shortBq), ChatFormatting.RED));
        tooltip.add(row("fuelcycle.goingnuclear.medium",
                String.format("%.2e Bq", store.mediumBq), ChatFormatting.GOLD));
        tooltip.add(row("fuelcycle.goingnuclear.long",
                String.format("%.2e Bq", store.longBq), ChatFormatting.GRAY));
        tooltip.add(row("fuelcycle.goingnuclear.decay_heat",
                String.format("%.2f", store.heat()), ChatFormatting.GOLD));
        return true;
    }

    /**
     * Builds an indented label: value line with a grey label and a coloured value.
     */
    private static Component row(String key, String value, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(Component.literal(value).withStyle(color));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        store.save(tag, registries);
        CompoundTag waterTag = new CompoundTag();
        water.writeToNBT(registries, waterTag);
        tag.put("PoolWater", waterTag);
        tag.putFloat("Heat", heat);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, so the client copy has tank contents, activities and heat
        // for the tooltip.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without these keys loads as an empty pool with zero activity and heat.
        store.load(tag, registries);
        water.readFromNBT(registries, tag.getCompound("PoolWater"));
        heat = tag.getFloat("Heat");
    }
}
