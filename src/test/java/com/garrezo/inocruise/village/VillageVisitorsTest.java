/*
 * Tests two village visitors through the paths a player uses. For the swordsmith, orders are put
 * straight into SwordsmithOrders and the collect request is sent over the mod's channel. For the
 * doctor, a fever is started at a village square and its deliver packets must take a listed remedy
 * and pay for it. Before each step said() is called once to drop older messages, so the list read
 * afterwards holds only what that step told.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.DoctorScreen;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.network.FeverPackets;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.SwordsmithPackets;
import com.garrezo.inocruise.util.CruiseClock;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Visitors of villages: the swordsmith's forged blade, and the doctor of a village fever. */
class VillageVisitorsTest {

    @Test
    void theSwordsmithHandsOverAForgedBladeOnceItIsReady() {
        var game = game();
        // The smith is created, put one block east of the player and added to the level. Talking
        // to him with no visit under way only tells the no_visit key.
        var smith = CruiseEntities.WANO_SWORDSMITH.get().m_20615_(game.level);
        smith.m_6034_(game.player.m_20185_() + 1, game.player.m_20186_(), game.player.m_20189_());
        game.level.m_7967_(smith);
        said();
        smith.m_6096_(game.player, InteractionHand.MAIN_HAND);
        assertTrue(said().contains("inocruise.swordsmith.no_visit"));

        assertEquals("inocruise.swordsmith.failed.nothing", collect(smith));
        var blade = ForgeRegistries.ITEMS.getValue(SwordsmithEvent.BLADES.get(0).id());
        long now = CruiseClock.time(game.level);
        var orders = SwordsmithOrders.of(game.level);
        // An order due at now + FORGING is answered "not_ready". The next put uses the same player
        // id and replaces it with an order due now, which collects.
        orders.put(game.player.m_20148_(), new SwordsmithOrders.Order(blade, now + SwordsmithEvent.FORGING, new ListTag()));
        assertEquals("inocruise.swordsmith.failed.not_ready", collect(smith));
        orders.put(game.player.m_20148_(), new SwordsmithOrders.Order(blade, now, new ListTag()));
        // The blades already held are counted first, so the check is for exactly one more. A
        // second collect answers "nothing", so collecting removes the order.
        int had = game.player.m_150109_().m_18947_(blade);
        assertEquals("inocruise.swordsmith.collected", collect(smith));
        assertEquals(had + 1, game.player.m_150109_().m_18947_(blade));
        assertEquals("inocruise.swordsmith.failed.nothing", collect(smith));
        // The smith is discarded so later tests do not meet him. An assertion failure above skips
        // this line.
        smith.m_146870_();
    }

    /** The shop's collect button: the packet the client sends, and the first thing the player is told. */
    private static String collect(WanoSwordsmithEntity smith) {
        said();
        CruiseNetwork.CHANNEL.sendToServer(new SwordsmithPackets.Ask(smith.m_19879_(), SwordsmithPackets.Ask.COLLECT));
        // Only the first message counts. The send is expected to be handled before it returns,
        // since the reply is read straight after.
        return said().get(0);
    }
    @Test
    void theDoctorTakesTheRemediesOnHisListAndPaysForThem() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 8);
        BlockPos middle = square(village);
        var market = marketSquare(village);
        for (int i = 0; i < 6; i++) civilian(village, CivilianEntity.Look.FARMER).setSquare(middle);
        // The fever's data carries the village id and the middle of the square. orElseThrow fails
        // the test if the event did not start.
        var fever = AkumaWorldEvents.startAt(game.level, FeverEvent.INSTANCE, middle,
                FeverEvent.write(new CompoundTag(), village, middle, null)).orElseThrow();
        try {
            // Placing must succeed; afterwards a doctor must stand within 16 blocks of the middle,
            // since the box around it is grown by 16 on each side.
            assertTrue(FeverEvent.place(game.level, fever, market));
            var doctor = game.level.m_45976_(VillageDoctorEntity.class, new AABB(middle).m_82400_(16)).get(0);
            game.player.m_6021_(doctor.m_20185_() + 1, doctor.m_20186_(), doctor.m_20189_());
            doctor.m_6096_(game.player, InteractionHand.MAIN_HAND);
            assertInstanceOf(DoctorScreen.class, Minecraft.m_91087_().f_91080_);
            var line = FeverEvent.lines(fever).get(0);
            said();
            CruiseNetwork.CHANNEL.sendToServer(new FeverPackets.Deliver(doctor.m_19879_(), 0));
            assertEquals("inocruise.contract.failed.short", said().get(0));
            game.player.m_150109_().m_36054_(new ItemStack(line.item(), line.count()));
            long purse = AkumaCurrency.get(game.player, Currency.BELLY);
            CruiseNetwork.CHANNEL.sendToServer(new FeverPackets.Deliver(doctor.m_19879_(), 0));
            assertEquals(line.count(), FeverEvent.lines(fever).get(0).got());
            assertEquals(purse + line.count() * line.pay(), AkumaCurrency.get(game.player, Currency.BELLY));
            assertEquals(0, game.player.m_150109_().m_18947_(line.item()));
        } finally {
            // The event is stopped and the client screen is closed even when an assertion failed.
            AkumaWorldEvents.stop(game.server, fever.id());
            Minecraft.m_91087_().m_91152_(null);
        }
    }
}
