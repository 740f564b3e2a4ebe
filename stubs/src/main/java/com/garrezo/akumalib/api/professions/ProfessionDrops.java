// Replacement for akumalib's ProfessionDrops, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

/** The "Drops" rows of the profession pages and recipe viewers: categories, and providers run on each build. */
public class ProfessionDrops {
    private static final Map<ResourceLocation, Category> CATEGORIES = new LinkedHashMap<>();
    private static final List<BiConsumer<MinecraftServer, Consumer<Drop>>> PROVIDERS = new CopyOnWriteArrayList<>();

    private ProfessionDrops() {}

    public record Category(ResourceLocation id, ResourceLocation professionId, String titleKey, Supplier<ItemStack> icon, Supplier<List<ItemStack>> tools) {}

    public record Output(ItemStack stack, int min, int max, float chance, int minLevel, long xp) {}

    public record Drop(ResourceLocation category, List<ItemStack> sources, List<Output> outputs, int level, long xp, List<Component> notes, List<Component> where) {
        public Drop(ResourceLocation category, List<ItemStack> sources, List<Output> outputs, int level, long xp, List<Component> notes) {
            this(category, sources, outputs, level, xp, notes, List.of());
        }
    }

    public static synchronized void registerCategory(Category category) { CATEGORIES.put(category.id(), category); }

    @Nullable
    public static synchronized Category category(ResourceLocation id) { return CATEGORIES.get(id); }

    public static synchronized List<Category> categories() { return List.copyOf(CATEGORIES.values()); }

    public static void register(BiConsumer<MinecraftServer, Consumer<Drop>> provider) { PROVIDERS.add(provider); }

    public static List<Drop> build(MinecraftServer server) {
        List<Drop> out = new ArrayList<>();
        for (BiConsumer<MinecraftServer, Consumer<Drop>> p : PROVIDERS) p.accept(server, out::add);
        return out;
    }
}
