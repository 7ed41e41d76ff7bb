// Stand-in for Minecraft's I18n: only what the mod calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

// Resolves through the same lang file as Component.translatable.
public final class I18n {
    private I18n() {
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
