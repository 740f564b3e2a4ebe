/*
 * Checks in one game test how blows on a town's guards are judged. It writes a barracks structure
 * start and a reference to it into the test's own chunk, then spawns three guards at the barracks'
 * posts. Fake players strike those guards in turn, and the test reads the results back through
 * VillageCrimes.refusedUntil, TownGuards.atHisSide and TownGuards.atWar. All the scenarios share
 * one village id, one set of crime, hold, raid and siege stores, and the same guards, so each step
 * first resets hurt cooldowns, health, targets or holds. A finally block puts the chunk's saved
 * starts and references back, and the test then checks that no building remains at the corner.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.TownGuards;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.garrezo.inocruise.village.VillageSieges;
import com.garrezo.inocruise.village.VillageSize;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Blows struck at a town's guards: which of them land, how long each closes
 * the town to the one who struck, and what a guard's death costs him.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class GuardBlowGameTests {
    private GuardBlowGameTests() {}

    /**
     * Name of the structure template that every test here runs on.
     */
    private static final String FLOOR = "empty";

    /**
     * A random UUID gives each scenario a fresh player, so no refusal recorded for one striker
     * carries over to the next; the player is placed 2 blocks along x from the civilian, at the
     * same height.
     */
    private static ServerPlayer someone(ServerLevel level, String name, CivilianEntity near) {
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_6034_(near.m_20185_() + 2.0, near.m_20186_(), near.m_20189_());
        return player;
    }

    /**
     * Spawns a civilian with the guard look, settled at the post and working there, centred on the
     * post's block by the +0.5 offsets, then puts it on duty as guard `number` of the given town.
     */
    private static CivilianEntity guard(ServerLevel level, BlockPos post, KnownVillages.Village town, int number) {
        CivilianEntity guard = CruiseEntities.CIVILIAN.get().m_20615_(level);
        guard.setLook(CivilianEntity.Look.GUARD);
        guard.settle(post);
        guard.setWork(post);
        guard.m_7678_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 0.0F, 0.0F);
        guard.m_21557_(true);
        level.m_7967_(guard);
        guard.duty().post(number, 3, town);
        return guard;
    }

    /**
     * Returns -1.0 when the entity has no stats capability, so the later `had >= 0.0D` check tells
     * a missing capability apart from a real Doriki value.
     */
    private static double doriki(LivingEntity entity) {
        return EntityStatsCapability.get(entity).map(stats -> stats.getDoriki()).orElse(-1.0);
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theBlowsAGuardTakes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, 250, 0));
        ChunkPos centre = new ChunkPos(corner);
        // The origin takes its x and z from the chunk that holds the corner, and its height from
        // the corner, so the barracks is laid out from that chunk.
        BlockPos origin = new BlockPos(centre.m_45604_(), corner.m_123342_(), centre.m_45605_());
        Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KnownVillages.STRUCTURE);

        ChunkAccess home = level.m_6325_(centre.f_45578_, centre.f_45579_);
        // Copies taken before anything is written, so the finally block can restore the chunk
        // exactly as it was.
        Map<Structure, StructureStart> starts = new HashMap<>(home.m_6633_());
        Map<Structure, LongSet> references = new HashMap<>(home.m_62769_());
        // Fails early if the village structure is not registered, or if this chunk already refers
        // to one, so the barracks written below is the only village the chunk knows.
        helper.m_246336_(village != null && !references.containsKey(village), "the test's own chunk is a village's already");

        // Built only in memory; the test uses it for its guard posts and bounding box and writes
        // it into the chunk below.
        VillageBuildingPiece barracks = new VillageBuildingPiece(level.m_215082_(), VillagePiece.BARRACKS,
                origin, Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);

        long id = centre.m_45588_();
        VillageCrimes crimes = VillageCrimes.of(level);
        VillageHolds holds = VillageHolds.of(level);
        List<CivilianEntity> guards = new ArrayList<>();
        try {
            // Writes the start and a reference into the chunk's own position, so
            // VillageCrimes.village at a post resolves to this chunk's id.
            home.m_213792_(village, new StructureStart(village, centre, 0, new PiecesContainer(List.of(barracks))));
            home.m_213843_(village, centre.m_45588_());
            // Only posts inside this chunk are kept, since the written start covers just this
            // chunk; the next assertion needs at least three of them and the first must map to
            // `id`.
            List<BlockPos> posts = barracks.guardPosts().stream().filter(post -> centre.equals(new ChunkPos(post))).toList();
            helper.m_246336_(posts.size() >= 3 && id == VillageCrimes.village(level, posts.get(0)).longValue(),
                    "the barracks has " + posts.size() + " posts in the test's chunk");
            KnownVillages.Village town = new KnownVillages.Village(id, posts.get(0), null, 12, -1L,
                    barracks.m_73547_(), VillageSize.TOWN, List.of());
            CivilianEntity guard = guard(level, posts.get(0), town, 0);
            CivilianEntity second = guard(level, posts.get(1), town, 1);
            CivilianEntity third = guard(level, posts.get(2), town, 2);
            guards.addAll(List.of(guard, second, third));
            // `now` is read once, and every expected end date is built from it as now + days ×
            // 24000 ticks (one game day); with blow.days() == 2, a blow closes the town until now
            // + 48000.
            long now = CruiseClock.time(level);
            VillageCrimes.Sanction blow = VillageCrimes.sanctionFor(guard, false);
            VillageCrimes.Sanction death = VillageCrimes.sanctionFor(guard, true);

            // a blow lands only on a guard who is after the striker, and closes the town for the blow's days
            ServerPlayer marine = someone(level, "blow-marine", guard);
            EntityStatsCapability.get(marine).ifPresent(stats -> stats.setFaction(ModFactions.MARINE.get()));
            // A short refusal is set first, so the check that follows can tell a refusal the blow
            // extended from one it left alone.
            crimes.refuse(id, marine.m_20148_(), now + 100);
            float health = guard.m_21223_();
            // The first blow comes while the guard is after nobody and must not land; the same
            // blow after targeting the marine must land and lower the guard's health.
            boolean friend = guard.m_6469_(level.m_269111_().m_269075_(marine), 1.0F);
            guard.m_6710_(marine);
            boolean foe = guard.m_6469_(level.m_269111_().m_269075_(marine), 1.0F);
            helper.m_246336_(!friend && foe && guard.m_21223_() < health
                            && blow.days() == 2 && crimes.refusedUntil(id, marine.m_20148_()) == now + blow.days() * 24000L,
                    "a Marine's blow on a guard who is not after him lands " + friend + ", on one who is " + foe
                            + "; the town closed to him until " + crimes.refusedUntil(id, marine.m_20148_())
                            + " for " + (now + blow.days() * 24000L));

            // thorns on a guard land but do not count as a blow
            ServerPlayer thorny = someone(level, "blow-thorns", guard);
            crimes.refuse(id, thorny.m_20148_(), now + 100);
            // The guard's hurt cooldown is zeroed and its health refilled, so the next hit is not
            // swallowed by the last one.
            guard.f_19802_ = 0;
            guard.m_21153_(guard.m_21233_());
            guard.m_6710_(thorny);
            boolean pricked = guard.m_6469_(level.m_269111_().m_269374_(thorny), 1.0F);
            // The refusal must still end at now + 100: thorns damage lands but leaves the town's
            // refusal untouched.
            helper.m_246336_(pricked && crimes.refusedUntil(id, thorny.m_20148_()) == now + 100,
                    "thorns on a guard: lands " + pricked + ", the town closed until "
                            + crimes.refusedUntil(id, thorny.m_20148_()) + " for " + (now + 100));

            // a holder is at a guard's side only in a raid on a town he holds by trust;
            // a stray blow then closes nothing, one struck in peace does
            ServerPlayer ally = someone(level, "blow-ally", second);
            EntityStatsCapability.get(ally).ifPresent(stats -> stats.setFaction(ModFactions.MARINE.get()));
            // With a TRUST hold and no raid, the holder is not at the guard's side; adding a raid
            // puts him there, while a stranger still is not.
            holds.put(id, new VillageHolds.Hold("marines", ally.m_20148_(), 0, 0, VillageHolds.Rule.TRUST, 60, 0));
            boolean idle = TownGuards.atHisSide(second, ally);
            VillageRaids.of(level).put(id, new VillageRaids.Raid(0, 0, level.m_46467_(), 4));
            boolean raid = TownGuards.atHisSide(second, ally);
            boolean stranger = TownGuards.atHisSide(second, thorny);
            second.m_6710_(ally);
            boolean stray = second.m_6469_(level.m_269111_().m_269075_(ally), 1.0F);
            // The ally was never refused before this, so 0 here means the stray blow in the raid
            // recorded nothing.
            long strayUntil = crimes.refusedUntil(id, ally.m_20148_());
            // Switching the hold to FEAR during the same raid must take the holder off the guard's
            // side.
            holds.put(id, new VillageHolds.Hold("marines", ally.m_20148_(), 0, 0, VillageHolds.Rule.FEAR, 60, 0));
            boolean feared = TownGuards.atHisSide(second, ally);
            VillageRaids.of(level).forget(id);

            // The raid is gone and the hold is TRUST again; the same blow struck now must close
            // the town, leaving refusedUntil past `now`.
            holds.put(id, new VillageHolds.Hold("marines", ally.m_20148_(), 0, 0, VillageHolds.Rule.TRUST, 60, 0));
            second.f_19802_ = 0;
            boolean inPeace = second.m_6469_(level.m_269111_().m_269075_(ally), 1.0F);
            helper.m_246336_(!idle && raid && !stranger && !feared && stray
                            && strayUntil == 0 && inPeace && crimes.refusedUntil(id, ally.m_20148_()) > now,
                    "a holder's blow on a guard of his town: at his side with no raid " + idle
                            + ", in a raid " + raid + ", a stranger " + stranger + ", a town held by fear " + feared
                            + "; the stray blow lands " + stray + " and closes the town until " + strayUntil
                            + "; in peace it closes it until " + crimes.refusedUntil(id, ally.m_20148_()));
            holds.forget(id);

            // a besieger's blows land without closing the town, and he stays at war with the guard he struck
            ServerPlayer assailant = someone(level, "blow-assailant", second);
            EntityStatsCapability.get(assailant).ifPresent(stats -> stats.setFaction(ModFactions.MARINE.get()));
            // The town is held by another faction while the assailant leads a siege on it, so his
            // blows count as war, not as crimes.
            holds.put(id, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(), 0, 0, VillageHolds.Rule.TRUST, 60, 0));
            VillageSieges.of(level).put(id, new VillageSieges.Siege("marines", assailant.m_20148_(), 0, 0,
                    level.m_46467_(), 0, 0, Set.of()));
            second.m_6710_(assailant);
            second.f_19802_ = 0;
            second.m_21153_(second.m_21233_());
            boolean war = second.m_6469_(level.m_269111_().m_269075_(assailant), 1.0F);
            VillageSieges.of(level).forget(id);

            // a blow after the siege's end
            second.f_19802_ = 0;
            // This blow comes after the siege is forgotten and must still land; refusedUntil stays
            // 0, since the assailant was never refused.
            boolean after = second.m_6469_(level.m_269111_().m_269075_(assailant), 1.0F);
            helper.m_246336_(war && after && crimes.refusedUntil(id, assailant.m_20148_()) == 0
                            && TownGuards.atWar(second, assailant) && !TownGuards.atWar(third, assailant),
                    "an assailant's blow on a guard lands " + war + ", the one after the siege's end " + after
                            + "; the town closed to him until " + crimes.refusedUntil(id, assailant.m_20148_())
                            + "; at war with a guard he never fought " + TownGuards.atWar(third, assailant));
            holds.forget(id);

            // a guard struck by a player and finished by a fall closes the town for the death's days;
            // the striker's Doriki stays as it was
            ServerPlayer striker = someone(level, "blow-striker", third);
            // The guard is given 4000 Doriki, so any Doriki passed to the killer would show as a
            // change in the striker's value.
            EntityStatsCapability.get(third).ifPresent(stats -> stats.setDoriki(4000.0D));
            double had = doriki(striker);
            boolean struck = third.m_6469_(level.m_269111_().m_269075_(striker), 1.0F);
            long afterBlow = crimes.refusedUntil(id, striker.m_20148_());
            third.f_19802_ = 0;
            // A fall-sourced hit far beyond any health kills the guard after the player's blow,
            // which must raise the refusal from blow days to death days.
            third.m_6469_(level.m_269111_().m_268989_(), 100000.0F);
            helper.m_246336_(struck && !third.m_6084_() && afterBlow == now + blow.days() * 24000L
                            && death.days() > blow.days()
                            && crimes.refusedUntil(id, striker.m_20148_()) == now + death.days() * 24000L
                            && had >= 0.0D && doriki(striker) == had,
                    "a guard struck by a player and finished by a fall: dead " + !third.m_6084_()
                            + ", the town closed until " + crimes.refusedUntil(id, striker.m_20148_())
                            + " for " + (now + death.days() * 24000L) + " (a blow alone: " + afterBlow
                            + "); his killer's Doriki " + doriki(striker) + " for " + had);
        } finally {
            // Runs even when an assertion throws: it removes the guards, restores the chunk's
            // saved starts and references, and clears this id's hold, raid and siege entries.
            guards.forEach(Entity::m_146870_);
            home.m_8040_(starts);
            home.m_62737_(references);
            holds.forget(id);
            VillageRaids.of(level).forget(id);
            VillageSieges.of(level).forget(id);
        }
        // Confirms that the restore left no barracks at the corner.
        helper.m_246336_(KnownVillages.buildingHolding(level, corner) == null,
                "the test's barracks is still written in its chunk");
        helper.m_177412_();
    }
}
