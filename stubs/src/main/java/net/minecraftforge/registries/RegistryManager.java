// Stand-in for Forge's RegistryManager: every registry by name, made on first use, in the order RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.levelgen.feature.TreeFeature;

public class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /** The registry over a vanilla one (shared, so both see the same entries). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(Registry<V> vanilla) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(vanilla.m_123023_().m_135782_(), k -> new ForgeRegistry<>(vanilla));
    }

    /** The registry of this key; one not known yet is made, empty. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        ForgeRegistry<?> known = REGISTRIES.get(key.m_135782_());
        return known != null ? (ForgeRegistry<V>) known : of(vanillaOf(key));
    }

    /** The vanilla registry of a key: the built-in ones, else a new one (taking in the vanilla entries its class lists, if any). */
    @SuppressWarnings("unchecked")
    private static <V> Registry<V> vanillaOf(ResourceKey<? extends Registry<V>> key) {
        return (Registry<V>) switch (key.m_135782_().toString()) {
            case "minecraft:block" -> BuiltInRegistries.f_256975_;
            case "minecraft:item" -> BuiltInRegistries.f_257033_;
            case "minecraft:entity_type" -> BuiltInRegistries.f_256780_;
            case "minecraft:block_entity_type" -> BuiltInRegistries.f_257049_;
            case "minecraft:mob_effect" -> new Registry<V>(key, () -> (Map<ResourceLocation, ? extends V>) (Map<?, ?>) MobEffects.VANILLA);
            case "minecraft:attribute" -> new Registry<V>(key, () -> (Map<ResourceLocation, ? extends V>) (Map<?, ?>) Attributes.VANILLA);
            case "minecraft:recipe_serializer" -> new Registry<V>(key, () -> (Map<ResourceLocation, ? extends V>) (Map<?, ?>) RecipeSerializer.VANILLA);
            case "minecraft:worldgen/feature" -> new Registry<V>(key, () -> (Map<ResourceLocation, ? extends V>) (Map<?, ?>) TreeFeature.VANILLA);
            default -> new Registry<V>(key);
        };
    }

    public static synchronized ForgeRegistry<?> get(ResourceLocation name) { return REGISTRIES.get(name); }

    /** Blocks, then items, then the rest as they were made: the order the registry events fire in. */
    public static synchronized List<ForgeRegistry<?>> inEventOrder() {
        List<ForgeRegistry<?>> out = new ArrayList<>(REGISTRIES.values());
        out.sort((a, b) -> rank(a) - rank(b));
        return out;
    }

    private static int rank(ForgeRegistry<?> r) {
        String name = r.getRegistryName().toString();
        return name.equals("minecraft:block") ? 0 : name.equals("minecraft:item") ? 1 : 2;
    }
}
