/*
 * Supervises the nearest reactor controller from the server. Each tick it fetches that
 * controller's snapshot, and on fixed tick multiples it sends a remote scram while a redstone link
 * signal is present, records a per-second history ring, sounds an alarm, logs state transitions
 * and sends everything to players viewing this desk. The two frequency slots form the desk's key
 * on Create's redstone link network, which reports received strength back through
 * setReceivedStrength. Client buttons arrive through handleAction and go to the same controller.
 */
package com.example.goingnuclear.desk;

import com.example.goingnuclear.net.DeskStatePayload;
import com.example.goingnuclear.reactor.Radiation;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorSnapshot;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The desk. The server finds the reactor that is close by and pushes a snapshot to every
 * player who has the menu open; it keeps 60 seconds of history for the charts and writes
 * significant transitions into an event log shown on the screen.
 */
public class ControlDeskBlockEntity extends BlockEntity implements MenuProvider, IRedstoneLinkable {

    /**
     * Search radius passed to Radiation.nearest; the lookup is repeated on every call of
     * reactor().
     */
    private static final double REACTOR_RANGE = 32;

    /**
     * Each slot holds at most one item; any change marks the entity dirty and re-registers the
     * link under the new key.
     */
    public final ItemStackHandler frequency = new ItemStackHandler(2) {
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            onFrequencyChanged();
        }
    };

    /** 60-second history sampled every second, ring buffer. */
    private final float[] histTemp = new float[DeskLayout.HISTORY];
    private final float[] histPower = new float[DeskLayout.HISTORY];
    private final float[] histPressure = new float[DeskLayout.HISTORY];
    /**
     * histHead is the next slot to write, and histCount is the number of filled slots, never above
     * HISTORY.
     */
    private int histHead;
    private int histCount;

    private ReactorSnapshot snapshot = ReactorSnapshot.NONE;
    /**
     * The snapshot from the previous logEvents call, compared with the current one to detect
     * transitions.
     */
    private ReactorSnapshot previous = ReactorSnapshot.NONE;
    private final ArrayList<DeskEvent> events = new ArrayList<>();
    /**
     * received is the last strength reported by the link network; timer counts ticks since load
     * and is not saved.
     */
    private int received;
    private int timer;

    // -- Create link ------------------------------------------------
    // The two frequency slots form the key of the redstone link network the desk listens on.
    private boolean registered;
    private Couple<RedstoneLinkNetworkHandler.Frequency> key =
        Couple.create(RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);

    /**
     * Removal happens before key is replaced, while getNetworkKey still returns the old pair;
     * nothing happens on the client or before a level is set.
     */
    private void onFrequencyChanged() {
        if (level == null || level.isClientSide()) return;
        if (registered) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
        key = Couple.create(
            RedstoneLinkNetworkHandler.Frequency.of(frequency.getStackInSlot(0)),
            RedstoneLinkNetworkHandler.Frequency.of(frequency.getStackInSlot(1))
        );
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this);
        registered = true;
    }

    /**
     * Called every tick; it waits until a level exists and becomes a no-op once registered.
     */
    private void registerLink() {
        if (level == null || level.isClientSide() || registered) return;
        key = Couple.create(
            RedstoneLinkNetworkHandler.Frequency.of(frequency.getStackInSlot(0)),
            RedstoneLinkNetworkHandler.Frequency.of(frequency.getStackInSlot(1))
        );
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this);
        registered = true;
    }

    private void unregisterLink() {
        if (level != null && !level.isClientSide() && registered)
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
        // Cleared even on the client, so after a reload the next server tick registers again.
        registered = false;
    }

    @Override
    public int getTransmittedStrength() {
        // The desk only listens, so it never drives a signal onto the network.
        return 0;
    }

    @Override
    public void setReceivedStrength(int power) {
        this.received = power;
    }

    @Override
    public boolean isListening() {
        return true;
    }

    @Override
    public boolean isAlive() {
        // Reports false once the entity has been removed.
        return !isRemoved();
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return key;
    }

    @Override
    public BlockPos getLocation() {
        return worldPosition;
    }

    @Override
    public void setRemoved() {
        unregisterLink();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        unregisterLink();
        super.onChunkUnloaded();
    }

    public ControlDeskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_DESK.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ControlDeskBlockEntity be) {
        be.tick();
    }

    @Nullable
    private ReactorControllerBlockEntity reactor() {
        return level == null ? null : Radiation.nearest(level, worldPosition, REACTOR_RANGE);
    }

    private void tick() {
        // Incremented first, so the first tick has timer 1 and the 20-tick jobs first run on tick
        // 20.
        timer++;
        registerLink();
        ReactorControllerBlockEntity reactor = reactor();
        // With no controller in range the snapshot becomes NONE.
        snapshot = reactor == null ? ReactorSnapshot.NONE : reactor.snapshot();

        // redstone acts as a remote SCRAM.
        if (received > 0 && reactor != null && timer % 10 == 0) {
            // While any link signal is present, a scram is sent again every 10 ticks, twice a
            // second, not just once when the signal appears.
            reactor.remoteScram();
        }

        // Once per second the history, alarm and event log advance together, so history slots and
        // the previous snapshot are one second apart.
        if (timer % 20 == 0) {
            pushHistory();
            alarm();
            logEvents();
        }
        // Viewers get an update every 5 ticks, four times a second.
        if (timer % 5 == 0) sendToViewers();
    }

    /** Detect significant transitions and write them into the event log. */
    private void logEvents() {
        ReactorSnapshot s = snapshot, p = previous;
        // Event times are whole seconds of game time; game time 2410 gives 120.
        int now = (int) (level.getGameTime() / 20L);

        // Each check fires only on a change between the snapshot of one second ago and now, so a
        // condition held for several seconds is logged once.
        if (s.linked() && !p.linked()) event(now, "event.goingnuclear.linked", "");
        if (!s.linked() && p.linked()) event(now, "event.goingnuclear.lost", "");
        if (s.linked() && s.state() != p.state())
            event(now, "event.goingnuclear.state", s.state().langKey());
        if (s.scram() && !p.scram()) event(now, "event.goingnuclear.scram", "");
        if (s.venting() && !p.venting()) event(now, "event.goingnuclear.valve_open", "");
        if (!s.venting() && p.venting()) event(now, "event.goingnuclear.valve_closed", "");
        // Logged when containment drops from zero or above to below zero while linked.
        if (p.containment() >= 0 && s.containment() < 0 && s.linked())
            event(now, "event.goingnuclear.containment_lost", "");
        // The thresholds are crossing tests: hydrogen rising past 60, kEff rising past 1, fuel
        // falling below 200.
        if (s.hydrogen() > 60 && p.hydrogen() <= 60) event(now, "event.goingnuclear.hydrogen", "");
        if (s.kEff() > 1 && p.kEff() <= 1 && s.linked()) event(now, "event.goingnuclear.supercritical", "");
        if (s.fuel() < 200 && p.fuel() >= 200 && s.linked()) event(now, "event.goingnuclear.fuel_low", "");

        // Must run after every comparison, or the transitions would compare the snapshot with
        // itself.
        previous = s;
    }

    private void event(int seconds, String key, String arg) {
        // The oldest entries are dropped from the front so at most 12 remain.
        events.add(new DeskEvent(seconds, key, arg));
        while (events.size() > 12) events.remove(0);
    }

    private void pushHistory() {
        // Writes at histHead and then advances it modulo HISTORY; histCount stops growing once the
        // ring is full.
        histTemp[histHead] = snapshot.temperature();
        histPower[histHead] = snapshot.power();
        histPressure[histHead] = snapshot.pressure();
        histHead = (histHead + 1) % DeskLayout.HISTORY;
        histCount = Math.min(DeskLayout.HISTORY, histCount + 1);
    }

    /** Alarm: a beep while the state has severity 2 or the reactor is SCRAMmed. */
    private void alarm() {
        ReactorState st = snapshot.state();
        if (snapshot.linked() && (st.severity() == 2 || snapshot.scram())) {
            // timer is a multiple of 20 here, so timer / 20 steps by one per call and the pitch
            // alternates each second between 1.5 and 1.0.
            float pitch = (timer / 20) % 2 == 0 ? 1.5f : 1.0f;
            // A null player makes the sound play for every nearby player.
            level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.BLOCKS, 1.6f, pitch);
        }
    }

    private void sendToViewers() {
        // Skips building the ordered arrays when the level has no players.
        if (level == null || level.players().isEmpty()) return;
        // The ordered arrays are built once per send and shared by every viewer's payload.
        float[] t = ordered(histTemp), p = ordered(histPower), b = ordered(histPressure);
        for (Player player : level.players()) {
            // Only players whose open menu is a ControlDeskMenu for this exact position receive
            // data.
            if (player instanceof ServerPlayer sp
                    && sp.containerMenu instanceof ControlDeskMenu menu
                    && menu.pos.equals(worldPosition)) {
                // The event list holds at most the last 16 entries and is copied with List.copyOf,
                // so later appends do not change the payload.
                sp.connection.send(new ClientboundCustomPayloadPacket(new DeskStatePayload(
                    worldPosition, snapshot, t, p, b,
                    List.copyOf(events.subList(Math.max(0, events.size() - 16), events.size())))));
            }
        }
    }

    /** Put the ring buffer into time order for the client. */
    private float[] ordered(float[] ring) {
        float[] out = new float[DeskLayout.HISTORY];
        // start is the slot of the oldest sample; for a 60-slot ring with histHead 5 and histCount
        // 3, start is 2 and missing is 57.
        int start = (histHead - histCount + DeskLayout.HISTORY) % DeskLayout.HISTORY;
        // With no samples yet, the chart is padded with 20.
        float first = histCount > 0 ? ring[start] : 20f;
        int missing = DeskLayout.HISTORY - histCount;
        for (int i = 0; i < DeskLayout.HISTORY; i++) {
            // Leading missing slots repeat the oldest sample so the chart starts flat, and the
            // rest are read in order; in the case above, out[0..56] = ring[2] and out[57..59] =
            // ring[2..4].
            out[i] = i < missing ? first : ring[(start + i - missing) % DeskLayout.HISTORY];
        }
        return out;
    }

    /** Controls sent by the client. */
    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_SCRAM = 2;
    public static final int ACTION_RODS = 3;
    public static final int ACTION_PUMP = 4;
    public static final int ACTION_VALVE = 5;

    /**
     * Does nothing without a controller in range; value is used only by ACTION_RODS, and unknown
     * actions are ignored.
     */
    public void handleAction(int action, int value) {
        ReactorControllerBlockEntity reactor = reactor();
        if (reactor == null) return;
        switch (action) {
            case ACTION_START -> reactor.powerOn();
            case ACTION_STOP -> reactor.powerOff();
            case ACTION_SCRAM -> reactor.remoteScram();
            case ACTION_RODS -> reactor.setInsertion(value);
            case ACTION_PUMP -> reactor.togglePump();
            case ACTION_VALVE -> reactor.toggleManualValve();
            default -> {}
        }
    }

    public ReactorSnapshot snapshot() {
        return snapshot;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.goingnuclear.control_desk");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The physics flag is read from the block so the menu matches the variant.
        return new ControlDeskMenu(id, inv, worldPosition, frequency,
            getBlockState().getBlock() instanceof ControlDeskBlock b && b.isPhysics());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the frequency items persist; history, events and timer start empty after a reload.
        tag.put("Frequency", frequency.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The guard leaves the handler empty when the tag has no Frequency entry.
        if (tag.contains("Frequency")) frequency.deserializeNBT(registries, tag.getCompound("Frequency"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // An empty update tag sends no entity data with the chunk; desk data reaches viewers
        // through DeskStatePayload instead.
        return new CompoundTag();
    }
}
