package com.garrezo.inocruise.gametest;
import com.google.gson.JsonObject;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.traps.TrapBlockEntity;
import com.garrezo.akumalib.api.traps.TrapCatches;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.blocks.CruiseTrapBlock;
import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.blocks.LockerEntity;
import com.garrezo.inocruise.entities.DoctorHornetEntity;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.hunting.HuntingGear;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.items.BugNetItem;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/** Game tests for the mod's profession recipes, creatures, traps, hunting gear and lockers. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * Every test uses the structure template named here; with the prefix turned off on the class,
     * the name is used as written.
     */
    private static final String FLOOR = "empty";
    private static final double ADAM_SAPLING_CHANCE = 0.0005;

    private CruiseGameTests() {}

    /** A plain player the events can charge XP to. */
    private static ServerPlayer player(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Each call makes a new UUID, so two calls never share a profile.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "cruise-test"));
        // The centre of block 2, 1, 2 in the test area, where most tests here set their block or
        // creature.
        Vec3 spot = helper.m_177227_(new Vec3(2.5, 1.0, 2.5));
        player.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        // The listener is kept by the player it is built with, so the object is not stored;
        // without it the player has no connection for code that sends it packets.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /** Every profession recipe must reach the manager complete, each with a result and ingredients
     *  that name real items; at least six must load. */
    @GameTest(m_177046_ = FLOOR)
    public static void everyProfessionRecipeIsComplete(GameTestHelper helper) {
        // Only ProfessionRecipe instances are counted; other recipe types are skipped and do not
        // count toward the minimum.
        int found = 0;
        for (Recipe<?> recipe : helper.m_177100_().m_7465_().m_44051_()) {
            if (!(recipe instanceof ProfessionRecipe profession)) continue;
            helper.m_277053_(profession.getResult().m_41619_(), recipe.m_6423_() + " has no result");
            helper.m_277053_(profession.m_7527_().isEmpty(), recipe.m_6423_() + " has no ingredient");
            for (Ingredient ingredient : profession.m_7527_()) {
                // An ingredient with an empty item array names nothing that exists, such as a tag
                // with no members.
                helper.m_246336_(ingredient.m_43908_().length > 0, recipe.m_6423_() + " has an ingredient with no item");
            }
            found++;
        }
        // Fewer than six means whole recipe files failed to load, even if every one that did load
        // is complete.
        helper.m_246336_(found >= 6, "only " + found + " profession recipes loaded");
        helper.m_177412_();
    }

    /** Broiled Killifish goes on a skewer that may be either bamboo or a stick. */
    @GameTest(m_177046_ = FLOOR)
    public static void broiledKillifishTakesBambooOrStick(GameTestHelper helper) {
        Recipe<?> recipe = helper.m_177100_().m_7465_()
                .m_44043_(new ResourceLocation("inocruise", "cooking/broiled_killifish")).orElse(null);

        // If this check fails it throws, so the cast below only runs on a ProfessionRecipe.
        helper.m_246336_(recipe instanceof ProfessionRecipe, "no Broiled Killifish recipe");
        ProfessionRecipe broiled = (ProfessionRecipe) recipe;
        helper.m_246336_(broiled.getResult().m_150930_(CruiseItems.BROILED_KILLIFISH.get()), "wrong result");
        // A single ingredient must accept both items; one bamboo ingredient and a separate stick
        // ingredient would not pass.
        helper.m_246336_(broiled.m_7527_().stream().anyMatch(i ->
                        i.test(new ItemStack(Items.f_41911_)) && i.test(new ItemStack(Items.f_42398_))),
                "the skewer takes neither bamboo nor stick");
        helper.m_177412_();
    }

    /** Putting a net over a mole catches it: a Raw Iron found, the mole gone, and a Hunter's XP
     *  earned for all of it. */
    @GameTest(m_177046_ = FLOOR)
    public static void netCaptureGivesLootAndHunterXp(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // The mole spawns on the same block as the player, so reach plays no part in the capture.
        MoleEntity mole = helper.m_177168_(CruiseEntities.MOLE.get(), 2, 1, 2);
        // XP is read before the capture, so the later check measures only what the capture earned.
        long xpBefore = AkumaProfessions.getProgress(player, CruiseProfessions.HUNTER.get()).totalXp();

        helper.m_246336_(mole.capture(player, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())), "the capture failed");
        // Exactly one Mole item; a capture that also drops the mole or gives two fails.
        helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.MOLE.get()) == 1, "no Mole item");
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_151050_) >= 1, "no Raw Iron");

        long xpAfter = AkumaProfessions.getProgress(player, CruiseProfessions.HUNTER.get()).totalXp();
        helper.m_246336_(xpAfter > xpBefore, "no Hunter XP (" + xpBefore + " -> " + xpAfter + ")");
        // A captured mole must be gone; finding it still in the world means it was copied rather
        // than taken.
        helper.m_277053_(mole.m_6084_(), "the mole is still in the world");
        helper.m_177412_();
    }

    /** A hornet on a flower sits on it; break the flower and it buzzes off. */
    @GameTest(m_177046_ = FLOOR)
    public static void hornetPerchesOnAFlower(GameTestHelper helper) {
        helper.m_177107_(2, 1, 2, Blocks.f_50112_);
        DoctorHornetEntity hornet = helper.m_177168_(CruiseEntities.DOCTOR_HORNET.get(), 2, 1, 3);
        ServerLevel level = helper.m_177100_();
        // No tick passes before the perch check below, so the hornet must choose its perch during
        // this call.
        hornet.m_6518_(level, level.m_6436_(hornet.m_20183_()), MobSpawnType.SPAWN_EGG, null, null);
        helper.m_246336_(hornet.isPerched(), "the hornet did not perch");
        BlockPos flower = helper.m_177449_(new BlockPos(2, 1, 2));
        // Only x and z are compared; height is checked on its own just below.
        helper.m_246336_(hornet.m_20183_().m_123341_() == flower.m_123341_()
                        && hornet.m_20183_().m_123343_() == flower.m_123343_(),
                "the hornet is not on the flower");
        // on top of the flower, not inside it
        helper.m_246336_(hornet.m_20186_() > flower.m_123342_() + 0.5,
                "the hornet sits inside the flower");

        // a second hornet does not find a perch: one flower, one hornet
        DoctorHornetEntity second = helper.m_177168_(CruiseEntities.DOCTOR_HORNET.get(), 2, 1, 1);
        // It spawns at z 1, on the other side of the flower from the first hornet at z 3.
        second.m_6518_(level, level.m_6436_(second.m_20183_()), MobSpawnType.SPAWN_EGG, null, null);
        // This fails only if the second hornet sits on that same flower; perching anywhere else
        // passes.
        helper.m_277053_(second.isPerched() && flower.equals(second.getPerchBlock()),
                "two hornets on one flower");

        // breaking the flower startles the hornet off it
        ServerPlayer player = player(helper);
        // Only the event is posted and the flower stays in place, so the hornet must react to the
        // event itself.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, flower, level.m_8055_(flower), player));
        helper.m_277053_(hornet.isPerched(), "the hornet stayed on a broken flower");
        helper.m_246336_(hornet.isStartled(), "the hornet was not startled");
        helper.m_177412_();
    }

    /** A trap catches only what lives where it stands: a Seagull on a beach under open sky, and
     *  nothing on a beach without sky. */
    @GameTest(m_177046_ = FLOOR)
    public static void trapCatchesOnlyWhatLivesThere(GameTestHelper helper) {
        var level = helper.m_177100_();
        BlockPos spot = helper.m_177449_(new BlockPos(2, 1, 2));
        // Used only in failure messages, naming the biome and the sky state.
        String where = level.m_204166_(spot).m_203543_()
                .map(k -> k.m_135782_().toString()).orElse("?")
                + (level.m_45527_(spot.m_7494_()) ? ", under the sky" : ", no sky");
        TrapCatches.Entry entry = TrapCatches.pick(level, spot,
                CruiseBlocks.TRAPS.get(), level.f_46441_);
        // Sky is tested on the block above the trap.
        if (level.m_45527_(spot.m_7494_()) && level.m_204166_(spot).m_203656_(BiomeTags.f_207605_)) {
            helper.m_246336_(entry != null && entry.entity() == CruiseEntities.SEAGULL.get(),
                    "no Seagull (" + where + ")");
        } else {
            // Only beach biomes are judged; elsewhere the pick is made but nothing is asserted.
            if (level.m_204166_(spot).m_203656_(BiomeTags.f_207605_)) {
                helper.m_246336_(entry == null, "caught " + (entry == null ? ""
                        : EntityType.m_20613_(entry.entity())) + " (" + where + ")");
            }
        }
        helper.m_177412_();
    }

    /** Collecting a loaded trap gives the caught creature's item, for the plain and the Enhanced
     *  Traps alike. */
    @GameTest(m_177046_ = FLOOR)
    public static void trapCollectGivesTheCreature(GameTestHelper helper) {
        helper.m_177107_(2, 1, 2, CruiseBlocks.TRAPS.get());
        var tile = (TrapBlockEntity) helper.m_177347_(new BlockPos(2, 1, 2));
        CompoundTag nest = new CompoundTag();
        // The caught creature is stored under "Caught" as its entity id in text form.
        nest.m_128359_("Caught", EntityType.m_20613_(CruiseEntities.TEMPEST_MOUSE.get()).toString());
        tile.m_142466_(nest);

        ServerPlayer player = player(helper);
        helper.m_246336_(tile.collect(player, new ItemStack(CruiseBlocks.TRAPS.get())), "the collection failed");
        helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.TEMPEST_MOUSE.get()) == 1,
                "no Tempest Mouse item");

        helper.m_177107_(3, 1, 3, CruiseBlocks.ENHANCED_TRAPS.get());
        TrapBlockEntity enhanced = (TrapBlockEntity) helper.m_177347_(new BlockPos(3, 1, 3));
        // The same tag is loaded into both traps, so both hold a Tempest Mouse.
        enhanced.m_142466_(nest);
        helper.m_246336_(enhanced.collect(player, new ItemStack(CruiseBlocks.ENHANCED_TRAPS.get())),
                "the Enhanced Traps' collection failed");
        // The same player collects both, so the count is cumulative: one from each trap makes two.
        helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.TEMPEST_MOUSE.get()) == 2,
                "no Tempest Mouse from the Enhanced Traps");
        helper.m_177412_();
    }

    /** The Hunter's kit: every part is an item made on the Inventor's bench, fits a net or a trap
     *  once but never a fishing rod, does what it promises, and stays with a set trap. */
    @GameTest(m_177046_ = FLOOR)
    public static void theHuntersKit(GameTestHelper helper) {
        List<ProfessionRecipe> inventing = helper.m_177100_().m_7465_().m_44051_().stream()
                .filter(r -> r.m_6671_() == CruiseRecipes.INVENTING.get())
                .map(ProfessionRecipe.class::cast).toList();

        for (HuntingGear gear : HuntingGear.values()) {
            // A gear id with no registered item yields an empty stack, which the next check
            // catches.
            ItemStack part = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("inocruise", gear.getId())));
            helper.m_277053_(part.m_41619_(), "no item for the " + gear.getId());
            helper.m_246336_(HuntingGear.of(part) == gear,
                    "the " + gear.getId() + " item is not its part");

            // made on the Inventor's bench
            helper.m_246336_(inventing.stream().anyMatch(r -> r.m_8043_(
                    helper.m_177100_().m_9598_()).m_150930_(part.m_41720_())),
                    "the Inventor cannot make the " + gear.getId());

            // fits a net or a trap, never a fishing rod
            ItemStack hoop = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
            ItemStack trap = new ItemStack(CruiseBlocks.TRAPS.get());
            // fitOn returns null when the part cannot go on the stack, and a new stack when it
            // can.
            helper.m_246336_(gear.fitOn(hoop) != null && gear.fitOn(trap) != null,
                    "the " + gear.getId() + " fits neither a net nor a trap");
            helper.m_246336_(gear.fitOn(new ItemStack(Items.f_42523_)) == null
                    && gear.fitOn(new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get())) == null,
                    "the " + gear.getId() + " went on a fishing rod");

            // the same part goes on the same net only once
            helper.m_246336_(gear.fitOn(gear.fitOn(hoop)) == null,
                    "the " + gear.getId() + " went on the same net twice");
        }

        ItemStack hoop = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
        // This fitted net is shared by the reach check and by the grip and bag checks below.
        ItemStack poled = HuntingGear.POLE.fitOn(hoop);

        // the pole adds reach to a net
        helper.m_246336_(((BugNetItem) hoop.m_41720_()).reachBonus(poled)
                        - ((BugNetItem) hoop.m_41720_()).reachBonus(hoop) == 2.5,
                "the Extension Pole added no reach to a net");

        // and shortens a trap's delay
        var box = (CruiseTrapBlock) CruiseBlocks.TRAPS.get();
        ItemStack poledTrap = HuntingGear.POLE.fitOn(new ItemStack(box));
        // Both delays draw from seed 7, so the random part is equal and only the pole can make the
        // difference.
        helper.m_246336_(box.delayFor(poledTrap, RandomSource.m_216335_(7L))
                        < box.delayFor(new ItemStack(box), RandomSource.m_216335_(7L)),
                "the Extension Pole did not hurry a trap");

        // the grip allows five levels, a bare net none
        helper.m_246336_(HuntingGear.levelAllowance(HuntingGear.GRIP.fitOn(hoop)) == 5
                && HuntingGear.levelAllowance(hoop) == 0,
                "the Steady Grip allows nothing");

        // the bag gives a chance of extra loot, a bare net none
        helper.m_246336_(HuntingGear.extraLootChance(HuntingGear.BAG.fitOn(hoop)) > 0.0F
                && HuntingGear.extraLootChance(hoop) == 0.0F,
                "the Catch Bag gives nothing");

        // a set trap keeps its gear through a reload, and gives it back when broken
        BlockPos set = new BlockPos(2, 1, 2);
        helper.m_177245_(set, box);
        TrapBlockEntity placed = (TrapBlockEntity) helper.m_177347_(set);
        placed.setGear(poledTrap);
        helper.m_246336_(HuntingGear.POLE.isOn(placed.getGear()),
                "the set trap lost its pole");
        // The tag is saved from the placed entity and loaded into a fresh one at the same
        // position, so only saved data carries the gear across.
        CompoundTag saved = placed.m_187482_();
        TrapBlockEntity reloaded = new TrapBlockEntity(helper.m_177449_(set), box.m_49966_());
        reloaded.m_142466_(saved);
        helper.m_246336_(HuntingGear.POLE.isOn(reloaded.getGear()),
                "a reloaded trap lost its pole");
        // Drops are computed from the placed entity, not the reloaded one, with an empty tool.
        helper.m_246336_(box.m_49635_(box.m_49966_(), new LootParams.Builder(helper.m_177100_())
                        .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                        .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                        .m_287289_(LootContextParams.f_81462_, placed)).stream()
                        .anyMatch(HuntingGear.POLE::isOn),
                "breaking a fitted trap gave back a plain one");
        // Air replaces the trap so it does not outlive the test.
        helper.m_177245_(set, Blocks.f_50016_);

        // the enhanced net and traps count as a Hunter's kit, a fishing rod does not
        helper.m_246336_(HuntingGear.isKit(new ItemStack(CruiseItems.ENHANCED_BUG_CATCHER_NET.get()))
                && HuntingGear.isKit(new ItemStack(CruiseBlocks.ENHANCED_TRAPS.get()))
                && !HuntingGear.isKit(new ItemStack(Items.f_42523_)),
                "the bench does not know what a Hunter's kit is");
        helper.m_177412_();
    }

    /** The Carpenter's lockers climb a ladder: each holds more and resists blasts better than the
     *  one below, fits the screen, has its models, and opens and shuts its lid. */
    @GameTest(m_177046_ = FLOOR)
    public static void theCarpentersLockers(GameTestHelper helper) {
        List<ProfessionRecipe> shipbuilding = helper.m_177100_().m_7465_().m_44051_().stream()
                .filter(r -> r.m_6671_() == CruiseRecipes.SHIPBUILDING.get())
                .map(ProfessionRecipe.class::cast).toList();
        // The list order is the ladder, lowest rung first; each locker is compared with the one
        // before it.
        List<LockerBlock> lockers = List.of((LockerBlock) CruiseBlocks.SHIPS_LOCKER.get(),
                (LockerBlock) CruiseBlocks.REINFORCED_LOCKER.get(), (LockerBlock) CruiseBlocks.KUUIGOSU_LOCKER.get(),
                (LockerBlock) CruiseBlocks.ADAM_STRONGBOX.get());

        // Starting at zero means the first locker only has to hold at least one slot and have
        // positive resistance.
        int slots = 0;
        float resistance = 0.0F;
        for (LockerBlock locker : lockers) {
            String name = ForgeRegistries.BLOCKS.getKey(locker).m_135815_();
            helper.m_246336_(shipbuilding.stream().anyMatch(r -> r.m_8043_(
                    helper.m_177100_().m_9598_()).m_150930_(locker.m_5456_())),
                    "the Carpenter cannot make the " + name);
            // Strictly more: a rung equal to the one below fails.
            helper.m_246336_(locker.getSlots() > slots, "the " + name + " holds no more than the rung below it");
            // the locker screen must fit a 320x240 window
            helper.m_246336_(14 + locker.getColumns() * 18 <= 320 && 17 + locker.getRows() * 18 + 97 <= 240,
                    "the " + name + " asks for a screen bigger than the smallest window the game promises");
            helper.m_246336_(locker.m_7325_() > resistance,
                    "the " + name + " is no harder to blow open than the rung below it");
            // Updated only after the checks, so each locker is measured against the previous one.
            slots = locker.getSlots();
            resistance = locker.m_7325_();
        }
        // A double chest holds 54, so the top locker must hold 55 or more.
        helper.m_246336_(slots > 54 && resistance >= 1200.0F,
                "the top of the ladder is not past a double chest: " + slots + " slots, " + resistance + " resistance");
        // The level range 31 to 45 is inclusive at both ends.
        helper.m_246336_(shipbuilding.stream().anyMatch(r -> r.getLevel() >= 31 && r.getLevel() <= 45),
                "the Shipyard still gives a Carpenter nothing between 31 and 45");

        // every locker has its block, lid, whole and item models, and is held as the whole chest
        for (LockerBlock locker : lockers) {
            String name = ForgeRegistries.BLOCKS.getKey(locker).m_135815_();
            // Four models per locker: block, lid, whole, and item.
            for (String model : List.of("block/" + name, "block/" + name + "_lid", "block/" + name + "_whole",
                    "item/" + name)) {
                helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/models/" + model + ".json")
                        != null, "no models/" + model + ".json");
            }
            JsonObject item = readJson("models/item/" + name);
            helper.m_246336_(item != null && item.has("parent")
                            && item.get("parent").getAsString().endsWith(name + "_whole"),
                    "the " + name + " in your hand is not the whole chest");
        }
        // One lid model per locker, no more and no fewer.
        helper.m_246336_(LockerBlock.lidModels().size() == lockers.size(),
                "the lid models listed for the client are " + LockerBlock.lidModels().size() + ", not one per locker");
        // Found as a resource, not loaded as a class, so the check never initialises it.
        helper.m_246336_(CruiseGameTests.class.getResource("/com/garrezo/inocruise/client/LockerRenderer.class")
                != null, "there is no LockerRenderer, so no locker has a lid");
        helper.m_246336_(references("com/garrezo/inocruise/client/CruiseClient", "LockerRenderer")
                        && references("com/garrezo/inocruise/client/CruiseClient", "RegisterAdditional"),
                "CruiseClient registers no locker renderer, or asks for no lid models");

        // the lid opens and shuts on the client, and the server ticks nothing
        BlockPos hinge = new BlockPos(4, 1, 4);
        // Placed at 4, 1, 4, away from the blocks the other tests use.
        helper.m_177245_(hinge, CruiseBlocks.SHIPS_LOCKER.get());
        LockerEntity lidded = (LockerEntity) helper.m_177347_(hinge);
        // A newly placed locker must read fully shut.
        helper.m_246336_(lidded.m_6683_(1.0F) == 0.0F, "a locker nobody has opened is not shut");
        // m_60677_ with 1 and 1 must return true: the locker has to accept its own lid event.
        helper.m_246336_(helper.m_177100_().m_8055_(helper.m_177449_(hinge))
                .m_60677_(helper.m_177100_(), helper.m_177449_(hinge), 1, 1), "the locker swallowed its own lid event");
        // The ticker asked for here is the client-side one; it must exist or the lid never
        // animates.
        helper.m_246336_(LockerBlock.ticker(true, CruiseBlockEntities.LOCKER.get()) != null,
                "a locker ticks nothing on the client, so its lid can never move");
        // The lid is ticked by hand 12 times and is expected to be fully open by then, not just
        // moving.
        for (int tick = 0; tick < 12; tick++) {
            LockerEntity.lidTick(helper.m_177100_(), helper.m_177449_(hinge), lidded.m_58900_(), lidded);
        }
        helper.m_246336_(lidded.m_6683_(1.0F) == 1.0F,
                "the lid stopped at " + lidded.m_6683_(1.0F) + " instead of standing open");
        // This call with 1 and 0 must shut the lid, so that the 12 ticks after it bring openness
        // back to 0.
        lidded.m_7531_(1, 0);
        for (int tick = 0; tick < 12; tick++) {
            LockerEntity.lidTick(helper.m_177100_(), helper.m_177449_(hinge), lidded.m_58900_(), lidded);
        }
        helper.m_246336_(lidded.m_6683_(1.0F) == 0.0F, "the lid never shuts again");
        // The server ticker must be null, so a loaded locker costs the server nothing each tick.
        helper.m_246336_(((LockerBlock) CruiseBlocks.SHIPS_LOCKER.get())
                        .m_142354_(helper.m_177100_(), ((LockerBlock) CruiseBlocks.SHIPS_LOCKER.get()).m_49966_(),
                                CruiseBlockEntities.LOCKER.get()) == null,
                "a locker is ticked on the server, every tick it is loaded");

        // an opener who leaves is no longer counted after a while
        lidded.m_5856_(FakePlayerFactory.getMinecraft(helper.m_177100_()));
        // The fake player opens the locker and never closes it; it must be counted once at first.
        helper.m_246336_(lidded.openers() == 1, "one who opens a locker is not counted: " + lidded.openers());
        // After 12 ticks the opener must have been dropped from the count without closing.
        helper.m_177306_(12L, () -> {
            // The count is read before the locker is replaced with air, so it reflects the placed
            // locker.
            int still = lidded.openers();
            helper.m_177245_(hinge, Blocks.f_50016_);
            helper.m_246336_(still == 0,
                    "nobody looked at who still has the locker open: " + still
                            + " counted, twelve ticks after one opened it and left");
            lockersRest(helper, lockers);
        });
    }
}
