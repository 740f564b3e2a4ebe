// Stand-in for Forge's ForgeBiomeModifiers: the add_features biome modifier, read from data/<ns>/forge/biome_modifier and applied to the biomes' generation settings as the server starts.
package net.minecraftforge.common.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import org.slf4j.LoggerFactory;

public final class ForgeBiomeModifiers {
    private ForgeBiomeModifiers() {}

    /** forge:add_features: each of the placed features joins each of the biomes in the step given. */
    public record AddFeaturesBiomeModifier(List<Holder<Biome>> biomes, List<Holder<PlacedFeature>> features, GenerationStep.Decoration step) {
        public void modify() {
            for (Holder<Biome> biome : biomes) for (Holder<PlacedFeature> feature : features) biome.m_203334_().m_47536_().addFeature(step, feature);
        }
    }

    /** Every data pack's forge/biome_modifier/*.json of type forge:add_features, applied in turn (as the server starts, before any chunk is made). */
    public static void apply(MinecraftServer server) {
        RegistryAccess access = server.m_206579_();
        String folder = "forge/biome_modifier";
        server.m_177941_().m_214159_(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            try (Reader reader = resource.m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.get("type").getAsString().equals("forge:add_features")) throw new IllegalArgumentException("unknown type " + json.get("type"));
                new AddFeaturesBiomeModifier(holders(access.m_175515_(Registries.f_256952_), json.get("biomes")),
                        holders(access.m_175515_(Registries.f_256988_), json.get("features")),
                        GenerationStep.Decoration.valueOf(json.get("step").getAsString().toUpperCase(Locale.ROOT))).modify();
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger(ForgeBiomeModifiers.class).error("Couldn't apply biome modifier {}", file, e);
            }
        });
    }

    /** A holder set as data names it: "#tag", one id, or a list of ids; an unknown id is an error. */
    private static <T> List<Holder<T>> holders(Registry<T> registry, JsonElement named) {
        List<Holder<T>> out = new ArrayList<>();
        if (named.isJsonPrimitive() && named.getAsString().startsWith("#")) {
            registry.m_206058_(TagKey.m_203882_(registry.m_123023_(), new ResourceLocation(named.getAsString().substring(1)))).forEach(out::add);
            return out;
        }
        for (JsonElement id : named.isJsonArray() ? named.getAsJsonArray() : List.of(named))
            out.add(registry.m_203636_(ResourceKey.m_135785_(registry.m_123023_(), new ResourceLocation(id.getAsString())))
                    .orElseThrow(() -> new IllegalArgumentException("unknown " + id)));
        return out;
    }
}
