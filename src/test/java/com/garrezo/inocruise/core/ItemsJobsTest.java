// Jobs of the core items used from the hand: the tone dial records a note block and plays it back, the thunder dial strikes where looked, the sieve sifts only sea water, the scent lure calls and is used up, a parcel keeps its address.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.LEVEL;
import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.items.SieveItem;
import com.garrezo.inocruise.items.ToneDialItem;
import com.garrezo.inocruise.village.CivilianEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * Each test stands the player at its own x: -700, -740, -780 or -820. These are 40 apart, more
 * than the 8-block reach of the floor on each side, so no test meets another's blocks. Item use
 * goes through Core.use and Core.useOn, and messages are read as keys through Core.told.
 */
class ItemsJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    @Test
    void theToneDialRecordsANoteBlockAndPlaysItBackButNotBeforeOrFromOtherBlocks() {
        BlockPos at = Core.stand(-700, 0F, new ItemStack(CruiseItems.TONE_DIAL.get()));
        // A dial with nothing recorded passes, and sets no cooldown.
        assertEquals(InteractionResult.PASS, Core.use().result, "an empty dial played");
        assertFalse(PLAYER.m_36335_().m_41519_(CruiseItems.TONE_DIAL.get()), "an empty dial went on cooldown");

        // Clicks the block the messages treat as the stone floor, which must give the dial no
        // sound.
        Core.useOn(at.m_7495_());
        assertFalse(ToneDialItem.hasSound(PLAYER.m_21205_()), "the dial took a sound from stone");

        // A note block state with the instrument set to BELL and the other property set to 7.
        // These are the values the dial's tooltip is expected to carry back as ("bell", 7).
        BlockState note = new NoteBlock(BlockBehaviour.Properties.m_284310_()).m_49966_()
                .m_61124_(NoteBlock.f_55013_, 7).m_61124_(NoteBlock.f_55011_, NoteBlockInstrument.BELL);
        // Two blocks ahead along z, on the floor's top layer, so the block stands in the cleared
        // air.
        BlockPos block = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(block, note);
        Core.useOn(block);
        assertTrue(ToneDialItem.hasSound(PLAYER.m_21205_()), "the dial kept nothing from the note block");
        // told returns the keys and clears them, so only the recording message may appear here.
        assertEquals(List.of("inocruise.tone_dial.recorded"), Core.told());
        List<Component> lines = new java.util.ArrayList<>();
        PLAYER.m_21205_().m_41720_().m_7373_(PLAYER.m_21205_(), LEVEL, lines, null);
        // The second tooltip line's translation arguments must be the instrument name and the
        // number set on the block.
        assertEquals(List.of("bell", 7), List.of(((TranslatableContents) lines.get(1).m_214077_()).m_237523_()),
                "the dial holds another sound");

        // A recorded dial consumes the use and sets a cooldown, unlike the empty one above.
        assertEquals(InteractionResult.CONSUME, Core.use().result, "a recorded dial did not play");
        assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.TONE_DIAL.get()), "playing back set no cooldown");
        // Puts air back so the note block does not stay in the level.
        LEVEL.m_46597_(block, Blocks.f_50016_.m_49966_());
    }

    @Test
    void theThunderDialStrikesWhereLookedAndIsUsedUpOutsideCreative() {
        BlockPos at = Core.stand(-740, 0F, new ItemStack(CruiseItems.THUNDER_DIAL.get(), 2));
        // Pitches the gaze downward so the strike lands within reach of the player.
        PLAYER.m_146926_(60F);
        Core.use();
        // Takes the first bolt in a box grown 30 blocks around the floor position.
        LightningBolt bolt = LEVEL.m_45976_(LightningBolt.class, new AABB(at).m_82400_(30)).stream().findFirst().orElse(null);
        assertNotNull(bolt, "no bolt fell");
        assertTrue(bolt.m_20182_().m_82554_(PLAYER.m_20182_()) < 24, "the bolt fell out of range at " + bolt.m_20182_());
        // A larger z is taken as being in front of the player standing at yaw 0.
        assertTrue(bolt.m_20189_() > PLAYER.m_20189_(), "the bolt fell behind the player's gaze");
        // Two dials in hand become one, because the player stands in survival.
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "a survival strike used no dial");
        assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.THUNDER_DIAL.get()));
        // Removes the bolt so it does not linger into later tests.
        bolt.m_146870_();
    }

    @Test
    void theSieveStartsOnlyOnSeaWaterAndTellsOfOtherWater() {
        BlockPos at = Core.stand(-780, 0F, new ItemStack(CruiseItems.SIEVE.get()));
        // Replaces a floor block two ahead with water, so the pool is level with the floor.
        BlockPos pool = at.m_7918_(0, -1, 2);
        LEVEL.m_46597_(pool, Blocks.f_49990_.m_49966_());
        PLAYER.m_146926_(45F);
        // Keeps the chunk's biome so the finally block can restore it.
        var biome = LEVEL.m_204166_(pool).m_203543_().orElseThrow();
        try {
            // First sets the chunk to the river biome, which the sieve must refuse with the
            // not_sea message.
            LEVEL.setBiome(new ChunkPos(pool), river());
            Core.use();
            assertFalse(PLAYER.m_6117_(), "the sieve sifted inland water");
            assertEquals(List.of("item.inocruise.sieve.not_sea"), Core.told());

            // Then sets the biome the test treats as sea water, on which the sieve must start.
            LEVEL.setBiome(new ChunkPos(pool), Biomes.f_48174_);
            Core.use();
            assertTrue(PLAYER.m_6117_(), "the sieve did not start on sea water");
            // Ticks the player at most SIFT_TICKS + 5 times and stops early once he is no longer
            // using the sieve.
            for (int i = 0; i < SieveItem.SIFT_TICKS + 5 && PLAYER.m_6117_(); i++) PLAYER.m_8119_();
            assertFalse(PLAYER.m_6117_(), "the sift never finished");
            // One finished sift wears the sieve by one point of damage.
            assertEquals(1, PLAYER.m_21205_().m_41773_(), "a finished sift did not wear the sieve");
            assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.SIEVE.get()), "a finished sift set no cooldown");
        } finally {
            // Restores the biome first, then puts the stone back in place of the water.
            LEVEL.setBiome(new ChunkPos(pool), biome);
            LEVEL.m_46597_(pool, Blocks.f_50069_.m_49966_());
        }
    }

    /** The river biome, registered beside the host's one ocean if no one did yet. */
    private static net.minecraft.resources.ResourceKey<Biome> river() {
        // Reads the level's biome registry. If it holds no river, looking it up throws
        // IllegalStateException, and the river is registered with empty generation and spawn
        // settings. A later call then finds it and registers nothing.
        Registry<Biome> biomes = LEVEL.m_9598_().m_175515_(Registries.f_256952_);
        try {
            biomes.m_246971_(Biomes.f_48208_);
        } catch (IllegalStateException none) {
            Registry.m_122965_(biomes, Biomes.f_48208_.m_135782_(), new Biome(0.5F, new BiomeGenerationSettings(List.of()), new MobSpawnSettings(java.util.Map.of())));
        }
        return Biomes.f_48208_;
    }

    @Test
    void theScentLureTellsWhatCameAndIsUsedUpOnceWithACooldown() {
        // Two lures in hand, so a use must leave exactly one.
        Core.stand(-820, 0F, new ItemStack(CruiseItems.SCENT_LURE.get(), 2));
        Core.use();
        List<String> told = Core.told();
        // Either message is accepted, since what answers the lure depends on the surroundings.
        assertTrue(told.equals(List.of("inocruise.scent_lure.came")) || told.equals(List.of("inocruise.scent_lure.nothing")), told::toString);
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "the lure was not used up");
        assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.SCENT_LURE.get()));
    }

    @Test
    void aParcelKeepsItsAddressAndReadsAnUnknownLookAsAFisherman() {
        // The values are all distinct (11, 22, 300, two random UUIDs), so a field read back into
        // the wrong place shows up.
        ParcelItem.Address address = new ParcelItem.Address(UUID.randomUUID(), 11L, 22L, UUID.randomUUID(), "Ama",
                CivilianEntity.Look.MAYOR, Component.m_237113_("Port"), new BlockPos(5, 64, -9), 300L);
        ItemStack parcel = ParcelItem.make(CruiseItems.PARCEL.get(), address);
        ParcelItem.Address read = ParcelItem.address(parcel);
        // Compares every field at once as two lists in the same order: ids, name, look, place
        // text, position, reward 300, from 11 and to 22.
        assertEquals(List.of(address.id(), address.toId(), "Ama", CivilianEntity.Look.MAYOR, "Port", address.at(), 300L, 11L, 22L),
                List.of(read.id(), read.toId(), read.toName(), read.toLook(), read.where().getString(), read.at(), read.reward(), read.from(), read.to()));

        // Writes an unknown look and unparseable text straight into the parcel's tag. Reading must
        // then fall back to a fisherman and to empty text instead of failing.
        parcel.m_41783_().m_128359_("ToLook", "NOBODY");
        parcel.m_41783_().m_128359_("Where", "{not json");
        read = ParcelItem.address(parcel);
        assertEquals(CivilianEntity.Look.FISHERMAN, read.toLook(), "an unknown look was not read as a fisherman");
        assertEquals("", read.where().getString());
        // A parcel without an address, or another item altogether, reads as null.
        assertNull(ParcelItem.address(new ItemStack(CruiseItems.PARCEL.get())), "a blank parcel has an address");
        assertNull(ParcelItem.address(new ItemStack(CruiseItems.SCENT_LURE.get())));
    }
}
