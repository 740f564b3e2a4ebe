// Jobs of the client's setup and drawing: renderers, leaf tints, rod looks, tooltips (rod upgrades, harvest share), ship hands' house colours, the errand mark.
package com.garrezo.inocruise.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.economy.ship.BoatswainEntity;
import com.garrezo.inocruise.economy.ship.DeckhandEntity;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FarmerTalents;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.village.CivilianEntity;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.RenderLivingEvent;
import static org.junit.jupiter.api.Assertions.assertFalse;
import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.PlainTree;
import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import host.Host;
import host.Singleplayer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.FoliageColor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/**
 * Checks client registrations and drawing-time hooks through the game host's tables and the Forge
 * event bus, without drawing a frame. Renderer and colour tables are read off the host, and item
 * model properties through ItemProperties. Tooltip and render hooks are tested by posting
 * ItemTooltipEvent or RenderLivingEvent.Pre by hand and reading what the listeners set or added.
 * Tests that change the player's hands, hook or farmer level put them back in finally.
 */
class ClientSetupJobsTest {
    private static final Singleplayer GAME = Host.start(Path.of("target/run"));

    @Test
    void everyEntityTypeAndBlockEntityHasItsRendererAndTheExtraModelsAreAsked() throws IllegalAccessException {
        List<String> missing = new ArrayList<>();
        // Walks the public fields of CruiseEntities by reflection; only static RegistryObject
        // fields are read, with get(null) since they are static, and those holding anything other
        // than an EntityType are skipped.
        for (Field f : CruiseEntities.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != RegistryObject.class) continue;
            if (((RegistryObject<?>) f.get(null)).get() instanceof EntityType<?> type && !GAME.entityRenderers.containsKey(type)) missing.add(f.getName());
        }
        assertTrue(missing.isEmpty(), () -> "entity types drawn by nothing: " + missing);
        assertTrue(GAME.blockEntityRenderers.keySet().containsAll(List.of(CruiseBlockEntities.SPECIMEN_CASE.get(),
                CruiseBlockEntities.LOCKER.get(), CruiseBlockEntities.FISH_TROPHY.get())), "a block entity has no renderer");
        // Extra models must be listed for baking: the violin bow and every locker lid model.
        assertTrue(GAME.extraModels.contains(new ResourceLocation("inocruise", "item/violin_bow")), "the violin bow model is not baked");
        assertTrue(GAME.extraModels.containsAll(LockerBlock.lidModels()), "a locker lid model is not baked");
    }

    @Test
    void leavesAreTintedByTheirTreeOrElseByTheFoliage() {
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            // A tree tint of -1 means none, so its leaves fall back to the default foliage colour.
            int want = tree.tint() != -1 ? tree.tint() : FoliageColor.m_46113_();
            // The block colour is asked with no level and no position, and the leaf item's colour
            // must match it.
            assertEquals(want, GAME.blockColors.get(tree.leaves().get()).m_92566_(tree.leaves().get().m_49966_(), null, null, 0), tree.toString());
            assertEquals(want, GAME.itemColors.get(tree.leaves().get().m_5456_()).m_92671_(new ItemStack(tree.leaves().get()), 0), tree.toString());
        }
        for (PlainTree tree : CruiseBlocks.WOOD_TREES) {
            // Plain trees always use their own tint, checked here with a level but no position.
            assertEquals(tree.tint(), GAME.blockColors.get(tree.leaves().get()).m_92566_(tree.leaves().get().m_49966_(), GAME.level, null, 0));
            assertEquals(tree.tint(), GAME.itemColors.get(tree.leaves().get().m_5456_()).m_92671_(new ItemStack(tree.leaves().get()), 0));
        }
    }

    @Test
    void aRodLooksCastOnlyInTheHandThatCastItAndSteelOnlyWithTheWhopperUpgrade() {
        ServerPlayer player = GAME.player;
        ResourceLocation cast = new ResourceLocation("cast");
        ItemStack rod = new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get());
        player.m_21008_(InteractionHand.MAIN_HAND, rod);
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Any hook left over is discarded so the rod starts uncast.
        if (player.f_36083_ != null) player.f_36083_.m_146870_();
        player.f_36083_ = null;
        try {
            assertEquals(0f, ItemProperties.getProperty(rod.m_41720_(), cast).call(rod, null, player, 0), "a rod not cast looks cast");
            // Using the rod in the main hand casts a hook, which turns the cast property to 1 for
            // that holder.
            rod.m_41682_(GAME.level, player, InteractionHand.MAIN_HAND);
            assertTrue(player.f_36083_ != null, "using the rod cast no hook");
            assertEquals(1f, ItemProperties.getProperty(rod.m_41720_(), cast).call(rod, null, player, 0));
            assertEquals(0f, ItemProperties.getProperty(rod.m_41720_(), cast).call(rod, null, null, 0), "a rod with no holder looks cast");
            ItemStack other = new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get());
            player.m_21008_(InteractionHand.OFF_HAND, other);
            // Only the hand that cast looks cast: the off-hand rod stays at 0 while the main-hand
            // rod owns the hook.
            assertEquals(0f, ItemProperties.getProperty(other.m_41720_(), cast).call(other, null, player, 0), "the off-hand rod looks cast beside a main-hand rod");

            ResourceLocation steel = new ResourceLocation("inocruise", "steel");
            assertEquals(0f, ItemProperties.getProperty(rod.m_41720_(), steel).call(rod, null, null, 0));
            ItemStack fitted = RodUpgrade.WHOPPER.fitOn(rod);
            // The steel property reads the stack, so the stack returned by fitOn shows 1 while the
            // bare rod shows 0.
            assertEquals(1f, ItemProperties.getProperty(rod.m_41720_(), steel).call(fitted, null, null, 0));
        } finally {
            if (player.f_36083_ != null) player.f_36083_.m_146870_();
            player.f_36083_ = null;
            player.m_150109_().m_6211_();
        }
    }

    @Test
    void fittedRodUpgradesAreListedUnderTheRodsNameInOrderAndOnNothingElse() {
        // Two upgrades are fitted, ROD first and then LINE.
        ItemStack rod = RodUpgrade.LINE.fitOn(RodUpgrade.ROD.fitOn(new ItemStack(Items.f_42523_)));
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("Rod"), Component.m_237113_("last")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(rod, GAME.player, lines, null));
        // Four lines: the name, one fitted line per upgrade in fitting order, then the original
        // last line, so the upgrade lines sit straight under the name.
        assertEquals(4, lines.size(), () -> "tooltip: " + lines);
        assertEquals("inocruise.rod_upgrade.fitted", ((TranslatableContents) lines.get(1).m_214077_()).m_237508_());
        assertEquals(RodUpgrade.ROD.getDescriptionId(), argKey(lines.get(1)));
        assertEquals(RodUpgrade.LINE.getDescriptionId(), argKey(lines.get(2)));

        ItemStack stick = new ItemStack(Items.f_42398_);
        // The stick gets the rod's upgrade tag, so any rod lines on it could come only from the
        // tag; it must keep its one line.
        stick.m_41784_().m_128365_(RodUpgrade.TAG, rod.m_41783_().m_128423_(RodUpgrade.TAG));
        List<Component> plain = new ArrayList<>(List.of(Component.m_237113_("Stick")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stick, GAME.player, plain, null));
        assertEquals(1, plain.size(), "a stick carrying upgrade tags got rod lines");
    }

    private static String argKey(Component line) {
        // Takes the line's first argument, itself a translatable component, and returns its key,
        // the upgrade's name key.
        return ((TranslatableContents) ((Component) ((TranslatableContents) line.m_214077_()).m_237523_()[0]).m_214077_()).m_237508_();
    }

    @Test
    void shipHandsAreDressedInTheirHouseColourWhenDrawn() {
        DeckhandEntity hand = CruiseEntities.DECKHAND.get().m_20615_(GAME.level);
        BoatswainEntity boatswain = CruiseEntities.BOATSWAIN.get().m_20615_(GAME.level);
        // Different houses for the two hands show that the house picks the colour: CRIMSON gives
        // red and LAGOON gives teal.
        hand.boardShip(0, BlockPos.f_121853_, ShipHouse.CRIMSON);
        boatswain.boardShip(0, BlockPos.f_121853_, ShipHouse.LAGOON);
        assertEquals(new ResourceLocation("inocruise", "textures/models/deckhand_red.png"), drawn(hand));
        assertEquals(new ResourceLocation("inocruise", "textures/models/boatswain_teal.png"), drawn(boatswain));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceLocation drawn(LivingEntity entity) {
        LivingEntityRenderer renderer = (LivingEntityRenderer) GAME.entityRenderers.get(entity.m_6095_());
        // The Pre event is posted first, with no pose stack or buffer, so a listener that sets the
        // house texture runs before the renderer is asked for it.
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(entity, renderer, 0F, null, null, 0));
        return renderer.m_5478_(entity);
    }

    @Test
    void theErrandMarkShowsOverALivingVillagerWhoAsksWithin24Blocks() {
        CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(GAME.level);
        // The second argument is a squared distance: 24 * 24 = 576 is still marked and 577 is not.
        assertFalse(ErrandMark.shown(civilian, 1), "a villager who asks nothing is marked");
        civilian.setAsking(true);
        assertTrue(ErrandMark.shown(civilian, 24 * 24));
        assertFalse(ErrandMark.shown(civilian, 24 * 24 + 1), "a villager past 24 blocks is marked");
        // Health set to 0 makes the villager dead, which removes the mark.
        civilian.m_21153_(0F);
        assertFalse(ErrandMark.shown(civilian, 1), "a dead villager is marked");
    }

    @Test
    void aFarmerIsWarnedOfTheShareAnEasyCropStillPaysHimAndSownProduceShowsItsLevel() {
        Profession farmer = CruiseProfessions.FARMER.get();
        int level = AkumaProfessions.getLevel(GAME.player, farmer);
        Crop crop = CruiseBlocks.CROPS.get(0);
        Item produce = crop.produce().get();
        try {
            // At exactly the crop's minimum level no warning is added, leaving only the name line.
            AkumaProfessions.setLevel(GAME.player, farmer, crop.minLevel());
            assertEquals(1, tooltip(new ItemStack(produce)).size(), "a farmer at the crop's level was warned");
            // Thirty levels above, the warning carries the share as a whole percent,
            // Math.round(share * 100), so a share of 0.25 would show as 25.
            AkumaProfessions.setLevel(GAME.player, farmer, crop.minLevel() + 30);
            List<Component> lines = tooltip(new ItemStack(produce));
            assertEquals("inocruise.harvest.old", ((TranslatableContents) lines.get(1).m_214077_()).m_237508_());
            long share = Math.round(Harvest.share(crop.minLevel(), crop.minLevel() + 30, FarmerTalents.floor(GAME.player)) * 100);
            assertEquals(share, ((TranslatableContents) lines.get(1).m_214077_()).m_237523_()[0]);
        } finally {
            AkumaProfessions.setLevel(GAME.player, farmer, level);
        }
        SownHarvest sown = CruiseBlocks.SOWN_HARVESTS.get(0);
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("name")));
        // Sown produce gets its level line even when the event has no player.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(sown.produce().get()), null, lines, null));
        // The line's key and first argument must be the sown-harvest key and that harvest's
        // minimum level.
        assertEquals(List.of("tooltip.inocruise.sown_harvest", sown.minLevel()), List.of(((TranslatableContents) lines.get(1).m_214077_()).m_237508_(),
                ((TranslatableContents) lines.get(1).m_214077_()).m_237523_()[0]));
    }

    private static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("name")));
        // Posts a tooltip event for the test player over a one-line list and returns the list with
        // whatever the listeners added.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, GAME.player, lines, null));
        return lines;
    }
}
