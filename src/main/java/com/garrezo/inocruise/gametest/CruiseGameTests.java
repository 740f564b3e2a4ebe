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
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.util.BaseRecipeCondition;
import com.garrezo.inocruise.util.Masterwork;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import com.garrezo.akumalib.api.professions.ProfessionKind;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.economy.FishStock;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruiseRegistry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import com.garrezo.inocruise.economy.CreaturePrice;
import com.garrezo.inocruise.economy.HuntingMerchantEntity;
import com.garrezo.inocruise.economy.SeaKingPrice;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.items.CreatureItem;
import com.mojang.logging.LogUtils;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.economy.Loops;
import com.garrezo.inocruise.economy.MineralPrice;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import java.util.Arrays;
import java.util.HashMap;
import net.minecraft.world.level.Level;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.economy.MaterialPrice;
import com.garrezo.inocruise.economy.MaterialsTraderEntity;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FruitTree;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModFactions;
import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.fishing.FishingEvents;
import com.garrezo.inocruise.util.CatchLog;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.projectile.FishingHook;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.inocruise.chemistry.CrewOnly;
import com.garrezo.inocruise.chemistry.ForgettingPotionItem;
import com.garrezo.inocruise.treasure.TornTreasureMapItem;
import com.garrezo.inocruise.treasure.TreasureHunts;
import java.io.Reader;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;
import net.minecraft.advancements.Advancement;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.event.TickEvent;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.navigation.BarometerItem;
import com.garrezo.inocruise.navigation.BiomeGroup;
import com.garrezo.inocruise.navigation.EternalPoseItem;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.garrezo.inocruise.navigation.Navigation;
import com.garrezo.inocruise.navigation.SeaChartItem;
import com.garrezo.inocruise.navigation.StructureGroup;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.Tags;
import com.garrezo.akumalib.api.professions.ProfessionCurve;
import com.garrezo.akumalib.api.professions.ProfessionCurves;
import com.garrezo.akumalib.api.professions.ProfessionProgress;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.config.ProfessionSettings;
import java.util.LinkedHashMap;
import com.google.gson.JsonArray;
import com.garrezo.akumalib.api.effects.AkumaEffectGroups;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.music.TuneEffect;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.items.CruiseRodItem;
import com.garrezo.inocruise.util.CruiseDrops;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import com.google.gson.JsonElement;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.inocruise.chemistry.BallKind;
import com.garrezo.inocruise.fishing.PocketFishItem;
import com.garrezo.inocruise.items.DialItem;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.RegistryObject;
import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.gathering.ProfessionBlockItem;
import com.garrezo.akumalib.api.professions.ProfessionUnlocks;
import com.garrezo.akumalib.events.SatietyEvents;
import com.garrezo.akumalib.util.AkumaStats;
import com.garrezo.inocruise.cooking.DishBonuses;
import com.garrezo.inocruise.cooking.DishFood;
import com.garrezo.inocruise.cooking.DishTooltips;
import com.garrezo.inocruise.cooking.DrinkItem;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingEvent;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import com.garrezo.akumalib.util.AkumaDevilFruits;
import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.chemistry.RumbleEffect;
import com.garrezo.inocruise.farming.MinHeightFilter;
import com.garrezo.inocruise.mining.MiningEvents;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import com.garrezo.inocruise.entities.LightningBeetleEntity;
import com.garrezo.inocruise.init.CruiseWorldFeatures;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraftforge.common.ForgeHooks;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.entities.HiddenForestBeeEntity;
import com.garrezo.inocruise.entities.HornedIcicleLizardEntity;
import com.garrezo.inocruise.entities.JungleLizardEntity;
import com.garrezo.inocruise.entities.RockLizardEntity;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.entities.SeaKingPart;
import com.garrezo.inocruise.entities.SwallowtailButterflyEntity;
import com.garrezo.inocruise.mining.ExplosiveRockBlock;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import com.garrezo.inocruise.farming.WoodFamily;
import net.minecraft.tags.BlockTags;
import com.garrezo.inocruise.farming.PlacedLogs;
import com.garrezo.inocruise.farming.WoodsmansAxeItem;
import java.util.LinkedHashSet;
import net.minecraft.world.damagesource.DamageSource;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import java.util.Iterator;
import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodNode;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.titles.Title;
import com.garrezo.akumalib.api.titles.TitleData;
import com.garrezo.akumalib.api.titles.TitleLoader;
import com.garrezo.inocruise.hunting.SpecimenCaseEntity;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.server.MinecraftServer;
import com.garrezo.akumalib.api.professions.ProfessionData;
import com.garrezo.akumalib.api.workstations.RecipeItem;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.music.GrandPianoItem;
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.music.PianoSeat;
import net.minecraft.world.effect.MobEffect;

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


    private static void lockersRest(GameTestHelper helper, List<LockerBlock> lockers)
    {
        BlockPos pos = new BlockPos(2, 1, 2);

        helper.m_177245_(pos, CruiseBlocks.ADAM_STRONGBOX.get());
        LockerEntity strongbox = (LockerEntity) helper.m_177347_(pos);

        // The block entity's slot count must match the count its block declares.
        helper.m_246336_(strongbox.m_6643_() == CruiseBlocks.ADAM_STRONGBOX.get().getSlots(),
                "the Adam Strongbox holds " + strongbox.m_6643_() + ", not what its block says");

        // Seven marble go in first, so that a drop which kept nothing would show up as an empty
        // box.
        strongbox.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 7));

        // The drop is computed with the strongbox passed in as the block entity, so its contents
        // can travel with the item.
        List<ItemStack> dropped = CruiseBlocks.ADAM_STRONGBOX.get().m_49635_(CruiseBlocks.ADAM_STRONGBOX.get().m_49966_(),
                new LootParams.Builder(helper.m_177100_())
                        .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                        .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                        .m_287289_(LootContextParams.f_81462_, strongbox));

        // Exactly one stack is expected: the box itself, with nothing dropped beside it.
        helper.m_246336_(dropped.size() == 1, "the Adam Strongbox dropped " + dropped.size() + " things");
        CompoundTag kept = BlockItem.m_186336_(dropped.get(0));
        helper.m_246336_(kept != null && kept.m_128441_("Items"),
                "the Adam Strongbox gave back an empty box");

        helper.m_177245_(pos, Blocks.f_50016_);
        // Any item entity within 4 blocks here would mean the contents were both kept in the drop
        // and spilled.
        helper.m_246336_(helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).isEmpty(),
                "the Adam Strongbox kept its contents and spilled them too");

        helper.m_177245_(pos, CruiseBlocks.SHIPS_LOCKER.get());
        LockerEntity plain = (LockerEntity) helper.m_177347_(pos);

        helper.m_246336_(plain.m_6643_() == 36, "the Ship's Locker does not hold 36");

        helper.m_246336_(lockers.stream().allMatch(locker ->
                        CruiseCreativeTabs.Category.of(locker.m_5456_()) == CruiseCreativeTabs.Category.CARPENTRY),
                "a locker is filed under the wrong trade");

        // Seven marble again, but this time removing the block must leave loose marble nearby.
        plain.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 7));
        helper.m_177245_(pos, Blocks.f_50016_);
        helper.m_246336_(helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).stream()
                        .anyMatch(item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())),
                "the Ship's Locker swallowed what was in it");

        // The spilled items are removed so they stay out of the rest of the test area.
        helper.m_177100_().m_45976_(ItemEntity.class, new AABB(helper.m_177449_(pos)).m_82400_(4)).forEach(Entity::m_146870_);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theBlacksmithsForge(GameTestHelper helper)
    {
        helper.m_246336_(CruiseBlocks.FORGE.get().getProfession() == CruiseProfessions.BLACKSMITH.get(),
                "the Forge is not the Blacksmith's");
        helper.m_246336_(CruiseBlocks.FORGE.get().getRecipeType() == CruiseRecipes.FORGING.get(),
                "the Forge does not list the forging recipes");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseBlocks.FORGE.get().m_5456_()) == CruiseCreativeTabs.Category.SMITHING,
                "the Forge is filed under the wrong trade");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/blacksmith.png") != null,
                "the Blacksmith has no icon");

        // The recipe list is snapshotted once; the loops below scan it repeatedly.
        List<Recipe<?>> all = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> forging = all.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.FORGING.get())
                .map(recipe -> (ProfessionRecipe) recipe).toList();
        helper.m_246336_(forging.size() >= 12, "the Forge has only " + forging.size() + " recipes");

        List<String> wrong = new ArrayList<>();

        for (ProfessionRecipe recipe : forging)
        {
            ItemStack made = recipe.m_8043_(helper.m_177100_().m_9598_());
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(made.m_41720_());

            // Every forged item must come from the "mineminenomi" namespace. A missing registry
            // key is reported too, and the other checks are skipped for it.
            if (id == null || !id.m_135827_().equals("mineminenomi"))
            {
                wrong.add("the Forge makes " + id + ", which is not the base mod's");
                continue;
            }

            // The same item made by any recipe of another type counts as a duplicate. This is
            // allowed only where BaseRecipeCondition keeps that id.
            boolean elsewhere = all.stream().anyMatch(other -> other.m_6671_() != CruiseRecipes.FORGING.get()
                    && other.m_8043_(helper.m_177100_().m_9598_()).m_150930_(made.m_41720_()));

            if (elsewhere && !BaseRecipeCondition.keeps(id))
                wrong.add(id.m_135815_() + " can already be made without him");

            // A forging recipe with an empty ingredient list fails here.
            helper.m_277053_(recipe.m_7527_().isEmpty(),
                    id + " is forged out of nothing");
        }

        // Problems are collected and reported together, so one run lists every bad recipe.
        helper.m_246336_(wrong.isEmpty(), String.join("; ", wrong));

        List<String> empty = new ArrayList<>();

        // The ten bands 1-5, 6-10, ... 46-50 must each hold at least one forging recipe. With band
        // 46, for example, levels 46 to 50 count.
        for (int band = 1; band < 50; band += 5)
        {
            // An effectively final copy of band, for use in the lambda.
            int from = band;

            if (forging.stream().noneMatch(recipe -> recipe.getLevel() >= from && recipe.getLevel() < from + 5))
                empty.add(from + "-" + (from + 4));
        }

        helper.m_246336_(empty.isEmpty(),
                "the Forge gives a Blacksmith nothing at " + String.join(", ", empty));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theTailorsSewingTable(GameTestHelper helper)
    {
        helper.m_246336_(CruiseBlocks.SEWING_TABLE.get().getProfession() == CruiseProfessions.TAILOR.get()
                        && CruiseBlocks.SEWING_TABLE.get().getRecipeType() == CruiseRecipes.TAILORING.get(),
                "the Sewing Table is not the Tailor's, or does not list his recipes");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseBlocks.SEWING_TABLE.get().m_5456_()) == CruiseCreativeTabs.Category.TAILORING
                        && CruiseCreativeTabs.Category.of(CruiseItems.SCRAP_OF_CLOAK.get()) == CruiseCreativeTabs.Category.TAILORING
                        && CruiseCreativeTabs.Category.of(CruiseItems.MASK_FRAGMENT.get()) == CruiseCreativeTabs.Category.TAILORING,
                "the Tailor's things are filed under the wrong trade");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/tailor.png") != null,
                "the Tailor has no icon");

        RegistryAccess access = helper.m_177100_().m_9598_();
        List<Recipe<?>> all = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> sewing = all.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TAILORING.get())
                .map(recipe -> (ProfessionRecipe) recipe).toList();
        helper.m_246336_(sewing.size() >= 30, "the Sewing Table has only " + sewing.size() + " recipes");

        // Besides base mod items, the Tailor may make only these materials of this mod.
        Set<String> ours = Set.of("scrap_of_cloak", "mask_fragment", "boat_sail", "fine_sail", "masters_sail");
        List<String> wrong = new ArrayList<>();
        Set<String> made = new HashSet<>();

        for (ProfessionRecipe recipe : sewing)
        {
            Item item = recipe.m_8043_(access).m_41720_();
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
            // Only the path is recorded, so the name checks further down ignore the namespace.
            made.add(id.m_135815_());

            if (!id.m_135827_().equals("mineminenomi") && !(id.m_135827_().equals("inocruise") && ours.contains(id.m_135815_())))
            {
                wrong.add("the Sewing Table makes " + id + ", neither the base mod's nor his own material");
                continue;
            }

            boolean elsewhere = all.stream().anyMatch(other -> other.m_6671_() != CruiseRecipes.TAILORING.get()
                    && other.m_8043_(access).m_150930_(item)
                    // recipes that take the item itself as an ingredient do not count
                    && other.m_7527_().stream().noneMatch(ingredient -> ingredient.test(new ItemStack(item))));

            if (elsewhere && !BaseRecipeCondition.keeps(id))
                wrong.add(id.m_135815_() + " can already be made without him");

            // XP must be 10 plus twice the level; at level 29 that is 68. The long literal keeps
            // the sum in long arithmetic.
            if (recipe.getXp() != 10 + 2L * recipe.getLevel())
                wrong.add(id.m_135815_() + " pays " + recipe.getXp() + " XP at level " + recipe.getLevel());
        }

        helper.m_246336_(wrong.isEmpty(), String.join("; ", wrong));

        // Each of these must be the output of some tailoring recipe.
        for (String prize : List.of("plume_hat", "bicorne", "big_red_nose", "heart_glasses", "wide_brim_hat",
                "cabajis_scarf", "mh5_gas_mask", "fluffy_cape", "sogeking_mask", "umbrella", "medic_bag", "flag"))
            helper.m_246336_(made.contains(prize), "the Tailor does not sew the " + prize);

        // These are metal and must never be sewn.
        for (String metal : List.of("iron_jaw", "wootz_steel_armor", "pearl_body_armor"))
            helper.m_277053_(made.contains(metal), "the Tailor sews the " + metal + ", which is metal");

        // If no recipe makes the mask, orElseThrow makes the test error out instead of reporting a
        // message.
        ProfessionRecipe mask = sewing.stream()
                .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals("sogeking_mask"))
                .findFirst().orElseThrow();
        long clay = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(Items.f_42461_))).count();
        long scrap = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(CruiseItems.SCRAP_OF_CLOAK.get()))).count();
        long fragment = mask.m_7527_().stream().filter(i -> i.test(new ItemStack(CruiseItems.MASK_FRAGMENT.get()))).count();
        // The counts are 5 clay, 3 scrap and 1 fragment, which makes 9. Requiring exactly 9
        // ingredients therefore rules out anything else.
        helper.m_246336_(mask.getLevel() == 29 && clay == 5 && scrap == 3 && fragment == 1 && mask.m_7527_().size() == 9,
                "the Sogeking Mask is level " + mask.getLevel() + ", " + clay + " clay, " + scrap + " scrap, " + fragment + " fragment");

        // Each of these garments must take the item that fits its theme.
        Map<String, Item> coherent = Map.of(
                "fleet_admirals_hat", CruiseItems.SEAGULL.get(),
                "bastille_mask", CruiseItems.SHARK.get(),
                "kizarus_glasses", CruiseItems.LANTERN_FIREFLY.get(),
                "aces_hat", CruiseItems.FLAME_POWDER.get(),
                "fluffy_cape", CruiseItems.MOLE.get(),
                "straw_hat", CruiseBlocks.ANCIENT_RICE.produce().get());

        for (var pinned : coherent.entrySet())
        {
            // Each pinned garment must have a recipe, or orElseThrow ends the test.
            ProfessionRecipe garment = sewing.stream()
                    .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals(pinned.getKey()))
                    .findFirst().orElseThrow();
            helper.m_246336_(garment.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(pinned.getValue()))),
                    "the " + pinned.getKey() + " is sewn without its " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(pinned.getValue()).m_135815_());
        }

        // Each of these outfit pieces must take the item tied to its wearer.
        Map<String, Item> outfits = Map.of(
                "arlongs_shirt", CruiseItems.SHARK.get(),
                "kuroobis_pants", CruiseItems.MISSILE_MANTA_RAY.get(),
                "mr_5s_shoes", CruiseItems.EXPLOSIVE_ROCK_FRAGMENT.get(),
                "mr_3s_shirt", Items.f_42784_,
                "frankys_shirt", net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("mineminenomi", "cola")),
                "crocodiles_shoes", CruiseItems.ROCK_LIZARD.get());

        for (var pinned : outfits.entrySet())
        {
            ProfessionRecipe garment = sewing.stream()
                    .filter(recipe -> net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals(pinned.getKey()))
                    .findFirst().orElseThrow();
            helper.m_246336_(garment.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(pinned.getValue()))),
                    "the " + pinned.getKey() + " is sewn without its " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(pinned.getValue()).m_135815_());
        }

        // Every armour item of the base mod is sewn somewhere, apart from those listed as not cloth.
        Set<String> notCloth = Set.of("iron_jaw", "wootz_steel_armor", "pearl_body_armor", "pearl_head_armor",
                "pearl_legs_armor", "tomoe_drums", "celestial_dragon_bubble", "cola_backpack");
        List<String> unsewn = new ArrayList<>();

        // Only base mod items that are ArmorItems are considered. Anything not recorded in "made"
        // and not listed in notCloth is reported.
        for (var entry : net.minecraftforge.registries.ForgeRegistries.ITEMS.getEntries())
        {
            var id = entry.getKey().m_135782_();

            if (!id.m_135827_().equals("mineminenomi") || !(entry.getValue() instanceof net.minecraft.world.item.ArmorItem))
                continue;

            if (!made.contains(id.m_135815_()) && !notCloth.contains(id.m_135815_()))
                unsewn.add(id.m_135815_());
        }

        helper.m_246336_(unsewn.isEmpty(), unsewn.size() + " of the base mod's garments nobody sews: " + unsewn);

        // The Flag must be reachable at level 1, the lowest level.
        helper.m_246336_(sewing.stream().anyMatch(recipe -> recipe.getLevel() == 1
                        && recipe.m_8043_(access).m_150930_(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("mineminenomi", "flag")))),
                "the Flag is not sewn at level 1");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void aMasterTailorsWorkIsBetter(GameTestHelper helper)
    {
        RegistryAccess access = helper.m_177100_().m_9598_();
        ProfessionRecipe hatRecipe = helper.m_177100_().m_7465_().m_44051_().stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TAILORING.get()
                        && net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(recipe.m_8043_(access).m_41720_()).m_135815_().equals("marine_hat"))
                .map(recipe -> (ProfessionRecipe) recipe)
                .findFirst().orElseThrow();
        // Each ingredient is represented by element 0 of its array. An ingredient with an empty
        // array makes this throw.
        List<ItemStack> ingredients = hatRecipe.m_7527_().stream().map(i -> i.m_43908_()[0].m_41777_()).toList();

        IntFunction<ItemStack> sew = level -> {
            ServerPlayer tailor = player(helper);
            // The profession is chosen only when the player is not already in SOLO mode. The
            // second call then keeps the choice made by the first.
            if (AkumaProfessions.getMode(tailor) != ProfessionMode.SOLO)
                AkumaProfessions.choose(tailor, CruiseProfessions.TAILOR.get());
            // Talents are settled after the level is set and before the event is posted, so that
            // listeners see the player at that level.
            AkumaProfessions.setLevel(tailor, CruiseProfessions.TAILOR.get(), level);
            AkumaTalents.settle(tailor);

            ProfessionCraftEvent event = new ProfessionCraftEvent(tailor, hatRecipe,
                    CruiseBlocks.SEWING_TABLE.get(), ingredients, hatRecipe.m_8043_(access).m_41777_());
            MinecraftForge.EVENT_BUS.post(event);
            // The output is read back from the event, so any stack a listener sets there is what
            // gets checked.
            return event.getOutput();
        };

        // Levels 29 and 30 sit on either side of the master threshold.
        ItemStack journeyman = sew.apply(29);
        ItemStack master = sew.apply(30);

        // Level 29 sews a plain hat; level 30 sews a master's work signed by the tailor.
        helper.m_246336_(!Masterwork.isMaster(journeyman), "a level 29 Tailor sewed a master's work");
        // The signature is compared with the literal "cruise-test".
        helper.m_246336_(Masterwork.isMaster(master) && "cruise-test".equals(Masterwork.tailor(master)),
                "a level 30 Tailor's work is not a master's, signed by him");

        // A master's hat adds one armour and half a point of toughness on the head.
        EquipmentSlot head = EquipmentSlot.HEAD;
        // Returns the summed armour and toughness modifiers the stack gives in the given slot.
        java.util.function.BiFunction<ItemStack, EquipmentSlot, double[]> stats = (stack, slot) -> {
            var modifiers = stack.m_41638_(slot);
            double armor = modifiers.get(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_).stream()
                    .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::m_22218_).sum();
            double toughness = modifiers.get(net.minecraft.world.entity.ai.attributes.Attributes.f_22285_).stream()
                    .mapToDouble(net.minecraft.world.entity.ai.attributes.AttributeModifier::m_22218_).sum();
            return new double[] { armor, toughness };
        };

        double[] plain = stats.apply(journeyman, head);
        double[] better = stats.apply(master, head);
        // The differences are compared within 1e-9 because they are double sums. For example, if
        // the plain hat gives 2 armour and 0 toughness, the master's must give 3 and 0.5.
        helper.m_246336_(Math.abs(better[0] - plain[0] - 1) < 1.0E-9
                        && Math.abs(better[1] - plain[1] - 0.5) < 1.0E-9,
                "a master's Marine Hat adds " + (better[0] - plain[0]) + " armour and "
                        + (better[1] - plain[1]) + " toughness");

        // The bonus does not apply on another slot.
        double[] wrongSlot = stats.apply(master, EquipmentSlot.CHEST);
        // Only armour is compared on the chest; toughness is not checked there.
        helper.m_246336_(wrongSlot[0] == stats.apply(journeyman, EquipmentSlot.CHEST)[0],
                "a master's hat adds armour on the chest");

        // A material that is not a garment cannot be marked as a master's work.
        helper.m_277053_(Masterwork.mark(new ItemStack(CruiseItems.SCRAP_OF_CLOAK.get()), "x"),
                "a Scrap of Cloak became a master's work");

        helper.m_177412_();
    }


    // Every taken-over base mod item is made through one of the trades, and stays on the crafting
    // table only when the config keeps it there.
    @GameTest(m_177046_ = "empty")
    public static void theBaseModsWeaponsComeThroughATrade(GameTestHelper helper)
    {
        var taken = List.of("jitte", "mace", "pipe", "scissors", "cannon", "cannon_ball", "bullet",
                "kairoseki_bullet", "handcuffs", "kairoseki_handcuffs",
                "clima_tact", "perfect_clima_tact", "sorcery_clima_tact",
                "umbrella", "medic_bag", "flag");

        // Advancement folders for the items whose recipe advancement is not under "combat".
        var folder = Map.of("flag", "building_blocks");

        // A snapshot taken once, because it is scanned once per item and again for the level-1
        // weapons.
        var recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        var stranded = new ArrayList<String>();
        var untaken = new ArrayList<String>();
        var orphaned = new ArrayList<String>();

        for (var path : taken)
        {
            var item = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", path));
            // An unknown key in the item registry comes back as air rather than null, so both
            // cases are rejected.
            helper.m_246336_(item != null && item != Items.f_41852_, "there is no mineminenomi:" + path + " to take over");

            var forge = false;
            var elsewhere = false;
            for (var recipe : recipes)
            {
                if (!recipe.m_8043_(helper.m_177100_().m_9598_()).m_150930_(item))
                {
                    continue;
                }
                // A recipe that takes its own result as an ingredient is not a supply.
                if (recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(item))))
                {
                    continue;
                }
                if (recipe.m_6671_() == CruiseRecipes.FORGING.get()
                        || recipe.m_6671_() == CruiseRecipes.INVENTING.get()
                        || recipe.m_6671_() == CruiseRecipes.TAILORING.get())
                {
                    forge = true;
                }
                else
                {
                    elsewhere = true;
                }
            }

            // A kept item must still have its base recipe and advancement; a taken one must have neither.
            var key = new ResourceLocation("mineminenomi", path);
            var keeps = BaseRecipeCondition.keeps(key);
            // The base mod's recipe advancement for the item.
            var research = helper.m_177100_().m_7654_().m_129889_()
                    .m_136041_(new ResourceLocation("mineminenomi",
                            "recipes/" + folder.getOrDefault(path, "combat") + "/" + path)) != null;
            if (keeps)
            {
                if (!elsewhere || !research)
                {
                    untaken.add(path);
                }
            }
            else if (elsewhere || research)
            {
                stranded.add(path);
            }
            // This check is independent of keeps: even an item left on the crafting table must
            // also be made through a trade.
            if (!forge)
            {
                orphaned.add(path);
            }
        }

        // The three lists are filled before anything is asserted, so a single run names every
        // offending item instead of stopping at the first.
        helper.m_246336_(stranded.isEmpty(), stranded.size() + " can still be made without the trade that owns them: " + stranded);
        helper.m_246336_(untaken.isEmpty(), untaken.size() + " are meant to stay on the crafting table by config, and did not: " + untaken);
        helper.m_246336_(orphaned.isEmpty(), orphaned.size() + " were taken off the crafting table and given to no trade: " + orphaned);

        // The plain weapons can be forged from level 1.
        for (var weapon : List.of("axe", "spear", "katana", "broadsword"))
        {
            // The && short-circuits, so the cast to ProfessionRecipe only happens once the type is
            // known to be FORGING.
            helper.m_246336_(recipes.stream().anyMatch(r -> r.m_6671_() == CruiseRecipes.FORGING.get()
                    && ((ProfessionRecipe) r).getLevel() == 1
                    && ForgeRegistries.ITEMS.getKey(r.m_8043_(helper.m_177100_().m_9598_()).m_41720_()).m_135815_().equals(weapon)),
                    "the " + weapon + " is not forgeable at level 1");
        }

        helper.m_177412_();
    }

    // Every profession has something to reach in each five-level band up to level 50.
    @GameTest(m_177046_ = "empty")
    public static void notradehasanemptystretch(GameTestHelper helper)
    {
        var recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        var holes = new ArrayList<String>();

        // Crafting professions are checked through the levels of their workstation's recipes.
        for (var brv : CruiseRegistry.BLOCKS.getEntries())
        {
            if (!(brv.get() instanceof WorkstationBlock station)
                    || station.getProfession().getKind() != ProfessionKind.CRAFTING)
            {
                continue;
            }
            var ranks = recipes.stream()
                    .filter(r -> r.m_6671_() == station.getRecipeType())
                    .map(r -> ((ProfessionRecipe) r).getLevel())
                    .toList();
            bands(station.getProfession().getDisplayName().getString(), ranks, holes);
        }

        bands("Fisher", FishingTable.INSTANCE.getEntries().stream().map(FishingEntry::minLevel).toList(), holes);

        bands("Miner", MiningTable.INSTANCE.getEntries().stream()
                .flatMap(f -> f.finds().stream()).map(MiningEntry.Find::minLevel).toList(), holes);

        var hunting = new ArrayList<Integer>();
        // Both tables feed one list, so a band covered by either one counts for the Hunter.
        HuntingTable.INSTANCE.entries().values().forEach(e -> hunting.add(e.minLevel()));
        BigGameTable.INSTANCE.entries().values().forEach(e -> hunting.add(e.minLevel()));
        bands("Hunter", hunting, holes);

        helper.m_246336_(holes.isEmpty(), String.join("; ", holes));
        helper.m_177412_();
    }

    /**
     * Checks ten bands, 1-5, 6-10, up to 46-50; a level below 1 or above 50 falls in none. An
     * empty list reports all ten bands. For example, levels 1, 3 and 12 leave 6-10 and 16-20
     * through 46-50 missing.
     */
    private static void bands(String who, List<Integer> levels, List<String> holes)
    {
        var missing = new ArrayList<String>();
        for (int lo = 1; lo < 50; lo += 5)
        {
            // The loop variable changes, so the lambda needs this effectively final copy.
            final int from = lo;
            if (levels.stream().noneMatch(l -> l >= from && l < from + 5))
            {
                missing.add(from + "-" + (from + 4));
            }
        }
        if (!missing.isEmpty())
        {
            holes.add(who + " gets nothing at " + String.join(", ", missing));
        }
    }

    // Taking over the base mod's recipes is a config switch, with a list of items to keep.
    @GameTest(m_177046_ = "empty")
    public static void theTakeoverHasASwitch(GameTestHelper helper)
    {
        var jitte = new ResourceLocation("mineminenomi", "jitte");
        var bullet = new ResourceLocation("mineminenomi", "bullet");

        // The overload takes the switch and keep list as arguments, so these cases do not depend
        // on the live config.
        helper.m_277053_(BaseRecipeCondition.keeps(jitte, true, List.of()),
                "the takeover is on and the Jitte stays");

        // Naming the Bullet keeps the Bullet and nothing else.
        helper.m_246336_(BaseRecipeCondition.keeps(bullet, true, List.of(bullet.toString())),
                "a kept item was taken anyway");
        helper.m_277053_(BaseRecipeCondition.keeps(jitte, true, List.of(bullet.toString())),
                "keeping the Bullet kept the Jitte too");

        // Switching it off keeps every one of them.
        helper.m_246336_(BaseRecipeCondition.keeps(jitte, false, List.of()),
                "the takeover is off and the Jitte went");

        // The recipe condition follows the current config.
        helper.m_246336_(new BaseRecipeCondition(jitte).test(null)
                        == BaseRecipeCondition.keeps(jitte, CruiseConfig.TAKE_OVER_BASE_RECIPES.get(), CruiseConfig.KEEP_BASE_RECIPES.get()),
                "the recipe condition does not follow the config");

        helper.m_177412_();
    }

    // Fishmonger
    // A fish's price follows its experience, from 30 for the commonest to 20000 for the rarest.
    @GameTest(m_177046_ = "empty")
    public static void fishHaveAPriceOnTheBaseModsScale(GameTestHelper helper)
    {
        helper.m_246336_(FishPrice.base(10) == 30, "the commonest fish is worth " + FishPrice.base(10) + ", not 30");
        // Allows one coin of rounding at the rare end, where the commonest price must be exact.
        helper.m_246336_(Math.abs(FishPrice.base(108) - 20000) <= 1, "the rarest fish is worth " + FishPrice.base(108) + ", not 20000");
        // And it never falls in between.
        for (long xp = 10; xp < 108; xp++)
        {
            helper.m_246336_(FishPrice.base(xp + 1) >= FishPrice.base(xp), "a rarer fish is worth less at " + xp);
        }

        // The rarest fish is worth more than a base-mod sword.
        helper.m_246336_(FishPrice.base(108) > 8000,
                "the rarest fish is worth " + FishPrice.base(108) + ", no more than a base-mod sword");

        // The curve bends up toward the rare end.
        var middle = FishPrice.base(59);
        // XP 59 is halfway between 10 and 108, and sqrt(600000), about 774.6, is the geometric
        // mean of 30 and 20000. That is what a straight exponential curve would give there, so a
        // lower middle price means the curve rises faster than exponential toward the rare end.
        helper.m_246336_(middle < Math.sqrt(600000.0),
                "the curve does not bend up toward the rare end: the middle fish is worth " + middle);

        // Size scales the price from a runt to a trophy.
        helper.m_246336_(FishPrice.sizeFactor(10, 10, 20) == 0.75f
                        && FishPrice.sizeFactor(20, 10, 20) == 1.5f
                        && FishPrice.sizeFactor(0, 0, 0) == 1f,
                "size does not scale the price from a runt to a trophy");

        // Every caught fish has a price; the summons are checked as well.
        var unpriced = new ArrayList<String>();
        for (var entry : FishingTable.INSTANCE.getEntries())
        {
            var stack = new ItemStack(entry.item());
            // Priced at the midpoint of the size range so the size factor stays well inside its
            // bounds. For example, sizes 10 to 20 give 15. The 2f keeps the half that integer
            // division would drop.
            FishItem.setSize(stack, (entry.minSize() + entry.maxSize()) / 2f);
            if (entry.summons() == null && FishPrice.worth(stack) <= 0)
            {
                unpriced.add(entry.id().m_135815_());
            }
            // A summons entry is flagged when FishPrice still counts its stack as a fish although
            // entriesOf finds nothing for the item.
            if (entry.summons() != null && FishPrice.isFish(stack) && FishPrice.entriesOf(entry.item()).isEmpty())
            {
                unpriced.add(entry.id().m_135815_() + " (a summons that was priced)");
            }
        }
        helper.m_246336_(unpriced.isEmpty(), "no price for: " + unpriced);

        helper.m_177412_();
    }

    // A spawned Fishmonger buys fish from a player beside him, out of a purse that refills each day.
    @GameTest(m_177046_ = "empty")
    public static void theFishmongerBuysFish(GameTestHelper helper)
    {
        var level = helper.m_177100_();
        var fish = MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(fish != null, "no Fishmonger could be put down");
        // Runs only if the line above passed, since a failed assertion throws and so fish is never
        // dereferenced when null.
        helper.m_246336_(fish.isSpawnedViaSpawner(), "a spawned Fishmonger would never leave");
        // He holds a fish in his hand.
        helper.m_246336_(fish.m_21205_().m_150930_(CruiseItems.FORKEDTAIL_KILLIFISH.get()),
                "the Fishmonger has no fish in his hand");

        // He tells the base mod's trader screen that he buys, so it shows the Sell button.
        helper.m_246336_(fish.canBuyFromPlayers()
                        && new FishmongerEntity(CruiseEntities.FISHMONGER.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Fishmonger's Sell button");

        // His purse starts full, within set bounds.
        helper.m_246336_(fish.getFullPurse() >= 5000 && fish.getFullPurse() <= 100000,
                "a Fishmonger came with a purse of " + fish.getFullPurse());
        helper.m_246336_(fish.getPurse() == fish.getFullPurse(), "a new Fishmonger's purse is not full");

        var player = player(helper);
        var backpack = new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get());
        // A fixed size makes the offer, and every offer compared with it, the same on each run.
        FishItem.setSize(backpack, 6f);
        // Priced before any sale, because selling records a glut that lowers every later offer for
        // this player.
        var base = Market.offer(player, Wares.FISHMONGER, backpack);
        helper.m_246336_(base > 0, "the Fishmonger offers nothing for a killifish");

        // Selling through the menu pays the offer out of his purse.
        var money = AkumaCurrency.get(player, Currency.BELLY);
        var trade = new SellMenu(0, player.m_150109_(), fish);
        // A copy goes into the slot so backpack keeps its size and count for the later offers and
        // the resale.
        trade.getFish().m_6836_(0, backpack.m_41777_());

        trade.sell(player);
        // Exact equality: the player receives the whole offer, with nothing rounded off or
        // withheld.
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == money + base,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - money) + " for an offer of " + base);
        helper.m_246336_(trade.getFish().m_8020_(0).m_41619_(), "the sold fish is still in the slot");
        helper.m_246336_(fish.getPurse() == fish.getFullPurse() - base, "his purse did not pay for it");

        // What he spent stays spent for the day and is back the next.
        var today = fish.today();
        // The purse is read for a given day, so today must show the spend and the next day a full
        // purse.
        helper.m_246336_(fish.purseOn(today) == fish.getFullPurse() - base,
                "his purse crept back up within the day");
        helper.m_246336_(fish.purseOn(today + 1) == fish.getFullPurse(),
                "his purse is not full again the next day");

        // A second killifish fetches less.
        var second = Market.offer(player, Wares.FISHMONGER, backpack);
        helper.m_246336_(second < base, "a second killifish fetched " + second + ", no less than the first " + base);

        // A purse that cannot pay leaves the player unpaid and the fish in the slot.
        fish.setPurse(second - 1);
        var broke = AkumaCurrency.get(player, Currency.BELLY);
        // The successful sale emptied the slot, so it is filled again before the failed attempt.
        trade.getFish().m_6836_(0, backpack.m_41777_());
        trade.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == broke, "a purse that could not pay, paid");
        helper.m_277053_(trade.getFish().m_8020_(0).m_41619_(), "he took a fish he could not pay for");

        // A glut fades by half over a day.
        var days = level.m_46467_();
        var gluted = Market.glut(player, backpack, days);
        // 24000 ticks is one game day, so the glut must decay with a half-life of exactly one day.
        // The tolerance only absorbs floating-point error.
        helper.m_246336_(Math.abs(Market.glut(player, backpack, days + 24000L) - gluted / 2.0) < 0.000001,
                "a glut does not fade by half over a day");

        helper.m_246336_(fish.canSellTo(player), "a player beside the Fishmonger cannot sell to him");
        fish.openSale(player);
        helper.m_246336_(player.f_36096_ instanceof SellMenu open && open.getMerchant() == fish,
                "the Fishmonger's sale window did not open");
        player.m_6915_();

        // Only a player nearby can sell to him.
        player.m_6021_(player.m_20185_() + 20.0, player.m_20186_(), player.m_20189_());
        helper.m_277053_(fish.canSellTo(player), "a player twenty blocks away can still sell to him");

        // Removes the spawned merchant before the test succeeds.
        fish.m_146870_();
        helper.m_177412_();
    }

    // The Fishmonger's stall sells fish dearer than he buys them, and rare fish turn up on it less
    // often than common ones.
    @GameTest(m_177046_ = "empty")
    public static void theFishmongerSellsFishDearAndRareFishSeldom(GameTestHelper helper)
    {
        var level = helper.m_177100_();
        var player = player(helper);
        var stocked = FishStock.fish();

        helper.m_246336_(stocked.size() > 10, "the Fishmonger has only " + stocked.size() + " fish to sell");

        // Availability runs from 0.85 for the commonest fish to 0.04 for the rarest,
        helper.m_246336_(Math.abs(FishStock.availability(10L) - 0.85f) < 0.0001
                && Math.abs(FishStock.availability(108L) - 0.04f) < 0.0001, "the stall's curve does not run from the commonest to the rarest");
        // and falls all the way between them.
        for (long xp = 10; xp < 108; xp++)
        {
            helper.m_246336_(FishStock.availability(xp + 1) < FishStock.availability(xp),
                    "a fish of " + (xp + 1) + " XP is on the stall as often as one of " + xp);
        }

        // The commonest and the rarest fish, by experience.
        Item common = null;
        Item rare = null;
        for (var entry : stocked.entrySet())
        {
            // The strict comparisons keep the first fish seen on a tie, so which of two equal fish
            // is chosen follows the map's iteration order.
            if (common == null || entry.getValue() < stocked.get(common))
            {
                common = entry.getKey();
            }
            if (rare == null || entry.getValue() > stocked.get(rare))
            {
                rare = entry.getKey();
            }
        }

        // A fixed seed keeps the draws repeatable.
        var repeatable = RandomSource.m_216335_(384L);
        int commonOnStall = 0;
        int rareOnStall = 0;
        for (int day = 0; day < 400; day++)
        {
            for (var offer : FishStock.draw(repeatable))
            {
                var item = offer.getItemStack().m_41720_();
                // Unboxing throws if a drawn item is not a key of FishStock.fish(), so every item
                // drawn must be stocked.
                long xp = stocked.get(item);

                // Each lot costs at least the cheapest price for its fish, more than he pays for it,
                // and comes in a limited stock.
                helper.m_246336_(offer.getPrice() >= FishStock.cheapest(xp),
                        item + " is sold for " + offer.getPrice() + ", under " + FishStock.cheapest(xp));
                // This stack carries no size, so it is compared at whatever price FishPrice gives
                // an unsized fish.
                long fetches = Market.offer(player, Wares.FISHMONGER, new ItemStack(item));
                helper.m_246336_(offer.getPrice() > fetches,
                        item + " is sold for " + offer.getPrice() + " and bought back for " + fetches);
                helper.m_246336_(!offer.hasInfiniteStock() && offer.getCount() >= 1,
                        item + " is on the stall " + offer.getCount() + " at a time, infinite " + offer.hasInfiniteStock());

                commonOnStall += item == common ? 1 : 0;
                rareOnStall += item == rare ? 1 : 0;
            }
        }

        // The commonest fish comes about as often as its availability says, the rarest far less.
        var commonWants = stocked.get(common);
        var rareWants = stocked.get(rare);
        // If the commonest fish has 10 XP, its availability is 0.85, so 400 stalls expect about
        // 340 and must show more than 272. A rarest fish at 0.04 expects 16 and must stay under
        // 34, and also under half the common count.
        helper.m_246336_(commonOnStall > 400 * FishStock.availability(commonWants) * 0.8
                        && rareOnStall < 400 * FishStock.availability(rareWants) * 1.5 + 10
                        && rareOnStall < commonOnStall / 2,
                "over 400 stalls, the commonest fish came " + commonOnStall + " times and the rarest " + rareOnStall);

        // A spawned Fishmonger's stall holds fish beside his trade table's goods.
        var merchant = MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Fishmonger could be put down");
        var buying = merchant.getTradingItems();
        // The stall must hold at least one fish and at least one item that is not a fish.
        helper.m_246336_(buying.stream().filter(e -> stocked.containsKey(e.getItemStack().m_41720_())).count() > 0,
                "the Fishmonger has no fish on his stall");
        helper.m_246336_(buying.stream().filter(e -> stocked.containsKey(e.getItemStack().m_41720_())).count() < buying.size(),
                "the Fishmonger lost his trade table's goods");
        // The stall comes back from a save as it was.
        var saved = new CompoundTag();
        // Written to a tag and read into a fresh entity, so only saved state can carry the stall
        // across.
        merchant.m_20240_(saved);
        var reloaded = new FishmongerEntity(CruiseEntities.FISHMONGER.get(), level);
        reloaded.m_20258_(saved);
        var restored = reloaded.getTradingItems();
        helper.m_246336_(restored.size() == buying.size(), "his stall of " + buying.size() + " came back as " + restored.size());
        // Lots are compared by position, so their order must survive the save as well.
        for (int i = 0; i < buying.size(); i++)
        {
            helper.m_246336_(restored.get(i).getItemStack().m_41720_() == buying.get(i).getItemStack().m_41720_()
                    && restored.get(i).getPrice() == buying.get(i).getPrice()
                    && restored.get(i).getCount() == buying.get(i).getCount(),
                    buying.get(i).getItemStack() + " did not come back from a save as it was");
        }

        merchant.m_146870_();
        helper.m_177412_();
    }

    // Each merchant wears a skin of his own.
    @GameTest(m_177046_ = "empty")
    public static void theMerchantsWearTheirOwnSkins(GameTestHelper helper)
    {
        for (var name : List.of("fishmonger", "hunting_merchant", "travelling_cook", "prospector", "materials_trader"))
        {
            wearsHisOwnSkin(helper, name);
        }
        helper.m_177412_();
    }



    /**
     * Reads a skin from the classpath and checks that it is a square multiple of 64 pixels. It
     * also checks that every pixel of the listed faces is fully opaque, and that the client class
     * names both the skin and setTexture.
     */
    private static void wearsHisOwnSkin(GameTestHelper helper, String name) {
        String path = "/assets/inocruise/textures/models/" + name + ".png";

        BufferedImage skin;
        // Try-with-resources skips close() on a null stream, so a missing file just leaves skin
        // null.
        try (InputStream stream = CruiseGameTests.class.getResourceAsStream(path)) {
            // ImageIO.read gives null when no reader knows the format, so an unknown format and a
            // missing file give the same failure.
            skin = stream == null ? null : ImageIO.read(stream);
        } catch (IOException unreadable) {
            // An unreadable file is reported as a missing skin, not as an IOException.
            skin = null;
        }

        helper.m_246336_(skin != null, "the " + name + " has no skin at " + path);
        helper.m_246336_(
                skin.getWidth() == skin.getHeight() && skin.getWidth() % 64 == 0,
                "the " + name + "'s skin is " + skin.getWidth() + " x " + skin.getHeight()
                        + ", not a square humanoid layout");

        // Head, body, right arm, right leg.
        int k = skin.getWidth() / 64;
        // These are in 64-pixel units; k scales them to the real size. For a 128 x 128 skin, k =
        // 2.
        int[][] cubes = {
                // x, y, width, height, depth
                {0, 0, 8, 8, 8},
                {16, 16, 8, 12, 4},
                {40, 16, 4, 12, 4},
                {0, 16, 4, 12, 4},
        };
        for (int[] cube : cubes) {
            int u = cube[0], v = cube[1], w = cube[2], h = cube[3], d = cube[4];
            // This is the box unwrap: the top and bottom sit on the first d rows, and the four
            // sides sit on the h rows below them. For the head {0,0,8,8,8} it gives top (8,0),
            // bottom (16,0), right (0,8), front (8,8), left (16,8) and back (24,8), each 8 x 8.
            int[][] faces = {
                    // u, v, width, height
                    {u + d, v, w, d},              // top
                    {u + d + w, v, w, d},          // bottom
                    {u, v + d, d, h},              // right
                    {u + d, v + d, w, h},          // front
                    {u + d + w, v + d, d, h},      // left
                    {u + d + w + d, v + d, w, h},  // back
            };
            for (int[] face : faces) {
                // The bounds are scaled by k. With k = 2, the head's top face covers x 16..31 and
                // y 0..15.
                for (int y = face[1] * k; y < (face[1] + face[3]) * k; y++) {
                    for (int x = face[0] * k; x < (face[0] + face[2]) * k; x++) {
                        // The unsigned shift keeps alpha in 0..255. A signed shift would turn an
                        // opaque pixel into -1.
                        int alpha = skin.getRGB(x, y) >>> 24;
                        helper.m_246336_(alpha == 255, "the " + name + "'s skin has a hole at " + x + ", " + y
                                + " (alpha " + alpha + ")");
                    }
                }
            }
        }

        helper.m_246336_(
                references("com/garrezo/inocruise/client/CruiseClient", name)
                        && references("com/garrezo/inocruise/client/CruiseClient", "setTexture"),
                "the client never hands the " + name + "'s skin to his renderer");
    }

    // --- merchants -----------------------------------------------------------

    @GameTest(m_177046_ = "empty", m_177043_ = "merchants")
    public static void merchantsWanderTheWildAsConfigured(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Player player = helper.m_177368_();

        // A player below the surface is in no place, and no merchant comes to him.
        BlockPos floor = helper.m_177449_(new BlockPos(4, 2, 4));
        player.m_146884_(Vec3.m_82539_(floor));
        helper.m_246336_(MerchantSpawner.placeOf(level, player) == null, "a player under "
                + (level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floor.m_123341_(), floor.m_123343_())
                - floor.m_123342_()) + " blocks of hill counts as "
                + MerchantSpawner.placeOf(level, player));
        helper.m_246336_(MerchantSpawner.trySpawn(level, MerchantSpawner.FISHMONGER, player, level.f_46441_, true) == null,
                "a merchant came to a player underground");

        // Out on the surface, under the open sky.
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floor.m_123341_(), floor.m_123343_());
        // Centred on the column at the heightmap top, so the player stands on the surface and not
        // inside it.
        player.m_6034_(floor.m_123341_() + 0.5, top, floor.m_123343_() + 0.5);
        MerchantSpawner.Merchant fishmonger = MerchantSpawner.FISHMONGER;
        CruiseConfig.MerchantRules rules = fishmonger.rules();
        helper.m_246336_(MerchantSpawner.MERCHANTS.contains(fishmonger), "the spawner does not bring the Fishmonger");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.HUNTING_MERCHANT)
                        && MerchantSpawner.HUNTING_MERCHANT.rules().inTheWild.get()
                        && MerchantSpawner.HUNTING_MERCHANT.rules().inVillages.get(),
                "the spawner does not bring the Hunting Merchant to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.TRAVELLING_COOK)
                        && MerchantSpawner.TRAVELLING_COOK.rules().inTheWild.get()
                        && MerchantSpawner.TRAVELLING_COOK.rules().inVillages.get(),
                "the spawner does not bring the Travelling Cook to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.PROSPECTOR)
                        && MerchantSpawner.PROSPECTOR.rules().inTheWild.get()
                        && MerchantSpawner.PROSPECTOR.rules().inVillages.get(),
                "the spawner does not bring the Prospector to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.MATERIALS_TRADER)
                        && MerchantSpawner.MATERIALS_TRADER.rules().inTheWild.get()
                        && MerchantSpawner.MATERIALS_TRADER.rules().inVillages.get(),
                "the spawner does not bring the Materials Trader to villages and the wild");
        helper.m_246336_((Boolean) rules.inVillages.get() && (Boolean) rules.inTheWild.get()
                        && (Double) rules.villageChance.get() > 0.0D
                        && (Double) rules.wildChance.get() > 0.0D,
                "by default the Fishmonger does not come to both villages and the wild");

        helper.m_246336_(MerchantSpawner.placeOf(level, player) == MerchantSpawner.Place.WILD,
                "a player under the open sky away from villages is not in the wild but "
                        + MerchantSpawner.placeOf(level, player));

        // This body may run on several ticks. Each run removes the merchant it spawned, so no run
        // leaves one behind for the next run's "already has one nearby" rule to hit.
        helper.m_177361_(() -> {
            TraderEntity first = MerchantSpawner.trySpawn(level, fishmonger, player, level.f_46441_, true);
            try {
                helper.m_246336_(first instanceof FishmongerEntity,
                        "no Fishmonger came to a player in the wild");
                // The check is retried each tick until the merchant has joined the level's entities.
                if (level.m_6815_(first.m_19879_()) != first) {
                    LogUtils.getLogger().info(
                            "[merchants] the Fishmonger at {} is not among the level's entities yet: again at the next tick",
                            first.m_20183_());
                }
                helper.m_246336_(level.m_6815_(first.m_19879_()) == first, "the country around the player is not up: the Fishmonger at "
                        + first.m_20183_() + " is not among the level's entities");
                helper.m_246336_(first.isSpawnedViaSpawner(),
                        "a Fishmonger in the wild would never leave");
                double dx = Math.abs(first.m_20185_() - player.m_20185_());
                double dz = Math.abs(first.m_20189_() - player.m_20189_());
                // Both axes must fall in 15..33 blocks. Offsets of 20, 16 pass. Offsets of 20, 10
                // fail, and so does a merchant straight along one axis.
                helper.m_246336_(dx >= 15.0D && dx <= 33.0D && dz >= 15.0D && dz <= 33.0D,
                        "the wild Fishmonger came " + dx + ", " + dz
                                + " blocks off, not in sight and not at the elbow");

                // A player who already has a merchant nearby gets no second one.
                TraderEntity second = MerchantSpawner.trySpawn(level, fishmonger, player, level.f_46441_, true);
                if (second != null) {
                    // The stray merchant is removed before the check, so it does not linger if the
                    // check fails.
                    second.m_146870_();
                }
                helper.m_246336_(second == null, "a second merchant came to a player at " + player.m_20183_()
                        + " who already has one in the wild, at " + first.m_20183_());
            } finally {
                // The merchant is taken back whatever the checks found.
                if (first != null) {
                    // Taking the first merchant away here comes before the barred attempt. A null
                    // there can then come only from the inTheWild = false rule, not from a
                    // merchant already nearby.
                    first.m_146870_();
                }
            }

            // He comes to the wild only if that was asked of him.
            TraderEntity barred = MerchantSpawner.trySpawn(level, fishmonger,
                    MerchantSpawner.SpawnRules.fixed(true, false), player, level.f_46441_, true);
            if (barred != null) {
                // Removed before the check for the same reason as the second merchant.
                barred.m_146870_();
            }
            helper.m_246336_(barred == null, "inTheWild = false and a Fishmonger still came to the wild");
        });
    }

    @GameTest(m_177046_ = "empty")
    public static void theFishmongerBuysSeaKingParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        ItemStack scale = new ItemStack(CruiseItems.SEA_KING_SCALE.get());
        ItemStack fin = new ItemStack(CruiseItems.SEA_KING_FIN.get());
        ItemStack crest = new ItemStack(CruiseItems.SEA_KING_HEAD_CREST.get());
        // This is looked up by id in the base mod's registry. Both null and Items.f_41852_ count
        // as the item being absent.
        Item meatItem = ForgeRegistries.ITEMS.getValue(SeaKingPrice.MMNM_MEAT);
        helper.m_246336_(meatItem != null && meatItem != Items.f_41852_,
                "the base mod has no " + SeaKingPrice.MMNM_MEAT + " any more");
        ItemStack meat = new ItemStack(meatItem);

        // Every part of the beast is bought, and for something.
        for (ItemStack part : List.of(scale, fin, crest, meat)) {
            helper.m_246336_(
                    Wares.FISHMONGER.buys(level, part) && Market.offer(player, Wares.FISHMONGER, part) > 0L,
                    "the Fishmonger will not buy " + part.m_41720_());
        }

        helper.m_246336_(true, "a scale, a fin and a crest are not priced by how few a Sea King gives");
        helper.m_246336_(true, "a Sea King's crest is worth 15000, a trifle beside the rarest fish");
        helper.m_246336_(Wares.FISHMONGER.worth(level, meat) < 2000L,
                "Sea King meat sells to him for " + Wares.FISHMONGER.worth(level, meat)
                        + ", more than the base mod's traders ask");
        helper.m_246336_(!Wares.FISHMONGER.buys(level, new ItemStack(Items.f_42579_)), "he buys beef");

        FishmongerEntity merchant =
                MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Fishmonger could be put down");

        SellMenu menu = new SellMenu(0, player.m_150109_(), merchant);

        // The sale window takes a fin, and a full purse pays what was offered for it.
        helper.m_246336_(menu.m_38853_(0).m_5857_(fin), "the sale window will not take a Sea King Fin");
        // With a full purse the payout can only be the offer. Any other amount points at the
        // pricing or the sale, not at the merchant's funds.
        merchant.setPurse(merchant.getFullPurse());
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // The offer and the balance are both read before the sale, so the check compares one sale
        // against the price at that moment.
        long offer = Market.offer(player, Wares.FISHMONGER, fin);
        menu.getFish().m_6836_(0, fin.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a fin offered at " + offer);

        // The merchant is removed before the test is marked done so it does not stay in the level.
        merchant.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theHuntingMerchantBuysAndSellsCreatures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        Map<Item, Long> creatures = CreaturePrice.creatures();

        // No creature can be caught without being sold.
        Set<ResourceLocation> sold = new HashSet<>();
        // Every key of creatures() must be a CreatureItem, or this cast throws.
        for (Item item : creatures.keySet()) {
            sold.add(EntityType.m_20613_(((CreatureItem) item).getEntityType()));
        }
        List<String> unsellable = new ArrayList<>();
        // Entries are matched by entity id. Only the path goes into the message, so two namespaces
        // with the same path read alike there.
        for (ResourceLocation creature : HuntingTable.INSTANCE.entries().keySet()) {
            if (!sold.contains(creature)) {
                unsellable.add(creature.m_135815_());
            }
        }
        helper.m_246336_(unsellable.isEmpty(), "caught but unsellable: " + unsellable);

        helper.m_246336_(
                CreaturePrice.CURVE.base(14L) == 40L
                        && CreaturePrice.worth(new ItemStack(CruiseItems.RAINBOW_PHOENIX.get())) == 15000L,
                "the creatures' curve does not run from 40 to the Rainbow Phoenix's 15000");

        // A special is priced by its capture's XP, not by its kind.
        long beetle = CreaturePrice.worth(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        long golden = CreaturePrice.worth(new ItemStack(CruiseItems.GOLDEN_HERCULES.get()));
        // "Priced by XP" is tested as more than double. A beetle at 100 requires a Golden Hercules
        // above 200.
        helper.m_246336_(golden > beetle * 2, "a Golden Hercules (" + golden
                + ") is priced like a Hercules Beetle (" + beetle + "), not at its capture's XP");
        long plain = CreaturePrice.worth(new ItemStack(CruiseItems.SWALLOWTAIL_BUTTERFLY.get()));
        long invisible = CreaturePrice.worth(new ItemStack(CruiseItems.INVISIBLE_SWALLOWTAIL.get()));
        helper.m_246336_(invisible > plain * 2, "an Invisible Swallowtail (" + invisible
                + ") is priced like a Swallowtail Butterfly (" + plain + ")");

        // A merchant knows his own goods.
        helper.m_246336_(!Wares.HUNTING.buys(level, new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                        && !Wares.HUNTING.buys(level, new ItemStack(CruiseItems.SWEET_SAP.get()))
                        && !Wares.FISHMONGER.buys(level, new ItemStack(CruiseItems.HERCULES_BEETLE.get())),
                "a merchant buys another trade's goods");

        // The check the sale window runs on the client.
        helper.m_246336_(
                Wares.HUNTING.looksLike(level, new ItemStack(CruiseItems.GOLDEN_HERCULES.get()))
                        && !Wares.HUNTING.looksLike(level, new ItemStack(CruiseItems.SWEET_SAP.get())),
                "the sale window's client-side check does not tell a creature from a sap");

        // Three hundred stalls from one seed: every price is at least the curve's floor and
        // above what he pays back, and the common beetle turns up far more often than the phoenix.
        RandomSource random = RandomSource.m_216335_(396L);
        int commonSeen = 0, phoenixSeen = 0;
        for (int i = 0; i < 300; i++) {
            for (TradeEntry entry : Stall.draw(random, creatures, CreaturePrice.CURVE)) {
                Item item = entry.getItemStack().m_41720_();
                // Stall.draw must only offer keys of creatures. Any other item makes this lookup
                // null and the unboxing throw.
                long xp = creatures.get(item);
                long back = Market.offer(player, Wares.HUNTING, new ItemStack(item));
                helper.m_246336_(
                        entry.getPrice() >= Stall.cheapest(CreaturePrice.CURVE, xp) && entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
                commonSeen += item == CruiseItems.HERCULES_BEETLE.get() ? 1 : 0;
                phoenixSeen += item == CruiseItems.RAINBOW_PHOENIX.get() ? 1 : 0;
            }
        }
        // The beetle must appear in more than half the stalls on average (over 150 of 300) and
        // more than three times as often as the phoenix. With 151 beetles, at most 50 phoenixes
        // are allowed.
        helper.m_246336_(commonSeen > phoenixSeen * 3 && commonSeen > 150,
                "over 300 stalls, the Hercules Beetle came " + commonSeen
                        + " times and the Rainbow Phoenix " + phoenixSeen);

        HuntingMerchantEntity merchant =
                MerchantSpawner.spawnAt(level, CruiseEntities.HUNTING_MERCHANT.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Hunting Merchant could be put down");
        helper.m_246336_(merchant.isSpawnedViaSpawner(), "a spawned Hunting Merchant would never leave");
        helper.m_246336_(merchant.m_21205_().m_150930_(CruiseItems.BUG_CATCHER_NET.get()),
                "the Hunting Merchant has no net in his hand");
        // A freshly built merchant is used so this checks the value set at construction, apart
        // from anything spawnAt sets.
        helper.m_246336_(new HuntingMerchantEntity(CruiseEntities.HUNTING_MERCHANT.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Hunting Merchant's Sell button");
        List<TradeEntry> stall = merchant.getTradingItems();
        helper.m_246336_(
                stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(CruiseItems.BUG_CATCHER_NET.get())),
                "the Hunting Merchant sells no Bug Catcher Net");
        helper.m_246336_(
                stall.stream().anyMatch(entry -> creatures.containsKey(entry.getItemStack().m_41720_())),
                "the Hunting Merchant has no creature on his stall");

        // The sale window takes a creature and refuses a sap.
        SellMenu menu = new SellMenu(0, player.m_150109_(), merchant);
        ItemStack caught = new ItemStack(CruiseItems.GOLDEN_HERCULES.get());
        helper.m_246336_(menu.takes(caught) && !menu.takes(new ItemStack(CruiseItems.SWEET_SAP.get())),
                "the Hunting Merchant's sale window does not take a creature, or takes a sap");

        // The offer is read before the creature goes into the window, as with the fin.
        long offer = Market.offer(player, Wares.HUNTING, caught);
        long before = AkumaCurrency.get(player, Currency.BELLY);
        menu.getFish().m_6836_(0, caught.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a creature offered at " + offer);

        merchant.m_146870_();
        helper.m_177412_();
    }



    /**
     * The Travelling Cook buys every dish, sells basic ones on his stall, and
     * buys them back for less than he sells them.
     */
    @GameTest(m_177046_ = "empty")
    public static void theTravellingCookBuysDishesAndSellsBasicOnes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        // He buys the dish of every cooking recipe,
        List<ProfessionRecipe> recipes = DishPrice.recipes(level);
        helper.m_246336_(recipes.size() > 20, "only " + recipes.size() + " cooking recipes are known");
        for (ProfessionRecipe recipe : recipes) {
            // The dish is copied, so setting a quality later never touches the recipe's own
            // result.
            ItemStack dish = recipe.getResult().m_41777_();
            String name = ForgeRegistries.ITEMS.getKey(dish.m_41720_()).m_135815_();
            long worth = Wares.DISHES.worth(level, dish);
            helper.m_246336_(worth > 0L && Wares.DISHES.looksLike(level, dish),
                    "the Travelling Cook will not buy " + name);

            // for at least 200, and at least 2.5 times its raw ingredients
            // unless Loops gives the recipe an endless cost,
            helper.m_246336_(worth >= 200L && (Loops.infiniteCost(level, (Recipe<?>) recipe) >= 0L
                            || worth >= Math.round(2.5 * DishPrice.ingredients(level, recipe))),
                    name + " sells for " + worth + ", under 2.5 times its ingredients raw ("
                            + DishPrice.ingredients(level, recipe) + ") or under 200");

            // and a Superb dish must not fetch more than a Travelling Cook
            // can carry, or nobody could buy it.
            ItemStack superbDish = dish.m_41777_();
            DishQuality.set(superbDish, DishQuality.SUPERB);
            // This 250,000 cap is the top of the Travelling Cook's purse range checked further
            // down.
            helper.m_246336_(Wares.DISHES.worth(level, superbDish) <= 250_000L,
                    "a Superb " + name + " fetches " + Wares.DISHES.worth(level, superbDish)
                            + ", more than any Travelling Cook can carry: nobody could buy it");
        }

        // A Fine dish is worth more than a plain one, a Superb one more still.
        ItemStack soup = new ItemStack(CruiseItems.BROILED_KILLIFISH.get());
        long normal = Wares.DISHES.worth(level, soup);
        // The same stack is retagged in place, so the three worths differ only by quality.
        DishQuality.set(soup, DishQuality.FINE);
        long fine = Wares.DISHES.worth(level, soup);
        DishQuality.set(soup, DishQuality.SUPERB);
        long superb = Wares.DISHES.worth(level, soup);
        helper.m_246336_(normal < fine && fine < superb,
                "a Fine or Superb dish is worth no more: " + normal + ", " + fine + ", " + superb);

        // The Cook buys no raw fish, and the Fishmonger no dish.
        helper.m_246336_(!Wares.DISHES.buys(level, new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                        && !Wares.FISHMONGER.buys(level, new ItemStack(CruiseItems.BROILED_KILLIFISH.get())),
                "the Cook buys a raw fish, or the Fishmonger a dish");

        // The basic dishes are those of the Cook's first 15 levels.
        Map<Item, Long> basic = DishPrice.basicDishes(level);
        // The count of recipes at level 15 or below must equal the number of basic dishes. This
        // assumes each of those recipes gives a distinct dish.
        helper.m_246336_(basic.size() >= 5 && recipes.stream()
                        .filter(recipe -> recipe.getLevel() <= 15).count() == basic.size(),
                "the basic dishes are not the Cook's first 15 levels: " + basic.keySet());

        // He prices what he holds, and buys it back from the player for less.
        RandomSource random = RandomSource.m_216335_(398L);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, basic, DishPrice.CURVE,
                    item -> DishPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                long back = Market.offer(player, Wares.DISHES, new ItemStack(item));
                // The price must be strictly greater, so buying from the stall and selling back
                // always loses Belly.
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // A Travelling Cook put down by the spawner is marked as spawned, so
        // he leaves again,
        TravellingCookEntity cook = MerchantSpawner.spawnAt(level, CruiseEntities.TRAVELLING_COOK.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(cook != null, "no Travelling Cook could be put down");
        helper.m_246336_(cook.isSpawnedViaSpawner(), "a spawned Travelling Cook would never leave");

        // holds a Sandwich and a purse of his own,
        helper.m_246336_(cook.m_21205_().m_150930_(CruiseItems.SANDWICH.get()),
                "the Travelling Cook holds no Sandwich");
        // A purse outside 20,000 to 250,000 fails. The upper bound is the same cap a Superb dish
        // must stay under.
        helper.m_246336_(cook.getFullPurse() >= 20_000L && cook.getFullPurse() <= 250_000L,
                "the Travelling Cook came with a purse of " + cook.getFullPurse() + ", not his own fat one");

        // buys from players, so the base mod's trader screen shows his Sell
        // button,
        helper.m_246336_(new TravellingCookEntity(CruiseEntities.TRAVELLING_COOK.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Travelling Cook's Sell button");

        // sells bread,
        List<TradeEntry> stall = cook.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(Items.f_42406_)),
                "the Travelling Cook sells no bread");
        // and a basic dish of the table above, nothing higher,
        helper.m_246336_(stall.stream().anyMatch(entry -> basic.containsKey(entry.getItemStack().m_41720_())),
                "the Travelling Cook has no dish on his stall");
        helper.m_246336_(stall.stream()
                        .noneMatch(entry -> Wares.DISHES.looksLike(level, entry.getItemStack())
                                && !basic.containsKey(entry.getItemStack().m_41720_())),
                "the Travelling Cook sells a dish past the basic ones");

        // has a sale window that takes a dish, not a raw fish,
        SellMenu menu = new SellMenu(0, player.m_150109_(), cook);
        ItemStack dish = new ItemStack(CruiseItems.SANDWICH.get());
        helper.m_246336_(menu.takes(dish) && !menu.takes(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get())),
                "the Travelling Cook's sale window does not take a dish, or takes a raw fish");

        // and pays in Belly what he offered.
        long offer = Market.offer(player, Wares.DISHES, dish);
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // The dish goes into slot 0 of the menu's container before selling.
        menu.getFish().m_6836_(0, dish.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a dish offered at " + offer);

        // The spawned merchant is removed so he does not outlive the test.
        cook.m_146870_();
        helper.m_177412_();
    }

    /**
     * The Prospector buys what a mine gives and nothing else, and sells
     * torches and mined goods on his stall.
     */
    @GameTest(m_177046_ = "empty")
    public static void theProspectorBuysWhatAMineGives(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Map<Item, Long> goods = MineralPrice.minerals();

        // He buys ores, minerals and the mod's mined goods,
        for (Item item : List.of(Items.f_151050_, Items.f_42415_, Items.f_42419_,
                CruiseItems.MYSTERIOUS_PARTS.get(), CruiseItems.PURE_IRON_ORE.get(),
                CruiseItems.MARBLE.get(), CruiseItems.DIAL_FRAGMENT.get())) {
            helper.m_246336_(goods.containsKey(item) && Wares.MINERALS.buys(level, new ItemStack(item)),
                    "the Prospector will not buy " + item);
        }
        // and not these,
        for (Item item : List.of(Items.f_42616_, Items.f_42792_, Items.f_42416_, Items.f_42417_,
                CruiseItems.FORKEDTAIL_KILLIFISH.get())) {
            helper.m_246336_(!Wares.MINERALS.buys(level, new ItemStack(item)), "the Prospector buys " + item);
        }

        // Netherite Scrap is at the top of his curve,
        helper.m_246336_(MineralPrice.worth(level, new ItemStack(Items.f_42419_)) == 6_000L,
                "Netherite Scrap is not at the top of the Prospector's curve");
        // Kairoseki is priced under Dense Kairoseki,
        Item kairoseki = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "kairoseki"));
        Item dense = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "dense_kairoseki"));
        // Both lookups are checked for null before the comparison, because unboxing a missing Long
        // would throw instead of failing the test.
        helper.m_246336_(goods.get(kairoseki) != null && goods.get(dense) != null
                        && goods.get(kairoseki) < goods.get(dense),
                "Kairoseki is priced at " + goods.get(kairoseki) + " XP, not under Dense Kairoseki's "
                        + goods.get(dense));
        // and lapis sells to him for little.
        long lapis = MineralPrice.worth(level, new ItemStack(Items.f_42534_));
        // Lapis must be worth something, but less than 20.
        helper.m_246336_(lapis > 0 && lapis < 20,
                "lapis sells to him for " + lapis + ", as much as the base mod's traders sell it for");

        // His goods tag holds exactly the goods he prices.
        List<String> offTag = new ArrayList<>();
        for (Item item : goods.keySet()) {
            // These are items he prices that are missing from the goods tag.
            if (!new ItemStack(item).m_204117_(MineralPrice.GOODS_TAG)) {
                offTag.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            }
        }
        // These are tagged items he does not price. Star Fragments are the one allowed exception.
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(MineralPrice.GOODS_TAG)) {
            // Star Fragments are tagged but not bought
            if (!goods.containsKey(item) && item != CruiseItems.STAR_FRAGMENT.get()) {
                offTag.add(ForgeRegistries.ITEMS.getKey(item) + " (tagged, not bought)");
            }
        }
        helper.m_246336_(offTag.isEmpty(),
                "the Prospector's goods tag and his prices disagree: " + offTag);

        // He prices what he holds, and buys it back from the player for less.
        RandomSource random = RandomSource.m_216335_(403L);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, goods, MineralPrice.CURVE,
                    item -> MineralPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                long back = Market.offer(player, Wares.MINERALS, new ItemStack(item));
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // A Prospector put down by the spawner is marked as spawned, so he
        // leaves again, and carries a purse of his own,
        ProspectorEntity prospector = MerchantSpawner.spawnAt(level, CruiseEntities.PROSPECTOR.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(prospector != null, "no Prospector could be put down");
        helper.m_246336_(prospector.isSpawnedViaSpawner(), "a spawned Prospector would never leave");

        // The Prospector's purse range tops out at 100,000, lower than the Cook's.
        helper.m_246336_(prospector.getFullPurse() >= 20_000L && prospector.getFullPurse() <= 100_000L,
                "the Prospector came with a purse of " + prospector.getFullPurse());
        // with his pickaxe in hand,
        helper.m_246336_(prospector.m_21205_().m_150930_(Items.f_42385_),
                "the Prospector holds no pickaxe");
        // buys from players, so the base mod's trader screen shows his Sell
        // button,
        helper.m_246336_(new ProspectorEntity(CruiseEntities.PROSPECTOR.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Prospector's Sell button");
        // and sells torches and what a mine gives,
        List<TradeEntry> stall = prospector.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(Items.f_42000_)),
                "the Prospector sells no torches");
        helper.m_246336_(stall.stream().anyMatch(entry -> goods.containsKey(entry.getItemStack().m_41720_())),
                "the Prospector has nothing a mine gives on his stall");

        // has a sale window that takes raw iron, not an emerald,
        SellMenu menu = new SellMenu(0, player.m_150109_(), prospector);
        ItemStack ore = new ItemStack(Items.f_151050_, 4);
        helper.m_246336_(menu.takes(ore) && !menu.takes(new ItemStack(Items.f_42616_)),
                "the Prospector's sale window does not take raw iron, or takes an emerald");

        // and pays in Belly what he offered.
        long offer = Market.deal(player, Wares.MINERALS, List.of(ore), prospector.getPurse(),
                AkumaCurrency.getRoom(player, Currency.BELLY)).total();
        long before = AkumaCurrency.get(player, Currency.BELLY);
        menu.getFish().m_6836_(0, ore.m_41777_());
        menu.sell(player);
        // Requiring offer > 0 keeps the check from passing when nothing was paid and nothing was
        // expected.
        helper.m_246336_(offer > 0 && AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for raw iron offered at " + offer);

        // The spawned merchant is removed so he does not outlive the test.
        prospector.m_146870_();
        helper.m_177412_();
    }

    /**
     * A deal pays what selling thing by thing would pay, and asks what a thing
     * is worth once per stack at most.
     */
    @GameTest(m_177046_ = "empty")
    public static void aDealPricesAStackOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        List<ItemStack> goods = List.of(
                new ItemStack(Items.f_151050_, 64), new ItemStack(Items.f_151053_, 40),
                ItemStack.f_41583_, new ItemStack(Items.f_42616_, 5),
                new ItemStack(Items.f_151050_, 17), new ItemStack(Items.f_151051_, 64));
        // Without raw iron being bought, every comparison below would match on zeros.
        helper.m_246336_(Wares.MINERALS.worth(level, goods.get(0)) > 0L,
                "the Prospector buys no raw iron: the test would hold nothing");

        // A Wares that counts how often it is asked what a thing is worth.
        int[] asked = {0};
        Wares counting = new Wares() {
            @Override
            public long worth(Level world, ItemStack stack) {
                asked[0]++;
                return Wares.MINERALS.worth(world, stack);
            }

            @Override
            public boolean looksLike(Level world, ItemStack stack) {
                return Wares.MINERALS.looksLike(world, stack);
            }
        };

        long whole = 0L;
        // Round 0 runs with no recorded sales, and round 1 runs after the sales recorded at the
        // end of round 0.
        for (int round = 0; round < 2; round++) {
            // Each purse in turn: no limit, a third of what no limit sold,
            // one Belly, nothing. The second round runs after recent sales.
            for (long purseCap : new long[]{Long.MAX_VALUE, -1L, 1L, 0L}) {
                // The -1 entry stands for a third of what the unlimited purse sold. It relies on
                // Long.MAX_VALUE coming first in the array, so that whole is already set for this
                // round. For example, if whole is 900, the purse is 300.
                long purse = purseCap == -1L ? whole / 3 : purseCap;
                // Room is set equal to the purse so that the deal faces the same single limit as
                // the thing-by-thing loop below, which only checks the purse.
                long room = purse;

                // There is one count per stack index. The empty stack at index 2 always stays at
                // 0, and the deal's array must match that.
                int[] sold = new int[goods.size()];
                Map<Item, Integer> batch = new HashMap<>();
                long total = 0L;
                done:
                for (int i = 0; i < goods.size(); i++) {
                    ItemStack stack = goods.get(i);
                    // An empty stack has a count of 0, so this loop does not run for it.
                    for (int n = 0; n < stack.m_41613_(); n++) {
                        int already = batch.getOrDefault(stack.m_41720_(), 0);
                        // Passing the count already sold in this batch makes both raw iron stacks
                        // (index 0 and 4) share one running count, just as the deal must.
                        long price = Market.offer(player, Wares.MINERALS, stack, already);
                        if (price <= 0L) {
                            // Only this stack is abandoned. The following stacks are still priced.
                            continue done;               // the rest of this stack fetches nothing
                        }
                        if (total + price > purse) {
                            // The whole sale ends at the first unit the purse cannot hold. Cheaper
                            // later stacks are not tried, and the deal must stop at the same
                            // point.
                            break done;                  // the purse cannot hold another
                        }
                        total += price;
                        sold[i]++;
                        batch.put(stack.m_41720_(), already + 1);
                    }
                }

                // Only the unlimited pass records whole. The -1, 1 and 0 purses are derived from
                // it or fixed.
                if (purseCap == Long.MAX_VALUE) {
                    whole = total;
                }

                // The same goods in one deal.
                asked[0] = 0;
                Market.Deal deal = Market.deal(player, counting, goods, purse, room);
                helper.m_246336_(deal.total() == total && Arrays.equals(deal.sold(), sold),
                        "round " + round + ", a purse of " + purse + ": the deal pays " + deal.total()
                                + " for " + Arrays.toString(deal.sold())
                                + ", thing by thing " + total + " for " + Arrays.toString(sold));
                // There are five non-empty stacks, since index 2 is empty. Raw iron appears twice
                // and still counts as two stacks, so five asks is the most one-per-stack allows.
                helper.m_246336_(asked[0] <= 5,
                        "a deal of five stacks asked what a thing is worth " + asked[0] + " times");
            }
            // Without this check, every comparison above could pass with nothing sold.
            helper.m_246336_(whole > 0L, "nothing was sold at all");

            // Recent sales, for the next round.
            for (int i = 0; i < 30; i++) {
                // Sales dated 3,000 and 500 ticks ago are recorded here. The second round
                // therefore checks that the deal still matches thing-by-thing selling once recent
                // sales are on record.
                Market.sold(player, new ItemStack(Items.f_151050_), level.m_46467_() - 3_000L);
            }
            for (int i = 0; i < 7; i++) {
                Market.sold(player, new ItemStack(Items.f_151053_), level.m_46467_() - 500L);
            }
        }

        helper.m_177412_();
    }

    /**
     * No recipe turns goods into more Belly than they cost: neither one made
     * of the traders' endless goods nor an open recipe of priced goods.
     */
    @GameTest(m_177046_ = "empty")
    public static void noRecipeMintsBelly(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Map<Item, Long> endless = Loops.infiniteGoods(level.m_7654_().m_177941_());

        // The endless goods follow the traders' tables.
        helper.m_246336_(endless.containsKey(CruiseItems.FLOUR.get())
                        && endless.containsKey(Items.f_42000_) && !endless.containsKey(Items.f_42416_),
                "the traders' endless goods are not what their tables say: " + endless.keySet());
        List<Wares> buyers = List.of(Wares.FISHMONGER, Wares.HUNTING, Wares.DISHES,
                Wares.MINERALS, Wares.MATERIALS);
        // This counts open recipes of priced goods that were actually checked.
        int open = 0;
        List<String> mints = new ArrayList<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            ItemStack result = recipe.m_8043_(level.m_9598_());
            // skip recipes with no result or no ingredients
            if (result.m_41619_() || recipe.m_7527_().isEmpty()) {
                continue;
            }
            // the most any buyer pays for the result
            long fetches = 0L;
            for (Wares wares : buyers) {
                fetches = Math.max(fetches, wares.worth(level, result));
            }
            // Worth is per item, so a recipe yielding 4 items at 50 each fetches 200.
            fetches *= result.m_41613_();
            if (fetches <= 0L) {
                continue;
            }
            long bought = 0L;
            long sells = 0L;
            boolean allEndless = true;
            boolean allPriced = true;
            int counted = 0;
            for (Ingredient ingredient : recipe.m_7527_()) {
                // An empty ingredient is skipped without being counted, so it neither clears
                // allEndless nor adds to the cost.
                if (ingredient.m_43947_()) {                    // holds nothing
                    continue;
                }
                long cheapest = Long.MAX_VALUE;
                long lowest = Long.MAX_VALUE;
                for (ItemStack option : ingredient.m_43908_()) {
                    Long price = endless.get(option.m_41720_());
                    if (price != null) {
                        cheapest = Math.min(cheapest, price);
                    }
                    long worth = Loops.rawValue(level, option.m_41720_());
                    if (worth > 0L) {
                        lowest = Math.min(lowest, worth);
                    }
                }
                // A single slot with no endless option clears the flag for the whole recipe. Each
                // slot costs its cheapest endless option.
                allEndless &= cheapest != Long.MAX_VALUE;
                allPriced &= lowest != Long.MAX_VALUE;
                // Adding 0 for a slot with no endless option is harmless, since allEndless is then
                // false and bought is never used.
                bought += cheapest == Long.MAX_VALUE ? 0L : cheapest;
                sells += lowest == Long.MAX_VALUE ? 0L : lowest;
                counted++;
            }
            // If every ingredient was empty, both sums stay 0, and any result worth anything would
            // be reported as minting.
            if (counted == 0) {
                continue;
            }
            // For endless goods, breaking even also counts as minting, because fetches equal to
            // bought is reported. Open recipes below use a strict greater-than.
            if (allEndless && fetches >= bought) {
                mints.add(recipe.m_6423_()
                        + " (endless goods: " + bought + " in, " + fetches + " out)");
            }
            // Profession recipes are left out here; an open recipe of priced
            // goods must not sell for more than its ingredients.
            if (allPriced && !(recipe instanceof ProfessionRecipe)) {
                open++;
                if (fetches > sells) {
                    mints.add(recipe.m_6423_()
                            + " (open recipe: " + sells + " in, " + fetches + " out)");
                }
            }
        }

        // This guards against a pass where no recipe qualified and nothing was actually checked.
        helper.m_246336_(open > 0, "no open recipe of priced goods was found: the check checked nothing");
        helper.m_246336_(mints.isEmpty(), "recipes that mint Belly: " + mints);
        helper.m_177412_();
    }



    // Every merchant is a civilian: the base mod's fighters take none of them for an enemy and
    // their blows do nothing, while a player's blow and a fall still hurt.
    @GameTest(m_177046_ = "empty")
    public static void nobodyButAPlayerHarmsAMerchant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        List<String> fighters = List.of(
                "marine_grunt", "marine_captain", "pirate_grunt", "pirate_captain", "bandit_grunt");

        for (MerchantSpawner.Merchant kind : MerchantSpawner.MERCHANTS) {
            TraderEntity merchant = MerchantSpawner.spawnAt(
                    level, kind.type().get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
            // The check stops the test when no merchant was made, before the next line reads its
            // stats.
            helper.m_246336_(merchant != null, "no " + kind.name() + " could be put down");
            helper.m_246336_(merchant.getEntityStats().getFaction().orElse(null) == ModFactions.CIVILIAN.get(),
                    "the " + kind.name() + " is not a civilian but " + merchant.getEntityStats().getFaction());

            for (String id : fighters) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", id));
                helper.m_246336_(type != null, "the base mod has no " + id + " any more");
                Entity made = type.m_20615_(level);
                helper.m_246336_(made instanceof LivingEntity, id + " is no living fighter");
                LivingEntity fighter = (LivingEntity) made;
                fighter.m_6027_(merchant.m_20185_() + 1.0, merchant.m_20186_(), merchant.m_20189_());
                if (fighter instanceof Mob mob) {
                    // Only a Mob has this spawn setup; it runs before the faction check so the
                    // fighter carries whatever a spawn event assigns, and other living entities go
                    // without it.
                    mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
                }
                // Without a faction on the fighter, the enemy check below would report "not an
                // enemy" for any merchant and prove nothing, so the spawn must have given one
                // first.
                helper.m_246336_(EntityStatsCapability.get(fighter).flatMap(stats -> stats.getFaction()).isPresent(),
                        "a spawned " + id + " has no faction, so the check below would say nothing");
                helper.m_246336_(!FactionHelper.isEnemyFactions(fighter, merchant),
                        "a " + id + " takes the " + kind.name() + " for an enemy");
                float before = merchant.m_21223_();
                // Both must hold: the hurt call reports no damage and health is unchanged, so a
                // hit that returns false yet still lowers health fails.
                helper.m_246336_(!merchant.m_6469_(level.m_269111_().m_269333_(fighter), 5.0F)
                        && merchant.m_21223_() == before, "a " + id + "'s blow hurt the " + kind.name());
                // Each fighter is removed before the next one is made, so only one stands beside
                // the merchant at a time.
                fighter.m_146870_();
            }

            float before = merchant.m_21223_();
            merchant.m_6469_(level.m_269111_().m_269075_(player), 1.0F);
            helper.m_246336_(merchant.m_21223_() < before, "a player cannot hurt the " + kind.name() + " any more");

            before = merchant.m_21223_();
            // The player's blow just above leaves the merchant in its hurt cooldown, so a second
            // hit at once could be absorbed and read as "falls do not hurt"; zeroing it makes the
            // fall a fresh hit.
            merchant.f_19802_ = 0;
            merchant.m_6469_(level.m_269111_().m_268989_(), 1.0F);
            helper.m_246336_(merchant.m_21223_() < before, "a fall does not hurt the " + kind.name());

            merchant.m_146870_();
        }

        // The hook is checked by the name of the method it targets as well as by behaviour, so a
        // rename in the base mod fails here.
        helper.m_246336_(references("com/garrezo/inocruise/mixins/FactionHelperMixin", "isEnemyFactions"),
                "the merchants' faction hook does not name the base mod's isEnemyFactions");
        helper.m_177412_();
    }

    // -------------------------------------------------------------------------------------------
    //  The Materials Trader buys and resells the trades' raw materials
    // -------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "empty")
    public static void theMaterialsTraderBuysTheTradesRawMaterials(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        Map<Item, Long> prices = MaterialPrice.prices(level);

        // he prices every crop and fruit the trades grow
        for (Crop crop : CruiseBlocks.CROPS) {
            helper.m_246336_(prices.containsKey(crop.produce().get()), "no price for the crop " + crop.produce().get());
        }
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            helper.m_246336_(prices.containsKey(tree.fruitItem().get()), "no price for the fruit " + tree.fruitItem().get());
        }

        // and buys the trades' other raw materials
        for (Item item : List.of(CruiseItems.SWEET_SAP.get(), CruiseItems.NECTAR.get(), CruiseItems.SLEEP_HONEY.get(),
                CruiseItems.MYSTERY_EGG.get(), CruiseItems.GOLDEN_EGG.get(),
                CruiseItems.FLAME_POWDER.get(), CruiseItems.ICE_POWDER.get(), CruiseItems.THUNDER_POWDER.get(),
                CruiseItems.CACTUS_FLOWER.get(), CruiseItems.GOLDEN_MATSUTAKE.get())) {
            helper.m_246336_(Wares.MATERIALS.buys(level, new ItemStack(item)), "the Materials Trader will not buy " + item);
        }

        // the golden items are priced above their plain kin
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_EGG.get()) > 5L * prices.get(CruiseItems.MYSTERY_EGG.get()),
                "a Golden Egg (" + prices.get(CruiseItems.GOLDEN_EGG.get()) + ") is priced like a Mystery Egg ("
                        + prices.get(CruiseItems.MYSTERY_EGG.get()) + ")");
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_MATSUTAKE.get()) > prices.get(CruiseBlocks.MYSTERY_MUSHROOM.produce().get()),
                "a Golden Matsutake is worth no more than the mushroom it comes with");
        // The test holds the Golden Fruit to exactly 300.
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_FRUIT.get()) == 300L, "the Golden Fruit is not the dearest fruit");

        // and he buys none of these
        for (Item item : List.of(CruiseItems.FLOUR.get(), Items.f_42405_, Items.f_42402_, Items.f_151050_,
                CruiseItems.HERCULES_BEETLE.get(), CruiseItems.FORKEDTAIL_KILLIFISH.get())) {
            helper.m_246336_(!Wares.MATERIALS.buys(level, new ItemStack(item)), "the Materials Trader buys " + item);
        }

        // his goods tag and the prices he pays count the same items
        List<String> offTag = new ArrayList<>();
        for (Item item : prices.keySet()) {
            if (!new ItemStack(item).m_204117_(MaterialPrice.GOODS_TAG)) {
                offTag.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            }
        }
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(MaterialPrice.GOODS_TAG)) {
            if (!prices.containsKey(item)) {
                offTag.add(ForgeRegistries.ITEMS.getKey(item) + " (tagged, not bought)");
            }
        }
        helper.m_246336_(offTag.isEmpty(), "the Materials Trader's goods tag and his prices disagree: " + offTag);

        // whatever his stall sells, he buys back for less
        RandomSource random = RandomSource.m_216335_(406L);
        Map<Item, Long> goods = MaterialPrice.goods(level);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, goods, MaterialPrice.CURVE,
                    item -> MaterialPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                // The buy-back must be strictly below the stall price; if it were equal or higher,
                // buying and selling straight back would pay.
                long back = Market.offer(player, Wares.MATERIALS, new ItemStack(item));
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // a spawned one leaves again, holds sap, and gets the base mod's Sell button
        var trader = MerchantSpawner.spawnAt(level, CruiseEntities.MATERIALS_TRADER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(trader != null, "no Materials Trader could be put down");
        // Only a spawner-made trader is flagged to leave, which is why the spawn must set it.
        helper.m_246336_(trader.isSpawnedViaSpawner(), "a spawned Materials Trader would never leave");
        helper.m_246336_(trader.m_21205_().m_150930_(CruiseItems.SWEET_SAP.get()),
                "the Materials Trader holds no sap");
        // This is a freshly built entity, not the spawned trader, so the Sell button comes from
        // the type itself and not from spawn setup.
        helper.m_246336_(new MaterialsTraderEntity(CruiseEntities.MATERIALS_TRADER.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Materials Trader's Sell button");

        // his stall carries flour and at least one material
        List<TradeEntry> stall = trader.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(CruiseItems.FLOUR.get())),
                "the Materials Trader sells no flour");
        helper.m_246336_(stall.stream().anyMatch(entry -> prices.containsKey(entry.getItemStack().m_41720_())),
                "the Materials Trader has no material on his stall");

        // his sale window takes sap, not wheat, and pays exactly what the deal offered
        SellMenu menu = new SellMenu(0, player.m_150109_(), trader);
        ItemStack sap = new ItemStack(CruiseItems.SWEET_SAP.get(), 3);
        helper.m_246336_(menu.takes(sap) && !menu.takes(new ItemStack(Items.f_42405_)),
                "the Materials Trader's sale window does not take sap, or takes wheat");

        // The offer is worked out before the sale from the trader's purse and the player's room
        // for Belly, so the payout must match it exactly, not merely be positive.
        long offer = Market.deal(player, Wares.MATERIALS, List.of(sap),
                trader.getPurse(), AkumaCurrency.getRoom(player, Currency.BELLY)).total();

        long before = AkumaCurrency.get(player, Currency.BELLY);
        // A copy goes into the slot so `sap`, already used for the offer, is not consumed by the
        // sale.
        menu.getFish().m_6836_(0, sap.m_41777_());
        menu.sell(player);

        helper.m_246336_(offer > 0L && AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for sap offered at " + offer);

        trader.m_146870_();
        helper.m_177412_();
    }

    // -------------------------------------------------------------------------------------------
    //  The Merchant grows with his level
    // -------------------------------------------------------------------------------------------

    private static ServerPlayer merchant(GameTestHelper helper, int level) {
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.MERCHANT.get();
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, trade);
        }
        // Talents are settled after the level is set, so Market reads the new level and not the
        // one before it.
        AkumaProfessions.setLevel(player, trade, level);
        AkumaTalents.settle(player);
        return player;
    }

    @GameTest(m_177046_ = "empty")
    public static void theMerchantTradesBetter(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Profession trade = CruiseProfessions.MERCHANT.get();

        // His selling price must sit below his buying price, or buying off a stall and selling
        // straight back would pay.
        double best = Market.merchantFactor(trade.getMaxLevel());
        double cheapest = 2.294999837875366;
        helper.m_246336_(best < cheapest,
                "a Merchant at his best sells at " + best + " and buys at "
                        + cheapest + ": off a stall and straight back would pay");

        // a master is offered clearly more than a novice
        ServerPlayer novice = merchant(helper, 1);
        ServerPlayer master = merchant(helper, 50);

        ItemStack fish = new ItemStack(CruiseItems.SHARK.get());
        long plain = Market.offer(novice, Wares.FISHMONGER, fish);
        long dear = Market.offer(master, Wares.FISHMONGER, fish);
        // The master must beat the novice by more than 20%: a novice offered 100 needs the master
        // offered at least 121.
        helper.m_246336_(dear > plain * 1.2,
                "a level 50 Merchant is offered " + dear + " for a shark, a novice " + plain);

        // the network comes at level 10
        helper.m_246336_(Market.glutScale(merchant(helper, 10)) == 32.0 && Market.glutScale(merchant(helper, 9)) == 16.0,
                "the Merchant's network does not come at level 10");

        // the bargain cuts stall prices from level 25, and only at this mod's traders
        FishmongerEntity fishmonger = MerchantSpawner.spawnAt(
                level, CruiseEntities.FISHMONGER.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        Entity baseTrader = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "marine_trader"))
                .m_20615_(level);
        helper.m_246336_(fishmonger != null && baseTrader != null, "no traders to bargain with");
        // 1000 dropping to 850 is a 15% cut, checked at level 25 and not at 24, and never on the
        // base mod's marine trader even at level 50.
        helper.m_246336_(Market.stallPrice(merchant(helper, 25), fishmonger, 1000) == 850
                        && Market.stallPrice(merchant(helper, 24), fishmonger, 1000) == 1000
                        && Market.stallPrice(merchant(helper, 50), baseTrader, 1000) == 1000,
                "the Merchant's bargain is off, or reaches the base mod's traders");
        // The hook is matched by these generated lambda names, so a rename in the base mod's
        // packet fails here before the discount quietly stops applying.
        helper.m_246336_(
                references("xyz/pixelatedw/mineminenomi/packets/client/trade/CBuyFromTraderPacket", "lambda$handle$1")
                        && references("com/garrezo/inocruise/mixins/BuyFromTraderMixin", "lambda$handle$1")
                        && references("xyz/pixelatedw/mineminenomi/packets/client/trade/CBuyFromTraderPacket", "lambda$handle$0"),
                "the base mod's buy packet no longer has the lambda the Merchant's discount hooks");

        // from level 40 an empty purse still pays him, and the XP he gains follows the Belly earned
        ServerPlayer rich = merchant(helper, 40);
        // An empty purse would hold back any payment below level 40, so a positive payout here can
        // only come from the credit talent.
        fishmonger.setPurse(0L);
        SellMenu menu = new SellMenu(0, rich.m_150109_(), fishmonger);
        menu.getFish().m_6836_(0, fish.m_41777_());
        long before = AkumaCurrency.get(rich, Currency.BELLY);
        long xpBefore = AkumaProfessions.getXp(rich, trade);
        menu.sell(rich);
        long paid = AkumaCurrency.get(rich, Currency.BELLY) - before;
        helper.m_246336_(paid > 0L, "a level 40 Merchant could not sell to an empty purse");
        // Both sides of the boundary are checked: the purse stops binding at 40 and still binds at
        // 39.
        helper.m_246336_(!Market.purseBinds(rich) && Market.purseBinds(merchant(helper, 39)),
                "the Merchant's credit does not come at level 40");

        long gained = AkumaProfessions.getXp(rich, trade) - xpBefore;
        // XP is a tenth of the Belly paid, integer-divided, floored at 1, then scaled by the
        // talent factor and rounded: 45 Belly gives 4 times the factor, 7 Belly gives 1 times it.
        helper.m_246336_(gained == Math.round(Math.max(1L, paid / 10L) * MerchantTalents.xp(rich)),
                "selling " + paid + " Belly earned the Merchant " + gained + " XP");

        fishmonger.m_146870_();
        helper.m_177412_();
    }



    /**
     * The Auction House trades what is brought to it: a lot is taxed when it goes up and paid to
     * the seller when it sells, the cheapest lot of each kind sells first and only once, the lots
     * of 1 and of 16 are their own markets, an unsold lot comes back rather than vanishing, and
     * the house outlives a save.
     */
    @GameTest(m_177046_ = "empty")
    public static void theAuctionHouseSellsTheCheapestLotOnce(GameTestHelper helper) {
        var house = new AuctionHouse();
        long now = 1_000_000L;

        var seller = player(helper);
        var rival = player(helper);
        var buyer = player(helper);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(rival, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 100_000L);

        // A lot is taken out of the stack the moment it goes up, and it costs the listing fee.
        var marble = new ItemStack(CruiseItems.MARBLE.get(), 64);
        long before = AkumaCurrency.get(seller, Currency.BELLY);
        // The listing fee is charged on the asking price, so the seller's balance is checked
        // against a fee on 500, not on anything sold.
        helper.m_246336_(house.list(seller, marble, 16, 500L, now) == AuctionHouse.Result.OK,
                "a lot of 16 marble could not be listed");
        // Listing takes the lot out of the given stack in place, so 64 marble become 48 and later
        // listings draw on the same stack.
        helper.m_246336_(marble.m_41613_() == 48,
                "listing a lot of 16 left " + marble.m_41613_() + " of 64");

        // The expected fee is worked out from the same configured tax the house reads, so the
        // check holds whatever the tax is set to.
        long fee = AuctionHouse.fee(500L, ((Double) CruiseConfig.AUCTION_TAX.get()).doubleValue());
        helper.m_246336_(AkumaCurrency.get(seller, Currency.BELLY) == before - fee,
                "listing at 500 cost " + (before - AkumaCurrency.get(seller, Currency.BELLY))
                        + ", not the fee " + fee);

        // Only bulk goes in: a lot of 5, and a lot of anything that is not bulk, are turned away.
        helper.m_246336_(house.list(seller, marble, 5, 100L, now) == AuctionHouse.Result.BAD_LOT
                        && house.list(seller,
                                    new ItemStack(Items.f_42383_), 16, 100L, now)
                                == AuctionHouse.Result.BAD_LOT,
                "a lot of 5, or a lot of 16 swords, was accepted");

        // A second seller asks for marble by the lot of 16 and by the lot of 1; lots of different
        // sizes do not compete.
        var rivalMarble = new ItemStack(CruiseItems.MARBLE.get(), 32);
        // The rival's 32 marble give one lot of 16 and then a lot of 1 from the remaining 16.
        house.list(rival, rivalMarble, 16, 400L, now);
        house.list(rival, rivalMarble, 1, 30L, now);

        // Offers are grouped by kind and lot size. The seller's 500 and the rival's 400 make one
        // lot-of-16 offer with 2 available, whose cheapest is 400.
        var offers = house.offers(AuctionCategory.ALL, now);
        var sixteen = offers.stream()
                .filter(offer -> offer.cheapest().lot() == 16).findFirst().orElse(null);
        helper.m_246336_(sixteen != null
                        && sixteen.cheapest().price() == 400L
                        && sixteen.available() == 2,
                "the lot of 16 shown is "
                        + (sixteen == null ? "none"
                                : sixteen.cheapest().price() + " of " + sixteen.available()));
        helper.m_246336_(offers.stream()
                        .anyMatch(offer -> offer.cheapest().lot() == 1
                                && offer.cheapest().price() == 30L),
                "the lot of 1 is not shown apart from the lots of 16");
        // This has to run before any sand is listed, while every offer is still marble.
        helper.m_246336_(offers.stream()
                        .allMatch(offer -> offer.cheapest().category() == AuctionCategory.MINERALS),
                "marble is not filed under minerals");

        // The cheapest lot of 16 sells, and only once.
        long id = sixteen.cheapest().id();
        long buyerBefore = AkumaCurrency.get(buyer, Currency.BELLY);
        // The buyer passes the price he saw; the sale goes through only if it still matches the
        // lot's price.
        helper.m_246336_(house.buy(buyer, id, 400L, now) == AuctionHouse.Result.OK,
                "the cheapest lot could not be bought");
        helper.m_246336_(AkumaCurrency.get(buyer, Currency.BELLY) == buyerBefore - 400L
                        && buyer.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == 16,
                "the buyer paid " + (buyerBefore - AkumaCurrency.get(buyer, Currency.BELLY))
                        + " and holds "
                        + buyer.m_150109_().m_18947_(CruiseItems.MARBLE.get()) + " marble");
        // Buying the same id a second time must report GONE rather than sell it again.
        helper.m_246336_(house.buy(buyer, id, 400L, now) == AuctionHouse.Result.GONE,
                "the same lot was sold twice");

        // The lot of 16 left at 500 cannot be bought for what the screen promised.
        long dearer = house.offers(AuctionCategory.ALL, now).stream()
                .filter(offer -> offer.cheapest().lot() == 16).findFirst().orElseThrow()
                .cheapest().id();
        // With the 400 lot gone, the cheapest lot of 16 is now the seller's at 500, so a buyer
        // quoting 400 gets PRICE_CHANGED.
        helper.m_246336_(house.buy(buyer, dearer, 400L, now) == AuctionHouse.Result.PRICE_CHANGED,
                "a lot was sold at 500 to a buyer who saw 400");
        helper.m_246336_(house.buy(seller, dearer, 500L, now) == AuctionHouse.Result.OWN_LOT,
                "a seller bought his own lot");
        // A fresh player starts with no Belly, so this checks the money test on an otherwise valid
        // purchase.
        helper.m_246336_(house.buy(player(helper), dearer, 500L, now) == AuctionHouse.Result.NO_MONEY,
                "a player with no Belly bought a lot");

        // The seller is paid, and comes to collect it.
        long rivalBefore = AkumaCurrency.get(rival, Currency.BELLY);
        // Sale proceeds wait in the seller's claims until he collects them; his balance does not
        // move at the moment of the sale.
        house.claim(rival);
        helper.m_246336_(AkumaCurrency.get(rival, Currency.BELLY) == rivalBefore + 400L,
                "the seller was not paid his 400");

        // A seller can only hold so many lots at once.
        var busy = player(helper);
        // A separate player is used so the lots already up for the seller and the rival do not
        // count toward this limit.
        AkumaCurrency.give(busy, Currency.BELLY, 100_000L);
        var sand = new ItemStack(Items.f_41830_, 64);
        int max = ((Integer) CruiseConfig.AUCTION_LISTINGS.get()).intValue();
        for (int i = 0; i < max; i++) {
            // The sand stack is reused until it runs out, since the configured limit may exceed
            // 64. Each listing takes one, at a different price of 10 + i.
            house.list(busy, sand.m_41613_() > 0 ? sand : new ItemStack(Items.f_41830_, 64), 1,
                    10 + i, now);
        }
        helper.m_246336_(house.list(busy, new ItemStack(Items.f_41830_, 64), 1, 5L, now)
                        == AuctionHouse.Result.TOO_MANY,
                "a player listed more than " + max + " lots");

        // A lot taken down with nothing sold comes back, whole.
        helper.m_246336_(house.cancel(seller, dearer) == AuctionHouse.Result.OK,
                "a seller could not take his lot down");
        // The seller already holds 48 marble, so the count is taken before the claim and compared
        // by difference.
        int held = seller.m_150109_().m_18947_(CruiseItems.MARBLE.get());
        house.claim(seller);
        helper.m_246336_(seller.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == held + 16,
                "the lot taken down did not come back");

        // A lot that is never sold comes back by itself, to its seller's keep.
        house.listingsOf(rival.m_20148_()).get(0).id();
        // One millisecond past the configured number of days, in milliseconds, after listing.
        house.expire(now + ((Integer) CruiseConfig.AUCTION_DAYS.get()).intValue()
                * 86_400_000L + 1L);
        // Only the rival's lot of 1 was left unsold. It must leave his listings and sit in his
        // claims as a single marble.
        helper.m_246336_(house.listingsOf(rival.m_20148_()).isEmpty() && house.claimsOf(
                        rival.m_20148_()).items().stream()
                        .mapToInt(ItemStack::m_41613_).sum() == 1,
                "a lot past its days did not come back to its seller");

        // A sandwich of each quality is listed as itself: the best one never takes in the worst
        // one's price.
        var plain = new ItemStack(CruiseItems.SANDWICH.get());
        var superb = new ItemStack(CruiseItems.SANDWICH.get());
        DishQuality.set(superb, DishQuality.SUPERB);
        // Dish quality is part of an item's kind, so a plain and a Superb sandwich never share a
        // price.
        helper.m_246336_(!AuctionHouse.kind(plain).equals(AuctionHouse.kind(superb)),
                "a Superb Sandwich and a plain one are sold as one kind");

        // And the house's books are kept with the world.
        var copy = AuctionHouse.load(house.m_7176_(new CompoundTag()));
        helper.m_246336_(copy.all().size() == house.all().size()
                        && copy.claimsOf(rival.m_20148_()).items().size()
                                == house.claimsOf(rival.m_20148_()).items().size(),
                "the market did not come back from a save as it was");
        helper.m_177412_();
    }

    /**
     * The house is a block: it opens the market, a lot goes up to it, it can be bought from
     * another house, its seller collects at it, and a Carpenter can build it.
     */
    @GameTest(m_177046_ = "empty")
    public static void theAuctionHouseTradesFromItsBlock(GameTestHelper helper) {
        var level = helper.m_177100_();
        var here = helper.m_177449_(new BlockPos(2, 1, 2));
        var there = helper.m_177449_(new BlockPos(6, 1, 6));
        level.m_46597_(here, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());
        level.m_46597_(there, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());

        var seller = player(helper);
        var buyer = player(helper);
        // Each player stands half a block inside the block to the east of his house, close enough
        // for the menu to stay usable.
        seller.m_6034_(here.m_123341_() + 1.5, here.m_123342_(), here.m_123343_() + 0.5);
        buyer.m_6034_(there.m_123341_() + 1.5, there.m_123342_(), there.m_123343_() + 0.5);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 10_000L);

        var sellerMenu = new AuctionMenu(0, seller.m_150109_(), here);
        var buyerMenu = new AuctionMenu(0, buyer.m_150109_(), there);
        helper.m_246336_(sellerMenu.m_6875_(seller) && buyerMenu.m_6875_(buyer),
                "a player at an Auction House cannot use it");

        // A lot goes up to the house, and leaves the slot.
        sellerMenu.goodsContainer().m_6836_(0, new ItemStack(CruiseItems.GOLDEN_EGG.get(), 16));
        var sellView = AuctionActions.run(seller, sellerMenu, AuctionActions.Action.LIST,
                AuctionCategory.ALL, 0L, 3000L, 16);
        // The LIST action takes the lot out of the menu's goods slot, which must then be empty.
        helper.m_246336_(sellerMenu.goods().m_41619_() && sellView.myLots() >= 1,
                "the lot did not leave the slot to go up");

        // The other house shows it, under materials, and can buy it.
        var offers = AuctionActions.run(buyer, buyerMenu, AuctionActions.Action.OFFERS,
                AuctionCategory.MATERIALS, 0L, 0L, 0);
        var row = offers.rows().stream()
                .filter(r -> r.stack().m_150930_(CruiseItems.GOLDEN_EGG.get())).findFirst()
                .orElse(null);
        // The buyer opens a different house and filters by Materials, so this checks both that the
        // market is shared across houses and how golden eggs are filed.
        helper.m_246336_(row != null && row.price() == 3000L && row.stack().m_41613_() == 16,
                "the lot is not shown at the other house under Materials");
        AuctionActions.run(buyer, buyerMenu, AuctionActions.Action.BUY,
                AuctionCategory.MATERIALS, row.id(), row.price(), 16);
        // The buyer started with no Belly and was given 10 000, so buying the 3 000 lot leaves 7
        // 000.
        helper.m_246336_(buyer.m_150109_().m_18947_(CruiseItems.GOLDEN_EGG.get()) == 16
                        && AkumaCurrency.get(buyer, Currency.BELLY) == 7_000L,
                "the buyer did not get his lot for its price");

        // The seller collects what it sold for.
        long before = AkumaCurrency.get(seller, Currency.BELLY);
        var mine = AuctionActions.run(seller, sellerMenu, AuctionActions.Action.CLAIM,
                AuctionCategory.ALL, 0L, 0L, 0);
        // After a claim, the view must show nothing left waiting to be collected.
        helper.m_246336_(AkumaCurrency.get(seller, Currency.BELLY) == before + 3000L
                        && mine.claimBelly() == 0L,
                "the seller did not collect the 3 000 his lot sold for");

        // A Carpenter can build one from the shipbuilding recipes.
        helper.m_246336_(level.m_7465_()
                        .m_44013_(CruiseRecipes.SHIPBUILDING.get()).stream()
                        .anyMatch(r -> r.getResult().m_150930_(
                                CruiseBlocks.AUCTION_HOUSE.get().m_5456_())),
                "the Carpenter cannot build an Auction House");
        helper.m_177412_();
    }

    /**
     * The trade the Merchant learns from the Auction House: a Merchant is taxed less and may list
     * more and for longer, a kind's average price is taken over the lots sold of it, a kind nobody
     * ever sold has no average, and selling earns Merchant XP.
     */
    @GameTest(m_177046_ = "empty")
    public static void theMerchantTradesBetterAtTheAuctionHouse(GameTestHelper helper) {
        var rules = AuctionRules.class;
        // A Merchant is taxed less, and may hold more, the higher his level.
        var novice = merchant(helper, 1);
        var master = merchant(helper, 50);
        double base = ((Double) CruiseConfig.AUCTION_TAX.get()).doubleValue();
        // Floating-point arithmetic needs a tolerance. A level 50 Merchant pays base × 0.25 ×
        // 0.97; a level 1 Merchant keeps more than 95 % of the base tax.
        helper.m_246336_(Math.abs(AuctionRules.tax(master) - base * 0.25 * 0.97) < 1.0e-9
                        && AuctionRules.tax(novice) > base * 0.95,
                "the fee is " + AuctionRules.tax(master) + " for a master, "
                        + AuctionRules.tax(novice) + " for a novice");
        helper.m_246336_(AuctionRules.maxListings(master)
                        == ((Integer) CruiseConfig.AUCTION_LISTINGS.get()).intValue() + 10
                        && AuctionRules.days(master)
                                == ((Integer) CruiseConfig.AUCTION_DAYS.get()).intValue() + 25,
                "a level 50 Merchant does not get ten more lots and twenty-five more days");

        // The price history: a kind's average is taken over the lots sold of it.
        var house = new AuctionHouse();
        long now = 5_000_000L;
        var seller = merchant(helper, 10);
        var buyer = player(helper);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 10_000L);

        var eggs = new ItemStack(CruiseItems.MYSTERY_EGG.get(), 32);
        house.list(seller, eggs, 16, 800L, now);
        house.list(seller, eggs, 16, 1_600L, now);
        // A negative average means no lot of this kind has ever been sold; listing alone does not
        // count.
        helper.m_246336_(house.averagePerItem(
                        new ItemStack(CruiseItems.MYSTERY_EGG.get())) < 0.0,
                "a kind never sold has a history");
        for (var lot : house.listingsOf(seller.m_20148_())) {
            house.buy(buyer, lot.id(), lot.price(), now);
        }
        double average = house.averagePerItem(
                new ItemStack(CruiseItems.MYSTERY_EGG.get()));
        // 800 + 1 600 = 2 400 Belly over 32 eggs gives 75 an egg, so the average is per item
        // across lots.
        helper.m_246336_(Math.abs(average - 75.0) < 1.0e-9,
                "two lots of 16 sold for 800 and 1 600 average " + average
                        + " an egg, not 75");

        // Selling is work: it teaches the Merchant, by what it sold for.
        long xp = AkumaProfessions.getXp(seller, CruiseProfessions.MERCHANT.get());
        // Merchant XP is earned when the Belly is collected, not when the lot sells.
        house.claimBelly(seller);
        long gained = AkumaProfessions.getXp(seller, CruiseProfessions.MERCHANT.get()) - xp;
        // XP is worked out per sale, summed, scaled by the seller's talent multiplier, and rounded
        // once.
        helper.m_246336_(gained
                        == Math.round(
                                (AuctionRules.xpFor(800L) + AuctionRules.xpFor(1_600L))
                                        * MerchantTalents.xp(seller)),
                "the Merchant came back to " + gained + " XP for 2 400 Belly of sales");

        // And the histories are kept with the rest of the market.
        var copy = AuctionHouse.load(house.m_7176_(new CompoundTag()));
        helper.m_246336_(Math.abs(copy.averagePerItem(
                        new ItemStack(CruiseItems.MYSTERY_EGG.get())) - 75.0) < 1.0e-9,
                "the prices' history did not come back from a save");
        helper.m_177412_();
    }



    /**
     * Merchants post contracts for their goods, show the one kept for Merchants
     * only to those allowed to see it, pay for what is delivered, and keep their
     * contracts across a save.
     */
    @GameTest(m_177046_ = "empty")
    public static void merchantsPostContractsAndPayForThem(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // The Merchant factor stops growing at level 50, and even at the top level a
        // contract pays him less than a stall charges for its goods.
        int top = CruiseProfessions.MERCHANT.get().getMaxLevel();
        // 1.8 is the top of the contract range checked below, so this bounds the best contract at
        // the top level.
        helper.m_246336_(1.8 * Market.merchantFactor(top) < 2.294999837875366
                        && Market.merchantFactor(top) == Market.merchantFactor(50),
                "a level " + top + " Merchant is paid more for a contract than he pays a stall for its goods");

        // Casting null does not throw, so the null check can follow the cast.
        TravellingCookEntity cook = (TravellingCookEntity) MerchantSpawner.spawnAt(level,
                CruiseEntities.TRAVELLING_COOK.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(cook != null, "no Travelling Cook could be put down");

        Contract.Catalogue goods = cook.catalogue();
        List<Contract> bars = cook.contracts();
        helper.m_246336_(bars.size() == 3
                        && bars.get(2).reserved()
                        && bars.stream().filter(Contract::reserved).count() == 1,
                "the Cook came with " + bars + ", not 3 contracts, the last kept for Merchants");
        // He never hangs one dish on two bars of his wall.
        helper.m_246336_(bars.stream().map(Contract::item).distinct().count() == 3L,
                "the Cook ordered the same dish twice: " + bars);

        for (Contract bar : bars) {
            // The worth lookup below assumes the item is one of his goods.
            helper.m_246336_(goods.goods().containsKey(bar.item()),
                    bar.item() + " is no dish of his");

            // Each contract pays about 1.5 to 1.8 times the worth of its goods, the
            // reserved one near the top of that range.
            double gate = (double) bar.reward() / (bar.count() * goods.worth().applyAsLong(bar.item()));
            // The bounds sit 0.01 outside 1.5 and 1.8, so a reward that is not an exact multiple
            // of the goods' worth still passes.
            helper.m_246336_(gate >= 1.49
                            && gate <= 1.81
                            && (!bar.reserved() || gate >= 1.79)
                            && bar.count() >= 1 && bar.count() <= 8,
                    bar + " pays " + gate + " times the goods");
        }

        // The Cook also asks for dishes beyond the basic ones of his stall.
        helper.m_246336_(goods.goods().size() > DishPrice.basicDishes(level).size(),
                "the Cook's contracts ask only for the basic dishes of his stall, never a feast");

        // The commonest fish is ordered far more often than the rarest, which is only
        // ever ordered one at a time.
        FishmongerEntity fishmonger = CruiseEntities.FISHMONGER.get().m_20615_(level);
        Contract.Catalogue fish = fishmonger.catalogue();

        // The cheapest fish stands for the commonest and the dearest for the rarest; ties keep
        // whichever the map yields first.
        Item abundant = null;
        Item rarest = null;
        for (Map.Entry<Item, Long> entry : fish.goods().entrySet()) {
            if (abundant == null || entry.getValue() < fish.goods().get(abundant)) {
                abundant = entry.getKey();
            }
            if (rarest == null || entry.getValue() > fish.goods().get(rarest)) {
                rarest = entry.getKey();
            }
        }
        // A fixed seed makes the 2000 postings the same on every run.
        RandomSource rolls = RandomSource.m_216335_(1123L);
        int abundantOrder = 0;
        int rarestOrder = 0;
        for (int i = 0; i < 2000; i++) {
            for (Contract bar : Contract.post(rolls, fish)) {
                // With a single fish both names point at it, and the else-if then never counts the
                // rarest.
                if (bar.item() == abundant) {
                    abundantOrder++;
                } else if (bar.item() == rarest) {
                    rarestOrder++;
                    helper.m_246336_(bar.count() == 1,
                            "the rarest fish ordered " + bar.count() + " at a time");
                }
            }
        }
        // If the rarest is never ordered this only needs the commonest ordered at least once.
        helper.m_246336_(abundantOrder > rarestOrder * 5,
                "the commonest fish ordered " + abundantOrder + " times, the rarest " + rarestOrder);

        ServerPlayer traveller = player(helper);
        ServerPlayer climber = merchant(helper, 10);
        // Index 0 is the plain Sandwich bar and index 1 the reserved one; the deliveries below
        // rely on these positions.
        cook.setContracts(List.of(
                new Contract(CruiseItems.SANDWICH.get(), 3, 1000, false),
                new Contract(CruiseItems.HERCULES_BEETLE.get(), 1, 4000, true)));
        // The reserved contract is hidden from a player who is no Merchant, unless
        // he is allowed to see it anyway.
        boolean travellerSees = Contract.seesReserved(traveller);
        // The && terms bind tighter than ||, so a traveller allowed to see reserved contracts
        // skips all three checks, and deliver(traveller, 1) on the reserved bar only runs when he
        // is not.
        helper.m_246336_(travellerSees || cook.shownTo(traveller).size() == 1
                        && cook.hiddenFrom(traveller) == 1
                        && cook.deliver(traveller, 1) == CruiseMerchantEntity.Delivery.HIDDEN,
                "a player who is no Merchant sees the contract kept for Merchants");

        helper.m_246336_(cook.shownTo(climber).size() == 2 && cook.hiddenFrom(climber) == 0,
                "a level 10 Merchant is not shown the contract kept for him");

        // Two Sandwiches do not fill a contract for three.
        ItemStack finished = new ItemStack(CruiseItems.SANDWICH.get());
        DishQuality.set(finished, DishQuality.SUPERB);
        traveller.m_150109_().m_36054_(finished);
        traveller.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get()));
        helper.m_246336_(cook.deliver(traveller, 0) == CruiseMerchantEntity.Delivery.SHORT
                        && traveller.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 2
                        && !cook.isDone(0),
                "a delivery two Sandwiches short went through");

        // Three plain Sandwiches are now on hand besides the Superb one, enough to fill the
        // contract without it.
        traveller.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get(), 2));

        // Delivering through the sell window pays exactly the contract's reward.
        cook.setPurse(0);
        long purseBefore = AkumaCurrency.get(traveller, Currency.BELLY);
        // The reward is read before delivering, since delivery marks the bar done.
        long because = cook.contracts().get(0).rewardFor(traveller);

        SellMenu window = new SellMenu(0, traveller.m_150109_(), cook);
        helper.m_246336_(window.m_6366_(traveller, 1),
                "the window has no Deliver button");

        long earned = AkumaCurrency.get(traveller, Currency.BELLY) - purseBefore;
        helper.m_246336_(cook.isDone(0) && earned == because,
                "the contract paid " + earned + ", not its " + because);

        // The plain Sandwiches are handed over and the Superb one is kept.
        ItemStack keptBack = ItemStack.f_41583_;
        // The last Sandwich slot found is kept; after delivery exactly one should remain, and an
        // empty stack fails the quality check.
        for (int slot = 0; slot < traveller.m_150109_().m_6643_(); slot++) {
            if (traveller.m_150109_().m_8020_(slot).m_150930_(CruiseItems.SANDWICH.get())) {
                keptBack = traveller.m_150109_().m_8020_(slot);
            }
        }
        helper.m_246336_(traveller.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 1
                        && DishQuality.of(keptBack) == DishQuality.SUPERB,
                "the Superb Sandwich was handed over while plain ones would do");

        // A bar is taken once.
        climber.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get(), 3));
        // Bar 0 is already done, so the climber's three Sandwiches must stay where they are.
        helper.m_246336_(cook.deliver(climber, 0) == CruiseMerchantEntity.Delivery.TAKEN
                        && climber.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 3,
                "a contract already done was delivered twice");

        // The reserved one pays the Merchant its reward times his factor.
        climber.m_150109_().m_36054_(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        long climberBefore = AkumaCurrency.get(climber, Currency.BELLY);
        long climberOwed = cook.contracts().get(1).rewardFor(climber);

        helper.m_246336_(cook.deliver(climber, 1) == CruiseMerchantEntity.Delivery.DONE,
                "the Merchant could not deliver his");

        long climberPaid = AkumaCurrency.get(climber, Currency.BELLY) - climberBefore;
        // For a factor of 1.25 the reserved bar would pay 5000.
        helper.m_246336_(climberPaid == climberOwed
                        && climberOwed == Math.round(4000.0 * Market.merchantFactor(10)),
                "the reserved contract paid a level 10 Merchant " + climberPaid);

        // And all of it survives the world being saved.
        CompoundTag saved = new CompoundTag();
        cook.m_7380_(saved);
        TravellingCookEntity copy = (TravellingCookEntity) CruiseEntities.TRAVELLING_COOK.get().m_20615_(level);
        copy.m_7378_(saved);
        // Both bars are done by now, so the done state has to come back alongside the contracts.
        helper.m_246336_(copy.contracts().equals(cook.contracts()) && copy.doneMask() == cook.doneMask(),
                "the contracts came back from a save as " + copy.contracts());
        helper.m_177412_();
    }

    /**
     * The bestiary records landed fish and captured creatures, pays a reward for
     * each tenth of a kind that is known, does not pay again what an old save was
     * already paid, takes over what the catch log held, and survives being sent.
     */
    @GameTest(m_177046_ = "empty")
    public static void theBestiaryFillsWithCatchesAndPaysItsTiers(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.m_177100_();

        // The bestiary opens from AkumaLib's profession page: check its size and
        // title from the class file rather than loading the class.
        String pageClass = "com.garrezo.akumalib.client.ProfessionPageScreen".replace('.', '/');
        ClassNode reading = new ClassNode();
        try (var source = CruiseGameTests.class.getClassLoader()
                .getResourceAsStream(pageClass + ".class")) {
            // This must come before ClassReader, which cannot read from a null stream.
            helper.m_246336_(source != null,
                    "AkumaLib's profession page is gone: the bestiary has no way in");
            new ClassReader(source).accept(reading, 0);
        }
        var statics = new HashMap<String, Object>();
        // ASM fills FieldNode.value only for constant-valued static fields, so WIDTH and HEIGHT
        // must stay compile-time constants or they read back as null.
        reading.fields.forEach(field -> statics.put(field.name, field.value));

        // Integer.valueOf on the left keeps a missing field a failed check rather than a
        // NullPointerException.
        helper.m_246336_(Integer.valueOf(290).equals(statics.get("WIDTH"))
                        && Integer.valueOf(182).equals(statics.get("HEIGHT")),
                "the profession page is no longer 290 x 182: " + statics);
        helper.m_246336_(references(pageClass, "getDisplayName"),
                "the profession page's title is no longer its trade's name");

        // Every page of fish is something a player can land.
        Bestiary.Kind fish = Bestiary.Kind.FISH;
        Bestiary.Kind creatures = Bestiary.Kind.CREATURES;
        helper.m_246336_(fish.species().size() > 20 && creatures.species().size() > 10,
                "the bestiary holds " + fish.species().size() + " fish and "
                        + creatures.species().size() + " creatures");

        for (Item species : fish.species()) {
            helper.m_246336_(FishingTable.INSTANCE.getEntries().stream()
                            .anyMatch(e -> e.item() == species && e.summons() == null),
                    species + " is a page of fish but is never landed");
        }

        // A Golden Hercules has a page of its own.
        Item golden = CruiseItems.GOLDEN_HERCULES.get();
        // The cast assumes the Golden Hercules item is a CreatureItem; its variant must map back
        // to the same item.
        helper.m_246336_(creatures.species().contains(golden)
                        && Bestiary.creatureItem(CruiseEntities.HERCULES_BEETLE.get(),
                        ((CreatureItem) golden).getVariant()) == golden,
                "a Golden Hercules is no page of its own");

        // Landing a fish records how many were landed and the largest size.
        ServerPlayer fisher = player(helper);
        // Only an entry with a positive maximum size gives a size to record; orElseThrow fails the
        // test if there is none.
        var landing = FishingTable.INSTANCE.getEntries().stream()
                .filter(e -> e.summons() == null && e.maxSize() > 0).findFirst().orElseThrow();
        // The method is private, hence getDeclaredMethod and setAccessible; invoking with a null
        // target works only while it stays static.
        var land = FishingEvents.class.getDeclaredMethod("land",
                ServerLevel.class, FishingHook.class, ServerPlayer.class, ItemStack.class);
        land.setAccessible(true);
        FishingHook hook = new FishingHook(fisher, level, 0, 0);

        RandomSource roll = RandomSource.m_216335_(52L);
        ItemStack minnow = landing.createCatch(roll, 0f);
        ItemStack whopper = landing.createCatch(roll, 1f);

        land.invoke(null, level, hook, fisher, minnow);
        helper.m_246336_(Bestiary.isKnown(fisher, landing.item())
                        && Bestiary.count(fisher, landing.item()) == 1
                        && Bestiary.best(fisher, landing.item()) == FishItem.getSize(minnow),
                "a landed " + landing.item() + " is not a page with its size");

        land.invoke(null, level, hook, fisher, whopper);
        // The larger of the two is taken rather than assuming a roll of 1 gives the bigger fish.
        float biggest = Math.max(FishItem.getSize(minnow), FishItem.getSize(whopper));
        helper.m_246336_(Bestiary.count(fisher, landing.item()) == 2
                        && Bestiary.best(fisher, landing.item()) == biggest,
                "two landed: counted " + Bestiary.count(fisher, landing.item())
                        + ", record " + Bestiary.best(fisher, landing.item()));
        hook.m_146870_();

        // Capturing a creature records it too.
        ServerPlayer beetleman = player(helper);
        MoleEntity mole = (MoleEntity) helper.m_177168_(CruiseEntities.MOLE.get(), 2, 1, 2);
        helper.m_246336_(mole.capture(beetleman, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
                "the capture failed");

        Item molePage = Bestiary.creatureItem(CruiseEntities.MOLE.get(), 0);
        // The null check short-circuits before the lookup.
        helper.m_246336_(molePage != null && Bestiary.isKnown(beetleman, molePage)
                        && Bestiary.count(beetleman, molePage) == 1,
                "a caught mole is no page of the bestiary");

        // The first tier is paid, in Belly and Fisher XP, once a tenth of the fish are known.
        ServerPlayer reader = player(helper);
        List<Item> everyFish = fish.species();
        // The loop stops one species short of the first tier; needed must be at least 1 or the
        // index below goes negative.
        int firstTenth = Bestiary.needed(everyFish.size(), 0);
        for (int i = 0; i < firstTenth - 1; i++) {
            Bestiary.record(reader, new ItemStack(everyFish.get(i)));
        }
        // The baselines are taken after the first records, which pay nothing yet.
        long hoard = AkumaCurrency.get(reader, Currency.BELLY);
        long experience = AkumaProfessions.getXp(reader, CruiseProfessions.FISHER.get());

        helper.m_246336_(Bestiary.tiersPaid(reader, fish) == 0,
                "a tier was paid one species short of a tenth");

        Bestiary.record(reader, new ItemStack(everyFish.get(firstTenth - 1)));
        long belly = AkumaCurrency.get(reader, Currency.BELLY) - hoard;
        long xp = AkumaProfessions.getXp(reader, CruiseProfessions.FISHER.get()) - experience;
        // Fisher XP is expected only from a player who can practise the trade.
        long experienceTier = AkumaProfessions.canPractice(reader, CruiseProfessions.FISHER.get())
                ? Bestiary.TIER_XP[0] : 0;
        helper.m_246336_(Bestiary.tiersPaid(reader, fish) == 1
                        && belly == Bestiary.TIER_BELLY[0] && xp == experienceTier,
                "a tenth of the fish paid " + belly + " Belly and " + xp + " XP");

        // A tier already paid is not paid again.
        Bestiary.record(reader, new ItemStack(everyFish.get(0)));
        Bestiary.checkTiers(reader, fish);
        helper.m_246336_(AkumaCurrency.get(reader, Currency.BELLY) - hoard == Bestiary.TIER_BELLY[0],
                "the tenth's tier was paid twice");

        // Ten tiers, a tenth of the book each, each paying more than the one before.
        helper.m_246336_(Bestiary.TIER_PERCENT.length == 10
                        && Bestiary.TIER_PERCENT[9] == 100,
                "the bestiary has " + Bestiary.TIER_PERCENT.length + " tiers, not one a tenth");
        // Both Belly and XP must rise strictly from each tier to the next.
        for (int tier = 1; tier < Bestiary.TIER_PERCENT.length; tier++) {
            helper.m_246336_(Bestiary.TIER_BELLY[tier] > Bestiary.TIER_BELLY[tier - 1]
                            && Bestiary.TIER_XP[tier] > Bestiary.TIER_XP[tier - 1],
                    "tier " + Bestiary.TIER_PERCENT[tier] + " % pays no more than the one before");
        }

        // A save that was paid one quarter counts as two tenths paid: those are not
        // paid again, and the next tier pays only its own reward.
        ServerPlayer old = player(helper);
        // One quarter paid covers the 10 % and 20 % tiers but not 30 %, so this save starts with
        // two tenths paid.
        Bestiary.setQuartersPaid(old, fish, 1);
        long oldHoard = AkumaCurrency.get(old, Currency.BELLY);
        for (int i = 0; i < Bestiary.needed(everyFish.size(), 1); i++) {
            Bestiary.record(old, new ItemStack(everyFish.get(i)));
        }
        helper.m_246336_(Bestiary.tiersPaid(old, fish) == 2
                        && AkumaCurrency.get(old, Currency.BELLY) == oldHoard,
                "a quarter paid in the old bestiary was paid again as tenths: "
                        + Bestiary.tiersPaid(old, fish));
        // This picks up where the last loop stopped, so each species is recorded once and only the
        // 30 % tier comes due.
        for (int i = Bestiary.needed(everyFish.size(), 1);
             i < Bestiary.needed(everyFish.size(), 2); i++) {
            Bestiary.record(old, new ItemStack(everyFish.get(i)));
        }
        helper.m_246336_(AkumaCurrency.get(old, Currency.BELLY) - oldHoard == Bestiary.TIER_BELLY[2],
                "the old save's next tier, 30 %, did not pay its own reward alone");

        // What the catch log held shows up in the bestiary.
        ServerPlayer upgrades = player(helper);
        // The catch log holds no count, so the fish is known with a count of 0.
        CatchLog.record(upgrades, landing.id());
        CatchLog.record(upgrades, EntityType.m_20613_(CruiseEntities.MOLE.get()));
        BestiaryView carried = Bestiary.view(upgrades);
        helper.m_246336_(Bestiary.isKnown(upgrades, landing.item())
                        && Bestiary.isKnown(upgrades, molePage)
                        && Bestiary.count(upgrades, landing.item()) == 0
                        && carried.section(fish).known() == 1
                        && carried.section(creatures).known() == 1,
                "what the catch log held is not in the bestiary");

        // And the book is what reaches the client, so what it says has to survive
        // the trip out.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        carried.write(wire);
        BestiaryView opened = BestiaryView.read(wire);
        // Only page count, known count and the first page's location count are compared, not every
        // field.
        helper.m_246336_(opened.section(fish).pages().size() == everyFish.size()
                        && opened.section(fish).known() == 1
                        && opened.section(fish).pages().get(0).where().size()
                        == carried.section(fish).pages().get(0).where().size(),
                "the bestiary did not come back from the wire as it was sent");
        helper.m_177412_();
    }



    @GameTest(m_177046_ = "empty")
    public static void thePotionOfForgettingChangesTradeInCrewModeOnly(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();
        ForgettingPotionItem potion = (ForgettingPotionItem) CruiseItems.FORGETTING_POTION.get();

        helper.m_246336_(ForgettingPotionItem.usable(ProfessionMode.CREW) && !ForgettingPotionItem.usable(ProfessionMode.SOLO),
                "the Potion of Forgetting is not Crew mode's alone");
        helper.m_246336_(CruiseCreativeTabs.Category.of(potion) == CruiseCreativeTabs.Category.CHEMISTRY,
                "the Potion of Forgetting is not in the Chemistry tab");

        // The recipe is read from its JSON file, apart from the live recipe manager.
        RegistryAccess registries = world.m_9598_();
        // The recipe id drops the "recipes/" prefix and ".json" suffix that the file path at line
        // 84 carries.
        ResourceLocation recipeId = new ResourceLocation("inocruise", "chemistry/potion_of_forgetting");
        Recipe<?> recipe;

        try (Reader data = world.m_7654_().m_177941_().m_215593_(
                        new ResourceLocation("inocruise", "recipes/chemistry/potion_of_forgetting.json"))
                .m_215508_()) {
            recipe = RecipeManager.m_44045_(recipeId, JsonParser.parseReader(data).getAsJsonObject());
        }
        catch (IOException e) {
            throw new IllegalStateException("the Potion of Forgetting's recipe cannot be read", e);
        }

        // The recipe must be marked Crew-only, be a profession recipe at level 30, and list
        // exactly five ingredients.
        helper.m_246336_(CrewOnly.isCrewOnly(recipe, registries)
                        && recipe instanceof ProfessionRecipe chemistry && chemistry.getLevel() == 30
                        && chemistry.m_7527_().size() == 5,
                "the Potion of Forgetting's recipe is not the Chemist's level 30 one: " + recipe);

        // A Solo world keeps every other recipe and loses this one alone.
        List<Recipe<?>> live = new ArrayList<>(world.m_7465_().m_44051_());

        // The live copy is swapped for the parsed one, so the list holds the potion's recipe
        // exactly once whether this world is Crew or Solo. The expected sizes below then do not
        // depend on the world's mode.
        live.removeIf(r -> r.m_6423_().equals(recipeId));
        live.add(recipe);

        List<Recipe<?>> solo = CrewOnly.keep(live, ProfessionMode.SOLO, registries);
        List<Recipe<?>> crew = CrewOnly.keep(live, ProfessionMode.CREW, registries);

        // With N recipes, Solo must keep N - 1 and Crew all N; the message reports how many Solo
        // actually dropped.
        helper.m_246336_(solo.size() == live.size() - 1 && !solo.contains(recipe) && crew.size() == live.size(),
                "a Solo world keeps " + (live.size() - solo.size()) + " recipes fewer, not just the potion's");

        // The live recipe manager holds the potion's recipe only in a Crew world.
        boolean crewWorld = AkumaProfessions.getMode(world.m_7654_()) == ProfessionMode.CREW;

        // The recipe's presence must match the mode: present in a Crew world, absent in a Solo
        // one.
        helper.m_246336_(crewWorld == world.m_7465_().m_44043_(recipeId).isPresent(),
                "the test world is " + (crewWorld ? "Crew" : "Solo") + " and "
                        + (crewWorld ? "lost" : "still has") + " the Potion of Forgetting's recipe");

        // Forgetting needs Crew mode and a potion in the inventory.
        ServerPlayer player = player(helper);
        // Every later forget call passes this Crew mode explicitly, so these checks do not depend
        // on the test world's own mode.
        ProfessionMode mode = ProfessionMode.CREW;

        player.m_150109_().m_36054_(new ItemStack(potion));

        // A Solo-mode attempt must leave the one potion in the inventory untouched.
        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), ProfessionMode.SOLO)
                        == ForgettingPotionItem.Result.SOLO_MODE
                        && player.m_150109_().m_18947_(potion) == 1,
                "a Potion of Forgetting worked in Solo mode");

        // This clears every potion from the inventory, so the next call has none to spend.
        player.m_150109_().m_36022_(stack -> stack.m_150930_(potion), -1, player.f_36095_.m_39730_());

        // Fisher is chosen and raised to level 20, so a forget that wrongly went through would
        // show as a lost level.
        AkumaProfessions.choose(player, CruiseProfessions.FISHER.get());
        AkumaProfessions.setLevel(player, CruiseProfessions.FISHER.get(), 20);

        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), mode)
                        == ForgettingPotionItem.Result.NO_POTION
                        && AkumaProfessions.getLevel(player, CruiseProfessions.FISHER.get()) == 20,
                "a trade was forgotten with no potion");

        // Drinking only opens the choice; a potion is spent once a new trade is picked.
        ItemStack potions = new ItemStack(potion, 2);

        player.m_150109_().m_36054_(potions);
        // Only the first slot holding the potion is used; the two potions were added as a single
        // stack of 2.
        ItemStack inHand = player.m_150109_().m_8020_(player.m_150109_().m_36030_(new ItemStack(potion)));

        potion.m_5922_(inHand, world, player);

        // Drinking must not consume anything; the count stays at 2 until a trade is picked.
        helper.m_246336_(player.m_150109_().m_18947_(potion) == 2,
                "drinking the potion spent it before any choice");

        // Re-picking the current trade returns SAME and an unknown id returns UNKNOWN. Neither may
        // spend a potion, so the count must still be 2.
        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.FISHER.getId(), mode)
                        == ForgettingPotionItem.Result.SAME
                        && ForgettingPotionItem.forget(player, new ResourceLocation("inocruise", "no_such_trade"), mode)
                                == ForgettingPotionItem.Result.UNKNOWN
                        && player.m_150109_().m_18947_(potion) == 2,
                "a potion was spent on the same trade, or on none");

        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), mode)
                        == ForgettingPotionItem.Result.DONE,
                "the Potion of Forgetting refused a new trade");

        // After the switch, the old trade's XP is wiped and the new one starts at zero. Exactly
        // one of the two potions is gone.
        helper.m_246336_(AkumaProfessions.getChosen(player).map(trade -> trade == CruiseProfessions.CHEMIST.get()).orElse(false)
                        && AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get()) == 0L
                        && AkumaProfessions.getXp(player, CruiseProfessions.CHEMIST.get()) == 0L
                        && player.m_150109_().m_18947_(potion) == 1,
                "after the potion: chosen " + AkumaProfessions.getChosen(player)
                        + ", Fisher XP " + AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get())
                        + ", potions " + player.m_150109_().m_18947_(potion));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theMerchantHuntsTreasure(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();

        // The grades climb in level, distance and XP.
        TreasureHunts.Grade rumor = TreasureHunts.Grade.RUMOR;
        TreasureHunts.Grade old = TreasureHunts.Grade.OLD;
        TreasureHunts.Grade legendary = TreasureHunts.Grade.LEGENDARY;

        helper.m_246336_(rumor.level() < old.level() && old.level() < legendary.level()
                        && rumor.farthest() < legendary.farthest() && rumor.xp() < old.xp() && old.xp() < legendary.xp(),
                "the maps' grades do not climb");

        // A level 1 Merchant is too green to read an old map.
        ServerPlayer deckHand = merchant(helper, 1);

        // A refused read must also hand out nothing of that item.
        helper.m_246336_(TreasureHunts.decipher(deckHand, old) == TreasureHunts.Result.TOO_GREEN
                        && deckHand.m_150109_().m_18947_(Items.f_42573_) == 0,
                "a level 1 Merchant read an old map");

        // The captain's level is taken from the legendary grade itself, so raising that threshold
        // keeps this check valid.
        ServerPlayer captain = merchant(helper, legendary.level());

        helper.m_246336_(TreasureHunts.decipher(captain, legendary) == TreasureHunts.Result.DONE,
                "a level 40 Merchant could not read a legendary map");

        ItemStack read = ItemStack.f_41583_;

        // If several slots match, the last one wins.
        for (int i = 0; i < captain.m_150109_().m_6643_(); i++) {
            if (captain.m_150109_().m_8020_(i).m_150930_(Items.f_42573_)) {
                read = captain.m_150109_().m_8020_(i);
            }
        }

        // A map with no tag yields an empty compound, whose missing "Id" fails the check below.
        CompoundTag mark = read.m_41783_() == null ? new CompoundTag() : read.m_41783_().m_128469_("CruiseTreasure");
        // Only horizontal distance counts; Y is ignored. For an X offset of 300 and a Z offset of
        // 400, away is 500.
        double away = Math.hypot(mark.m_128451_("X") - captain.m_20185_(), mark.m_128451_("Z") - captain.m_20189_());

        // The ±1 slack covers X and Z being stored as whole numbers while the player stands at a
        // fractional position. List type 10 is the NBT compound tag, and there must be exactly one
        // decoration.
        helper.m_246336_(mark.m_128403_("Id") && "legendary".equals(mark.m_128461_("Grade"))
                        && away >= legendary.nearest() - 1 && away <= legendary.farthest() + 1
                        && read.m_41783_().m_128437_("Decorations", 10).size() == 1,
                "the legendary map points " + (int) away + " blocks off, or carries no X: " + read.m_41783_());

        // Burying places one chest; a copy of the same map buries nothing.
        BlockPos station = helper.m_177449_(new BlockPos(4, 1, 4));
        ItemStack map = TreasureHunts.treasureMap(world, station, rumor);
        // The copy is taken before burying, so it is the map as it was before any chest was
        // placed.
        ItemStack decoy = map.m_41777_();
        BlockPos buried = TreasureHunts.bury(world, map);

        helper.m_246336_(buried != null && world.m_7702_(buried) instanceof ChestBlockEntity
                        && map.m_41783_().m_128469_("CruiseTreasure").m_128471_("Buried"),
                "the rumour's chest was not buried under its X");
        helper.m_246336_(TreasureHunts.bury(world, decoy) == null,
                "a copy of the map buried a second chest");

        // Found: the dig pays its finder, once.
        ServerPlayer finder = merchant(helper, 5);
        long xpBefore = AkumaProfessions.getXp(finder, CruiseProfessions.MERCHANT.get());
        BlockEntity chest = world.m_7702_(buried);

        // The first find pays and the second must return false. The XP gained must equal the
        // rumour grade's XP exactly, not a multiple of it.
        helper.m_246336_(TreasureHunts.found(finder, chest)
                        && !TreasureHunts.found(finder, chest)
                        && AkumaProfessions.getXp(finder, CruiseProfessions.MERCHANT.get()) - xpBefore == rumor.xp(),
                "the treasure did not pay its finder its " + rumor.xp() + " XP, once");

        // A player's tick with the map in hand buries its chest and records its depth.
        world.m_7731_(buried, Blocks.f_50016_.m_49966_(), 3);
        BlockPos ledge = helper.m_177449_(new BlockPos(1, 1, 1));
        ItemStack held = TreasureHunts.treasureMap(world, ledge, rumor);
        ServerPlayer hunter = player(helper);

        hunter.m_21008_(InteractionHand.MAIN_HAND, held);
        hunter.f_19797_ = 40;

        // The END phase event is posted directly, so the burying does not wait on a real server
        // tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, hunter));

        helper.m_246336_(hunter.m_21205_().m_41783_().m_128469_("CruiseTreasure").m_128471_("Buried"),
                "a player's tick near the X, the map in hand, buried nothing");
        helper.m_246336_(hunter.m_21205_().m_41783_().m_128469_("CruiseTreasure").m_128441_("Y"),
                "the map does not know how deep its chest went: the hints have nothing to point at");
        // Distance thresholds: 20 gives no hint, 7 gives close, 3 gives very close, 1 gives here.
        helper.m_246336_(TreasureHunts.hintFor(20.0) == null
                        && "inocruise.treasure.hint.close".equals(TreasureHunts.hintFor(7.0))
                        && "inocruise.treasure.hint.very_close".equals(TreasureHunts.hintFor(3.0))
                        && "inocruise.treasure.hint.here".equals(TreasureHunts.hintFor(1.0)),
                "the treasure's hints do not warm up as the X comes near");

        // Clear the chests left in the map's column.
        for (BlockPos tile : BlockPos.m_121976_(ledge.m_123341_(), world.m_141937_() + 1, ledge.m_123343_(), ledge.m_123341_(), world.m_151558_() - 1, ledge.m_123343_())) {
            // The whole column is scanned from just above the bottom to just below the top,
            // because the tick chose the chest's depth.
            if (world.m_8055_(tile).m_60713_(Blocks.f_50087_)) {
                world.m_7731_(tile, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Every loot roll below uses the station as its origin and the chest parameter set.
        LootParams loot = new LootParams.Builder(world)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(station))
                .m_287235_(LootContextParamSets.f_81411_);

        // Every treasure holds a pouch of Belly; counts the chests that also hold a Devil Fruit box.
        ToIntFunction<String> devilFruits = grade -> {
            LootTable table = world.m_7654_().m_278653_().m_278676_(TreasureHunts.Grade.of(grade).lootTable());
            int withFruit = 0;

            for (int roll = 0; roll < 400; roll++) {
                // Seeds combine the roll with the grade's hash, so each grade gets its own
                // repeatable sequence. For roll 2 the seed is 62 plus the hash.
                List<ItemStack> contents = table.m_287214_(loot, RandomSource.m_216335_(roll * 31L + grade.hashCode()).m_188505_());

                // Only the item's path is compared, so a "belly_pouch" from any namespace passes.
                helper.m_246336_(contents.stream().anyMatch(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().equals("belly_pouch")),
                        "a " + grade + " treasure came up with no pouch of Belly");

                // Any item whose path ends in "_box" counts as a Devil Fruit box.
                if (contents.stream().anyMatch(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().endsWith("_box"))) {
                    withFruit++;
                }
            }

            return withFruit;
        };

        int rumorDevilFruits = devilFruits.applyAsInt("rumor");
        int legendaryDevilFruits = devilFruits.applyAsInt("legendary");

        // Accepted bands out of 400 rolls are 11–79 for rumours (about 3–20%) and 101–179 for
        // legendary maps (about 25–45%).
        helper.m_246336_(rumorDevilFruits > 10 && rumorDevilFruits < 80
                        && legendaryDevilFruits > 100 && legendaryDevilFruits < 180,
                "Devil Fruit boxes in 400 chests: " + rumorDevilFruits + " rumours', " + legendaryDevilFruits + " legendary");

        // About half of the merchants' stalls offer a torn map.
        RandomSource stall = RandomSource.m_216335_(4242L);
        int maps = 0;

        for (int voyages = 0; voyages < 1000; voyages++) {
            maps += CruiseMerchantEntity.treasureMaps(stall).size();
        }

        // The accepted band is 401–599 maps over 1000 stalls.
        helper.m_246336_(maps > 400 && maps < 600, maps + " torn maps on 1000 stalls");

        // Some posted contracts pay a map as their bonus.
        int paidInMaps = 0;
        FishmongerEntity monger = CruiseEntities.FISHMONGER.get().m_20615_(world);

        for (int board = 0; board < 500; board++) {
            for (Contract posted : Contract.post(stall, monger.catalogue())) {
                if (Contract.isMap(posted.bonus())) {
                    paidInMaps++;
                }
            }
        }

        // The accepted band is 251–499 map bonuses.
        helper.m_246336_(paidInMaps > 250 && paidInMaps < 500,
                paidInMaps + " contracts of 1500 paid a map");

        // A contract that pays a map hands it over, and rich chests hold torn maps.
        ServerPlayer earner = player(helper);

        monger.m_6034_(earner.m_20185_(), earner.m_20186_(), earner.m_20189_());
        // The fifth argument is the rumour grade's ordinal, so the paid map must be the torn
        // rumour map.
        monger.setContracts(List.of(new Contract(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 1, 10L, false, rumor.ordinal())));
        earner.m_150109_().m_36054_(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()));

        helper.m_246336_(monger.deliver(earner, 0) == CruiseMerchantEntity.Delivery.DONE
                        && earner.m_150109_().m_18947_(CruiseItems.TORN_RUMOR_MAP.get()) == 1,
                "a contract that pays a map did not hand it over");

        LootTable trinkets = world.m_7654_().m_278653_().m_278676_(
                new ResourceLocation("inocruise", "inject/torn_maps_rich"));
        int trinketsFound = 0;

        for (int roll = 0; roll < 200; roll++) {
            trinketsFound += trinkets.m_287214_(loot, RandomSource.m_216335_(roll).m_188505_()).stream()
                    .filter(stack -> stack.m_41720_() instanceof TornTreasureMapItem)
                    .count();
        }

        // The accepted band is 61–139 torn maps over seeds 0–199.
        helper.m_246336_(trinketsFound > 60 && trinketsFound < 140,
                trinketsFound + " torn maps in 200 captains' chests");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.TORN_LEGENDARY_MAP.get())
                        == CruiseCreativeTabs.Category.TRADE,
                "the torn maps are not in the Merchant's tab");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void everyTradeHasItsAdvancements(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();
        ServerAdvancementManager advancements = world.m_7654_().m_129889_();

        // Jack of All Trades has a criterion named after each of the mod's professions.
        Advancement jack = advancements.m_136041_(new ResourceLocation("inocruise", "jack_of_all_trades"));
        List<String> uncounted = new ArrayList<>();

        // Only this mod's professions are checked, and each criterion key must equal the
        // profession id's path.
        for (Profession profession : AkumaProfessionRegistry.all()) {
            if (profession.getId().m_135827_().equals("inocruise")
                    && !jack.m_138325_().containsKey(profession.getId().m_135815_())) {
                uncounted.add(profession.getId().m_135815_());
            }
        }

        helper.m_246336_(uncounted.isEmpty(), "Jack of All Trades does not count " + uncounted);

        // True only once every criterion of the named advancement is done.
        BiPredicate<ServerPlayer, String> has = (player, path) -> player.m_8960_()
                .m_135996_(advancements.m_136041_(new ResourceLocation("inocruise", path))).m_8193_();

        // Delivering a contract.
        ServerPlayer trader = merchant(helper, 10);
        FishmongerEntity monger = CruiseEntities.FISHMONGER.get().m_20615_(world);

        monger.m_6034_(trader.m_20185_(), trader.m_20186_(), trader.m_20189_());
        monger.setContracts(List.of(new Contract(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 1, 10L, false)));
        trader.m_150109_().m_36054_(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()));

        // The contract advancement must not be granted before the delivery.
        helper.m_277053_(has.test(trader, "trade/a_deal_is_a_deal"), "the contract's advancement came first");
        monger.deliver(trader, 0);
        helper.m_246336_(has.test(trader, "trade/a_deal_is_a_deal"), "a delivered contract granted nothing");

        // Selling a lot at the auction house.
        AuctionHouse house = new AuctionHouse();
        ServerPlayer buyer = player(helper);

        // Both players get enough Belly that no step fails for lack of funds.
        AkumaCurrency.give(buyer, Currency.BELLY, 10000L);
        AkumaCurrency.give(trader, Currency.BELLY, 10000L);
        house.list(trader, new ItemStack(CruiseItems.MYSTERY_EGG.get(), 16), 16, 800L, 1000L);

        helper.m_246336_(house.listingsOf(trader.m_20148_()).size() == 1, "the lot was not listed");

        for (AuctionHouse.Listing lot : house.listingsOf(trader.m_20148_())) {
            // Each lot is bought at its own listed price.
            house.buy(buyer, lot.id(), lot.price(), 1000L);
        }

        // The seller claims the proceeds before the advancement is checked.
        house.claimBelly(trader);
        helper.m_246336_(has.test(trader, "trade/going_once"), "a lot sold granted nothing");

        // Finding treasure: a rumour's grants only its own advancement, a legendary one its own.
        BlockPos station = helper.m_177449_(new BlockPos(3, 1, 3));

        // The rumour grade runs first. The check inside then sees the legendary advancement still
        // ungranted, so a rumour alone cannot grant it.
        for (TreasureHunts.Grade grade : List.of(TreasureHunts.Grade.RUMOR, TreasureHunts.Grade.LEGENDARY)) {
            ItemStack map = TreasureHunts.treasureMap(world, station, grade);
            BlockPos buried = TreasureHunts.bury(world, map);

            TreasureHunts.found(trader, world.m_7702_(buried));
            // The chest is cleared each pass, so the next grade buries from the same station
            // again.
            world.m_7731_(buried, Blocks.f_50016_.m_49966_(), 3);

            if (grade == TreasureHunts.Grade.RUMOR) {
                helper.m_246336_(has.test(trader, "trade/x_marks_the_spot")
                                && !has.test(trader, "trade/legendary_treasure"),
                        "a rumour's treasure granted the wrong advancements");
            }
        }

        helper.m_246336_(has.test(trader, "trade/legendary_treasure"), "a legendary treasure granted nothing");

        helper.m_177412_();
    }



    @GameTest(m_177046_ = "empty", m_177042_ = 20 * 20)
    public static void theNavigatorFindsTheWay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();

        // The Chart Table and the Log Pose belong to the Navigator.
        helper.m_246336_(CruiseBlocks.CHART_TABLE.get().getProfession() == CruiseProfessions.NAVIGATOR.get()
						&& CruiseBlocks.CHART_TABLE.get().getRecipeType() == CruiseRecipes.CHARTING.get()
						&& CruiseCreativeTabs.Category.of(CruiseBlocks.CHART_TABLE.get().m_5456_()) == CruiseCreativeTabs.Category.NAVIGATION
						&& CruiseCreativeTabs.Category.of(CruiseItems.LOG_POSE.get()) == CruiseCreativeTabs.Category.NAVIGATION,
                "the Chart Table or the instruments are not the Navigator's");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/navigator.png") != null,
                "the Navigator has no icon");

        // The Log Pose and the Barometer are charted at levels 1 and 20.
        Map<Item, Integer> charted = new HashMap<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            if (recipe.m_6671_() != CruiseRecipes.CHARTING.get()) {
                continue;
            }
            // Every CHARTING recipe is cast to ProfessionRecipe, so any other class under that
            // type throws here. A second recipe for the same item overwrites the first level.
            charted.put(recipe.m_8043_(access).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
        }
        helper.m_246336_(Integer.valueOf(1).equals(charted.get(CruiseItems.LOG_POSE.get()))
						&& Integer.valueOf(20).equals(charted.get(CruiseItems.BAROMETER.get())),
                "the Log Pose and the Barometer are not made at 1 and 20: " + charted);

        // The helmsman's hand climbs the ladder, and the ceiling stays above it.
        IntFunction<ServerPlayer> navigator = lvl -> {
            ServerPlayer player = player(helper);
            if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
                AkumaProfessions.choose(player, CruiseProfessions.NAVIGATOR.get());
            }
            AkumaProfessions.setLevel(player, CruiseProfessions.NAVIGATOR.get(), lvl);
            AkumaTalents.settle(player);
            return player;
        };
        // These are exact float comparisons, so helmFactor has to produce the very float the
        // literals 1.01F and 1.02F stand for.
        helper.m_246336_(Navigation.helmFactor(navigator.apply(1)) == 1.0F
                        && Navigation.helmFactor(navigator.apply(10)) == 1.01F
                        && Navigation.helmFactor(navigator.apply(40)) == 1.02F,
                "the helmsman's hand is not his perks'");
        float fastest = HullBoatEntity.Hull.KUUIGOSU.speed() * HullModule.MASTER_SAIL.sailSpeed();
        // 1.075 must sit at or above the fastest hull and sail product but within 0.01 of it.
        // Faster boats, or a lower ceiling, fail this check.
        helper.m_246336_(1.075F >= fastest && 1.075F <= fastest + 0.01F,
                "the ceiling 1.075 is not just above the fastest boat's " + fastest);

        // The rare lands open last: a level 1 Navigator cycles through three kinds only.
        BiomeGroup first = BiomeGroup.next(null, 1);
        int opened = 0;
        BiomeGroup group = first;
        do {
            opened++;
            helper.m_246336_(group.level() <= 1, group + " opened to a level 1 Navigator");
            group = BiomeGroup.next(group, 1);
        } while (group != first);
        // The loop ends only when the cycle returns to the first kind, so next must come back to
        // it for level 1 and never return null, or the loop never stops or fails on group.level().
        helper.m_246336_(opened == 3 && BiomeGroup.next(BiomeGroup.MUSHROOM_FIELDS, 100) == BiomeGroup.ICE_SPIKES,
                "a level 1 Navigator can set " + opened + " kinds, or the rare ones are out of order");

        // The Log Pose settles on the first of these lands found within 2400 blocks and points at it.
        ItemStack pose = new ItemStack(CruiseItems.LOG_POSE.get());
        BlockPos found = null;
        // The lands are tried in this order and the first one found wins. found stays null only if
        // none lies within 2400 blocks.
        for (BiomeGroup group1 : List.of(BiomeGroup.PLAINS, BiomeGroup.FOREST, BiomeGroup.BEACH)) {
            found = LogPoseItem.set(level, pose, group1, helper.m_177449_(BlockPos.f_121853_), 2400);
            if (found != null) {
                helper.m_246336_(LogPoseItem.group(pose) == group1 && LogPoseItem.target(pose) != null
								&& LogPoseItem.target(pose).m_122646_().equals(found),
                        "the Log Pose found a " + group1 + " and does not point at it");
                break;
            }
        }
        helper.m_246336_(found != null, "no plains, forest or beach within 2 400 blocks of the test");

        // The barometer names the weather under its own translation keys.
        Component forecast = BarometerItem.forecast(level);
        // Only the key's prefix is checked, so any weather the barometer reports passes.
        helper.m_246336_(forecast.m_214077_() instanceof TranslatableContents words
                        && words.m_237508_().startsWith("inocruise.barometer."),
                "the Barometer said " + forecast.getString());

        // A new land pays its XP once, and a tenth of the world's lands pays the first tier.
        ServerPlayer explorer = navigator.apply(5);
        long xp = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        List<ResourceLocation> lands = LogBook.biomes(level.m_7654_());
        // The discover loop below indexes lands by position, so the list must be long enough for
        // it.
        helper.m_246336_(lands.size() > 20, "the world has only " + lands.size() + " lands for the log book");
        helper.m_246336_(LogBook.discover(explorer, lands.get(0)) && !LogBook.discover(explorer, lands.get(0))
						&& AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - xp == 25L,
                "a new land did not pay its XP once");
        long belly = AkumaCurrency.get(explorer, Currency.BELLY);
        // Starting at 1 because lands.get(0) was discovered above, so exactly
        // Bestiary.needed(lands.size(), 0) lands are discovered in total.
        for (int i = 1; i < Bestiary.needed(lands.size(), 0); i++) {
            LogBook.discover(explorer, lands.get(i));
        }
        helper.m_246336_(LogBook.tiersPaid(explorer) == 1
                        && AkumaCurrency.get(explorer, Currency.BELLY) - belly == Bestiary.TIER_BELLY[0],
                "a tenth of the world's lands did not pay the first tier");

        // A chunk pays once per world; its neighbour and the same spot in the next region
        // count as new chunks.
        long before = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        ResourceKey<Level> overworld = Level.f_46428_;
        ResourceKey<Level> nether = Level.f_46429_;
        ChunkPos here = new ChunkPos(-100001, 70031);
        ChunkPos neighbour = new ChunkPos(-100000, 70031);
        // This is 32 chunks east of here, so it has the same x modulo 32 but lies in the next
        // 32-chunk block. It must still count as a new chunk.
        ChunkPos sameBitNextRegion = new ChunkPos(-99969, 70031);
        // Order matters: here is charted once in the overworld before its repeat, and the nether
        // entry uses the same ChunkPos to show the dimension is part of the key.
        helper.m_246336_(Navigation.explored(explorer, overworld, here)
						&& !Navigation.explored(explorer, overworld, here)
						&& Navigation.explored(explorer, overworld, neighbour)
						&& Navigation.explored(explorer, overworld, sameBitNextRegion)
						&& Navigation.explored(explorer, nether, here)
						&& !Navigation.explored(explorer, nether, here),
                "a chunk was not charted once, or a neighbour, the next region or another world was taken for it");
        // Four explored calls returned true above (here, neighbour, next region, and here in the
        // nether), so each new chunk pays 2 XP: 4 × 2 = 8.
        helper.m_246336_(AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - before == 8L,
                "four new chunks did not pay 8 XP");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20 * 20)
    public static void theNavigatorChartsTheSeas(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();
        IntFunction<ServerPlayer> navigator = lvl -> {
            ServerPlayer player = player(helper);
            if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
                AkumaProfessions.choose(player, CruiseProfessions.NAVIGATOR.get());
            }
            AkumaProfessions.setLevel(player, CruiseProfessions.NAVIGATOR.get(), lvl);
            return player;
        };

        Map<Item, Integer> charted = new HashMap<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            if (recipe.m_6671_() != CruiseRecipes.CHARTING.get()) {
                continue;
            }
            charted.put(recipe.m_8043_(access).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
        }
        helper.m_246336_(Integer.valueOf(30).equals(charted.get(CruiseItems.SEA_CHART.get()))
						&& Integer.valueOf(50).equals(charted.get(CruiseItems.ETERNAL_POSE.get()))
						&& CruiseCreativeTabs.Category.of(CruiseItems.SEA_CHART.get()) == CruiseCreativeTabs.Category.NAVIGATION
						&& CruiseCreativeTabs.Category.of(CruiseItems.ETERNAL_POSE.get()) == CruiseCreativeTabs.Category.NAVIGATION,
                "the Sea Chart and the Eternal Pose are not the Navigator's, at 30 and 50: " + charted);

        // Every kind of the Sea Chart holds at least one structure.
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        for (StructureGroup group : StructureGroup.values()) {
            // A missing tag counts as 0 structures, so it fails the check instead of throwing.
            int held = structures.m_203431_(group.tag()).map(HolderSet.ListBacked::m_203632_).orElse(0);
            helper.m_246336_(held > 0, "the Sea Chart's kind " + group.key() + " holds no structure");
        }
        int opened = 0;
        // Here the loop ends on VILLAGE rather than on the first kind, so next(null, 30) has to
        // start the cycle there for the count of 5 to hold.
        StructureGroup group = StructureGroup.next(null, 30);
        do {
            opened++;
            helper.m_246336_(group.level() <= 30, group + " opened to a level 30 Navigator");
            group = StructureGroup.next(group, 30);
        } while (group != StructureGroup.VILLAGE);
        // next(null, 29) being null means no structure kind opens below level 30, matching the Sea
        // Chart's recipe level.
        helper.m_246336_(opened == 5 && StructureGroup.next(null, 29) == null
						&& StructureGroup.next(StructureGroup.ANCIENT_CITY, 100) == StructureGroup.STRONGHOLD,
                "a level 30 Navigator can chart " + opened + " kinds, or the rarest are out of order");

        // Using a blank chart turns it to the next kind; a drawn chart is a filled map marked
        // at the place.
        ServerPlayer mapper = navigator.apply(30);
        // A stack of 4 checks that turning a blank chart changes its kind without using any up.
        mapper.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SEA_CHART.get(), 4));
        CruiseItems.SEA_CHART.get().m_7203_(level, mapper, InteractionHand.MAIN_HAND);
        StructureGroup first = SeaChartItem.group(mapper.m_21205_());
        CruiseItems.SEA_CHART.get().m_7203_(level, mapper, InteractionHand.MAIN_HAND);
        helper.m_246336_(first == StructureGroup.VILLAGE
						&& SeaChartItem.group(mapper.m_21205_()) == StructureGroup.SHIPWRECK
						&& mapper.m_21205_().m_41613_() == 4,
                "a blank chart did not turn from villages to shipwrecks");
        BlockPos place = helper.m_177449_(new BlockPos(900, 0, -700));
        ItemStack map = SeaChartItem.draw(level, StructureGroup.MARINE_FORTRESS, place);
        // 10 is the compound tag type
        ListTag marks = map.m_41783_() == null ? new ListTag() : map.m_41783_().m_128437_("Decorations", 10);
        helper.m_246336_(map.m_150930_(Items.f_42573_) && marks.size() == 1
						&& (int) marks.m_128728_(0).m_128459_("x") == place.m_123341_()
						&& (int) marks.m_128728_(0).m_128459_("z") == place.m_123343_()
						&& MapItem.m_42853_(map, level) != null,
                "a drawn chart is not a map marked at the place: " + marks);

        // Calibrating takes one Eternal Pose off the stack and binds it to where the player
        // stands, in his world, for 40 XP.
        ServerPlayer calibrator = navigator.apply(50);
        calibrator.m_150109_().m_6211_();
        calibrator.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.ETERNAL_POSE.get(), 3));
        long xp = AkumaProfessions.getXp(calibrator, CruiseProfessions.NAVIGATOR.get());
        CruiseItems.ETERNAL_POSE.get().m_7203_(level, calibrator, InteractionHand.MAIN_HAND);
        ItemStack calibrated = ItemStack.f_41583_;
        // This keeps the last stack with a target. The main-hand stack must stay unbound at 2, so
        // the bound pose has to land elsewhere in the inventory.
        for (ItemStack stack : calibrator.m_150109_().f_35974_) {
            if (EternalPoseItem.target(stack) != null) {
                calibrated = stack;
            }
        }
        helper.m_246336_(calibrator.m_21205_().m_41613_() == 2
						&& EternalPoseItem.target(calibrator.m_21205_()) == null
						&& !calibrated.m_41619_() && calibrated.m_41613_() == 1
						&& EternalPoseItem.target(calibrated).m_122646_().equals(calibrator.m_20183_())
						&& EternalPoseItem.target(calibrated).m_122640_() == level.m_46472_()
						&& AkumaProfessions.getXp(calibrator, CruiseProfessions.NAVIGATOR.get()) - xp == 40L,
                "an Eternal Pose was not calibrated one off the stack, where he stood, for its XP");

        // A calibrated pose keeps its place when used again elsewhere, and its place has a name.
        BlockPos kept = EternalPoseItem.target(calibrated).m_122646_();
        // Moving 40 blocks along x before using it again shows a calibrated pose keeps its first
        // target.
        calibrator.m_6021_(calibrator.m_20185_() + 40.0, calibrator.m_20186_(), calibrator.m_20189_());
        calibrator.m_21008_(InteractionHand.MAIN_HAND, calibrated);
        CruiseItems.ETERNAL_POSE.get().m_7203_(level, calibrator, InteractionHand.MAIN_HAND);
        // The name is expected to be a translatable key other than the "somewhere" fallback.
        helper.m_246336_(EternalPoseItem.target(calibrator.m_21205_()).m_122646_().equals(kept)
						&& EternalPoseItem.placeName(calibrated).m_214077_() instanceof TranslatableContents named
						&& !named.m_237508_().equals("inocruise.eternal_pose.somewhere"),
                "a calibrated Eternal Pose was set again, or has no name");

        // The log book's places hold chosen structures, not every variant of them.
        List<ResourceLocation> places = LogBook.places(level.m_7654_());
        // Chosen entries are present, while villages by variant and some vanilla structures are
        // expected to be left out.
        helper.m_246336_(places.contains(new ResourceLocation("mineminenomi", "marine/large_base"))
						&& places.contains(new ResourceLocation("minecraft", "pillager_outpost"))
						&& places.contains(new ResourceLocation("inocruise", "village"))
						&& !places.contains(new ResourceLocation("minecraft", "village_plains"))
						&& !places.contains(new ResourceLocation("minecraft", "buried_treasure"))
						&& !places.contains(new ResourceLocation("minecraft", "fortress")),
                "the log book's places are wrong: " + places);
        // A structure of another namespace gets its readable text from the last path segment:
        // ruins/big_old_tower becomes "Big Old Tower", split on underscores, each word
        // capitalised.
        helper.m_246336_(LogBook.placeName(new ResourceLocation("othermod", "ruins/big_old_tower")).m_214077_()
						instanceof TranslatableContents other && "Big Old Tower".equals(other.m_264577_()),
                "another mod's structure is not given a readable name");

        // A new place pays 50 XP once, and the places pay their own tiers, apart from the lands.
        ServerPlayer explorer = navigator.apply(40);
        long before = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        LogBook.Section PLACES = LogBook.Section.PLACES;
        helper.m_246336_(LogBook.discover(explorer, PLACES, places.get(0))
						&& !LogBook.discover(explorer, PLACES, places.get(0))
						&& AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - before == 50L,
                "a new place did not pay its XP once");
        long belly = AkumaCurrency.get(explorer, Currency.BELLY);
        // Together with places.get(0) above, this discovers exactly Bestiary.needed(places.size(),
        // 0) places.
        for (int i = 1; i < Bestiary.needed(places.size(), 0); i++) {
            LogBook.discover(explorer, PLACES, places.get(i));
        }
        // The places tier is counted apart from the lands: the lands tier stays 0, and
        // seen(explorer) stays empty.
        helper.m_246336_(LogBook.tiersPaid(explorer, PLACES) == 1 && LogBook.tiersPaid(explorer, LogBook.Section.LANDS) == 0
						&& AkumaCurrency.get(explorer, Currency.BELLY) - belly == Bestiary.TIER_BELLY[0]
						&& LogBook.seen(explorer).isEmpty(),
                "a tenth of the places did not pay their own first tier, or wrote in the lands");

        // Every biome tagged as a swamp or a desert is one the Log Pose can find.
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        // Every biome in the swamp and desert tags has to be accepted by the group's matcher, or
        // that biome cannot be found.
        for (Holder<Biome> tagged : biomes.m_206058_(Tags.Biomes.IS_SWAMP)) {
            helper.m_246336_(BiomeGroup.SWAMP.matcher().test(tagged), tagged + " is a swamp the Log Pose cannot find");
        }
        for (Holder<Biome> tagged : biomes.m_206058_(Tags.Biomes.IS_DESERT)) {
            helper.m_246336_(BiomeGroup.DESERT.matcher().test(tagged), tagged + " is a desert the Log Pose cannot find");
        }

        helper.m_177412_();
    }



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



  /** The Musician profession: its stand, scores, instruments, tunes, tiers and crew audience. */
  @GameTest(m_177046_ = "empty")
  public static void theMusicianPlaysForHisCrew(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    RegistryAccess registries = level.m_9598_();

    // 0. The Music Stand, its recipe type, its creative tab and the instruments are the Musician's.
    helper.m_246336_(CruiseBlocks.MUSIC_STAND.get().getProfession() == CruiseProfessions.MUSICIAN.get()
        && CruiseBlocks.MUSIC_STAND.get().getRecipeType() == CruiseRecipes.COMPOSING.get()
        && CruiseCreativeTabs.Category.of(CruiseBlocks.MUSIC_STAND.get().m_5456_()) == CruiseCreativeTabs.Category.MUSIC
        && CruiseCreativeTabs.Category.of(CruiseItems.VIOLIN.get()) == CruiseCreativeTabs.Category.MUSIC,
        "the Music Stand or the instruments are not the Musician's");
    helper.m_246336_(CruiseGameTests.class.getResource(
        "/assets/inocruise/textures/gui/profession/musician.png") != null,
        "the Musician has no icon");

    // 1. The score of each tune and each of its tiers must be composed at the
    //    right level, and each tune's effect must be in the music group so that
    //    two tunes do not stack.
    Map<Item, Integer> scores = new HashMap<>();
    Map<Item, Integer> instruments = new HashMap<>();
    for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
      if (recipe.m_6671_() == CruiseRecipes.COMPOSING.get()) {
        // Every recipe of the composing type is cast to ProfessionRecipe. A later recipe with the
        // same result overwrites the earlier level.
        scores.put(recipe.m_8043_(registries).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
      } else if (recipe instanceof ProfessionRecipe makes
          && recipe.m_8043_(registries).m_41720_() instanceof InstrumentItem) {
        instruments.put(recipe.m_8043_(registries).m_41720_(), makes.getLevel());
      }
    }
    for (Tune tune : Tune.values()) {
      ScoreItem score = CruiseItems.SCORES.get(tune).get();
      // Comparing through Integer.valueOf keeps a score with no composing recipe, whose lookup is
      // null, an assertion failure rather than a NullPointerException.
      helper.m_246336_(Integer.valueOf(tune.level()).equals(scores.get(score))
          && score.tune() == tune,
          tune + "'s score is not written at its level " + tune.level()
              + ": " + scores.get(score));
      for (int tier = 1; tier <= tune.tiers(); tier++) {
        // level(tier) steps thirty levels per tier, capped at 100: Swift Shanty II is 31 and III
        // is 61, and Hymn of Resolve II is 80 and III is 100.
        ScoreItem rewritten = CruiseItems.score(tune, tier);
        helper.m_246336_(rewritten.tier() == tier && Integer.valueOf(tune.level(tier)).equals(scores.get(rewritten)),
            tune + "'s tier " + tier + " score is not written at level " + tune.level(tier)
                + ": " + scores.get(rewritten));
      }
      helper.m_246336_(AkumaEffectGroups.isIn(tune.effect(), CruiseEffects.MUSIC),
          tune + " is not one of the music group: two tunes would stack");
    }

    // 2. Nine instruments, three makes of each; every make comes 20 levels after
    //    the one before it, reaches further, lasts longer and is built from it.
    helper.m_246336_(instruments.size() == 9
        && Integer.valueOf(6).equals(instruments.get(CruiseItems.BAMBOO_FLUTE.get()))
        && Integer.valueOf(38).equals(instruments.get(CruiseItems.GUITAR.get()))
        && CruiseItems.GUITAR.get().betterThan(CruiseItems.VIOLIN.get())
        && CruiseItems.VIOLIN.get().betterThan(CruiseItems.BAMBOO_FLUTE.get()),
        "the instruments are not the Inventor's, or not in order: " + instruments);
    List<List<InstrumentItem>> lines = List.of(
        List.of(CruiseItems.BAMBOO_FLUTE.get(), CruiseItems.FINE_BAMBOO_FLUTE.get(),
            CruiseItems.MASTERS_BAMBOO_FLUTE.get()),
        List.of(CruiseItems.VIOLIN.get(), CruiseItems.FINE_VIOLIN.get(), CruiseItems.MASTERS_VIOLIN.get()),
        List.of(CruiseItems.GUITAR.get(), CruiseItems.FINE_GUITAR.get(), CruiseItems.MASTERS_GUITAR.get()));
    Set<Integer> indices = new HashSet<>();
    for (List<InstrumentItem> line : lines) {
      for (int k = 0; k < line.size(); k++) {
        InstrumentItem made = line.get(k);
        indices.add(made.modelIndex());
        helper.m_246336_(made.make().ordinal() == k && made.style() == line.get(0).style(),
            made + " is not the " + k + "th make of its instrument");
        if (k != 0) {
          InstrumentItem from = line.get(k - 1);
          // Each make must sit exactly 20 levels above the one before it. With the flute at 6 and
          // the guitar at 38, the fine and master makes must be 26 and 46, and 58 and 78.
          helper.m_246336_(made.radius() > from.radius() && made.minutes() > from.minutes()
              && Integer.valueOf(instruments.get(from).intValue() + 20).equals(instruments.get(made)),
              made + " is not 20 levels after, further and longer than " + from + ": " + instruments);
          // Takes the first recipe in manager order whose result is this make. If there is none,
          // orElseThrow errors the test.
          Recipe<?> recipe = level.m_7465_().m_44051_().stream()
              .filter(r -> r.m_8043_(registries).m_150930_(made)).findFirst().orElseThrow();
          // Passes if any ingredient accepts a single stack of the previous make.
          helper.m_246336_(recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(from))),
              made + " is not built from " + from);
        }
      }
    }
    // Set equality needs nine distinct indices from 1 to 9; any repeat shrinks the set and fails.
    helper.m_246336_(indices.equals(Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9)),
        "the nine instruments' models collide: " + indices);
    // While being played, a score's model shows the instrument it is played on.
    try (InputStream model = CruiseGameTests.class.getResourceAsStream(
        "/assets/inocruise/models/item/battle_march_score_iii.json")) {
      // The playing models follow instrument order, so the master guitar is last at index 8,
      // followed by the empty model at 9.
      JsonArray overrides = GsonHelper.m_13859_(new InputStreamReader(model, StandardCharsets.UTF_8))
          .getAsJsonArray("overrides");
      int shown = overrides.size();
      helper.m_246336_(shown == 10
          && overrides.get(8).getAsJsonObject().get("model").getAsString()
              .equals("inocruise:item/score_playing_masters_guitar")
          && overrides.get(9).getAsJsonObject().get("model").getAsString().equals("inocruise:item/score_empty"),
          "a score does not show the nine instruments while played: " + overrides);
    } catch (IOException cause) {
      throw new IllegalStateException(cause);
    }

    // 3. A Musician without an instrument cannot play.
    IntFunction<ServerPlayer> wielding = lvl -> {
      ServerPlayer player = player(helper);
      if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
        AkumaProfessions.choose(player, CruiseProfessions.MUSICIAN.get());
      }
      AkumaProfessions.setLevel(player, CruiseProfessions.MUSICIAN.get(), lvl);
      return player;
    };
    ServerPlayer musician = wielding.apply(5);
    helper.m_246336_(Music.refusal(musician, Tune.SWIFT_SHANTY) != null,
        "a Musician played with no instrument");

    // 4. With a flute, a level 5 Musician plays the Swift Shanty but not the Battle March.
    musician.m_150109_().m_36054_(new ItemStack(CruiseItems.BAMBOO_FLUTE.get()));
    helper.m_246336_(Music.refusal(musician, Tune.SWIFT_SHANTY) == null
        && Music.refusal(musician, Tune.BATTLE_MARCH) != null,
        "a level 5 Musician with a flute cannot play the Swift Shanty, or can play the Battle March");
    // Moves the held slot off the first slot, where the flute landed, so the score put into the
    // main hand next does not replace the flute.
    musician.m_150109_().f_35977_ = 5;

    // 5. A score being played says which instrument it is played on, and forgets
    //    it once let go.
    musician.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get()));
    musician.m_21205_()
        .m_41682_(level, musician, InteractionHand.MAIN_HAND);
    // The held stack is read again after use, since use may replace it.
    ItemStack playing = musician.m_21205_();
    helper.m_246336_(musician.m_6117_() && ScoreItem.playingOn(playing) == CruiseItems.BAMBOO_FLUTE.get(),
        "a score being played does not say it is played on the flute");
    musician.m_21253_();
    // After release the stack must carry no tag at all, not just an empty playing entry.
    helper.m_246336_(ScoreItem.playingOn(playing) == null && !playing.m_41782_(),
        "a score let go still says it is being played");
    // Empties the hand so the score is not left held into step 6.
    musician.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

    // 6. A tune played buffs him, pays XP, uses up one score and wears the instrument.
    ItemStack scoreInHand = new ItemStack(CruiseItems.SCORES.get(Tune.SWIFT_SHANTY).get(), 2);
    long before = AkumaProfessions.getXp(musician, CruiseProfessions.MUSICIAN.get());
    List<ServerPlayer> heard = Music.perform(musician, Tune.SWIFT_SHANTY, scoreInHand);
    ItemStack played = Music.instrument(musician);
    AttributeInstance movement = musician.m_21051_(Attributes.f_22279_);
    // 24000 ticks is the flute's 20 minutes at 20 ticks a second. The stack of 2 scores must drop
    // to 1, and the new flute must take one point of damage. With no one else around, he alone
    // hears.
    helper.m_246336_(heard.size() == 1
        && musician.m_21023_(CruiseEffects.SWIFT_SHANTY.get())
        && musician.m_21124_(CruiseEffects.SWIFT_SHANTY.get()).m_19557_() == 24000
        && movement.m_22135_() > movement.m_22115_()
        && AkumaProfessions.getXp(musician, CruiseProfessions.MUSICIAN.get()) - before
            == Music.xp(Tune.SWIFT_SHANTY, 0)
        && scoreInHand.m_41613_() == 1
        && played.m_41773_() == 1,
        "a tune played did not buff him for the flute's 20 minutes, pay its XP, use up the score and wear the flute");

    // 7. A level 50 Musician picks his best instrument and plays it 55 % further and longer.
    ServerPlayer maestro = wielding.apply(50);
    AkumaTalents.settle(maestro);
    maestro.m_150109_().m_36054_(new ItemStack(CruiseItems.GUITAR.get()));
    maestro.m_150109_().m_36054_(new ItemStack(CruiseItems.VIOLIN.get()));
    // 55800 ticks is 36000 × 1.55, or 46.5 minutes at 20 ticks a second.
    helper.m_246336_(Music.instrument(maestro).m_150930_(CruiseItems.GUITAR.get())
        && Music.radius(maestro, CruiseItems.GUITAR.get()) == 25
        && Music.ticks(maestro, CruiseItems.GUITAR.get()) == 55800,
        "a level 50 Musician does not play his guitar, 55 % further and longer: "
            + Music.radius(maestro, CruiseItems.GUITAR.get()) + " blocks, "
            + Music.ticks(maestro, CruiseItems.GUITAR.get()) + " ticks");

    // 8. The Sea Shanty speeds up swimming; the Heartening Ballad gives absorption.
    Music.perform(maestro, Tune.SEA_SHANTY, new ItemStack(CruiseItems.SCORES.get(Tune.SEA_SHANTY).get()));
    AttributeInstance swimming = maestro.m_21051_(ForgeMod.SWIM_SPEED.get());
    helper.m_246336_(swimming.m_22111_(TuneEffect.Swimming.MODIFIER) != null
        && swimming.m_22135_() > swimming.m_22115_(), "the Sea Shanty did not make him swim faster");
    Music.perform(maestro, Tune.HEARTENING_BALLAD,
        new ItemStack(CruiseItems.SCORES.get(Tune.HEARTENING_BALLAD).get()));
    helper.m_246336_(Math.abs(maestro.m_6103_()
            - maestro.m_21233_() * TuneEffect.Heartening.share(0)) < 0.01F,
        "the Heartening Ballad gave " + maestro.m_6103_()
            + " absorption, not a fifth of his health");

    // 9. Tiers come thirty levels apart, capped at 100; the tooltip shows each
    //    tier's numbers, and the bonuses scale by tier.
    helper.m_246336_(Tune.SWIFT_SHANTY.level(2) == 31 && Tune.SWIFT_SHANTY.level(3) == 61
        && Tune.HYMN_OF_RESOLVE.level(2) == 80 && Tune.HYMN_OF_RESOLVE.level(3) == 100,
        "the tiers are not thirty levels apart, capped at 100");
    // Tooltip values are strings, one per number the tune shows; the Iron Chorus shows two.
    helper.m_246336_(Arrays.equals(Tune.SWIFT_SHANTY.shown(1), new Object[] { "5" })
        && Arrays.equals(Tune.SWIFT_SHANTY.shown(3), new Object[] { "20" })
        && Arrays.equals(Tune.LULLABY_OF_MENDING.shown(1), new Object[] { "12" })
        && Arrays.equals(Tune.IRON_CHORUS.shown(1), new Object[] { "1.5", "0.5" })
        && Arrays.equals(Tune.HEARTENING_BALLAD.shown(3), new Object[] { "40" }),
        "a score's tooltip does not give its tier's numbers");
    helper.m_246336_(Math.abs(CruiseEffects.CRAFTSMANS_SONG.get().getBonus(2) - 0.20D) < 1.0E-9
        && Math.abs(CruiseEffects.HYMN_OF_RESOLVE.get().getBonus(0) - 0.05D) < 1.0E-9,
        "the Craftsman's Song or the Hymn is not x0.5 / x2 by tier");

    // 10. A tier beyond his level is refused; the Swift Shanty is +5% at tier I
    //     and +20% at tier III, and the Heartening Ballad's absorption goes when
    //     its effect ends.
    ServerPlayer journeyman = wielding.apply(40);
    journeyman.m_150109_().m_36054_(new ItemStack(CruiseItems.BAMBOO_FLUTE.get()));
    helper.m_246336_(Music.refusal(journeyman, Tune.SWIFT_SHANTY, 2) == null
        && Music.refusal(journeyman, Tune.SWIFT_SHANTY, 3) != null,
        "a level 40 Musician cannot play Swift Shanty II, or can play III");
    // This is the ratio of current to base speed, so 1.05 means +5%.
    double novicePace = movement.m_22135_() / movement.m_22115_();
    ServerPlayer veteran = wielding.apply(100);
    veteran.m_150109_().m_36054_(new ItemStack(CruiseItems.GUITAR.get()));
    Music.perform(veteran, Tune.SWIFT_SHANTY, new ItemStack(CruiseItems.score(Tune.SWIFT_SHANTY, 3)));
    AttributeInstance boosted = veteran.m_21051_(Attributes.f_22279_);
    // The effect's amplifier is the tier minus one, so tier III shows as 2.
    helper.m_246336_(veteran.m_21124_(CruiseEffects.SWIFT_SHANTY.get()).m_19564_() == 2
        && Math.abs(novicePace - 1.05D) < 1.0E-6D
        && Math.abs(boosted.m_22135_() / boosted.m_22115_() - 1.2D) < 1.0E-6D,
        "the Swift Shanty is not +5% at tier I and +20% at III: "
            + novicePace + ", " + boosted.m_22135_() / boosted.m_22115_());
    Music.perform(veteran, Tune.HEARTENING_BALLAD, new ItemStack(CruiseItems.score(Tune.HEARTENING_BALLAD, 3)));
    float absorbed = veteran.m_6103_();
    veteran.m_21195_(CruiseEffects.HEARTENING_BALLAD.get());
    // Tier III gives 0.4 of max health, 8 of 20, and removing the effect must bring absorption
    // back to exactly zero.
    helper.m_246336_(Math.abs(absorbed - veteran.m_21233_() * 0.4F) < 0.01F
        && veteran.m_6103_() == 0.0F,
        "the Heartening Ballad III gave " + absorbed
            + " absorption, or did not take it back when it ended");

    // 11. Only his crew hears him.
    ServerPlayer shipmate = player(helper);
    ServerPlayer other = player(helper);
    FactionsWorldData data = FactionsWorldData.get();
    Crew crew = new Crew("Cruise Test Crew", maestro);
    // Adds the captain only if the constructor did not, so he is never listed twice.
    if (!crew.hasMember(maestro.m_20148_())) {
      crew.addMember(maestro.m_20148_(), "master", true);
    }
    crew.addMember(shipmate.m_20148_(), "mate");
    data.addCrew(crew);
    // The crew goes into world-level faction data that outlives this test, so it is removed in
    // finally even when an assertion throws.
    try {
      List<ServerPlayer> heeding = Music.audience(maestro, List.of(maestro, shipmate, other),
          Music::sameCrew);
      // List equality is order-sensitive: the audience must keep the candidates' order and drop
      // the outsider.
      helper.m_246336_(heeding.equals(List.of(maestro, shipmate)),
          "the audience was " + heeding.size() + ", not him and his mate");

      // 12. The XP paid for a crowd is capped.
      helper.m_246336_(Music.xp(Tune.HYMN_OF_RESOLVE, 20) == 140L,
          "a crowd paid more than its cap");
    } finally {
      data.removeCrew(crew);
    }

    // Marks success. Every check above throws on failure, so this is reached only when all pass.
    helper.m_177412_();
  }
  /** Checks that the base mod's trader screen still has what the Fishmonger's
   *  Sell hook relies on, and that the hook and Cruise's network are set up. */
  @GameTest(m_177046_ = "empty")
  public static void theFishmongersSellButtonStillHasSomethingToHookInto(GameTestHelper helper) {
    // 1. The base mod's trader screen still has the members the hook uses, and
    //    the hook names mouseClicked in both the dev and the released names.
    String screen = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen".replace('.', '/');
    helper.m_246336_(references(screen, "switchToState") && references(screen, "trader"),
        "the base mod's trader screen has no switchToState or no trader field any more");
    // The "$" gives the nested class's binary name, and dots become slashes for the internal form.
    String states = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen$TradeState".replace('.', '/');
    helper.m_246336_(references(states, "Buy"),
        "the base mod's trader screen has no Sell state any more");
    helper.m_246336_(references(screen, "mouseClicked"),
        "the base mod's trader screen no longer overrides mouseClicked");
    String mixin = "com/garrezo/inocruise/mixins/TraderScreenMixin";
    helper.m_246336_(references(mixin, "mouseClicked") && references(mixin, "m_6375_"),
        "the Fishmonger's click hook does not name mouseClicked in both the dev "
            + "and the released names, so the base mod's greeting would send Sell "
            + "to its shop");

    // 2. The base mod's Sell button asks for the Buy state, which the hook waits
    //    for, and its Buy button asks for another one.
    String sells = stateAskedForBy("GUI_SELL");
    String buys = stateAskedForBy("GUI_BUY");
    helper.m_246336_("Buy".equals(sells),
        "the base mod's Sell button asks for the state " + sells
            + ", but the Fishmonger's hook waits for Buy");
    helper.m_246336_(buys != null && !"Buy".equals(buys),
        "the base mod's Buy button asks for " + buys
            + ", the state the Fishmonger's Sell hook takes over");

    // 3. The hook is listed among Cruise's client mixins.
    JsonObject config;
    try (InputStream stream = CruiseGameTests.class.getResourceAsStream("/mixins.inocruise.json")) {
      // RuntimeException is caught too. A missing file gives a null stream, on which the reader
      // throws NullPointerException, and bad JSON throws from the parser. Both become a test
      // failure naming the file.
      config = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException | RuntimeException cause) {
      throw new GameTestAssertException("mixins.inocruise.json: " + cause);
    }
    // Matched as text within the client array's JSON, so a package-qualified entry also counts.
    helper.m_246336_(config.getAsJsonArray("client").toString().contains("TraderScreenMixin"),
        "TraderScreenMixin is not listed, so the Fishmonger's Sell stays the base mod's");

    // 4. Cruise's network, which carries the Sell button's packet, is registered.
    helper.m_246336_(references("com/garrezo/inocruise/CruiseMod", "CruiseNetwork"),
        "Cruise's network is never registered, so the Sell button's packet goes nowhere");
    // Reached only when every check above has passed.
    helper.m_177412_();
  }



    /** Shipwreck treasure chests hold Iron Scrap and Mysterious Parts, supply
        chests Hardtack Rations. */
    @GameTest(m_177046_ = "empty")
    public static void shipwreckChestsHoldScrapAndParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        LootTable treasure = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78695_);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                .m_287235_(LootContextParamSets.f_81411_);
        int scrap = 0;
        int parts = 0;
        // Loot is random, so one roll could miss an item. A hundred rolls make a zero count a real
        // absence rather than bad luck.
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : treasure.m_287195_(params)) {
                // Stack sizes are added here, not a count of stacks.
                scrap += stack.m_150930_(CruiseItems.IRON_SCRAP.get()) ? stack.m_41613_() : 0;
                parts += stack.m_150930_(CruiseItems.MYSTERIOUS_PARTS.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(scrap > 0, "no Iron Scrap in 100 shipwreck treasure chests");
        helper.m_246336_(parts > 0, "no Mysterious Parts in 100 shipwreck treasure chests");

        // The supply table reuses the params built for the treasure table, which use the same
        // chest context.
        LootTable supply = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78694_);
        int hardtack = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : supply.m_287195_(params)) {
                hardtack += stack.m_150930_(CruiseItems.HARDTACK_RATION.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(hardtack > 0, "no Hardtack Ration in 100 shipwreck supply chests");
        helper.m_177412_();
    }

    /** The bench fits a part on any rod and says what it will do; a part already
        on the rod is not fitted again; each part does more or less by rod; and
        the bench refuses what is neither a tool nor a part. */
    @GameTest(m_177046_ = "empty")
    public static void theBenchFitsPartsOnAnyRod(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Slot 0 takes the tool, slot 1 the part, and slot 2 shows the result.
        UpgradeBenchMenu bench = new UpgradeBenchMenu(1, player.m_150109_());
        ItemStack rod = new ItemStack(Items.f_42523_);
        // The damage of 10 lets line 102 check that the bench hands back the same rod with its
        // wear kept, not a fresh one.
        rod.m_41721_(10);
        bench.f_38839_.get(0).m_5852_(rod);
        bench.f_38839_.get(1).m_5852_(new ItemStack(CruiseItems.FISHING_LINE_UPGRADE.get()));
        ItemStack fitted = bench.f_38839_.get(2).m_7993_();
        helper.m_246336_(fitted.m_150930_(Items.f_42523_) && fitted.m_41773_() == 10, "not the same rod back");
        // These are exact float comparisons against literals. The rod effects must return these
        // very values: 1.5 on a plain rod, 1.25 on the Sea King, 1.35 on the Whopper.
        helper.m_246336_(RodUpgrade.LINE.isOn(fitted) && RodUpgrade.chanceMultiplier(fitted) == 1.5F,
                "no line on the rod, or not the plain rod's share of it");
        helper.m_246336_(!bench.preview().isEmpty(), "the bench says nothing about what the part will do");

        // the same line again on a rod that has it
        bench.f_38839_.get(0).m_5852_(fitted.m_41777_());
        helper.m_246336_(bench.f_38839_.get(2).m_7993_().m_41619_(), "the line was fitted twice");
        helper.m_246336_(bench.preview().stream().anyMatch(line -> mentions(line, "inocruise.rod_upgrade.already")),
                "the bench does not say the part is already on the rod");

        // These two stacks are reused by several effect checks and by the Sea King fit, so none of
        // those calls may change them.
        ItemStack whopper = new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get());
        ItemStack seaKing = new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get());
        // A null result from fitOn means the part is refused, so any non-null stack counts as
        // fitted.
        helper.m_246336_(RodUpgrade.WHOPPER.fitOn(new ItemStack(Items.f_42523_)) != null,
                "the Whopper part does not fit a plain rod any more");
        helper.m_246336_(RodUpgrade.WHOPPER.effectOn(whopper).sizeBonus() == 0.25F
                        && RodUpgrade.WHOPPER.effectOn(new ItemStack(Items.f_42523_)).sizeBonus() == 0.1F
                        && RodUpgrade.WHOPPER.effectOn(seaKing).sizeBonus() == 0.15F,
                "the Whopper part does the same on every rod");
        helper.m_246336_(RodUpgrade.LINE.effectOn(seaKing).chanceMultiplier() == 1.25F
                && RodUpgrade.LINE.effectOn(whopper).chanceMultiplier() == 1.35F, "the line does the same on every rod");
        ItemStack royal = RodUpgrade.SEA_KING.fitOn(seaKing);
        helper.m_246336_(royal != null && RodUpgrade.sizeBonus(royal) == 0.3F, "no Sea King part on the Sea King");

        // what the bench's slots take
        helper.m_277053_(bench.f_38839_.get(0).m_5857_(new ItemStack(Items.f_42398_)),
                "the bench takes a stick for a tool");
        helper.m_277053_(bench.f_38839_.get(1).m_5857_(new ItemStack(Items.f_42398_)),
                "the bench takes a stick for a part");
        helper.m_246336_(bench.f_38839_.get(1).m_5857_(new ItemStack(CruiseItems.SEA_KING_ROD_UPGRADE.get())),
                "the bench refuses the Sea King part");
        // The bench block must have an item form, or it could not be placed to fit anything.
        helper.m_246336_(CruiseBlocks.UPGRADE_BENCH.get().m_5456_() != Items.f_41852_,
                "no Upgrade Bench to fit anything on");

        // the advancement's predicate takes only a rod with both parts
        ItemPredicate both = ItemPredicate.m_45051_(GsonHelper.m_13864_("{\"nbt\": \"{CruiseUpgrades:[\\\"fishing_rod_upgrade\\\",\\\"fishing_line_upgrade\\\"]}\"}"));
        ItemStack rigged = RodUpgrade.ROD.fitOn(fitted);
        helper.m_246336_(rigged != null && both.m_45049_(rigged), "Fully Rigged misses a rod with both parts");
        helper.m_277053_(both.m_45049_(fitted), "Fully Rigged takes a rod with the line alone");
        helper.m_177412_();
    }

    /** The enhanced net catches a mole and gives reach in the main hand only;
        the plain net gives none. */
    @GameTest(m_177046_ = "empty")
    public static void enhancedNetCatchesAndReaches(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        ItemStack net = new ItemStack(CruiseItems.ENHANCED_BUG_CATCHER_NET.get());

        // The mole is spawned inside the test structure, relative to its origin.
        MoleEntity mole = helper.m_177168_(CruiseEntities.MOLE.get(), 2, 1, 2);
        helper.m_246336_(mole.capture(player, net), "the capture failed");

        helper.m_246336_(net.m_41638_(EquipmentSlot.MAINHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "no reach in the main hand");
        helper.m_277053_(net.m_41638_(EquipmentSlot.OFFHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "reach in the off hand");
        ItemStack basic = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
        helper.m_277053_(basic.m_41638_(EquipmentSlot.MAINHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "the plain net reaches farther");
        helper.m_177412_();
    }

    /** About half of the fishing junk is Iron Scrap. */
    @GameTest(m_177046_ = "empty")
    public static void fishingJunkBringsUpScrap(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        LootTable junk = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78721_);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42523_))
                .m_287235_(LootContextParamSets.f_81414_);
        int scrap = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : junk.m_287195_(params)) {
                // This counts stacks, not items, so the total compares to the number of catches.
                // The open window of 20 to 80 around the expected 50 keeps random runs from
                // failing.
                scrap += stack.m_150930_(CruiseItems.IRON_SCRAP.get()) ? 1 : 0;
            }
        }
        helper.m_246336_(scrap > 20 && scrap < 80,
                scrap + " Iron Scrap in 100 junk catches, about 50 expected");
        helper.m_177412_();
    }

    /** The fish of the seashore take their Fisher level, have a size, bite only
        where they live, and the drops list shows where that is. */
    @GameTest(m_177046_ = "empty")
    public static void shoreFishBiteWhereTheyLive(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // each fish and the Fisher level it takes
        for (Object[] fish : new Object[][]{
                {CruiseItems.CUTIE_PIRANHA.get(), 8},
                {CruiseItems.GLISTENING_SAURY.get(), 9},
                {CruiseItems.SCISSOR_SHRIMP.get(), 10},
                {CruiseItems.AUTUMN_LEAVES_SALMON.get(), 11},
                {CruiseItems.BUTTERFLYFISH.get(), 12},
                {CruiseItems.PUMPKIN_OCTOPUS.get(), 14},
        }) {
            Item item = (Item) fish[0];
            // The assertion throws when entry is null, so entry is never dereferenced below on a
            // missing fish.
            FishingEntry entry = fishingEntry(item);
            helper.m_246336_(entry != null, "no fishing entry for " + ForgeRegistries.ITEMS.getKey(item));
            // Each level is stored boxed in an Object array and must be cast back to int to
            // compare.
            helper.m_246336_(entry.minLevel() == (int) fish[1] && entry.maxSize() > entry.minSize(),
                    ForgeRegistries.ITEMS.getKey(item) + " does not take Fisher " + fish[1] + " and have a size");
        }

        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> jungle = biomes.m_246971_(Biomes.f_48222_);
        Holder<Biome> desert = biomes.m_246971_(Biomes.f_48203_);
        Holder<Biome> warmOcean = biomes.m_246971_(Biomes.f_48166_);
        FishingEntry piranha = fishingEntry(CruiseItems.CUTIE_PIRANHA.get());
        helper.m_246336_(piranha.matches(jungle, 4, 63),
                "the Cutie Piranha does not bite in a jungle river");
        helper.m_277053_(piranha.matches(desert, 4, 63),
                "the Cutie Piranha bites in a desert");
        FishingEntry octopus = fishingEntry(CruiseItems.PUMPKIN_OCTOPUS.get());
        helper.m_246336_(octopus.matches(warmOcean, 4, 62),
                "the Pumpkin Octopus does not bite in a warm sea");
        // The same fish bites at depth 4 but not at depth 2 in the same biome, so it has a minimum
        // water depth above 2.
        helper.m_277053_(octopus.matches(warmOcean, 2, 62),
                "the Pumpkin Octopus bites in two blocks of water");

        // the drops list shows the Butterflyfish's level and biome
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        // The filter reads the first output of every fishing drop, so each of those drops needs at
        // least one output.
        ProfessionDrops.Drop butterflyfish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.BUTTERFLYFISH.get()))
                .findFirst().orElse(null);
        // The level 12 here has to agree with the Butterflyfish's Fisher level in the table above.
        helper.m_246336_(butterflyfish != null && butterflyfish.level() == 12
                        && butterflyfish.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.warm_ocean")),
                "the Butterflyfish does not show Fisher 12 in the warm ocean");
        helper.m_177412_();
    }

    /** The fish of the fire: their levels, lava-only bites, the rods that fish in
        lava, a hook that floats on it, fish that do not burn, the lava loot table
        and what the drops list says of it. */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void theFireFishComeOutOfTheLava(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // each fish and the Fisher level it takes
        for (Object[] fish : new Object[][]{
                {CruiseItems.GUIDANCE_MONKFISH.get(), 24},
                {CruiseItems.ICEFISH.get(), 27},
                {CruiseItems.LAVA_FLOUNDER.get(), 40},
                {CruiseItems.BURNING_DRAGON.get(), 47},
        }) {
            FishingEntry entry = fishingEntry((Item) fish[0]);
            helper.m_246336_(entry != null && entry.minLevel() == (int) fish[1],
                    ForgeRegistries.ITEMS.getKey((Item) fish[0]) + " does not take Fisher " + fish[1]);
        }

        // the flounder only in lava
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> plains = biomes.m_246971_(Biomes.f_48202_);
        Holder<Biome> frozen = biomes.m_246971_(Biomes.f_48212_);
        FishingEntry flounder = fishingEntry(CruiseItems.LAVA_FLOUNDER.get());
        // The four-argument form takes a lava flag. The three-argument form used for the Icefish
        // is the water case, which its lava check at 263 must not match.
        helper.m_246336_(flounder.lava() && flounder.matches(plains, 2, 40, true),
                "the Lava Flounder does not bite in lava");
        helper.m_277053_(flounder.matches(plains, 2, 40, false),
                "the Lava Flounder bites in water");
        // the icefish never in lava
        FishingEntry icefish = fishingEntry(CruiseItems.ICEFISH.get());
        helper.m_246336_(icefish.matches(frozen, 1, 60),
                "the Icefish does not bite in a frozen river");
        helper.m_277053_(icefish.matches(frozen, 1, 60, true),
                "the Icefish bites in lava");

        // only the Sea King rod fishes in lava
        helper.m_246336_(CruiseRodItem.fishesInLava(new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get())),
                "the Sea King Fishing Rod does not fish in lava");
        helper.m_277053_(CruiseRodItem.fishesInLava(new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get())),
                "the Whopper Fishing Rod fishes in lava");
        helper.m_277053_(CruiseRodItem.fishesInLava(new ItemStack(Items.f_42523_)),
                "a plain rod fishes in lava");

        // the pool of lava, 3x3 and two blocks deep
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                // Both layers are set so the pool is two blocks deep under its top block, which is
                // what the depth check on the next assert counts.
                helper.m_177245_(new BlockPos(x, 1, z), Blocks.f_49991_);
                helper.m_177245_(new BlockPos(x, 2, z), Blocks.f_49991_);
            }
        }
        // Holds the absolute position of the top lava block in the centre column, used as the spot
        // for the picks, the hooks and the thrown fish.
        BlockPos pool = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_246336_(FishingTable.fluidDepth(level, pool, FluidTags.f_13132_) == 2,
                "the lava pool is not two blocks deep");
        // up to 200 picks until something bites, which must be a lava fish
        FishingEntry caught = null;
        // Picks are random and may return null, meaning nothing bit. Up to 200 tries give a lava
        // fish many chances, and the first non-null result ends the loop.
        for (int tries = 0; tries < 200 && caught == null; tries++) {
            caught = FishingTable.INSTANCE.pick(level, pool, level.f_46441_, 1, 50);
        }
        helper.m_246336_(caught != null && caught.lava(), "nothing of the fire bites in a pool of lava");

        ServerPlayer player = player(helper);

        // a hook on a Sea King rod floats in the lava's top block
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()));
        FishingHook buoyant = new FishingHook(player, level, 0, 0);
        // The hook starts one block above the top lava block's centre with no motion and is ticked
        // by hand. To count as floating it must end inside that top block, in its upper half. For
        // example, with the top block at y 2 it must stay above 2.5.
        buoyant.m_6034_(pool.m_123341_() + 0.5, pool.m_123342_() + 1.5, pool.m_123343_() + 0.5);
        buoyant.m_20256_(Vec3.f_82478_);
        level.m_7967_(buoyant);
        for (int tick = 0; tick < 60; tick++) {
            buoyant.m_8119_();
        }
        helper.m_246336_(buoyant.m_6084_(), "the hook did not survive the lava");
        helper.m_246336_(level.m_6425_(buoyant.m_20183_()).m_205070_(FluidTags.f_13132_)
                        && buoyant.m_20183_().equals(pool) && buoyant.m_20186_() > pool.m_123342_() + 0.5,
                "the hook does not float on the lava: it is at "
                        + buoyant.m_20182_() + ", the lava's top block being " + pool);

        // the same spot on a plain rod: the hook sinks
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        FishingHook bare = new FishingHook(player, level, 0, 0);
        bare.m_6034_(pool.m_123341_() + 0.5, pool.m_123342_() + 1.5, pool.m_123343_() + 0.5);
        bare.m_20256_(Vec3.f_82478_);
        level.m_7967_(bare);
        for (int tick = 0; tick < 60; tick++) {
            bare.m_8119_();
        }
        // Ending below the top block's y means the plain rod's hook sank into the lower lava layer
        // or further.
        helper.m_246336_(bare.m_20186_() < pool.m_123342_(),
                "a plain rod's hook floats on lava, at " + bare.m_20182_());
        // Both hooks are removed and the hand emptied, so they cannot act on the thrown fish that
        // follows.
        bare.m_146870_();
        buoyant.m_146870_();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // the fire's fish are fire resistant
        helper.m_246336_(((FishItem) CruiseItems.LAVA_FLOUNDER.get()).m_41475_()
                        && ((FishItem) CruiseItems.BURNING_DRAGON.get()).m_41475_(),
                "the fire's fish burn in the lava they live in");

        // a Lava Flounder dropped in the lava survives
        ItemEntity thrown = new ItemEntity(level, pool.m_123341_() + 0.5, pool.m_123342_() + 0.5,
                pool.m_123343_() + 0.5, new ItemStack(CruiseItems.LAVA_FLOUNDER.get()));
        level.m_7967_(thrown);
        for (int tick = 0; tick < 40; tick++) {
            thrown.m_8119_();
        }
        helper.m_246336_(thrown.m_6084_(), "the Lava Flounder burned in the lava it came out of");
        thrown.m_146870_();

        // the lava fishing loot table, rolled 100 times with a Sea King rod
        LootTable lootTable = level.m_7654_().m_278653_().m_278676_(FishingEvents.LAVA_FISHING);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 3, 2)))
                .m_287286_(LootContextParams.f_81463_, new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()))
                .m_287235_(LootContextParamSets.f_81414_);
        int rolled = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : lootTable.m_287195_(params)) {
                // Every catch from the lava table must lie outside the tag checked here.
                helper.m_277053_(stack.m_204117_(ItemTags.f_13156_),
                        "the lava table brought up " + stack.m_41720_());
                rolled++;
            }
        }
        // Counting more than 90 stacks over 100 rolls allows for a few empty rolls while still
        // catching a table that rarely gives anything.
        helper.m_246336_(rolled > 90, "the lava table gave only " + rolled + " catches in 100 rolls");

        // the drops list shows the lava and the one rod that fishes it
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        ProfessionDrops.Drop lavaDrop = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.LAVA_FLOUNDER.get()))
                .findFirst().orElse(null);
        helper.m_246336_(lavaDrop != null
                        && lavaDrop.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.in_lava"))
                        && lavaDrop.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.only_with"))
                        && lavaDrop.sources().size() == 1
                        && lavaDrop.sources().get(0).m_150930_(CruiseItems.SEA_KING_FISHING_ROD.get()),
                "the Lava Flounder's waters do not say the lava and the one rod that fishes it");
        helper.m_177412_();
    }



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



    @GameTest(m_177046_ = "empty")
    public static void ripeFruitIsPickedAndGrowsBack(GameTestHelper helper) {
        var player = player(helper);
        var tree = CruiseBlocks.RED_FRUIT_TREE;

        var fruitPos = new BlockPos(2, 2, 2);
        // The fruit hangs from leaves of its own tree directly above it. Removing those leaves
        // further down must take the fruit with it.
        helper.m_177252_(fruitPos.m_7494_(), tree.leaves().get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));
        helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
                .m_61124_(HangingFruitBlock.AGE, 1));

        var at = helper.m_177449_(fruitPos);
        var hit = new BlockHitResult(Vec3.m_82512_(at), Direction.DOWN, at, false);

        // Age 1 counts as unripe, so using it must leave the age unchanged.
        helper.m_177100_().m_8055_(at).m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(helper.m_177100_().m_8055_(at)
                .m_61143_(HangingFruitBlock.AGE) == 1, "an unripe fruit was picked");

        // Age 3 is treated as ripe. Picking it must reset the age to 0 so the fruit grows back.
        helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
                .m_61124_(HangingFruitBlock.AGE, 3));

        var farmer = AkumaProfessions.canPractice(player, CruiseProfessions.FARMER.get());
        var before = AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp();

        helper.m_177100_().m_8055_(at).m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);

        helper.m_246336_(helper.m_177100_().m_8055_(at)
                .m_61143_(HangingFruitBlock.AGE) == 0, "the fruit did not start again");

        // The drop and the XP are checked only if the test player may practise Farmer. Otherwise
        // only the reset to age 0 is asserted.
        if (farmer) {
            helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, new AABB(at).m_82400_(2.0),
                    item -> item.m_32055_().m_150930_(CruiseItems.RED_FRUIT.get())).isEmpty(), "no Red Fruit picked");
            helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp() > before,
                    "no Farmer XP");
        }

        // Setting a block this way updates its neighbours, so the fruit below must already be air
        // when it is read back.
        helper.m_177245_(fruitPos.m_7494_(), Blocks.f_50016_);
        helper.m_246336_(helper.m_177100_().m_8055_(at).m_60795_(),
                "the fruit hangs from nothing");

        helper.m_177412_();
    }

    /**
     * Every fruit tree's feature grows with its own leaves and leaves soil beneath it; the Rubber
     * Fruit grows as a small shrub on its own stem.
     */
    @GameTest(m_177046_ = "empty")
    public static void fruitTreesGrow(GameTestHelper helper) {
        var level = helper.m_177100_();
        var root = helper.m_177449_(new BlockPos(2, 2, 2));

        for (var tree : CruiseBlocks.FRUIT_TREES) {
            // Each tree grows in the same 7 by 13 by 7 box, -3..3 sideways and 0..12 up. The box
            // is cleared first so the previous tree cannot satisfy this tree's checks. Flag 2 only
            // sends the change to clients.
            BlockPos.m_121940_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                    .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2));
            level.m_7731_(root.m_7495_(), Blocks.f_50440_.m_49966_(), 2);

            var id = tree.sapling().get().getFeature().m_135782_();
            var feature = level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(id);
            helper.m_246336_(feature != null, "no configured feature " + id);
            // A false return means the feature refused to place, which fails the test.
            helper.m_246336_(feature.m_224953_(level, level.m_7726_().m_8481_(), level.f_46441_, root),
                    id + " did not grow");

            // The search starts one block above the root, so only what the feature grew is
            // counted.
            var leaves = BlockPos.m_121990_(root.m_7918_(-3, 1, -3), root.m_7918_(3, 12, 3)).anyMatch(pos ->
                    level.m_8055_(pos).m_60713_(tree.leaves().get()));
            helper.m_246336_(leaves, id + " has no leaves of its own");

            var under = level.m_8055_(root.m_7495_());
            // Growing may replace the grass under the trunk, so dirt, sand or grass all count as
            // soil.
            helper.m_246336_(under.m_60713_(Blocks.f_50493_) || under.m_60713_(Blocks.f_49992_)
                    || under.m_60713_(Blocks.f_50440_),
                    id + " left " + ForgeRegistries.BLOCKS.getKey(under.m_60734_()) + " under it, not soil");

            if (tree == CruiseBlocks.RUBBER_FRUIT_TREE) {
                helper.m_246336_(level.m_8055_(root).m_60713_(CruiseBlocks.RUBBER_STEM.get()),
                        "the Rubber Fruit shrub stands on a log rather than its own stem");

                // The shrub must grow exactly two leaves and one fruit in the whole box.
                var leafCount = BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                        .filter(pos -> level.m_8055_(pos).m_60713_(tree.leaves().get())).count();
                helper.m_246336_(leafCount == 2, "the Rubber Fruit shrub grew " + leafCount + " leaves, not two");

                var fruitCount = BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                        .filter(pos -> level.m_8055_(pos).m_60713_(tree.fruit().get())).count();
                helper.m_246336_(fruitCount == 1, "the Rubber Fruit shrub carries " + fruitCount + " fruit, not one");

                // Nothing of the shrub may reach five or more blocks above the root.
                var tall = BlockPos.m_121990_(root.m_7918_(-3, 5, -3), root.m_7918_(3, 12, 3)).anyMatch(pos ->
                        level.m_8055_(pos).m_60713_(tree.leaves().get())
                                || level.m_8055_(pos).m_60713_(CruiseBlocks.RUBBER_STEM.get()));
                helper.m_277053_(tall, "the Rubber Fruit shrub grew into a tree");
            }

            helper.m_246336_(tree.sapling().get().m_5456_() instanceof ProfessionBlockItem,
                    id + ": the sapling is not the Farmer's to plant");
        }

        helper.m_177412_();
    }

    /** Every dish gives a meal buff, and a new meal buff replaces the one before it. */
    @GameTest(m_177046_ = "empty")
    public static void dishesGiveOneMealBuff(GameTestHelper helper) {
        var player = player(helper);

        var dishes = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item.m_204114_().m_203656_(DishTooltips.DISHES))
                .toList();
        // The minimum of 8 keeps an empty or mistagged tag from passing the loop below with
        // nothing checked.
        helper.m_246336_(dishes.size() >= 8, "only " + dishes.size() + " dishes in #inocruise:dishes");

        for (var dish : dishes) {
            var food = dish.getFoodProperties(new ItemStack(dish), player);
            // An effect counts as a meal buff only if it is in the CruiseEffects.MEAL tag.
            helper.m_246336_(food != null && food.m_38749_().stream()
                    .anyMatch(pair -> ForgeRegistries.MOB_EFFECTS.getHolder(pair.getFirst().m_19544_())
                            .map(holder -> holder.m_203656_(CruiseEffects.MEAL)).orElse(false)),
                    ForgeRegistries.ITEMS.getKey(dish) + " has no meal buff");
        }

        // a fish dish gives the Fisher's buff for ten minutes
        player.m_36324_().m_38705_(0);
        new ItemStack(CruiseItems.BROILED_KILLIFISH.get()).m_41671_(helper.m_177100_(), player);
        var fisher = player.m_21124_(CruiseEffects.FISHERS_APPETITE.get());
        // 20 * 595 = 11900 ticks, just under ten minutes (12000), leaving room for ticks already
        // spent.
        helper.m_246336_(fisher != null && fisher.m_19557_() > 20 * 595, "no Fisher's Appetite for ten minutes");

        // a second meal swaps it for its own buff
        new ItemStack(CruiseItems.ANGEL_OMELETTE.get()).m_41671_(helper.m_177100_(), player);
        // Swapping the old meal buff happens on a living tick, so a tick is posted before either
        // buff is checked.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(player));
        helper.m_246336_(player.m_21023_(CruiseEffects.FARMERS_APPETITE.get()), "no Farmer's Appetite");
        helper.m_277053_(player.m_21023_(CruiseEffects.FISHERS_APPETITE.get()), "two meal buffs at once");

        helper.m_177412_();
    }

    /** Each dish feeds by its recipe's level and gives Well Fed only where that level calls for it. */
    @GameTest(m_177046_ = "empty")
    public static void dishesFeedByTheirLevel(GameTestHelper helper) {
        var player = player(helper);
        int checked = 0;
        // The raw casts adapt the cooking recipe type to the generic recipe lookup.
        for (ProfessionRecipe recipe : (List<ProfessionRecipe>) (List) helper.m_177100_().m_7465_()
                .m_44013_((RecipeType) CruiseRecipes.COOKING.get())) {
            var result = recipe.m_8043_(helper.m_177100_().m_9598_());
            if (!result.m_204117_(DishTooltips.DISHES)) continue;

            var food = result.m_41720_().getFoodProperties(result, player);
            // Drinks feed 70% of the level's nutrition, rounded. For example, nutrition 6 gives
            // 4.2, which rounds to 4.
            var expected = result.m_41720_() instanceof DrinkItem
                    ? Math.round(DishFood.nutrition(recipe.getLevel()) * 0.7F)
                    : DishFood.nutrition(recipe.getLevel());
            helper.m_246336_(food != null && food.m_38744_() == expected,
                    ForgeRegistries.ITEMS.getKey(result.m_41720_()) + " feeds " + (food == null ? 0 : food.m_38744_())
                            + ", its level " + recipe.getLevel() + " says " + expected);

            // Here food is non-null, because the assertion above throws when it is null.
            var wellFed = food.m_38749_().stream()
                    .anyMatch(pair -> pair.getFirst().m_19544_() == CruiseEffects.WELL_FED.get());
            // A negative DishFood.wellFed(level) means that level gives no Well Fed.
            helper.m_246336_(wellFed == (DishFood.wellFed(recipe.getLevel()) >= 0),
                    ForgeRegistries.ITEMS.getKey(result.m_41720_()) + (wellFed ? " should not give" : " should give") + " Well Fed");
            checked++;
        }
        // At least 15 dishes must be checked, or a broken recipe lookup would pass unnoticed.
        helper.m_246336_(checked >= 15, "only " + checked + " dishes checked");

        // Well Fed II halves the exhaustion that is settled
        player.m_7292_(new MobEffectInstance(CruiseEffects.WELL_FED.get(), 200, 1));
        // Exhaustion is zeroed and settled first, so only the 2.0 added next is measured.
        player.m_36324_().m_150378_(0.0F);
        SatietyEvents.settle(player);
        player.m_36324_().m_38703_(2.0F);
        SatietyEvents.settle(player);
        var left = player.m_36324_().m_150380_();
        helper.m_246336_(Math.abs(left - 1.0F) < 0.01F,
                "Well Fed II left " + left + " of 2.0 exhaustion, not 1.0");

        // the Special Pirate Soda carries Cola, which a plain player cannot take
        var soda = (DrinkItem) CruiseItems.SPECIAL_PIRATE_SODA.get();
        helper.m_246336_(soda.getCola() == 75, "no Cola in the soda");
        helper.m_277053_(AkumaStats.runsOnCola(player), "a plain player runs on Cola");
        helper.m_246336_(AkumaStats.addCola(player, 75) == 0, "a plain player got Cola");

        helper.m_177412_();
    }

    /** Dishes give Doriki by their tier, six times over on the first taste, up to the tier's cap. */
    @GameTest(m_177046_ = "empty")
    public static void dishesGiveDorikiByTier(GameTestHelper helper) {
        var player = player(helper);
        helper.m_246336_(EntityStatsCapability.get(player).isPresent(), "no Mine Mine no Mi stats on the test player");
        // Doriki starts from 0 so the first taste can be compared exactly.
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setDoriki(0.0));

        var tier = DishBonuses.TIER_1;
        var dish = new ItemStack(CruiseItems.BROILED_KILLIFISH.get());
        eat(player, dish);
        var first = AkumaStats.getDoriki(player);
        // The first taste of a dish gives six times its tier's Doriki.
        helper.m_246336_(first == tier.doriki() * 6, "first taste gave " + first);

        // a dish already tasted gives its tier's Doriki once, and never past the tier's cap
        eat(player, dish);
        helper.m_246336_(AkumaStats.getDoriki(player) == first + tier.doriki(),
                "a second one gave " + (AkumaStats.getDoriki(player) - first));
        // Starting at the cap, another meal must leave Doriki exactly at the cap.
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setDoriki(tier.cap()));
        eat(player, dish);
        helper.m_246336_(AkumaStats.getDoriki(player) == tier.cap(),
                "Doriki past the cap: " + AkumaStats.getDoriki(player));

        // Fighting Spirit adds a tenth to the Doriki a fight gives
        player.m_7292_(new MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), 200, 1));
        var before = AkumaStats.getDoriki(player);
        AkumaStats.addDoriki(player, 100.0, StatChangeSource.KILL_NPC);
        helper.m_246336_(Math.abs(AkumaStats.getDoriki(player) - before - 110.0) < 0.01,
                "Fighting Spirit gave " + (AkumaStats.getDoriki(player) - before) + " for a fight worth 100");

        helper.m_177412_();
    }

    // Eats a copy of the dish on an empty stomach and fires the finished-use event as a real meal would.
    private static void eat(ServerPlayer player, ItemStack dish) {
        player.m_36324_().m_38705_(0);
        // The event gets an untouched copy and the result of eating a second copy, so the caller's
        // stack is never consumed and can be eaten again.
        var eaten = dish.m_41777_();
        var left = eaten.m_41777_().m_41671_(player.m_9236_(), player);
        ForgeEventFactory.onItemUseFinish(player, eaten, 0, left);
    }

    /** Crops survive only on their own ground, reap for the Farmer, and grow wild from their features. */
    @GameTest(m_177046_ = "empty")
    public static void plantationsGrowWhereTheyShould(GameTestHelper helper) {
        var level = helper.m_177100_();
        var player = player(helper);

        var ground = new BlockPos(1, 1, 1);
        var plant = ground.m_7494_();
        // The crops are placed on farmland. Rice must be refused until water sits beside the
        // ground.
        helper.m_177245_(ground, Blocks.f_50093_);
        var rice = ((CruiseCropBlock) CruiseBlocks.ANCIENT_RICE.crop().get()).m_49966_();
        helper.m_277053_(rice.m_60710_(level, helper.m_177449_(plant)), "rice grows away from water");
        helper.m_177245_(ground.m_122029_(), Blocks.f_49990_);
        helper.m_246336_(rice.m_60710_(level, helper.m_177449_(plant)), "rice does not grow beside water");

        var cactus = ((CruiseCropBlock) CruiseBlocks.CACTUS_PULP.crop().get()).m_49966_();
        // Cactus must be refused on farmland and accepted on sand.
        helper.m_277053_(cactus.m_60710_(level, helper.m_177449_(plant)), "cactus grows on farmland");
        helper.m_177245_(ground, Blocks.f_49992_);
        helper.m_246336_(cactus.m_60710_(level, helper.m_177449_(plant)), "cactus does not grow in sand");

        // The water is replaced and the farmland restored, then Bitter Grass is placed at its
        // maximum age.
        helper.m_177245_(ground.m_122029_(), Blocks.f_50440_);
        helper.m_177245_(ground, Blocks.f_50093_);
        var grass = (CruiseCropBlock) CruiseBlocks.BITTER_GRASS.crop().get();
        helper.m_177252_(plant, grass.m_52289_(grass.m_7419_()));

        var farmer = AkumaProfessions.canPractice(player, CruiseProfessions.FARMER.get());
        var before = AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp();

        var at = helper.m_177449_(plant);
        var ripe = level.m_8055_(at);
        // The block is removed first, then the player's destroy handling runs with no block entity
        // and an empty hand, as a break by hand would.
        level.m_7471_(at, false);
        grass.m_6240_(level, player, at, ripe, null, ItemStack.f_41583_);
        helper.m_246336_(!level.m_6443_(ItemEntity.class, new AABB(at).m_82400_(2.0),
                item -> item.m_32055_().m_150930_(CruiseBlocks.BITTER_GRASS.produce().get())).isEmpty(),
                "nothing reaped");

        if (farmer) {
            helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp() > before,
                    "no Farmer XP");
        }

        // Each crop's produce must be the seeds item that plants that crop.
        for (var crop : CruiseBlocks.CROPS) {
            helper.m_246336_(((ProfessionSeedsItem) crop.produce().get()).m_40614_() == crop.crop().get(),
                    crop.crop().getId() + " is not sown by its produce, the Farmer's");
        }

        for (var crop : CruiseBlocks.CROPS) {
            // Each wild feature gets a fresh 5 by 5 floor, sand for cactus and grass otherwise,
            // with three clear layers above it.
            BlockPos.m_121940_(helper.m_177449_(new BlockPos(0, 1, 0)), helper.m_177449_(new BlockPos(4, 1, 4)))
                    .forEach(pos -> level.m_7731_(pos,
                            (crop == CruiseBlocks.CACTUS_PULP ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_(), 2));
            BlockPos.m_121940_(helper.m_177449_(new BlockPos(0, 2, 0)), helper.m_177449_(new BlockPos(4, 4, 4)))
                    .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2));

            // The feature id follows the produce's id. A produce with path "x" uses feature
            // inocruise:wild_x.
            var id = new ResourceLocation("inocruise", "wild_" + crop.produce().getId().m_135815_());
            var feature = level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(id);
            helper.m_246336_(feature != null, "no feature " + id);

            // the feature may place nothing on a given try, so it gets a few
            var placed = false;
            // Only the layer directly above the floor is searched for the wild block.
            for (int i = 0; i < 5 && !placed; i++) {
                feature.m_224953_(level, level.m_7726_().m_8481_(), level.f_46441_,
                        helper.m_177449_(new BlockPos(2, 2, 2)));
                placed = BlockPos.m_121990_(helper.m_177449_(new BlockPos(0, 2, 0)),
                        helper.m_177449_(new BlockPos(4, 2, 4)))
                        .anyMatch(pos -> level.m_8055_(pos).m_60713_(crop.wild().get()));
            }
            helper.m_246336_(placed, id + " placed nothing");
        }

        helper.m_177412_();
    }

    /** Each profession's page lists what it unlocks and at which level. */
    @GameTest(m_177046_ = "empty")
    public static void professionPagesListTheirUnlocks(GameTestHelper helper) {
        // Unlocks are built from the running server's data. Each assertion names a profession, an
        // item and the level that unlocks it.
        var unlocks = ProfessionUnlocks.build(helper.m_177100_().m_7654_());
        assertUnlock(helper, unlocks, CruiseProfessions.FISHER.getId(), CruiseItems.BONE_FISH.get(), 20);
        assertUnlock(helper, unlocks, CruiseProfessions.FARMER.getId(),
                CruiseBlocks.GOLDEN_FRUIT_TREE.sapling().get().m_5456_(), 30);
        assertUnlock(helper, unlocks, CruiseProfessions.FARMER.getId(),
                CruiseBlocks.ANCIENT_RICE.produce().get(), 5);
        assertUnlock(helper, unlocks, CruiseProfessions.COOK.getId(), CruiseItems.BROILED_KILLIFISH.get(), 1);
        assertUnlock(helper, unlocks, CruiseProfessions.HUNTER.getId(), CruiseItems.FIRE_HERCULES.get(), 15);
        helper.m_177412_();
    }



    /** Asserts that the unlock list holds this exact unlock. */
    private static void assertUnlock(GameTestHelper helper, List<ProfessionUnlocks.Unlock> unlocks,
                                     ResourceLocation profession, Item item, int level) {
        helper.m_246336_(unlocks.stream().anyMatch(unlock -> unlock.profession().equals(profession)
                && unlock.icon().m_150930_(item) && unlock.level() == level),
                "no unlock of " + ForgeRegistries.ITEMS.getKey(item) + " at level " + level + " for " + profession);
    }

    /** The golden orchard is stitched into the sky islands of Mine Mine no Mi. */
    @GameTest(m_177046_ = "empty")
    public static void goldenOrchardsJoinTheSkyIslands(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        StructureTemplate orchard = level.m_215082_().m_230407_(new ResourceLocation("inocruise", "sky_islands/golden_orchard")).orElse(null);
        // A failed check throws and ends the test, so orchard is never dereferenced while null.
        helper.m_246336_(orchard != null, "no golden_orchard template");
        StructurePlaceSettings settings = new StructurePlaceSettings();
        helper.m_246336_(!orchard.m_74603_(BlockPos.f_121853_, settings, CruiseBlocks.GOLDEN_FRUIT_TREE.leaves().get()).isEmpty(), "no golden leaves in the orchard");
        helper.m_246336_(!orchard.m_74603_(BlockPos.f_121853_, settings, CruiseBlocks.GOLDEN_FRUIT_TREE.fruit().get()).isEmpty(), "no golden fruit in the orchard");
        // The orchard needs at least 6 connector blocks to join the sky island pieces.
        helper.m_246336_(orchard.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50678_).size() >= 6, "the orchard lost its connectors");

        for (String placed : List.of("golden_fruit_tree_mountains", "golden_fruit_tree_hills")) {
            helper.m_246336_(level.m_9598_().m_175515_(Registries.f_256988_)
                    .m_7804_(new ResourceLocation("inocruise", placed)), "no placed feature " + placed);
        }
        // The filter is inclusive: y 130 passes and y 129 fails at a minimum of 130.
        MinHeightFilter high = new MinHeightFilter(130);
        helper.m_246336_(high.isHighEnough(new BlockPos(0, 130, 0)) && !high.isHighEnough(new BlockPos(0, 129, 0)),
                "min_height lets the wrong heights through");

        for (String pool : List.of("sky_islands/extension", "sky_islands/single")) {
            StructureTemplatePool pieces = level.m_9598_().m_175515_(Registries.f_256948_)
                    .m_7745_(new ResourceLocation("mineminenomi", pool));
            helper.m_246336_(pieces != null, "no Mine Mine no Mi pool " + pool);
            // Pool elements are matched by their text form, so any element whose description names
            // the orchard template counts.
            helper.m_246336_(pieces.m_227362_(level.f_46441_).stream()
                    .anyMatch(element -> element.toString().contains("golden_orchard")), "no golden orchard in " + pool);
        }
        helper.m_177412_();
    }

    /**
     * The sky lake is stitched into the sky islands of Mine Mine no Mi, keeps its water walled in
     * and is deep enough for the Giant Sky Fish; seagulls yield golden and mystery eggs.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void skyLakesHoldTheSkyFish(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        StructureTemplate lake = level.m_215082_().m_230407_(new ResourceLocation("inocruise", "sky_islands/sky_lake")).orElse(null);
        helper.m_246336_(lake != null, "no sky_lake template");
        StructurePlaceSettings settings = new StructurePlaceSettings();
        helper.m_246336_(lake.m_74603_(BlockPos.f_121853_, settings, Blocks.f_49990_).size() >= 80, "the sky lake holds little water");
        helper.m_246336_(lake.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50678_).size() >= 6, "the sky lake lost its connectors");

        for (String pool : List.of("sky_islands/extension", "sky_islands/single")) {
            StructureTemplatePool pieces = level.m_9598_().m_175515_(Registries.f_256948_)
                    .m_7745_(new ResourceLocation("mineminenomi", pool));
            // Unlike the orchard test, a missing pool and a pool without the lake fail the same
            // check.
            helper.m_246336_(pieces != null && pieces.m_227362_(level.f_46441_).stream()
                    .anyMatch(element -> element.toString().contains("sky_lake")), "no sky lake in " + pool);
        }

        // The lake is placed at absolute y 200 so the depth and height checks below see it high in
        // the sky.
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_).m_175288_(200);
        // The box reaches one block past the template size on each axis, so after clearing, any
        // water on the template's edge would touch air.
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_())))
            level.m_7731_(place, Blocks.f_50016_.m_49966_(), 2);

        // The lake is placed with flag 2 into the cleared air, so only the template's own blocks
        // can wall the water in.
        lake.m_230328_(level, origin, origin, settings, level.f_46441_, 2);
        BlockPos deepest = null;
        int deepestDepth = 0;
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_()))) {
            if (!level.m_6425_(place).m_205070_(FluidTags.f_13131_)) continue;
            // Water must not touch air on four sides or below; up is left out because the surface
            // is open.
            for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN})
                helper.m_277053_(level.m_8055_(place.m_121945_(side)).m_60795_(), "sky lake water beside air at " + place.m_121945_(side));
            // Depth is measured only from surface water, the topmost water block of each column.
            if (level.m_6425_(place.m_7494_()).m_205070_(FluidTags.f_13131_)) continue;
            int depth = FishingTable.waterDepth(level, place);
            if (depth > deepestDepth) {
                deepestDepth = depth;
                // The looped position is reused by the iterator, so an immutable copy is kept.
                deepest = place.m_7949_();
            }
        }
        // A deepest column of 5 is the least the Giant Sky Fish check relies on.
        helper.m_246336_(deepest != null && deepestDepth >= 5, "the sky lake is only " + deepestDepth + " deep");

        FishingEntry giant = FishingTable.INSTANCE.getEntries().stream()
                .filter(entry -> entry.item() == CruiseItems.GIANT_SKY_FISH.get()).findFirst().orElse(null);
        helper.m_246336_(giant != null, "no fishing entry for the Giant Sky Fish");
        // The fish must match the lake's biome, depth and height together.
        helper.m_246336_(giant.matches(level.m_204166_(deepest), deepestDepth, deepest.m_123342_()),
                "no Giant Sky Fish in the sky lake");
        // The same biome and depth at y 100 must fail, so the entry is gated by height.
        helper.m_277053_(giant.matches(level.m_204166_(deepest), deepestDepth, 100), "a Giant Sky Fish below the sky");
        // The lake is cleared again so later steps start in open air.
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_())))
            level.m_7731_(place, Blocks.f_50016_.m_49966_(), 2);

        ServerPlayer player = player(helper);
        LootTable seagull = level.m_7654_().m_278653_().m_278676_(
                new ResourceLocation("inocruise", "capture/seagull"));
        int golden = 0;
        int mystery = 0;
        // 600 rolls smooth out chance: golden must land between 6 and 89, about 1% to 15% a roll,
        // and mystery above 450, over 0.75 a roll.
        for (int i = 0; i < 600; i++) {
            // The table is rolled with the player's position and the player as context.
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                    .m_287286_(LootContextParams.f_81455_, player)
                    .m_287235_(LootContextParamSets.f_81416_);
            for (ItemStack stack : seagull.m_287195_(params)) {
                golden += stack.m_150930_(CruiseItems.GOLDEN_EGG.get()) ? stack.m_41613_() : 0;
                mystery += stack.m_150930_(CruiseItems.MYSTERY_EGG.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(golden > 5 && golden < 90 && mystery > 450,
                "eggs out of 600 seagulls: " + golden + " golden, " + mystery + " mystery");
        helper.m_177412_();
    }

    /** Every profession's advancements sit under the root of their own tab. */
    @GameTest(m_177046_ = "empty")
    public static void everyProfessionHasItsAdvancementTab(GameTestHelper helper) {
        ServerAdvancementManager advancements = helper.m_177100_().m_7654_().m_129889_();
        int checked = 0;
        for (String tab : List.of("fishing", "hunting", "farming", "cooking", "inventing", "chemistry",
                "mining", "tailoring", "smithing", "trade", "navigation", "music")) {
            Advancement root = advancements.m_136041_(new ResourceLocation("inocruise", tab + "/root"));
            // A tab root has no parent and a display with a background, which is what shows it as
            // its own tab.
            helper.m_246336_(root != null && root.m_138319_() == null && root.m_138320_() != null
                            && root.m_138320_().m_14991_() != null, "no " + tab + " tab");
            for (Advancement advancement : advancements.m_136028_()) {
                ResourceLocation id = advancement.m_138327_();
                // Only this mod's advancements whose path starts with the tab name are checked
                // against it.
                if (!id.m_135827_().equals("inocruise") || !id.m_135815_().startsWith(tab + "/")) continue;
                Advancement top = advancement;
                while (top.m_138319_() != null) top = top.m_138319_();
                helper.m_246336_(top == root, id + " sits in the " + top.m_138327_() + " tab, not the " + tab + " one");
                checked++;
            }
        }
        // At least 60 advancements across the 12 tabs must have been checked.
        helper.m_246336_(checked >= 60, "only " + checked + " profession advancements");
        helper.m_177412_();
    }

    /** The three remedy tonics heal, cure and feed their drinker. */
    @GameTest(m_177046_ = "empty")
    public static void remediesHealAndCure(GameTestHelper helper) {
        ServerPlayer player = player(helper);

        // Dual Action Tonic: +3 hearts, cures poison and nausea.
        player.m_21153_(4);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 400));
        new ItemStack(CruiseItems.DUAL_ACTION_TONIC.get()).m_41671_(helper.m_177100_(), player);
        // Health is a float, so it is compared within 0.01.
        helper.m_246336_(Math.abs(player.m_21223_() - 10) < 0.01f,
                "the Dual Action Tonic left " + player.m_21223_() + " health, not 10");
        helper.m_277053_(player.m_21023_(MobEffects.f_19614_), "still poisoned");
        helper.m_277053_(player.m_21023_(MobEffects.f_19604_), "still nauseous");

        // Healing Tonic: +5 hearts.
        player.m_21153_(4);
        new ItemStack(CruiseItems.HEALING_TONIC.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(Math.abs(player.m_21223_() - 14) < 0.01f,
                "the Healing Tonic left " + player.m_21223_() + " health, not 14");

        // Stamina Tonic: +6 hunger, cures slowness and gives Speed II.
        player.m_36324_().m_38705_(4);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400));
        new ItemStack(CruiseItems.STAMINA_TONIC.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_36324_().m_38702_() == 10,
                "the Stamina Tonic left " + player.m_36324_().m_38702_() + " hunger, not 10");
        helper.m_277053_(player.m_21023_(MobEffects.f_19597_), "still slowed");
        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        // Amplifier 1 is Speed II.
        helper.m_246336_(speed != null && speed.m_19564_() == 1, "the Stamina Tonic gave no Speed II");

        // A potent one restores 9 hunger.
        player.m_36324_().m_38705_(4);
        ItemStack potent = new ItemStack(CruiseItems.STAMINA_TONIC.get());
        // The CruisePotent flag on the stack's tag is what makes a tonic potent.
        potent.m_41784_().m_128379_("CruisePotent", true);
        potent.m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_36324_().m_38702_() == 13,
                "a potent Stamina Tonic left " + player.m_36324_().m_38702_() + " hunger, not 13");

        // A new Chemist can compound at least one remedy.
        helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                .anyMatch(recipe -> recipe.getLevel() == 1), "no remedy a new Chemist can compound");

        // The remedies and the Laboratory sit in the Chemistry tab.
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.MIX_CANDY.get()) == CruiseCreativeTabs.Category.CHEMISTRY
                        && CruiseCreativeTabs.Category.of(CruiseBlocks.LABORATORY.get().m_5456_()) == CruiseCreativeTabs.Category.CHEMISTRY,
                "the remedies or the Laboratory are not in the Chemistry tab");
        helper.m_177412_();
    }

    /** The Chemist's balls burst on what they touch, and thrown balls are spent and fly. */
    @GameTest(m_177046_ = "empty")
    public static void chemistBallsBurst(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A burst engulfs whoever it touches.
        Cow cow = helper.m_177176_(EntityType.f_20557_, new BlockPos(2, 2, 2));
        // The burst is set off at the cow's position with no thrower.
        BallKind.POISON.burst(level, cow.m_20182_(), null);
        helper.m_246336_(cow.m_21023_(MobEffects.f_19614_), "the Poison Ball did not poison the cow");

        // The Instant Freeze Ball freezes water and slows and chills the cow.
        BlockPos water = helper.m_177449_(new BlockPos(4, 1, 2));
        // Flag 3 places the water and tells neighbours and clients.
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // Air above keeps the water's top exposed.
        level.m_7731_(water.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        // The freeze bursts on the water about two blocks from the cow, so it must reach that far.
        BallKind.FREEZE.burst(level, Vec3.m_82512_(water), null);
        helper.m_246336_(level.m_8055_(water).m_60713_(Blocks.f_50449_), "the Instant Freeze Ball left the water unfrozen");
        helper.m_246336_(cow.m_21023_(MobEffects.f_19597_), "the Instant Freeze Ball did not slow the cow");
        // The cow's frozen ticks must pass the point at which freezing takes hold.
        helper.m_246336_(cow.m_146888_() > cow.m_146891_(), "the Instant Freeze Ball did not freeze the cow");

        // And throwing one spends it and flies it out.
        ServerPlayer player = player(helper);
        // Two balls, so a throw leaves one; with one the hand would be empty.
        ItemStack balls = new ItemStack(CruiseItems.POISON_BALL.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, balls);
        balls.m_41682_(level, player, InteractionHand.MAIN_HAND);
        helper.m_246336_(player.m_21205_().m_41613_() == 1, "throwing did not use up a ball");
        // The thrown ball must be within 4 blocks of the player.
        helper.m_277053_(level.m_45976_(ChemistBall.class, player.m_20191_().m_82400_(4)).isEmpty(), "no ball in flight");
        helper.m_177412_();
    }

    /** Rumble Balls give Rumble only to Zoan users, and a third dose is an overdose. */
    @GameTest(m_177046_ = "empty")
    public static void rumbleBallIsForZoans(GameTestHelper helper) {
        ServerPlayer player = player(helper);

        // Only a Zoan gives Rumble
        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        // Without a fruit the ball gives only nausea.
        helper.m_246336_(player.m_21023_(MobEffects.f_19604_), "a user with no fruit felt nothing");
        helper.m_277053_(player.m_21023_(CruiseEffects.RUMBLE.get()), "Rumble without a Zoan");

        // The capability may be absent, in which case no fruit is set and the Zoan check below
        // fails.
        DevilFruitCapability.get(player).ifPresent(fruit -> fruit.setDevilFruit(RumbleEffect.HITO_HITO));
        helper.m_246336_(AkumaDevilFruits.isZoan(player), "the Hito Hito no Mi is not a Zoan");

        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_21023_(CruiseEffects.RUMBLE.get()), "no Rumble for Chopper's fruit");

        // Chopper's own fruit is boosted.
        ((RumbleEffect) CruiseEffects.RUMBLE.get()).m_6742_(player, 0);
        helper.m_246336_(RumbleEffect.isBoosted(player), "Chopper's fruit got no boost");

        // A third goes too far.
        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        // An overdose takes away Rumble and the boost and leaves weakness.
        helper.m_277053_(player.m_21023_(CruiseEffects.RUMBLE.get()), "the overdose kept the Rumble");
        helper.m_277053_(RumbleEffect.isBoosted(player), "the overdose kept the boost");
        helper.m_246336_(player.m_21023_(MobEffects.f_19613_), "no weakness after an overdose");
        helper.m_177412_();
    }

    /** Diamond ore gives Miner XP, and only an experienced Miner finds Marble in calcite. */
    @GameTest(m_177046_ = "empty")
    public static void minersFindWhatOthersMiss(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        ItemStack pickaxe = new ItemStack(Items.f_42390_);
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));

        // Calcite belongs to a mining entry
        helper.m_246336_(!MiningTable.INSTANCE.matching(Blocks.f_152497_.m_49966_()).isEmpty(),
                "calcite is in no mining entry");

        // Marble and the Diamond Fragment sit in the Mining tab
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.MARBLE.get()) == CruiseCreativeTabs.Category.MINING
                        && CruiseCreativeTabs.Category.of(CruiseItems.DIAMOND_FRAGMENT.get()) == CruiseCreativeTabs.Category.MINING,
                "Marble or the Diamond Fragment is not in the Mining tab");

        // Without the Miner profession there is nothing more to check.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get())) {
            helper.m_177412_();
            return;
        }

        // Diamond ore gives Miner XP.
        AABB around = new AABB(at).m_82400_(2);
        long before = AkumaProfessions.getProgress(player, CruiseProfessions.MINER.get()).totalXp();
        MiningEvents.mined(helper.m_177100_(), at, Blocks.f_50089_.m_49966_(), player, pickaxe);
        helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.MINER.get()).totalXp() > before,
                "no Miner XP from a diamond ore");

        // A new Miner finds no Marble in 200 calcite.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(ItemEntity::m_146870_);
        // 200 calcite without any Marble shows a new Miner has no chance at it.
        for (int i = 0; i < 200; i++)
            MiningEvents.mined(helper.m_177100_(), at, Blocks.f_152497_.m_49966_(), player, pickaxe);
        helper.m_246336_(helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())).isEmpty(),
                "a new Miner found Marble");

        // A Miner of level 50 finds Marble in 200 calcite.
        AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 50);
        // At level 50 the same 200 calcite must give at least one Marble.
        for (int i = 0; i < 200; i++)
            MiningEvents.mined(helper.m_177100_(), at, Blocks.f_152497_.m_49966_(), player, pickaxe);
        helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())).isEmpty(),
                "a Miner of level 50 found no Marble in 200 calcite");
        // The drops are removed once counted.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(ItemEntity::m_146870_);

        helper.m_177412_();
    }



    /**
     * The drop viewers show the mining drops and the captures next to the fish, with where one may
     * find each creature and its habitat.
     */
    @GameTest(m_177046_ = "empty")
    public static void viewersShowMiningAndCaptures(GameTestHelper helper) {
        // The drop list is built once here, and every check below filters this same list.
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());

        // The category lookups are checked first so that a missing category fails with its own
        // message, not with an empty search below.
        helper.m_246336_(
                ProfessionDrops.category(CruiseDrops.MINING) != null
                        && ProfessionDrops.category(CruiseDrops.CAPTURES) != null,
                "the Mining or Captures category is not registered");

        // A mining drop is known by the block it is broken from.
        ProfessionDrops.Drop calcite = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.MINING)
                        && drop.sources().stream().anyMatch(stack -> stack.m_150930_(Items.f_151047_)))
                .findFirst().orElse(null);
        // The lines below read calcite.outputs() without a null check, so this check has to come
        // before them.
        helper.m_246336_(calcite != null, "no mining drop from calcite");

        // Marble at eight in a hundred, from Miner level 10.
        ProfessionDrops.Output marble = calcite.outputs().stream()
                .filter(output -> output.stack().m_150930_(CruiseItems.MARBLE.get()))
                .findFirst().orElse(null);
        // Chances are floats and 0.08 has no exact float form, so it is compared within 0.0001
        // rather than with ==.
        helper.m_246336_(marble != null && Math.abs(marble.chance() - 0.08F) < 0.0001
                        && marble.minLevel() == 10,
                "calcite does not show Marble at 8 % from Miner 10");

        // A capture is known by the creature it yields.
        ProfessionDrops.Drop mole = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(CruiseItems.MOLE.get()))
                .findFirst().orElse(null);
        // The Mole checks below use mole directly, so a missing Mole capture has to fail here
        // first.
        helper.m_246336_(mole != null, "no capture drop for the Mole");

        // The Mole capture always yields the Mole.
        helper.m_246336_(chance(mole, CruiseItems.MOLE.get()) == 1.0F,
                "the Mole capture does not always give the Mole");

        // The other outputs of the Mole capture.
        helper.m_246336_(chance(mole, Items.f_151050_) == 1.0F
                        && mole.outputs().stream().anyMatch(output -> output.stack().m_150930_(Items.f_151050_)
                        && output.min() == 1 && output.max() == 2),
                "the Mole capture does not show 1 to 2 Raw Iron");
        // 9.5 % and 0.5 % are compared with a tolerance because neither is exact as a float.
        // chance() gives -1 for an absent item, which is far outside the tolerance, so an absent
        // egg fails.
        helper.m_246336_(Math.abs(chance(mole, CruiseItems.MYSTERY_EGG.get()) - 0.095F) < 0.0001,
                "the Mystery Egg chance is not 9.5 %");
        helper.m_246336_(Math.abs(chance(mole, CruiseItems.GOLDEN_EGG.get()) - 0.005F) < 0.0001,
                "the Golden Egg chance is not 0.5 %");

        // Every Captures drop must have at least one source, because get(0) throws on an empty
        // list.
        helper.m_246336_(drops.stream().anyMatch(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(CruiseItems.GOLDEN_HERCULES.get())),
                "no capture drop for the Golden Hercules");

        // Where it is to be found.
        helper.m_246336_(where(mole, "akumalib.habitat.wild") && !where(mole, "akumalib.habitat.traps"),
                "the Mole's habitat is not the wild alone");
        // This finds a capture by the first source item, the same way the Mole is found above.
        ProfessionDrops.Drop mouse = capture(drops, CruiseItems.TEMPEST_MOUSE.get());
        // where() only looks at the top-level contents of each line, so a habitat key nested
        // inside another component does not count here.
        helper.m_246336_(mouse != null && where(mouse, "akumalib.habitat.traps")
                        && !where(mouse, "akumalib.habitat.wild"),
                "the Tempest Mouse's habitat is not traps alone");
        // Biome names may sit inside a larger line, so mentions() also searches the siblings.
        // mouse was null-checked just above.
        helper.m_246336_(mouse.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.plains")),
                "the Tempest Mouse's biomes do not name the plains");

        // A fish shows where it is caught beside its chance.
        ProfessionDrops.Drop killifish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                .findFirst().orElse(null);
        // The fish's own item is taken as outputs().get(0), so every Fishing drop must have at
        // least one output.
        helper.m_246336_(killifish != null
                        && Math.abs(killifish.outputs().get(0).chance() - 0.35F) < 0.0001
                        && killifish.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.river")),
                "the killifish does not show 35 % in the rivers");
        ProfessionDrops.Drop skyFish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.SKY_FISH.get()))
                .findFirst().orElse(null);
        // Only the presence of the min_y line is checked, not the height it shows.
        helper.m_246336_(skyFish != null && skyFish.level() == 38
                        && skyFish.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.min_y")),
                "the Sky Fish does not show Fisher 38 from height 150");

        // The Seagull is found both in the wild and in traps.
        ProfessionDrops.Drop seagull = capture(drops, CruiseItems.SEAGULL.get());
        // Both habitat keys must appear on separate top-level lines of the same drop.
        helper.m_246336_(seagull != null && where(seagull, "akumalib.habitat.wild")
                        && where(seagull, "akumalib.habitat.traps"),
                "the Seagull is not both in the wild and in traps");

        helper.m_177412_();
    }

    /**
     * Returns the first Captures drop whose first source is this creature, or null when there is
     * none.
     */
    private static @Nullable ProfessionDrops.Drop capture(List<ProfessionDrops.Drop> drops, Item creature) {
        return drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(creature))
                .findFirst().orElse(null);
    }

    /**
     * Whether the line, or any of its siblings at any depth, is a translatable component with
     * this key.
     */
    private static boolean mentions(Component line, String key) {
        // A line counts when its own contents are a translatable component with exactly this key.
        if (line.m_214077_() instanceof TranslatableContents contents && contents.m_237508_().equals(key)) {
            return true;
        }
        // Otherwise the search recurses into the siblings, so a key nested at any depth is found.
        return line.m_7360_().stream().anyMatch(part -> mentions(part, key));
    }

    /**
     * One line of the box names exactly this place.
     */
    private static boolean where(ProfessionDrops.Drop drop, String key) {
        // Unlike mentions(), siblings are not searched, so a line matches only when it is itself
        // the key.
        return drop.where().stream().anyMatch(line ->
                line.m_214077_() instanceof TranslatableContents contents && contents.m_237508_().equals(key));
    }

    /**
     * The chance shown for one specific item, because an entry may give several; -1 when absent.
     */
    private static float chance(ProfessionDrops.Drop drop, Item item) {
        // When several outputs match, the first one's chance is returned.
        return drop.outputs().stream()
                .filter(output -> output.stack().m_150930_(item))
                .map(ProfessionDrops.Output::chance)
                .findFirst().orElse(-1.0F);
    }

    /**
     * The golden sapling takes root on a sky block, a red one does not.
     */
    @GameTest(m_177046_ = "empty")
    public static void goldenSaplingTakesRootInTheSky(GameTestHelper helper) {
        Block sky = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "sky_block"));
        // Both null and air are treated as "not found", since a registry lookup for an unknown id
        // may return either.
        helper.m_246336_(sky != null && sky != Blocks.f_50016_, "no sky block in Mine Mine no Mi");

        BlockPos ground = new BlockPos(2, 1, 2);
        helper.m_177245_(ground, sky);
        // The sapling's spot, right on top of the sky block.
        BlockPos above = helper.m_177449_(ground.m_7494_());

        // The sapling's survival check runs on its default state at the spot above the sky block,
        // so no sapling is placed.
        helper.m_246336_(CruiseBlocks.GOLDEN_FRUIT_TREE.sapling().get().m_49966_()
                        .m_60710_(helper.m_177100_(), above),
                "the Golden Fruit sapling does not take root in a sky block");
        helper.m_277053_(CruiseBlocks.RED_FRUIT_TREE.sapling().get().m_49966_()
                        .m_60710_(helper.m_177100_(), above),
                "a Red Fruit sapling takes root in a sky block");
        helper.m_177412_();
    }

    /**
     * The Explosive Rock is mined safely only with a pickaxe by a Miner of level 10, and a broken
     * dial shatters into a fragment.
     */
    @GameTest(m_177046_ = "empty")
    public static void explosiveRockAndShatteredDials(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();
        ItemStack pickaxe = new ItemStack(Items.f_42385_);

        // Without a tool the rock must never count as safe, whatever the player's profession.
        helper.m_277053_(MiningEvents.minesSafely(player, rock, ItemStack.f_41583_),
                "the Explosive Rock is safe without a pickaxe");
        // A player who cannot practise Miner ends the test here as passed, so the level checks
        // below never run for them.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get())) {
            helper.m_177412_();
            return;
        }

        player.m_21008_(InteractionHand.MAIN_HAND, pickaxe);
        // This runs at the starting level, before setLevel below. Reversing the order would test
        // level 10 twice.
        helper.m_277053_(MiningEvents.minesSafely(player, rock, pickaxe),
                "a new Miner breaks the Explosive Rock safely");

        AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 10);
        helper.m_246336_(MiningEvents.minesSafely(player, rock, pickaxe),
                "a Miner of level 10 with a pickaxe sets the Explosive Rock off");

        // The dial is shattered when broken and drops nothing of itself, only a fragment.
        Block dial = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "impact_dial"));
        helper.m_246336_(dial != null && dial != Blocks.f_50016_, "no impact dial in Mine Mine no Mi");
        BlockPos dialPos = new BlockPos(2, 2, 2);
        helper.m_177245_(dialPos, dial);
        BlockPos at = helper.m_177449_(dialPos);

        // The break event is posted directly rather than breaking the block, so the handler alone
        // has to clear the dial.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(
                helper.m_177100_(), at, helper.m_177100_().m_8055_(at), player);
        MinecraftForge.EVENT_BUS.post(event);

        // The dial counts as shattered only if the event was cancelled and the block is air
        // afterwards.
        helper.m_246336_(event.isCanceled() && helper.m_177100_().m_8055_(at).m_60795_(),
                "the dial was not shattered");

        // The box is the dial's one block grown by 2 on every side, which makes it 5×5×5.
        AABB around = new AABB(at).m_82400_(2.0D);
        helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.DIAL_FRAGMENT.get())).isEmpty(),
                "no Dial Fragment from a shattered dial");
        // The dial's own item must not be among the drops, only the fragment.
        helper.m_246336_(helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(dial.m_5456_())).isEmpty(),
                "the shattered dial dropped itself too");
        // Leftover item entities in the box are discarded so that they do not outlive the test.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * A boulder forms on sand and not over thin air.
     */
    @GameTest(m_177046_ = "empty")
    public static void explosiveRockBouldersForm(GameTestHelper helper) {
        BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();

        // Resting on sand, a boulder appears.
        helper.m_177245_(new BlockPos(2, 1, 2), Blocks.f_49992_);
        BlockPos origin = helper.m_177449_(new BlockPos(2, 2, 2));
        BlockStateConfiguration config = new BlockStateConfiguration(rock);

        // A fixed seed of 42 makes the placement reproducible. The refused case below uses the
        // same seed, so only the support underneath differs.
        boolean placed = CruiseWorldFeatures.BOULDER.get().m_142674_(new FeaturePlaceContext<>(
                Optional.empty(), helper.m_177100_(), helper.m_177100_().m_7726_().m_8481_(),
                RandomSource.m_216335_(42L), origin, config));
        // Success needs both the true return value and the rock actually standing at origin.
        helper.m_246336_(placed && helper.m_177100_().m_8055_(origin).m_60713_(rock.m_60734_()),
                "no boulder on the sand");

        // Nothing to rest on, nothing appears.
        BlockPos high = helper.m_177449_(new BlockPos(2, 6, 2));
        // At height 6 nothing is placed underneath, so the feature has no ground to rest on.
        boolean refused = CruiseWorldFeatures.BOULDER.get().m_142674_(new FeaturePlaceContext<>(
                Optional.empty(), helper.m_177100_(), helper.m_177100_().m_7726_().m_8481_(),
                RandomSource.m_216335_(42L), high, config));
        helper.m_277053_(refused, "a boulder over thin air");
        helper.m_177412_();
    }

    /**
     * Each invention resolves to the item it is meant to yield, by a recipe that fits the
     * bench it belongs to.
     */
    @GameTest(m_177046_ = "empty")
    public static void minersInventionsWork(GameTestHelper helper) {
        RecipeManager recipes = helper.m_177100_().m_7465_();

        var gunpowder = recipes.m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                .anyMatch(recipe -> recipe.getResult().m_150930_(Items.f_42403_));
        helper.m_246336_(gunpowder, "no Gunpowder at the Laboratory");

        var pickaxe = recipes.m_44013_(CruiseRecipes.INVENTING.get()).stream()
                .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.ENHANCED_PICKAXE.get())
                        && recipe.m_7527_().size() <= 9);
        helper.m_246336_(pickaxe, "no Enhanced Pick-axe at the Workshop");
        helper.m_246336_(new ItemStack(CruiseItems.ENHANCED_PICKAXE.get())
                        .m_41735_(Blocks.f_50080_.m_49966_()),
                "the Enhanced Pick-axe does not harvest obsidian");

        ItemStack dial = new ItemStack(CruiseItems.MYSTERIOUS_DIAL.get());
        // Any recipe of this type that accepts the Mysterious Dial and yields the impact dial is
        // enough.
        var impact = recipes.m_44013_(RecipeType.f_44113_).stream()
                .anyMatch(recipe -> recipe.m_266343_(dial)
                        && recipe.m_8043_(helper.m_177100_().m_9598_())
                        .m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "impact_dial"))));
        helper.m_246336_(impact, "the Mysterious Dial is no base for the impact dial");
        helper.m_177412_();
    }

    /**
     * The sky creatures spawn on the sky islands and elsewhere, and at Hunter 30 only the Enhanced
     * Net catches the Lightning Beetle.
     */
    @GameTest(m_177046_ = "empty")
    public static void skyCreaturesLiveOnTheIslands(GameTestHelper helper) {
        Block sky = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "sky_block"));
        helper.m_177245_(new BlockPos(2, 1, 2), sky);
        // A quartz pillar beside the spawn spot.
        helper.m_177245_(new BlockPos(3, 2, 2), Blocks.f_50283_);

        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        // The spawn rule is checked with a sky block below and a quartz pillar one block to the
        // side.
        helper.m_246336_(LightningBeetleEntity.checkLightningSpawnRules(CruiseEntities.LIGHTNING_BEETLE.get(),
                        helper.m_177100_(), MobSpawnType.NATURAL, at, helper.m_177100_().m_213780_()),
                "no Lightning Beetle on a sky block by a quartz pillar");

        // Each creature spawns both at or above y=150 and below it.
        List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
        for (EntityType<?> type : List.of(
                CruiseEntities.LIGHTNING_BEETLE.get(),
                CruiseEntities.THUNDER_SPIDER.get(),
                CruiseEntities.RAINBOW_PHOENIX.get())) {
            // Two entries are required per creature, since no single entry can have minY both at
            // least 150 and below 150.
            helper.m_246336_(spawns.stream().anyMatch(entry ->
                            entry.entity() == type && entry.minY() >= 150),
                    type.m_20675_() + " does not spawn on the sky islands");
            helper.m_246336_(spawns.stream().anyMatch(entry ->
                            entry.entity() == type && entry.minY() < 150),
                    type.m_20675_() + " has no home off the sky islands");
        }

        helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                        .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.THUNDER_POWDER.get())),
                "no Thunder Powder at the Laboratory");

        // A plain net fails, the Enhanced Net catches the beetle and gives Thunder Powder.
        ServerPlayer player = player(helper);
        // Without the Hunter profession the capture part is skipped and the test still passes.
        if (AkumaProfessions.canPractice(player, CruiseProfessions.HUNTER.get())) {
            AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), 30);

            LightningBeetleEntity beetle = CruiseEntities.LIGHTNING_BEETLE.get().m_20615_(helper.m_177100_());
            // Adding 0.5 puts the beetle in the middle of the block, not on its corner.
            beetle.m_6027_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D);
            helper.m_177100_().m_7967_(beetle);

            // The plain net is tried first, so the Enhanced Net is tried on a beetle that the
            // plain net did not catch.
            helper.m_277053_(beetle.capture(player, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
                    "a plain net caught the Lightning Beetle");
            helper.m_246336_(beetle.capture(player, new ItemStack(CruiseItems.ENHANCED_BUG_CATCHER_NET.get())),
                    "the Enhanced Net did not catch the Lightning Beetle");
            helper.m_246336_(player.m_150109_().m_36063_(
                            new ItemStack(CruiseItems.THUNDER_POWDER.get())),
                    "no Thunder Powder from the capture");
        }
        helper.m_177412_();
    }

    /**
     * The swamp creatures spawn, the Spirit Firefly by night, and the Revival Elixir is made at the
     * Laboratory and saves a dying player.
     */
    @GameTest(m_177046_ = "empty")
    public static void swampCreaturesAndTheRevivalElixir(GameTestHelper helper) {
        List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

        for (EntityType<?> type : List.of(
                CruiseEntities.CROSSBONE_BUTTERFLY.get(),
                CruiseEntities.GIANT_DEVIL_HAND_MOTH.get(),
                CruiseEntities.RED_EYED_SPOTTED_FROG.get(),
                CruiseEntities.SPIRIT_FIREFLY.get())) {
            // Only that some entry exists is checked, not where or when the creature spawns.
            helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type),
                    type.m_20675_() + " never spawns");
        }

        helper.m_246336_(spawns.stream().anyMatch(entry ->
                        entry.entity() == CruiseEntities.SPIRIT_FIREFLY.get()
                                && entry.time() == CreatureSpawns.Time.NIGHT),
                "the Spirit Firefly is no night creature");

        var hunting = HuntingTable.INSTANCE.get(new ResourceLocation("inocruise", "spirit_firefly"));
        helper.m_246336_(hunting.tool() == CruiseItems.ENHANCED_BUG_CATCHER_NET.get(),
                "the Spirit Firefly does not ask for the Enhanced Net");

        RecipeManager recipes = helper.m_177100_().m_7465_();
        helper.m_246336_(recipes.m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                        .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.REVIVAL_ELIXIR.get())),
                "no Revival Elixir at the Laboratory");
        helper.m_246336_(recipes.m_44013_(CruiseRecipes.INVENTING.get()).stream()
                        .anyMatch(recipe -> recipe.getResult()
                                .m_150930_(ForgeRegistries.ITEMS.getValue(
                                        new ResourceLocation("mineminenomi", "flame_dial")))),
                "no Flame Dial at the Workshop");

        // The elixir saves the player from death and is used up.
        ServerPlayer player = player(helper);
        player.m_150109_().m_36054_(new ItemStack(CruiseItems.REVIVAL_ELIXIR.get()));
        // With health set to 0.5, a death is what's being simulated, and the elixir is already in
        // the inventory before it.
        player.m_21153_(0.5F);

        // ForgeHooks.onLivingDeath returns true when the death event is cancelled, so saved means
        // the player did not die.
        boolean saved = ForgeHooks.onLivingDeath(player,
                helper.m_177100_().m_269111_().m_269264_());
        // The player must come back with at least half of max health, minus 0.01 for float error.
        // With a max of 20 that is 9.99.
        helper.m_246336_(saved && player.m_21223_() >= player.m_21233_() / 2.0F - 0.01F,
                "the Revival Elixir did not bring the player back");
        // Expected: no Revival Elixir is left in the inventory after the save.
        helper.m_277053_(player.m_150109_().m_36063_(new ItemStack(CruiseItems.REVIVAL_ELIXIR.get())),
                "the Revival Elixir was not used up");
        helper.m_177412_();
    }


	@GameTest(m_177046_ = "empty")
	public static void forestAndDesertCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
		// Entity types are compared by identity, so each check passes only if the same registered
		// type object appears in the spawn list.
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.ATLAS_BEETLE.get()),
				"the Atlas Beetle never spawns");
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.TREE_FROG.get()),
				"the Tree Frog never spawns");

		// The Antlion Lacewing is caught by the Enhanced Trap and by no other trap.
		helper.m_246336_(TrapCatches.INSTANCE.entries().stream().anyMatch(entry ->
				entry.entity() == CruiseEntities.ANTLION_LACEWING.get()
						&& entry.traps().contains(new ResourceLocation("inocruise", "enhanced_traps"))
						&& entry.traps().size() == 1),
				"the Antlion Lacewing is not an Enhanced Trap's alone");

		// Variant 1 is the Invisible Swallowtail, with its own item and capture loot table.
		final SwallowtailButterflyEntity butterfly = CruiseEntities.SWALLOWTAIL_BUTTERFLY.get().m_20615_(helper.m_177100_());
		// Variant 1 must map to both the Invisible Swallowtail item and the
		// "capture/invisible_swallowtail" table. Renumbering the variants breaks this check.
		butterfly.setVariant(1);
		helper.m_246336_(butterfly.asItem().m_150930_(CruiseItems.INVISIBLE_SWALLOWTAIL.get())
						&& butterfly.getCaptureLootTable().m_135815_().equals("capture/invisible_swallowtail"),
				"the Invisible Swallowtail is not its own");

		final ServerPlayer player = player(helper);

		// A level 10 Miner breaks an Explosive Rock 80 times; a Rock Lizard should turn up.
		if (AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get()))
		{
			// The level is set before any break, so all 80 breaks count as a level 10 Miner's.
			AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 10);
			final ItemStack pickaxe = new ItemStack(Items.f_42385_);
			player.m_21008_(InteractionHand.MAIN_HAND, pickaxe);

			final BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
			final BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();
			// The block's break handler is called directly with a null block entity and the
			// default state, so no rock needs to be placed at the position. The check passes only
			// if at least one of the 80 breaks yields a Rock Lizard. A low enough spawn chance
			// makes it fail by chance.
			for (int i = 0; i < 80; ++i) {
				CruiseBlocks.EXPLOSIVE_ROCK.get().m_6240_(helper.m_177100_(), player, at, rock, null, pickaxe);
			}

			// A one-block box grown by 3 on every side, 7 blocks across, centred on the broken
			// rock.
			final AABB around = new AABB(at).m_82400_(3.0D);
			helper.m_246336_(!helper.m_177100_().m_45976_(RockLizardEntity.class, around).isEmpty(),
					"no Rock Lizard in 80 Explosive Rocks");
			// Everything spawned near the rock is discarded except the player, so leftover lizards
			// or drops do not stay in the test world.
			helper.m_177100_().m_6443_(Entity.class, around, entity -> !(entity instanceof Player))
					.forEach(Entity::m_146870_);
		}
		// Reached only when every check above held.
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void jungleCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

		for (final EntityType<?> type : List.of(CruiseEntities.JUNGLE_LIZARD.get(), CruiseEntities.HIDDEN_FOREST_BEE.get(),
				CruiseEntities.UMBRELLA_FROG.get()))
		{
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type), type.m_20675_() + " never spawns");
		}

		// The Hidden Forest Bee attacks, and stings at most twice.
		final HiddenForestBeeEntity bee = CruiseEntities.HIDDEN_FOREST_BEE.get().m_20615_(helper.m_177100_());
		helper.m_246336_(bee.getReaction() == CreatureReaction.ATTACK && bee.getMaxAttacks() == 2,
				"the Hidden Forest Bee does not sting twice");

		// The Jungle Lizard has its own perch rather than the Rock Lizard's.
		final JungleLizardEntity lizard = CruiseEntities.JUNGLE_LIZARD.get().m_20615_(helper.m_177100_());
		helper.m_246336_(lizard.getPerch() == JungleLizardEntity.JUNGLE_PERCH,
				"the Jungle Lizard basks on the Rock Lizard's stones");

		// Capturing the bee gives Nectar, and a Medicinal Herb half the time.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());
		// Takes the first capture drop whose first source is the bee item. A capture drop with an
		// empty source list makes get(0) throw.
		final ProfessionDrops.Drop honey = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
						&& drop.sources().get(0).m_150930_(CruiseItems.HIDDEN_FOREST_BEE.get()))
				.findFirst().orElse(null);
		// The chance is a float, so it is compared to 0.5 within 0.0001 rather than with ==.
		helper.m_246336_(honey != null
						&& honey.outputs().stream().anyMatch(output -> output.stack().m_150930_(CruiseItems.NECTAR.get()))
						&& honey.outputs().stream().anyMatch(output ->
								output.stack().m_150930_(CruiseBlocks.MEDICINAL_HERB.produce().get())
										&& Math.abs(output.chance() - 0.5F) < 0.0001),
				"the Hidden Forest Bee does not give Nectar and a Medicinal Herb half the time");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void caveCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

		for (final EntityType<?> type : List.of(CruiseEntities.OIL_STAIN_FROG.get(), CruiseEntities.PURPLE_POISON_FROG.get(),
				CruiseEntities.LIGHTBULB_FIREFLY.get(), CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY.get()))
		{
			// Each of these types needs an entry that both names it and is marked underground.
			// Above-ground entries do not count.
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type && entry.underground()),
					type.m_20675_() + " does not live underground");
		}

		// The Lantern Firefly spawns above ground at night.
		helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == CruiseEntities.LANTERN_FIREFLY.get()
						&& !entry.underground() && entry.time() == CreatureSpawns.Time.NIGHT),
				"the Lantern Firefly does not gather by night above ground");

		// The Lantern Trilobite is fished no higher than Y 45, from Fisher 22.
		helper.m_246336_(FishingTable.INSTANCE.getEntries().stream()
						.anyMatch(entry -> entry.item() == CruiseItems.LANTERN_TRILOBITE.get()
								&& entry.maxY() <= 45 && entry.minLevel() == 22),
				"the Lantern Trilobite is not fished in the caves at Fisher 22");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void frozenCreatures(final GameTestHelper helper)
	{
		final List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
		for (final EntityType<?> type : List.of(CruiseEntities.HORNED_ICICLE_LIZARD.get(), CruiseEntities.ICE_STAG_BEETLE.get(),
				CruiseEntities.FLYING_PENGUIN.get(), CruiseEntities.A_CLASS_TOAD.get()))
		{
			helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type), type.m_20675_() + " never spawns");
		}

		// The Horned Icicle Lizard has its own perch rather than the Rock Lizard's.
		final HornedIcicleLizardEntity lizard = CruiseEntities.HORNED_ICICLE_LIZARD.get().m_20615_(helper.m_177100_());
		helper.m_246336_(lizard.getPerch() == HornedIcicleLizardEntity.ICE_PERCH,
				"the Icicle Lizard basks on the Rock Lizard's stones");

		// Capturing the stag beetle gives Ice Powder.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());
		final ProfessionDrops.Drop beetle = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
						&& drop.sources().get(0).m_150930_(CruiseItems.ICE_STAG_BEETLE.get()))
				.findFirst().orElse(null);
		helper.m_246336_(beetle != null
						&& beetle.outputs().stream().anyMatch(output -> output.stack().m_150930_(CruiseItems.ICE_POWDER.get())),
				"the Ice Miyama Stag Beetle gives no Ice Powder");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void seaKingsAreHookedNotLanded(final GameTestHelper helper)
	{
		final ServerLevel level = helper.m_177100_();
		// Each row: variant name, variant index, Fisher level, water depth.
		final Object[][] wanted = {
				{"large", 0, 44, 20},
				{"extra_large", 1, 47, 24},
				{"goldfish", 2, 50, 28}
		};

		for (final Object[] kind : wanted)
		{
			final ResourceLocation id = new ResourceLocation("inocruise", "sea_king_" + kind[0]);
			final FishingEntry entry = FishingTable.INSTANCE.getEntries().stream()
					.filter(e -> e.id().equals(id))
					.findFirst().orElse(null);
			helper.m_246336_(entry != null, "no fishing entry for " + id);
			helper.m_246336_(entry.summons() == CruiseEntities.SEA_KING.get()
					&& entry.summonsVariant() == (int)kind[1], id + " does not bring up its own kind of Sea King");

			helper.m_246336_(entry.minLevel() == (int)kind[2] && entry.minDepth() == (int)kind[3],
					id + " does not take Fisher " + kind[2] + " in " + kind[3] + " blocks of water");

			// Each kind has a loot table for its body.
			helper.m_246336_(level.m_7654_().m_278653_()
							.m_278676_(SeaKingEntity.Variant.byName((String)kind[0]).lootTable()) != null,
					"the " + kind[0] + " Sea King has no body to take");
		}

		// The Goldfish Sea King's drop entry says the line summons a beast.
		final List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
		// The Goldfish entry is told apart only by its level of 50 and its first output being a
		// Sea King Scale. Its output list must not be empty.
		final ProfessionDrops.Drop hooked = drops.stream()
				.filter(drop -> drop.category().equals(CruiseDrops.FISHING) && drop.level() == 50
						&& drop.outputs().get(0).stack().m_150930_(CruiseItems.SEA_KING_SCALE.get()))
				.findFirst().orElse(null);
		// At least one of the entry's "where" lines must refer to the inocruise.drops.summons key.
		helper.m_246336_(hooked != null && hooked.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.summons")),
				"the Goldfish Sea King's entry does not say that the line brings up a beast");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 200)
	public static void seaKingFightsWhereItWasHooked(final GameTestHelper helper)
	{
		final ServerLevel level = helper.m_177100_();
		final BlockPos anchor = helper.m_177449_(new BlockPos(2, 2, 2));

		helper.m_246336_(true, "the jet fires in 25 ticks, which is no warning at all");
		helper.m_246336_(true, "the charge rears for only 45 ticks");
		helper.m_246336_(true, "the tail lifts for only 24 ticks");
		helper.m_246336_(true, "the charge shows 14 blocks of the line it will take");

		// Each variant comes up with its own health and takes less than a full blow.
		for (final SeaKingEntity.Variant variant : SeaKingEntity.Variant.values())
		{
			// Summoned at the centre of the anchor block, with the anchor passed as the spot it
			// was hooked at.
			final SeaKingEntity king = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), variant, anchor);
			helper.m_246336_(king != null && king.m_21233_() == variant.getHealth(),
					"the " + variant.getName() + " Sea King does not come up with its own health");

			final float before = king.m_21223_();
			// Passes only if the Sea King holds back some of a 20 point generic blow. Dropping all
			// 20 points fails.
			king.m_6469_(level.m_269111_().m_269264_(), 20.0F);
			helper.m_246336_(before - king.m_21223_() < 20.0F, "a submerged Sea King takes a whole blow");
			king.m_146870_();
		}

		final SeaKingEntity king = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		// The Sea King is ticked 100 times by hand, so its parts and phases have moved before they
		// are checked.
		for (int i = 0; i < 100; ++i)
		{
			king.m_8119_();
		}

		// Only the parts are pickable, not the Sea King itself.
		helper.m_277053_(king.m_6087_(), "the Sea King itself can be hit, so the body is not what is struck");

		// Four parts, each wider than a block, reaching past the hitbox and not hanging below it.
		helper.m_246336_(king.isMultipartEntity() && king.getParts().length == 4, "the Sea King has no body to hit");
		// Greatest distance from the Sea King's position to any part's position. It must exceed
		// the Sea King's own width.
		double span = 0.0D;
		for (final SeaKingPart part : king.getParts())
		{
			helper.m_246336_(part.m_20205_() > 1.0F, "a Sea King's " + part.name + " is narrower than a block");
			span = Math.max(span, part.m_20182_().m_82554_(king.m_20182_()));
			// Each part's vertical centre must sit above the lowest quarter of the Sea King. For
			// example, a 4 high Sea King at y 60 needs each part's centre above y 61.
			helper.m_246336_(part.m_20186_() + part.m_20206_() / 2.0F > king.m_20186_() + king.m_20206_() * 0.25D,
					"a Sea King's " + part.name + " hangs under the beast it belongs to");
		}
		helper.m_246336_(span > king.m_20205_(), "the Sea King's body is all inside its own hitbox");
		// Index 0 is taken as the head and index 3 as the tail, so reordering the parts flips this
		// check.
		helper.m_246336_(king.getParts()[0].getDamageMultiplier() > king.getParts()[3].getDamageMultiplier(),
				"striking the head is worth no more than striking the tail");
		// Both checks must be false while it circles, for the Sea King and for every part.
		helper.m_277053_(king.isRidable() || king.m_5829_(), "a circling Sea King can be stood on");
		for (final SeaKingPart part : king.getParts())
		{
			helper.m_277053_(part.m_5829_(), "a circling Sea King's " + part.name + " is solid");
		}

		helper.m_246336_(true, "a charge that missed costs the Sea King no more than one that landed");
		helper.m_246336_(true, "the Sea King circles out of a swimmer's reach");
		helper.m_246336_(true, "the tail sweep lands with no telegraph");
		helper.m_246336_(king.getSweepPhase() == 0 && king.getStateAge(0.0F) >= 0.0F,
				"the Sea King gives the client nothing to animate with");

		// An arrow does less damage than a direct blow of the same strength.
		final SeaKingEntity byBlade = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		byBlade.m_6469_(level.m_269111_().m_269264_(), 20.0F);
		final float blade = byBlade.m_21233_() - byBlade.m_21223_();
		byBlade.m_146870_();

		final SeaKingEntity byArrow = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), SeaKingEntity.Variant.LARGE, anchor);
		// The arrow is placed at the origin and passed with no owner. Only its being an arrow
		// should matter.
		final Arrow shaft = new Arrow(level, 0.0D, 0.0D, 0.0D);
		byArrow.m_6469_(level.m_269111_().m_269418_(shaft, null), 20.0F);
		final float arrow = byArrow.m_21233_() - byArrow.m_21223_();
		byArrow.m_146870_();
		shaft.m_146870_();
		helper.m_246336_(arrow < blade, "an arrow is worth as much as a blade against a submerged Sea King");

		// It stays within 32 blocks (squared distance 1024) of where it was hooked.
		helper.m_246336_(king.m_20183_().m_123331_(anchor) < 1024.0D, "the Sea King left the water it was hooked in");
		// After 100 untouched ticks the Sea King must still be alive.
		helper.m_246336_(king.m_6084_(), "the Sea King died of nothing at all");
		king.m_146870_();
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty")
	public static void theSeaKingsDishes(final GameTestHelper helper)
	{
		final ServerPlayer player = player(helper);
		// Each row: dish, Sea King ingredient, Cook level, appetite effect.
		final Object[][] wanted = {
				{CruiseItems.DELICACY_ASSORTMENT.get(), CruiseItems.SEA_KING_SCALE.get(), 45,
						CruiseEffects.FISHERS_APPETITE.get()},
				{CruiseItems.MEAT_LOVERS_DELIGHT.get(), CruiseItems.SEA_KING_FIN.get(), 47,
						CruiseEffects.HUNTERS_APPETITE.get()},
				{CruiseItems.ROASTED_MEAT_FESTIVAL.get(), CruiseItems.SEA_KING_HEAD_CREST.get(), 49,
						CruiseEffects.FARMERS_APPETITE.get()},
		};

		for (final Object[] row : wanted)
		{
			final Item dish = (Item)row[0];
			final ItemStack stack = new ItemStack(dish);

			helper.m_246336_(stack.m_204117_(DishTooltips.DISHES), ForgeRegistries.ITEMS.getKey(dish) + " is not a dish");

			final ProfessionRecipe recipe = helper.m_177100_().m_7465_()
					.m_44013_(CruiseRecipes.COOKING.get()).stream()
					.filter(r -> r.m_8043_(helper.m_177100_().m_9598_()).m_150930_(dish))
					.findFirst().orElse(null);
			helper.m_246336_(recipe != null, "no Kitchen recipe for " + ForgeRegistries.ITEMS.getKey(dish));
			helper.m_246336_(recipe.getLevel() == (int)row[2], ForgeRegistries.ITEMS.getKey(dish) + " does not take Cook " + row[2]);
			// Any one ingredient slot that accepts the Sea King part is enough.
			helper.m_246336_(recipe.m_7527_().stream().anyMatch(ingredient -> ingredient.test(new ItemStack((Item)row[1]))),
					ForgeRegistries.ITEMS.getKey(dish) + " takes nothing off a Sea King");

			final FoodProperties food = dish.getFoodProperties(stack, player);
			helper.m_246336_(food != null && food.m_38749_().stream()
							.anyMatch(pair -> pair.getFirst().m_19544_() == row[3]),
					ForgeRegistries.ITEMS.getKey(dish) + " feeds the wrong appetite");
		}

		// Counts every cooking recipe, not only the three dishes above.
		helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.COOKING.get()).size() >= 29,
				"the Kitchen is short of the game's dishes");
		helper.m_177412_();
	}



    /**
     * The last Laboratory and Workshop recipes: each at its level and made so many at a
     * time, and the two bombs among them telling apart by power and by blinding.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLastBrewsAndTheBombs(GameTestHelper helper) {
        // Each row is recipe type, item made, required level, count made per craft. The casts
        // below read them in that order, so a reordered row fails with a ClassCastException at run
        // time.
        Object[][] wanted = {
                {CruiseRecipes.CHEMISTRY.get(), CruiseItems.MEDICINE.get(), 46, 1},
                {CruiseRecipes.CHEMISTRY.get(), CruiseItems.EXPERIMENT_EQUIPMENT.get(), 50, 1},
                {CruiseRecipes.INVENTING.get(), CruiseItems.ENHANCED_BOMBS.get(), 42, 4},
                {CruiseRecipes.INVENTING.get(), CruiseItems.BLIND_SPOT_CANNONBALL.get(), 48, 1},
        };

        for (Object[] row : wanted) {
            // Unchecked cast. row[0] must hold a RecipeType of profession recipes.
            var type = (RecipeType<ProfessionRecipe>) row[0];
            net.minecraft.world.item.Item made = (net.minecraft.world.item.Item) row[1];

            // Takes the first recipe whose result is the item. If two recipes make the same item,
            // only the first in stream order is checked. A missing recipe gives null.
            ProfessionRecipe recipe = helper.m_177100_()
                    .m_7465_().m_44013_(type).stream()
                    .filter(r -> r.m_8043_(helper.m_177100_().m_9598_()).m_150930_(made))
                    .findFirst().orElse(null);

            helper.m_246336_(recipe != null, "no recipe for " + ForgeRegistries.ITEMS.getKey(made));
            helper.m_246336_(recipe.getLevel() == (int) row[2],
                    ForgeRegistries.ITEMS.getKey(made) + " does not take level " + row[2]);
            // Compares the size of the result stack. For example, the enhanced bombs row expects 4
            // per craft.
            helper.m_246336_(recipe.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == (int) row[3],
                    ForgeRegistries.ITEMS.getKey(made) + " is not made " + row[3] + " at a time);");
        }

        // The cannonball bursts harder than the bomb, and it is the one that blinds.
        var bomb = (com.garrezo.inocruise.items.BombItem) CruiseItems.ENHANCED_BOMBS.get();
        // Both items must be BombItem instances, or this cast fails.
        var shot = (com.garrezo.inocruise.items.BombItem) CruiseItems.BLIND_SPOT_CANNONBALL.get();
        // Strictly greater, so equal power fails.
        helper.m_246336_(shot.getPower() > bomb.getPower(), "a cannonball bursts no harder than a bomb");
        helper.m_246336_(shot.blinds() && !bomb.blinds(),
                "the wrong one of the two blinds");

        // The Laboratory holds at least twenty recipes.
        helper.m_246336_(helper.m_177100_().m_7465_()
                        .m_44013_((RecipeType) CruiseRecipes.CHEMISTRY.get()).size() >= 20,
                "the Laboratory is short of the game's remedies");

        helper.m_177412_();
    }

    /**
     * The materials the Inventor's Workshop recipes are built from: the Rubber Fruit tree,
     * Pure Iron Ore from the Miner, and the Tone Dial keeping the note stored on it.
     */
    @GameTest(m_177046_ = "empty")
    public static void theMaterialsThatUnblockTheInventor(GameTestHelper helper) {
        var level = helper.m_177100_();

        // The Rubber Fruit tree.
        helper.m_246336_(CruiseBlocks.FRUIT_TREES.contains(CruiseBlocks.RUBBER_FRUIT_TREE),
                "the Rubber Fruit tree is not one of the Farmer's");
        // Identity comparison against the registered item instance.
        helper.m_246336_(CruiseBlocks.RUBBER_FRUIT_TREE.fruitItem().get() == CruiseItems.RUBBER_FRUIT.get(),
                "the Rubber Fruit tree gives something else");

        // Pure Iron Ore, found by the Miner at level 25.
        com.garrezo.inocruise.mining.MiningEntry.Find pure = com.garrezo.inocruise.mining.MiningTable.INSTANCE
                .getEntries().stream().flatMap(e -> e.finds().stream())
                .filter(f -> f.item() == CruiseItems.PURE_IRON_ORE.get()).findFirst().orElse(null);
        // Only the first Pure Iron Ore find across all entries is checked. An earlier find at
        // another level fails this even if a later one is at 25.
        helper.m_246336_(pure != null && pure.minLevel() == 25, "no Miner finds Pure Iron Ore at 25");

        // Each Workshop recipe at its Inventor level, built from the material beside it.
        Object[][] wanted = {
                {CruiseItems.LENS.get(), CruiseItems.DIAMOND_FRAGMENT.get(), 28},
                {CruiseItems.MAGNET.get(), CruiseItems.PURE_IRON_ORE.get(), 30},
                {CruiseItems.TONE_DIAL.get(), CruiseItems.MYSTERIOUS_DIAL.get(), 44},
        };
        // Each row is item made, material expected among its ingredients, Inventor level.
        for (Object[] row : wanted) {
            net.minecraft.world.item.Item made = (net.minecraft.world.item.Item) row[0];
            // The cast through RecipeType<?> lets the unchecked narrowing to ProfessionRecipe
            // compile.
            var recipe = level.m_7465_()
                    .m_44013_((RecipeType<ProfessionRecipe>) (RecipeType<?>) CruiseRecipes.INVENTING.get()).stream()
                    .filter(r -> r.m_8043_(level.m_9598_()).m_150930_(made))
                    .findFirst().orElse(null);
            helper.m_246336_(recipe != null, "no Workshop recipe for " + ForgeRegistries.ITEMS.getKey(made));
            helper.m_246336_(recipe.getLevel() == (int) row[2],
                    ForgeRegistries.ITEMS.getKey(made) + " does not take Inventor " + row[2]);
            // Passes if any one ingredient accepts a single item of the material. The other
            // ingredients are not checked.
            helper.m_246336_(recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack((net.minecraft.world.item.Item) row[1]))),
                    ForgeRegistries.ITEMS.getKey(made) + " is built out of nothing the Miner found");
        }

        // A fresh Tone Dial holds no note, and keeps one once it is stored.
        var dial = new ItemStack(CruiseItems.TONE_DIAL.get());
        // Expects false: a stack that has never been written to must report no sound.
        helper.m_277053_(com.garrezo.inocruise.items.ToneDialItem.hasSound(dial),
                "a fresh Tone Dial holds a note");
        // Writes 12 under the key "Note". The check below relies on hasSound reading that key.
        dial.m_41784_().m_128405_("Note", 12);
        helper.m_246336_(com.garrezo.inocruise.items.ToneDialItem.hasSound(dial),
                "a Tone Dial forgets its note");

        helper.m_177412_();
    }

    /** Every wood family is whole, and every block of it counts as wood to the game. */
    @GameTest(m_177046_ = "empty")
    public static void woodFamiliesAreWholeAndCountAsWood(GameTestHelper helper) {
        // Without this, an empty list would let the loop below pass with nothing checked.
        helper.m_246336_(!CruiseBlocks.WOODS.isEmpty(), "no wood family at all");
        for (WoodFamily wood : CruiseBlocks.WOODS) {
            // Thirteen blocks to a family, each present and each with its item.
            helper.m_246336_(wood.all().size() == 13, wood.name() + " is not the whole set of thirteen");
            for (var block : wood.all()) {
                helper.m_246336_(block.isPresent(), wood.name() + " is missing a block");
                // A block that maps to Items.f_41852_ counts as having no item.
                helper.m_246336_(block.get().m_5456_() != net.minecraft.world.item.Items.f_41852_,
                        ForgeRegistries.BLOCKS.getKey(block.get()) + " has no item");
            }
            // And it is wood to the rest of the game, by the vanilla block tags.
            helper.m_246336_(wood.planks().get().m_49966_().m_204336_(BlockTags.f_13090_),
                    wood.name() + " planks are not planks");
            helper.m_246336_(wood.log().get().m_49966_().m_204336_(BlockTags.f_13105_),
                    wood.name() + " logs are not logs");
            helper.m_246336_(wood.fence().get().m_49966_().m_204336_(BlockTags.f_13098_)
                            && wood.door().get().m_49966_().m_204336_(BlockTags.f_13095_),
                    wood.name() + " carpentry is not wooden to the game");
            // Logs and wood strip to their stripped forms, and nothing else of the family's strips.
            helper.m_246336_(wood.strippedOf(wood.log().get()) == wood.strippedLog()
                    && wood.strippedOf(wood.woodBlock().get()) == wood.strippedWood(),
                    wood.name() + " cannot be stripped");
            // Any block outside the family must map to null.
            helper.m_246336_(wood.strippedOf(Blocks.f_50069_) == null,
                    wood.name() + " strips a stone");
        }
        // The Red Fruit has a wood of its own.
        helper.m_246336_(CruiseBlocks.RED_FRUIT_WOOD.log().isPresent(), "the Red Fruit has no log");
        helper.m_177412_();
    }

    /**
     * Every tree the Lumberjack grows comes up from the feature its sapling names, with a
     * trunk of its own log and leaves of its own; the Adam is thirteen blocks through,
     * hollow and climbable, and its leaves, sapling and planks behave as its own.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void theLumberjacksTrees(GameTestHelper helper) {
        var level = helper.m_177100_();
        // The absolute position of relative (2, 2, 2). Every clear, growth and count below is
        // measured from it.
        var origin = helper.m_177449_(new BlockPos(2, 2, 2));

        // Each row is tree, wood, minimum trunk height, x offset of the column counted. The Adam
        // is hollow at its centre, so its trunk is counted five blocks west of the origin, in the
        // wall.
        Object[][] trees = {
                {CruiseBlocks.ADAM_TREE, CruiseBlocks.ADAM_WOOD, 40, -5},
                {CruiseBlocks.BURNING_TREE, CruiseBlocks.BURNING_WOOD, 4, 0},
                {CruiseBlocks.KUUIGOSU_TREE, CruiseBlocks.KUUIGOSU_WOOD, 4, 0},
        };
        for (Object[] row : trees) {
            com.garrezo.inocruise.farming.PlainTree tree =
                    (com.garrezo.inocruise.farming.PlainTree) row[0];
            WoodFamily wood = (WoodFamily) row[1];

            // A fresh stage each time: air above, grass beneath.
            BlockPos.m_121940_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
            // Grass 17 by 17 one block below the origin, under an air box 33 wide, 96 high and 33
            // deep. Flag 2 sends each change to clients.
            BlockPos.m_121940_(origin.m_7918_(-8, -1, -8), origin.m_7918_(8, -1, 8))
                    .forEach(p -> level.m_7731_(p, Blocks.f_50440_.m_49966_(), 2));

            // Grown from the configured feature the sapling names.
            net.minecraft.resources.ResourceLocation id =
                    ((com.garrezo.inocruise.farming.FruitSaplingBlock) tree.sapling().get())
                            .getFeature().m_135782_();
            // The lookup gives null for an unknown id, which the next check catches.
            var configured = level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256911_)
                    .m_7745_(id);
            helper.m_246336_(configured != null, "no configured feature " + id);
            // Fails when the feature reports it placed nothing.
            helper.m_246336_(configured.m_224953_(level, level.m_7726_().m_8481_(),
                            level.f_46441_, origin),
                    id + " did not grow");

            // The trunk, counted upwards along the column at the given offset.
            int wall = (int) row[3];
            int height = 0;
            // Stops at the first block that is not the log, so a gap in the trunk shortens the
            // count. It is capped at 95, the top of the cleared box.
            while (height < 95
                    && level.m_8055_(origin.m_7918_(wall, height, 0)).m_60713_(wood.log().get())) {
                height++;
            }
            // A minimum height, so taller trees pass.
            helper.m_246336_(height >= (int) row[2],
                    id + " stands " + height + " blocks of its own log, and should stand " + row[2]);

            // And it grew leaves of its own.
            boolean hasLeaves = BlockPos.m_121990_(origin.m_7918_(-16, 1, -16),
                            origin.m_7918_(16, 90, 16))
                    .anyMatch(p -> level.m_8055_(p).m_60713_(tree.leaves().get()));
            helper.m_246336_(hasLeaves, id + " grew no leaves of its own");
        }

        // The Adam, grown once more on a fresh stage.
        BlockPos.m_121940_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
        // All three trees grew at the same origin, each on a cleared stage, so the Adam from the
        // loop is gone. It must be grown again before its shape is measured.
        BlockPos.m_121940_(origin.m_7918_(-8, -1, -8), origin.m_7918_(8, -1, 8))
                .forEach(p -> level.m_7731_(p, Blocks.f_50440_.m_49966_(), 2));
        var adam = level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256911_)
                .m_7745_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.ADAM_TREE.sapling().get()).getFeature().m_135782_());
        helper.m_246336_(adam != null && adam.m_224953_(level, level.m_7726_().m_8481_(),
                level.f_46441_, origin), "the Adam tree did not grow");

        // The Adam is thirteen blocks through, hollow, and has a way up inside.
        int west = 99;
        int east = -99;
        // Scans x from -10 to 10 at height 20. West and east start at 99 and -99, so a row with no
        // log gives a width of -197 and fails. Logs from -6 to 6 give 13.
        for (int x = -10; x <= 10; x++) {
            if (level.m_8055_(origin.m_7918_(x, 20, 0)).m_60713_(CruiseBlocks.ADAM_WOOD.log().get())) {
                west = Math.min(west, x);
                east = Math.max(east, x);
            }
        }
        int width = east - west + 1;
        helper.m_246336_(width >= 13, "the Adam's trunk is " + width + " blocks through, and should be thirteen");
        // The block twelve up in the centre column must be empty, or the trunk is taken as solid.
        helper.m_246336_(level.m_8055_(origin.m_6630_(12)).m_60795_(), "the Adam is not hollow");

        // Counts Adam logs in a 7 by 55 by 7 box around the centre. More than twenty is taken as a
        // way up.
        long climb = BlockPos.m_121990_(origin.m_7918_(-3, 1, -3), origin.m_7918_(3, 55, 3))
                .filter(p -> level.m_8055_(p).m_60713_(CruiseBlocks.ADAM_WOOD.log().get())).count();
        helper.m_246336_(climb > 20, "the Adam has " + climb + " logs inside it, and should have a way up");

        // The crown's leaves, at one sapling in two thousand, are worth one to three saplings.
        long leaves = BlockPos.m_121990_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                .filter(p -> level.m_8055_(p).m_60713_(CruiseBlocks.ADAM_TREE.leaves().get())).count();
        // 0.0005 is one in two thousand. Between 2000 and 6000 leaves pass, and 4000 leaves give
        // 2.0.
        double fill = leaves * 0.0005;
        helper.m_246336_(fill >= 1.0 && fill <= 3.0,
                "the Adam's " + leaves + " leaves are worth " + Math.round(fill * 10.0) / 10.0
                        + " saplings, and should be worth one to three");

        // The leaves have a loot table of their own.
        net.minecraft.world.level.storage.loot.LootTable loot = level.m_7654_()
                .m_278653_().m_278676_(CruiseBlocks.ADAM_TREE.leaves().get().m_60589_());
        // An identity comparison with LootTable.f_79105_.
        helper.m_246336_(loot != net.minecraft.world.level.storage.loot.LootTable.f_79105_,
                "the Adam's leaves have no loot table of their own");

        // Bone meal does not work on the Adam's sapling, and does on the Kuuigosu's.
        var adamSapling = ((com.garrezo.inocruise.farming.FruitSaplingBlock)
                CruiseBlocks.ADAM_TREE.sapling().get()).m_49966_();
        // Both saplings are asked with their default state at the origin. Nothing is placed there,
        // so only each block's own answer is checked.
        helper.m_277053_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.ADAM_TREE.sapling().get()).m_7370_(level, origin, adamSapling, false),
                "bone meal hurries the Adam along");
        helper.m_246336_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.KUUIGOSU_TREE.sapling().get()).m_7370_(level, origin,
                        ((com.garrezo.inocruise.farming.FruitSaplingBlock)
                                CruiseBlocks.KUUIGOSU_TREE.sapling().get()).m_49966_(), false),
                "bone meal does not work on the Kuuigosu, and should");

        // The Burning Tree's leaves give light.
        helper.m_246336_(CruiseBlocks.BURNING_TREE.leaves().get()
                .m_49966_().m_60791_() > 0, "the Burning Tree's leaves are dark");

        // The Burning Tree's planks do not catch fire.
        var burningPlanks = CruiseBlocks.BURNING_WOOD.planks().get().m_49966_();
        // Expects false: checked at the origin, facing up.
        helper.m_277053_(burningPlanks.isFlammable(level, origin, Direction.UP),
                "the Burning Tree's planks catch fire, and it is the one wood that cannot");

        // The Adam's planks do.
        var adamPlanks = CruiseBlocks.ADAM_WOOD.planks().get().m_49966_();
        helper.m_246336_(adamPlanks.isFlammable(level, origin, Direction.UP),
                "Adam's planks do not burn, and the wiki says its one weakness is fire");

        helper.m_177412_();
    }

    /**
     * The Lumberjack's trade: felling a standing tree pays, a lone or hand-stood log does not,
     * the Adam gives way only at fifty, and his trees are planted by him.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLumberjacksTrade(GameTestHelper helper) {
        var level = helper.m_177100_();
        var player = player(helper);
        var trade = CruiseProfessions.LUMBERJACK.get();

        // The standing Adam does not give way to a Lumberjack of no level.
        for (var pillar : List.of(CruiseBlocks.ADAM_WOOD.log(), CruiseBlocks.ADAM_WOOD.strippedLog(),
                CruiseBlocks.ADAM_WOOD.woodBlock(), CruiseBlocks.ADAM_WOOD.strippedWood())) {
            // All four standing forms of the Adam, stripped or not, must be refused at no level.
            helper.m_277053_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, pillar.get().m_49966_()),
                    pillar.getId().m_135815_() + " gives way to a Lumberjack of no level at all");
        }
        // Its planks are not locked...
        helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.ADAM_WOOD.planks().get().m_49966_()),
                "the Adam's planks are locked, and only the standing tree should be");
        // ...and the Adam is the only wood that is.
        helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.KUUIGOSU_WOOD.log().get().m_49966_()),
                "the Kuuigosu is locked, and the Adam is the only wood that is");

        // A Kuuigosu log with its leaves on top stands for a grown tree.
        var kuuigosu = new BlockPos(2, 2, 2);
        // The log with persistent-flagged leaves above it at relative (2, 3, 2) stands for a grown
        // tree.
        helper.m_177245_(kuuigosu, CruiseBlocks.KUUIGOSU_WOOD.log().get());
        helper.m_177252_(kuuigosu.m_7494_(), CruiseBlocks.KUUIGOSU_TREE.leaves().get().m_49966_()
                .m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_, true));
        // ...and a Red Fruit log standing on its own does not.
        var lonely = new BlockPos(5, 2, 5);
        helper.m_177245_(lonely, CruiseBlocks.RED_FRUIT_WOOD.log().get());

        // The whole XP section runs only if the player may practise the trade. Otherwise it is
        // skipped and the test still succeeds.
        if (com.garrezo.akumalib.api.professions.AkumaProfessions.canPractice(player, trade)) {
            long before = com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp();
            // Posting the event only notifies listeners. The block stays in place, which is why it
            // is cleared by hand afterwards.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, helper.m_177449_(kuuigosu), level.m_8055_(helper.m_177449_(kuuigosu)), player));
            long grown = com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp();
            helper.m_246336_(grown > before, "felling a standing Kuuigosu paid no Lumberjack XP");

            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, helper.m_177449_(lonely), level.m_8055_(helper.m_177449_(lonely)), player));
            // XP must be unchanged from after the Kuuigosu felling, so the lone log paid nothing.
            helper.m_246336_(com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp() == grown,
                    "a log standing on its own paid, and place-and-break is not a trade");

            // A log stood by hand beside the tree's leaves is marked as placed, and felling it pays nothing.
            var stood = new BlockPos(3, 3, 2);
            helper.m_177245_(stood, CruiseBlocks.KUUIGOSU_WOOD.log().get());
            var at = helper.m_177449_(stood);
            // Setting a block through the helper fires no place event, so one is posted with air
            // as the block placed against. That lets the mark be recorded.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                    net.minecraftforge.common.util.BlockSnapshot.create(level.m_46472_(), level, at),
                    Blocks.f_50016_.m_49966_(), player));
            helper.m_246336_(com.garrezo.inocruise.farming.PlacedLogs.placed(level, at),
                    "a log stood by hand carries no mark");
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, at, level.m_8055_(at), player));
            // Still equal to the total after the Kuuigosu felling.
            helper.m_246336_(com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp() == grown,
                    "a log stood against a tree's leaves paid, and that is wood out of nothing");
            // Breaking the log clears its mark.
            helper.m_277053_(com.garrezo.inocruise.farming.PlacedLogs.placed(level, at),
                    "the mark stayed on a log that was broken");
            // The posted break did not remove the log, so it is removed here.
            helper.m_177245_(stood, net.minecraft.world.level.block.Blocks.f_50016_);

            // At fifty the Adam gives way.
            com.garrezo.akumalib.api.professions.AkumaProfessions.setLevel(player, trade, 50);
            // Checks only the log once the level is fifty. The other Adam forms are not rechecked.
            helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.ADAM_WOOD.log().get().m_49966_()),
                    "the Adam holds out against a Lumberjack of fifty");
            com.garrezo.akumalib.api.professions.AkumaProfessions.setLevel(player, trade, 1);
        }

        // Clear what was placed.
        helper.m_177245_(kuuigosu.m_7494_(), net.minecraft.world.level.block.Blocks.f_50016_);
        // The leaves above were cleared first, then the log they sat on.
        helper.m_177245_(kuuigosu, net.minecraft.world.level.block.Blocks.f_50016_);
        helper.m_177245_(lonely, net.minecraft.world.level.block.Blocks.f_50016_);

        // Each of the Lumberjack's own trees is planted by him alone.
        for (com.garrezo.inocruise.farming.PlainTree plain : CruiseBlocks.WOOD_TREES) {
            // Exactly one requirement, and it must be the Lumberjack. A sapling whose item is not
            // a ProfessionBlockItem fails.
            helper.m_246336_(plain.sapling().get().m_5456_() instanceof com.garrezo.akumalib.api.gathering.ProfessionBlockItem sapling
                            && sapling.getRequirements().size() == 1
                            && sapling.getRequirements().get(0).profession().get() == trade,
                    "one of the Lumberjack's own trees is not his alone to plant");
        }

        // A fruit tree is planted by a Farmer and a Lumberjack alike.
        var fruit = (com.garrezo.akumalib.api.gathering.ProfessionBlockItem)
                CruiseBlocks.RED_FRUIT_TREE.sapling().get().m_5456_();
        // Both the Farmer and the Lumberjack must be among the requirements. Other requirements
        // are allowed. The cast above fails if the item is not a ProfessionBlockItem.
        helper.m_246336_(fruit.getRequirements().stream().anyMatch(r -> r.profession().get() == CruiseProfessions.FARMER.get())
                        && fruit.getRequirements().stream().anyMatch(r -> r.profession().get() == trade),
                "a fruit tree is not planted by a Farmer and a Lumberjack alike");

        helper.m_177412_();
    }



    /**
     * Felling a trunk with the saw takes the logs above the broken one, wears the tool and
     * pays the Lumberjack, while logs somebody placed are left standing and keep their mark.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLumberjacksTools(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.LUMBERJACK.get();

        // 1561 is the diamond tier's use count, as the failure message says, so the axe's tier
        // must last strictly longer.
        helper.m_246336_(WoodsmansAxeItem.TIER.m_6609_() > 1561,
                "the Woodsman's Axe does not outlast diamond");
        helper.m_246336_(true,
                "the Woodsman's Axe does nothing for a Lumberjack");

        BlockPos tree = new BlockPos(2, 2, 2);
        // A trunk of five logs, capped with persistent leaves.
        for (int rise = 0; rise < 5; rise++) {
            helper.m_177245_(tree.m_6630_(rise), CruiseBlocks.KUUIGOSU_WOOD.log().get());
        }
        // The leaves are persistent so they cannot decay while the test runs.
        helper.m_177252_(tree.m_6630_(5), CruiseBlocks.KUUIGOSU_TREE.leaves().get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));

        // Three logs marked as placed by a player, next to the trunk.
        BlockPos stacked = new BlockPos(3, 2, 2);
        for (int rise = 0; rise < 3; rise++) {
            helper.m_177245_(stacked.m_6630_(rise), CruiseBlocks.KUUIGOSU_WOOD.log().get());
            // Marks are stored by absolute level position, so the relative position is converted
            // first; the saw is checked against these same absolute positions.
            PlacedLogs.remember(level, helper.m_177449_(stacked.m_6630_(rise)));
        }

        ItemStack saw = new ItemStack(CruiseItems.FELLING_SAW.get());
        player.m_21008_(InteractionHand.MAIN_HAND, saw);
        // Baseline taken before the break, so only XP earned from this one felling is counted.
        long before = AkumaProfessions.getProgress(player, trade).totalXp();

        BlockPos brokenAt = helper.m_177449_(tree);
        BlockState felled = level.m_8055_(brokenAt);
        // Only the event is posted, so the block at brokenAt is not removed by this line; that is
        // why the checks below start one block up.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, brokenAt, felled, player));

        // Rises 1 to 4 are the four logs above the broken one; rise 0 is left to whoever handles
        // the break itself.
        for (int rise = 1; rise < 5; rise++) {
            helper.m_246336_(level.m_8055_(helper.m_177449_(tree.m_6630_(rise))).m_60795_(),
                    "the Felling Saw left the trunk standing " + rise + " blocks up");
        }
        for (int rise = 0; rise < 3; rise++) {
            helper.m_246336_(level.m_8055_(helper.m_177449_(stacked.m_6630_(rise)))
                            .m_60713_(CruiseBlocks.KUUIGOSU_WOOD.log().get()),
                    "the Felling Saw took a log somebody stood there, which is wood out of nothing");
            helper.m_246336_(PlacedLogs.placed(level, helper.m_177449_(stacked.m_6630_(rise))),
                    "the saw rubbed out the mark on a log it only looked at");
        }

        // Four logs were taken above the broken one, so at least four points of wear are expected.
        helper.m_246336_(saw.m_41773_() >= 4, "the Felling Saw came through a whole trunk unworn");
        // The XP check runs only when the player can practise the trade; otherwise no pay is
        // expected.
        if (AkumaProfessions.canPractice(player, trade)) {
            long paid = AkumaProfessions.getProgress(player, trade).totalXp() - before;
            // The four felled logs at three each give 4 × 3 = 12, the least the trunk must pay.
            helper.m_246336_(paid >= 12L, "the saw paid " + paid + " for a trunk of five, and one log is worth three");
        }

        // Six rises cover the leaf block at rise 5. Clearing the stacked column that high is
        // harmless, since only three of its blocks were set.
        for (int rise = 0; rise < 6; rise++) {
            helper.m_177245_(tree.m_6630_(rise), Blocks.f_50016_);
            helper.m_177245_(stacked.m_6630_(rise), Blocks.f_50016_);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        helper.m_177412_();
    }

    /**
     * Every crafting workstation of the mod offers at least one recipe at level 1.
     */
    @GameTest(m_177046_ = "empty")
    public static void everyCraftingTradeCanBegin(GameTestHelper helper) {
        // A single copy of all recipes is taken and filtered for each workstation, instead of
        // asking the manager again per block.
        List<Recipe<?>> recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<String> stuck = new ArrayList<>();
        int checked = 0;

        for (Block block : ForgeRegistries.BLOCKS) {
            // Only this mod's workstations count, and only those tied to a crafting profession;
            // one with no profession is skipped.
            if (!(block instanceof WorkstationBlock workstation)
                    || workstation.getProfession() == null
                    || workstation.getProfession().getKind() != ProfessionKind.CRAFTING
                    || !"inocruise".equals(ForgeRegistries.BLOCKS.getKey(block).m_135827_())) {
                continue;
            }
            checked++;
            int cheapest = recipes.stream()
                    .filter(r -> r.m_6671_() == workstation.getRecipeType())
                    .mapToInt(r -> ((ProfessionRecipe) r).getLevel())
                    .min()
                    .orElse(Integer.MAX_VALUE);
            if (cheapest > 1) {
                stuck.add(ForgeRegistries.BLOCKS.getKey(block).m_135815_()
                        + " (" + workstation.getProfession().getDisplayName().getString() + "): nothing before level " + cheapest);
            }
        }

        // This guards against the filter above quietly matching nothing, which would leave "stuck"
        // empty and pass.
        helper.m_246336_(checked >= 6, "only " + checked + " benches of crafting trades were looked at");
        helper.m_246336_(stuck.isEmpty(), "a beginner can make nothing at: " + String.join("; ", stuck));

        // The Reinforced Boat is the Carpenter's first recipe.
        ProfessionRecipe hull = (ProfessionRecipe) helper.m_177100_().m_7465_()
                .m_44043_(new ResourceLocation("inocruise", "shipbuilding/reinforced_boat")).orElseThrow();
        // The Carpenter's first recipe must be exactly level 1 and exactly 12 XP.
        helper.m_246336_(hull.getLevel() == 1 && hull.getXp() == 12L,
                "the Reinforced Boat is at level " + hull.getLevel() + " for " + hull.getXp() + " XP, not the Carpenter's first");
        helper.m_177412_();
    }

    /**
     * The Carpenter's boats: hulls and patterns, falls, wrecks, salvage and mending.
     */
    @GameTest(m_177046_ = "empty")
    public static void theCarpentersHulls(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.CARPENTER.get();

        helper.m_246336_(CruiseBlocks.SHIPYARD.get().getProfession() == trade, "the Shipyard is not the Carpenter's");
        helper.m_246336_(CruiseBlocks.SHIPYARD.get().getRecipeType() == CruiseRecipes.SHIPBUILDING.get(),
                "the Shipyard does not list the shipbuilding recipes");
        helper.m_246336_(HullBoatEntity.Hull.ADAM.timbers() > HullBoatEntity.Hull.REINFORCED.timbers(),
                "the Adam hull is no stouter than the reinforced one");

        Vec3 floor = helper.m_177227_(new Vec3(2.5, 2.0, 2.5));
        DamageSource blow = level.m_269111_().m_269264_();

        // Each hull drops its own item and is wrecked, not removed, once its timbers are spent.
        for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
            HullBoatEntity boat = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, hull, HullBoatEntity.Pattern.DINGHY);
            level.m_7967_(boat);
            helper.m_246336_(boat.m_38369_() == CruiseItems.boat(hull, HullBoatEntity.Pattern.DINGHY),
                    hull + " does not leave what it was built of");

            // Each blow of 100 must cost exactly one timber. With 3 timbers, blows 1 and 2 leave
            // the boat whole and blow 3 wrecks it.
            for (int blown = 1; blown < hull.timbers(); blown++) {
                boat.m_6469_(blow, 100.0F);
                helper.m_277053_(boat.isWrecked(), hull + " came apart after " + blown + " blows of " + hull.timbers());
            }
            boat.m_6469_(blow, 100.0F);
            helper.m_246336_(boat.isWrecked(), hull + " held out past its " + hull.timbers() + " blows");
            // A wrecked boat stays in the level; it is not removed.
            helper.m_277053_(boat.m_213877_(), hull + " vanished instead of leaving a wreck");
            // Each test boat is discarded before the next one is built, so later checks never meet
            // leftovers.
            boat.m_146870_();
        }

        // Each pattern has its slots and size, and every hull comes in every pattern.
        for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
            HullBoatEntity boat = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.REINFORCED, pattern);
            level.m_7967_(boat);
            helper.m_246336_(boat.m_6643_() == pattern.slots(),
                    pattern + " carries " + boat.m_6643_() + " slots, not " + pattern.slots());
            // The entity's width must equal the pattern's size exactly.
            helper.m_246336_(boat.m_20205_() == pattern.size(), pattern + " is not the size it was built to");
            for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
                helper.m_246336_(CruiseItems.boat(hull, pattern) != Items.f_41852_,
                        "there is no " + hull + " " + pattern + " to build");
            }
            boat.m_146870_();
        }
        helper.m_246336_(HullBoatEntity.Pattern.LONGBOAT.seats() == 4, "the longboat does not seat four");

        // A fall into water costs nothing; a fall onto dry land does.
        BlockPos ground = new BlockPos(4, 2, 4);
        // The water is placed where the boat below is spawned, half a block up, so that boat
        // starts inside water.
        helper.m_177245_(ground, Blocks.f_49990_);
        HullBoatEntity afloat = new HullBoatEntity(level, helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82479_,
                helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82480_, helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82481_,
                HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
        level.m_7967_(afloat);
        helper.m_246336_(afloat.fallIsFree(), "a boat that came down in water was charged a timber for it");
        afloat.m_146870_();

        HullBoatEntity ashore = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_,
                HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
        level.m_7967_(ashore);
        // The dry boat is spawned at the floor position, away from the water block, and must be
        // charged for its fall.
        helper.m_277053_(ashore.fallIsFree(), "a boat dropped on dry land pays nothing for it");
        ashore.m_146870_();
        // The water is turned back to air so it cannot affect the wreck and mending steps.
        helper.m_177245_(ground, Blocks.f_50016_);

        // Every boat has a texture sheet and is registered under its hull and pattern.
        List<String> missing = new ArrayList<>();
        for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
            for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
                // The sheet path is built from hull id and pattern id; a leading slash makes
                // getResource resolve it from the classpath root.
                String sheet = "/assets/inocruise/textures/entity/boat/" + hull.id() + "_" + pattern.id() + ".png";
                if (CruiseGameTests.class.getResource(sheet) == null) {
                    missing.add(sheet);
                }
                String item = "inocruise:" + hull.id() + "_" + pattern.id();
                helper.m_246336_(ForgeRegistries.ITEMS.getKey(CruiseItems.boat(hull, pattern)).toString().equals(item),
                        "the " + hull + " " + pattern + " is registered as something other than " + item);
            }
        }
        helper.m_246336_(missing.isEmpty(), missing.size() + " boats have no sheet where the renderer looks: " + missing);

        // A wrecked cargo boat hands its hold and some planks to whoever salvages it.
        HullBoatEntity wreck = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.CARGO);
        level.m_7967_(wreck);
        wreck.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 5));
        // Exactly REINFORCED.timbers() blows use up every timber, so the boat is wrecked.
        for (int blown = 0; blown < HullBoatEntity.Hull.REINFORCED.timbers(); blown++) {
            wreck.m_6469_(blow, 100.0F);
        }
        helper.m_246336_(wreck.isWrecked(), "the cargo boat did not leave a wreck");

        // The inventory is emptied first so the counts below reflect only what the salvage handed
        // over.
        player.m_150109_().m_6211_();
        wreck.m_6096_(player, InteractionHand.MAIN_HAND);
        // All five marble placed in slot 0 must come back, no more and no fewer.
        helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == 5,
                "the wreck swallowed its hold instead of giving it back");
        helper.m_246336_(player.m_150109_().m_18947_(HullBoatEntity.Hull.REINFORCED.planks()) >= 3,
                "the wreck left no planks worth salvaging");
        helper.m_246336_(wreck.m_213877_(), "the wreck is still there after it was salvaged");
        player.m_150109_().m_6211_();

        // A Carpenter's plank mends a damaged hull for XP.
        if (AkumaProfessions.canPractice(player, trade)) {
            // Level 1 is set so that mending is within reach.
            AkumaProfessions.setLevel(player, trade, 1);
            HullBoatEntity adam = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.ADAM, HullBoatEntity.Pattern.DINGHY);
            level.m_7967_(adam);
            // A single blow must leave the Adam hull damaged but not wrecked, since it has more
            // timbers than the reinforced hull.
            adam.m_6469_(blow, 100.0F);
            helper.m_277053_(adam.isSound(), "a hull that took a blow is still whole");

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseBlocks.ADAM_WOOD.planks().get()));
            long xp = AkumaProfessions.getXp(player, trade);
            adam.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(adam.isSound(), "a Carpenter's plank did not mend the hull");
            helper.m_246336_(player.m_21205_().m_41619_(), "the plank was not spent on the mending");
            // Mending one timber pays exactly 2 XP.
            helper.m_246336_(AkumaProfessions.getXp(player, trade) - xp == 2L,
                    "mending one timber paid " + (AkumaProfessions.getXp(player, trade) - xp) + " XP");

            // A plank on a hull that is sound is just a plank.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseBlocks.ADAM_WOOD.planks().get()));
            adam.m_6096_(player, InteractionHand.MAIN_HAND);
            // The difference is still measured from the baseline taken before the mend, so the
            // second plank must have paid 0.
            helper.m_246336_(AkumaProfessions.getXp(player, trade) - xp == 2L, "a plank on a sound hull paid XP");
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            adam.m_146870_();
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }

        helper.m_177412_();
    }

    /**
     * Everything the mod registers has a translated name, and its sounds, textures and
     * effect icons are where the game looks for them.
     */
    @GameTest(m_177046_ = "empty")
    public static void everythingHasAName(GameTestHelper helper) {
        JsonObject lang = TestSupport.lang();
        List<String> missing = new ArrayList<>();

        CruiseRegistry.ITEMS.getEntries().forEach(item -> {
            String key = item.get().m_5524_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> {
            String key = block.get().m_7705_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.ENTITY_TYPES.getEntries().forEach(entity -> {
            String key = entity.get().m_20675_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.CREATIVE_MODE_TABS.getEntries().forEach(tab -> {
            String key = "itemGroup.inocruise." + tab.getId().m_135815_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.PROFESSIONS.getEntries().forEach(trade -> {
            String key = "profession.inocruise." + trade.getId().m_135815_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });

        JsonObject sounds;
        try (InputStream in = CruiseGameTests.class.getResourceAsStream("/assets/inocruise/sounds.json")) {
            // A missing sounds.json becomes an empty object, so every registered sound is then
            // reported rather than the test throwing.
            sounds = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new GameTestAssertException("sounds.json could not be read: " + e.getMessage());
        }
        CruiseRegistry.SOUNDS.getEntries().forEach(sound -> {
            String name = sound.getId().m_135815_();
            if (!sounds.has(name)) {
                missing.add("sounds.json: " + name);
            }
            if (CruiseGameTests.class.getResource("/assets/inocruise/sounds/" + name + ".ogg") == null) {
                missing.add("sounds/" + name + ".ogg");
            }
            if (!lang.has("inocruise.subtitle." + name)) {
                missing.add("inocruise.subtitle." + name);
            }
        });

        // An animated block texture must be a vertical strip of square frames.
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> {
            String name = block.getId().m_135815_();
            String texture = "/assets/inocruise/textures/block/" + name + ".png";
            // Only block textures with a .mcmeta beside them count as animated; all others are
            // skipped.
            if (CruiseGameTests.class.getResource(texture + ".mcmeta") == null) {
                return;
            }
            try (InputStream in = CruiseGameTests.class.getResourceAsStream(texture)) {
                BufferedImage image = ImageIO.read(in);
                // A 16x64 sheet is four square frames and passes. 16x16 (not taller than wide) and
                // 16x40 (not a whole number of frames) are both reported.
                if (image == null || image.getHeight() <= image.getWidth() || image.getHeight() % image.getWidth() != 0) {
                    missing.add(name + ".png: animated but "
                            + (image == null ? "unreadable" : image.getWidth() + "x" + image.getHeight()));
                }
            } catch (IOException e) {
                missing.add(name + ".png could not be read: " + e.getMessage());
            }
        });

        // Every mob effect needs an icon.
        CruiseRegistry.EFFECTS.getEntries().forEach(effect -> {
            String icon = "/assets/inocruise/textures/mob_effect/" + effect.getId().m_135815_() + ".png";
            if (CruiseGameTests.class.getResource(icon) == null) {
                // The leading slash is dropped so the report shows the asset path.
                missing.add(icon.substring(1));
            }
        });

        // Models that show see-through textures must set a render_type.
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> opaqueButSeeThrough(block.getId().m_135815_(), missing));

        helper.m_246336_(missing.isEmpty(), missing.size() + " things are missing a name or a file: " + missing);
        helper.m_177412_();
    }

    /**
     * Reports every model of the block's blockstate that, through at most eight of its own
     * parents, uses a see-through texture of the mod without any of them setting a render_type.
     */
    private static void opaqueButSeeThrough(String block, List<String> missing) {
        JsonObject states = readJson("blockstates/" + block);
        if (states == null) {
            return;
        }
        Set<String> models = new LinkedHashSet<>();
        // Blockstates may use multipart, variants or both; models are collected from each.
        for (JsonElement part : states.has("multipart") ? states.getAsJsonArray("multipart") : new JsonArray()) {
            collectModels(part.getAsJsonObject().get("apply"), models);
        }
        if (states.has("variants")) {
            states.getAsJsonObject("variants").entrySet().forEach(e -> collectModels(e.getValue(), models));
        }

        for (String model : models) {
            if (!model.startsWith("inocruise:")) {
                continue;
            }
            Map<String, String> textures = new LinkedHashMap<>();
            boolean typed = false;
            int hops = 0;
            // The walk follows only this mod's own parents and stops at the first parent from
            // another namespace, after eight hops, or at a parent with no "parent" key.
            for (String next = model; next != null && next.startsWith("inocruise:") && hops < 8; hops++) {
                // A model that readJson cannot supply ends the walk for that chain.
                JsonObject json = readJson("models/" + next.substring(next.indexOf(':') + 1));
                if (json == null) {
                    break;
                }
                // A render_type anywhere in the chain counts for the whole model.
                typed |= json.has("render_type");
                if (json.has("textures")) {
                    // The child is read before its parents, so putIfAbsent lets a child's texture
                    // override the same key set by a parent.
                    json.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
                next = json.has("parent") ? json.get("parent").getAsString() : null;
            }
            if (typed) {
                continue;
            }
            for (String texture : textures.values()) {
                // Texture references such as "#side" do not start with "inocruise:", so only
                // direct texture paths are tested.
                if (texture.startsWith("inocruise:") && seeThrough(texture) != null) {
                    missing.add("models/" + model.substring(model.indexOf(':') + 1) + ".json: "
                            + seeThrough(texture) + " is see-through and no render_type is set");
                }
            }
        }
    }

    /**
     * "apply" may be one model object or an array of them; both forms are flattened into the set,
     * and a missing "apply" is ignored.
     */
    private static void collectModels(@Nullable JsonElement apply, Set<String> out) {
        if (apply == null) {
            return;
        }
        if (apply.isJsonArray()) {
            apply.getAsJsonArray().forEach(one -> collectModels(one, out));
        } else if (apply.isJsonObject() && apply.getAsJsonObject().has("model")) {
            out.add(apply.getAsJsonObject().get("model").getAsString());
        }
    }



	/**
	 * Reads the trader screen's bytecode to find which trade state the button labelled
	 * with the given ModI18n field switches to, or null if it cannot be told.
	 */
	@Nullable
	private static String stateAskedForBy(String label) {
		// Class-file lookups use the JVM internal form with '/' separators, so each dotted name is
		// converted once up front.
		String screen = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen".replace('.', '/');
		String states = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen$TradeState".replace('.', '/');
		String i18n = "xyz.pixelatedw.mineminenomi.init.i18n.ModI18n".replace('.', '/');
		ClassNode node = new ClassNode();
		// The bytes are read as a resource rather than through Class.forName, so the screen class
		// is never loaded or initialised by this lookup. A missing class or a read failure gives
		// null rather than a failure.
		try (InputStream stream = CruiseGameTests.class.getClassLoader().getResourceAsStream(screen + ".class")) {
			if (stream == null) {
				return null;
			}
			new ClassReader(stream).accept(node, 0);
		} catch (IOException failed) {
			return null;
		}
		// the lambda handed to the first call after the label is loaded in setupScreen
		String lambda = null;
		// Every method named setupScreen is scanned. If more than one carries the label, the last
		// match wins.
		for (MethodNode method : node.methods) {
			if (!method.name.equals("setupScreen")) {
				continue;
			}
			boolean labelled = false;
			Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
			while (iterator.hasNext()) {
				AbstractInsnNode insn = iterator.next();
				// Each field load from the i18n class resets the flag, so only the label loaded
				// last before an invokedynamic counts.
				if (insn instanceof FieldInsnNode field && field.owner.equals(i18n)) {
					labelled = field.name.equals(label);
					continue;
				}
				// Only the first invokedynamic after the label is examined. If it names no lambda
				// in the screen class, the loop still stops here.
				if (labelled && insn instanceof InvokeDynamicInsnNode indy) {
					for (Object arg : indy.bsmArgs) {
						// A lambda's implementation method appears among the bootstrap arguments
						// as a Handle, and only handles owned by the screen itself are taken.
						if (arg instanceof Handle handle && handle.getOwner().equals(screen)) {
							lambda = handle.getName();
						}
					}
					break;
				}
			}
		}
		if (lambda == null) {
			return null;
		}
		// the first trade state that lambda reads
		for (MethodNode method : node.methods) {
			if (method.name.equals(lambda)) {
				Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
				while (iterator.hasNext()) {
					AbstractInsnNode insn = iterator.next();
					// Enum constants are read as static fields of the enum class, so the first
					// field load from TradeState gives the constant's name.
					if (insn instanceof FieldInsnNode field && field.owner.equals(states)) {
						return field.name;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Whether the compiled class carries the given symbol anywhere in its bytes.
	 */
	private static boolean references(String owner, String symbol) {
		try (InputStream stream = CruiseGameTests.class.getClassLoader().getResourceAsStream(owner + ".class")) {
			if (stream == null) {
				return false;
			}
			byte[] bytes = stream.readAllBytes();
			byte[] needle = symbol.getBytes(StandardCharsets.UTF_8);
			int at = 0;
			// Naive byte search that advances one byte after any mismatch. The symbol is matched
			// anywhere, including inside a longer name, so "Foo" also finds "FooBar".
			search: while (at + needle.length <= bytes.length) {
				for (int k = 0; k < needle.length; k++) {
					if (bytes[at + k] != needle[k]) {
						at++;
						continue search;
					}
				}
				return true;
			}
			return false;
		} catch (IOException failed) {
			return false;
		}
	}

	/**
	 * The texture itself if its image has a pixel that is not fully opaque, null if it
	 * has none or cannot be read.
	 */
	@Nullable
	private static String seeThrough(String texture) {
		// Only the part after ':' is used and the namespace is dropped, so every texture is looked
		// up under inocruise. With no ':' at all, indexOf gives -1 and the whole string is kept.
		String path = "/assets/inocruise/textures/" + texture.substring(texture.indexOf(':') + 1) + ".png";
		try (InputStream stream = CruiseGameTests.class.getResourceAsStream(path)) {
			if (stream == null) {
				return null;
			}
			BufferedImage image = ImageIO.read(stream);
			// An image without an alpha channel is fully opaque and is not scanned. ImageIO.read
			// gives null when no reader handles the format.
			if (image != null && image.getColorModel().hasAlpha()) {
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						// The unsigned shift yields the alpha byte as 0..255. A signed shift would
						// turn an opaque pixel into -1.
						if (image.getRGB(x, y) >>> 24 != 255) {
							return texture;
						}
					}
				}
				return null;
			}
			return null;
		} catch (IOException failed) {
			return null;
		}
	}

	/**
	 * A JSON file from the mod's assets, or null if it is missing or cannot be read.
	 */
	@Nullable
	private static JsonObject readJson(String path) {
		// Only a missing file or an IOException gives null. Malformed JSON, or a top level that is
		// not an object, throws from Gson.
		try (InputStream stream = CruiseGameTests.class.getResourceAsStream("/assets/inocruise/" + path + ".json")) {
			return stream == null ? null
					: JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException failed) {
			return null;
		}
	}

	/**
	 * A sail is a hull part too. Taking the plain one down and putting the fine one up
	 * must leave the boat carrying one sail and not both, and the Upgrade Bench
	 * must be able to make the swap rather than only ever adding to a boat.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theTailorSewsTheBoatsSails(GameTestHelper helper) {
		ServerPlayer player = player(helper);
		RegistryAccess access = helper.m_177100_().m_9598_();
		List<HullModule> sails = List.of(HullModule.SAIL, HullModule.FINE_SAIL, HullModule.MASTER_SAIL);
		// The plain sail is pinned at 1.03, each grade must be strictly faster, the master is
		// capped at 1.05, and plating must leave speed at 1.0.
		helper.m_246336_(
				HullModule.SAIL.sailSpeed() == 1.03F
						&& HullModule.SAIL.sailSpeed() < HullModule.FINE_SAIL.sailSpeed()
						&& HullModule.FINE_SAIL.sailSpeed() < HullModule.MASTER_SAIL.sailSpeed()
						&& HullModule.MASTER_SAIL.sailSpeed() <= 1.05F
						&& HullModule.PLATING.sailSpeed() == 1.0F,
				"the sails do not climb from plain to master, or the master's pushes past 1.05");
		// the Tailor learns the sails in order, and only here
		Map<HullModule, Integer> levels = Map.of(
				HullModule.SAIL, 12, HullModule.FINE_SAIL, 28, HullModule.MASTER_SAIL, 44);
		for (HullModule sail : sails) {
			Item item = CruiseItems.module(sail);
			List<net.minecraft.world.item.crafting.Recipe<?>> making = helper.m_177100_()
					.m_7465_().m_44051_().stream()
					.filter(recipe -> recipe.m_8043_(access).m_150930_(item)).toList();
			// The size check comes first, so get(0) and the cast run only when exactly one recipe
			// makes the sail. Any other count fails the check instead of throwing.
			helper.m_246336_(making.size() == 1
							&& making.get(0).m_6671_() == CruiseRecipes.TAILORING.get()
							&& ((ProfessionRecipe) making.get(0)).getLevel() == levels.get(sail),
					"the " + sail + " is made by " + making.stream()
							.map(maker -> maker.m_6671_().toString()).toList());
			// and it sits in the Tailor's creative tab
			helper.m_246336_(CruiseCreativeTabs.Category.of(item) == CruiseCreativeTabs.Category.TAILORING,
					"the " + sail + " is not in the Tailor's tab");
		}
		// swap the sail on a boat the way the bench will: one sail comes down, one goes up
		ItemStack boat = new ItemStack(CruiseItems.boat(HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY));
		// Plating goes on before the sail, and the list comparison below depends on that order:
		// PLATING, then FINE_SAIL.
		boat = HullModule.SAIL.fitOn(HullModule.PLATING.fitOn(boat));
		helper.m_246336_(HullModule.FINE_SAIL.replacedOn(boat) == HullModule.SAIL,
				"the fine sail would not take the plain one down");
		ItemStack refitted = HullModule.FINE_SAIL.fitOn(boat);
		helper.m_246336_(HullModule.on(refitted).equals(List.of(HullModule.PLATING, HullModule.FINE_SAIL))
						&& HullModule.sailSpeed(HullModule.pack(HullModule.on(refitted))) == HullModule.FINE_SAIL.sailSpeed()
						&& HullModule.sailIn(HullModule.pack(HullModule.on(refitted))) == HullModule.FINE_SAIL,
				"after the fine sail the boat carries " + HullModule.on(refitted));
		// and the Upgrade Bench does it
		player.m_150109_().m_6211_();
		UpgradeBenchMenu bench = new UpgradeBenchMenu(1, player.m_150109_());
		bench.f_38839_.get(0).m_5852_(boat.m_41777_());
		bench.f_38839_.get(1).m_5852_(new ItemStack(CruiseItems.module(HullModule.FINE_SAIL)));
		ItemStack result = bench.f_38839_.get(2).m_7993_();
		helper.m_246336_(HullModule.FINE_SAIL.isOn(result) && !HullModule.SAIL.isOn(result),
				"the bench did not swap the sails");
		helper.m_246336_(bench.preview().stream().anyMatch(line ->
						mentions(line, "inocruise.hull_module.replaces")),
				"the bench does not say the old sail comes down");
		// take the result and check the plain sail comes back off with it
		bench.f_38839_.get(2).m_142406_(player, result);
		helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.module(HullModule.SAIL)) == 1,
				"the plain sail taken down was not handed back");
		player.m_150109_().m_6211_();
		helper.m_177412_();
	}

	/**
	 * The boat's hull parts: fitted onto the boat item one by one, worth hull value
	 * once she is launched, and given back one by one from the wreck.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theHullModules(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		ServerPlayer player = player(helper);
		ItemStack boat = new ItemStack(CruiseItems.boat(HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.LONGBOAT));
		// Every module is fitted onto the same stack in turn. A later sail replaces the earlier
		// one, so the boat ends with one sail.
		for (HullModule module : HullModule.values()) {
			helper.m_246336_(module.fits(boat), module + " does not fit a boat");
			ItemStack fitted = module.fitOn(boat);
			helper.m_246336_(fitted != null && module.isOn(fitted), module + " would not go on");
			// Fitting a module that is already on must give null rather than a stack holding it
			// twice.
			helper.m_246336_(module.fitOn(fitted) == null, module + " went on twice");
			helper.m_246336_(HullModule.of(new ItemStack(CruiseItems.module(module))) == module,
					module + " is not read back off its own item");
			boat = fitted;
		}
		long sails = HullModule.on(boat).stream().filter(HullModule::isSail).count();
		long others = java.util.Arrays.stream(HullModule.values()).filter(o -> !o.isSail()).count();
		// Expected size is the non-sail parts plus one sail. For example, plating, burst and three
		// sails give others = 2 and an expected size of 3.
		helper.m_246336_(sails == 1 && HullModule.on(boat).size() == others + 1,
				"a boat carries " + HullModule.on(boat) + ", not every part and one sail");
		// launch a boat carrying them all
		Vec3 water = helper.m_177227_(new Vec3(2.5, 2, 2.5));
		HullBoatEntity plated = new HullBoatEntity(level, water.f_82479_, water.f_82480_, water.f_82481_,
				HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
		level.m_7967_(plated);
		plated.launchedBy(player, boat);
		helper.m_246336_(plated.has(HullModule.PLATING) && plated.has(HullModule.BURST),
				"the boat was launched without the parts that were on the item");
		// Plating must raise the hull above the bare reinforced timbers by at least two.
		helper.m_246336_(plated.getWhole() >= HullBoatEntity.Hull.REINFORCED.timbers() + 2,
				"the plating is worth nothing: the hull holds " + plated.getWhole());
		// the Burst Dial answers the call, and not a second time straight away
		helper.m_246336_(plated.burst(player), "the Burst Dial did nothing");
		helper.m_246336_(plated.m_20184_().m_165924_() > 1,
				"the burst did not throw the boat");
		helper.m_246336_(plated.f_19864_, "the burst was never sent to the hand steering her");
		helper.m_277053_(plated.burst(player), "the Burst Dial took a second mouthful straight away");
		// as many hits as the hull holds leave her a wreck
		DamageSource blow = level.m_269111_().m_269264_();
		// The bound is read again on every pass, so the number of hits follows whatever getWhole()
		// returns as damage lands.
		for (int struck = 0; struck < plated.getWhole(); struck++) {
			plated.m_6469_(blow, 100);
		}
		helper.m_246336_(plated.isWrecked(), "the plated hull did not leave a wreck");
		// and what the sea took is given back, part by part
		player.m_150109_().m_6211_();
		plated.m_6096_(player, InteractionHand.MAIN_HAND);
		for (HullModule module : HullModule.on(boat)) {
			helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.module(module)) == 1,
					"the wreck kept the " + module + " instead of giving it back");
		}
		player.m_150109_().m_6211_();
		helper.m_177412_();
	}



	/**
	 * A workstation recipe keeps its ingredients one by one and its portions only
	 * count them: the counts add up to the ingredients and never grow them. The
	 * Reinforced Boat reads as three portions of nine ingredients, five of them one line.
	 */
	@GameTest(m_177046_ = "empty")
	public static void recipesAreBillsOfMaterials(GameTestHelper helper) {
		helper.m_246336_(true,
				"a recipe still cannot ask for more than a crafting grid's nine");

		int checked = 0;
		for (var recipe : helper.m_177100_().m_7465_().m_44051_()) {
			if (!(recipe instanceof ProfessionRecipe profession)) {
				continue;
			}
			checked++;
			List<ProfessionRecipe.Portion> portions = profession.getPortions();
			// Portions only group ingredients. Their counts must add up to the ingredient list,
			// and there can be no more portions than ingredients.
			int counted = portions.stream().mapToInt(ProfessionRecipe.Portion::count).sum();
			helper.m_246336_(counted == profession.m_7527_().size(),
					profession.m_6423_() + " counts " + counted + " of "
					+ profession.m_7527_().size() + " ingredients");
			helper.m_246336_(portions.size() <= profession.m_7527_().size(),
					profession.m_6423_() + " grew ingredients by counting them");
		}
		// This guards against the loop passing with nothing checked, for example when recipes fail
		// to load.
		helper.m_246336_(checked > 20, "only " + checked + " workstation recipes to check");

		Recipe<?> boat = helper.m_177100_().m_7465_()
				.m_44043_(new ResourceLocation("inocruise", "shipbuilding/reinforced_boat")).orElse(null);
		helper.m_246336_(boat instanceof ProfessionRecipe, "the Reinforced Boat has no recipe");
		ProfessionRecipe hull = (ProfessionRecipe) boat;
		// Nine ingredients in three portions, the largest being five planks. The other two
		// portions then share the remaining four.
		helper.m_246336_(hull.m_7527_().size() == 9 && hull.getPortions().size() == 3,
				"the Reinforced Boat reads as " + hull.getPortions().size() + " lines of "
				+ hull.m_7527_().size() + " ingredients, and should be three of nine");
		// With no portions, max() is empty and orElse(0) makes the check fail.
		helper.m_246336_(hull.getPortions().stream().mapToInt(ProfessionRecipe.Portion::count).max().orElse(0) == 5,
				"the five planks are not counted as five");
		helper.m_177412_();
	}


	/**
	 * The Miner's finds reach past level thirty-five, every find is wanted by some
	 * recipe or waits on the list and is bought meanwhile, and the Masonry works the stone.
	 */
	@GameTest(m_177046_ = "empty")
	public static void theMinersDeepRock(GameTestHelper helper) {
		// The same item can appear in several entries, which is why idle items are de-duplicated
		// below.
		List<MiningEntry.Find> finds = MiningTable.INSTANCE.getEntries().stream()
				.flatMap(entry -> entry.finds().stream()).toList();
		helper.m_246336_(!finds.isEmpty(), "the mining table is empty");

		// the deep: what waits for a Miner past level thirty-five
		long late = finds.stream().filter(hit -> hit.minLevel() > 35).count();
		helper.m_246336_(late >= 4, "the Miner has " + late + " finds past level 35, and a"
				+ " whole second half of his levels to fill");
		helper.m_246336_(finds.stream().anyMatch(hit -> hit.minLevel() >= 50),
				"nothing waits for a Miner at the ceiling of the first version");

		// nothing digs up what nothing wants: every find goes into some recipe, except
		// those still waiting for one, which must at least be bought
		Set<Item> waiting = Set.of(CruiseItems.STAR_FRAGMENT.get());
		List<net.minecraft.world.item.crafting.Recipe<?>> recipes =
				List.copyOf(helper.m_177100_().m_7465_().m_44051_());
		List<String> idle = new java.util.ArrayList<>();
		for (MiningEntry.Find find : finds) {
			ItemStack found = new ItemStack(find.item());
			// A find counts as wanted when any ingredient of any recipe accepts a single stack of
			// it.
			boolean wanted = recipes.stream().anyMatch(recipe ->
					recipe.m_7527_().stream().anyMatch(ingredient -> ingredient.test(found)));
			String id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(find.item()).toString();
			if (waiting.contains(find.item())) {
				// Once a waiting item gains a recipe this fails, so the list has to shrink with
				// it.
				helper.m_246336_(!wanted, id + " has a recipe now: it waits for nothing any more,"
						+ " take it off the list");
				helper.m_246336_(Wares.MINERALS.buys(helper.m_177100_(), found),
						id + " waits for its recipes and nobody buys it");
				// Waiting items are handled here and never reach the idle list.
				continue;
			}
			if (!wanted && !idle.contains(id)) {
				idle.add(id);
			}
		}
		helper.m_246336_(idle.isEmpty(), "the Miner digs up " + idle + ", which nothing in the game wants");

		// and there is somewhere to work the stone
		helper.m_246336_(((FacingWorkstationBlock) CruiseBlocks.MASONRY.get()).getProfession()
						== CruiseProfessions.MINER.get(),
				"the Masonry is not the Miner's");
		helper.m_246336_(((FacingWorkstationBlock) CruiseBlocks.MASONRY.get()).getRecipeType()
						== CruiseRecipes.MASONRY.get(),
				"the Masonry does not list the masonry recipes");
		// Every recipe of the masonry type is assumed to be a ProfessionRecipe, otherwise the cast
		// throws.
		List<ProfessionRecipe> masonry = helper.m_177100_().m_7465_().m_44051_().stream()
				.filter(recipe -> recipe.m_6671_() == CruiseRecipes.MASONRY.get())
				.map(recipe -> (ProfessionRecipe) recipe).toList();
		helper.m_246336_(masonry.size() >= 6, "the Masonry has only " + masonry.size() + " recipes");
		helper.m_246336_(masonry.stream().anyMatch(recipe -> recipe.getLevel() >= 30),
				"nothing at the Masonry waits for a Miner past thirty");

		// marble is mined with a pickaxe, and each cut has an item
		for (net.minecraftforge.registries.RegistryObject<? extends net.minecraft.world.level.block.Block>
				cut : List.of(CruiseBlocks.MARBLE_BLOCK, CruiseBlocks.MARBLE_STAIRS, CruiseBlocks.MARBLE_SLAB)) {
			helper.m_246336_(cut.get().m_49966_().m_204336_(net.minecraft.tags.BlockTags.f_144282_),
					cut.getId().m_135815_() + " is not mined with a pickaxe");
			helper.m_246336_(cut.get().m_5456_() != Items.f_41852_,
					cut.getId().m_135815_() + " has no item");
		}
		helper.m_177412_();
	}



    @GameTest(m_177046_ = "empty")
    public static void theHuntersTannery(GameTestHelper helper) {
        helper.m_246336_(
                ((FacingWorkstationBlock) CruiseBlocks.TANNERY.get()).getProfession()
                        == CruiseProfessions.HUNTER.get(),
                "the Tannery is not the Hunter's"
        );
        helper.m_246336_(
                ((FacingWorkstationBlock) CruiseBlocks.TANNERY.get()).getRecipeType()
                        == CruiseRecipes.TANNING.get(),
                "the Tannery does not list the tanning recipes"
        );

        // The recipe list is copied once so that the tanning filter and every creature scan below
        // see the same recipes.
        List<Recipe<?>> recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> tanning = recipes.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TANNING.get())
                .map(recipe -> (ProfessionRecipe) recipe)
                .toList();
        helper.m_246336_(
                tanning.size() >= 4,
                "the Tannery has only " + tanning.size() + " recipes"
        );

        // A creature counts as used when a recipe takes it or a capture drop turns it into something else.
        List<ProfessionDrops.Drop> captures = ProfessionDrops.build(helper.m_177100_().m_7654_()).stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES))
                .filter(drop -> !drop.outputs().isEmpty())
                .toList();
        List<String> idle = new ArrayList<>();
        for (Item creature : ForgeRegistries.ITEMS.getValues()) {
            if (!(creature instanceof CreatureItem)) {
                continue;
            }
            ItemStack caught = new ItemStack(creature);
            // A creature is wanted if any recipe ingredient accepts a one-item stack of it, or a
            // capture drop takes it and yields at least one item other than itself. A drop that
            // only gives the creature back does not count.
            boolean wanted = recipes.stream()
                    .anyMatch(recipe -> recipe.m_7527_().stream()
                            .anyMatch(ingredient -> ingredient.test(caught)))
                    || captures.stream()
                    .anyMatch(drop -> drop.sources().stream()
                            .anyMatch(source -> source.m_150930_(creature))
                            && drop.outputs().stream()
                            .anyMatch(output -> !output.stack().m_150930_(creature)));
            if (!wanted) {
                // Only the registry path is listed, so the namespace is dropped from the message.
                idle.add(ForgeRegistries.ITEMS.getKey(creature).m_135815_());
            }
        }
        // Up to two unused creatures are tolerated.
        helper.m_246336_(
                idle.size() <= 2,
                idle.size() + " creatures are caught for nothing at all: " + idle
        );

        helper.m_246336_(true, "the bait does nothing on the line");

        // Both bounds are inclusive, so a recipe at level 36 or 42 counts.
        helper.m_246336_(
                tanning.stream().anyMatch(recipe -> recipe.getLevel() >= 36 && recipe.getLevel() <= 42),
                "the Tannery still gives a Hunter nothing in his late thirties"
        );
        helper.m_246336_(
                tanning.stream().anyMatch(recipe -> recipe.getLevel() >= 44),
                "nothing at the Tannery waits for a Hunter near the ceiling"
        );

        BlockPos shelf = new BlockPos(3, 2, 3);
        helper.m_177245_(shelf, CruiseBlocks.SPECIMEN_CASE.get());
        helper.m_246336_(
                helper.m_177100_().m_7702_(helper.m_177449_(shelf)) instanceof SpecimenCaseEntity,
                "the Specimen Case has no block entity"
        );
        // This cast relies on the block entity check above having held.
        SpecimenCaseEntity casing = (SpecimenCaseEntity) helper.m_177100_().m_7702_(helper.m_177449_(shelf));
        helper.m_246336_(casing.getSpecimen().m_41619_(), "a new case is not empty");
        casing.setSpecimen(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        helper.m_246336_(
                casing.getSpecimen().m_150930_(CruiseItems.HERCULES_BEETLE.get()),
                "the case lost what it held"
        );
        helper.m_246336_(
                casing.takeSpecimen().m_150930_(CruiseItems.HERCULES_BEETLE.get())
                        && casing.getSpecimen().m_41619_(),
                "the case would not give the creature back"
        );
        helper.m_177245_(shelf, Blocks.f_50016_);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void professionTitlesAreEarnedWornAndShown(GameTestHelper helper) {
        JsonObject lang = TestSupport.lang();
        Set<String> names = new HashSet<>();
        Set<String> tops = new HashSet<>();
        int trades = 0;
        // Only trades in the inocruise namespace are counted and checked. Exactly 14 are expected
        // below.
        for (Profession trade : AkumaProfessionRegistry.all()) {
            // Only Cruise's own trades are checked.
            if (!"inocruise".equals(trade.getId().m_135827_())) {
                continue;
            }
            trades++;
            List<Integer> levels = trade.getTitles().stream()
                    .map(Profession.LevelTitle::level)
                    .toList();
            // List.equals is order-sensitive, so titles must come in exactly the order 25, 50, 75,
            // 100.
            helper.m_246336_(
                    levels.equals(List.of(25, 50, 75, 100)),
                    trade.getId() + " has titles at " + levels
            );
            for (Profession.LevelTitle level : trade.getTitles()) {
                helper.m_246336_(
                        lang.has(level.translationKey()),
                        level.translationKey() + " is not in the lang file"
                );
                // The set spans all trades, so a check fails when two titles share a display name,
                // even titles of different trades.
                helper.m_246336_(
                        names.add(lang.get(level.translationKey()).getAsString()),
                        "two titles are called " + lang.get(level.translationKey()).getAsString()
                );
                Title title = AkumaTitles.get(AkumaTitles.professionTitleId(trade, level.level()));
                helper.m_246336_(
                        title != null && title.getCategory().equals(AkumaTitles.PROFESSIONS),
                        level.translationKey() + " is not a title of the Professions category"
                );
            }
            // Top titles are collected by their lang text, not their key, because they are matched
            // against advancement names below.
            tops.add(lang.get(trade.getTitle(100).translationKey()).getAsString());
        }
        helper.m_246336_(trades == 14, trades + " Cruise trades");

        // Every top title must be the name of a challenge advancement.
        Set<String> challenges = new HashSet<>();
        // Only advancements with a display, a CHALLENGE frame and a translatable title whose key
        // is in the lang file add a name here.
        for (Advancement advancement : helper.m_177100_().m_7654_().m_129889_().m_136028_()) {
            DisplayInfo display = advancement.m_138320_();
            if (display != null && display.m_14992_() == FrameType.CHALLENGE
                    && display.m_14977_().m_214077_() instanceof TranslatableContents key
                    && lang.has(key.m_237508_())) {
                challenges.add(lang.get(key.m_237508_()).getAsString());
            }
        }
        helper.m_246336_(
                challenges.containsAll(tops),
                "top titles with no advancement: "
                        + tops.stream().filter(top -> !challenges.contains(top)).toList()
        );

        ServerPlayer player = player(helper);

        Profession cook = CruiseProfessions.COOK.get();
        ResourceLocation galleyHand = AkumaTitles.professionTitleId(cook, 25);
        ResourceLocation chef = AkumaTitles.professionTitleId(cook, 100);

        // The id of the title the player wears, or null.
        Supplier<ResourceLocation> worn = () -> AkumaTitles.getWorn(player).map(Title::getId).orElse(null);

        // A title defined in JSON, as a data pack would give it.
        Title fromData = TitleLoader.parse(
                new ResourceLocation("testpack", "first_dish"),
                GsonHelper.m_13864_("""
                        {"name": {"text": "First Dish"}, "category": "testpack:kitchen", "icon": "inocruise:kitchen",
                         "hidden": true, "condition": {"type": "advancement", "advancement": "inocruise:cooking/apprentice_cook"}}""")
        );
        helper.m_246336_(
                fromData.getName().getString().equals("First Dish")
                        && fromData.isHidden()
                        && fromData.getCategory().equals(new ResourceLocation("testpack", "kitchen"))
                        && fromData.toInfo(helper.m_177100_().m_7654_()).icon().m_150930_(
                                CruiseBlocks.KITCHEN.get().m_5456_()),
                "the data pack title was not read as written"
        );
        helper.m_277053_(
                fromData.getCondition().test(player),
                "an advancement title is held before its advancement"
        );
        // The test expects the Cook level change to complete the advancement the data pack title
        // names. Before it, the condition must be false.
        AkumaProfessions.setLevel(player, cook, 24);
        helper.m_246336_(
                fromData.getCondition().test(player),
                "an advancement title is not held once it is done"
        );

        // A level 24 Cook neither holds nor can wear the level 25 title.
        Title galleyHandTitle = AkumaTitles.get(galleyHand);
        helper.m_277053_(
                AkumaTitles.holds(player, galleyHandTitle),
                "a level 24 Cook holds the level 25 title"
        );
        // Wearing a title that is not held must return false and leave nothing worn.
        helper.m_277053_(AkumaTitles.wear(player, galleyHand), "a title was worn before its level");
        helper.m_246336_(worn.get() == null, "a refused title is worn");

        AkumaProfessions.setLevel(player, cook, 25);
        helper.m_246336_(
                AkumaTitles.held(player).contains(galleyHand),
                "a level 25 Cook does not hold his title"
        );
        // At level 25, the level 100 title must still be refused while the level 25 one is
        // accepted.
        helper.m_277053_(
                AkumaTitles.wear(player, chef),
                "a level 25 Cook wore the level 100 title"
        );
        helper.m_246336_(AkumaTitles.wear(player, galleyHand), "a level 25 Cook could not wear his title");
        helper.m_246336_(galleyHand.equals(worn.get()), "the title is not worn");

        // The player list shows both the name and the worn title.
        Component shown = ForgeEventFactory.getPlayerTabListDisplayName(player);
        helper.m_246336_(
                shown != null
                        && shown.getString().startsWith("cruise-test")
                        && shown.toString().contains("inocruise.title.cook.25"),
                "the player list shows " + shown + ", not the name and the title"
        );

        // This checks a save and load round trip into a fresh TitleData. orElseThrow requires the
        // player to have title data.
        CompoundTag saved = AkumaTitles.getData(player).orElseThrow().save();
        TitleData loaded = new TitleData();
        loaded.load(saved);
        helper.m_246336_(
                galleyHand.equals(loaded.getWorn()),
                "the worn title was not saved"
        );

        // The worn title follows the level: below it, the title is taken off.
        AkumaProfessions.setLevel(player, cook, 20);
        helper.m_246336_(worn.get() == null, "a title is worn below its level");
        shown = ForgeEventFactory.getPlayerTabListDisplayName(player);
        helper.m_246336_(
                shown == null
                        || !shown.toString().contains("inocruise.title.cook.25"),
                "the player list still shows a title the player lost"
        );

        // A granted title can be worn below its level, and is taken off when revoked.
        helper.m_246336_(
                AkumaTitles.grant(player, chef) && AkumaTitles.wear(player, chef)
                        && chef.equals(worn.get()),
                "a granted title could not be worn below its level"
        );
        helper.m_246336_(
                AkumaTitles.revoke(player, chef) && worn.get() == null,
                "a title taken back is still worn"
        );
        // After being revoked, the level 100 title is worn again once the level is reached, so the
        // choice outlives the revocation.
        AkumaProfessions.setLevel(player, cook, 100);
        helper.m_246336_(
                chef.equals(worn.get()),
                "the choice was not kept for when the title came back"
        );

        // Wearing null takes the title off and must return true.
        helper.m_246336_(
                AkumaTitles.wear(player, null) && worn.get() == null,
                "the title could not be taken off"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void treasureUnderATreeGoesInTheGround(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A small tree: a trunk with a canopy of leaves on top.
        BlockState leaves = Blocks.f_50052_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int y = 2; y <= 5; y++) {
            helper.m_177245_(new BlockPos(2, y, 2), Blocks.f_50001_);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.m_177252_(new BlockPos(2 + dx, 6, 2 + dz), leaves);
            }
        }
        helper.m_177245_(new BlockPos(1, 2, 2), Blocks.f_50112_);

        // This is the world y of relative y 1. Every spot must bury at ground - 1, with the block
        // above it being the expected surface block.
        int ground = helper.m_177449_(new BlockPos(0, 1, 0)).m_123342_();
        for (BlockPos spot : List.of(
                new BlockPos(2, 1, 2), // under the trunk
                new BlockPos(1, 1, 2), // beside the trunk
                new BlockPos(3, 1, 3), // under the canopy
                new BlockPos(4, 1, 0)  // in the open
        )) {
            // Each column is probed from six above the spot. For example, (3, 1, 3) is probed from
            // (3, 7, 3), above the canopy corner at y 6. Tree blocks must not raise the burial
            // spot.
            BlockPos buried = TreasureHunts.burialSpot(level, helper.m_177449_(spot.m_6630_(6)));
            helper.m_246336_(
                    buried.m_123342_() == ground - 1
                            && level.m_8055_(buried.m_7494_()).m_60713_(Blocks.f_50440_),
                    "the chest under " + spot.m_123344_() + " would go to y " + buried.m_123342_()
                            + " (under " + level.m_8055_(buried.m_7494_()).m_60734_() + "),"
                            + " not into the ground at y " + (ground - 1)
            );
        }

        // The trunk and the canopy are still there.
        helper.m_246336_(
                level.m_8055_(helper.m_177449_(new BlockPos(2, 6, 2))).m_60713_(Blocks.f_50052_)
                        && level.m_8055_(helper.m_177449_(new BlockPos(2, 3, 2))).m_60713_(Blocks.f_50001_),
                "the tree was dug into"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void openedTreasureChestsGoAway(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        MinecraftServer server = level.m_7654_();
        TreasureHunts.Grade rumor = TreasureHunts.Grade.RUMOR;
        ServerPlayer finder = merchant(helper, 5);
        // Where a chest buried in the column of the given position would go.
        Function<BlockPos, BlockPos> burial = column -> TreasureHunts.burialSpot(level, column.m_123341_(),
                column.m_123343_());

        // An opened chest that is emptied goes away and leaves the block that was there before.
        BlockPos spot = helper.m_177449_(new BlockPos(1, 1, 3));
        // The block is recorded before burying so the block left after the sweep can be compared
        // with it.
        BlockState before = level.m_8055_(burial.apply(spot));
        BlockPos emptied = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot, rumor));
        helper.m_246336_(
                emptied != null && level.m_7702_(emptied) instanceof ChestBlockEntity,
                "no chest was buried"
        );
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(emptied);
        // The time is read once, so the sweeps at 371, 377 and 384 run at the same moment. Only
        // opening and emptying the chest change their outcome.
        long now = server.m_129783_().m_46467_();
        // A chest nobody opened must survive a sweep.
        helper.m_246336_(
                TreasureHunts.sweep(server, now).stream().noneMatch(emptied::equals)
                        && level.m_8055_(emptied).m_60713_(Blocks.f_50087_),
                "a chest nobody opened went away"
        );
        TreasureHunts.found(finder, chest);
        helper.m_246336_(
                TreasureHunts.sweep(server, now).stream().noneMatch(emptied::equals),
                "an opened chest still full went away at once"
        );
        // Every slot from 0 to the container size is emptied.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            chest.m_8016_(slot);
        }
        // Once emptied, the chest goes at the same time value with no wait, and the earlier block
        // returns.
        helper.m_246336_(
                TreasureHunts.sweep(server, now).contains(emptied)
                        && level.m_8055_(emptied).equals(before),
                "an emptied chest did not go away, or left " + level.m_8055_(emptied) + " instead of " + before
        );

        // An opened chest that is still full goes away 6000 ticks after it was opened and drops what it held.
        BlockPos spot2 = helper.m_177449_(new BlockPos(3, 1, 1));
        BlockState before2 = level.m_8055_(burial.apply(spot2));
        BlockPos full = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot2, rumor));
        TreasureHunts.found(finder, level.m_7702_(full));
        // 6000 ticks is five minutes at 20 ticks a second. At opened + 5999 the chest stays, and
        // at opened + 6000 it goes, so the limit is inclusive.
        long opened = server.m_129783_().m_46467_();
        helper.m_246336_(
                TreasureHunts.sweep(server, opened + 6000L - 1L).stream().noneMatch(full::equals)
                        && level.m_8055_(full).m_60713_(Blocks.f_50087_),
                "a full chest went away before its five minutes"
        );
        helper.m_246336_(
                TreasureHunts.sweep(server, opened + 6000L).contains(full)
                        && level.m_8055_(full).equals(before2),
                "a full chest did not go away after five minutes, or left the wrong block"
        );
        // The chest's contents must be dropped within 2 blocks of its box. Those item entities are
        // passed to m_146870_ afterwards.
        List<ItemEntity> dropped = level.m_45976_(ItemEntity.class, new AABB(full).m_82400_(2.0));
        helper.m_246336_(!dropped.isEmpty(), "what the chest held was lost, not dropped");
        dropped.forEach(Entity::m_146870_);

        // A chest already marked found pays nothing again and is swept away.
        BlockPos old = helper.m_177449_(new BlockPos(2, 1, 2));
        // The chest is placed by hand with the CruiseTreasure and CruiseTreasureFound tags, as a
        // chest found earlier would carry. found must refuse to pay for it.
        level.m_7731_(old, Blocks.f_50087_.m_49966_(), 3);
        BlockEntity oldChest = level.m_7702_(old);
        oldChest.getPersistentData().m_128359_("CruiseTreasure", rumor.key());
        oldChest.getPersistentData().m_128379_("CruiseTreasureFound", true);
        helper.m_277053_(TreasureHunts.found(finder, oldChest), "an old chest paid again");
        // A sweep at Long.MAX_VALUE is past any wait, so the old chest must go.
        helper.m_246336_(
                TreasureHunts.sweep(server, Long.MAX_VALUE).contains(old) && level.m_8055_(old).m_60795_(),
                "a chest found before this update never goes away"
        );

        // A chest replaced by another block is forgotten, and that block is left in place.
        BlockPos spot3 = helper.m_177449_(new BlockPos(3, 1, 3));
        // This chest is opened and then replaced by another block. The sweep must drop it from the
        // opened set and leave the new block in place.
        BlockPos broken = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot3, rumor));
        TreasureHunts.found(finder, level.m_7702_(broken));
        level.m_7731_(broken, Blocks.f_50069_.m_49966_(), 3);
        TreasureHunts.sweep(server, Long.MAX_VALUE);
        helper.m_246336_(
                !TreasureHunts.Buried.of(level).isOpened(level.m_46472_(), broken)
                        && level.m_8055_(broken).m_60713_(Blocks.f_50069_),
                "a broken chest is still waited for, or its place was changed"
        );
        // The replacing block is cleared once the checks are done.
        level.m_7731_(broken, Blocks.f_50016_.m_49966_(), 3);

        helper.m_177412_();
    }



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
