// Job of the sell menu during a feast: a sale where a feast is held pays a tenth more, as its offer promises.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.OpenSellPacket;
import com.garrezo.inocruise.village.FeastEvent;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageSize;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/**
 * The same sale is run once with no feast and once with a feast held on the village square. The
 * two payments are then compared.
 */
class FeastSaleJobsTest {
    /**
     * This spot is the village's square: the village below is noted at it, its ground spans 20
     * blocks each way from it, and the feast is started on it.
     */
    private static final BlockPos SQUARE = new BlockPos(12008, 70, -12008);

    /** Ten raw iron sold to a prospector on the square through the Sell tab; returns what the seller was paid. */
    private static long sell() {
        // Standing resets the player with a balance of 0 before he is moved onto the square. That
        // is why the balance read at the end is what this one sale paid.
        Trading.stand(-1460, 0, 10);
        PLAYER.m_6021_(SQUARE.m_123341_() + 0.5, 70, SQUARE.m_123343_() + 0.5);
        // The prospector spawns three blocks along negative z from the square.
        ProspectorEntity merchant = MerchantSpawner.spawnAt(LEVEL, CruiseEntities.PROSPECTOR.get(), SQUARE.m_7918_(0, 0, -3), LEVEL.f_46441_);
        merchant.m_21557_(true);
        try {
            CruiseNetwork.CHANNEL.sendToServer(new OpenSellPacket(merchant.m_19879_()));
            SellMenu menu = assertInstanceOf(SellMenu.class, PLAYER.f_36096_);
            menu.getFish().m_6836_(0, new ItemStack(Items.f_151050_, 10));
            // The menu is told its contents changed, so the offer for the ten raw iron is worked
            // out before Sell is pressed.
            menu.m_38946_();
            // The Sell button is pressed through the client's game mode for this menu's id, as a
            // click on the screen would press it.
            Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, SellMenu.SELL);
            return Trading.belly();
        } finally {
            PLAYER.m_6915_();
            // The prospector is removed and the menu closed, so the second call spawns a fresh
            // merchant.
            merchant.m_146870_();
        }
    }

    @Test
    void aSaleDuringTheFeastPaysTheFeastBonus() {
        // The plain sale runs first, before any village or feast exists at the square.
        long plain = sell();
        // The village is keyed by the id of the chunk holding the square, and the feast is started
        // with that same id.
        long id = new ChunkPos(SQUARE).m_45588_();
        KnownVillages known = KnownVillages.of(LEVEL);
        known.note(id, new VillagePlaces(SQUARE, null, null, null, List.of(), VillageSize.VILLAGE), 10);
        // The village's ground box spans from 20 blocks below to 20 blocks above the square's x
        // and z, at heights 60 to 80, so the square and the merchant lie inside it.
        known.ground(id, new BoundingBox(SQUARE.m_123341_() - 20, 60, SQUARE.m_123343_() - 20, SQUARE.m_123341_() + 20, 80, SQUARE.m_123343_() + 20));
        var feast = AkumaWorldEvents.startAt(LEVEL, FeastEvent.INSTANCE, SQUARE, FeastEvent.write(new CompoundTag(), id, SQUARE, null)).orElseThrow();
        // hasten is called before the second sale so the feast is being held when it happens.
        FeastEvent.hasten(feast);
        try {
            long feasting = sell();
            // One belly of slack is allowed on the rounded tenth; for example, a plain 250 needs
            // at least Math.round(275.0) - 1 = 274 at the feast.
            assertTrue(plain > 0 && feasting >= Math.round(plain * 1.1) - 1, "ten raw iron paid " + plain + ", and " + feasting + " at the feast");
        } finally {
            // The feast is stopped even on failure, so later sales at the square are plain again.
            AkumaWorldEvents.stop(Trading.GAME.server, feast.id());
        }
    }
}
