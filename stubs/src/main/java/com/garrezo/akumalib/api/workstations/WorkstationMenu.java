// Replacement for akumalib's workstation menu, written from what the mod's stations need: a choice of recipe.
package com.garrezo.akumalib.api.workstations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/** A station's menu: the results of the recipes the player may make there, one button each; a press crafts that recipe. */
public class WorkstationMenu extends AbstractContainerMenu {
    public static RegistryObject<MenuType<WorkstationMenu>> TYPE;
    private final List<ItemStack> results = new ArrayList<>();
    private final List<ProfessionRecipe> recipes;
    @Nullable private final WorkstationBlock station;
    private final ContainerLevelAccess access;

    /** The server's menu at the station. */
    public WorkstationMenu(int id, WorkstationBlock station, ContainerLevelAccess access, List<ProfessionRecipe> recipes) {
        super(TYPE.get(), id);
        this.station = station;
        this.access = access;
        this.recipes = List.copyOf(recipes);
        for (ProfessionRecipe recipe : recipes) this.results.add(recipe.getResult());
    }

    /** The client's copy, from the results the server sent. */
    public WorkstationMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        super(TYPE.get(), id);
        this.station = null;
        this.access = ContainerLevelAccess.f_39287_;
        this.recipes = List.of();
        for (int n = buf.m_130242_(); n > 0; n--) this.results.add(buf.m_130267_());
    }

    /** What the client's copy is made from: the recipes' results, in order. */
    public static void write(FriendlyByteBuf buf, Collection<ProfessionRecipe> recipes) {
        buf.m_130130_(recipes.size());
        for (ProfessionRecipe recipe : recipes) buf.m_130055_(recipe.getResult());
    }

    public List<ItemStack> getResults() { return results; }

    /** Button id crafts the id-th recipe; a refused craft tells the player there is nothing to make. */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(player instanceof ServerPlayer sp) || station == null || id < 0 || id >= recipes.size()) return false;
        if (Workstations.craft(sp, station, recipes.get(id)) != Workstations.CraftCheck.OK)
            sp.m_5661_(Component.m_237115_("akumalib.workstation.nothing"), true);
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return station == null || m_38889_(access, player, station); }
}
