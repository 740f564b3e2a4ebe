/*
 * Three in-game tests of the Antiquarian, each run on the bare "empty" template. One test prices
 * the same dish at three qualities and compares his offers with the cook's price list. Another
 * draws forty stalls from fixed seeds and checks every stall's size, items and prices. The last
 * builds the manor once for each look, turning it a different way each time, checks the stand
 * behind the reading table, and places the keeper twice to show that only the first call puts him
 * there; the site is swept before and after each build.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.AntiquarianEntity;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageStalls;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * In-game checks of the Antiquarian: what he buys, what he sells, and where
 * he keeps his stand.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class AntiquarianGameTests {
    /**
     * The template every test loads; with the class prefix switched off, the name is used exactly
     * as written.
     */
    private static final String FLOOR = "empty";

    private AntiquarianGameTests() {
    }

    /**
     * He pays nothing for a common dish, and half again what the cook pays
     * for a fine or a superb one, so a superb dish is worth more to him.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void heBuysOnlyFinePieces(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        ItemStack dish = new ItemStack(CruiseItems.BROILED_KILLIFISH.get());

        // The stack has no quality set yet, so this is the Normal price, which has to be 0.
        long normal = AntiquarianEntity.FINE_PIECES.worth(level, dish);

        // The same stack is changed in place, so each price has to be read before the next quality
        // is set.
        DishQuality.set(dish, DishQuality.FINE);
        long fine = AntiquarianEntity.FINE_PIECES.worth(level, dish);
        long cookFine = Wares.DISHES.worth(level, dish);

        DishQuality.set(dish, DishQuality.SUPERB);
        long superb = AntiquarianEntity.FINE_PIECES.worth(level, dish);
        long cookSuperb = Wares.DISHES.worth(level, dish);

        // For example, if the cook pays 40 for a Fine dish, the Antiquarian must pay
        // Math.round(60.0) = 60; superb > fine only holds if the cook's Superb price is higher
        // than his Fine one.
        helper.m_246336_(normal == 0 && cookFine > 0
                        && fine == Math.round(cookFine * 1.5)
                        && superb == Math.round(cookSuperb * 1.5)
                        && superb > fine,
                "a Normal dish " + normal
                        + ", a Fine " + fine + " (the cook " + cookFine + ")"
                        + ", a Superb " + superb + " (the cook " + cookSuperb + ")");

        helper.m_177412_();
    }

    /**
     * Every rarity names an item, and whatever the draw his stall holds three
     * or four different rarities, one apiece, each at its own price of at
     * least 20000.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void heSellsAFewRarities(GameTestHelper helper) {
        // A name in RARITIES that resolves to no item makes rarity return null and fails here.
        for (String rarity : AntiquarianEntity.RARITIES) {
            helper.m_246336_(AntiquarianEntity.rarity(rarity) != null,
                    "no item " + rarity);
        }

        // Collects the stall size from each of the 40 draws; the final check passes only if both 3
        // and 4 turn up and no other size does.
        Set<Integer> counts = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // Each seed is fixed, so any failure repeats on the next run, and the message reports
            // which seed caused it.
            List<TradeEntry> stall = AntiquarianEntity.rarities(
                    helper.m_177100_(), RandomSource.m_216335_(i * -7046029254386353131L));
            Set<Item> once = new HashSet<>();
            for (TradeEntry entry : stall) {
                ItemStack offered = entry.getItemStack();
                String id = ForgeRegistries.ITEMS.getKey(offered.m_41720_()).m_135815_();
                // once.add returns false for an item already seen, so a rarity shown twice fails
                // the check; the price must also equal price() for that item, so a stall never
                // sets a price of its own.
                helper.m_246336_(once.add(offered.m_41720_())
                                && AntiquarianEntity.RARITIES.contains(id)
                                && offered.m_41613_() == 1
                                && entry.getPrice() >= 20000L
                                && entry.getPrice() == AntiquarianEntity.price(helper.m_177100_(), offered.m_41720_()),
                        "seed " + i + ": " + offered + " at " + entry.getPrice());
            }
            counts.add(stall.size());
        }
        helper.m_246336_(counts.equals(Set.of(3, 4)),
                "stalls of " + counts + " rarities");

        helper.m_177412_();
    }

    /**
     * The manor is swept and raised for every look, each turned another way,
     * and the Antiquarian has to be kept once, on the free spot behind the
     * reading table.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 600)
    public static void heKeepsTheManorsLibrary(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = NobleQuarterGameTests.site(helper);
        // Looks take turns in order, wrapping round the four rotations, so the fifth look is
        // turned the same way as the first.
        Rotation[] turns = Rotation.values();

        int i = 0;
        for (VillageLook look : VillageLook.values()) {
            Rotation turn = turns[i++ % turns.length];
            VillageBuildingPiece manor = new VillageBuildingPiece(
                    level.m_215082_(), VillagePiece.MANOR, origin, turn, false, VillagePlaces.NONE, look);
            // A failed check throws, so the finally block is what clears the manor before the test
            // ends.
            try {
                // Clears the piece's box first, so nothing left from the previous look sits in the
                // way of this build.
                NobleQuarterGameTests.sweep(level, manor.m_73547_());
                NobleQuarterGameTests.put(level, manor, origin);

                // The stand is worked out from the manor alone, before anyone is placed in it.
                VillageStalls.Stand stand = MerchantSpawner.antiquarianStand(manor);
                // Behind the table there has to be a place the Antiquarian can stand.
                helper.m_246336_(VillageStalls.free(level, stand.at())
                                && !level.m_8055_(stand.facing()).m_60795_(),
                        look + " turned " + turn + ": no room behind the reading table, "
                                + level.m_8055_(stand.at()) + " on " + level.m_8055_(stand.at().m_7495_())
                                + ", the table " + level.m_8055_(stand.facing()));

                CruiseMerchantEntity keeper = MerchantSpawner.keepInManor(level, manor);

                // The second keepInManor call must return null, so the manor gets exactly one
                // keeper; it runs only if the earlier conditions already hold.
                helper.m_246336_(keeper instanceof AntiquarianEntity && keeper.ofAHall()
                                && keeper.m_20183_().equals(stand.at())
                                && MerchantSpawner.keepInManor(level, manor) == null,
                        look + ": the Antiquarian " + keeper + " at " + (keeper == null ? null : keeper.m_20183_())
                                + ", his stand " + stand.at());
            } finally {
                NobleQuarterGameTests.sweep(level, manor.m_73547_());
            }
        }

        helper.m_177412_();
    }
}
