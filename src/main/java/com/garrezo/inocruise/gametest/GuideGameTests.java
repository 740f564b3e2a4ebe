/*
 * Two game tests of the Cruise Guide. The first walks every inocruise profession, every chapter
 * and its sections, the language file and the book's drawn items and recipes, and fails on the
 * first mismatch. The second checks the guide's recipe, creative tab and stack size. It then calls
 * GuideGift.hand and GuideGift.has on fresh fake players, where each assertion depends on the
 * calls made before it on the same player.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.guide.Guide;
import com.garrezo.inocruise.guide.GuideGift;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Cruise Guide: its chapters, texts and recipes match the game, and a
 * player is handed one guide, once.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class GuideGameTests {
    private GuideGameTests() {}

    private static final String FLOOR = "empty";

    /** The most items a row of the book shows. */
    private static final int ROW = 6;
    /** The most sections a chapter holds. */
    private static final int SECTIONS = 12;

    @GameTest(m_177046_ = FLOOR)
    public static void theGuideHoldsTrue(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        List<String> without = new ArrayList<>();
        for (Profession trade : AkumaProfessionRegistry.all()) {
            // Only professions in the inocruise namespace need a chapter; professions from other
            // mods are skipped.
            if (trade.getId().m_135827_().equals("inocruise") && Guide.chapterOf(trade) == null) {
                without.add(trade.getId().m_135815_());
            }
        }
        helper.m_246336_(without.isEmpty(), "the guide has no chapter for " + without);

        Set<String> chapters = new HashSet<>();
        Set<Profession> trades = new HashSet<>();
        for (Guide.Chapter chapter : Guide.CHAPTERS) {
            // Set.add returns false on a repeated key, so a duplicate chapter key fails here.
            helper.m_246336_(chapters.add(chapter.key()), "two chapters are called " + chapter.key());
            // Chapters with no trade are exempt from the one-chapter-per-trade rule.
            helper.m_246336_(chapter.trade() == null || trades.add(chapter.trade()),
                    "two chapters are about the " + chapter.key());
            helper.m_246336_(Guide.chapter(chapter.key()) == chapter && !chapter.elements().isEmpty(),
                    "the chapter " + chapter.key() + " is empty or not found by its key");
            // A chapter has either a trade or an icon, never both and never neither: with a trade
            // the icon must be null, and with no trade it must be set.
            helper.m_246336_((chapter.trade() == null) == (chapter.icon() != null),
                    "the chapter " + chapter.key() + " has a trade and an item, or neither");
            // a chapter's icon must be a registered item
            helper.m_246336_(chapter.icon() == null || ForgeRegistries.ITEMS.containsKey(chapter.icon()),
                    "the chapter " + chapter.key() + " is headed with " + chapter.icon() + ", which is no item");
            // the sections hold every element but the headings, each has some text, and no two share a title
            List<Guide.Section> sections = chapter.sections();
            // Headings are the only elements left out of the sections, so a chapter with 2
            // headings and 5 other elements must have section sizes that add up to 5.
            long said = chapter.elements().stream().filter(element -> !(element instanceof Guide.Heading)).count();
            helper.m_246336_(!sections.isEmpty() && sections.size() <= SECTIONS, "the chapter "
                    + chapter.key() + " has " + sections.size() + " sections: its list holds " + SECTIONS);
            helper.m_246336_(sections.stream().mapToInt(section -> section.elements().size()).sum() == said
                            && sections.stream().allMatch(section ->
                                    section.elements().stream().anyMatch(element -> element instanceof Guide.Text)),
                    "the chapter " + chapter.key() + " lost something to its sections, or one of them says nothing");
            helper.m_246336_(sections.stream().map(Guide.Section::titleKey).distinct().count() == sections.size(),
                    "two sections of " + chapter.key() + " have one title");
        }
        // The book opens on the chapter whose key is "start", so that key must resolve to the
        // first entry of CHAPTERS.
        helper.m_246336_(Guide.chapter("start") == Guide.CHAPTERS.get(0), "the book does not open on its first chapter");

        // every text the book reads is in the language file, and the file holds no guide text nothing reads
        JsonObject lang = TestSupport.lang();
        List<String> keys = Guide.keys();
        List<String> missing = keys.stream()
                .filter(key -> !lang.has(key) || lang.get(key).getAsString().isBlank()).toList();
        helper.m_246336_(missing.isEmpty(), "the language file lacks " + missing);
        List<String> unread = lang.keySet().stream()
                .filter(key -> key.startsWith("inocruise.guide.") && !keys.contains(key)).toList();
        helper.m_246336_(unread.isEmpty(), "the language file holds texts of the guide that nothing reads: " + unread);
        helper.m_246336_(new HashSet<>(keys).size() == keys.size(), "a text of the guide is read twice");

        // each recipe the book draws is made by exactly one crafting-table recipe
        List<CraftingRecipe> crafting = level.m_7465_().m_44013_(RecipeType.f_44107_);
        for (Guide.Chapter chapter : Guide.CHAPTERS) {
            for (Guide.Element element : chapter.elements()) {
                if (element instanceof Guide.Items items) {
                    helper.m_246336_(!items.items().isEmpty() && items.items().size() <= ROW,
                            chapter.key() + ": a row of " + items.items().size() + " items does not fit a page");
                    for (ResourceLocation id : items.items()) {
                        helper.m_246336_(ForgeRegistries.ITEMS.containsKey(id),
                                chapter.key() + " shows " + id + ", which is no item");
                    }
                } else if (element instanceof Guide.Recipe recipe) {
                    Item made = ForgeRegistries.ITEMS.getValue(recipe.item());
                    // The registry's empty item also counts as no item.
                    helper.m_246336_(made != null && made != Items.f_41852_,
                            chapter.key() + " draws the recipe of " + recipe.item() + ", which is no item");
                    // Counts the crafting-table recipes whose result is the drawn item; exactly 1
                    // is required, so both a missing recipe and a second recipe fail.
                    long recipes = crafting.stream()
                            .filter(one -> one.m_8043_(level.m_9598_()).m_150930_(made)).count();
                    helper.m_246336_(recipes == 1, chapter.key() + ": " + recipes
                            + " crafting-table recipes make " + recipe.item());
                }
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theGuideIsHandedOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Item guide = CruiseItems.CRUISE_GUIDE.get();

        // one recipe makes the guide, from a book and paper
        List<CraftingRecipe> made = level.m_7465_().m_44013_(RecipeType.f_44107_)
                .stream().filter(recipe -> recipe.m_8043_(level.m_9598_()).m_150930_(guide)).toList();
        // Requires exactly one recipe with two ingredients, where one ingredient accepts a book
        // and one accepts paper.
        helper.m_246336_(made.size() == 1 && made.get(0).m_7527_().size() == 2
                        && made.get(0).m_7527_().stream().anyMatch(ingredient -> ingredient.test(new ItemStack(Items.f_42517_)))
                        && made.get(0).m_7527_().stream().anyMatch(ingredient -> ingredient.test(new ItemStack(Items.f_42516_))),
                "the guide is not made from a book and paper");
        // The guide must belong to a creative tab and must stack to 1.
        helper.m_246336_(CruiseCreativeTabs.Category.of(guide) != null && new ItemStack(guide).m_41741_() == 1,
                "the guide has no tab, or stacks");

        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        ServerPlayer player = ConcertGameTests.player(helper, at);

        // with handing turned off, nothing is handed
        helper.m_246336_(!GuideGift.hand(player, false) && !GuideGift.has(player)
                && player.m_150109_().m_18947_(guide) == 0, "a guide was handed where the server hands none");

        // a newcomer is handed one guide, once
        helper.m_246336_(GuideGift.hand(player, true) && GuideGift.has(player)
                && player.m_150109_().m_18947_(guide) == 1,
                "a newcomer was not handed his guide: he has " + player.m_150109_().m_18947_(guide));
        // A second call on the same player returns false, so the gift is recorded per player, not
        // per inventory check.
        helper.m_246336_(!GuideGift.hand(player, true) && player.m_150109_().m_18947_(guide) == 1,
                "he was handed a second guide");

        // a lost guide is not handed again
        player.m_150109_().m_6211_();
        helper.m_246336_(!GuideGift.hand(player, true) && player.m_150109_().m_18947_(guide) == 0,
                "one who lost his guide was handed another");

        // the dead receive nothing, and receive it once they rise
        ServerPlayer dead = ConcertGameTests.player(helper, at);
        // Health 0 makes this player dead; hand refuses him without marking him, which is why
        // restoring his health lets the next call succeed.
        dead.m_21153_(0.0F);
        helper.m_246336_(!GuideGift.hand(dead, true) && !GuideGift.has(dead)
                && dead.m_150109_().m_18947_(guide) == 0, "a guide was put in the bag of one who lay dead");
        dead.m_21153_(dead.m_21233_());
        helper.m_246336_(GuideGift.hand(dead, true) && GuideGift.has(dead)
                && dead.m_150109_().m_18947_(guide) == 1, "one who rose again was not handed his guide");

        // with a full bag the guide is dropped at the player's feet
        ServerPlayer laden = ConcertGameTests.player(helper, at);
        // Every main inventory slot is filled with a full stack of 64, so the guide cannot fit in
        // the bag.
        for (int slot = 0; slot < laden.m_150109_().f_35974_.size(); slot++) {
            laden.m_150109_().f_35974_.set(slot, new ItemStack(Items.f_42594_, 64));
        }
        helper.m_246336_(GuideGift.hand(laden, true), "one whose bag is full was not handed his guide");
        // hand still returns true for this player; the guide must instead lie as exactly one item
        // entity within 3 blocks of the spawn point.
        long dropped = level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3.0))
                .stream().filter(item -> item.m_32055_().m_150930_(guide)).count();
        helper.m_246336_(dropped == 1 && laden.m_150109_().m_18947_(guide) == 0,
                dropped + " guides lie at the feet of one whose bag is full");
        // Removes the dropped items so none are left lying in the test area after it ends.
        level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3.0)).forEach(Entity::m_146870_);
        helper.m_177412_();
    }
}
