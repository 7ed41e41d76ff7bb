/*
 * Registers the control desk menu type in a deferred menu register. IMenuTypeExtension.create lets
 * the client build ControlDeskMenu through fromNetwork, using extra data the server sends when it
 * opens the menu.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.desk.ControlDeskMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "goingnuclear");

    public static final DeferredHolder<MenuType<?>, MenuType<ControlDeskMenu>>
            CONTROL_DESK = MENUS.register("control_desk",
                    () -> IMenuTypeExtension.create(ControlDeskMenu::fromNetwork));
}
