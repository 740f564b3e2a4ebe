// Replacement for akumalib's ProfessionSettings, written from this mod's calls.
package com.garrezo.akumalib.config;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionCurve;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Curve lines of the server config: "namespace:path = baseXp, growth[, xpMultiplier]". */
public class ProfessionSettings {
    private ProfessionSettings() {}

    public record Line(ResourceLocation id, ProfessionCurve curve, double xpMultiplier) {}

    public record Reconciled(boolean changed, List<String> curves, List<String> shipped) {}

    public static Map<ResourceLocation, Line> parse(List<String> lines, Consumer<String> errors) {
        Map<ResourceLocation, Line> out = new LinkedHashMap<>();
        Set<ResourceLocation> reported = new HashSet<>();
        for (String s : lines) {
            Line line = parseLine(s);
            if (line == null) { errors.accept("unreadable profession curve line: " + s); continue; }
            if (out.containsKey(line.id()) && reported.add(line.id())) errors.accept("profession " + line.id() + " is set more than once; the last line wins");
            out.put(line.id(), line);
        }
        return out;
    }

    @Nullable
    public static Line parseLine(String s) {
        if (s == null) return null;
        int eq = s.indexOf('=');
        if (eq < 0) return null;
        ResourceLocation id = ResourceLocation.m_135820_(s.substring(0, eq).trim());
        if (id == null || !s.substring(0, eq).contains(":")) return null;
        String[] parts = s.substring(eq + 1).split(",");
        if (parts.length < 2 || parts.length > 3) return null;
        try {
            double base = Double.parseDouble(parts[0].trim());
            double growth = Double.parseDouble(parts[1].trim());
            double mult = parts.length == 3 ? Double.parseDouble(parts[2].trim()) : 1.0;
            if (!Double.isFinite(base) || !Double.isFinite(growth) || !Double.isFinite(mult)) return null;
            if (base < 1 || base > Integer.MAX_VALUE || base != Math.rint(base) || growth < 1 || growth > 10 || mult < 0 || mult > 1000) return null;
            return new Line(id, new ProfessionCurve((int) base, growth), mult);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String format(ResourceLocation id, ProfessionCurve curve, double multiplier) {
        return id + " = " + curve.baseXp() + ", " + num(curve.growth()) + ", " + num(multiplier);
    }

    private static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
    }

    /** Untouched lines (equal to what was shipped) follow the new defaults; others stay; missing ones are appended. */
    public static Reconciled reconcile(List<String> current, List<String> shipped, Map<ResourceLocation, ProfessionCurve> defaults) {
        List<String> curves = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        Set<String> wasShipped = new HashSet<>(shipped);
        for (String s : current) {
            Line line = parseLine(s);
            if (line != null) {
                seen.add(line.id());
                ProfessionCurve def = defaults.get(line.id());
                if (def != null && wasShipped.contains(s)) { curves.add(format(line.id(), def, line.xpMultiplier())); continue; }
            }
            curves.add(s);
        }
        List<String> newShipped = new ArrayList<>();
        defaults.forEach((id, curve) -> {
            newShipped.add(format(id, curve, 1.0));
            if (!seen.contains(id)) curves.add(format(id, curve, 1.0));
        });
        boolean changed = !curves.equals(current) || !newShipped.equals(shipped);
        return new Reconciled(changed, List.copyOf(curves), List.copyOf(newShipped));
    }

    /** Scales XP, rounding the fraction up or down at random so the mean is exact. */
    public static long scale(long xp, double multiplier, RandomSource random) {
        if (multiplier == 1.0) return xp;
        double v = xp * multiplier;
        if (Math.abs(v - Math.rint(v)) < 1e-9) return (long) Math.rint(v);
        long whole = (long) Math.floor(v);
        double frac = v - whole;
        return whole + (frac > 0 && random.m_188500_() < frac ? 1 : 0);
    }

    public static double multiplier(Profession profession) {
        Line line = AkumaServerConfig.lines().get(profession.getId());
        return line == null ? 1.0 : line.xpMultiplier();
    }
}
