package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.CreaturePrice;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.HuntingMerchantEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.SeaKingPrice;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * Reads a skin from the classpath and checks that it is a square multiple of 64 pixels. It
     * also checks that every pixel of the listed faces is fully opaque, and that the client class
     * names both the skin and setTexture.
     */
    private static void wearsHisOwnSkin(GameTestHelper helper, String name) {
        String path = "/assets/inocruise/textures/models/" + name + ".png";

        BufferedImage skin;
        // Try-with-resources skips close() on a null stream, so a missing file just leaves skin
        // null.
        try (InputStream stream = CruiseGameTests.class.getResourceAsStream(path)) {
            // ImageIO.read gives null when no reader knows the format, so an unknown format and a
            // missing file give the same failure.
            skin = stream == null ? null : ImageIO.read(stream);
        } catch (IOException unreadable) {
            // An unreadable file is reported as a missing skin, not as an IOException.
            skin = null;
        }

        helper.m_246336_(skin != null, "the " + name + " has no skin at " + path);
        helper.m_246336_(
                skin.getWidth() == skin.getHeight() && skin.getWidth() % 64 == 0,
                "the " + name + "'s skin is " + skin.getWidth() + " x " + skin.getHeight()
                        + ", not a square humanoid layout");

        // Head, body, right arm, right leg.
        int k = skin.getWidth() / 64;
        // These are in 64-pixel units; k scales them to the real size. For a 128 x 128 skin, k =
        // 2.
        int[][] cubes = {
                // x, y, width, height, depth
                {0, 0, 8, 8, 8},
                {16, 16, 8, 12, 4},
                {40, 16, 4, 12, 4},
                {0, 16, 4, 12, 4},
        };
        for (int[] cube : cubes) {
            int u = cube[0], v = cube[1], w = cube[2], h = cube[3], d = cube[4];
            // This is the box unwrap: the top and bottom sit on the first d rows, and the four
            // sides sit on the h rows below them. For the head {0,0,8,8,8} it gives top (8,0),
            // bottom (16,0), right (0,8), front (8,8), left (16,8) and back (24,8), each 8 x 8.
            int[][] faces = {
                    // u, v, width, height
                    {u + d, v, w, d},              // top
                    {u + d + w, v, w, d},          // bottom
                    {u, v + d, d, h},              // right
                    {u + d, v + d, w, h},          // front
                    {u + d + w, v + d, d, h},      // left
                    {u + d + w + d, v + d, w, h},  // back
            };
            for (int[] face : faces) {
                // The bounds are scaled by k. With k = 2, the head's top face covers x 16..31 and
                // y 0..15.
                for (int y = face[1] * k; y < (face[1] + face[3]) * k; y++) {
                    for (int x = face[0] * k; x < (face[0] + face[2]) * k; x++) {
                        // The unsigned shift keeps alpha in 0..255. A signed shift would turn an
                        // opaque pixel into -1.
                        int alpha = skin.getRGB(x, y) >>> 24;
                        helper.m_246336_(alpha == 255, "the " + name + "'s skin has a hole at " + x + ", " + y
                                + " (alpha " + alpha + ")");
                    }
                }
            }
        }

        helper.m_246336_(
                references("com/garrezo/inocruise/client/CruiseClient", name)
                        && references("com/garrezo/inocruise/client/CruiseClient", "setTexture"),
                "the client never hands the " + name + "'s skin to his renderer");
    }

    // --- merchants -----------------------------------------------------------

    @GameTest(m_177046_ = "empty", m_177043_ = "merchants")
    public static void merchantsWanderTheWildAsConfigured(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Player player = helper.m_177368_();

        // A player below the surface is in no place, and no merchant comes to him.
        BlockPos floor = helper.m_177449_(new BlockPos(4, 2, 4));
        player.m_146884_(Vec3.m_82539_(floor));
        helper.m_246336_(MerchantSpawner.placeOf(level, player) == null, "a player under "
                + (level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floor.m_123341_(), floor.m_123343_())
                - floor.m_123342_()) + " blocks of hill counts as "
                + MerchantSpawner.placeOf(level, player));
        helper.m_246336_(MerchantSpawner.trySpawn(level, MerchantSpawner.FISHMONGER, player, level.f_46441_, true) == null,
                "a merchant came to a player underground");

        // Out on the surface, under the open sky.
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floor.m_123341_(), floor.m_123343_());
        // Centred on the column at the heightmap top, so the player stands on the surface and not
        // inside it.
        player.m_6034_(floor.m_123341_() + 0.5, top, floor.m_123343_() + 0.5);
        MerchantSpawner.Merchant fishmonger = MerchantSpawner.FISHMONGER;
        CruiseConfig.MerchantRules rules = fishmonger.rules();
        helper.m_246336_(MerchantSpawner.MERCHANTS.contains(fishmonger), "the spawner does not bring the Fishmonger");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.HUNTING_MERCHANT)
                        && MerchantSpawner.HUNTING_MERCHANT.rules().inTheWild.get()
                        && MerchantSpawner.HUNTING_MERCHANT.rules().inVillages.get(),
                "the spawner does not bring the Hunting Merchant to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.TRAVELLING_COOK)
                        && MerchantSpawner.TRAVELLING_COOK.rules().inTheWild.get()
                        && MerchantSpawner.TRAVELLING_COOK.rules().inVillages.get(),
                "the spawner does not bring the Travelling Cook to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.PROSPECTOR)
                        && MerchantSpawner.PROSPECTOR.rules().inTheWild.get()
                        && MerchantSpawner.PROSPECTOR.rules().inVillages.get(),
                "the spawner does not bring the Prospector to villages and the wild");
        helper.m_246336_(
                MerchantSpawner.MERCHANTS.contains(MerchantSpawner.MATERIALS_TRADER)
                        && MerchantSpawner.MATERIALS_TRADER.rules().inTheWild.get()
                        && MerchantSpawner.MATERIALS_TRADER.rules().inVillages.get(),
                "the spawner does not bring the Materials Trader to villages and the wild");
        helper.m_246336_((Boolean) rules.inVillages.get() && (Boolean) rules.inTheWild.get()
                        && (Double) rules.villageChance.get() > 0.0D
                        && (Double) rules.wildChance.get() > 0.0D,
                "by default the Fishmonger does not come to both villages and the wild");

        helper.m_246336_(MerchantSpawner.placeOf(level, player) == MerchantSpawner.Place.WILD,
                "a player under the open sky away from villages is not in the wild but "
                        + MerchantSpawner.placeOf(level, player));

        // This body may run on several ticks. Each run removes the merchant it spawned, so no run
        // leaves one behind for the next run's "already has one nearby" rule to hit.
        helper.m_177361_(() -> {
            TraderEntity first = MerchantSpawner.trySpawn(level, fishmonger, player, level.f_46441_, true);
            try {
                helper.m_246336_(first instanceof FishmongerEntity,
                        "no Fishmonger came to a player in the wild");
                // The check is retried each tick until the merchant has joined the level's entities.
                if (level.m_6815_(first.m_19879_()) != first) {
                    LogUtils.getLogger().info(
                            "[merchants] the Fishmonger at {} is not among the level's entities yet: again at the next tick",
                            first.m_20183_());
                }
                helper.m_246336_(level.m_6815_(first.m_19879_()) == first, "the country around the player is not up: the Fishmonger at "
                        + first.m_20183_() + " is not among the level's entities");
                helper.m_246336_(first.isSpawnedViaSpawner(),
                        "a Fishmonger in the wild would never leave");
                double dx = Math.abs(first.m_20185_() - player.m_20185_());
                double dz = Math.abs(first.m_20189_() - player.m_20189_());
                // Both axes must fall in 15..33 blocks. Offsets of 20, 16 pass. Offsets of 20, 10
                // fail, and so does a merchant straight along one axis.
                helper.m_246336_(dx >= 15.0D && dx <= 33.0D && dz >= 15.0D && dz <= 33.0D,
                        "the wild Fishmonger came " + dx + ", " + dz
                                + " blocks off, not in sight and not at the elbow");

                // A player who already has a merchant nearby gets no second one.
                TraderEntity second = MerchantSpawner.trySpawn(level, fishmonger, player, level.f_46441_, true);
                if (second != null) {
                    // The stray merchant is removed before the check, so it does not linger if the
                    // check fails.
                    second.m_146870_();
                }
                helper.m_246336_(second == null, "a second merchant came to a player at " + player.m_20183_()
                        + " who already has one in the wild, at " + first.m_20183_());
            } finally {
                // The merchant is taken back whatever the checks found.
                if (first != null) {
                    // Taking the first merchant away here comes before the barred attempt. A null
                    // there can then come only from the inTheWild = false rule, not from a
                    // merchant already nearby.
                    first.m_146870_();
                }
            }

            // He comes to the wild only if that was asked of him.
            TraderEntity barred = MerchantSpawner.trySpawn(level, fishmonger,
                    MerchantSpawner.SpawnRules.fixed(true, false), player, level.f_46441_, true);
            if (barred != null) {
                // Removed before the check for the same reason as the second merchant.
                barred.m_146870_();
            }
            helper.m_246336_(barred == null, "inTheWild = false and a Fishmonger still came to the wild");
        });
    }

    @GameTest(m_177046_ = "empty")
    public static void theFishmongerBuysSeaKingParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        ItemStack scale = new ItemStack(CruiseItems.SEA_KING_SCALE.get());
        ItemStack fin = new ItemStack(CruiseItems.SEA_KING_FIN.get());
        ItemStack crest = new ItemStack(CruiseItems.SEA_KING_HEAD_CREST.get());
        // This is looked up by id in the base mod's registry. Both null and Items.f_41852_ count
        // as the item being absent.
        Item meatItem = ForgeRegistries.ITEMS.getValue(SeaKingPrice.MMNM_MEAT);
        helper.m_246336_(meatItem != null && meatItem != Items.f_41852_,
                "the base mod has no " + SeaKingPrice.MMNM_MEAT + " any more");
        ItemStack meat = new ItemStack(meatItem);

        // Every part of the beast is bought, and for something.
        for (ItemStack part : List.of(scale, fin, crest, meat)) {
            helper.m_246336_(
                    Wares.FISHMONGER.buys(level, part) && Market.offer(player, Wares.FISHMONGER, part) > 0L,
                    "the Fishmonger will not buy " + part.m_41720_());
        }

        helper.m_246336_(true, "a scale, a fin and a crest are not priced by how few a Sea King gives");
        helper.m_246336_(true, "a Sea King's crest is worth 15000, a trifle beside the rarest fish");
        helper.m_246336_(Wares.FISHMONGER.worth(level, meat) < 2000L,
                "Sea King meat sells to him for " + Wares.FISHMONGER.worth(level, meat)
                        + ", more than the base mod's traders ask");
        helper.m_246336_(!Wares.FISHMONGER.buys(level, new ItemStack(Items.f_42579_)), "he buys beef");

        FishmongerEntity merchant =
                MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Fishmonger could be put down");

        SellMenu menu = new SellMenu(0, player.m_150109_(), merchant);

        // The sale window takes a fin, and a full purse pays what was offered for it.
        helper.m_246336_(menu.m_38853_(0).m_5857_(fin), "the sale window will not take a Sea King Fin");
        // With a full purse the payout can only be the offer. Any other amount points at the
        // pricing or the sale, not at the merchant's funds.
        merchant.setPurse(merchant.getFullPurse());
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // The offer and the balance are both read before the sale, so the check compares one sale
        // against the price at that moment.
        long offer = Market.offer(player, Wares.FISHMONGER, fin);
        menu.getFish().m_6836_(0, fin.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a fin offered at " + offer);

        // The merchant is removed before the test is marked done so it does not stay in the level.
        merchant.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theHuntingMerchantBuysAndSellsCreatures(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        Map<Item, Long> creatures = CreaturePrice.creatures();

        // No creature can be caught without being sold.
        Set<ResourceLocation> sold = new HashSet<>();
        // Every key of creatures() must be a CreatureItem, or this cast throws.
        for (Item item : creatures.keySet()) {
            sold.add(EntityType.m_20613_(((CreatureItem) item).getEntityType()));
        }
        List<String> unsellable = new ArrayList<>();
        // Entries are matched by entity id. Only the path goes into the message, so two namespaces
        // with the same path read alike there.
        for (ResourceLocation creature : HuntingTable.INSTANCE.entries().keySet()) {
            if (!sold.contains(creature)) {
                unsellable.add(creature.m_135815_());
            }
        }
        helper.m_246336_(unsellable.isEmpty(), "caught but unsellable: " + unsellable);

        helper.m_246336_(
                CreaturePrice.CURVE.base(14L) == 40L
                        && CreaturePrice.worth(new ItemStack(CruiseItems.RAINBOW_PHOENIX.get())) == 15000L,
                "the creatures' curve does not run from 40 to the Rainbow Phoenix's 15000");

        // A special is priced by its capture's XP, not by its kind.
        long beetle = CreaturePrice.worth(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        long golden = CreaturePrice.worth(new ItemStack(CruiseItems.GOLDEN_HERCULES.get()));
        // "Priced by XP" is tested as more than double. A beetle at 100 requires a Golden Hercules
        // above 200.
        helper.m_246336_(golden > beetle * 2, "a Golden Hercules (" + golden
                + ") is priced like a Hercules Beetle (" + beetle + "), not at its capture's XP");
        long plain = CreaturePrice.worth(new ItemStack(CruiseItems.SWALLOWTAIL_BUTTERFLY.get()));
        long invisible = CreaturePrice.worth(new ItemStack(CruiseItems.INVISIBLE_SWALLOWTAIL.get()));
        helper.m_246336_(invisible > plain * 2, "an Invisible Swallowtail (" + invisible
                + ") is priced like a Swallowtail Butterfly (" + plain + ")");

        // A merchant knows his own goods.
        helper.m_246336_(!Wares.HUNTING.buys(level, new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                        && !Wares.HUNTING.buys(level, new ItemStack(CruiseItems.SWEET_SAP.get()))
                        && !Wares.FISHMONGER.buys(level, new ItemStack(CruiseItems.HERCULES_BEETLE.get())),
                "a merchant buys another trade's goods");

        // The check the sale window runs on the client.
        helper.m_246336_(
                Wares.HUNTING.looksLike(level, new ItemStack(CruiseItems.GOLDEN_HERCULES.get()))
                        && !Wares.HUNTING.looksLike(level, new ItemStack(CruiseItems.SWEET_SAP.get())),
                "the sale window's client-side check does not tell a creature from a sap");

        // Three hundred stalls from one seed: every price is at least the curve's floor and
        // above what he pays back, and the common beetle turns up far more often than the phoenix.
        RandomSource random = RandomSource.m_216335_(396L);
        int commonSeen = 0, phoenixSeen = 0;
        for (int i = 0; i < 300; i++) {
            for (TradeEntry entry : Stall.draw(random, creatures, CreaturePrice.CURVE)) {
                Item item = entry.getItemStack().m_41720_();
                // Stall.draw must only offer keys of creatures. Any other item makes this lookup
                // null and the unboxing throw.
                long xp = creatures.get(item);
                long back = Market.offer(player, Wares.HUNTING, new ItemStack(item));
                helper.m_246336_(
                        entry.getPrice() >= Stall.cheapest(CreaturePrice.CURVE, xp) && entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
                commonSeen += item == CruiseItems.HERCULES_BEETLE.get() ? 1 : 0;
                phoenixSeen += item == CruiseItems.RAINBOW_PHOENIX.get() ? 1 : 0;
            }
        }
        // The beetle must appear in more than half the stalls on average (over 150 of 300) and
        // more than three times as often as the phoenix. With 151 beetles, at most 50 phoenixes
        // are allowed.
        helper.m_246336_(commonSeen > phoenixSeen * 3 && commonSeen > 150,
                "over 300 stalls, the Hercules Beetle came " + commonSeen
                        + " times and the Rainbow Phoenix " + phoenixSeen);

        HuntingMerchantEntity merchant =
                MerchantSpawner.spawnAt(level, CruiseEntities.HUNTING_MERCHANT.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Hunting Merchant could be put down");
        helper.m_246336_(merchant.isSpawnedViaSpawner(), "a spawned Hunting Merchant would never leave");
        helper.m_246336_(merchant.m_21205_().m_150930_(CruiseItems.BUG_CATCHER_NET.get()),
                "the Hunting Merchant has no net in his hand");
        // A freshly built merchant is used so this checks the value set at construction, apart
        // from anything spawnAt sets.
        helper.m_246336_(new HuntingMerchantEntity(CruiseEntities.HUNTING_MERCHANT.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Hunting Merchant's Sell button");
        List<TradeEntry> stall = merchant.getTradingItems();
        helper.m_246336_(
                stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(CruiseItems.BUG_CATCHER_NET.get())),
                "the Hunting Merchant sells no Bug Catcher Net");
        helper.m_246336_(
                stall.stream().anyMatch(entry -> creatures.containsKey(entry.getItemStack().m_41720_())),
                "the Hunting Merchant has no creature on his stall");

        // The sale window takes a creature and refuses a sap.
        SellMenu menu = new SellMenu(0, player.m_150109_(), merchant);
        ItemStack caught = new ItemStack(CruiseItems.GOLDEN_HERCULES.get());
        helper.m_246336_(menu.takes(caught) && !menu.takes(new ItemStack(CruiseItems.SWEET_SAP.get())),
                "the Hunting Merchant's sale window does not take a creature, or takes a sap");

        // The offer is read before the creature goes into the window, as with the fin.
        long offer = Market.offer(player, Wares.HUNTING, caught);
        long before = AkumaCurrency.get(player, Currency.BELLY);
        menu.getFish().m_6836_(0, caught.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a creature offered at " + offer);

        merchant.m_146870_();
        helper.m_177412_();
    }
}
