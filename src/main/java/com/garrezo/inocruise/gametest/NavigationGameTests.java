package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.navigation.SoundingLeadItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The tools of the Profession.
 *
 * Here it is the Sounding Lead that is tested. Its test keeps to the contract of the item:
 * that the water in front of you is found, and that its depth is told.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class NavigationGameTests {

    /**
     * Name of the structure template each test here is placed on. Everything the test needs, it
     * builds itself.
     */
    private static final String FLOOR = "empty";

    /**
     * Only static tests live here, so no instance is ever made.
     */
    private NavigationGameTests() {
    }

    // ------------------------------------------------------------------
    // the Sounding Lead sounds its well
    // ------------------------------------------------------------------

    /**
     * A well four blocks deep is built, and the lead sounds it.
     * <p>
     * The well is the one the Rod would fish: the test pins the agreement between the two
     * tools, for a depth that the lead and the hook did not share would be a lie by one of
     * them.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theSoundingLeadTellsTheDepth(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();

        // one of the Chart Table's, not a crafting one
        final List<ProfessionRecipe> made = level.m_7465_()
                .m_44013_(CruiseRecipes.CHARTING.get())
                .stream()
                .filter(recipe -> recipe.getResult().m_150930_(CruiseItems.SOUNDING_LEAD.get()))
                .toList();

        // Exactly one Chart Table recipe must yield the lead. A second one or none fails the
        // check, as does any level other than 10, any XP other than 30, or a recipe that must be
        // learned first.
        helper.m_246336_(made.size() == 1
                        && made.get(0).getLevel() == 10
                        && made.get(0).getXp() == 30L
                        && !made.get(0).mustBeLearned(),
                "the Sounding Lead is not a Chart Table recipe of level 10");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.SOUNDING_LEAD.get())
                        == CruiseCreativeTabs.Category.NAVIGATION,
                "the Sounding Lead is not in the Navigator's tab");

        final int deep = 4;
        // Four layers, y from 2 to 5, each a 3 by 3 square. The centre column gets one block and
        // the eight around it another, so the well is a single column four deep.
        for (int y = 2; y < 2 + deep; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.m_177245_(new BlockPos(2 + dx, y, 2 + dz),
                            dx == 0 && dz == 0 ? Blocks.f_49990_ : Blocks.f_50058_);
                }
            }
        }
        // With deep at 4 the highest layer is y 5, so top is the last block of the column and foot
        // its first. Both are turned from positions in the test's frame into positions in the
        // level, which the sounding calls take.
        final BlockPos top = helper.m_177449_(new BlockPos(2, 1 + deep, 2));
        final BlockPos foot = helper.m_177449_(new BlockPos(2, 2, 2));

        // the depth it tells, and what the Rod would fish here, agree
        helper.m_246336_(SoundingLeadItem.depth(level, top) == deep
                        && FishingTable.waterDepth(level, top) == deep,
                "the well sounds " + SoundingLeadItem.depth(level, top) + " deep, "
                        + "the hook fishes at " + FishingTable.waterDepth(level, top));
        // the water it finds: from above the well, or from its foot
        helper.m_246336_(top.equals(SoundingLeadItem.waterUnder(level, top.m_6630_(2)))
                        && top.equals(SoundingLeadItem.waterUnder(level, foot)),
                "the lead did not find the well's surface: "
                        + SoundingLeadItem.waterUnder(level, top.m_6630_(2)) + ", "
                        + SoundingLeadItem.waterUnder(level, foot));
        // and no water where there is none
        helper.m_246336_(SoundingLeadItem.waterUnder(level, top.m_6630_(8)) == null,
                "water was found eight blocks under the lead");

        // the translation keys of the words it tells
        helper.m_246336_(TestSupport.key(SoundingLeadItem.reading(deep))
                        .equals("inocruise.sounding_lead.depth")
                        && TestSupport.key(SoundingLeadItem.reading(1))
                        .equals("inocruise.sounding_lead.depth_one")
                        && TestSupport.key(SoundingLeadItem.reading(256))
                        .equals("inocruise.sounding_lead.no_bottom"),
                "the lead's words: " + SoundingLeadItem.reading(deep).getString());

        // a player looking down the well sounds its surface
        final ServerPlayer player = ConcertGameTests.player(helper, top.m_7494_());
        // This angle is what turns the player toward the column beneath him, and the check that
        // follows depends on it.
        player.m_146926_(90.0F);
        final ItemStack lead = new ItemStack(CruiseItems.SOUNDING_LEAD.get());
        player.m_21008_(InteractionHand.MAIN_HAND, lead);

        helper.m_246336_(top.equals(SoundingLeadItem.waterToSound(level, player)),
                "looking down the well, he sounds " + SoundingLeadItem.waterToSound(level, player));

        // once used, it goes on cooldown and is not used up
        lead.m_41682_(level, player, InteractionHand.MAIN_HAND);
        // Both must hold after one use: the item is on cooldown, and the hand is still not empty.
        helper.m_246336_(player.m_36335_().m_41519_(lead.m_41720_())
                        && !player.m_21205_().m_41619_(),
                "the lead was spent, or can be thrown again at once");

        // Reached only when every check above has held.
        helper.m_177412_();
    }
}
