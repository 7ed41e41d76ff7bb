// Stand-in for Catnip's SuperByteBufferCache: only what the mod calls.
package net.createmod.catnip.render;

public class SuperByteBufferCache {
    /** A named part of the buffer cache, e.g. Create's kinetic block models. */
    public static class Compartment<T> {
    }
}
