/*
 * Registers each item of the mod as a public static RegistryObject field, building each item
 * inside a supplier handed to CruiseRegistry.registerItem or registerSpawnEggItem, so the item is
 * created when that supplier runs, not when the field is assigned. Families driven by enums
 * (scores per Tune, boats per hull and pattern, hull modules, upgraded instruments) are registered
 * by private helper loops that keep the results in maps. Lookup methods such as score, tornMap,
 * module and boat turn enum values back into registered items through those maps. Field
 * initialisers run in textual order, so each map must be declared before anything reading it.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.akumalib.api.workstations.RecipeItem;
import com.garrezo.inocruise.chemistry.BallItem;
import com.garrezo.inocruise.chemistry.BallKind;
import com.garrezo.inocruise.chemistry.ForgettingPotionItem;
import com.garrezo.inocruise.chemistry.Remedy;
import com.garrezo.inocruise.chemistry.RemedyItem;
import com.garrezo.inocruise.chemistry.RevivalElixirItem;
import com.garrezo.inocruise.chemistry.RumbleBallItem;
import com.garrezo.inocruise.chemistry.SecondThoughtsPotionItem;
import com.garrezo.inocruise.cooking.DishFood;
import com.garrezo.inocruise.cooking.DrinkItem;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullBoatItem;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.farming.FellingSawItem;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.farming.WoodsmansAxeItem;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.PocketFishItem;
import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.guide.GuideItem;
import com.garrezo.inocruise.hunting.HuntingGear;
import com.garrezo.inocruise.items.BaitItem;
import com.garrezo.inocruise.items.BombItem;
import com.garrezo.inocruise.items.BugNetItem;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.items.CruiseRodItem;
import com.garrezo.inocruise.items.DialItem;
import com.garrezo.inocruise.items.HullModuleItem;
import com.garrezo.inocruise.items.HuntingGearItem;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.items.RodUpgradeItem;
import com.garrezo.inocruise.items.ScentLureItem;
import com.garrezo.inocruise.items.SieveItem;
import com.garrezo.inocruise.items.ToneDialItem;
import com.garrezo.inocruise.mining.EnhancedPickaxeItem;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.music.ScoreRecipeItem;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.navigation.BarometerItem;
import com.garrezo.inocruise.navigation.EternalPoseItem;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.garrezo.inocruise.navigation.SeaChartItem;
import com.garrezo.inocruise.navigation.SoundingLeadItem;
import com.garrezo.inocruise.treasure.TornTreasureMapItem;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.RegistryObject;

/** All Cruise item registrations. */
public class CruiseItems {

    /**
     * Every FishItem below passes Foods.f_38819_ through m_41489_, so all ordinary fish share one
     * food definition. Entries differ only in which FishItem constructor they call (one argument,
     * or a trailing false) and, for two of them, an extra m_41486_ call. A new fish should copy
     * one of these two forms and pick the constructor on purpose.
     */
    public static final RegistryObject<FishItem> FORKEDTAIL_KILLIFISH = CruiseRegistry.registerItem("Forked-Tail Killifish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    /**
     * The trailing false is the second FishItem constructor argument; thirteen fish in this file
     * pass it, and the rest use the one-argument constructor.
     */
    public static final RegistryObject<FishItem> STRIPED_CLAM = CruiseRegistry.registerItem("Striped Clam", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> FIST_CRAYFISH = CruiseRegistry.registerItem("Fist Crayfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> LANTERN_TRILOBITE = CruiseRegistry.registerItem("Lantern Trilobite", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> BONE_FISH = CruiseRegistry.registerItem("Bone Fish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> SMILEY_JELLYFISH = CruiseRegistry.registerItem("Smiley Jellyfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> BALLOON_CATFISH = CruiseRegistry.registerItem("Balloon Catfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> CALTROP_STARFISH = CruiseRegistry.registerItem("Caltrop Starfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> ICE_SUNFISH = CruiseRegistry.registerItem("Ice Sunfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> MISSILE_MANTA_RAY = CruiseRegistry.registerItem("Missile Manta Ray", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> SHARK = CruiseRegistry.registerItem("Shark", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> HYDRAMANDRAKE = CruiseRegistry.registerItem("Hydramandrake", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> SALAMANDRAKE = CruiseRegistry.registerItem("Salamandrake", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> LOVELY_ANGEL = CruiseRegistry.registerItem("Lovely Angel", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> SKY_FISH = CruiseRegistry.registerItem("Sky Fish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> GIANT_SKY_FISH = CruiseRegistry.registerItem("Giant Sky Fish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> GREAT_TERIGIUS = CruiseRegistry.registerItem("Great Terigius", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> BEAT_ALLIGATOR = CruiseRegistry.registerItem("Beat Alligator", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> CUTIE_PIRANHA = CruiseRegistry.registerItem("Cutie Piranha", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> GLISTENING_SAURY = CruiseRegistry.registerItem("Glistening Saury", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> SCISSOR_SHRIMP = CruiseRegistry.registerItem("Scissor Shrimp", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> AUTUMN_LEAVES_SALMON = CruiseRegistry.registerItem("Autumn Leaves Salmon", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> BUTTERFLYFISH = CruiseRegistry.registerItem("Butterflyfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> PUMPKIN_OCTOPUS = CruiseRegistry.registerItem("Pumpkin Octopus", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> GUIDANCE_MONKFISH = CruiseRegistry.registerItem("Guidance Monkfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> ICEFISH = CruiseRegistry.registerItem("Icefish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    /**
     * Lava Flounder and Burning Dragon are the only fish whose properties add m_41486_() after the
     * food call; both calls are chained on the same new Item.Properties.
     */
    public static final RegistryObject<FishItem> LAVA_FLOUNDER = CruiseRegistry.registerItem("Lava Flounder", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_).m_41486_()));
    /**
     * Burning Dragon combines both variations: the m_41486_() call and the trailing false passed
     * to FishItem.
     */
    public static final RegistryObject<FishItem> BURNING_DRAGON = CruiseRegistry.registerItem("Burning Dragon", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_).m_41486_(), false));

    // Pocket fish carry a loot table and a hint translation key.
    public static final RegistryObject<PocketFishItem> ADVENTURE_FISH = CruiseRegistry.registerItem("Adventure Fish", () -> new PocketFishItem(new Item.Properties(), new net.minecraft.resources.ResourceLocation("inocruise", "gameplay/adventure_fish_pocket"), "item.inocruise.adventure_fish.hint", true));
    /**
     * The two pocket fish skip m_41489_, so unlike the FishItem entries they keep default
     * properties. Each names a loot table path under the inocruise namespace's gameplay folder, a
     * hint translation key, and a final boolean that is true for Adventure Fish and false here.
     */
    public static final RegistryObject<PocketFishItem> TREASURE_PARGAI = CruiseRegistry.registerItem("Treasure Pargai", () -> new PocketFishItem(new Item.Properties(), new net.minecraft.resources.ResourceLocation("inocruise", "gameplay/treasure_pargai_pearl"), "item.inocruise.treasure_pargai.hint", false));
    /**
     * Skull Knight, Aurora Sunfish and Golden Whale return to the ordinary FishItem pattern after
     * the two pocket fish.
     */
    public static final RegistryObject<FishItem> SKULL_KNIGHT = CruiseRegistry.registerItem("Skull Knight", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    public static final RegistryObject<FishItem> AURORA_SUNFISH = CruiseRegistry.registerItem("Aurora Sunfish", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final RegistryObject<FishItem> GOLDEN_WHALE = CruiseRegistry.registerItem("Golden Whale", () -> new FishItem(new Item.Properties().m_41489_(Foods.f_38819_), false));
    /**
     * Ultimate Reel is a bare Item with default properties; its registered name is all that sets
     * it apart.
     */
    public static final RegistryObject<Item> ULTIMATE_REEL = CruiseRegistry.registerItem("Ultimate Reel", () -> new Item(new Item.Properties()));

    // Sea King rod and parts.
    public static final RegistryObject<CruiseRodItem> SEA_KING_FISHING_ROD = CruiseRegistry.registerItem("Sea King Fishing Rod", () -> new CruiseRodItem(new Item.Properties().m_41503_(320), 0.5f, true));
    /**
     * The Sea King Fishing Rod above passes m_41503_(320), 0.5f and true to CruiseRodItem, while
     * the Whopper rod further down uses the two-argument form with 0.35f and m_41503_(128). The
     * scale, fin and crest are bare Items with default properties.
     */
    public static final RegistryObject<Item> SEA_KING_SCALE = CruiseRegistry.registerItem("Sea King Scale", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SEA_KING_FIN = CruiseRegistry.registerItem("Sea King Fin", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SEA_KING_HEAD_CREST = CruiseRegistry.registerItem("Sea King Head Crest", () -> new Item(new Item.Properties()));
    // Bombs and their materials.
    public static final RegistryObject<BombItem> ENHANCED_BOMBS = CruiseRegistry.registerItem("Enhanced Bombs", () -> new BombItem(2.0f, false, new Item.Properties()));
    /**
     * Blind Spot Cannonball differs from Enhanced Bombs in all three BombItem arguments: 3.5f
     * instead of 2.0f, true instead of false, and a m_41487_(16) call where the enhanced bombs
     * keep default properties.
     */
    public static final RegistryObject<BombItem> BLIND_SPOT_CANNONBALL = CruiseRegistry.registerItem("Blind Spot Cannonball", () -> new BombItem(3.5f, true, new Item.Properties().m_41487_(16)));
    /**
     * Pure Iron Ore, Magnet and Lens are plain materials registered next to the bombs; nothing in
     * this class reads them directly.
     */
    public static final RegistryObject<Item> PURE_IRON_ORE = CruiseRegistry.registerItem("Pure Iron Ore", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MAGNET = CruiseRegistry.registerItem("Magnet", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LENS = CruiseRegistry.registerItem("Lens", () -> new Item(new Item.Properties()));

    // Dials.
    public static final RegistryObject<ToneDialItem> TONE_DIAL = CruiseRegistry.registerItem("Tone Dial", () -> new ToneDialItem(new Item.Properties().m_41487_(16)));

    /**
     * SEA_KING is one of four RodUpgrade constants used in this class; ROD, LINE and WHOPPER each
     * get their own RodUpgradeItem near the end, so every constant maps to exactly one item.
     */
    public static final RegistryObject<RodUpgradeItem> SEA_KING_ROD_UPGRADE = CruiseRegistry.registerItem("Sea King Rod Upgrade", () -> new RodUpgradeItem(new Item.Properties(), RodUpgrade.SEA_KING));

    /**
     * Sleep Honey is a plain Item with default properties, set between the dials.
     */
    public static final RegistryObject<Item> SLEEP_HONEY = CruiseRegistry.registerItem("Sleep Honey", () -> new Item(new Item.Properties()));
    /**
     * Thunder and Jet dials share the DialItem class and are told apart only by DialItem.Kind,
     * while the Tone Dial above is a separate ToneDialItem; all three pass m_41487_(16).
     */
    public static final RegistryObject<DialItem> THUNDER_DIAL = CruiseRegistry.registerItem("Thunder Dial", () -> new DialItem(DialItem.Kind.THUNDER, new Item.Properties().m_41487_(16)));

    /**
     * A further dial kind would need a new DialItem.Kind constant plus an entry shaped like this
     * one.
     */
    public static final RegistryObject<DialItem> JET_DIAL = CruiseRegistry.registerItem("Jet Dial", () -> new DialItem(DialItem.Kind.JET, new Item.Properties().m_41487_(16)));

    // Dishes and drinks: two effects each, lasting 10 minutes unless noted.
    public static final RegistryObject<Item> BROILED_KILLIFISH = CruiseRegistry.registerItem("Broiled Killifish", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(1).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).m_38767_())));
    /**
     * MobEffectInstance amplifiers are zero-based, so Seagull Bone Soup's 1 on both effects gives
     * level II of each, one above Broiled Killifish's level I. Each effect is wrapped in a
     * supplier, so CruiseEffects.X.get() and the new MobEffectInstance are evaluated only when
     * that supplier is invoked, not while this field is assigned.
     */
    public static final RegistryObject<Item> SEAGULL_BONE_SOUP = CruiseRegistry.registerItem("Seagull Bone Soup", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(12).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).m_38767_())));
    /**
     * Angel Omelette switches the appetite effect to FARMERS_APPETITE; each dish pairs one
     * appetite effect with a FIGHTING_SPIRIT effect, with Cotton Candy the one exception.
     */
    public static final RegistryObject<Item> ANGEL_OMELETTE = CruiseRegistry.registerItem("Angel Omelette", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(3).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FARMERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).m_38767_())));
    /**
     * The integer passed to DishFood.dish changes from dish to dish (30 here, 3 for the omelette)
     * independently of the effect amplifiers.
     */
    public static final RegistryObject<Item> FRUIT_MACADONIA = CruiseRegistry.registerItem("Fruit Macadonia", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(30).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FARMERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).m_38767_())));
    /**
     * Special Drink is built with DishFood.drink rather than dish and registered as a DrinkItem
     * with no extra constructor argument; Special Pirate Soda below passes
     * DrinkItem.PIRATE_SODA_COLA first. These two are the only DrinkItem entries.
     */
    public static final RegistryObject<DrinkItem> SPECIAL_DRINK = CruiseRegistry.registerItem("Special Drink", () -> new DrinkItem(new Item.Properties().m_41489_(DishFood.drink(10).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).m_38767_())));
    public static final RegistryObject<Item> MOCK_CHERRY_PIE = CruiseRegistry.registerItem("Mock Cherry Pie", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(15).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.COOKS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).m_38767_())));
    public static final RegistryObject<DrinkItem> SPECIAL_PIRATE_SODA = CruiseRegistry.registerItem("Special Pirate Soda", () -> new DrinkItem(DrinkItem.PIRATE_SODA_COLA, new Item.Properties().m_41489_(DishFood.drink(15).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.INVENTORS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).m_38767_())));
    /**
     * Horrific Pear Tart pairs COOKS_APPETITE at amplifier 1 with FIGHTING_SPIRIT at amplifier 3,
     * that is levels II and IV.
     */
    public static final RegistryObject<Item> HORRIFIC_PEAR_TART = CruiseRegistry.registerItem("Horrific Pear Tart", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(25).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.COOKS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    public static final RegistryObject<Item> RICE_CRACKER = CruiseRegistry.registerItem("Rice Cracker", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(6).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.INVENTORS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).m_38767_())));
    /**
     * Cotton Candy's second effect is a vanilla MobEffects entry with a literal 600-tick duration
     * instead of CruiseEffects.MEAL_TICKS; at 20 ticks per second that is 30 seconds.
     */
    public static final RegistryObject<Item> COTTON_CANDY = CruiseRegistry.registerItem("Cotton Candy", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(22).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19596_, 600, 0), 1.0f).m_38767_())));
    public static final RegistryObject<Item> FRIED_SCORPION = CruiseRegistry.registerItem("Fried Scorpion", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(16).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).m_38767_())));
    public static final RegistryObject<Item> WILD_GRASS_PASTA = CruiseRegistry.registerItem("Wild Grass Pasta", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(8).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FARMERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 0), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).m_38767_())));
    /**
     * Simmered Ecrevisse pairs FISHERS_APPETITE amplifier 1 with FIGHTING_SPIRIT amplifier 2;
     * dishes climb in both values as the dish integer rises, though not strictly.
     */
    public static final RegistryObject<Item> SIMMERED_ECREVISSE = CruiseRegistry.registerItem("Simmered Ecrevisse", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(18).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).m_38767_())));
    public static final RegistryObject<Item> SANDWICH = CruiseRegistry.registerItem("Sandwich", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(20).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).m_38767_())));
    public static final RegistryObject<Item> CACTUS_STEAK = CruiseRegistry.registerItem("Cactus Steak", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(25).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.INVENTORS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    public static final RegistryObject<Item> LARGE_MUSHROOM_SALAD = CruiseRegistry.registerItem("Large Mushroom Salad", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(35).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.COOKS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    /**
     * Sashimi Assortment uses amplifiers 2 and 4 (levels III and V), which every later dish shares
     * except Shark Sushi, Spicy Miso Shark's Fin and Stamina Stew, which use 1 and 3.
     */
    public static final RegistryObject<Item> SASHIMI_ASSORTMENT = CruiseRegistry.registerItem("Sashimi Assortment", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(40).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> SHARK_SUSHI = CruiseRegistry.registerItem("Shark Sushi", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(32).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    public static final RegistryObject<Item> SPICY_MISO_SHARKS_FIN = CruiseRegistry.registerItem("Spicy Miso Shark's Fin", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(36).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.COOKS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    public static final RegistryObject<Item> STAMINA_STEW = CruiseRegistry.registerItem("Stamina Stew", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(38).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FARMERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 1), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 3), 1.0f).m_38767_())));
    public static final RegistryObject<Item> SKY_FISH_SAUTEE = CruiseRegistry.registerItem("Sky Fish Sautee", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(40).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));

    /**
     * The dishes from Lover's Lunch to Pirate's Lunch all use amplifiers 2 and 4 and differ only
     * in the dish integer and which appetite effect they give.
     */
    public static final RegistryObject<Item> LOVERS_LUNCH = CruiseRegistry.registerItem("Lover's Lunch", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(44).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.COOKS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> SKY_ISLAND_LUNCH = CruiseRegistry.registerItem("Sky Island Lunch", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(46).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> DINOSAUR_STEAK = CruiseRegistry.registerItem("Dinosaur Steak", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(48).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> DELICACY_ASSORTMENT = CruiseRegistry.registerItem("Delicacy Assortment", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(45).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FISHERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> MEAT_LOVERS_DELIGHT = CruiseRegistry.registerItem("Meat Lover's Delight", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(47).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    public static final RegistryObject<Item> ROASTED_MEAT_FESTIVAL = CruiseRegistry.registerItem("Roasted Meat Festival", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(49).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FARMERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));
    /**
     * Pirate's Lunch passes 50, the largest dish integer in this class.
     */
    public static final RegistryObject<Item> PIRATES_LUNCH = CruiseRegistry.registerItem("Pirate's Lunch", () -> new Item(new Item.Properties().m_41489_(DishFood.dish(50).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.HUNTERS_APPETITE.get(), CruiseEffects.MEAL_TICKS, 2), 1.0f).effect(() -> new net.minecraft.world.effect.MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), CruiseEffects.MEAL_TICKS, 4), 1.0f).m_38767_())));

    // Remedies: candies, tonics and powders that heal and clear effects.
    public static final RegistryObject<RemedyItem> HEALING_CANDY = CruiseRegistry.registerItem("Healing Candy", () -> new RemedyItem(Remedy.candy(4.0f, 0, 0.0f), new Item.Properties()));
    /**
     * Healing Tonic, like Healing Candy, passes no effects after its three numbers. Remedy.candy,
     * tonic and powder are separate factories, and only powder takes effects with no leading
     * numbers.
     */
    public static final RegistryObject<RemedyItem> HEALING_TONIC = CruiseRegistry.registerItem("Healing Tonic", () -> new RemedyItem(Remedy.tonic(10.0f, 0, 0.0f), new Item.Properties()));
    /**
     * Mix Candy passes one effect after the numbers and Dual Action Tonic two; the effects form a
     * varargs tail, so any count from zero upward is accepted.
     */
    public static final RegistryObject<RemedyItem> MIX_CANDY = CruiseRegistry.registerItem("Mix Candy", () -> new RemedyItem(Remedy.candy(2.0f, 0, 0.0f, MobEffects.f_19614_), new Item.Properties()));
    public static final RegistryObject<RemedyItem> DUAL_ACTION_TONIC = CruiseRegistry.registerItem("Dual Action Tonic", () -> new RemedyItem(Remedy.tonic(6.0f, 0, 0.0f, MobEffects.f_19614_, MobEffects.f_19604_), new Item.Properties()));
    /**
     * withBoost is chained on the Remedy returned by candy or tonic before it reaches RemedyItem.
     * Stamina Candy and Stamina Tonic both boost MobEffects.f_19596_, with 0 and 600 here against
     * 1 and 900 on the tonic.
     */
    public static final RegistryObject<RemedyItem> STAMINA_CANDY = CruiseRegistry.registerItem("Stamina Candy", () -> new RemedyItem(Remedy.candy(0.0f, 3, 0.5f, MobEffects.f_19612_, MobEffects.f_19599_).withBoost(MobEffects.f_19596_, 0, 600), new Item.Properties()));
    /**
     * Restorative Drug lists eight effects; Medicine and Revival Elixir list the same eight plus
     * MobEffects.f_216964_, nine in all. Its boost uses MobEffects.f_19605_ with 1 and 200, where
     * Medicine uses 2 and 400.
     */
    public static final RegistryObject<RemedyItem> RESTORATIVE_DRUG = CruiseRegistry.registerItem("Restorative Drug", () -> new RemedyItem(Remedy.tonic(20.0f, 0, 0.0f, MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19604_, MobEffects.f_19610_, MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19599_, MobEffects.f_19612_).withBoost(MobEffects.f_19605_, 1, 200), new Item.Properties()));
    /**
     * Stamina Tonic's effect list holds both effects of Stamina Candy plus f_19597_ and f_19613_,
     * four in all.
     */
    public static final RegistryObject<RemedyItem> STAMINA_TONIC = CruiseRegistry.registerItem("Stamina Tonic", () -> new RemedyItem(Remedy.tonic(0.0f, 6, 0.8f, MobEffects.f_19597_, MobEffects.f_19599_, MobEffects.f_19613_, MobEffects.f_19612_).withBoost(MobEffects.f_19596_, 1, 900), new Item.Properties()));
    /**
     * Antidote Powder uses Remedy.powder, which takes only effects, so no numbers precede its four
     * entries.
     */
    public static final RegistryObject<RemedyItem> ANTIDOTE_POWDER = CruiseRegistry.registerItem("Antidote Powder", () -> new RemedyItem(Remedy.powder(MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19604_, MobEffects.f_19612_), new Item.Properties()));
    /**
     * Ice Powder is a plain Item registered among the remedies, not a RemedyItem.
     */
    public static final RegistryObject<Item> ICE_POWDER = CruiseRegistry.registerItem("Ice Powder", () -> new Item(new Item.Properties()));
    /**
     * Medicine is the only RemedyItem given m_41497_(Rarity.RARE); the remedies above keep default
     * properties.
     */
    public static final RegistryObject<RemedyItem> MEDICINE = CruiseRegistry.registerItem("Medicine", () -> new RemedyItem(Remedy.tonic(30.0f, 0, 0.0f, MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19604_, MobEffects.f_19610_, MobEffects.f_216964_, MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19599_, MobEffects.f_19612_).withBoost(MobEffects.f_19605_, 2, 400), new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * Experiment Equipment is a plain Item marked RARE and limited by m_41487_(1).
     */
    public static final RegistryObject<Item> EXPERIMENT_EQUIPMENT = CruiseRegistry.registerItem("Experiment Equipment", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1)));
    /**
     * Revival Elixir wraps the same nine-effect tonic as Medicine with a larger first number,
     * 40.0f against 30.0f, but goes through RevivalElixirItem, has no withBoost, and adds
     * m_41487_(16).
     */
    public static final RegistryObject<RevivalElixirItem> REVIVAL_ELIXIR = CruiseRegistry.registerItem("Revival Elixir", () -> new RevivalElixirItem(Remedy.tonic(40.0f, 0, 0.0f, MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_19604_, MobEffects.f_19610_, MobEffects.f_216964_, MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19599_, MobEffects.f_19612_), new Item.Properties().m_41497_(Rarity.RARE).m_41487_(16)));

    // Throwable balls and potions.
    public static final RegistryObject<Item> THUNDER_POWDER = CruiseRegistry.registerItem("Thunder Powder", () -> new Item(new Item.Properties()));
    /**
     * The four BallItem entries share one class and differ only by BallKind, each with
     * m_41487_(16). The fully qualified net.minecraft.world.item.Item.Properties is the same class
     * as the imported Item.Properties used elsewhere in this class.
     */
    public static final RegistryObject<BallItem> POISON_BALL = CruiseRegistry.registerItem("Poison Ball", () -> new BallItem(BallKind.POISON, new net.minecraft.world.item.Item.Properties().m_41487_(16)));
    public static final RegistryObject<BallItem> SALT_BALL = CruiseRegistry.registerItem("Salt Ball", () -> new BallItem(BallKind.SALT, new net.minecraft.world.item.Item.Properties().m_41487_(16)));
    public static final RegistryObject<BallItem> SLEEP_BALL = CruiseRegistry.registerItem("Sleep Ball", () -> new BallItem(BallKind.SLEEP, new net.minecraft.world.item.Item.Properties().m_41487_(16)));
    public static final RegistryObject<BallItem> INSTANT_FREEZE_BALL = CruiseRegistry.registerItem("Instant Freeze Ball", () -> new BallItem(BallKind.FREEZE, new net.minecraft.world.item.Item.Properties().m_41487_(16)));
    /**
     * Rumble Ball and the two potions have classes of their own and make no m_41487_ call, so they
     * keep the stack size Item.Properties starts with.
     */
    public static final RegistryObject<RumbleBallItem> RUMBLE_BALL = CruiseRegistry.registerItem("Rumble Ball", () -> new RumbleBallItem(new net.minecraft.world.item.Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<ForgettingPotionItem> FORGETTING_POTION = CruiseRegistry.registerItem("Potion of Forgetting", () -> new ForgettingPotionItem(new net.minecraft.world.item.Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The Potion of Second Thoughts is UNCOMMON, while the Potion of Forgetting and Rumble Ball
     * are RARE.
     */
    public static final RegistryObject<SecondThoughtsPotionItem> SECOND_THOUGHTS_POTION = CruiseRegistry.registerItem("Potion of Second Thoughts", () -> new SecondThoughtsPotionItem(new net.minecraft.world.item.Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // Fruits.
    public static final RegistryObject<Item> RED_FRUIT = CruiseRegistry.registerItem("Red Fruit", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38767_())));
    /**
     * Red, Blue and Brown Fruit and the Horrific Pear all pass 4 and 0.3f to the
     * FoodProperties.Builder; Golden Fruit uses 6 and 0.8f, Coconut 3 and 0.4f.
     */
    public static final RegistryObject<Item> BLUE_FRUIT = CruiseRegistry.registerItem("Blue Fruit", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38767_())));
    public static final RegistryObject<Item> BROWN_FRUIT = CruiseRegistry.registerItem("Brown Fruit", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38767_())));
    public static final RegistryObject<Item> HORRIFIC_PEAR = CruiseRegistry.registerItem("Horrific Pear", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.3f).m_38767_())));
    public static final RegistryObject<Item> GOLDEN_FRUIT = CruiseRegistry.registerItem("Golden Fruit", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(6).m_38758_(0.8f).m_38767_())));
    public static final RegistryObject<Item> COCONUT = CruiseRegistry.registerItem("Coconut", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(3).m_38758_(0.4f).m_38767_())));
    /**
     * Rubber Fruit is the only fruit with no m_41489_ food call.
     */
    public static final RegistryObject<Item> RUBBER_FRUIT = CruiseRegistry.registerItem("Rubber Fruit", () -> new Item(new Item.Properties()));

    // Seeds planted by the farmer profession.
    public static final RegistryObject<ProfessionSeedsItem> CACTUS_FLOWER = CruiseRegistry.registerItem("Cactus Flower", () -> new ProfessionSeedsItem(CruiseBlocks.CACTUS_FLOWER_CROP.crop().get(), new Item.Properties(), CruiseProfessions.FARMER, SownHarvest.CACTUS_FLOWER_LEVEL));
    /**
     * ProfessionSeedsItem receives the crop block, the profession and a SownHarvest level
     * constant. The block is fetched with crop().get() inside the lambda, so it only has to be
     * registered by the time this supplier is invoked; moving get() outside the lambda would try
     * to resolve it while this class loads.
     */
    public static final RegistryObject<ProfessionSeedsItem> GOLDEN_MATSUTAKE = CruiseRegistry.registerItem("Golden Matsutake", () -> new ProfessionSeedsItem(CruiseBlocks.GOLDEN_MATSUTAKE_CROP.crop().get(), new Item.Properties(), CruiseProfessions.FARMER, SownHarvest.GOLDEN_MATSUTAKE_LEVEL));

    // Captured creature items, each tied to its entity type and a texture variant.
    public static final RegistryObject<CreatureItem> HERCULES_BEETLE = CruiseRegistry.registerItem("Hercules Beetle", () -> new CreatureItem(new Item.Properties(), creatureTexture("hercules_beetle"), CruiseEntities.HERCULES_BEETLE, 0));
    /**
     * Golden Hercules reuses the HERCULES_BEETLE entity with last argument 1, and Invisible
     * Swallowtail does the same with SWALLOWTAIL_BUTTERFLY; every other creature item passes 0
     * with its own entity.
     */
    public static final RegistryObject<CreatureItem> GOLDEN_HERCULES = CruiseRegistry.registerItem("Golden Hercules", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.RARE), creatureTexture("golden_hercules"), CruiseEntities.HERCULES_BEETLE, 1));
    /**
     * Each creature item passes a CruiseEntities field, not a resolved entity type, plus a texture
     * from creatureTexture named in snake_case after the field.
     */
    public static final RegistryObject<CreatureItem> MOLE = CruiseRegistry.registerItem("Mole", () -> new CreatureItem(new Item.Properties(), creatureTexture("mole"), CruiseEntities.MOLE, 0));
    public static final RegistryObject<CreatureItem> DOCTOR_HORNET = CruiseRegistry.registerItem("Doctor Hornet", () -> new CreatureItem(new Item.Properties(), creatureTexture("doctor_hornet"), CruiseEntities.DOCTOR_HORNET, 0));
    public static final RegistryObject<CreatureItem> SEAGULL = CruiseRegistry.registerItem("Seagull", () -> new CreatureItem(new Item.Properties(), creatureTexture("seagull"), CruiseEntities.SEAGULL, 0));
    public static final RegistryObject<CreatureItem> TEMPEST_MOUSE = CruiseRegistry.registerItem("Tempest Mouse", () -> new CreatureItem(new Item.Properties(), creatureTexture("tempest_mouse"), CruiseEntities.TEMPEST_MOUSE, 0));
    public static final RegistryObject<CreatureItem> SWALLOWTAIL_BUTTERFLY = CruiseRegistry.registerItem("Swallowtail Butterfly", () -> new CreatureItem(new Item.Properties(), creatureTexture("swallowtail_butterfly"), CruiseEntities.SWALLOWTAIL_BUTTERFLY, 0));
    public static final RegistryObject<CreatureItem> FIRE_HERCULES = CruiseRegistry.registerItem("Fire Hercules", () -> new CreatureItem(new Item.Properties(), creatureTexture("fire_hercules"), CruiseEntities.FIRE_HERCULES, 0));
    public static final RegistryObject<CreatureItem> CLAWED_SCORPION = CruiseRegistry.registerItem("Clawed Scorpion", () -> new CreatureItem(new Item.Properties(), creatureTexture("clawed_scorpion"), CruiseEntities.CLAWED_SCORPION, 0));
    public static final RegistryObject<CreatureItem> ROCK_LIZARD = CruiseRegistry.registerItem("Rock Lizard", () -> new CreatureItem(new Item.Properties(), creatureTexture("rock_lizard"), CruiseEntities.ROCK_LIZARD, 0));
    /**
     * Lightning Beetle, Spirit Firefly and Antlion Lacewing are the UNCOMMON creatures; Golden
     * Hercules, Rainbow Phoenix and Invisible Swallowtail are RARE; the rest keep default rarity.
     */
    public static final RegistryObject<CreatureItem> LIGHTNING_BEETLE = CruiseRegistry.registerItem("Lightning Beetle", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), creatureTexture("lightning_beetle"), CruiseEntities.LIGHTNING_BEETLE, 0));
    public static final RegistryObject<CreatureItem> THUNDER_SPIDER = CruiseRegistry.registerItem("Thunder Spider", () -> new CreatureItem(new Item.Properties(), creatureTexture("thunder_spider"), CruiseEntities.THUNDER_SPIDER, 0));
    public static final RegistryObject<CreatureItem> RAINBOW_PHOENIX = CruiseRegistry.registerItem("Rainbow Phoenix", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.RARE), creatureTexture("rainbow_phoenix"), CruiseEntities.RAINBOW_PHOENIX, 0));
    public static final RegistryObject<CreatureItem> CROSSBONE_BUTTERFLY = CruiseRegistry.registerItem("Crossbone Butterfly", () -> new CreatureItem(new Item.Properties(), creatureTexture("crossbone_butterfly"), CruiseEntities.CROSSBONE_BUTTERFLY, 0));
    public static final RegistryObject<CreatureItem> GIANT_DEVIL_HAND_MOTH = CruiseRegistry.registerItem("Giant Devil Hand Moth", () -> new CreatureItem(new Item.Properties(), creatureTexture("giant_devil_hand_moth"), CruiseEntities.GIANT_DEVIL_HAND_MOTH, 0));
    public static final RegistryObject<CreatureItem> RED_EYED_SPOTTED_FROG = CruiseRegistry.registerItem("Red Eyed Spotted Frog", () -> new CreatureItem(new Item.Properties(), creatureTexture("red_eyed_spotted_frog"), CruiseEntities.RED_EYED_SPOTTED_FROG, 0));
    public static final RegistryObject<CreatureItem> SPIRIT_FIREFLY = CruiseRegistry.registerItem("Spirit Firefly", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), creatureTexture("spirit_firefly"), CruiseEntities.SPIRIT_FIREFLY, 0));
    public static final RegistryObject<CreatureItem> ATLAS_BEETLE = CruiseRegistry.registerItem("Atlas Beetle", () -> new CreatureItem(new Item.Properties(), creatureTexture("atlas_beetle"), CruiseEntities.ATLAS_BEETLE, 0));
    public static final RegistryObject<CreatureItem> ANTLION_LACEWING = CruiseRegistry.registerItem("Antlion Lacewing", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), creatureTexture("antlion_lacewing"), CruiseEntities.ANTLION_LACEWING, 0));
    public static final RegistryObject<CreatureItem> TREE_FROG = CruiseRegistry.registerItem("Tree Frog", () -> new CreatureItem(new Item.Properties(), creatureTexture("tree_frog"), CruiseEntities.TREE_FROG, 0));
    /**
     * Invisible Swallowtail names its own texture file though it shares the swallowtail entity, so
     * texture and entity are independent arguments.
     */
    public static final RegistryObject<CreatureItem> INVISIBLE_SWALLOWTAIL = CruiseRegistry.registerItem("Invisible Swallowtail", () -> new CreatureItem(new Item.Properties().m_41497_(Rarity.RARE), creatureTexture("invisible_swallowtail"), CruiseEntities.SWALLOWTAIL_BUTTERFLY, 1));
    public static final RegistryObject<CreatureItem> JUNGLE_LIZARD = CruiseRegistry.registerItem("Jungle Lizard", () -> new CreatureItem(new Item.Properties(), creatureTexture("jungle_lizard"), CruiseEntities.JUNGLE_LIZARD, 0));
    public static final RegistryObject<CreatureItem> HIDDEN_FOREST_BEE = CruiseRegistry.registerItem("Hidden Forest Bee", () -> new CreatureItem(new Item.Properties(), creatureTexture("hidden_forest_bee"), CruiseEntities.HIDDEN_FOREST_BEE, 0));
    public static final RegistryObject<CreatureItem> UMBRELLA_FROG = CruiseRegistry.registerItem("Umbrella Frog", () -> new CreatureItem(new Item.Properties(), creatureTexture("umbrella_frog"), CruiseEntities.UMBRELLA_FROG, 0));
    public static final RegistryObject<CreatureItem> OIL_STAIN_FROG = CruiseRegistry.registerItem("Oil Stain Frog", () -> new CreatureItem(new Item.Properties(), creatureTexture("oil_stain_frog"), CruiseEntities.OIL_STAIN_FROG, 0));
    public static final RegistryObject<CreatureItem> PURPLE_POISON_FROG = CruiseRegistry.registerItem("Purple Poison Frog", () -> new CreatureItem(new Item.Properties(), creatureTexture("purple_poison_frog"), CruiseEntities.PURPLE_POISON_FROG, 0));
    public static final RegistryObject<CreatureItem> LANTERN_FIREFLY = CruiseRegistry.registerItem("Lantern Firefly", () -> new CreatureItem(new Item.Properties(), creatureTexture("lantern_firefly"), CruiseEntities.LANTERN_FIREFLY, 0));
    public static final RegistryObject<CreatureItem> LIGHTBULB_FIREFLY = CruiseRegistry.registerItem("Lightbulb Firefly", () -> new CreatureItem(new Item.Properties(), creatureTexture("lightbulb_firefly"), CruiseEntities.LIGHTBULB_FIREFLY, 0));
    public static final RegistryObject<CreatureItem> DOZE_EVIL_EYE_BUTTERFLY = CruiseRegistry.registerItem("Doze Evil Eye Butterfly", () -> new CreatureItem(new Item.Properties(), creatureTexture("doze_evil_eye_butterfly"), CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY, 0));
    public static final RegistryObject<CreatureItem> HORNED_ICICLE_LIZARD = CruiseRegistry.registerItem("Horned Icicle Lizard", () -> new CreatureItem(new Item.Properties(), creatureTexture("horned_icicle_lizard"), CruiseEntities.HORNED_ICICLE_LIZARD, 0));
    public static final RegistryObject<CreatureItem> ICE_STAG_BEETLE = CruiseRegistry.registerItem("Ice Stag Beetle", () -> new CreatureItem(new Item.Properties(), creatureTexture("ice_stag_beetle"), CruiseEntities.ICE_STAG_BEETLE, 0));
    public static final RegistryObject<CreatureItem> FLYING_PENGUIN = CruiseRegistry.registerItem("Flying Penguin", () -> new CreatureItem(new Item.Properties(), creatureTexture("flying_penguin"), CruiseEntities.FLYING_PENGUIN, 0));
    /**
     * A Class Toad is the last creature item; its spawn egg near the end of the class uses the
     * same CruiseEntities field.
     */
    public static final RegistryObject<CreatureItem> A_CLASS_TOAD = CruiseRegistry.registerItem("A Class Toad", () -> new CreatureItem(new Item.Properties(), creatureTexture("a_class_toad"), CruiseEntities.A_CLASS_TOAD, 0));

    /** The model texture of a captured creature. */
    private static net.minecraft.resources.ResourceLocation creatureTexture(String name) {
        // For "hercules_beetle" this yields inocruise:textures/models/hercules_beetle.png. The
        // name is inserted unchanged, so it must already be lower case with underscores; an
        // uppercase letter or a space makes the ResourceLocation constructor throw.
        return new net.minecraft.resources.ResourceLocation("inocruise", "textures/models/" + name + ".png");
    }

    // Materials.
    public static final RegistryObject<Item> CRYSTALLISED_SALT = CruiseRegistry.registerItem("Crystallised Salt", () -> new Item(new Item.Properties()));
    /**
     * Crystallised Salt, Reel and Flour are plain materials; Hardtack Ration below is the only
     * food in this group, built with 4 and 0.5f.
     */
    public static final RegistryObject<Item> REEL = CruiseRegistry.registerItem("Reel", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FLOUR = CruiseRegistry.registerItem("Flour", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HARDTACK_RATION = CruiseRegistry.registerItem("Hardtack Ration", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.5f).m_38767_())));
    public static final RegistryObject<Item> IRON_SCRAP = CruiseRegistry.registerItem("Iron Scrap", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SCRAP_OF_CLOAK = CruiseRegistry.registerItem("Scrap of Cloak", () -> new Item(new Item.Properties()));
    // Treasure maps and navigation tools.
    public static final RegistryObject<TornTreasureMapItem> TORN_RUMOR_MAP = CruiseRegistry.registerItem("Torn Rumor Map", () -> new TornTreasureMapItem(new Item.Properties(), TreasureHunts.Grade.RUMOR));
    /**
     * One torn map per TreasureHunts.Grade, with higher grades given higher Rarity. tornMap maps a
     * grade back to these three fields, so a new grade needs both a field here and a case there.
     */
    public static final RegistryObject<TornTreasureMapItem> TORN_OLD_MAP = CruiseRegistry.registerItem("Torn Old Map", () -> new TornTreasureMapItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), TreasureHunts.Grade.OLD));
    public static final RegistryObject<TornTreasureMapItem> TORN_LEGENDARY_MAP = CruiseRegistry.registerItem("Torn Legendary Map", () -> new TornTreasureMapItem(new Item.Properties().m_41497_(Rarity.RARE), TreasureHunts.Grade.LEGENDARY));
    /**
     * Log Pose, Barometer and Sounding Lead stack to one via m_41487_(1), while Sea Chart and
     * Eternal Pose pass 16.
     */
    public static final RegistryObject<LogPoseItem> LOG_POSE = CruiseRegistry.registerItem("Log Pose", () -> new LogPoseItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<BarometerItem> BAROMETER = CruiseRegistry.registerItem("Barometer", () -> new BarometerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<SoundingLeadItem> SOUNDING_LEAD = CruiseRegistry.registerItem("Sounding Lead", () -> new SoundingLeadItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<SeaChartItem> SEA_CHART = CruiseRegistry.registerItem("Sea Chart", () -> new SeaChartItem(new Item.Properties().m_41487_(16)));
    /**
     * Eternal Pose is the only navigation item with a rarity call, UNCOMMON, chained after
     * m_41487_(16).
     */
    public static final RegistryObject<EternalPoseItem> ETERNAL_POSE = CruiseRegistry.registerItem("Eternal Pose", () -> new EternalPoseItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    /**
     * Cruise Guide is a GuideItem limited by m_41487_(1).
     */
    public static final RegistryObject<GuideItem> CRUISE_GUIDE = CruiseRegistry.registerItem("Cruise Guide", () -> new GuideItem(new Item.Properties().m_41487_(1)));

    // Instruments: durability, radius, minutes, note block voice and style.
    public static final RegistryObject<InstrumentItem> BAMBOO_FLUTE = CruiseRegistry.registerItem("Bamboo Flute", () -> new InstrumentItem(new Item.Properties().m_41503_(32), 8, 20, net.minecraft.world.level.block.state.properties.NoteBlockInstrument.FLUTE, InstrumentItem.Style.FLUTE));

    /**
     * The three base instruments call the InstrumentItem constructor directly, without a Make
     * argument, and pick their voice by hand; HARP for the violin matches the voice instrument()
     * derives for the VIOLIN style.
     */
    public static final RegistryObject<InstrumentItem> VIOLIN = CruiseRegistry.registerItem("Violin", () -> new InstrumentItem(new Item.Properties().m_41503_(64), 12, 25, NoteBlockInstrument.HARP, InstrumentItem.Style.VIOLIN));
    public static final RegistryObject<InstrumentItem> GUITAR = CruiseRegistry.registerItem("Guitar", () -> new InstrumentItem(new Item.Properties().m_41503_(128).m_41497_(Rarity.UNCOMMON), 16, 30, NoteBlockInstrument.GUITAR, InstrumentItem.Style.GUITAR));
    /**
     * Upgraded instruments go through instrument(), which derives the voice from the style. Fine
     * Bamboo Flute passes 48, UNCOMMON, 10 and 25, so it ends up with m_41503_(48), the FLUTE
     * voice and Make.FINE.
     */
    public static final RegistryObject<InstrumentItem> FINE_BAMBOO_FLUTE = instrument("Fine Bamboo Flute", 48, Rarity.UNCOMMON, 10, 25, InstrumentItem.Style.FLUTE, InstrumentItem.Make.FINE);
    /**
     * Each MASTERS make has higher numbers than the FINE one of the same style: the flute rises
     * from 48, 10 and 25 to 64, 12 and 30, and goes from UNCOMMON to RARE.
     */
    public static final RegistryObject<InstrumentItem> MASTERS_BAMBOO_FLUTE = instrument("Master's Bamboo Flute", 64, Rarity.RARE, 12, 30, InstrumentItem.Style.FLUTE, InstrumentItem.Make.MASTERS);
    public static final RegistryObject<InstrumentItem> FINE_VIOLIN = instrument("Fine Violin", 96, Rarity.UNCOMMON, 15, 30, InstrumentItem.Style.VIOLIN, InstrumentItem.Make.FINE);
    public static final RegistryObject<InstrumentItem> MASTERS_VIOLIN = instrument("Master's Violin", 128, Rarity.RARE, 18, 35, InstrumentItem.Style.VIOLIN, InstrumentItem.Make.MASTERS);
    public static final RegistryObject<InstrumentItem> FINE_GUITAR = instrument("Fine Guitar", 192, Rarity.UNCOMMON, 20, 35, InstrumentItem.Style.GUITAR, InstrumentItem.Make.FINE);
    /**
     * Master's Guitar holds the largest values here: 256, radius 24 and 40 minutes.
     */
    public static final RegistryObject<InstrumentItem> MASTERS_GUITAR = instrument("Master's Guitar", 256, Rarity.RARE, 24, 40, InstrumentItem.Style.GUITAR, InstrumentItem.Make.MASTERS);

    /**
     * Registers one upgraded instrument: durability goes to m_41503_ and rarity to m_41497_, and
     * the voice comes from the style, so a caller cannot pair a style with a different note block
     * instrument. Every parameter is effectively final, so the supplier captures them directly.
     */
    private static RegistryObject<InstrumentItem> instrument(String name, int durability, Rarity rarity, int radius, int minutes, InstrumentItem.Style style, InstrumentItem.Make make) {
        // The switch expression must cover every Style constant; a new constant without a case
        // here stops this class compiling.
        var voice = switch (style) {
            // PIANO has no instrument in this class but shares the GUITAR voice, so a piano
            // registered through this helper would use the guitar note block sound.
            case GUITAR, PIANO -> NoteBlockInstrument.GUITAR;
            case FLUTE -> NoteBlockInstrument.FLUTE;
            case VIOLIN -> NoteBlockInstrument.HARP;
        };
        // The make argument is the only addition over the direct constructor calls above; the
        // supplier defers building the item until CruiseRegistry invokes it.
        return CruiseRegistry.registerItem(name, () -> new InstrumentItem(new Item.Properties().m_41503_(durability).m_41497_(rarity), radius, minutes, voice, style, make));
    }

    // Sheet music: one item per tune tier.
    public static final java.util.Map<Tune, java.util.List<RegistryObject<ScoreItem>>> SCORE_TIERS = scores();
    /** The first-tier score of each tune. */
    public static final java.util.Map<Tune, RegistryObject<ScoreItem>> SCORES = firstTier();

    /**
     * Builds, for each Tune in declaration order, a list of score items from tier 1 up to
     * tune.tiers(), registering each under a title derived from tune.key(). Both the map and every
     * list in it are read-only.
     */
    private static java.util.Map<Tune, java.util.List<RegistryObject<ScoreItem>>> scores() {
        // EnumMap keeps tunes in ordinal order, so firstTier later visits them in the same order
        // as this loop.
        java.util.Map<Tune, java.util.List<RegistryObject<ScoreItem>>> tiers = new java.util.EnumMap<>(Tune.class);
        for (Tune tune : Tune.values()) {
            StringBuilder words = new StringBuilder();
            // The key is split on underscores and each part title-cased. A leading or doubled
            // underscore would produce an empty part and make charAt(0) throw; trailing
            // underscores are dropped by split and cause no problem.
            for (String part : tune.key().split("_")) {
                // Each word is followed by a space, so the builder always ends with one space
                // before "Score" is appended.
                words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(' ');
            }
            // Worked example: key "song_of_the_sea" becomes "Song Of The Sea Score", and the " Of
            // " replacement turns it into "Song of The Sea Score". The other replacements only add
            // apostrophes to specific words and leave other titles unchanged.
            String title = words.append("Score").toString()
                .replace("Craftsmans", "Craftsman's").replace(" Of ", " of ")
                .replace("Laboons", "Laboon's").replace("Binks ", "Binks' ");
            // Collects this tune's items in tier order, so index 0 is tier 1 and index n-1 is tier
            // n.
            java.util.List<RegistryObject<ScoreItem>> ladder = new java.util.ArrayList<>();
            // If tune.tiers() is zero the loop never runs and the tune maps to an empty list,
            // which firstTier's get(0) would reject. A tune that is not lost and has tiers above 3
            // gives those tiers COMMON, since the rarity chain only tests 3 and 2.
            for (int tier = 1; tier <= tune.tiers(); tier++) {
                final int t = tier; // captured by the item supplier
                String name = tier == 1 ? title : title + " " + "I".repeat(tier);
                // Lost tunes are always Epic; otherwise rarity rises with the tier.
                ladder.add(CruiseRegistry.registerItem(name, () -> new ScoreItem(new Item.Properties().m_41487_(16).m_41497_(tune.isLost() ? Rarity.EPIC : t == 3 ? Rarity.RARE : t == 2 ? Rarity.UNCOMMON : Rarity.COMMON), tune, t)));
            }
            // List.copyOf makes each ladder immutable, so readers of SCORE_TIERS cannot add or
            // remove tiers.
            tiers.put(tune, java.util.List.copyOf(ladder));
        }
        // Wraps the EnumMap read-only; unlike the lists, the map itself is a view, but nothing
        // else holds a reference to it.
        return java.util.Collections.unmodifiableMap(tiers);
    }

    /**
     * Reads SCORE_TIERS, so SCORES must stay declared after SCORE_TIERS; field initialisers run in
     * textual order, and an earlier SCORES would find SCORE_TIERS still null.
     */
    private static java.util.Map<Tune, RegistryObject<ScoreItem>> firstTier() {
        java.util.Map<Tune, RegistryObject<ScoreItem>> first = new java.util.EnumMap<>(Tune.class);
        // Takes index 0 of each ladder, the tier-1 score, so every tune is assumed to have at
        // least one tier.
        SCORE_TIERS.forEach((tune, tiers) -> first.put(tune, tiers.get(0)));
        return java.util.Collections.unmodifiableMap(first);
    }

    /** The score item of a tune at the given tier, counted from 1. */
    public static ScoreItem score(Tune tune, int tier) {
        // Subtracts one to turn the 1-based tier into a list index, so tier 3 reads index 2. A
        // tier below 1 or above tune.tiers() throws IndexOutOfBoundsException, and the last get()
        // resolves the RegistryObject, so this only works once registration has filled it.
        return SCORE_TIERS.get(tune).get(tier - 1).get();
    }

    /**
     * The object built is a ScoreRecipeItem but the field is typed as the library's RecipeItem, so
     * callers see only RecipeItem members unless they cast.
     */
    public static final RegistryObject<RecipeItem> SCORE_RECIPE = CruiseRegistry.registerItem("Score Recipe", () -> new ScoreRecipeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /** The torn map item of a treasure grade. */
    public static Item tornMap(TreasureHunts.Grade grade) {
        // Exhaustive switch over Grade: each constant returns the item of its matching torn-map
        // field, resolved through get() at call time.
        return switch (grade) {
            case RUMOR -> TORN_RUMOR_MAP.get();
            case OLD -> TORN_OLD_MAP.get();
            case LEGENDARY -> TORN_LEGENDARY_MAP.get();
        };
    }

    // Crafting materials and hunting gear.
    public static final RegistryObject<Item> MASK_FRAGMENT = CruiseRegistry.registerItem("Mask Fragment", () -> new Item(new Item.Properties()));
    /**
     * Mask Fragment through Dial Fragment are plain Items with default properties, kept as
     * crafting materials.
     */
    public static final RegistryObject<Item> MYSTERIOUS_PARTS = CruiseRegistry.registerItem("Mysterious Parts", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SWEET_SAP = CruiseRegistry.registerItem("Sweet Sap", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MYSTERY_EGG = CruiseRegistry.registerItem("Mystery Egg", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MARBLE = CruiseRegistry.registerItem("Marble", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EXPLOSIVE_ROCK_FRAGMENT = CruiseRegistry.registerItem("Explosive Rock Fragment", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DIAL_FRAGMENT = CruiseRegistry.registerItem("Dial Fragment", () -> new Item(new Item.Properties()));
    /**
     * Each HuntingGear constant used here (POLE, FRAME, GRIP, BAG) is wrapped by exactly one
     * HuntingGearItem.
     */
    public static final RegistryObject<HuntingGearItem> EXTENSION_POLE = CruiseRegistry.registerItem("Extension Pole", () -> new HuntingGearItem(new Item.Properties(), HuntingGear.POLE));
    public static final RegistryObject<HuntingGearItem> REINFORCED_FRAME = CruiseRegistry.registerItem("Reinforced Frame", () -> new HuntingGearItem(new Item.Properties(), HuntingGear.FRAME));
    public static final RegistryObject<HuntingGearItem> STEADY_GRIP = CruiseRegistry.registerItem("Steady Grip", () -> new HuntingGearItem(new Item.Properties(), HuntingGear.GRIP));
    public static final RegistryObject<HuntingGearItem> CATCH_BAG = CruiseRegistry.registerItem("Catch Bag", () -> new HuntingGearItem(new Item.Properties(), HuntingGear.BAG));

    /**
     * Scent Lure, Parcel and Bait are built as their own classes, but the fields are typed
     * RegistryObject<Item>, so code needing their own methods must cast the result of get().
     */
    public static final RegistryObject<Item> SCENT_LURE = CruiseRegistry.registerItem("Scent Lure", () -> new ScentLureItem(new Item.Properties()));

    /**
     * Parcel is the only one of these three limited by m_41487_(1).
     */
    public static final RegistryObject<Item> PARCEL = CruiseRegistry.registerItem("Parcel", () -> new ParcelItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> BAIT = CruiseRegistry.registerItem("Bait", () -> new BaitItem(new Item.Properties()));

    // Boats: one item per hull and pattern, keyed by "<hull id>_<pattern id>".
    private static final java.util.Map<String, RegistryObject<HullBoatItem>> BOATS = registerBoats();
    /**
     * REINFORCED_BOAT, KUUIGOSU_BOAT and ADAM_BOAT only look up DINGHY entries already in BOATS
     * and register nothing themselves. BOATS must stay declared above them; reading it before its
     * initialiser has run would throw a NullPointerException during class loading.
     */
    public static final RegistryObject<HullBoatItem> REINFORCED_BOAT = boatItem(HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
    public static final RegistryObject<HullBoatItem> KUUIGOSU_BOAT = boatItem(HullBoatEntity.Hull.KUUIGOSU, HullBoatEntity.Pattern.DINGHY);
    public static final RegistryObject<HullBoatItem> ADAM_BOAT = boatItem(HullBoatEntity.Hull.ADAM, HullBoatEntity.Pattern.DINGHY);
    /**
     * registerModules runs at this point of class initialisation, so module items are registered
     * after all boat items.
     */
    private static final java.util.Map<HullModule, RegistryObject<HullModuleItem>> MODULES = registerModules();

    /** The registered item of a hull module. */
    public static Item module(HullModule module) {
        // Every HullModule constant is stored by registerModules, so any non-null module yields
        // its item; a null module gets a null entry from the EnumMap and the get() call then
        // throws.
        return MODULES.get(module).get();
    }

    /**
     * Registers one HullModuleItem per HullModule constant under the display name chosen by the
     * switch. The EnumMap is returned mutable but stays private to this class.
     */
    private static java.util.Map<HullModule, RegistryObject<HullModuleItem>> registerModules() {
        java.util.Map<HullModule, RegistryObject<HullModuleItem>> parts = new java.util.EnumMap<>(HullModule.class);
        for (HullModule module : HullModule.values()) {
            // Exhaustive switch: a new HullModule constant needs a name case here or this method
            // no longer compiles.
            String name = switch (module) {
                case PLATING -> "Iron Plating";
                case RAM -> "Hull Ram";
                case SAIL -> "Boat Sail";
                case BURST -> "Burst Dial";
                case FINE_SAIL -> "Fine Sail";
                case MASTER_SAIL -> "Master's Sail";
            };
            // The loop variable module is effectively final within each iteration, so each
            // supplier captures the constant it was created for.
            parts.put(module, CruiseRegistry.registerItem(name, () -> new HullModuleItem(new Item.Properties(), module)));
        }
        return parts;
    }

    /** The registered boat item of a hull and pattern. */
    public static Item boat(HullBoatEntity.Hull hull, HullBoatEntity.Pattern pattern) {
        // Delegates to boatItem and resolves the RegistryObject; a hull and pattern pair with no
        // entry would make boatItem return null and this call throw.
        return boatItem(hull, pattern).get();
    }

    /**
     * Builds the same "<hull id>_<pattern id>" key registerBoats used, so the id() values must be
     * the same at registration and at lookup for the entry to be found.
     */
    public static RegistryObject<HullBoatItem> boatItem(HullBoatEntity.Hull hull, HullBoatEntity.Pattern pattern) {
        return BOATS.get(hull.id() + "_" + pattern.id());
    }

    /**
     * Registers one HullBoatItem for every Hull and Pattern pair, hulls in the outer loop, so the
     * LinkedHashMap lists all patterns of one hull before the next hull. If two pairs produced the
     * same key, the later put would replace the earlier map entry though both items were
     * registered.
     */
    private static java.util.Map<String, RegistryObject<HullBoatItem>> registerBoats() {
        java.util.Map<String, RegistryObject<HullBoatItem>> boats = new java.util.LinkedHashMap<>();
        for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
            // Turns the enum constant name into one capitalised word: REINFORCED becomes
            // "Reinforced" and KUUIGOSU "Kuuigosu"; an underscore in a constant name would stay in
            // the result.
            String frame = hull.name().charAt(0) + hull.name().substring(1).toLowerCase(java.util.Locale.ROOT);
            for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
                // Exhaustive over Pattern; each suffix starts with a space, so names read
                // "Reinforced Longboat" or "Adam Cargo Boat".
                String type = switch (pattern) {
                    case DINGHY -> " Boat";
                    case LONGBOAT -> " Longboat";
                    case CARGO -> " Cargo Boat";
                    case FISHING -> " Fishing Boat";
                };
                String name = frame + type;
                // hull and pattern are effectively final per iteration, so each supplier builds
                // the item for its own pair.
                boats.put(hull.id() + "_" + pattern.id(), CruiseRegistry.registerItem(name, () -> new HullBoatItem(hull, pattern, new Item.Properties())));
            }
        }
        return boats;
    }

    // Tools.
    public static final RegistryObject<WoodsmansAxeItem> WOODSMANS_AXE = CruiseRegistry.registerItem("Woodsman's Axe", () -> new WoodsmansAxeItem(new Item.Properties()));
    /**
     * Woodsman's Axe and Felling Saw are tool classes built with default properties only; any tool
     * numbers live inside those classes.
     */
    public static final RegistryObject<FellingSawItem> FELLING_SAW = CruiseRegistry.registerItem("Felling Saw", () -> new FellingSawItem(new Item.Properties()));

    /**
     * Enhanced Pickaxe likewise passes only default properties to its own class.
     */
    public static final RegistryObject<EnhancedPickaxeItem> ENHANCED_PICKAXE = CruiseRegistry.registerItem("Enhanced Pickaxe", () -> new EnhancedPickaxeItem(new Item.Properties()));
    // Materials with an extra tooltip line.
    public static final RegistryObject<Item> MYSTERIOUS_DIAL = CruiseRegistry.registerItem("Mysterious Dial", () -> new Item(new Item.Properties()) {
        // This anonymous Item subclass overrides m_7373_ to append one translatable line, styled
        // gray through m_130940_, to the list it is given. It does not call super, so this is the
        // only line this method adds.
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("item.inocruise.mysterious_dial.smithing").m_130940_(ChatFormatting.GRAY));
        }
    });
    /**
     * Diamond Fragment is a plain Item with default properties.
     */
    public static final RegistryObject<Item> DIAMOND_FRAGMENT = CruiseRegistry.registerItem("Diamond Fragment", () -> new Item(new Item.Properties()));
    /**
     * Star Fragment is also an anonymous Item subclass and is EPIC; its two lines are appended in
     * order, so the heart key shows above the master key.
     */
    public static final RegistryObject<Item> STAR_FRAGMENT = CruiseRegistry.registerItem("Star Fragment", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("item.inocruise.star_fragment.heart").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.inocruise.star_fragment.master").m_130940_(ChatFormatting.GRAY));
        }
    });

    /**
     * Golden Egg is a plain Item marked RARE.
     */
    public static final RegistryObject<Item> GOLDEN_EGG = CruiseRegistry.registerItem("Golden Egg", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Flame Powder and Nectar are plain materials with default properties.
     */
    public static final RegistryObject<Item> FLAME_POWDER = CruiseRegistry.registerItem("Flame Powder", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> NECTAR = CruiseRegistry.registerItem("Nectar", () -> new Item(new Item.Properties()));

    // Bug nets and sieves.
    public static final RegistryObject<BugNetItem> BUG_CATCHER_NET = CruiseRegistry.registerItem("Bug Catcher Net", () -> new BugNetItem(new Item.Properties().m_41503_(64)));
    /**
     * The enhanced net passes an extra 1.5 that the basic net omits, and m_41503_(256) instead of
     * 64.
     */
    public static final RegistryObject<BugNetItem> ENHANCED_BUG_CATCHER_NET = CruiseRegistry.registerItem("Enhanced Bug Catcher Net", () -> new BugNetItem(new Item.Properties().m_41503_(256), 1.5));
    /**
     * Sieve pairs m_41503_(48) with 1200 and 0.6f; Fine Sieve raises the first and last values to
     * 128 and 0.8f and lowers the integer to 400.
     */
    public static final RegistryObject<SieveItem> SIEVE = CruiseRegistry.registerItem("Sieve", () -> new SieveItem(new Item.Properties().m_41503_(48), 1200, 0.6f));
    public static final RegistryObject<SieveItem> FINE_SIEVE = CruiseRegistry.registerItem("Fine Sieve", () -> new SieveItem(new Item.Properties().m_41503_(128), 400, 0.8f));

    // Whopper rod and rod upgrades.
    public static final RegistryObject<CruiseRodItem> WHOPPER_FISHING_ROD = CruiseRegistry.registerItem("Whopper Fishing Rod", () -> new CruiseRodItem(new Item.Properties().m_41503_(128), 0.35f));
    /**
     * Together with SEA_KING above, these three cover the RodUpgrade constants used in this class,
     * one item each.
     */
    public static final RegistryObject<RodUpgradeItem> FISHING_ROD_UPGRADE = CruiseRegistry.registerItem("Fishing Rod Upgrade", () -> new RodUpgradeItem(new Item.Properties(), RodUpgrade.ROD));
    public static final RegistryObject<RodUpgradeItem> FISHING_LINE_UPGRADE = CruiseRegistry.registerItem("Fishing Line Upgrade", () -> new RodUpgradeItem(new Item.Properties(), RodUpgrade.LINE));
    public static final RegistryObject<RodUpgradeItem> WHOPPER_ROD_UPGRADE = CruiseRegistry.registerItem("Whopper Rod Upgrade", () -> new RodUpgradeItem(new Item.Properties(), RodUpgrade.WHOPPER));

    // Merchant and villager spawn eggs.
    public static final RegistryObject<ForgeSpawnEggItem> FISHMONGER_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Fishmonger", () -> new ForgeSpawnEggItem(CruiseEntities.FISHMONGER, 3038842, 14214378, new Item.Properties()));
    /**
     * Spawn eggs go through registerSpawnEggItem instead of registerItem. ForgeSpawnEggItem takes
     * the entity as a supplier, so the CruiseEntities field need not be resolved when the egg is
     * built; the two ints are the egg's two colours.
     */
    public static final RegistryObject<ForgeSpawnEggItem> HUNTING_MERCHANT_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Hunting Merchant", () -> new ForgeSpawnEggItem(CruiseEntities.HUNTING_MERCHANT, 9075278, 5200684, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> TRAVELLING_COOK_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Travelling Cook", () -> new ForgeSpawnEggItem(CruiseEntities.TRAVELLING_COOK, 15921386, 2829099, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> PROSPECTOR_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Prospector", () -> new ForgeSpawnEggItem(CruiseEntities.PROSPECTOR, 3890060, 14725184, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> ANTIQUARIAN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Antiquarian", () -> new ForgeSpawnEggItem(CruiseEntities.ANTIQUARIAN, 3025974, 8004140, new Item.Properties()));
    /**
     * Merchant eggs each name a distinct CruiseEntities field; the colours are passed as plain
     * decimal ints.
     */
    public static final RegistryObject<ForgeSpawnEggItem> MATERIALS_TRADER_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Materials Trader", () -> new ForgeSpawnEggItem(CruiseEntities.MATERIALS_TRADER, 7031342, 13146940, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> TRAVELLING_MUSICIAN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Travelling Musician", () -> new ForgeSpawnEggItem(CruiseEntities.TRAVELLING_MUSICIAN, 8003371, 14264634, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> SHIP_MERCHANT_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Ship Merchant", () -> new ForgeSpawnEggItem(CruiseEntities.SHIP_MERCHANT, 2306639, 13936954, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> DECKHAND_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Deckhand", () -> new ForgeSpawnEggItem(CruiseEntities.DECKHAND, 15262418, 13933098, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> BOATSWAIN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Boatswain", () -> new ForgeSpawnEggItem(CruiseEntities.BOATSWAIN, 11565600, 3811870, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> VILLAGE_DOCTOR_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Village Doctor", () -> new ForgeSpawnEggItem(CruiseEntities.VILLAGE_DOCTOR, 15855334, 11680314, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> WANO_SWORDSMITH_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Wano Swordsmith", () -> new ForgeSpawnEggItem(CruiseEntities.WANO_SWORDSMITH, 2898536, 15526110, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> SHIP_CAPTAIN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Ship Captain", () -> new ForgeSpawnEggItem(CruiseEntities.SHIP_CAPTAIN, 9067051, 14729320, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> TOURNAMENT_JUDGE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Tournament Judge", () -> new ForgeSpawnEggItem(CruiseEntities.TOURNAMENT_JUDGE, 3104124, 15260072, new Item.Properties()));
    /**
     * Restaurant Steward and Head Chef pass the same second colour value, so only their first
     * colours tell the two eggs apart.
     */
    public static final RegistryObject<ForgeSpawnEggItem> RESTAURANT_STEWARD_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Restaurant Steward", () -> new ForgeSpawnEggItem(CruiseEntities.RESTAURANT_STEWARD, 2499371, 12597547, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> HEAD_CHEF_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Head Chef", () -> new ForgeSpawnEggItem(CruiseEntities.HEAD_CHEF, 16052712, 12597547, new Item.Properties()));
    /**
     * Civilian is the last merchant or villager egg; the creature eggs follow.
     */
    public static final RegistryObject<ForgeSpawnEggItem> CIVILIAN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Civilian", () -> new ForgeSpawnEggItem(CruiseEntities.CIVILIAN, 14072430, 4876942, new Item.Properties()));

    // Creature spawn eggs.
    public static final RegistryObject<ForgeSpawnEggItem> HERCULES_BEETLE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Hercules Beetle", () -> new ForgeSpawnEggItem(CruiseEntities.HERCULES_BEETLE, 2367002, 14272410, new Item.Properties()));
    /**
     * Creature eggs reuse the creature items' display strings, such as "Mole" for both the item
     * and its egg. The two registrations can only coexist if registerSpawnEggItem derives names
     * different from registerItem's.
     */
    public static final RegistryObject<ForgeSpawnEggItem> MOLE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Mole", () -> new ForgeSpawnEggItem(CruiseEntities.MOLE, 12943679, 15053388, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> DOCTOR_HORNET_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Doctor Hornet", () -> new ForgeSpawnEggItem(CruiseEntities.DOCTOR_HORNET, 2763567, 8046450, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> SEAGULL_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Seagull", () -> new ForgeSpawnEggItem(CruiseEntities.SEAGULL, 15987442, 10392967, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> TEMPEST_MOUSE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Tempest Mouse", () -> new ForgeSpawnEggItem(CruiseEntities.TEMPEST_MOUSE, 12618827, 15648904, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> SWALLOWTAIL_BUTTERFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Swallowtail Butterfly", () -> new ForgeSpawnEggItem(CruiseEntities.SWALLOWTAIL_BUTTERFLY, 15722410, 3484448, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> FIRE_HERCULES_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Fire Hercules", () -> new ForgeSpawnEggItem(CruiseEntities.FIRE_HERCULES, 14227729, 16242090, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> CLAWED_SCORPION_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Clawed Scorpion", () -> new ForgeSpawnEggItem(CruiseEntities.CLAWED_SCORPION, 7159386, 15120836, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> ROCK_LIZARD_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Rock Lizard", () -> new ForgeSpawnEggItem(CruiseEntities.ROCK_LIZARD, 13664077, 15059800, new Item.Properties()));
    /**
     * Each creature entity used by a creature item has exactly one egg here; Golden Hercules and
     * Invisible Swallowtail have none of their own because they share the Hercules Beetle and
     * Swallowtail Butterfly entities.
     */
    public static final RegistryObject<ForgeSpawnEggItem> LIGHTNING_BEETLE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Lightning Beetle", () -> new ForgeSpawnEggItem(CruiseEntities.LIGHTNING_BEETLE, 7240234, 15913530, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> THUNDER_SPIDER_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Thunder Spider", () -> new ForgeSpawnEggItem(CruiseEntities.THUNDER_SPIDER, 15250474, 3025438, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> RAINBOW_PHOENIX_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Rainbow Phoenix", () -> new ForgeSpawnEggItem(CruiseEntities.RAINBOW_PHOENIX, 16175690, 10509020, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> CROSSBONE_BUTTERFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Crossbone Butterfly", () -> new ForgeSpawnEggItem(CruiseEntities.CROSSBONE_BUTTERFLY, 7031338, 15590344, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> GIANT_DEVIL_HAND_MOTH_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Giant Devil Hand Moth", () -> new ForgeSpawnEggItem(CruiseEntities.GIANT_DEVIL_HAND_MOTH, 1971746, 11546762, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> RED_EYED_SPOTTED_FROG_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Red Eyed Spotted Frog", () -> new ForgeSpawnEggItem(CruiseEntities.RED_EYED_SPOTTED_FROG, 1845842, 7329488, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> SPIRIT_FIREFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Spirit Firefly", () -> new ForgeSpawnEggItem(CruiseEntities.SPIRIT_FIREFLY, 2764864, 13169919, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> ATLAS_BEETLE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Atlas Beetle", () -> new ForgeSpawnEggItem(CruiseEntities.ATLAS_BEETLE, 1975832, 9075258, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> ANTLION_LACEWING_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Antlion Lacewing", () -> new ForgeSpawnEggItem(CruiseEntities.ANTLION_LACEWING, 12096602, 5914146, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> TREE_FROG_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Tree Frog", () -> new ForgeSpawnEggItem(CruiseEntities.TREE_FROG, 6079034, 15263392, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> JUNGLE_LIZARD_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Jungle Lizard", () -> new ForgeSpawnEggItem(CruiseEntities.JUNGLE_LIZARD, 4099632, 15782474, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> HIDDEN_FOREST_BEE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Hidden Forest Bee", () -> new ForgeSpawnEggItem(CruiseEntities.HIDDEN_FOREST_BEE, 1842200, 6995504, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> UMBRELLA_FROG_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Umbrella Frog", () -> new ForgeSpawnEggItem(CruiseEntities.UMBRELLA_FROG, 5941306, 12728874, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> OIL_STAIN_FROG_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Oil Stain Frog", () -> new ForgeSpawnEggItem(CruiseEntities.OIL_STAIN_FROG, 5913120, 11549226, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> PURPLE_POISON_FROG_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Purple Poison Frog", () -> new ForgeSpawnEggItem(CruiseEntities.PURPLE_POISON_FROG, 5909122, 14729264, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> LANTERN_FIREFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Lantern Firefly", () -> new ForgeSpawnEggItem(CruiseEntities.LANTERN_FIREFLY, 2763296, 15909450, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> LIGHTBULB_FIREFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Lightbulb Firefly", () -> new ForgeSpawnEggItem(CruiseEntities.LIGHTBULB_FIREFLY, 2763306, 16184536, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> DOZE_EVIL_EYE_BUTTERFLY_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Doze Evil Eye Butterfly", () -> new ForgeSpawnEggItem(CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY, 4866096, 13148240, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> HORNED_ICICLE_LIZARD_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Horned Icicle Lizard", () -> new ForgeSpawnEggItem(CruiseEntities.HORNED_ICICLE_LIZARD, 15266550, 9357538, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> ICE_STAG_BEETLE_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Ice Stag Beetle", () -> new ForgeSpawnEggItem(CruiseEntities.ICE_STAG_BEETLE, 12509936, 6198456, new Item.Properties()));
    public static final RegistryObject<ForgeSpawnEggItem> FLYING_PENGUIN_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("Flying Penguin", () -> new ForgeSpawnEggItem(CruiseEntities.FLYING_PENGUIN, 3034762, 15780056, new Item.Properties()));
    /**
     * A Class Toad closes the egg list and is the last field initialiser to call CruiseRegistry in
     * this class.
     */
    public static final RegistryObject<ForgeSpawnEggItem> A_CLASS_TOAD_SPAWN_EGG = CruiseRegistry.registerSpawnEggItem("A Class Toad", () -> new ForgeSpawnEggItem(CruiseEntities.A_CLASS_TOAD, 6965802, 12595240, new Item.Properties()));

    /**
     * The private constructor keeps this holder of static registrations from being instantiated.
     * The empty init() below makes the JVM initialise the class on its first call, running every
     * field initialiser above in order; later calls do nothing.
     */
    private CruiseItems() {}

    /** Loads this class so that its static registrations run. */
    public static void init() {}
}
