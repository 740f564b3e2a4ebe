/*
 * Runs a village fever as a world event. findPlace picks the first known village near a player
 * whose square hosts no concert, swordsmith, fever or feast event, and stores the village id,
 * square and name in the event's data tag. start and tick keep calling tryToPlace until placement
 * succeeds or the event is stopped; place then picks the sick adults, draws the doctor's remedy
 * list and spawns a doctor on the market square. All later state lives in that same data tag, so
 * deliver, cure and the message methods always read what the last writer stored.
 */
package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * A fever in a village: the village doctor asks for remedies, and those who deliver them are
 * thanked once the village is cured.
 */
public final class FeverEvent extends WorldEventType {

   /**
    * Registry id of this event type; INSTANCE is the single type object that heldAt and at use to
    * look up running fevers.
    */
   public static final ResourceLocation ID = new ResourceLocation("inocruise", "fever");
   public static final FeverEvent INSTANCE = new FeverEvent();

   /**
    * Passed to KnownVillages.near as the distance from the player within which a village is
    * considered by findPlace.
    */
   public static final int REACH = 800;

   // The sickness: one adult in three, never more than eight, never fewer than two.
   public static final int ONE_IN = 3;
   public static final int LEAST_SICK = 2;
   public static final int MOST_SICK = 8;
   public static final int LEAST_ADULTS = 4;

   // How a sick villager is laid up: in bed or on foot.
   public static final int ABED = 1;
   /**
    * Codes stored under "How" for each sick villager and returned by sickness; zero there means
    * not sick.
    */
   public static final int AFOOT = 2;

   // How many remedies the doctor's list asks for.
   public static final int LINES = 3;

   // Remedies asked per line, scaled by the number of sick.
   public static final double PER_SICK = 0.6;
   /**
    * Bounds for ofEach, so each line asks for two to five remedies whatever the number of sick.
    */
   public static final int LEAST_OF_EACH = 2;
   public static final int MOST_OF_EACH = 5;

   // Belly paid per recipe xp point of a remedy; chemist xp is a share of the recipe xp.
   public static final long BELLY_PER_XP = 12L;
   public static final double XP_SHARE = 0.5D;
   public static final double REACH_SQR = 64.0D;

   // Horizontal search radius for the square's adults.
   private static final int AROUND = 96;

   // Candidate doctor stands on the market square, tried in order.
   private static final int[][] SPOTS = {{12, 2, 3}, {6, 2, 3}, {9, 5, 4}};

   // Remedies the doctor's list is drawn from.
   public static final List<Supplier<? extends Item>> REMEDIES = List.of(
         CruiseItems.HEALING_CANDY, CruiseItems.DUAL_ACTION_TONIC, CruiseItems.HEALING_TONIC,
         CruiseItems.STAMINA_TONIC, CruiseItems.ANTIDOTE_POWDER);

   /**
    * NBT keys inside the event's data tag; every static helper below reads and writes through
    * these.
    */
   private static final String VILLAGE = "Village";
   private static final String SQUARE = "Square";
   private static final String NAME = "Name";
   private static final String PLACED = "Placed";
   private static final String DOCTOR = "Doctor";
   private static final String SICK = "Sick";
   private static final String LIST = "Lines";
   private static final String HELPERS = "Helpers";
   private static final String CURED = "Cured";

   private FeverEvent() {
      super(ID);
   }

   public boolean isEnabled() {
      return CruiseConfig.FEVER.get();
   }

   /**
    * The next fever starts a random number of days away, between the two configured bounds.
    */
   public long nextStartDelay(RandomSource random) {
      return EventClock.days(random, CruiseConfig.FEVER_LEAST_DAYS.get(), CruiseConfig.FEVER_MOST_DAYS.get());
   }

   /**
    * The random source is not used, so every fever lasts the configured number of hours.
    */
   public long duration(RandomSource random) {
      return EventClock.hours(CruiseConfig.FEVER_STAY_HOURS.get());
   }

   /** The first known village near the player where no other event is held. */
   public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
      // Villages are tested in the order near returns them, and the first one with no event of any
      // of the four kinds at its square wins.
      return KnownVillages.of(level).near(player.m_20183_(), REACH).stream()
            .filter(village -> !ConcertEvent.heldAt(level.m_7654_(), village.square()))
            .filter(village -> !SwordsmithEvent.heldAt(level.m_7654_(), village.square()))
            .filter(village -> !heldAt(level.m_7654_(), village.square()))
            .filter(village -> !FeastEvent.heldAt(level.m_7654_(), village.square()))
            .findFirst()
            .map(village -> {
               // Saving the village here lets start find SQUARE in the data; without it start
               // refuses the event.
               write(data, village.id(), village.square(), VillageNames.name(level, village.id()));
               return village.square();
            });
   }

   /**
    * The name is stored as serialized component JSON and read back by village(event); a null name
    * stores nothing, so messages use the generic village name.
    */
   public static CompoundTag write(CompoundTag data, long village, BlockPos square, @Nullable Component name) {
      data.m_128356_(VILLAGE, village);
      data.m_128365_(SQUARE, NbtUtils.m_129224_(square));
      if (name != null) {
         data.m_128359_(NAME, Component.Serializer.m_130703_(name));
      }
      return data;
   }

   public boolean start(ServerLevel level, WorldEvent event) {
      // An event without a stored square cannot be placed, so it is refused at once.
      if (!event.data().m_128441_(SQUARE)) {
         return false;
      }

      // Placement may fail quietly while the square is not ready; the event still starts and tick
      // keeps retrying.
      tryToPlace(level, event);
      return true;
   }

   public void tick(ServerLevel level, WorldEvent event) {
      // Once PLACED is set, tick does nothing more, so placement runs only once per event.
      if (!isPlaced(event)) {
         tryToPlace(level, event);
      }
   }

   public static boolean isPlaced(WorldEvent event) {
      return event.data().m_128471_(PLACED);
   }

   public static boolean isCured(WorldEvent event) {
      return event.data().m_128471_(CURED);
   }

   private static BlockPos square(WorldEvent event) {
      return NbtUtils.m_129239_(event.data().m_128469_(SQUARE));
   }

   private static void tryToPlace(ServerLevel level, WorldEvent event) {
      BlockPos square = square(event);
      // If the square's position is not ready in the level, nothing is changed and the next tick
      // tries again.
      if (!level.m_46749_(square) || !level.m_143340_(square)) {
         return;
      }

      List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, square);
      VillageBuildingPiece market = KnownVillages.building(buildings, VillagePiece.MARKET_SQUARE);
      // A square with no market building found is also left for a later tick rather than stopping
      // the event.
      if (market == null) {
         return;
      }

      // A dead village or too few adults stops the event; only a successful place returns without
      // stopping.
      if (!KnownVillages.deadAt(level, square) && place(level, event, market)) {
         return;
      }

      AkumaWorldEvents.stop(level.m_7654_(), event.id());
   }

   /** Living adult civilians who belong to this square, musicians excluded. */
   public static List<CivilianEntity> adults(ServerLevel level, BlockPos square) {
      // The box reaches AROUND blocks sideways and half that up and down around the square, and a
      // villager counts only if its own square lies within 8 blocks of this one.
      return level.m_6443_(CivilianEntity.class, new AABB(square).m_82377_(AROUND, AROUND / 2.0D, AROUND),
            villager -> villager.m_6084_()
            && !villager.m_6162_()
            && !villager.isMusician()
            && villager.square() != null
            && villager.square().m_123314_(square, 8.0D));
   }

   public static int sickOf(int adults) {
      // One adult in three, rounded up, clamped to two..eight; fewer than four adults means no
      // fever. Example: 4 adults gives (4+2)/3 = 2, 10 gives 4, 30 gives 10 clamped to 8, 3 gives
      // 0.
      return adults < LEAST_ADULTS ? 0 : Mth.m_14045_((adults + ONE_IN - 1) / ONE_IN, LEAST_SICK, MOST_SICK);
   }

   public static int ofEach(int sick) {
      // Example: 2 sick gives round(1.2) = 1, raised to 2; 5 sick gives 3; 8 sick gives round(4.8)
      // = 5.
      return Mth.m_14045_((int) Math.round(sick * PER_SICK), LEAST_OF_EACH, MOST_OF_EACH);
   }

   /**
    * Picks the sick, draws the doctor's list and spawns the doctor at the first free stand.
    * False when too few adults live at the square.
    */
   public static boolean place(ServerLevel level, WorldEvent event, VillageBuildingPiece square) {
      BlockPos middle = square(event);

      // A copy is taken so that picked villagers can be removed, which keeps anyone from being
      // chosen twice.
      List<CivilianEntity> adults = new ArrayList<>(adults(level, middle));
      int sick = sickOf(adults.size());
      if (sick == 0) {
         return false;
      }

      RandomSource random = level.m_213780_();

      ListTag ill = new ListTag();
      for (int i = 0; i < sick; i++) {
         // sick is at most a third of the adults rounded up, so the list never runs out during
         // this loop.
         CivilianEntity one = adults.remove(random.m_188503_(adults.size()));
         CompoundTag entry = new CompoundTag();
         entry.m_128362_("Id", one.m_20148_());
         // Even picks lie abed and odd picks go afoot; with three sick the order is abed, afoot,
         // abed.
         entry.m_128405_("How", i % 2 == 0 ? ABED : AFOOT);
         ill.add(entry);
      }

      CompoundTag data = event.data();
      data.m_128365_(SICK, ill);

      ListTag lines = new ListTag();
      drawList(level, random, sick).forEach(line -> lines.add(line.save()));
      data.m_128365_(LIST, lines);

      // PLACED is set before a stand is sought, so the event counts as placed even when no stand
      // is free and no doctor spawns.
      data.m_128379_(PLACED, true);

      // Stands sit one block above the market square's ground level; each spot gives the x offset
      // and two z offsets used for the stand's two positions.
      int landing = VillagePiece.MARKET_SQUARE.ground + 1;
      for (int[] spot : SPOTS) {
         VillageStalls.Stand stand = new VillageStalls.Stand(square.at(spot[0], landing, spot[1]), square.at(spot[0], landing, spot[2]));
         // An occupied stand is skipped and the next spot in SPOTS is tried.
         if (!VillageStalls.free(level, stand.at())) {
            continue;
         }

         VillageDoctorEntity doctor = CruiseEntities.VILLAGE_DOCTOR.get().m_20615_(level);
         if (doctor != null) {
            BlockPos at = stand.at();
            // The doctor is centred on the stand's block and turned to the stand's yaw, with the
            // body and head set to match.
            doctor.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, stand.yaw(), 0.0F);
            doctor.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
            doctor.m_5618_(stand.yaw());
            doctor.m_5616_(stand.yaw());
            doctor.attend(event.id(), at);
            level.m_47205_(doctor);
            // The doctor's UUID is kept so that end can find and remove it.
            data.m_128362_(DOCTOR, doctor.m_20148_());
         }

         // The loop stops after the first free stand, whether or not the doctor entity could be
         // created.
         break;
      }

      return true;
   }

   /**
    * The doctor's list: up to three remedies drawn from the pool, each asked for in a number that
    * scales with how sick the village is, paid in belly and chemist xp by the remedy's recipe xp.
    */
   public static List<Line> drawList(Level level, RandomSource random, int sick) {
      List<Item> pool = new ArrayList<>();
      REMEDIES.forEach(remedy -> pool.add(remedy.get()));

      List<Line> lines = new ArrayList<>();
      // Each draw removes the item from the pool, so no remedy appears twice and a pool smaller
      // than LINES yields fewer lines.
      while (lines.size() < LINES && !pool.isEmpty()) {
         Item item = pool.remove(random.m_188503_(pool.size()));
         long made = recipeXp(level, item);
         // Pay and xp are per unit. Example: a recipe worth 10 xp pays 120 belly and 5 chemist xp;
         // 1 xp pays 12 belly and round(0.5) = 1 xp; xp never goes below 1.
         lines.add(new Line(item, ofEach(sick), 0, made * BELLY_PER_XP, Math.max(1L, Math.round(made * XP_SHARE))));
      }

      return lines;
   }

   private static long recipeXp(Level level, Item item) {
      // The first chemistry recipe whose result is this item supplies the xp.
      for (ProfessionRecipe recipe : level.m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get())) {
         if (recipe.m_8043_(level.m_9598_()).m_150930_(item)) {
            return recipe.getXp();
         }
      }

      // A remedy with no matching chemistry recipe is priced as if its recipe gave 10 xp.
      return 10L;
   }

   public void end(ServerLevel level, WorldEvent event) {
      CompoundTag data = event.data();
      // A doctor that is no longer loaded or was never spawned is simply left alone.
      if (data.m_128403_(DOCTOR)) {
         Entity doctor = level.m_8791_(data.m_128342_(DOCTOR));
         if (doctor != null) {
            doctor.m_146870_();
         }
      }
   }

   /** Whether a fever event is already set at this square. */
   public static boolean heldAt(MinecraftServer server, BlockPos square) {
      // Unlike at, this also counts fevers not yet placed or already cured, so findPlace never
      // stacks two fevers on one square.
      for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
         if (event.data().m_128441_(SQUARE) && square(event).m_123314_(square, 8.0D)) {
            return true;
         }
      }

      return false;
   }

   /** The placed, uncured fever at this square, if any. */
   public static Optional<WorldEvent> at(MinecraftServer server, BlockPos square) {
      for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
         // Only a placed, uncured fever within 8 blocks of the given square is returned; the first
         // match wins.
         if (isPlaced(event) && !isCured(event) && square(event).m_123314_(square, 8.0D)) {
            return Optional.of(event);
         }
      }

      return Optional.empty();
   }

   public static int sickness(MinecraftServer server, BlockPos square, UUID who) {
      Optional<WorldEvent> fever = at(server, square);
      if (fever.isEmpty()) {
         return 0;
      }

      // Type 10 reads the list as compound tags; a missing key gives an empty list, so the result
      // is 0.
      ListTag ill = fever.get().data().m_128437_(SICK, 10);
      for (int i = 0; i < ill.size(); i++) {
         CompoundTag entry = ill.m_128728_(i);
         // Returns the stored ABED or AFOOT code for the first entry with this UUID.
         if (entry.m_128403_("Id") && entry.m_128342_("Id").equals(who)) {
            return entry.m_128451_("How");
         }
      }

      return 0;
   }

   /** Replaces the stored sick villagers. */
   public static void setSick(WorldEvent event, Map<UUID, Integer> sick) {
      ListTag ill = new ListTag();
      // Entries follow the map's own iteration order; any earlier sick list is overwritten, not
      // merged.
      sick.forEach((who, how) -> {
         CompoundTag entry = new CompoundTag();
         entry.m_128362_("Id", who);
         entry.m_128405_("How", how);
         ill.add(entry);
      });
      event.data().m_128365_(SICK, ill);
   }

   public static int sick(WorldEvent event) {
      // Counts the stored sick entries, including any set later through setSick.
      return event.data().m_128437_(SICK, 10).size();
   }

   public static List<Line> lines(WorldEvent event) {
      // Each call parses a fresh list from the tag, so callers must write changes back with
      // setLines.
      ListTag lines = event.data().m_128437_(LIST, 10);
      List<Line> parsed = new ArrayList<>();
      for (int i = 0; i < lines.size(); i++) {
         parsed.add(Line.load(lines.m_128728_(i)));
      }

      return parsed;
   }

   public static void setLines(WorldEvent event, List<Line> lines) {
      ListTag saved = new ListTag();
      lines.forEach(line -> saved.add(line.save()));
      event.data().m_128365_(LIST, saved);
   }

   public static List<UUID> helpers(WorldEvent event) {
      ListTag helpers = event.data().m_128437_(HELPERS, 10);
      List<UUID> parsed = new ArrayList<>();
      for (int i = 0; i < helpers.size(); i++) {
         // Entries without an "Id" are skipped rather than failing.
         if (helpers.m_128728_(i).m_128403_("Id")) {
            parsed.add(helpers.m_128728_(i).m_128342_("Id"));
         }
      }

      return parsed;
   }

   public static Delivery deliver(ServerPlayer player, WorldEvent event, int index) {
      ServerLevel level = player.m_284548_();
      // A fever not yet placed or already cured takes nothing.
      if (!isPlaced(event) || isCured(event)) {
         return Delivery.TAKEN;
      }
      // A player the village refuses gets CLOSED before any line or inventory is looked at.
      if (VillageCrimes.refuses(level, square(event), player)) {
         return Delivery.CLOSED;
      }

      List<Line> lines = lines(event);
      // An index outside the list, or a line already filled, is treated the same as a finished
      // fever.
      Line line = index >= 0 && index < lines.size() ? lines.get(index) : null;
      if (line == null || line.left() == 0) {
         return Delivery.TAKEN;
      }

      Inventory inventory = player.m_150109_();
      // Only as many as the line still needs and the player actually carries are taken; with 3
      // left and 5 in the inventory, 3 are taken.
      int brought = Math.min(line.left(), inventory.m_18947_(line.item()));
      if (brought <= 0) {
         return Delivery.SHORT;
      }

      // Take only as many as the player's purse has room to be paid for.
      if (line.pay() > 0) {
         // Example: pay 120 and room for 300 belly gives 300 / 120 = 2, so at most two are taken.
         brought = (int) Math.min(brought, AkumaCurrency.getRoom(player, Currency.BELLY) / line.pay());
         if (brought <= 0) {
            return Delivery.NO_ROOM;
         }
         // Payment happens before any items are removed, so a failed payment leaves the inventory
         // untouched.
         if (!AkumaCurrency.give(player, Currency.BELLY, brought * line.pay())) {
            return Delivery.REFUSED;
         }
      }

      // Matching stacks are shrunk slot by slot until the brought count has been removed.
      int owed = brought;
      for (int i = 0; i < inventory.m_6643_() && owed > 0; i++) {
         ItemStack stack = inventory.m_8020_(i);
         if (stack.m_150930_(line.item())) {
            int taken = Math.min(owed, stack.m_41613_());
            stack.m_41774_(taken);
            owed -= taken;
         }
      }
      inventory.m_6596_();

      // Chemist xp is granted only to players who can practise that profession; others are still
      // paid.
      if (AkumaProfessions.canPractice(player, CruiseProfessions.CHEMIST.get())) {
         AkumaProfessions.addXp(player, CruiseProfessions.CHEMIST.get(), brought * line.xp());
      }

      // The record is rebuilt with the new got count and the whole list is rewritten, since
      // lines(event) returned a parsed copy.
      lines.set(index, new Line(line.item(), line.count(), line.got() + brought, line.pay(), line.xp()));
      setLines(event, lines);

      ListTag helpers = event.data().m_128437_(HELPERS, 10);
      // Each player is added to the helpers once, with a name kept for the cure message.
      if (!helpers(event).contains(player.m_20148_())) {
         CompoundTag named = new CompoundTag();
         named.m_128362_("Id", player.m_20148_());
         named.m_128359_("Name", player.m_36316_().getName());
         helpers.add(named);
         event.data().m_128365_(HELPERS, helpers);
      }

      player.m_5661_(Component.m_237110_("inocruise.doctor.delivered", brought, line.item().m_41466_(), brought * line.pay()), false);

      // When every line has nothing left, the delivery also cures the village and stops the event.
      if (lines.stream().allMatch(one -> one.left() == 0)) {
         cure(level, event);
      }

      return Delivery.DONE;
   }

   /** The village is cured: helpers are thanked and trusted, and the event stops. */
   public static void cure(ServerLevel level, WorldEvent event) {
      CompoundTag data = event.data();
      // CURED is set first, so at stops returning this event and endMessage chooses the cured
      // text.
      data.m_128379_(CURED, true);

      // Helpers are thanked until VillageThanks.DAYS whole days after the current time.
      long until = CruiseClock.time(level) + VillageThanks.DAYS * VillageThanks.DAY;
      Long village = VillageCrimes.village(level, square(event));
      // The village id is looked up again at the square, falling back to the one stored by
      // findPlace when the lookup gives null.
      long key = village != null ? village : data.m_128454_(VILLAGE);

      VillageThanks thanks = VillageThanks.of(level);
      for (UUID helper : helpers(event)) {
         thanks.thank(key, helper, until);
         VillageHolds.of(level).trusted(level, key, helper);

         // Offline helpers are still thanked and trusted, but only online ones get a message; the
         // discount is shown as a whole percent, so 0.15 reads as 15.
         ServerPlayer online = level.m_7654_().m_6846_().m_11259_(helper);
         if (online != null) {
            online.m_5661_(Component.m_237110_("inocruise.fever.thanks", village(event),
                  VillageThanks.DAYS,
                  Math.round(VillageThanks.discountFor(online) * 100.0D)), false);
         }
      }

      // Stopping here ends the event at once, without waiting for its duration.
      AkumaWorldEvents.stop(level.m_7654_(), event.id());
   }

   private static Component village(WorldEvent event) {
      String name = event.data().m_128461_(NAME);
      // An empty or unparseable stored name, or one that parses to null, falls back to the generic
      // village name.
      if (!name.isEmpty()) {
         try {
            Component read = Component.Serializer.m_130701_(name);
            if (read != null) {
               return read;
            }
         } catch (RuntimeException ignored) {
            // A name that no longer parses falls back to the generic village name.
         }
      }

      return Component.m_237115_("inocruise.fever.a_village");
   }

   /** The helpers' names joined by commas and a final "and". */
   private static Component helperNames(WorldEvent event) {
      ListTag helpers = event.data().m_128437_(HELPERS, 10);

      MutableComponent names = Component.m_237119_();
      for (int i = 0; i < helpers.size(); i++) {
         if (i > 0) {
            // Every name after the first is preceded by a comma, except the last, which takes the
            // "and" text: A, B and C; with two helpers, A and B.
            names.m_7220_(i == helpers.size() - 1 ? Component.m_237115_("inocruise.fever.and") : Component.m_237113_(", "));
         }
         names.m_130946_(helpers.m_128728_(i).m_128461_("Name"));
      }

      return names;
   }

   @Nullable
   @Override
   public Component startMessage(WorldEvent event) {
      // The event's position is shown by its x and z only.
      return Component.m_237110_("inocruise.fever.started", village(event), event.pos().m_123341_(), event.pos().m_123343_());
   }

   @Nullable
   @Override
   public Component warningMessage(WorldEvent event) {
      return Component.m_237110_("inocruise.fever.ending", village(event), event.pos().m_123341_(), event.pos().m_123343_());
   }

   @Nullable
   @Override
   public Component endMessage(WorldEvent event) {
      // A cured fever names its helpers; one that ran out of time only names the village.
      if (isCured(event)) {
         return Component.m_237110_("inocruise.fever.cured", village(event), helperNames(event));
      }

      return Component.m_237110_("inocruise.fever.ended", village(event));
   }

   @Nullable
   @Override
   public Component rumour(WorldEvent event) {
      // The id's remainder after dividing by two picks the rumour key, so an event with id 7 uses
      // rumour.2.
      return Component.m_237110_("inocruise.fever.rumour." + (1 + event.id() % 2),
            village(event), event.pos().m_123341_(), event.pos().m_123343_());
   }

   /** Outcome of a delivery. */
   public enum Delivery {
      /**
       * DONE means at least one item was taken; TAKEN covers unplaced, cured, bad index and filled
       * lines; SHORT means none carried; NO_ROOM means the purse cannot take one unit's pay;
       * REFUSED means payment failed; CLOSED means the village refuses the player.
       */
      DONE, TAKEN, SHORT, NO_ROOM, REFUSED, CLOSED
   }

   /** One remedy on the doctor's list: how many are wanted, how many came, and pay and xp per unit. */
   public record Line(Item item, int count, int got, long pay, long xp) {

      /**
       * Clamped at zero, so a got count above count never makes the line ask for more.
       */
      public int left() {
         return Math.max(0, count - got);
      }

      CompoundTag save() {
         CompoundTag tag = new CompoundTag();
         // The item is saved by registry id, which load turns back into an item.
         tag.m_128359_("Item", BuiltInRegistries.f_257033_.m_7981_(item).toString());
         tag.m_128405_("Count", count);
         tag.m_128405_("Got", got);
         tag.m_128356_("Pay", pay);
         tag.m_128356_("Xp", xp);
         return tag;
      }

      static Line load(CompoundTag tag) {
         Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("Item")));
         // An item that no longer exists leaves a line asking for nothing.
         return item == Items.f_41852_ ? new Line(Items.f_42127_, 0, 0, 0L, 0L)
               : new Line(item, tag.m_128451_("Count"), tag.m_128451_("Got"), tag.m_128454_("Pay"), tag.m_128454_("Xp"));
      }
   }

}
