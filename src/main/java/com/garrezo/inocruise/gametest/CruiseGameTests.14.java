package com.garrezo.inocruise.gametest;

import com.google.gson.JsonElement;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.akumalib.api.professions.ProfessionProgress;
import com.garrezo.akumalib.api.traps.TrapCatches;
import com.garrezo.inocruise.chemistry.BallKind;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.fishing.PocketFishItem;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.DialItem;
import com.garrezo.inocruise.util.CruiseDrops;
import com.garrezo.inocruise.util.CruiseRegistry;

import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Tests are collected under the "inocruise" namespace, and template names are used without a class
 * prefix, so "empty" names the structure directly.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty")
    public static void openableCatchesGiveWhatTheyHold(GameTestHelper helper) {
        // Each catch must require the given Fisher level.
        ServerLevel level = helper.m_177100_();
        // Each row is {item, Fisher level}, in that order; the casts below depend on it.
        for (Object[] pinned : new Object[][]{
                {CruiseItems.ADVENTURE_FISH.get(), 16},
                {CruiseItems.TREASURE_PARGAI.get(), 18},
                {CruiseItems.SKULL_KNIGHT.get(), 45},
                {CruiseItems.AURORA_SUNFISH.get(), 49},
                {CruiseItems.GOLDEN_WHALE.get(), 50}}) {
            Item fish = (Item) pinned[0];
            FishingEntry entry = fishingEntry(fish);
            // A fish missing from the table gives a null entry and fails with the same message as
            // a wrong level.
            helper.m_246336_(entry != null && entry.minLevel() == ((Integer) pinned[1]), ForgeRegistries.ITEMS.getKey(fish) + " does not take Fisher " + pinned[1]);
        }
        ServerPlayer player = player(helper);
        for (Item item : List.of(CruiseItems.ADVENTURE_FISH.get(), CruiseItems.TREASURE_PARGAI.get())) {
            PocketFishItem fish = (PocketFishItem) item;

            // The pocket's loot table is rolled once at the player's position with the player as
            // the entity; an empty roll fails the item.
            helper.m_246336_(
                    !level.m_7654_().m_278653_().m_278676_(fish.table())
                            .m_287195_(new LootParams.Builder(level)
                                    .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                                    .m_287286_(LootContextParams.f_81455_, player)
                                    .m_287235_(LootContextParamSets.f_81416_)).isEmpty(),
                    ForgeRegistries.ITEMS.getKey(item) + " holds nothing");
            // The inventory is emptied so the reward check below sees only what opening added.
            player.m_150109_().m_6211_();
            // Two in hand, so exactly one spent leaves a stack of 1 that is still this item; with
            // only one, the spent hand would be empty.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
            fish.m_7203_(level, player, InteractionHand.MAIN_HAND);

            ItemStack remaining = player.m_21120_(InteractionHand.MAIN_HAND);
            helper.m_246336_(remaining.m_150930_(item) && remaining.m_41613_() == 1, "opening " + ForgeRegistries.ITEMS.getKey(item) + " did not spend one");
            // Any non-empty stack other than the fish itself counts as the reward.
            helper.m_246336_(player.m_150109_().f_35974_.stream().anyMatch(stack -> !stack.m_41619_() && !stack.m_150930_(item)), "opening " + ForgeRegistries.ITEMS.getKey(item) + " gave nothing");
        }

        // In creative, opening a fish does not use it up.
        player.m_143403_(GameType.CREATIVE);
        player.m_150109_().m_6211_();
        // A single fish, so if creative consumed it the hand would be empty.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.ADVENTURE_FISH.get(), 1));
        ((PocketFishItem) CruiseItems.ADVENTURE_FISH.get()).m_7203_(level, player, InteractionHand.MAIN_HAND);
        helper.m_246336_(player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(CruiseItems.ADVENTURE_FISH.get()), "creative lost the fish it opened");
        player.m_143403_(GameType.SURVIVAL);

        // Trap catches are limited to the Overworld.
        for (TrapCatches.Entry entry : TrapCatches.INSTANCE.entries()) {
            // The list must be exactly the Overworld: an empty list, or the Overworld plus another
            // dimension, fails.
            helper.m_246336_(entry.dimensions().equals(List.of(Level.f_46428_)), entry.id() + " may be trapped outside the Overworld");
        }

        // The drop list should show what the Adventure Fish's pocket holds.
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        // Only a fishing drop whose sole source is the Adventure Fish matches; its level 16 must
        // agree with the pinned Fisher level above.
        ProfessionDrops.Drop opened = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING) && drop.sources().size() == 1 && drop.sources().get(0).m_150930_(CruiseItems.ADVENTURE_FISH.get()))
                .findFirst().orElse(null);
        helper.m_246336_(opened != null
                        && opened.level() == 16
                        && !opened.outputs().isEmpty()
                        && opened.notes().stream().anyMatch(line -> mentions(line, "inocruise.drops.opened")),
                "JEI does not show what the Adventure Fish's pocket holds");

        helper.m_177412_();
    }

    /**
     * Matches by item identity and gives null when no entry holds the item.
     */
    private static FishingEntry fishingEntry(Item item) {
        return FishingTable.INSTANCE.getEntries().stream().filter(entry -> entry.item() == item).findFirst().orElse(null);
    }

    @GameTest(m_177046_ = "empty")
    public static void creaturesKeepToTheOverworld(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        List<CreatureSpawns.Entry> entries = CreatureSpawns.INSTANCE.entries();
        helper.m_246336_(!entries.isEmpty(), "no creature spawns loaded");

        // Only this mod's namespace is held to the Overworld here.
        List<String> strays = entries.stream()
                .filter(entry -> entry.id().m_135827_().equals("inocruise"))
                .filter(entry -> !entry.dimensions().equals(List.of(Level.f_46428_)))
                .map(entry -> entry.id().toString()).toList();
        helper.m_246336_(strays.isEmpty(), "these spawns leave the Overworld: " + strays);

        // Every loaded entry, whatever its namespace, must accept this test level.
        helper.m_246336_(entries.stream().allMatch(entry -> entry.inDimension(level)), "nothing spawns in the Overworld");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void wildPatchesThinOutWithTheirLevel(GameTestHelper helper) {
        // The rarity filter of each wild patch must match the rarity derived from its seed's level.
        for (Crop crop : CruiseBlocks.CROPS) {
            // The feature file is named after the wild block's registry path.
            String wild = ForgeRegistries.BLOCKS.getKey(crop.wild().get()).m_135815_();
            ResourceLocation feature = new ResourceLocation("inocruise", "worldgen/placed_feature/" + wild + ".json");
            JsonElement placed;
            try (Reader reader = helper.m_177100_().m_7654_().m_177941_().m_215597_(feature)) {
                placed = GsonHelper.m_13859_(reader);
            } catch (IOException missing) {
                // The first missing file ends the test, so later crops are not checked.
                helper.m_177284_("no placed feature " + feature);
                return;
            }

            // Stays 0 when the feature has no rarity filter; if there are several, the last one
            // wins.
            int chance = 0;
            for (JsonElement filter : GsonHelper.m_13933_(placed.getAsJsonObject(), "placement")) {
                // A filter with no "type" reads as "" and is skipped.
                if ("minecraft:rarity_filter".equals(GsonHelper.m_13851_(filter.getAsJsonObject(), "type", ""))) {
                    chance = GsonHelper.m_13927_(filter.getAsJsonObject(), "chance");
                }
            }
            // The produce must be a ProfessionSeedsItem, or the cast throws.
            int expected = Crop.wildRarity(((ProfessionSeedsItem) crop.produce().get()).getMinLevel());
            helper.m_246336_(chance == expected, wild + " grows every " + chance + " chunks, not every " + expected);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void freshProfessionsAreNotAtTheirMax(GameTestHelper helper) {
        // The blank progress must be neither at its max nor known.
        helper.m_277053_(ProfessionProgress.NONE.isMaxLevel(), "an untouched profession reads as finished");
        helper.m_246336_(ProfessionProgress.NONE.isUnknown(), "the blank progress does not say it knows nothing");

        ServerPlayer player = player(helper);
        for (Profession profession : AkumaProfessionRegistry.all()) {
            ProfessionProgress progress = AkumaProfessions.getProgress(player, profession);

            // A fresh profession starts at level 1 and still needs XP to go up.
            helper.m_246336_(progress.level() == 1 && progress.xpForNextLevel() > 0L && !progress.isMaxLevel(), profession.getId() + " starts at its maximum");
            helper.m_246336_(progress.maxLevel() == profession.getMaxLevel(), profession.getId() + " does not carry the cap it is measured against");
        }

        // Encoding and decoding must give back an equal progress.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // Distinct values, so if equals compares the fields, two fields swapped between encode and
        // decode cannot read back equal.
        ProfessionProgress sample = new ProfessionProgress(3, 100L, 10L, 40L, 100);
        sample.encode(buffer);
        helper.m_246336_(sample.equals(ProfessionProgress.decode(buffer)), "the progress does not survive the wire");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void onlyFishAreTaggedAsFish(GameTestHelper helper) {
        int fish = 0;
        for (RegistryObject<Item> entry : CruiseRegistry.ITEMS.getEntries().stream().map(holder -> (RegistryObject<Item>) holder).toList()) {
            if (!(entry.get() instanceof FishItem catchable)) {
                continue;
            }
            // Membership in the tag must match isFish both ways: a non-fish inside the tag fails,
            // and so does a fish left out.
            boolean tagged = new ItemStack(catchable).m_204117_(ItemTags.f_13156_);
            helper.m_246336_(tagged == catchable.isFish(), entry.getId() + (tagged ? " is tagged a fish and is not one" : " is a fish and is not tagged one"));
            fish += catchable.isFish() ? 1 : 0;
        }
        // The floor of 19 keeps the loop from passing when few or no fish items are found.
        helper.m_246336_(fish >= 19, "only " + fish + " catches are fish, 19 or more expected");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void sleepHoneyComesBackWithTheBee(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        ProfessionDrops.Drop bee = capture(drops, CruiseItems.HIDDEN_FOREST_BEE.get());
        // Floats are compared with a small tolerance, not exact equality.
        helper.m_246336_(bee != null && Math.abs(chance(bee, CruiseItems.SLEEP_HONEY.get()) - 0.35f) < 0.0001,
                "the Hidden Forest Bee does not bring back Sleep Honey a third of the time");

        // A Sleep Ball bursting next to a mob should leave it slowed, weakened and blinded.
        Cow cow = helper.m_177176_(EntityType.f_20557_, new BlockPos(2, 2, 2));
        // The ball bursts half a block above the cow's feet, with null for the third argument.
        BallKind.SLEEP.burst(level, cow.m_20182_().m_82520_(0, 0.5, 0), null);
        helper.m_246336_(cow.m_21023_(MobEffects.f_19597_) && cow.m_21023_(MobEffects.f_19610_) && cow.m_21023_(MobEffects.f_19613_),
                "the Sleep Ball left it standing");
        cow.m_146870_();

        for (String recipe : List.of("chemistry/sleep_ball", "cooking/cotton_candy")) {
            helper.m_246336_(level.m_7465_().m_44043_(new ResourceLocation("inocruise", recipe)).isPresent(), "no recipe " + recipe);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theDialsAndTheSaltDoWhatTheySay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        for (String recipe : List.of("inventing/thunder_dial", "inventing/jet_dial", "chemistry/salt_ball")) {
            helper.m_246336_(level.m_7465_().m_44043_(new ResourceLocation("inocruise", recipe)).isPresent(), "no recipe " + recipe);
        }

        // Looking upwards from a standstill, the Jet Dial should launch the holder up.
        ServerPlayer player = player(helper);
        // A negative pitch looks upward; velocity is zeroed, so any upward speed over 0.3 comes
        // from the dial.
        player.m_146926_(-60.0F);
        player.m_146922_(0.0F);
        player.m_20256_(Vec3.f_82478_);
        ItemStack jet = new ItemStack(CruiseItems.JET_DIAL.get());
        player.m_21008_(InteractionHand.MAIN_HAND, jet);
        ((DialItem) CruiseItems.JET_DIAL.get()).m_7203_(level, player, InteractionHand.MAIN_HAND);
        helper.m_246336_(player.m_20184_().f_82480_ > 0.3, "the Jet Dial did not throw the holder");
        // The dial stack held one item, so spending it empties the hand.
        helper.m_246336_(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_(), "the Jet Dial was not spent");
        helper.m_246336_(player.m_36335_().m_41519_(CruiseItems.JET_DIAL.get()), "the Jet Dial has no cooldown");

        ItemStack thunder = new ItemStack(CruiseItems.THUNDER_DIAL.get());
        player.m_21008_(InteractionHand.MAIN_HAND, thunder);
        ((DialItem) CruiseItems.THUNDER_DIAL.get()).m_7203_(level, player, InteractionHand.MAIN_HAND);
        // Looks for bolts within 32 blocks of the player's block.
        List<LightningBolt> bolts = level.m_45976_(LightningBolt.class, new AABB(player.m_20183_()).m_82400_(32.0));
        helper.m_246336_(!bolts.isEmpty(), "the Thunder Dial called no lightning");
        // The bolts are removed so the zombie spawned next is not struck.
        bolts.forEach(Entity::m_146870_);
        helper.m_246336_(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_(), "the Thunder Dial was not spent");
        // Empties the hand so the dials no longer sit in it.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // Salt should hurt and slow an undead mob.
        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(2, 2, 2));
        // Turns off invulnerability so any damage from the salt shows in its health.
        zombie.m_20331_(false);
        float before = zombie.m_21223_();
        BallKind.SALT.burst(level, zombie.m_20182_().m_82520_(0.0, 0.5, 0.0), null);
        helper.m_246336_(zombie.m_21223_() < before, "the salt did not burn the undead");
        helper.m_246336_(zombie.m_21023_(MobEffects.f_19597_), "the salt did not slow it");
        zombie.m_146870_();

        // The tag id is pinned, because data files refer to it by this name.
        helper.m_246336_(BallKind.SALTED.f_203868_().equals(new ResourceLocation("inocruise", "burned_by_salt")),
                "the salted tag moved");
        HolderLookup.RegistryLookup<EntityType<?>> types = helper.m_177100_().m_9598_().m_255025_(Registries.f_256939_);
        // The tag must also be present in the loaded entity type registry, not just named.
        helper.m_246336_(types.m_254901_(BallKind.SALTED).isPresent(), "no burned_by_salt tag loaded");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void everyItemHasACreativeTab(GameTestHelper helper) {
        // A null category means no creative tab takes the item.
        List<String> orphans = CruiseRegistry.ITEMS.getEntries().stream()
                .filter(item -> CruiseCreativeTabs.Category.of(item.get()) == null)
                .map(item -> item.getId().toString()).toList();
        helper.m_246336_(orphans.isEmpty(), "no creative tab for " + orphans);
        // The kitchen belongs in the cooking tab.
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseBlocks.KITCHEN.get().m_5456_())
                == CruiseCreativeTabs.Category.COOKING, "the Kitchen is not with the cook");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void everyItemHasItsModelAndTextures(GameTestHelper helper) {
        // Only the mod's own models and textures are checked.
        IModFile file = ModList.get().getModFileById("inocruise").getFile();

        List<String> broken = new ArrayList<>();
        for (RegistryObject<Item> item : CruiseRegistry.ITEMS.getEntries()) {
            // Each item is expected to have a model at models/item/<registry path>.json.
            checkModel(file, "item/" + item.getId().m_135815_(), item.getId().toString(), broken);
        }

        helper.m_246336_(broken.isEmpty(), "missing: " + broken);
        helper.m_177412_();
    }

    private static void checkModel(IModFile file,
            String path, String owner, List<String> broken) {
        Path model = file.findResource("assets", "inocruise", "models", path + ".json");
        // A missing model is recorded, and its parents and textures are not checked.
        if (!Files.exists(model)) {
            broken.add(owner + ": model " + path);
            return;
        }
        try (Reader reader = Files.newBufferedReader(model)) {
            checkModelJson(file, GsonHelper.m_13859_(reader), owner, broken);
        } catch (IOException | RuntimeException unreadable) {
            broken.add(owner + ": unreadable model " + path + " (" + unreadable.getMessage() + ")");
        }
    }

    /**
     * Checks a model's own references and follows its parents through the mod's files.
     */
    private static void checkModelJson(IModFile file,
            JsonElement model, String owner, List<String> broken) {
        // References outside this namespace, including unprefixed ones, are not looked up.
        String ns = "inocruise:";
        // Array elements are checked one by one; the object check below then returns for the array
        // itself.
        if (model.isJsonArray()) {
            model.getAsJsonArray().forEach(element -> checkModelJson(file, element, owner, broken));
        }
        if (!model.isJsonObject()) {
            return;
        }

        for (Map.Entry<String, JsonElement> field : model.getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (field.getKey().equals("parent") && value.isJsonPrimitive() && value.getAsString().startsWith(ns)) {
                // A parent is checked under the item that reached it, so a shared parent that is
                // broken is reported once for each such item.
                checkModel(file, value.getAsString().substring(ns.length()), owner, broken);
            } else if (field.getKey().equals("textures") && value.isJsonObject()) {
                for (JsonElement slot : value.getAsJsonObject().asMap().values()) {
                    String texture = slot.getAsString();
                    // only textures in this mod's namespace are looked up
                    if (texture.startsWith(ns) && !Files.exists(
                            file.findResource("assets", "inocruise", "textures", texture.substring(ns.length()) + ".png"))) {
                        broken.add(owner + ": texture " + texture);
                    }
                }
            } else {
                // Other fields are searched too, so "parent" and "textures" keys nested deeper in
                // the model are also checked.
                checkModelJson(file, value, owner, broken);
            }
        }
    }

}
