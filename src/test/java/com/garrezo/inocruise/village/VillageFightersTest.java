/*
 * Checks that the fighter names the village code builds are registered entities, that
 * revolutionary reinforcements land where they are sent, that the keepers' roster is rebuilt when
 * posts change, that the swordsmith's materials exist, and that a den's pirates leave a player
 * alone until he strikes them. Most tests take the shared game from VillageGame and a fresh
 * village from village(size, people). The tests that spawn mobs call m_146870_ on them before
 * ending, and the keepers test calls forget on its village at the end.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/** Fighters the villages send for by name, and the names the village code builds as strings. */
class VillageFightersTest {

    /**
     * Reinforcements must land as many fighters as they have names, each of a revolutionary entity
     * type whose stats also carry the revolutionary faction.
     */
    @Test
    void theRevolutionariesReinforcementsLandAsRevolutionaryFighters() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var there = KnownVillages.of(game.level).get(village);
        // The landing spot lies off the square, and the loop lays a 9 by 9 floor one level below
        // it so that all four arrivals have ground to stand on.
        var at = square(village).m_7918_(20, 0, 0);
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) game.level.m_46597_(at.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
        var names = VillageSieges.reinforcements("revolutionaries", 4);
        // List equality also fixes the order: three grunts come before the one brute.
        assertEquals(List.of("inocruise:revolutionary_grunt", "inocruise:revolutionary_grunt", "inocruise:revolutionary_grunt",
                "inocruise:revolutionary_brute"), names);
        assertEquals(4, VillageRaids.arrive(game.level, village, names, there, at));
        // The search box reaches 8 blocks past the spot on every side, so a count of exactly four
        // means arrive added no extras and nothing else stands nearby.
        List<Mob> came = new ArrayList<>(game.level.m_45976_(Mob.class, new net.minecraft.world.phys.AABB(at).m_82400_(8)));
        assertEquals(4, came.size());
        for (Mob fighter : came) {
            assertTrue(RevolutionaryFighters.is(ForgeRegistries.ENTITY_TYPES.getKey(fighter.m_6095_())));
            assertTrue(EntityStatsCapability.get(fighter).orElseThrow().isRevolutionary(), "a revolutionary fighter of another faction");
            fighter.m_146870_();
        }
    }

    /**
     * Gathers names from three sieging holders, one of them a crew named by a prefix, and from
     * both raid sides, then looks up each name in the entity registry.
     */
    @Test
    void everyFighterNameTheVillagesBuildIsARegisteredEntity() {
        game();
        List<String> names = new ArrayList<>();
        for (String holders : List.of("marines", "revolutionaries", "crew:Red"))
            names.addAll(VillageSieges.reinforcements(holders, 4));
        for (String side : List.of("marine", "pirate")) names.addAll(VillageRaids.fighters(side, VillageRaids.troop(30)));
        for (String name : names) {
            // A name with no namespace is looked up under mineminenomi's, the same namespace the
            // den test uses for its pirates.
            var id = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation("mineminenomi", name);
            assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(id), id + " is no entity");
        }
    }

    @Test
    void keepersOfFewerPostsWithAsManyPlacesAreRosteredAfresh() {
        var level = level();
        long village = village(VillageSize.VILLAGE, 6);
        var spawner = new net.minecraft.nbt.CompoundTag();
        spawner.m_128359_("entityToSpawn", "inocruise:nobody");
        // The same Post object goes into the roster twice, so both entries share one spawner tag.
        var post = new VillageAssaults.Post(square(village), spawner);
        var keepers = VillageKeepers.of(level);
        keepers.roster(village, List.of(post, post));
        // Because the tag is shared, this limit reaches both entries; the hall then passes only a
        // single post, so keep must move the second keeper onto post 0.
        spawner.m_128405_("spawnLimit", 2); // one post of two places now
        keepers.keep(level, new VillageHalls.Hall(village, square(village), net.minecraft.core.Direction.NORTH,
                VillageHalls.Presence.MARINE_POST), List.of(post), 0L);
        assertEquals(0, keepers.roster(village).get(1).post());
        // forget drops this village from the keepers' ledger, which the level shares with the
        // other tests.
        keepers.forget(village);
    }

    @Test
    void theSwordsmithsMaterialsAreRegisteredItems() {
        game();
        for (String id : List.of("inocruise:pure_iron_ore", "inocruise:diamond_fragment"))
            assertNotSame(Items.f_41852_, ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), id + " is no item");
        // Passes if at least one blade in BLADES yields a non-null commission.
        assertTrue(SwordsmithEvent.BLADES.stream().anyMatch(b -> SwordsmithEvent.commission(b) != null), "no blade can be commissioned");
    }
    /**
     * Of two pirates of the same type, the one spawned with MobSpawnType.STRUCTURE ignores the
     * player and the one spawned with EVENT does not; one point of damage dealt by the player then
     * ends the first one's truce.
     */
    @Test
    void aDensPiratesLeaveAPlayerAloneUntilHeStrikesOneOfThem() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        VillageHalls.of(game.level).note(village, square(village), net.minecraft.core.Direction.NORTH, VillageHalls.Presence.PIRATE_DEN);
        var at = square(village).m_7918_(4, 0, 4);
        var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "pirate_grunt"));
        var pirate = (Mob) type.m_262455_(game.level, null, null, at, MobSpawnType.STRUCTURE, false, false);
        var stray = (Mob) type.m_262455_(game.level, null, null, at, MobSpawnType.EVENT, false, false);
        // The finally block cleans up both pirates even when an assertion fails.
        try {
            assertTrue(VillageDens.leavesAlone(pirate, game.player));
            assertFalse(VillageDens.leavesAlone(stray, game.player), "a pirate not spawned with the den keeps to the den");
            pirate.m_6469_(game.level.m_269111_().m_269075_(game.player), 1.0F);
            assertFalse(VillageDens.leavesAlone(pirate, game.player), "a struck den bears no grudge");
        } finally {
            pirate.m_146870_();
            stray.m_146870_();
        }
    }
}
