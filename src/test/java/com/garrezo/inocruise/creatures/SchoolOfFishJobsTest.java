// Job of a school of fish: gulls gather feeding over a running school, a Fisher's catches there come from it until it is fished out and ends, and its gulls then stop feeding.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.school.SchoolOfFish;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import org.junit.jupiter.api.Test;

class SchoolOfFishJobsTest {
    @Test
    void gullsFeedOverASchoolUntilItIsFishedOut() {
        BlockPos at = Creatures.stand(460);
        BlockPos water = at.m_7918_(0, -1, 3);
        // A column of 4 blocks is set downward from water, under the spot the hook is put on.
        for (int y = 0; y < 4; y++) LEVEL.m_46597_(water.m_6625_(y), Blocks.f_49990_.m_49966_());
        Creatures.level(CruiseProfessions.FISHER.get(), 20);
        // The school's data holds the BONE_FISH entry of FishingTable, the SEA kind and a size of
        // 2; the check after the casts relies on that size.
        CompoundTag data = SchoolOfFish.write(new CompoundTag(), FishingTable.INSTANCE.find(CruiseItems.BONE_FISH.get()), SchoolOfFish.Kind.SEA, 2);
        // orElseThrow fails the test at once if the event did not start.
        WorldEvent school = AkumaWorldEvents.startAt(LEVEL, SchoolOfFishEvent.INSTANCE, water, data).orElseThrow();
        assertEquals(school, SchoolOfFishEvent.at(LEVEL, water), "the hook's water is not in the school");

        // One tick is given for the gulls to gather before they are counted.
        GAME.tick();
        List<SeagullEntity> gulls = SchoolOfFishEvent.gulls(LEVEL, school);
        assertEquals(SchoolOfFishEvent.GULLS, gulls.size(), "the gulls did not gather over the school");

        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        // At most 20 casts are made, stopping as soon as the event is gone. Each cast puts a hook
        // at the centre of the water block (+0.5 on each axis) and posts an ItemFishedEvent for
        // it.
        for (int cast = 0; cast < 20 && AkumaWorldEvents.get(GAME.server, school.id()).isPresent(); cast++) {
            FishingHook hook = new FishingHook(PLAYER, LEVEL, 0, 0);
            hook.m_7678_(water.m_123341_() + 0.5, water.m_123342_() + 0.5, water.m_123343_() + 0.5, 0, 0);
            // Forge's post returns true when the event was canceled, so each catch in the school
            // must be taken over by the school rather than kept as caught.
            assertTrue(MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.f_42526_)), 1, hook)));
        }
        assertFalse(AkumaWorldEvents.get(GAME.server, school.id()).isPresent(), "a school of 2 was not fished out in 20 casts");
        // fishedOut tells an end by fishing apart from an end for any other reason.
        assertTrue(SchoolOfFish.fishedOut(school), "the school ended but not fished out");

        // Forty-one ticks are given for the gulls to notice that the school is gone.
        for (int i = 0; i < 41; i++) GAME.tick();
        assertTrue(gulls.stream().noneMatch(SeagullEntity::isFeeding), "gulls kept feeding over a school that is gone");
    }
}
