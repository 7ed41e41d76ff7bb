// Stand-in for Create's FluidTransportBehaviour: only what the mod calls.
package com.simibubi.create.content.fluids;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Pipes carry no fluid here, so no block entity has this behaviour. */
public abstract class FluidTransportBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FluidTransportBehaviour> TYPE = new BehaviourType<>();

    protected FluidTransportBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public abstract AttachmentTypes getRenderedRimAttachment(BlockAndTintGetter world, BlockPos pos, BlockState state,
                                                             Direction direction);

    public enum AttachmentTypes {
        /**
         * No constants are declared here, so no attachment type can exist; Create's enum has kinds
         * such as NONE, RIM and DRAIN.
         */
        ;

        public final ComponentPartials[] partials;

        AttachmentTypes(ComponentPartials... partials) {
            this.partials = partials;
        }

        public enum ComponentPartials {
            CONNECTION, RIM_CONNECTOR, RIM, DRAIN
        }
    }
}
