package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionCurve;
import com.garrezo.akumalib.api.professions.ProfessionCurves;
import com.garrezo.akumalib.api.professions.ProfessionProgress;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.config.ProfessionSettings;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

// Game tests that check how profession XP curves are read from config lines, how the config is
// reconciled with shipped defaults, how XP multipliers scale, and how the live server config is
// set up for the Fisher.
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * The structure is named "empty" and, with the prefix turned off on the class, is looked up
     * under that plain name.
     */
    @GameTest(m_177046_ = "empty")
    public static void theServerSetsTheProfessionsXp(GameTestHelper helper) {
        ResourceLocation fisher = CruiseProfessions.FISHER.get().getId();
        ResourceLocation cook = CruiseProfessions.COOK.get().getId();

        // Reading a list of lines. Malformed ones are reported through the callback.
        List<String> errors = new ArrayList<>();
        Map<ResourceLocation, ProfessionSettings.Line> curves = ProfessionSettings.parse(
            List.of(
                fisher + " = 30, 1.5, 2",
                cook + "=12,1.1",
                "nonsense",
                "a:b = 0, 1, 1",
                "a:c = 10, 11",
                "a:d = 10, 1, 1, 1"
            ),
            errors::add
        );
        // Only the two well-formed lines are expected to survive, and each of the other four adds
        // one error. The Cook line has no third number, so its multiplier is expected to fall back
        // to 1.0.
        helper.m_246336_(
            curves.size() == 2
                && errors.size() == 4
                && curves.get(fisher).curve().equals(new ProfessionCurve(30, 1.5))
                && curves.get(fisher).xpMultiplier() == 2.0
                && curves.get(cook).xpMultiplier() == 1.0,
            "curve lines were misread: " + curves + " / " + errors
        );

        // A profession configured twice is reported once, and its last line wins.
        // Infinite and NaN numbers are refused.
        List<String> duplicates = new ArrayList<>();
        Map<ResourceLocation, ProfessionSettings.Line> doubled =
            ProfessionSettings.parse(List.of(fisher + " = 30, 1.5", fisher + " = 40, 1.5"), duplicates::add);
        // Two lines give one report, not two, and the later line (base 40) replaces the earlier
        // one.
        helper.m_246336_(
            duplicates.size() == 1 && doubled.get(fisher).curve().baseXp() == 40
                && ProfessionSettings.parseLine("a:b = Infinity, 1") == null
                && ProfessionSettings.parseLine("a:b = 10, NaN") == null,
            "a second line for a profession went unreported, or an infinite number was taken: " + duplicates
        );

        // An extreme curve must not overflow: cumulative XP saturates and the progress
        // stays within the level range.
        ProfessionCurve steep = new ProfessionCurve(50, 10);
        // Long.MAX_VALUE XP at a cap of 100 is the worst input; the level must stay within 1..100.
        ProfessionProgress top = steep.progressFor(Long.MAX_VALUE, 100);
        helper.m_246336_(
            steep.totalXpToReach(100) == Long.MAX_VALUE
                && steep.levelFor(1_000_000, 100) == 3
                && top.level() >= 1
                && top.level() <= 100
                && top.xpIntoLevel() >= 0,
            "a steep curve overflowed: total " + steep.totalXpToReach(100) + ", top " + top
        );

        // The reconciliation of the curves config with the defaults shipped by the mod:
        // a line the admin has not touched follows its mod; the admin's own lines are kept.
        ProfessionCurve old = new ProfessionCurve(20, 1.25);
        ProfessionCurve rebalanced = new ProfessionCurve(25, 1.3);
        // This is what the mod wrote last time. A config line equal to it counts as untouched, so
        // it moves to the rebalanced curve.
        String shipped = ProfessionSettings.format(fisher, old, 1.0);
        String mine = cook + " = 40, 1.2, 3";
        Map<ResourceLocation, ProfessionCurve> defaults = new LinkedHashMap<>();
        defaults.put(fisher, rebalanced);
        defaults.put(cook, old);
        // The Navigator is in neither the config nor the shipped list, so reconcile has to append
        // it.
        defaults.put(CruiseProfessions.NAVIGATOR.get().getId(), old);

        // A fresh config lists the default of every profession.
        ProfessionSettings.Reconciled fresh = ProfessionSettings.reconcile(List.of(), List.of(), defaults);
        // The result follows the insertion order of the defaults, so the Fisher comes first.
        helper.m_246336_(
            fresh.changed()
                && fresh.curves().size() == 3
                && fresh.curves().equals(fresh.shipped())
                && fresh.curves().get(0).equals(ProfessionSettings.format(fisher, rebalanced, 1.0)),
            "a fresh config did not list every profession: " + fresh.curves()
        );

        // An untouched line follows its mod, the admin's line and an unreadable one are
        // kept, and a missing profession is added.
        ProfessionSettings.Reconciled rebalanced2 = ProfessionSettings.reconcile(
            List.of(shipped, mine, "a typo"),
            List.of(shipped, ProfessionSettings.format(cook, old, 1.0)),
            defaults
        );
        // Lines that exist keep their position, and the added profession goes at the end.
        helper.m_246336_(
            rebalanced2.changed()
                && rebalanced2.curves().equals(List.of(
                    ProfessionSettings.format(fisher, rebalanced, 1.0),
                    mine,
                    "a typo",
                    ProfessionSettings.format(CruiseProfessions.NAVIGATOR.get().getId(), old, 1.0)
                )),
            "an untouched line did not follow its mod, or the admin's was changed: " + rebalanced2.curves()
        );

        // A config that is already up to date is left alone.
        ProfessionSettings.Reconciled settled =
            ProfessionSettings.reconcile(rebalanced2.curves(), rebalanced2.shipped(), defaults);
        // Feeding a result back with its own shipped list must change nothing.
        helper.m_246336_(
            !settled.changed() && settled.curves().equals(rebalanced2.curves()),
            "an up-to-date config was rewritten"
        );

        // The multiplier scales the XP gained stochastically: keeping 1 XP 2000 times at a
        // multiplier of 0.5 must keep about 1000, while multipliers of 2, 1 and 0 are exact.
        RandomSource random = RandomSource.m_216335_(7);
        // With a fixed seed the run is repeatable. The window 900..1100 is ±100 around 1000. The
        // standard deviation is sqrt(2000 × 0.25) ≈ 22.4, so the window is about 4.5 deviations
        // wide.
        long halves = 0;
        for (int k = 0; k < 2000; k++) {
            halves += ProfessionSettings.scale(1, 0.5, random);
        }
        helper.m_246336_(
            ProfessionSettings.scale(10, 2.0, random) == 20
                && ProfessionSettings.scale(7, 1.0, random) == 7
                && ProfessionSettings.scale(10, 0.0, random) == 0
                && halves > 900 && halves < 1100,
            "the XP multiplier scaled wrongly (2000 halves gave " + halves + ")"
        );

        // The live server config has a line for the Fisher, and it gives his data curve
        // and a multiplier of 1.
        List<? extends String> written = AkumaServerConfig.CURVES.get();
        // This depends on the config the server actually loaded, not on input built by the test.
        helper.m_246336_(
            written.stream().anyMatch(line -> line.startsWith(fisher + " ="))
                && ProfessionCurves.get(CruiseProfessions.FISHER.get())
                    .equals(ProfessionCurves.fromData(CruiseProfessions.FISHER.get()))
                && ProfessionSettings.multiplier(CruiseProfessions.FISHER.get()) == 1.0,
            "the server config has no line for the Fisher, or it does not give his curve: " + written
        );

        // This is reached only if every check above held.
        helper.m_177412_();
    }
    
}
