package com.garrezo.inocruise.cooking;

import com.garrezo.akumalib.util.AkumaStats;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.util.CatchLog;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;

/**
 * Dish Doriki: a fixed prize per dish tier, scaled by {@linkplain DishQuality dish
 * quality} and the cook's Doriki multiplier, and paid only up to the tier's Doriki
 * cap. The first taste of each dish pays a one-time bonus on top.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DishBonuses
{
    /**
     * A tier: the Doriki its dishes pay, and the Doriki a player can reach before
     * eating one stops counting.
     */
    public record Tier(int number, int doriki, int cap) {}

    /** Doriki 0–250. */
    public static final Tier TIER_1 = new Tier(1, 5, 250);
    /** Doriki up to 750. */
    public static final Tier TIER_2 = new Tier(2, 10, 750);
    /** Doriki up to 1500. */
    public static final Tier TIER_3 = new Tier(3, 15, 1500);
    /** Doriki up to 2500. */
    public static final Tier TIER_4 = new Tier(4, 20, 2500);
    /** Doriki up to 4000. */
    public static final Tier TIER_5 = new Tier(5, 25, 4000);

    /** The first-taste bonus is this many times the tier's Doriki. */
    public static final int FIRST_TASTE = 5;

    /**
     * Keys are suppliers, so items are resolved only at lookup and this map must not be read
     * before the items exist. Its size is the total shown in the first-taste message.
     */
    private static final Map<Supplier<? extends Item>, Tier> TIERS = Map.ofEntries(
            Map.entry(CruiseItems.BROILED_KILLIFISH, TIER_1),
            Map.entry(CruiseItems.ANGEL_OMELETTE, TIER_1),
            Map.entry(CruiseItems.SEAGULL_BONE_SOUP, TIER_2),
            Map.entry(CruiseItems.FRUIT_MACADONIA, TIER_4),
            Map.entry(CruiseItems.SPECIAL_DRINK, TIER_2),
            Map.entry(CruiseItems.MOCK_CHERRY_PIE, TIER_2),
            Map.entry(CruiseItems.SPECIAL_PIRATE_SODA, TIER_2),
            Map.entry(CruiseItems.HORRIFIC_PEAR_TART, TIER_3),
            Map.entry(CruiseItems.RICE_CRACKER, TIER_1),
            Map.entry(CruiseItems.WILD_GRASS_PASTA, TIER_2),
            Map.entry(CruiseItems.SIMMERED_ECREVISSE, TIER_3),
            Map.entry(CruiseItems.SANDWICH, TIER_3),
            Map.entry(CruiseItems.CACTUS_STEAK, TIER_3),
            Map.entry(CruiseItems.LARGE_MUSHROOM_SALAD, TIER_4),
            Map.entry(CruiseItems.SHARK_SUSHI, TIER_4),
            Map.entry(CruiseItems.SPICY_MISO_SHARKS_FIN, TIER_4),
            Map.entry(CruiseItems.STAMINA_STEW, TIER_4),
            Map.entry(CruiseItems.SASHIMI_ASSORTMENT, TIER_5),
            Map.entry(CruiseItems.SKY_FISH_SAUTEE, TIER_5),
            Map.entry(CruiseItems.LOVERS_LUNCH, TIER_5),
            Map.entry(CruiseItems.SKY_ISLAND_LUNCH, TIER_5),
            Map.entry(CruiseItems.DINOSAUR_STEAK, TIER_5),
            Map.entry(CruiseItems.PIRATES_LUNCH, TIER_5));

    private DishBonuses() {}

    /**
     * The tier of this dish, if it earns a bonus at all.
     *
     * @param item the dish
     *
     * @return the tier, or {@code null} if this isn't a dish that pays
     */
    @Nullable
    public static Tier tierOf(Item item)
    {
        // Linear scan comparing item identity. A dish missing from this map earns no prize and no
        // first-taste bonus.
        for(Map.Entry<Supplier<? extends Item>, Tier> entry : TIERS.entrySet())
            if(entry.getKey().get() == item)
                return entry.getValue();
        return null;
    }

    /**
     * How much Doriki eating this deserves, after quality, the cook's Doriki
     * multiplier and the tier's cap. Returns 0 for anything that isn't a known
     * dish, or once the player is at or past the tier's cap.
     *
     * @param dish   what was eaten
     * @param player who ate it
     *
     * @return the Doriki to award
     */
    public static int dorikiFor(ItemStack dish, Player player)
    {
        Tier tier = tierOf(dish.m_41720_());
        if(tier == null)
            return 0;

        // Room left under the cap. Example: a tier 2 dish (10 Doriki, cap 750) that is FINE
        // (1.5x), from a 1.2x cook, is worth 18. A player at 740 gets only 10, and a player at 750
        // or more gets nothing.
        double left = tier.cap() - AkumaStats.getDoriki(player);
        if(left <= 0)
            return 0;

        float prize = tier.doriki()
                * DishQuality.of(dish).getDorikiMultiplier()
                * DishQualityEvents.doriki(dish);
        // The prize is rounded first, then trimmed to what still fits under the cap.
        return (int) Math.min(left, Math.round(prize));
    }

    /** A stable id for "has this player eaten one of these?". */
    public static ResourceLocation tasteId(Item dish)
    {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(dish);
        // Same namespace, with the path prefixed by "taste/": ns:name becomes ns:taste/name, so
        // taste records stay apart from other entries in the catch log.
        return new ResourceLocation(key.m_135827_(), "taste/" + key.m_135815_());
    }

    /**
     * How many {@link #TIERS distinct dishes} this player has eaten at least once.
     */
    public static long tasted(Player player)
    {
        // Counts only dishes listed in TIERS, so it never exceeds TIERS.size().
        return TIERS.keySet().stream().filter(d -> CatchLog.hasCaught(player, tasteId(d.get()))).count();
    }

    /** Pays the dish's Doriki, plus the first-taste bonus the first time. */
    @SubscribeEvent
    public static void dishEaten(LivingEntityUseItemEvent.Finish event)
    {
        // Pays only a server player. The client copy of this event does nothing.
        if(!(event.getEntity() instanceof ServerPlayer player))
            return;

        ItemStack dish = event.getItem();
        Tier tier = tierOf(dish.m_41720_());
        if(tier == null)
            return;

        // Computed before the taste is recorded. The cap limits only this part.
        int doriki = dorikiFor(dish, player);

        // The first taste pays regardless of the tier's cap.
        if(CatchLog.record(player, tasteId(dish.m_41720_())))
        {
            // Example: a tier 3 dish pays 15 x 5 = 75 extra, even when the capped prize is 0.
            int bonus = tier.doriki() * FIRST_TASTE;
            doriki += bonus;
            player.m_5661_(Component.m_237110_("inocruise.dish.first_taste",
                    dish.m_41786_(), bonus, tasted(player), TIERS.size())
                    .m_130940_(ChatFormatting.GOLD), false);
        }

        // A player at the cap eating a dish already tasted gets nothing, and Doriki is left
        // untouched.
        if(doriki <= 0)
            return;

        AkumaStats.addDoriki(player, doriki, StatChangeSource.NATURAL);
    }
}
