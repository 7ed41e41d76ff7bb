// Stand-in for Minecraft's ServerPlayerGameMode: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

// What a player's right-click does on the server, in the game's order; whoever plays calls it.
public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    void setGameModeForPlayer(GameType mode) {
        gameModeForPlayer = mode;
    }

    // Right-click in the air: the held item's use, whose result stack replaces the held one.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Spectators and items on cooldown are not checked here; Minecraft returns PASS for both.
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack || result.getObject().isEmpty()) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    // Right-click on a block: the block with the item first (unless sneaking with something in
    // hand), then the block with an empty hand, then the item on the block.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without != InteractionResult.PASS) return without;
            } else if (withItem != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    && withItem != ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION) {
                return withItem.result();
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        // Minecraft restores the stack's count after this for creative players; this stub does
        // not.
        return stack.useOn(new UseOnContext(level, player, hand, stack, hit));
    }
}
