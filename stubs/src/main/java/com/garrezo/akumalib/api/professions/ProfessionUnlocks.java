// Replacement for akumalib's ProfessionUnlocks, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import com.garrezo.akumalib.api.gathering.ProfessionBlockItem;
import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** "What each level unlocks": the registered providers, plus seeds, gated blocks and workstation recipes found by the library. */
public class ProfessionUnlocks {
    private static final List<BiConsumer<MinecraftServer, Consumer<Unlock>>> PROVIDERS = new CopyOnWriteArrayList<>();

    private ProfessionUnlocks() {}

    public record Unlock(ResourceLocation profession, ItemStack icon, Component name, String key, int level) {}

    public static void register(BiConsumer<MinecraftServer, Consumer<Unlock>> provider) { PROVIDERS.add(provider); }

    public static List<Unlock> build(MinecraftServer server) {
        List<Unlock> out = new ArrayList<>();
        for (BiConsumer<MinecraftServer, Consumer<Unlock>> p : PROVIDERS) p.accept(server, out::add);
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item instanceof ProfessionSeedsItem seeds)
                out.add(new Unlock(seeds.getProfession().getId(), new ItemStack(item), item.m_41466_(), "akumalib.unlock.seeds", seeds.getMinLevel()));
            else if (item instanceof ProfessionBlockItem block)
                for (ProfessionBlockItem.Requirement r : block.getRequirements())
                    out.add(new Unlock(r.profession().get().getId(), new ItemStack(item), item.m_41466_(), "akumalib.unlock.block", r.minLevel()));
        }
        Map<RecipeType<?>, Profession> stations = new HashMap<>();
        for (Block block : ForgeRegistries.BLOCKS.getValues())
            if (block instanceof WorkstationBlock station && station.getProfession() != null) stations.putIfAbsent(station.getRecipeType(), station.getProfession());
        for (Recipe<?> recipe : server.m_129894_().m_44051_()) {
            if (!(recipe instanceof ProfessionRecipe r)) continue;
            Profession trade = stations.get(r.m_6671_());
            if (trade == null) continue;
            ItemStack result = r.getResult();
            out.add(new Unlock(trade.getId(), result, result.m_41786_(), r.mustBeLearned() ? "akumalib.unlock.learned_recipe" : "akumalib.unlock.recipe", r.getLevel()));
        }
        return out;
    }
}
