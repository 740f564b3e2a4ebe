// Stand-in for Minecraft's MenuType (with Forge's extra-data create): only the members this mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(ChestMenu::m_39255_);
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>(ChestMenu::m_39262_);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T m_39985_(int id, Inventory inventory) { return constructor.create(id, inventory); }
    /** Forge: the client's menu, made with the extra data the server sent */
    public T create(int id, Inventory inventory, @Nullable FriendlyByteBuf extra) {
        return constructor instanceof IContainerFactory<T> f ? f.create(id, inventory, extra) : constructor.create(id, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> { T create(int id, Inventory inventory); }
}
