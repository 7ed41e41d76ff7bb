// Stand-in for Minecraft's FormattedCharSequence: only what the mod calls.
package net.minecraft.util;

// A line of text as the font lays it out; here it carries the plain text.
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
