/*
 * Builds the mod's common configuration once, in a static initializer, as one ForgeConfigSpec
 * covering recipe takeover, villages, the guide, merchants, timed events, performance and the
 * auction house. One builder walks through the sections in order, opening each with push and
 * closing it with pop. Every define call returns a typed handle, which is kept in a public static
 * final field for other code to read through get(). The nested MerchantRules type defines the same
 * four settings in a sub-section for each of five merchants and answers a spawner's questions
 * about them. SPEC is built last, after every handle exists.
 */
package com.garrezo.inocruise.util;

import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.village.VillageMending;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration commune de Cruise no Mi.
 */
public final class CruiseConfig {
   /**
    * Assigned only after the last section is popped, so it describes every value defined in the
    * static block. A define call placed after the build call would not be part of it.
    */
   public static final ForgeConfigSpec SPEC;

   /**
    * One switch for the whole takeover, true by default. Single items are exempted from it through
    * keepBaseRecipes below, not through this flag.
    */
   public static final ForgeConfigSpec.BooleanValue TAKE_OVER_BASE_RECIPES;
   /**
    * Holds namespaced item ids, starts as an empty list, and each entry is checked as it is read.
    */
   public static final ForgeConfigSpec.ConfigValue<List<? extends String>> KEEP_BASE_RECIPES;
   /**
    * One tick interval shared by all five merchants. At 20 ticks a second the default 6000 is 300
    * seconds, and the floor of 200 keeps tries at least 10 seconds apart.
    */
   public static final ForgeConfigSpec.IntValue MERCHANT_INTERVAL;
   /**
    * A fraction of the asking price, not a percentage. On an asking price of 500 the default 0.02
    * gives a fee of 10, and the upper bound holds it at no more than half the price.
    */
   public static final ForgeConfigSpec.DoubleValue AUCTION_TAX;
   /**
    * Counted in real days, unlike the timed-event settings below, which count in-game days.
    */
   public static final ForgeConfigSpec.IntValue AUCTION_DAYS;
   /**
    * A per-player cap on lots listed at the same time, from 1 to 1000, default 10.
    */
   public static final ForgeConfigSpec.IntValue AUCTION_LISTINGS;

   // Un reglage de presence et de peuplement, identique pour chacun des cinq marchands.
   public static final class MerchantRules implements MerchantSpawner.SpawnRules {
      /**
       * The four handles are public, so callers can also read them directly. comes and chance read
       * them again on each call instead of keeping a copy, so they answer with whatever value the
       * handle holds at that moment.
       */
      public final ForgeConfigSpec.BooleanValue inVillages;
      /**
       * Bounded to 0.0 through 1.0 because it is used as a probability per try. Every merchant
       * built in the static block gets 0.35 here.
       */
      public final ForgeConfigSpec.DoubleValue villageChance;
      public final ForgeConfigSpec.BooleanValue inTheWild;
      public final ForgeConfigSpec.DoubleValue wildChance;

      /**
       * Each call adds one sub-section, named by name, under whichever section the builder has
       * open. It must therefore run between the merchants push and its pop. who is only spliced
       * into two comment strings, while village and wild become the defaults of the two chances.
       */
      private MerchantRules(ForgeConfigSpec.Builder b, String name, String who, double village, double wild) {
         // Opening the merchant's own section here lets all five reuse the same four keys without
         // clashing. Each key ends up at its own path, such as merchants.fishmonger.inVillages.
         b.push(name);
         this.inVillages = b.comment("Whether " + who + " comes to a village a player is in.")
                 .define("inVillages", true);
         this.villageChance = b.comment("The chance he comes, at each try, to a player in a village.")
                 .defineInRange("villageChance", village, 0.0, 1.0);
         // Separate from inVillages: with both false, comes answers false for every place, and the
         // merchant never comes.
         this.inTheWild = b.comment("Whether " + who + " also wanders the wild, near a player out under",
                 "the open sky and away from villages. He leaves once nobody is within 200 blocks.")
                 .define("inTheWild", true);
         // Default 0.15 for every merchant, below the 0.35 village default. It uses the same 0.0
         // to 1.0 bounds.
         this.wildChance = b.comment("The chance he comes, at each try, to a player in the wild. Only one",
                 "merchant at a time comes to a player in the wild.")
                 .defineInRange("wildChance", wild, 0.0, 1.0);
         // Closes the merchant's section and returns the builder to the level it was handed.
         // Without it, the next merchant would nest inside this one.
         b.pop();
      }

      /**
       * Only VILLAGE selects inVillages. Every other Place value falls through to inTheWild, and
       * so does null, since the test is an identity comparison.
       */
      @Override public boolean comes(MerchantSpawner.Place place) {
         return place == MerchantSpawner.Place.VILLAGE ? this.inVillages.get() : this.inTheWild.get();
      }

      /**
       * Same split as comes: a VILLAGE place returns villageChance, anything else wildChance. With
       * the defaults, a village try succeeds at 0.35 and a wild one at 0.15.
       */
      @Override public double chance(MerchantSpawner.Place place) {
         return place == MerchantSpawner.Place.VILLAGE ? this.villageChance.get() : this.wildChance.get();
      }
   }

   /**
    * Five instances, one per merchant, each created in the static block with its own section name
    * and identical default chances.
    */
   public static final MerchantRules FISHMONGER;
   public static final MerchantRules HUNTING_MERCHANT;
   public static final MerchantRules TRAVELLING_COOK;
   public static final MerchantRules PROSPECTOR;
   public static final MerchantRules MATERIALS_TRADER;

   /**
    * Stored under the key withVanillaVillages inside the villages section, not under the field's
    * name. Defaults to false.
    */
   public static final ForgeConfigSpec.BooleanValue VANILLA_VILLAGES;
   /**
    * Kept in the file as the name of a VillageMending.Rule constant, MEND by default. defineEnum
    * takes the accepted names from that enum's constants.
    */
   public static final ForgeConfigSpec.EnumValue<VillageMending.Rule> VILLAGE_DAMAGE;
   public static final ForgeConfigSpec.BooleanValue MONSTERS_IN_VILLAGES;
   public static final ForgeConfigSpec.BooleanValue GUIDE_GIVEN;
   public static final ForgeConfigSpec.BooleanValue MERCHANT_SHIP;
   /**
    * Each leastDaysBetween and mostDaysBetween pair, here and in the event sections below, is
    * checked only against its own range of 1 to 365. Nothing in this class ties one value of a
    * pair to the other.
    */
   public static final ForgeConfigSpec.IntValue MERCHANT_SHIP_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue MERCHANT_SHIP_MOST_DAYS;
   /**
    * Counted in in-game hours. One hour is 1000 ticks, or 50 real seconds, so the default 24 is a
    * full day of 24000 ticks, and the ceiling of 720 hours is thirty in-game days.
    */
   public static final ForgeConfigSpec.IntValue MERCHANT_SHIP_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue CONCERT;
   public static final ForgeConfigSpec.IntValue CONCERT_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue CONCERT_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue CONCERT_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue SITES_AHEAD;
   public static final ForgeConfigSpec.BooleanValue SEA_SEARCHES_AHEAD;

   public static final ForgeConfigSpec.BooleanValue FEAST;
   public static final ForgeConfigSpec.IntValue FEAST_DAYS;

   public static final ForgeConfigSpec.BooleanValue FEVER;
   public static final ForgeConfigSpec.IntValue FEVER_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue FEVER_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue FEVER_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue SWORDSMITH;
   public static final ForgeConfigSpec.IntValue SWORDSMITH_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue SWORDSMITH_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue SWORDSMITH_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue RESTAURANT;
   public static final ForgeConfigSpec.IntValue RESTAURANT_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue RESTAURANT_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue RESTAURANT_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue TOURNAMENT;
   public static final ForgeConfigSpec.IntValue TOURNAMENT_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue TOURNAMENT_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue TOURNAMENT_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue SCHOOL;
   public static final ForgeConfigSpec.IntValue SCHOOL_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue SCHOOL_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue SCHOOL_STAY_HOURS;
   /**
    * A single count shared by everyone fishing the school, from 1 to 10000, default 40.
    */
   public static final ForgeConfigSpec.IntValue SCHOOL_FISH;

   public static final ForgeConfigSpec.BooleanValue MIGRATION;
   public static final ForgeConfigSpec.IntValue MIGRATION_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue MIGRATION_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue MIGRATION_STAY_HOURS;
   /**
    * A single count shared by every hunter in the migration, from 1 to 10000, default 30.
    */
   public static final ForgeConfigSpec.IntValue MIGRATION_CREATURES;

   public static final ForgeConfigSpec.BooleanValue DISTRESS;
   public static final ForgeConfigSpec.IntValue DISTRESS_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue DISTRESS_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue DISTRESS_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue STORM;
   public static final ForgeConfigSpec.IntValue STORM_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue STORM_MOST_DAYS;
   /**
    * The storm takes a span of hours instead of one stay length. The defaults of 4 and 6 hours
    * come to about 200 and 300 real seconds at 50 seconds an hour.
    */
   public static final ForgeConfigSpec.IntValue STORM_LEAST_HOURS;
   public static final ForgeConfigSpec.IntValue STORM_MOST_HOURS;
   /**
    * The only hours setting whose floor is 0. The default of 12 hours is 600 real seconds of
    * warning before the storm.
    */
   public static final ForgeConfigSpec.IntValue STORM_WARNING_HOURS;

   public static final ForgeConfigSpec.BooleanValue GHOST_SHIP;
   public static final ForgeConfigSpec.IntValue GHOST_SHIP_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue GHOST_SHIP_MOST_DAYS;
   /**
    * Brutes allow 0 to 8 and grunts 0 to 16, so setting both to 0 is accepted and leaves the ship
    * with no guard of either kind.
    */
   public static final ForgeConfigSpec.IntValue GHOST_SHIP_BRUTES;
   public static final ForgeConfigSpec.IntValue GHOST_SHIP_GRUNTS;

   public static final ForgeConfigSpec.BooleanValue FALLING_STAR;
   public static final ForgeConfigSpec.IntValue FALLING_STAR_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue FALLING_STAR_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue FALLING_STAR_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue SEA_KING;
   public static final ForgeConfigSpec.IntValue SEA_KING_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue SEA_KING_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue SEA_KING_STAY_HOURS;

   public static final ForgeConfigSpec.BooleanValue WRECK;
   public static final ForgeConfigSpec.IntValue WRECK_LEAST_DAYS;
   public static final ForgeConfigSpec.IntValue WRECK_MOST_DAYS;
   public static final ForgeConfigSpec.IntValue WRECK_STAY_HOURS;
   /**
    * The only double among the timed-event sections. Like the merchant chances, it is bounded to
    * 0.0 through 1.0.
    */
   public static final ForgeConfigSpec.DoubleValue WRECK_GUARDIAN_CHANCE;

   /**
    * Private and empty: the class only holds static handles and is never instantiated.
    */
   private CruiseConfig() {
   }

   static {
      // The one builder that every section below writes into, including the five MerchantRules
      // constructors, which receive it as an argument.
      ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
      // A comment given just before push attaches to the section being opened, here recipes. Every
      // section below is opened with the same pattern.
      b.comment("Cruise Cruise no Mi - Common Configuration").push("recipes");
      TAKE_OVER_BASE_RECIPES = b.comment("When true, Mine Mine no Mi's own weapon recipes (the Jitte, Mace, Pipe, Scissors, Cannon,",
                      "Cannon Ball, Bullets and Handcuffs, and the three Clima-Tacts) are taken off the crafting",
                      "table and made by the trade that owns them: the Blacksmith at the Forge, the Inventor at",
                      "the Workshop. Set it to false to keep the base mod's crafting as it was; the trades still",
                      "make them too. Takes effect on the next /reload or world load.")
              .define("takeOverBaseRecipes", true);
      // The path is the single key keepBaseRecipes, and the default comes from List::of, an empty
      // list. The AllowEmpty form accepts an empty list as a valid value. The validator passes an
      // entry only when it is a String containing a colon, so "mineminenomi:bullet" passes while
      // "bullet" or a number does not.
      KEEP_BASE_RECIPES = b.comment("Base mod items whose own crafting-table recipe is kept even while the takeover is on,",
                      "one by one. For example [\"mineminenomi:bullet\", \"mineminenomi:clima_tact\"].")
              .defineListAllowEmpty(List.of("keepBaseRecipes"), List::of,
                      entry -> entry instanceof String s && s.contains(":"));
      // Each pop closes the section opened by the matching push. Pushes and pops must balance
      // throughout this block, or the keys that follow land under the wrong section.
      b.pop();
      b.comment("The villages of the world.").push("villages");
      VANILLA_VILLAGES = b.comment("Whether Minecraft's own villages, with their villagers, also generate beside Cruise's villages.",
                      "Off by default: a world has Cruise's villages only - they grow in the same lands, in each land's",
                      "own look - and no vanilla village starts in new chunks. Villages already generated stay.",
                      "Set it to true to have both: the villagers and their trades, the iron golems, the raids. Where a",
                      "vanilla village starts, Cruise's village nearby gives way to it. Read when the server or the",
                      "world starts: a change takes effect at the next start. (It replaces 'vanillaVillages', which was",
                      "true by default and is no longer read.)")
              .define("withVanillaVillages", false);
      // Because the accepted values come from the VillageMending.Rule constants, a new constant
      // added there becomes a valid setting here with no change to this class.
      VILLAGE_DAMAGE = b.comment("What happens to the blocks of a Cruise village.",
                      "MEND: a village can be damaged - by abilities, explosions, fire, by hand - and puts itself back",
                      "block by block once it has been left in peace for three minutes. What players build in it is",
                      "cleared away and handed back to them. Its own blocks give nothing when they break, and",
                      "breaking them by hand is a crime after two warnings a day.",
                      "FORBID: on top of that, nothing can be broken or built in a village by hand, by an explosion or",
                      "by an ability.", "NOTHING: villages are not protected at all, and what is broken stays broken.",
                      "A creative player is outside these rules: what he changes in a village stays. What a command",
                      "changes (/setblock, /fill) does not: set this to NOTHING while editing a village by commands.")
              .defineEnum("villageDamage", VillageMending.Rule.MEND);
      MONSTERS_IN_VILLAGES = b.comment("Whether monsters spawn in Cruise's villages and towns.",
                      "Off by default: no hostile mob appears naturally on the ground of a living village or town, by",
                      "night or in a dark corner, and no phantom comes for a player who stands in one. Monsters still",
                      "walk in from outside, spawners and commands still work, and a village whose people are all dead",
                      "has its monsters back. A data pack lets some through: the entity tag",
                      "'inocruise:spawns_in_villages'. Set it to true and villages are as any other ground.")
              .define("monstersInVillages", false);
      b.pop();
      b.comment("The Cruise Guide: the book that says where each trade starts.").push("guide");
      GUIDE_GIVEN = b.comment("Whether every player is handed a Cruise Guide, once: at his first coming into the world - at",
                      "his next one in a world begun before the guide existed. Set it to false and nobody is handed",
                      "one; it is still made from a book and paper, and still opens from every trade's page.")
              .define("givenAtFirstJoin", true);
      b.pop();
      b.comment("Cruise's merchants: where they come, and how often.").push("merchants");
      // Defined before the five merchant sub-sections, so tryEveryTicks sits directly under
      // merchants, beside them.
      MERCHANT_INTERVAL = b
              .comment("Every how many ticks each merchant gets one try at coming to a player (6000 = 5 minutes).")
              .defineInRange("tryEveryTicks", 6000, 200, 1000000);
      // Every merchant gets the same defaults, 0.35 in villages and 0.15 in the wild. The third
      // argument is only text for the comments, so changing it alters no key. The second argument
      // names the section, so changing it moves the merchant's keys.
      FISHMONGER = new MerchantRules(b, "fishmonger", "the Fishmonger", 0.35D, 0.15D);
      HUNTING_MERCHANT = new MerchantRules(b, "huntingMerchant", "the Hunting Merchant", 0.35D, 0.15D);
      TRAVELLING_COOK = new MerchantRules(b, "travellingCook", "the Travelling Cook", 0.35D, 0.15D);
      PROSPECTOR = new MerchantRules(b, "prospector", "the Prospector", 0.35D, 0.15D);
      MATERIALS_TRADER = new MerchantRules(b, "materialsTrader", "the Materials Trader", 0.35D, 0.15D);
      b.pop();
      // Most event sections below share one shape: an enabled switch, a least and most days pair,
      // and a stay in hours. Feast, storm and ghost ship depart from it, as noted at those
      // sections.
      b.comment("The merchant ship: now and then it drops anchor near a player for a day, with the best of",
              "every stall and big orders, then sails away.").push("merchantShip");
      // Each event's switch sits at a path such as merchantShip.enabled. The identical key names
      // stay apart only because each section is pushed before its keys are defined.
      MERCHANT_SHIP = b.comment("Whether the merchant ship comes at all.").define("enabled", true);
      MERCHANT_SHIP_LEAST_DAYS = b.comment("The fewest in-game days from one call to the next.")
              .defineInRange("leastDaysBetween", 4, 1, 365);
      MERCHANT_SHIP_MOST_DAYS = b.comment("The most in-game days from one call to the next.")
              .defineInRange("mostDaysBetween", 7, 1, 365);
      MERCHANT_SHIP_STAY_HOURS = b.comment("How many in-game hours it stays at anchor (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A concert on the square: now and then a stage goes up on the market square of a village near a",
              "player, for a day. A tune played on it reaches everyone and is worth more; a travelling musician",
              "comes with it.").push("concert");
      CONCERT = b.comment("Whether concerts are held at all.").define("enabled", true);
      CONCERT_LEAST_DAYS = b.comment("The fewest in-game days from one concert to the next.")
              .defineInRange("leastDaysBetween", 5, 1, 365);
      CONCERT_MOST_DAYS = b.comment("The most in-game days from one concert to the next.")
              .defineInRange("mostDaysBetween", 8, 1, 365);
      CONCERT_STAY_HOURS = b.comment("How many in-game hours the stage stays up (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("Performance. Nothing here changes a world: only when the work is done.").push("performance");
      // Key villageSitesAhead under performance, true by default. Like seaSearchesAhead below, it
      // is a plain boolean with no range.
      SITES_AHEAD = b.comment("Whether the sites of the villages about a player are worked out ahead, on a background thread,",
                      "before the world gets to them. Off, each is worked out on the thread that makes the world, as before.")
              .define("villageSitesAhead", true);
      SEA_SEARCHES_AHEAD = b.comment("Whether the sea a ship's or a Sea King's place is looked for in is read ahead on a background thread.",
                      "The event then begins a second or two later. Off, the server stops while it reads it, up to a second.")
              .define("seaSearchesAhead", true);
      b.pop();
      b.comment("A feast day: every so often a village or a town near a player holds its feast, told three days ahead.",
              "That day its people are out on the square, its stalls sell cheaper and buy dearer, and whoever is there",
              "learns every trade a little faster.").push("feast");
      FEAST = b.comment("Whether feast days are held at all.").define("enabled", true);
      // Feast has one fixed interval instead of a least and most pair. Its floor of 5 days is
      // higher than the 1-day floor of the paired settings.
      FEAST_DAYS = b.comment("How many in-game days from one feast to the next.")
              .defineInRange("daysBetween", 30, 5, 365);
      b.pop();
      b.comment("A fever in the village: now and then a third of a village's people fall ill for a day, and a doctor",
              "asks for the Chemist's remedies. Cured in time, the village's merchants give those who helped a discount.",
              "Nobody dies of it.").push("fever");
      FEVER = b.comment("Whether villages catch the fever at all.").define("enabled", true);
      FEVER_LEAST_DAYS = b.comment("The fewest in-game days from one fever to the next.")
              .defineInRange("leastDaysBetween", 7, 1, 365);
      FEVER_MOST_DAYS = b.comment("The most in-game days from one fever to the next.")
              .defineInRange("mostDaysBetween", 10, 1, 365);
      FEVER_STAY_HOURS = b.comment("How many in-game hours the fever lasts if nobody cures it (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A travelling swordsmith from Wano: now and then he stops on a village's square and takes commissions for the",
              "base mod's named blades, each made from a blade a Blacksmith forged, rare materials and Belly.").push("swordsmith");
      SWORDSMITH = b.comment("Whether the swordsmith comes at all.").define("enabled", true);
      SWORDSMITH_LEAST_DAYS = b.comment("The fewest in-game days from one visit to the next.")
              .defineInRange("leastDaysBetween", 8, 1, 365);
      SWORDSMITH_MOST_DAYS = b.comment("The most in-game days from one visit to the next.")
              .defineInRange("mostDaysBetween", 12, 1, 365);
      // The default of 48 hours is two in-game days, or 48000 ticks, twice the usual 24-hour stay.
      SWORDSMITH_STAY_HOURS = b.comment("How many in-game hours he stays (48 = two days, 40 real minutes).")
              .defineInRange("stayHours", 48, 1, 720);
      b.pop();
      b.comment("The floating restaurant: now and then a restaurant ship in the shape of a fish drops anchor near a player",
              "for a day. Its chef holds a cooking contest, its steward buys dishes at a good price, sells rare",
              "ingredients and serves the house's dishes.").push("restaurant");
      RESTAURANT = b.comment("Whether the floating restaurant comes at all.").define("enabled", true);
      RESTAURANT_LEAST_DAYS = b.comment("The fewest in-game days from one call to the next.")
              .defineInRange("leastDaysBetween", 9, 1, 365);
      RESTAURANT_MOST_DAYS = b.comment("The most in-game days from one call to the next.")
              .defineInRange("mostDaysBetween", 13, 1, 365);
      RESTAURANT_STAY_HOURS = b.comment("How many in-game hours it stays at anchor (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A fishing tournament: now and then a judge sets up for a day on the quay of a village's port and measures",
              "the catch of the day. Bronze, silver and gold by the size of the catch; the biggest takes a trophy.").push("fishingTournament");
      TOURNAMENT = b.comment("Whether fishing tournaments are held at all.").define("enabled", true);
      TOURNAMENT_LEAST_DAYS = b.comment("The fewest in-game days from one tournament to the next.")
              .defineInRange("leastDaysBetween", 6, 1, 365);
      TOURNAMENT_MOST_DAYS = b.comment("The most in-game days from one tournament to the next.")
              .defineInRange("mostDaysBetween", 9, 1, 365);
      TOURNAMENT_STAY_HOURS = b.comment("How many in-game hours the judge stays (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A school of fish: now and then a school of one fish passes off a wild coast or out at sea, some way from a",
              "player. Sea gulls dive over it; a line cast in it lands its fish nearly every time, bigger and sooner. It moves on",
              "when its time is up, or scatters sooner if it is fished out.").push("schoolOfFish");
      SCHOOL = b.comment("Whether schools of fish pass at all.").define("enabled", true);
      SCHOOL_LEAST_DAYS = b.comment("The fewest in-game days from one school to the next.")
              .defineInRange("leastDaysBetween", 3, 1, 365);
      SCHOOL_MOST_DAYS = b.comment("The most in-game days from one school to the next.")
              .defineInRange("mostDaysBetween", 5, 1, 365);
      // The default of 12 hours is 12000 ticks, half the 24-hour stay most other events use.
      SCHOOL_STAY_HOURS = b.comment("How many in-game hours a school passes for (12 = half a day, 10 real minutes).")
              .defineInRange("stayHours", 12, 1, 720);
      SCHOOL_FISH = b.comment("How many fish a school holds, for everyone who fishes in it: with the last of them it scatters.")
              .defineInRange("fish", 40, 1, 10000);
      b.pop();
      b.comment("A creature migration: now and then one of the creatures that have a rare variant settles in numbers where it",
              "lives, some way from a player, and the rare one is often among them. It moves on when its time is up, or is over",
              "sooner if all of it is caught.").push("creatureMigration");
      MIGRATION = b.comment("Whether creatures migrate at all.").define("enabled", true);
      MIGRATION_LEAST_DAYS = b.comment("The fewest in-game days from one migration to the next.")
              .defineInRange("leastDaysBetween", 5, 1, 365);
      MIGRATION_MOST_DAYS = b.comment("The most in-game days from one migration to the next.")
              .defineInRange("mostDaysBetween", 8, 1, 365);
      MIGRATION_STAY_HOURS = b.comment("How many in-game hours a migration stays (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      MIGRATION_CREATURES = b.comment("How many creatures a migration holds, for everyone who hunts in it: with the last one caught it is over.")
              .defineInRange("creatures", 30, 1, 10000);
      b.pop();
      b.comment("A ship in distress: now and then a merchant house's ship, wrecked, runs aground off a coast near a player.",
              "Her captain asks for planks, wool and iron ingots to repair her; each delivery is paid, and once she is repaired",
              "those who helped have a bonus and she sails away. Not repaired in time, she sinks.").push("shipInDistress");
      DISTRESS = b.comment("Whether ships in distress come at all.").define("enabled", true);
      DISTRESS_LEAST_DAYS = b.comment("The fewest in-game days from one to the next.")
              .defineInRange("leastDaysBetween", 8, 1, 365);
      DISTRESS_MOST_DAYS = b.comment("The most in-game days from one to the next.")
              .defineInRange("mostDaysBetween", 12, 1, 365);
      DISTRESS_STAY_HOURS = b.comment("How many in-game hours before she sinks (24 = one day).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A storm at sea: now and then a storm breaks over a stretch of sea some way from a player. In it the sky is dark,",
              "it rains and thunders, a boat labours, a weak hull takes blows, lightning may strike whoever is on the water, and",
              "the rare fish bite. The Barometer tells of it before it breaks.").push("seaStorm");
      STORM = b.comment("Whether storms break at sea at all.").define("enabled", true);
      STORM_LEAST_DAYS = b.comment("The fewest in-game days from one storm to the next.")
              .defineInRange("leastDaysBetween", 4, 1, 365);
      STORM_MOST_DAYS = b.comment("The most in-game days from one storm to the next.")
              .defineInRange("mostDaysBetween", 7, 1, 365);
      // leastHours and mostHours are each checked against 1 to 720 only, the same way as the day
      // pairs.
      STORM_LEAST_HOURS = b.comment("The fewest in-game hours a storm rages (1 hour = 50 real seconds).")
              .defineInRange("leastHours", 4, 1, 720);
      STORM_MOST_HOURS = b.comment("The most in-game hours a storm rages.")
              .defineInRange("mostHours", 6, 1, 720);
      STORM_WARNING_HOURS = b.comment("How many in-game hours before it breaks the Barometer knows of it (12 = half a day).")
              .defineInRange("barometerHours", 12, 0, 720);
      b.pop();
      b.comment("The fog of the Florian Triangle: now and then, at nightfall, a thick fog falls over a stretch of sea some way from",
              "a player, and a ghost ship drifts in it, guarded by the base mod's pirates. Aboard, old goods, torn maps - legendary",
              "ones more often than anywhere - and now and then a lost tune's score recipe. At dawn the fog lifts and the ship is gone.")
              .push("ghostShip");
      // This section defines no stayHours key, unlike most event sections. It has only the switch,
      // the day pair and the two guard counts.
      GHOST_SHIP = b.comment("Whether the fog falls at all.").define("enabled", true);
      GHOST_SHIP_LEAST_DAYS = b.comment("The fewest in-game days from one fog to the next.")
              .defineInRange("leastDaysBetween", 7, 1, 365);
      GHOST_SHIP_MOST_DAYS = b.comment("The most in-game days from one fog to the next.")
              .defineInRange("mostDaysBetween", 10, 1, 365);
      GHOST_SHIP_BRUTES = b.comment("How many of the base mod's pirate brutes guard the ship.")
              .defineInRange("brutes", 2, 0, 8);
      GHOST_SHIP_GRUNTS = b.comment("How many of the base mod's pirate grunts guard the ship.")
              .defineInRange("grunts", 5, 0, 16);
      b.pop();
      b.comment("A falling star: now and then, in the night, a meteorite comes down in the wild some way from a player, with",
              "Kairoseki ore and a few rare ores in it. It is only put down on the ground, and what is left of it is taken away",
              "when its time is up: the place is as it was.").push("fallingStar");
      FALLING_STAR = b.comment("Whether stars fall at all.").define("enabled", true);
      FALLING_STAR_LEAST_DAYS = b.comment("The fewest in-game days from one star to the next.")
              .defineInRange("leastDaysBetween", 15, 1, 365);
      FALLING_STAR_MOST_DAYS = b.comment("The most in-game days from one star to the next.")
              .defineInRange("mostDaysBetween", 20, 1, 365);
      FALLING_STAR_STAY_HOURS = b.comment("How many in-game hours the meteorite lies there (24 = one day, 20 real minutes).")
              .defineInRange("stayHours", 24, 1, 720);
      b.pop();
      b.comment("A Sea King surfaces off a coast near a player now and then, roams there for a while, then",
              "dives. It only goes for whoever swims or sails out onto its water.").push("seaKing");
      SEA_KING = b.comment("Whether a Sea King surfaces at all.").define("enabled", true);
      SEA_KING_LEAST_DAYS = b.comment("The fewest in-game days from one to the next.")
              .defineInRange("leastDaysBetween", 7, 1, 365);
      SEA_KING_MOST_DAYS = b.comment("The most in-game days from one to the next.")
              .defineInRange("mostDaysBetween", 10, 1, 365);
      // Sea King defaults to 48 hours, twice the 24-hour stay of the wreck section that follows.
      SEA_KING_STAY_HOURS = b.comment("How many in-game hours it stays up (48 = two days).")
              .defineInRange("stayHours", 48, 1, 720);
      b.pop();
      b.comment("A merchant's wreck drifts in off a coast now and then, with salvage aboard, and sinks after a",
              "while.").push("wreck");
      WRECK = b.comment("Whether wrecks drift in at all.").define("enabled", true);
      WRECK_LEAST_DAYS = b.comment("The fewest in-game days from one to the next.")
              .defineInRange("leastDaysBetween", 5, 1, 365);
      WRECK_MOST_DAYS = b.comment("The most in-game days from one to the next.")
              .defineInRange("mostDaysBetween", 8, 1, 365);
      WRECK_STAY_HOURS = b.comment("How many in-game hours before it sinks (24 = one day).")
              .defineInRange("stayHours", 24, 1, 720);
      WRECK_GUARDIAN_CHANCE = b.comment("The chance a Sea King guards the wreck (0.25 = one wreck in four).")
              .defineInRange("guardianChance", 0.25D, 0.0D, 1.0D);
      b.pop();
      b.comment("The Auction House: one market for the whole server, lots of 1, 16 or 64, the cheapest shown.")
              .push("auctionHouse");
      // Bounded above at 0.5, so at most half an asking price goes to the fee, and 0.0 removes the
      // fee entirely.
      AUCTION_TAX = b.comment("The share of the asking price paid to list a lot, and not returned (0.02 = 2 %).")
              .defineInRange("listingFee", 0.02D, 0.0D, 0.5D);
      // Range 1 to 365 real days, default 30.
      AUCTION_DAYS = b.comment("How many real days a lot stays up before it comes back to its seller.")
              .defineInRange("daysUp", 30, 1, 365);
      AUCTION_LISTINGS = b.comment("How many lots a player may have up at once.")
              .defineInRange("maxListings", 10, 1, 1000);
      b.pop();
      // build gathers everything defined so far into SPEC. It runs last, after the final pop, so
      // that every handle above belongs to it.
      SPEC = b.build();
   }
}
