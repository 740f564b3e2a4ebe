package com.garrezo.inocruise.fishing;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.CruiseRodItem;
import com.garrezo.inocruise.school.SchoolOfFish;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.storm.SeaStorm;
import com.garrezo.inocruise.storm.StormEvent;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.util.CatchLog;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.Pace;

import java.util.List;
import java.util.Map;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootTableReference;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When a line pulls something up, the fishing table rolls a species (chance weights, Fisher level
 * gate, rod and talent bonuses) and either replaces the vanilla catch with that species' item or
 * summons its creature at the hook. In water, empty rolls fall back to the vanilla catch.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishingEvents {

    private FishingEvents() {
    }

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        // The fishing table reloads with the other server data.
        event.addListener(FishingTable.INSTANCE);
    }

    /** The loot table added as an extra pool to vanilla fishing junk. */
    public static final ResourceLocation JUNK_ADDITIONS =
            new ResourceLocation("inocruise", "inject/fishing_junk");

    /** The lava-fishing loot table. */
    public static final ResourceLocation LAVA_FISHING =
            new ResourceLocation("inocruise", "gameplay/lava_fishing");

    /** Adds {@link #JUNK_ADDITIONS} as a pool of the vanilla fishing junk table. */
    @SubscribeEvent
    public static void addToFishingJunk(LootTableLoadEvent event) {
        // Only the vanilla fishing junk table gets the extra pool.
        if (event.getName().equals(BuiltInLootTables.f_78721_)) {
            addPool(event, "inocruise:fishing_junk", JUNK_ADDITIONS);
        }
    }

    /** Adds to the loading table a pool, under the name, that rolls the given table. */
    private static void addPool(LootTableLoadEvent event, String name, ResourceLocation table) {
        event.getTable().addPool(LootPool.m_79043_()
                .name(name)
                .m_79076_(LootTableReference.m_79776_(table))
                .m_79082_());
    }

    /** The loot tables added as extra pools to the vanilla shipwreck treasure and supply chests, by those chests' tables. */
    public static final Map<ResourceLocation, ResourceLocation> SHIPWRECK_ADDITIONS = Map.of(
            BuiltInLootTables.f_78695_, new ResourceLocation("inocruise", "inject/shipwreck_treasure"),
            BuiltInLootTables.f_78694_, new ResourceLocation("inocruise", "inject/shipwreck_supply"));

    /** Adds the shipwreck additions as a pool of the vanilla shipwreck chests' tables. */
    @SubscribeEvent
    public static void addToShipwrecks(LootTableLoadEvent event) {
        ResourceLocation additions = SHIPWRECK_ADDITIONS.get(event.getName());
        if (additions != null) {
            addPool(event, additions.toString(), additions);
        }
    }

    @SubscribeEvent
    public static void itemFished(ItemFishedEvent event) {
        FishingHook hook = event.getHookEntity();
        // All of the following runs only for a server player in a server level.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(hook.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        List<ItemStack> drops = event.getDrops();
        boolean inLava = level.m_6425_(hook.m_20183_()).m_205070_(FluidTags.f_13132_);
        // A rod that does not fish in lava lands nothing there.
        if (inLava && !CruiseRodItem.fishesInLava(rod(player))) {
            event.setCanceled(true);
            return;
        }
        // A school under the hook (never in lava) decides the bite itself.
        int fisherLevel = Math.max(1, CruisePerks.level(player, CruiseProfessions.FISHER));
        WorldEvent school = inLava ? null : SchoolOfFishEvent.at(level, hook.m_20183_());
        FishingEntry ofSchool = school == null ? null : SchoolOfFish.bite(school, level.f_46441_, fisherLevel);
        // Without a school or lava, only catches made entirely of fish are taken over; anything
        // else stays vanilla.
        if (ofSchool == null && !inLava
                && (drops.isEmpty() || !drops.stream().allMatch(stack -> stack.m_204117_(ItemTags.f_13156_)))) {
            return;
        }
        ItemStack rod = rod(player);
        // Rod upgrades and hook-depth talents set the odds; bait and a fishing boat improve them.
        int depth = FisherTalents.depth(player, FishingTable.hookDepth(level, hook.m_20183_()));
        // The multipliers compound. A rod at 1.2 and talents at 1.35, with bait and a fishing
        // boat, give 1.2 * 1.35 * 1.35 * 1.25, which is about 2.73.
        float chance = RodUpgrade.chanceMultiplier(rod) * FisherTalents.chance(player, depth);
        if (player.m_21023_(CruiseEffects.BAITED.get())) {
            chance *= CruiseEffects.BAITED_MULTIPLIER;
        }
        if (player.m_20202_() instanceof HullBoatEntity boat
                && boat.getPattern() == HullBoatEntity.Pattern.FISHING) {
            chance *= 1.25f;
        }
        // A storm over the water boosts species by their storm weight.
        boolean inStorm = !inLava && StormEvent.at(level, hook.m_20183_()) != null;
        // Sea king entries are weighted by the sea_king_hunter talent.
        float seaKings = FisherTalents.seaKings(player);
        // A school's bite skips the table roll, so chance, storm and sea king weights only shape
        // table picks.
        FishingEntry entry = ofSchool != null ? ofSchool
                : FishingTable.INSTANCE.pick(level, hook.m_20183_(), level.f_46441_, chance, fisherLevel,
                one -> (inStorm ? SeaStorm.fishBoost(one) : 1f)
                        * (one.summons() == CruiseEntities.SEA_KING.get() ? seaKings : 1f), depth);
        if (entry == null) {
            // An empty water roll keeps the vanilla drops. In lava, the lava table is rolled
            // instead and landed here so its catch comes up invulnerable.
            if (inLava) {
                event.setCanceled(true);
                level.m_7654_().m_278653_().m_278676_(LAVA_FISHING).m_287195_(new LootParams.Builder(level)
                        .m_287286_(LootContextParams.f_81460_, hook.m_20182_()).m_287286_(LootContextParams.f_81463_, rod)
                        .m_287235_(LootContextParamSets.f_81414_)).forEach(stack -> land(level, hook, player, stack));
            }
            return;
        }
        if (entry.summons() != null) {
            // A summoning entry: the creature appears at the hook instead of an item.
            event.setCanceled(true);
            hookABeast(level, hook, entry);
            // Summoned creatures pay the plain base xp, with no size scaling and no catch_xp
            // factor.
            award(player, entry, entry.xp());
            return;
        }
        // The rod, its upgrades, the talents and a school all push the size roll.
        float sizeBonus = (rod.m_41720_() instanceof CruiseRodItem cruiseRod ? cruiseRod.getSizeBonus() : 0f)
                + RodUpgrade.sizeBonus(rod) + FisherTalents.sizeBonus(player)
                + (ofSchool != null ? SchoolOfFish.SIZE_BONUS : 0f);
        ItemStack fish = entry.createCatch(level.f_46441_, sizeBonus);
        // The trophy check reads the rolled size, so it must follow createCatch.
        FisherTalents.trophy(player, entry, fish);
        FishingTournament.mark(level.m_7654_(), player, fish);
        // The vanilla drops are cancelled here, before anything is landed, so they never come up
        // alongside the rolled catch.
        event.setCanceled(true);   // the vanilla drops are replaced by the rolled catch
        land(level, hook, player, fish);
        // A second fish on the same line; shellfish also roll low tide.
        int landed = 1;
        // At most one extra fish comes up. Shellfish get the low tide roll only after the
        // second_fish roll fails.
        if (level.f_46441_.m_188501_() < FisherTalents.secondFish(player)
                || fish.m_204117_(SHELLFISH) && level.f_46441_.m_188501_() < FisherTalents.secondShellfish(player)) {
            // The second fish rolls its own size, but xp is paid only once and uses the first
            // fish's size.
            ItemStack second = entry.createCatch(level.f_46441_, sizeBonus);
            FisherTalents.trophy(player, entry, second);
            FishingTournament.mark(level.m_7654_(), player, second);
            land(level, hook, player, second);
            landed++;
        }
        if (ofSchool != null) {
            // The school is told how many fish came up, either 1 or 2.
            SchoolOfFishEvent.caught(level, school, player, landed);
        }
        // Size-scaled xp is multiplied by catch_xp and rounded, e.g. 10 * 1.15 gives 12.
        award(player, entry, Math.round(entry.xpFor(FishItem.getSize(fish)) * FisherTalents.xp(player)));
    }

    /** Items that count as shellfish for the low tide talent. */
    public static final TagKey<Item> SHELLFISH =
            ItemTags.create(new ResourceLocation("inocruise", "shellfish"));

    /** Spawns the entry's creature at the hook; sea kings use their own summon. */
    private static void hookABeast(ServerLevel level, FishingHook hook, FishingEntry entry) {
        if (entry.summons() == CruiseEntities.SEA_KING.get()) {
            SeaKingEntity.summon(level, hook.m_20182_(), SeaKingEntity.Variant.of(entry.summonsVariant()),
                    hook.m_20183_());
            return;
        }
        Entity beast = entry.summons().m_20615_(level);
        if (beast == null) return;
        beast.m_7678_(hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), level.f_46441_.m_188501_() * 360, 0);
        level.m_7967_(beast);
    }

    /** Fisher xp for a catch, plus the first-catch bonus for a newly recorded species. */
    public static void award(ServerPlayer player, FishingEntry entry, long xp) {
        // Players who cannot practise Fisher gain no xp and get no catch log entry.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.FISHER.get())) {
            return;
        }
        // The catch log is written before xp is paid, and the first-catch bonus is paid only when
        // this species is newly recorded.
        boolean first = CatchLog.record(player, entry.id());
        AkumaProfessions.addXp(player, CruiseProfessions.FISHER.get(),
                Pace.FISHER.paid(xp) + (first ? entry.firstCatchXp() : 0L));
    }

    /**
     * The catch comes up: fires the rod advancement trigger, flings the item from the hook to the
     * player, records it in the bestiary, drops experience and counts caught fish.
     */
    private static void land(ServerLevel level, FishingHook hook, ServerPlayer player, ItemStack fish) {
        CriteriaTriggers.f_10553_.m_40416_(player, rod(player), hook, List.of(fish));
        ItemEntity item = new ItemEntity(level, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), fish);
        // Items pulled from lava are made invulnerable so they don't burn up.
        if (level.m_6425_(hook.m_20183_()).m_205070_(FluidTags.f_13132_)) {
            item.m_20331_(true);
        }
        double distX = player.m_20185_() - hook.m_20185_();
        double distY = player.m_20186_() - hook.m_20186_();
        double distZ = player.m_20189_() - hook.m_20189_();
        // The item flies a tenth of the gap to the player, plus a lift that grows with the fourth
        // root of the distance, e.g. 16 blocks adds 2 * 0.08 = 0.16.
        item.m_20334_(distX * 0.1, distY * 0.1 + Math.sqrt(Math.sqrt(
                distX * distX + distY * distY + distZ * distZ)) * 0.08, distZ * 0.1);
        level.m_7967_(item);
        Bestiary.record(player, fish);
        level.m_7967_(new ExperienceOrb(level, player.m_20185_(), player.m_20186_() + 0.5,
                player.m_20189_() + 0.5, level.f_46441_.m_188503_(6) + 1));
        // The fish-caught stat counts only fish-tagged items.
        if (fish.m_204117_(ItemTags.f_13156_)) {
            player.m_36222_(Stats.f_12939_, 1);
        }
    }

    /** The main-hand item if it is a fishing rod, otherwise the off-hand item. */
    private static ItemStack rod(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        // When the main hand holds no rod, the off-hand item is returned without being checked.
        return main.m_41720_() instanceof FishingRodItem ? main : player.m_21206_();
    }
}
