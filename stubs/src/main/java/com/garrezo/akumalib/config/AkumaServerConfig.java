// Replacement for akumalib's AkumaServerConfig, written from this mod's calls.
package com.garrezo.akumalib.config;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionCurve;
import com.garrezo.akumalib.api.professions.ProfessionCurves;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class AkumaServerConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CURVES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SHIPPED;
    public static final ForgeConfigSpec.EnumValue<ProfessionMode> MODE;
    public static final ForgeConfigSpec.DoubleValue ABILITY_DAMAGE;
    private static boolean registered;
    private static List<? extends String> parsedFrom;
    private static Map<ResourceLocation, ProfessionSettings.Line> parsed = Map.of();

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Professions").push("professions");
        MODE = b.comment("SOLO: every trade may be practised. CREW: each player practises one chosen trade.")
                .defineEnum("mode", ProfessionMode.SOLO);
        CURVES = b.comment("One line per profession: id = baseXp, growth[, xpMultiplier]. XP from level L to L+1 is baseXp * L^growth.")
                .defineListAllowEmpty(List.of("curves"), List::of, o -> o instanceof String);
        SHIPPED = b.comment("The lines last written by the mods; do not edit.")
                .defineListAllowEmpty(List.of("shipped"), List::of, o -> o instanceof String);
        b.pop();
        b.comment("Abilities").push("abilities");
        ABILITY_DAMAGE = b.comment("Every trade ability's damage is multiplied by this.").defineInRange("damageScale", 1.0, 0.0, 100.0);
        b.pop();
        SPEC = b.build();
    }

    private AkumaServerConfig() {}

    /** Registers the spec with the mod being constructed (once). */
    public static void register() {
        if (registered) return;
        registered = true;
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "akumalib-server.toml");
    }

    /** Fills in a line for every registered profession, keeping the admin's lines. */
    public static void reconcile() {
        Map<ResourceLocation, ProfessionCurve> defaults = new LinkedHashMap<>();
        for (Profession p : AkumaProfessionRegistry.all()) defaults.put(p.getId(), ProfessionCurves.fromData(p));
        ProfessionSettings.Reconciled r = ProfessionSettings.reconcile(new ArrayList<>(CURVES.get()), new ArrayList<>(SHIPPED.get()), defaults);
        if (r.changed()) { CURVES.set(r.curves()); SHIPPED.set(r.shipped()); }
    }

    public static double abilityDamageScale() {
        try { return ABILITY_DAMAGE.get(); } catch (RuntimeException notLoaded) { return 1.0; }
    }

    /** The parsed curve lines, re-read when the config changes. */
    public static synchronized Map<ResourceLocation, ProfessionSettings.Line> lines() {
        List<? extends String> now = CURVES.get();
        if (now != parsedFrom) {
            parsedFrom = now;
            parsed = ProfessionSettings.parse(new ArrayList<>(now), e -> {});
        }
        return parsed;
    }
}
