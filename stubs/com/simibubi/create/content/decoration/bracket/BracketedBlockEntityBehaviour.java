// Stand-in for Create's BracketedBlockEntityBehaviour: only what the mod calls.
package com.simibubi.create.content.decoration.bracket;

import javax.annotation.Nullable;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.world.level.block.state.BlockState;

/** No block entity here carries brackets, so nothing has this behaviour. */
public abstract class BracketedBlockEntityBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<BracketedBlockEntityBehaviour> TYPE = new BehaviourType<>();

    protected BracketedBlockEntityBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /**
     * Abstract here; Create's version returns the bracket it holds.
     */
    @Nullable
    public abstract BlockState getBracket();
}
