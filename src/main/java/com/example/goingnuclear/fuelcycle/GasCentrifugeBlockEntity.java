package com.example.goingnuclear.fuelcycle;

import com.example.goingnuclear.machine.Spillable;
import com.example.goingnuclear.radiation.RadioSources;
import com.example.goingnuclear.radiation.RadioactiveSource;
import com.example.goingnuclear.reactor.NuclearFuel;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/** One segment of the gas centrifuge column. The bottom segment is the master
 * and owns the feed, product and tails tanks.
 *
 * Once a second the master counts the segments above it (up to MAX_STAGES).
 * If every segment spins at least MIN_SPEED and there is feed, the column
 * runs; when the reached enrichment is at least 3 %, feed is split into
 * enriched product and depleted tails.
 *
 * Pipe routing:
 *   - feed     ← IN at the BOTTOM segment
 *   - product  → OUT at the TOP segment
 *   - tails    → OUT at the BOTTOM segment */
public class GasCentrifugeBlockEntity extends KineticBlockEntity implements RadioactiveSource, Spillable {

    /** Stress impact per RPM. */
    public static final float IMPACT_PER_RPM = 8.0f;

    /** Shaft speed every segment needs for the column to run. */
    public static final float MIN_SPEED = 128.0f;

    /** Per-stage separation factor. */
    public static final float ALPHA = 1.3f;
    /** Most segments counted in one column. */
    public static final int MAX_STAGES = 12;

    /** Feed consumed per second (mB). */
    private static final int FEED_PER_SECOND = 20;

    private static final int FEED_CAPACITY = 4000;
    private static final int PRODUCT_CAPACITY = 4000;
    private static final int TAILS_CAPACITY = 4000;

    private final FluidTank feed = new FluidTank(FEED_CAPACITY,
            fs -> fs.getFluid() == ModFluids.URANYL_NITRATE.get());
    private final FluidTank product = new FluidTank(PRODUCT_CAPACITY,
            fs -> fs.getFluid() == ModFluids.ENRICHED_URANYL_NITRATE.get());
    private final FluidTank tails = new FluidTank(TAILS_CAPACITY,
            fs -> fs.getFluid() == ModFluids.DEPLETED_URANYL_NITRATE.get());

    /**
     * Enrichment from the most recent running second; it is kept while the column is idle.
     */
    private float lastEnrichment;
    private int stages;
    private boolean running;

    /**
     * Counts ticks on the master; work happens every 20th tick.
     */
    private int timer;

    public GasCentrifugeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private boolean isCentrifuge(BlockPos p) {
        // False when there is no level, so the segment counts as both bottom and top.
        return level != null && level.getBlockEntity(p) instanceof GasCentrifugeBlockEntity;
    }

    public boolean isBottom() {
        return !isCentrifuge(worldPosition.below());
    }

    public boolean isTop() {
        return !isCentrifuge(worldPosition.above());
    }

    /** The stack's bottom segment — owns the shared feed/product/tails tanks. */
    @Nullable
    public GasCentrifugeBlockEntity master() {
        BlockPos p = worldPosition;
        while (isCentrifuge(p.below())) {
            p = p.below();
        }
        // Walks down to the lowest contiguous segment; returns null only when the level is unset.
        return level != null && level.getBlockEntity(p) instanceof GasCentrifugeBlockEntity m ? m : null;
    }

    @Override
    public float calculateStressApplied() {
        // Stress impact is fixed per segment and does not change with load.
        lastStressApplied = IMPACT_PER_RPM;
        return IMPACT_PER_RPM;
    }

    /** Fluid access for this segment, backed by the master's tanks: feed goes
     * in at the bottom, product comes out at the top, tails at the bottom. */
    public IFluidHandler handler() {
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                // Index 0 is feed, 1 product, 2 tails, matching getFluidInTank.
                return 3;
            }

            @Override
            public FluidStack getFluidInTank(int t) {
                GasCentrifugeBlockEntity m = master();
                if (m == null) return FluidStack.EMPTY;
                return t == 0 ? m.feed.getFluid()
                        : t == 1 ? m.product.getFluid()
                        : m.tails.getFluid();
            }

            @Override
            public int getTankCapacity(int t) {
                // All three tanks are 4000 mB, so feed capacity serves for every index.
                return FEED_CAPACITY;
            }

            @Override
            public boolean isFluidValid(int t, FluidStack s) {
                // Only the bottom segment accepts feed and only through index 0; the fill path
                // does the same check.
                return t == 0
                        && isBottom()
                        && s.getFluid() == ModFluids.URANYL_NITRATE.get();
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                GasCentrifugeBlockEntity m = master();
                // Non-bottom segments refuse fill even though the tanks are shared.
                if (m == null || !isBottom()) return 0;
                // The master's feed tank checks the fluid and capacity.
                return m.feed.fill(resource, action);
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                GasCentrifugeBlockEntity m = master();
                if (m == null) return FluidStack.EMPTY;
                // Top port serves product only, bottom port tails only.
                if (isTop() && m.product.isFluidValid(resource)) {
                    return m.product.drain(resource, action);
                }
                if (isBottom() && m.tails.isFluidValid(resource)) {
                    return m.tails.drain(resource, action);
                }
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                GasCentrifugeBlockEntity m = master();
                if (m == null) return FluidStack.EMPTY;
                if (isTop()) {
                    // The top port returns product first; a single-block column is both top and
                    // bottom and falls back to tails when product is empty.
                    FluidStack out = m.product.drain(maxDrain, action);
                    if (!out.isEmpty()) return out;
                }
                return isBottom() ? m.tails.drain(maxDrain, action) : FluidStack.EMPTY;
            }
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // Only the master runs the process, so each column advances once per second.
        if (!isBottom()) return;

        if (++timer % 20 != 0) return;

        int n = 0;
        boolean fast = true;
        BlockPos p = worldPosition;
        // Walks up from the master, counting at most MAX_STAGES segments; segments past 12 do not
        // add stages.
        while (n < MAX_STAGES && level.getBlockEntity(p) instanceof GasCentrifugeBlockEntity c) {
            n++;
            // A single slow segment within the counted range stops the whole column.
            fast &= Math.abs(c.getSpeed()) >= MIN_SPEED;
            p = p.above();
        }
        stages = n;
        boolean now = fast && feed.getFluidAmount() > 0;

        if (now) {
            float e = NuclearFuel.enrichmentAfter(n, ALPHA);
            lastEnrichment = e;

            // Takes at most 20 mB; less when the feed tank holds less.
            int take = Math.min(FEED_PER_SECOND, feed.getFluidAmount());
            if (e >= 3.0f) {
                // Split the feed at 0.711 % assay into product and 0.25 % tails.
                float pf = NuclearFuel.productFraction(NuclearFuel.NATURAL, e, NuclearFuel.TAILS);
                // Rounds the product share and gives the rest to tails, so prod + waste always
                // equals take and no feed volume is lost. With take = 20 and pf = 0.3, prod is 6
                // and waste is 14.
                int prod = Math.round(take * pf);
                int waste = take - prod;

                // Convert only if both output tanks have room for this batch.
                if (product.getCapacity() - product.getFluidAmount() >= prod
                        && tails.getCapacity() - tails.getFluidAmount() >= waste) {
                    // Drain and fills run only after the room check, so a full output tank stalls
                    // the batch instead of losing fluid.
                    feed.drain(take, IFluidHandler.FluidAction.EXECUTE);
                    product.fill(
                            new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), prod),
                            IFluidHandler.FluidAction.EXECUTE);
                    tails.fill(
                            new FluidStack(ModFluids.DEPLETED_URANYL_NITRATE.get(), waste),

                            IFluidHandler.FluidAction.EXECUTE);
                }
            } else {
                lastEnrichment = e; // below product grade
            }
        }

        // Syncs to clients every second, so the goggles show the tanks as they change.
        running = now;
        sendData();
        setChanged();
    }

    // ---------- Radiation: the fluid held in this segment's tanks is the
    // source volume. ----------
    @Override
    public int radioactiveVolume() {
        // Counts only this segment's own tanks, which are empty on all but the master.
        return feed.getFluidAmount() + product.getFluidAmount() + tails.getFluidAmount();
    }

    @Override
    public RadioSources.Emission emission() {
        int mb = radioactiveVolume();
        if (mb <= 0) return RadioSources.Emission.NONE;
        // Activity scales with the stored volume.
        return new RadioSources.Emission(300_000.0 * mb, 0L, 0.0, 0.1, 0.1, false);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        GasCentrifugeBlockEntity m = master();
        if (m == null) return true;
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.goingnuclear.gas_centrifuge")));
        tooltip.add(row("fuelcycle.goingnuclear.stages",
                String.valueOf(m.stages), ChatFormatting.AQUA));
        tooltip.add(row("fuelcycle.goingnuclear.enrichment",
                String.format("%.2f %%", m.lastEnrichment),
                m.lastEnrichment >= 3.0f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        tooltip.add(row("fuelcycle.goingnuclear.feed",
                m.feed.getFluidAmount() + " mB", ChatFormatting.YELLOW));
        tooltip.add(row("fuelcycle.goingnuclear.product",
                m.product.getFluidAmount() + " mB", ChatFormatting.GREEN));
        tooltip.add(row("fuelcycle.goingnuclear.tails",
                m.tails.getFluidAmount() + " mB", ChatFormatting.GRAY));
        return true;
    }

    private static Component row(String key, String value, ChatFormatting color) {
        return Component.literal("     ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(Component.literal(value).withStyle(color));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Running", running);
        tag.putFloat("Enrichment", lastEnrichment);
        tag.putInt("Stages", stages);
        // Tank contents go to disk and to clients, whose goggles show them.
        tag.put("Feed", saveTank(feed, registries));
        tag.put("Product", saveTank(product, registries));
        tag.put("Tails", saveTank(tails, registries));
    }

    private static CompoundTag saveTank(FluidTank tank, HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        tank.writeToNBT(registries, t);
        return t;
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        running = tag.getBoolean("Running");
        lastEnrichment = tag.getFloat("Enrichment");
        stages = tag.getInt("Stages");
        feed.readFromNBT(registries, tag.getCompound("Feed"));
        product.readFromNBT(registries, tag.getCompound("Product"));
        tails.readFromNBT(registries, tag.getCompound("Tails"));
    }
}
