// Replacement for akumalib's TalentWebs, written from this mod's calls.
package com.garrezo.akumalib.api.professions.talents;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/**
 * Webs read from data/&lt;ns&gt;/talent_webs/&lt;profession&gt;.json:
 * {"starts": [ids], "nodes": [{"id", "bonus", "value", "kind": small|notable|keystone, "icon"?, "x", "y", "links": [ids]}],
 *  "legacy": {"10": [ids], "25": [ids]}}
 */
public class TalentWebs {
    private static final Map<ResourceLocation, Optional<TalentWeb>> WEBS = new HashMap<>();

    private TalentWebs() {}

    @Nullable
    public static synchronized TalentWeb get(ResourceLocation professionId) {
        return WEBS.computeIfAbsent(professionId, TalentWebs::load).orElse(null);
    }

    private static Optional<TalentWeb> load(ResourceLocation id) {
        String path = "/data/" + id.m_135827_() + "/talent_webs/" + id.m_135815_() + ".json";
        try (InputStream in = TalentWebs.class.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            return Optional.of(parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static TalentWeb parse(JsonObject json) {
        Map<String, TalentNode> nodes = new LinkedHashMap<>();
        for (JsonElement e : json.getAsJsonArray("nodes")) {
            JsonObject o = e.getAsJsonObject();
            Set<String> links = new LinkedHashSet<>();
            if (o.has("links")) for (JsonElement l : o.getAsJsonArray("links")) links.add(l.getAsString());
            String id = o.get("id").getAsString();
            nodes.put(id, new TalentNode(id, o.get("bonus").getAsString(), o.has("value") ? o.get("value").getAsDouble() : 1.0,
                    TalentNode.Kind.valueOf(o.has("kind") ? o.get("kind").getAsString().toUpperCase(Locale.ROOT) : "SMALL"),
                    o.has("icon") ? new ResourceLocation(o.get("icon").getAsString()) : null,
                    o.has("x") ? o.get("x").getAsInt() : 0, o.has("y") ? o.get("y").getAsInt() : 0, links));
        }
        Set<String> starts = new LinkedHashSet<>();
        for (JsonElement e : json.getAsJsonArray("starts")) starts.add(e.getAsString());
        TreeMap<Integer, Set<String>> legacy = new TreeMap<>();
        if (json.has("legacy")) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("legacy").entrySet()) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement i : (JsonArray) e.getValue()) ids.add(i.getAsString());
            legacy.put(Integer.parseInt(e.getKey()), ids);
        }
        return new TalentWeb(nodes, starts, legacy);
    }
}
