/*
 * Game tests check the trade ability groups and how trade abilities survive reconciling. The first
 * test walks TRADES, looks up each group under the "inocruise" namespace, and checks that the
 * group is registered, that its size matches the table, and that every ability in it sits in the
 * Profession category. The second test gives a player one trade ability by command and another by
 * progression. It then runs TradeAbilities.reconcile and expects only the command-given one to
 * remain.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.inocruise.fishing.abilities.HookShotAbility;
import com.garrezo.inocruise.fishing.abilities.LineSnareAbility;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityGroups;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TradeAbilityGroupGameTests {

    /**
     * Each trade name maps to the number of abilities its group must hold. The total is 4 + 4 + 12
     * × 3 = 44, the figure checked at the end of the first test. Map.ofEntries builds an
     * unmodifiable map whose iteration order is unspecified and throws on a duplicate key.
     */
    private static final Map<String, Integer> TRADES = Map.ofEntries(
            Map.entry("fisher", 4), Map.entry("hunter", 4), Map.entry("lumberjack", 3),
            Map.entry("miner", 3), Map.entry("farmer", 3), Map.entry("cook", 3),
            Map.entry("blacksmith", 3), Map.entry("chemist", 3), Map.entry("inventor", 3),
            Map.entry("carpenter", 3), Map.entry("tailor", 3), Map.entry("musician", 3),
            Map.entry("navigator", 3), Map.entry("merchant", 3)
    );

    /**
     * Only static tests live here, so no instance is made.
     */
    private TradeAbilityGroupGameTests() {}

    @GameTest(m_177046_ = "empty")
    public static void everyTradeHasItsGroupAndTheProfessionTab(GameTestHelper helper) {
        // ProfessionAbilities.CATEGORY must be one of AbilityCategory's own values and carry the
        // enum name "PROFESSION".
        helper.m_246336_(
                Arrays.asList(AbilityCategory.values()).contains(ProfessionAbilities.CATEGORY)
                        && ProfessionAbilities.CATEGORY.name().equals("PROFESSION"),
                "the Profession category is not one of the base mod's: " + Arrays.toString(AbilityCategory.values()));
        int all = 0;
        for (var trade : TRADES.entrySet()) {
            ResourceLocation id = new ResourceLocation("inocruise", trade.getKey());
            Set<RegistryObject<AbilityCore<?>>> group = AbilityGroups.getAbilities(id);
            // The id has to appear in getAllIds, and its group must be non-null with exactly the
            // table's size; the message reports "nothing" for a null group.
            helper.m_246336_(AbilityGroups.getAllIds().contains(id) && group != null && group.size() == trade.getValue(),
                    "the group " + id + " holds " + (group == null ? "nothing" : group.size() + " abilities") + ", " + trade.getValue() + " awaited");
            for (RegistryObject<AbilityCore<?>> held : group) {
                AbilityCore<?> core = held.get();
                helper.m_246336_(core.getCategory() == ProfessionAbilities.CATEGORY,
                        core.getId() + " is in the tab " + core.getCategory() + ", not Profession");
                // This counts every ability across all groups, so a group with an extra ability
                // also shows up in the total.
                all++;
            }
        }
        helper.m_246336_(all == 44, "the groups hold " + all + " abilities, 44 awaited");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void aTradeAbilityGivenByCommandStays(GameTestHelper helper) {
        // The player is placed at relative position (1, 2, 1) inside the test structure.
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        // If the player has no ability capability, orElseThrow raises an exception and the test
        // fails there.
        IAbilityData data = AbilityCapability.get(player).orElseThrow();
        AbilityCore<?> given = HookShotAbility.INSTANCE.get();
        AbilityCore<?> slipped = LineSnareAbility.INSTANCE.get();
        // The two unlock kinds differ only in source, COMMAND versus PROGRESSION, so reconcile can
        // tell them apart.
        data.addUnlockedAbility(given, AbilityUnlock.COMMAND);
        data.addUnlockedAbility(slipped, AbilityUnlock.PROGRESSION);
        TradeAbilities.reconcile(player);
        helper.m_246336_(
                data.hasUnlockedAbility(given) && !data.hasUnlockedAbility(slipped),
                "with no node, after the reconciling: Hook Shot given by a command " + data.hasUnlockedAbility(given)
                        + " (kept awaited), Line Snare with no command " + data.hasUnlockedAbility(slipped) + " (gone awaited)");
        // Only the command-given ability is still unlocked at this point, so it is the one
        // cleared.
        data.removeUnlockedAbility(given);
        helper.m_177412_();
    }
}
