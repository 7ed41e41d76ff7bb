package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The physical drive. The server keeps the networked insertion target and measures how deep the
 * fuel column below reaches; the client eases the shown rod position toward the target each tick
 * and announces the travel with particles and a motor sound while it moves.
 */
public class ControlRodDriveBlockEntity extends BlockEntity {

    private static final int MAX_DEPTH = 15;
    private static final float SPEED = 0.01F; // fraction of travel per tick: full stroke in 5 s
    private static final float SCRAM_SPEED = 0.10F; // top scram speed per tick, reached by accelerating

    private float target = 1.0F; // fraction inserted
    private boolean scram;
    private int depth; // blocks down to the lowest fuel channel; synced
    // client-only; -1 = not yet seeded from the first packet
    private float shown = -1.0F;
    private float prevShown = -1.0F;
    private float velocity;
    private boolean wasScram;

    public ControlRodDriveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_ROD.get(), pos, state);
    }

    /** Blocks from the motor down to the lowest fuel channel of its column (0 = none found). */
    public int depth() {
        return depth;
    }

    public void drive(int insertionPercent, boolean scrammed) {
        // Out-of-range percentages are clamped, so 150 becomes 1.0 and -5 becomes 0.0.
        float t = Math.max(0, Math.min(100, insertionPercent)) / 100.0F;
        // Skipping unchanged commands avoids a block update packet every time the controller
        // re-sends the same state.
        if (t == target && scrammed == scram) {
            return;
        }
        target = t;
        scram = scrammed;
        sync();
    }

    private int measureDepth(Level level) {
        // lowest fuel channel below the motor; air, water and graphite are looked through,
        // any other block ends the column
        int found = 0;
        // The scan stops after MAX_DEPTH blocks, so a fuel channel 16 or more blocks down is never
        // found.
        for (int i = 1; i <= MAX_DEPTH; i++) {
            BlockState s = level.getBlockState(worldPosition.below(i));
            if (s.getBlock() instanceof FuelChannelBlock) {
                // Keeps overwriting, so the deepest channel reached before a blocking block wins,
                // not the first.
                found = i;
            } else if (s.isAir()
                    || s.getFluidState().is(FluidTags.WATER)
                    || s.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                continue;
            } else {
                break;
            }
        }
        return found;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ControlRodDriveBlockEntity be) {
        // staggered re-measurement: ~1 scan per second at most
        if ((level.getGameTime() + pos.asLong()) % 20L != 0L) {
            return;
        }
        int d = be.measureDepth(level);
        if (d != be.depth) {
            be.depth = d;
            // Only a changed depth is sent, keeping the sync traffic to real column changes.
            be.sync();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ControlRodDriveBlockEntity be) {
        if (be.shown < 0.0F) {
            // First tick after the first packet snaps to the target instead of sliding in from the
            // uninitialised -1.
            be.shown = be.prevShown = be.target;
            return;
        }
        be.prevShown = be.shown;
        float diff = be.target - be.shown;

        // scram: free-fall accel up to SCRAM_SPEED; normal moves always run at SPEED (no accel)
        if (be.scram && diff > 0.0F) {
            // Gains SCRAM_SPEED / 6 per tick, so top speed is reached after six ticks.
            be.velocity = Math.min(SCRAM_SPEED, be.velocity + SCRAM_SPEED / 6.0F);
        } else {
            be.velocity = SPEED;
        }

        if (diff != 0.0F && level.random.nextInt(be.scram ? 2 : 6) == 0) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.7,
                    pos.getY() + 1.2 + level.random.nextDouble() * 0.6,
                    pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.7, 0.0, 0.02, 0.0);
        }
        // scram start: a burst of cloud puffs above the drive
        boolean scramStart = be.scram && !be.wasScram;
        be.wasScram = be.scram;
        if (scramStart && diff > 0.0F) {
            // Puffs appear at the column top, one block per depth above the motor; depth 0 still
            // counts as 1.
            double top = pos.getY() + 1.9 + Math.max(1, be.depth);
            for (int i = 0; i < 6; i++) {
                level.addParticle(ParticleTypes.CLOUD,
                        pos.getX() + 0.5, top, pos.getZ() + 0.5,
                        (level.random.nextDouble() - 0.5) * 0.12, 0.06 + level.random.nextDouble() * 0.05,
                        (level.random.nextDouble() - 0.5) * 0.12);
            }
        }
        if (diff != 0.0F && (level.getGameTime() + pos.asLong()) % 12L == 0L) {
            level.playLocalSound(pos, ModSounds.ROD_MOTOR.get(), SoundSource.BLOCKS,
                    be.scram ? 0.7F : 0.35F, be.scram ? 0.7F : 1.0F, false);
        }

        // Snapping when within one step prevents overshooting and oscillating around the target;
        // velocity resets so the next scram accelerates from rest.
        if (Math.abs(diff) <= be.velocity) {
            be.shown = be.target;
            be.velocity = 0.0F;
        } else {
            be.shown += Math.signum(diff) * be.velocity;
        }
    }

    /** Interpolated insertion fraction for rendering. */
    public float insertion(float partialTicks) {
        if (shown < 0.0F) {
            return target;
        }
        // Blending between the last two ticks gives smooth rod motion at frame rate; partialTicks
        // runs 0..1.
        return prevShown + (shown - prevShown) * partialTicks;
    }

    public boolean scrammed() {
        return scram;
    }

    public boolean moving() {
        // An unseeded client copy never reports motion.
        return shown >= 0.0F && shown != target;
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 2 sends the change to clients; calling this on the client only marks it
            // changed.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Target", target);
        tag.putBoolean("Scram", scram);
        tag.putInt("Depth", depth);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key means a fresh or older save, which starts fully inserted as the field
        // default.
        target = tag.contains("Target") ? tag.getFloat("Target") : 1.0F;
        scram = tag.getBoolean("Scram");
        depth = tag.getInt("Depth");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag carries the same fields as the save, so the client gets target, scram and
        // depth.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
