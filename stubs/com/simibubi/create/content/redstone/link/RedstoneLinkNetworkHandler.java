// Stand-in for Create's RedstoneLinkNetworkHandler: only what the mod calls.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/** Links on the same pair of frequencies form one network per level; the strongest transmitter reaches every listener. */
public class RedstoneLinkNetworkHandler {

    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && (stack.isEmpty() ? f.stack.isEmpty()
                    : ItemStack.isSameItemSameComponents(stack, f.stack));
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : stack.getItem().hashCode();
        }
    }

    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new WeakHashMap<>();

    private Set<IRedstoneLinkable> networkOf(LevelAccessor level, IRedstoneLinkable actor) {
        return networks.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
    }

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        networkOf(level, actor).add(actor);
        updateNetworkOf(level, actor);
    }

    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        networkOf(level, actor).remove(actor);
        updateNetworkOf(level, actor);
    }

    /**
     * Every member of the network counts, whatever its distance, unlike Create, which only joins
     * links within the configured link range.
     */
    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networkOf(level, actor);
        int power = 0;
        for (Iterator<IRedstoneLinkable> it = network.iterator(); it.hasNext(); ) {
            IRedstoneLinkable other = it.next();
            if (!other.isAlive()) it.remove();
            else if (!other.isListening()) power = Math.max(power, other.getTransmittedStrength());
        }
        for (IRedstoneLinkable other : network)
            if (other.isListening()) other.setReceivedStrength(power);
    }
}
