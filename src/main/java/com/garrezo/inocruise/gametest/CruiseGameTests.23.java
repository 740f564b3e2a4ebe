package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.api.effects.AkumaEffectGroups;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionData;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.RecipeItem;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.music.GrandPianoItem;
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.PianoSeat;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.music.TuneEffect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Register gameplay cases as static methods annotated with {@link GameTest}. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty")
    public static void theGrandPianoIsPlayedSeated(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();
        List<GrandPianoBlock> pianos = List.of(CruiseBlocks.GRAND_PIANO.get(),
                CruiseBlocks.FINE_GRAND_PIANO.get(), CruiseBlocks.MASTERS_GRAND_PIANO.get());
        // These levels line up by index with the pianos, and each index must also match the item's
        // make ordinal.
        int[] levels = {40, 70, 100};

        for (int k = 0; k < pianos.size(); k++) {
            GrandPianoBlock piano = pianos.get(k);
            GrandPianoItem item = (GrandPianoItem) piano.m_5456_();
            // This picks the first recipe whose result is this piano, or null. A null recipe fails
            // the instanceof check below.
            Recipe<?> recipe = level.m_7465_().m_44051_().stream()
                    .filter(r -> r.m_8043_(access).m_150930_(item))
                    .findFirst().orElse(null);
            helper.m_246336_(recipe instanceof ProfessionRecipe made
                            && made.getLevel() == levels[k]
                            && recipe.m_6671_() == CruiseRecipes.INVENTING.get(),
                    piano + " is not the Inventor's at level " + levels[k]);
            helper.m_246336_(item.style() == InstrumentItem.Style.PIANO && item.make().ordinal() == k
                            && item.modelIndex() == 10
                            && CruiseCreativeTabs.Category.of(item) == CruiseCreativeTabs.Category.MUSIC,
                    piano + " is not a piano of its make, or not in the Music tab");
            // Each tier after the first must outdo the one before in radius and minutes, and must
            // take that piano as an ingredient. A recipe reaching this point is non-null, because
            // the check above would have thrown.
            if (k > 0) {
                GrandPianoItem before = (GrandPianoItem) pianos.get(k - 1).m_5456_();
                helper.m_246336_(item.radius() > before.radius() && item.minutes() > before.minutes()
                                && recipe.m_7527_().stream()
                                .anyMatch(i -> i.test(new ItemStack(before))),
                        piano + " is not built from, further and longer than " + before);
            }
        }

        GrandPianoBlock block = CruiseBlocks.GRAND_PIANO.get();
        // The test positions are relative to the structure and are turned into level positions
        // here.
        BlockPos origin = helper.m_177449_(new BlockPos(1, 2, 0));
        Direction facing = Direction.SOUTH;
        helper.m_246336_(block.place(level, origin, facing),
                "the piano did not fit where it should: " + Arrays.stream(
                        GrandPianoBlock.Part.values()).map(p -> p + "=" + level.m_8055_(
                        GrandPianoBlock.at(origin, facing, p))).toList());
        for (GrandPianoBlock.Part part : GrandPianoBlock.Part.values()) {
            BlockState state = level.m_8055_(GrandPianoBlock.at(origin, facing, part));
            helper.m_246336_(state.m_60713_(block) && state.m_61143_(GrandPianoBlock.PART) == part
                            && GrandPianoBlock.originOf(
                            GrandPianoBlock.at(origin, facing, part), state).equals(origin),
                    "the piano's " + part + " is not where it belongs");
        }
        // The first piano already fills these positions, so placing again at the same origin must
        // fail.
        helper.m_277053_(block.place(level, origin, facing),
                "a second piano was placed in the first");

        ServerPlayer pianist = player(helper);
        // A profession is chosen only when the player is not already in solo mode. Level 100
        // covers the highest piano recipe and every tune level.
        if (AkumaProfessions.getMode(pianist) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(pianist, CruiseProfessions.MUSICIAN.get());
        }
        AkumaProfessions.setLevel(pianist, CruiseProfessions.MUSICIAN.get(), 100);
        pianist.m_150109_().m_36054_(new ItemStack(CruiseItems.MASTERS_GUITAR.get()));

        helper.m_246336_(GrandPianoBlock.sit(pianist, origin) && pianist.m_20202_() instanceof PianoSeat,
                "the player could not sit at the piano");
        helper.m_246336_(Music.instrument(pianist).m_150930_(block.m_5456_()),
                "seated at the piano, he plays " + Music.instrument(pianist));

        ServerPlayer other = player(helper);
        // The stool already holds the pianist, so a second player must be refused.
        helper.m_277053_(GrandPianoBlock.sit(other, origin),
                "two players sat on one stool");

        ItemStack score = new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get(), 2);
        List<ServerPlayer> heard = Music.perform(pianist, Tune.SWIFT_SHANTY, score);
        MobEffectInstance effect = pianist.m_21124_(Tune.SWIFT_SHANTY.effect());
        int ticks = Music.ticks(pianist, (Instrument) block.m_5456_());
        // The tune's duration must come from the piano as the instrument, not from the guitar in
        // the inventory.
        helper.m_246336_(heard.contains(pianist) && effect != null && effect.m_19557_() == ticks,
                "the tune played at the piano lasts " + (effect == null ? "nothing"
                        : effect.m_19557_()) + ", not " + ticks);

        // Breaking one part removes the whole piano and drops a single piano item.
        level.m_46961_(GrandPianoBlock.at(origin, facing, GrandPianoBlock.Part.BODY_RIGHT), true);
        for (GrandPianoBlock.Part part : GrandPianoBlock.Part.values()) {
            helper.m_246336_(level.m_8055_(GrandPianoBlock.at(origin, facing, part)).m_60795_(),
                    "the piano's " + part + " stayed behind");
        }
        // Only piano items within 6 blocks of the origin are counted. One item with a count of 1
        // means breaking one part did not drop an item per part.
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class,
                        new AABB(origin).m_82400_(6.0)).stream()
                .filter(e -> e.m_32055_().m_150930_(block.m_5456_())).toList();
        helper.m_246336_(drops.size() == 1 && drops.get(0).m_32055_().m_41613_() == 1,
                "breaking the piano gave back " + drops.size() + " pianos");
        // The counted drops are removed so they do not linger in the test area.
        drops.forEach(Entity::m_146870_);
        Entity seat = pianist.m_20202_();
        // The seat is ticked once by hand so that it finds its piano gone and removes itself,
        // which dismounts the pianist.
        seat.m_8119_();
        helper.m_246336_(seat.m_213877_() && pianist.m_20202_() == null,
                "the seat outlived its piano");
        // The test passes only when every check above has passed.
        helper.m_177412_();
    }

    // ===== Score recipes =====

    @GameTest(m_177046_ = "empty")
    public static void lostTunesAreLearnedFromFoundRecipes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();
        FacingWorkstationBlock stand = CruiseBlocks.MUSIC_STAND.get();

        // The lost tunes: one tier of score, a recipe of their own at their level, and
        // an effect in the same group as the rest of the music.
        for (Tune tune : LostTunes.ALL) {
            helper.m_246336_(tune.isLost() && tune.tiers() == 1
                            && CruiseItems.SCORE_TIERS.get(tune).size() == 1,
                    tune + " is not a lost tune in one tier");
            Recipe<?> recipe = level.m_7465_().m_44043_(LostTunes.recipeOf(tune)).orElse(null);
            helper.m_246336_(recipe instanceof ProfessionRecipe written
                            && written.mustBeLearned() && written.getLevel() == tune.level()
                            && written.m_8043_(access).m_150930_(CruiseItems.score(tune, 1)),
                    tune + "'s recipe is not a learned one at level " + tune.level());
            helper.m_246336_(AkumaEffectGroups.isIn(tune.effect(), CruiseEffects.MUSIC),
                    tune + " is not one of the music group");
        }

        ServerPlayer musician = player(helper);
        if (AkumaProfessions.getMode(musician) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(musician, CruiseProfessions.MUSICIAN.get());
        }
        AkumaProfessions.setLevel(musician, CruiseProfessions.MUSICIAN.get(), 100);

        // He has the level, yet cannot write it until he learns its recipe.
        ProfessionRecipe binks = (ProfessionRecipe) level.m_7465_()
                .m_44043_(LostTunes.recipeOf(Tune.BINKS_SAKE)).orElseThrow();
        helper.m_246336_(Workstations.check(musician, stand, binks) == Workstations.CraftCheck.NOT_LEARNED
                        && !Workstations.getRecipes(musician, stand).contains(binks),
                "a level 100 Musician writes Binks' Sake without its recipe");

        // The recipe is read once, the item is used up, the recipe is written.
        ItemStack found = LostTunes.scoreRecipe(Tune.BINKS_SAKE);
        // Reading must teach the recipe and use the stack up. A second, fresh copy must then
        // report it as already known and teach nothing.
        helper.m_246336_(RecipeItem.read(musician, found) == RecipeItem.Reading.LEARNED
                        && found.m_41619_(),
                "reading the score recipe did not teach it, or left it whole");
        helper.m_246336_(Workstations.check(musician, stand, binks) != Workstations.CraftCheck.NOT_LEARNED
                        && Workstations.getRecipes(musician, stand).contains(binks),
                "the recipe read, Binks' Sake is still not written");
        helper.m_246336_(RecipeItem.read(musician, LostTunes.scoreRecipe(Tune.BINKS_SAKE))
                        == RecipeItem.Reading.ALREADY_KNOWN,
                "a recipe known was learned again");

        // A fresh profession data, loading what it wrote, still knows it.
        ProfessionData saved = new ProfessionData();
        // Saving and loading into a new data object shows that learned recipes survive the round
        // trip.
        saved.load(AkumaProfessions.getData(musician).orElseThrow().save());
        helper.m_246336_(saved.hasLearned(binks.m_6423_()), "what he learned was not saved");

        // Laboon's Song fills the air supply back up.
        ServerPlayer listener = player(helper);
        // With the air supply at 0, a single tick of the breath effect must fill it to the
        // maximum.
        listener.m_20301_(0);
        new TuneEffect.Breath().m_6742_(listener, 0);
        helper.m_246336_(listener.m_20146_() == listener.m_6062_(),
                "Laboon's Song left him out of breath");

        // The serenade gives night vision while it lasts and takes it away when it ends.
        TuneEffect.Moonlight moonlight = (TuneEffect.Moonlight) CruiseEffects.MOONLIGHT_SERENADE.get();
        moonlight.m_6742_(listener, 0);
        MobEffectInstance sight = listener.m_21124_(MobEffects.f_19611_);
        helper.m_246336_(sight != null && sight.m_19571_() && !sight.m_19572_(),
                "the Moonlight Serenade gave no night vision");
        // The end-of-effect callback must take the night vision away again.
        moonlight.m_6386_(listener, listener.m_21204_(), 0);
        helper.m_277053_(listener.m_21023_(MobEffects.f_19611_),
                "the night vision outlived the tune");

        // Binks' Sake wears the poison off one tick faster and leaves the other effect alone.
        listener.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200));
        listener.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200));
        MobEffect fading = CruiseEffects.BINKS_SAKE.get();
        // The effect's tick is called directly, so the usual countdown never runs and only the
        // tune's own extra tick is counted.
        for (int i = 0; i < 50; i++) {
            fading.m_6742_(listener, 0);
        }
        // The poison starts at 200 ticks and is cut by one tick per call, so 50 calls leave 150.
        // The other effect must stay at 200.
        helper.m_246336_(listener.m_21124_(MobEffects.f_19614_).m_19557_() == 150
                        && listener.m_21124_(MobEffects.f_19596_).m_19557_() == 200,
                "Binks' Sake did not wear the poison off (and only it) a tick more a tick");

        // The Drums speed up his attacks.
        listener.m_7292_(new MobEffectInstance(CruiseEffects.DRUMS_OF_LIBERATION.get(), 1200));
        double speed = listener.m_21133_(Attributes.f_22283_);
        double base = listener.m_21172_(Attributes.f_22283_);
        // Attack speed must be the base raised by 15%; a base of 4.0 must read 4.6. The small
        // tolerance absorbs floating-point error.
        helper.m_246336_(Math.abs(speed - base * 1.15) < 1.0e-6
                        && Math.abs(listener.m_21133_(Attributes.f_22278_) - 0.5) < 1.0e-6,
                "the Drums of Liberation give " + speed + " attack speed of " + base);

        // The rich chest table pays score recipes, and only those.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(helper.m_177449_(BlockPos.f_121853_)))
                .m_287235_(LootContextParamSets.f_81411_);
        LootTable rich = level.m_7654_().m_278653_()
                .m_278676_(new ResourceLocation("inocruise", "inject/score_recipes_rich"));
        Map<Tune, Integer> seen = new HashMap<>();
        int recipes = 0;
        for (int roll = 0; roll < 1000; roll++) {
            // Each roll gets its own seed from its index (roll 0 uses seed 0), so the 1000 rolls
            // give the same loot on every run.
            for (ItemStack stack : rich.m_287214_(params, roll * -7046029254386353131L)) {
                ProfessionRecipe taught = RecipeItem.find(level, stack);
                helper.m_246336_(stack.m_150930_(CruiseItems.SCORE_RECIPE.get())
                                && taught != null && taught.mustBeLearned(),
                        "a rich chest gave " + stack + " " + stack.m_41783_());
                // A failed check throws and ends the test, so from here on taught is non-null and
                // holds a learned-only recipe.
                recipes++;
                for (Tune tune : LostTunes.ALL) {
                    if (taught.m_6423_().equals(LostTunes.recipeOf(tune))) {
                        seen.merge(tune, 1, Integer::sum);
                    }
                }
            }
        }
        // The bounds allow for chance in 1000 chests. All four lost tunes must show up, and the
        // serenade must come up more often than the drums.
        helper.m_246336_(recipes > 180 && recipes < 320 && seen.size() == 4
                        && seen.get(Tune.MOONLIGHT_SERENADE) > seen.get(Tune.DRUMS_OF_LIBERATION),
                recipes + " score recipes in 1000 rich chests: " + seen);

        // The stall has the odd one too; the contracts have them as a bonus.
        RandomSource random = RandomSource.m_216335_(472L);
        int onStalls = 0;
        for (int i = 0; i < 1000; i++) {
            onStalls += LostTunes.stall(random).size();
        }
        helper.m_246336_(onStalls > 50 && onStalls < 120,
                onStalls + " score recipes on 1000 stalls");

        int inContracts = 0;
        FishmongerEntity fishmonger = CruiseEntities.FISHMONGER.get().m_20615_(level);
        // There are 500 postings from one fishmonger's catalogue. Only postings whose bonus is a
        // score recipe are counted, and each such reward must teach a recipe.
        for (int i = 0; i < 500; i++) {
            for (Contract contract : Contract.post(random, fishmonger.catalogue())) {
                if (Contract.isScoreRecipe(contract.bonus())) {
                    inContracts++;
                    helper.m_246336_(contract.bonusReward().m_150930_(CruiseItems.SCORE_RECIPE.get())
                                    && RecipeItem.find(level, contract.bonusReward()) != null,
                            "a contract pays a score recipe that teaches nothing");
                }
            }
        }
        helper.m_246336_(inContracts > 20 && inContracts < 150,
                inContracts + " contracts of 1500 paid a score recipe");
        helper.m_177412_();
    }

}
