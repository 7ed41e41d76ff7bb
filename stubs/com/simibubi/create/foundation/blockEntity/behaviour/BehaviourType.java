// Stand-in for Create's BehaviourType: only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

/** The key a behaviour is found by on its block entity. */
public class BehaviourType<T extends BlockEntityBehaviour> {
}
