// Jobs of the village screens that read what the server syncs: a rented stall shows its days, the swordsmith's Order button follows the Belly the player holds.
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.StallScreen;
import com.garrezo.inocruise.client.SwordsmithScreen;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.util.Forged;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

class VillageClientJobsTest {
    /**
     * A single client instance, read once, whose current screen and player menu each case checks.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    @Test
    void aRentedStallShowsItsDaysOnTheClient() {
        var game = game();
        var clerk = civilian(village(VillageSize.TOWN, 12), CivilianEntity.Look.CLERK);
        // Taking the whole balance before giving 2000 leaves the player with exactly 2000 Belly.
        AkumaCurrency.take(game.player, Currency.BELLY, AkumaCurrency.get(game.player, Currency.BELLY));
        AkumaCurrency.give(game.player, Currency.BELLY, 2000L);
        try {
            // Clicking the clerk must open a StallScreen, with a StallMenu as the player's open
            // menu.
            clerk.m_6096_(game.player, InteractionHand.MAIN_HAND);
            var screen = assertInstanceOf(StallScreen.class, MC.f_91080_);
            var shown = assertInstanceOf(StallMenu.class, MC.f_91074_.f_36096_);
            assertEquals(0, shown.getDaysLeft());
            ((Button) screen.m_6702_().get(0)).m_5691_();
            assertEquals(7, shown.getDaysLeft(), "the stall screen still shows no days after the rent was paid");
        } finally {
            // Both the menu and the screen are closed even when an assertion fails.
            game.player.m_6915_();
            MC.m_91152_(null);
        }
    }

    @Test
    void theSwordsmithsOrderButtonTurnsOnWithEnoughBellyAndAForgedBlade() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 8);
        BlockPos middle = square(village);
        var market = marketSquare(village);
        // The swordsmith's visit starts at the square's middle and is then placed at the market
        // square.
        var visit = AkumaWorldEvents.startAt(game.level, SwordsmithEvent.INSTANCE, middle,
                SwordsmithEvent.write(new CompoundTag(), village, middle, null)).orElseThrow();
        try {
            assertTrue(SwordsmithEvent.place(game.level, visit, market));
            // The smith offers only the first blade, so order button 0 belongs to that blade.
            SwordsmithEvent.setOffers(visit, List.of(SwordsmithEvent.BLADES.get(0)));
            // The first swordsmith within 16 blocks of the middle is used, and the player is put
            // one block east of him.
            var smith = game.level.m_45976_(WanoSwordsmithEntity.class, new AABB(middle).m_82400_(16)).get(0);
            game.player.m_6021_(smith.m_20185_() + 1, smith.m_20186_(), smith.m_20189_());
            ItemStack katana = new ItemStack(ForgeRegistries.ITEMS.getValue(SwordsmithEvent.BLADES.get(0).base()));
            // The katana is the offered blade's base item, with the mark given by Forged.mark.
            Forged.mark(katana, "Dev");
            game.player.m_150109_().m_36054_(katana);
            game.player.m_150109_().m_36054_(new ItemStack(CruiseItems.PURE_IRON_ORE.get(), 4));
            game.player.m_150109_().m_36054_(new ItemStack(CruiseItems.DIAMOND_FRAGMENT.get(), 2));
            AkumaCurrency.take(game.player, Currency.BELLY, AkumaCurrency.get(game.player, Currency.BELLY));
            // The balance is set to exactly LESSER_PRICE, so the zero balance after ordering shows
            // the order took that whole price.
            AkumaCurrency.give(game.player, Currency.BELLY, SwordsmithEvent.LESSER_PRICE);

            smith.m_6096_(game.player, InteractionHand.MAIN_HAND);
            var shop = assertInstanceOf(SwordsmithScreen.class, MC.f_91080_);
            assertTrue(shop.orderButton(0).f_93623_, "Order is off though the player has the Belly, the blade and the materials");
            shop.orderButton(0).m_5691_();
            assertNotNull(SwordsmithOrders.of(game.level).get(game.player.m_20148_()), "the order was not placed");
            assertEquals(0L, AkumaCurrency.get(game.player, Currency.BELLY));
        } finally {
            // The visit is stopped, the order taken back, the inventory emptied and the screen
            // closed, so the next case starts without them.
            AkumaWorldEvents.stop(game.server, visit.id());
            SwordsmithOrders.of(game.level).take(game.player.m_20148_());
            game.player.m_150109_().m_6211_();
            MC.m_91152_(null);
        }
    }
}
