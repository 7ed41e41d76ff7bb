// Stand-in for Minecraft's FallingBlockEntity: only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// A block in flight: gravity and drag each tick; it lands as its block in the first free cell
// above something that is not free, and gives up after 600 ticks.
public class FallingBlockEntity extends Entity {
    private final BlockState blockState;
    public boolean dropItem = true;
    private int time;

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        super(level);
        this.blockState = state;
        width = height = 0.98f;
        setPos(x, y, z);
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        // dropItem is never read: a block that cannot land, or runs past 600 ticks, just vanishes,
        // where Minecraft drops it as an item.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return blockState; }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide) return;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
        setDeltaMovement(getDeltaMovement().scale(0.98));
        BlockPos pos = blockPosition();
        if (getDeltaMovement().y <= 0 && !level().getBlockState(pos.below()).canBeReplaced()) {
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, Block.UPDATE_ALL);
            discard();
        } else if (++time > 600 || pos.getY() < level().getMinBuildHeight()) {
            discard();
        }
    }
}
