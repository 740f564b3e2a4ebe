// Job of the fishing table: a fish reeled in from water is replaced by a species the table rolls, sized and paid to the Fisher; other catches stay vanilla; bad entries are refused.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Pace;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import org.junit.jupiter.api.Test;

class FishingJobsTest {
    /** A pool of water 4 deep in front of the player; returns its surface block. */
    private static BlockPos pool(BlockPos at) {
        BlockPos top = at.m_7918_(0, -1, 3);
        for (int y = 0; y < 4; y++) LEVEL.m_46597_(top.m_6625_(y), Blocks.f_49990_.m_49966_());
        return top;
    }

    /** The hook comes up at pos with the vanilla catch, as Forge posts it; true when the catch was taken over. */
    private static boolean reel(BlockPos pos, ItemStack vanilla) {
        PLAYER.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        FishingHook hook = new FishingHook(PLAYER, LEVEL, 0, 0);
        hook.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0, 0);
        return MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(vanilla), 1, hook));
    }

    @Test
    void aFisherReelsInABoneFishSizedAndPaid() {
        BlockPos water = pool(Creatures.stand(120));
        Creatures.level(CruiseProfessions.FISHER.get(), 20);
        Creatures.forgetCatches();
        FishingEntry entry = FishingTable.INSTANCE.find(CruiseItems.BONE_FISH.get());
        Bestiary.record(PLAYER, new ItemStack(CruiseItems.BONE_FISH.get())); // its page's book tiers are paid aside
        long before = 0; // the sea's other fish may come up first: the last cast is the one measured
        for (int cast = 0; cast < 8 && Creatures.loose(water, 3).stream().noneMatch(e -> e.m_32055_().m_150930_(CruiseItems.BONE_FISH.get())); cast++) {
            before = Creatures.xp(CruiseProfessions.FISHER.get());
            assertTrue(reel(water, new ItemStack(Items.f_42526_)), "the vanilla cod was not replaced");
        }
        List<ItemEntity> landed = Creatures.loose(water, 3).stream()
                .filter(e -> e.m_32055_().m_150930_(CruiseItems.BONE_FISH.get())).toList();
        assertEquals(1, landed.size(), "one bone fish did not come up");
        float size = FishItem.getSize(landed.get(0).m_32055_());
        assertTrue(size >= 20 && size <= 60, "the bone fish's size " + size + " is outside its entry's 20..60");
        assertEquals(Pace.FISHER.paid(entry.xpFor(size)) + entry.firstCatchXp(), Creatures.xp(CruiseProfessions.FISHER.get()) - before,
                "a first bone fish does not pay its size-scaled xp and the first-catch bonus");
    }

    @Test
    void catchesTheTableDoesNotTakeStayVanilla() {
        BlockPos water = pool(Creatures.stand(140));
        assertFalse(reel(water, new ItemStack(Items.f_42463_)), "a boot from the water was taken over");
        assertFalse(reel(water.m_6630_(2), new ItemStack(Items.f_42526_)), "a cod hooked out of the water was taken over");
        assertTrue(Creatures.loose(water, 4).isEmpty(), "something was landed for a vanilla catch");
    }

    @Test
    void badFishingEntriesAreRefused() {
        ResourceLocation id = new ResourceLocation("inocruise", "bad");
        for (String json : List.of("{\"item\":\"inocruise:no_such_fish\"}",
                "{\"item\":\"inocruise:bone_fish\",\"chance\":1.5}",
                "{\"item\":\"inocruise:bone_fish\",\"min_depth\":9,\"max_depth\":3}",
                "{\"item\":\"inocruise:bone_fish\",\"size\":{\"min\":5,\"max\":2}}",
                "{\"item\":\"inocruise:bone_fish\",\"summons\":\"inocruise:no_such_beast\"}")) {
            assertThrows(RuntimeException.class, () -> FishingEntry.fromJson(id, JsonParser.parseString(json).getAsJsonObject()), json);
        }
    }
}
