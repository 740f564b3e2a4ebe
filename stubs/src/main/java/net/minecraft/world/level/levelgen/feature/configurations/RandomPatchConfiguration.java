// Stand-in for Minecraft's RandomPatchConfiguration: a patch's tries, its spread across and up and down, and the placed feature it tries (written out in place), read from the game's fields.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

public record RandomPatchConfiguration(int tries, int xzSpread, int ySpread, Holder<PlacedFeature> feature) implements FeatureConfiguration {
    /** From JSON: "tries" (128), "xz_spread" (7), "y_spread" (3), and "feature" as {"feature": {"type", "config"}, "placement": [..]}. */
    public static final Codec<RandomPatchConfiguration> CODEC = new Codec<>() {
        // Encoding always fails here, unlike Minecraft, whose patch codec writes too.
        public <T> DataResult<T> encode(RandomPatchConfiguration input, DynamicOps<T> ops, T prefix) { return DataResult.error("a patch is only read"); }
        public <T> DataResult<Pair<RandomPatchConfiguration, T>> decode(DynamicOps<T> ops, T input) {
            // Only Gson objects are read, while Minecraft decodes from any format.
            if (!(input instanceof JsonObject json)) return DataResult.error("a patch is read from JSON");
            // The placed feature must be written inline, while Minecraft also takes a registry id.
            JsonObject placed = json.getAsJsonObject("feature"), inner = placed.getAsJsonObject("feature");
            Feature<?> type = RegistryAccess.f_243945_.m_175515_(Registries.f_256833_).m_7745_(new ResourceLocation(inner.get("type").getAsString()));
            if (type == null) return DataResult.error("no feature " + inner.get("type"));
            DataResult<? extends FeatureConfiguration> config = type.codec().parse(JsonOps.INSTANCE, inner.has("config") ? inner.get("config") : new JsonObject());
            if (config.error().isPresent()) return DataResult.error(config.error().get());
            List<PlacementModifier> placement = new ArrayList<>();
            if (placed.has("placement")) for (JsonElement modifier : placed.getAsJsonArray("placement")) {
                PlacementModifierType<?> known = RegistryAccess.f_243945_.m_175515_(Registries.f_256843_).m_7745_(new ResourceLocation(modifier.getAsJsonObject().get("type").getAsString()));
                if (known == null) return DataResult.error("no placement type " + modifier.getAsJsonObject().get("type"));
                // A modifier that fails to parse is silently dropped, while Minecraft fails the
                // whole patch.
                known.m_191869_().parse(JsonOps.INSTANCE, modifier).result().ifPresent(placement::add);
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            ConfiguredFeature<?, ?> configured = new ConfiguredFeature(type, config.result().get());
            // Tries and spreads are not range-checked, while Minecraft requires positive tries and
            // non-negative spreads.
            return DataResult.success(Pair.of(new RandomPatchConfiguration(number(json, "tries", 128), number(json, "xz_spread", 7), number(json, "y_spread", 3),
                    Holder.m_205709_(new PlacedFeature(Holder.m_205709_(configured), List.copyOf(placement)))), input));
        }
    };

    private static int number(JsonObject json, String name, int otherwise) { return json.has(name) ? json.get(name).getAsInt() : otherwise; }
}
