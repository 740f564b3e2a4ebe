// Replacement for akumalib's ProfessionCurves, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.config.ProfessionSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Curves: the server config line, else data/<ns>/professions/<path>.json {"base_xp", "growth"}, else the plain default. */
public class ProfessionCurves {
    public static final ProfessionCurve DEFAULT = new ProfessionCurve(20, 1.5);
    private static final Map<Profession, ProfessionCurve> DATA = new HashMap<>();

    private ProfessionCurves() {}

    public static ProfessionCurve get(Profession profession) {
        ProfessionSettings.Line line = AkumaServerConfig.lines().get(profession.getId());
        return line != null ? line.curve() : fromData(profession);
    }

    public static synchronized ProfessionCurve fromData(Profession profession) {
        return DATA.computeIfAbsent(profession, ProfessionCurves::read);
    }

    private static ProfessionCurve read(Profession p) {
        String path = "/data/" + p.getId().m_135827_() + "/professions/" + p.getId().m_135815_() + ".json";
        try (InputStream in = ProfessionCurves.class.getResourceAsStream(path)) {
            if (in == null) return DEFAULT;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new ProfessionCurve(o.get("base_xp").getAsInt(), o.get("growth").getAsDouble());
        } catch (Exception e) {
            return DEFAULT;
        }
    }
}
