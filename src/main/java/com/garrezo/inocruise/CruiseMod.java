/*
 * Sets the mod up once, when the loader constructs it. The constructor registers the common
 * config, a recipe condition and the network, then hands the registry holders the mod event bus.
 * Next it runs the static setup of blocks, items, effects, menus and professions, and the ability
 * registration of each trade. Ship support runs only when that mod is present, followed by perks,
 * drops, recipes and sounds. Last, it registers the world events and the two event titles. Nothing
 * is stored on the instance; all the work is side effects of this single pass.
 */
package com.garrezo.inocruise;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.titles.Title;
import com.garrezo.inocruise.chemistry.abilities.ChemistAbilities;
import com.garrezo.inocruise.compat.vs.VsShips;
import com.garrezo.inocruise.cooking.abilities.CookAbilities;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.economy.abilities.MerchantAbilities;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.farming.abilities.FarmerAbilities;
import com.garrezo.inocruise.farming.abilities.LumberjackAbilities;
import com.garrezo.inocruise.fishing.abilities.FisherAbilities;
import com.garrezo.inocruise.fog.GhostShipEvent;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.hunting.abilities.HunterAbilities;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseFeatures;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseLootModifiers;
import com.garrezo.inocruise.init.CruiseMenus;
import com.garrezo.inocruise.init.CruisePlacements;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.init.CruiseSounds;
import com.garrezo.inocruise.init.CruiseStructures;
import com.garrezo.inocruise.init.CruiseWorldFeatures;
import com.garrezo.inocruise.migration.MigrationEvent;
import com.garrezo.inocruise.mining.abilities.MinerAbilities;
import com.garrezo.inocruise.music.abilities.MusicianAbilities;
import com.garrezo.inocruise.navigation.abilities.NavigatorAbilities;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.RestaurantEvent;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.seaevents.SeaKingEvent;
import com.garrezo.inocruise.seaevents.WreckEvent;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.storm.StormEvent;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.util.BaseRecipeCondition;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruiseDrops;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.CruiseRegistry;
import com.garrezo.inocruise.util.abilities.BlacksmithAbilities;
import com.garrezo.inocruise.util.abilities.CarpenterAbilities;
import com.garrezo.inocruise.util.abilities.InventorAbilities;
import com.garrezo.inocruise.util.abilities.TailorAbilities;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.FeastEvent;
import com.garrezo.inocruise.village.FeverEvent;
import com.garrezo.inocruise.village.SwordsmithEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The annotation value is MODID, so the loader pairs this class with the mod id "inocruise" and
 * builds one instance of it.
 */
@Mod(CruiseMod.MODID)
public class CruiseMod {
    /**
     * Also used below as the prefix of the config file name and as the namespace of the titles'
     * category.
     */
    public static final String MODID = "inocruise";

    /**
     * Forge calls this during mod construction, before the mod bus fires its events, so everything
     * that must exist at registration time is set up here.
     */
    public CruiseMod() {
        // This is the mod-specific bus, not the global Forge bus; every registry holder below is
        // attached to it.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // A COMMON config is loaded on both client and server. The file name is built from the id,
        // which gives "inocruise-common.toml".
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CruiseConfig.SPEC, MODID + "-common.toml");
        // Once its serializer is registered, recipe files can use this condition by name. Recipes
        // are read after construction, so this line has to run now.
        CraftingHelper.register(BaseRecipeCondition.Serializer.INSTANCE);

        CruiseNetwork.register();

        // Each holder gets the same bus so its entries can be added when the bus fires. Moving
        // these calls out of the constructor would leave the holders unattached.
        CruiseRegistry.ABILITIES.register(modEventBus);
        CruiseRegistry.ATTRIBUTES.register(modEventBus);
        CruiseRegistry.BLOCKS.register(modEventBus);
        CruiseRegistry.BLOCK_ENTITY_TYPES.register(modEventBus);
        // The placement, feature, structure and loot-modifier holders live outside CruiseRegistry,
        // but they attach to the same bus as the rest.
        CruisePlacements.PLACEMENT_MODIFIERS.register(modEventBus);
        CruiseWorldFeatures.FEATURES.register(modEventBus);
        CruiseStructures.STRUCTURE_TYPES.register(modEventBus);
        CruiseStructures.STRUCTURE_PIECES.register(modEventBus);
        CruiseStructures.STRUCTURE_MODIFIERS.register(modEventBus);
        CruiseRegistry.CREATIVE_MODE_TABS.register(modEventBus);
        CruiseRegistry.EFFECTS.register(modEventBus);
        CruiseRegistry.ENTITY_TYPES.register(modEventBus);
        CruiseRegistry.ITEMS.register(modEventBus);
        CruiseRegistry.MENUS.register(modEventBus);
        CruiseRegistry.PARTICLE_TYPES.register(modEventBus);
        CruiseRegistry.SOUNDS.register(modEventBus);
        CruiseRegistry.PROFESSIONS.register(modEventBus);
        CruiseRegistry.RECIPE_TYPES.register(modEventBus);
        CruiseRegistry.RECIPE_SERIALIZERS.register(modEventBus);
        CruiseLootModifiers.LOOT_MODIFIERS.register(modEventBus);

        // These static init calls run only after every holder above has been given the bus.
        CruiseBlockEntities.init();
        CruiseBlocks.init();
        CruiseCreativeTabs.init();
        CruiseEffects.init();
        CruiseEntities.init();
        CruiseItems.init();
        CruiseMenus.init();
        CruiseProfessions.init();

        // Abilities of every trade.
        FisherAbilities.register();
        // Hunter talents are registered on their own, just ahead of the hunter abilities.
        HunterTalents.register();
        HunterAbilities.register();
        LumberjackAbilities.register();
        MinerAbilities.register();
        FarmerAbilities.register();
        CookAbilities.register();
        BlacksmithAbilities.register();
        ChemistAbilities.register();
        InventorAbilities.register();
        CarpenterAbilities.register();
        TailorAbilities.register();
        MusicianAbilities.register();
        NavigatorAbilities.register();
        MerchantAbilities.register();

        // VsShips.init is reached only when a mod with the id "valkyrienskies" is loaded. Without
        // that mod the call is skipped and nothing else here depends on it.
        if (ModList.get().isLoaded("valkyrienskies")) {
            VsShips.init();
        }

        CruisePerks.registerUnlocks();
        CruiseDrops.register();
        // Adds features to sky islands. This runs after the features holder was attached to the
        // bus above.
        CruiseFeatures.addToSkyIslands();
        CruiseRecipes.init();
        CruiseSounds.init();

        // World events.
        AkumaWorldEvents.register(MerchantShipEvent.INSTANCE);
        // Each event is passed as its INSTANCE, so the shared event list holds that object itself.
        AkumaWorldEvents.register(SeaKingEvent.INSTANCE);
        AkumaWorldEvents.register(WreckEvent.INSTANCE);
        AkumaWorldEvents.register(ConcertEvent.INSTANCE);
        AkumaWorldEvents.register(FeastEvent.INSTANCE);
        AkumaWorldEvents.register(FeverEvent.INSTANCE);
        AkumaWorldEvents.register(SwordsmithEvent.INSTANCE);

        // The restaurant event and the Golden Ladle title of its cooking contest.
        AkumaWorldEvents.register(RestaurantEvent.INSTANCE);
        // Registers the title keyed by CookingContest.TITLE under the "inocruise:events" category.
        // Its name and how-to text are translatable components.
        AkumaTitles.register(Title
                .builder(CookingContest.TITLE, Component.m_237115_("inocruise.title.golden_ladle"))
                .category(new ResourceLocation(MODID, "events"))
                .icon(() -> new ItemStack(CruiseItems.SASHIMI_ASSORTMENT.get()))
                .description(Component.m_237115_("inocruise.title.golden_ladle.how"))
                .build());

        // These events are registered without a title of their own.
        AkumaWorldEvents.register(GhostShipEvent.INSTANCE);
        AkumaWorldEvents.register(StormEvent.INSTANCE);
        AkumaWorldEvents.register(DistressEvent.INSTANCE);
        AkumaWorldEvents.register(MigrationEvent.INSTANCE);
        AkumaWorldEvents.register(SchoolOfFishEvent.INSTANCE);
        AkumaWorldEvents.register(FallingStarEvent.INSTANCE);

        // The fishing tournament and its Golden Hook title.
        AkumaWorldEvents.register(TournamentEvent.INSTANCE);
        // Uses the same "inocruise:events" category as the Golden Ladle, so both titles are
        // grouped together. The icon is a vanilla item, wrapped in a supplier like the other.
        AkumaTitles.register(Title
                .builder(FishingTournament.TITLE, Component.m_237115_("inocruise.title.golden_hook"))
                .category(new ResourceLocation(MODID, "events"))
                .icon(() -> new ItemStack(Items.f_42523_))
                .description(Component.m_237115_("inocruise.title.golden_hook.how"))
                .build());
    }
}
