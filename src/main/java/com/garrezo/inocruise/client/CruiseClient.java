/*
 * Wires the mod's client-side visuals into the Forge mod event bus, and only on the physical
 * client, where each static handler takes one registration event. Those events cover extra baked
 * models, renderer layers, menu screens, item property overrides, leaf colour handlers, model
 * layer definitions, and entity and block entity renderers. No instance state is kept. The
 * handlers share only the scale and skin-name constants and the texture helper, which turns a
 * short name into a model texture path. Every LAYER that the catchable-creature renderers and
 * CreatureItemRenderer.register look up has its definition registered in registerLayers, so a new
 * creature needs entries in both handlers.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.api.renderers.CatchableCreatureRenderer;
import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.client.models.AClassToadModel;
import com.garrezo.inocruise.client.models.AntlionLacewingModel;
import com.garrezo.inocruise.client.models.AtlasBeetleModel;
import com.garrezo.inocruise.client.models.ClawedScorpionModel;
import com.garrezo.inocruise.client.models.CrossboneButterflyModel;
import com.garrezo.inocruise.client.models.DoctorHornetModel;
import com.garrezo.inocruise.client.models.FlyingPenguinModel;
import com.garrezo.inocruise.client.models.GiantDevilHandMothModel;
import com.garrezo.inocruise.client.models.GoldfishSeaKingModel;
import com.garrezo.inocruise.client.models.HerculesBeetleModel;
import com.garrezo.inocruise.client.models.HiddenForestBeeModel;
import com.garrezo.inocruise.client.models.IceStagBeetleModel;
import com.garrezo.inocruise.client.models.LightningBeetleModel;
import com.garrezo.inocruise.client.models.MoleModel;
import com.garrezo.inocruise.client.models.RainbowPhoenixModel;
import com.garrezo.inocruise.client.models.RedEyedSpottedFrogModel;
import com.garrezo.inocruise.client.models.RockLizardModel;
import com.garrezo.inocruise.client.models.SeaKingModel;
import com.garrezo.inocruise.client.models.SeagullModel;
import com.garrezo.inocruise.client.models.SpiritFireflyModel;
import com.garrezo.inocruise.client.models.SwallowtailButterflyModel;
import com.garrezo.inocruise.client.models.TempestMouseModel;
import com.garrezo.inocruise.client.models.ThunderSpiderModel;
import com.garrezo.inocruise.client.models.UmbrellaFrogModel;
import com.garrezo.inocruise.client.music.InstrumentLayer;
import com.garrezo.inocruise.client.music.InstrumentPoses;
import com.garrezo.inocruise.client.music.PerformerInstrumentLayer;
import com.garrezo.inocruise.entities.AClassToadEntity;
import com.garrezo.inocruise.entities.AntlionLacewingEntity;
import com.garrezo.inocruise.entities.AtlasBeetleEntity;
import com.garrezo.inocruise.entities.ClawedScorpionEntity;
import com.garrezo.inocruise.entities.CrossboneButterflyEntity;
import com.garrezo.inocruise.entities.DoctorHornetEntity;
import com.garrezo.inocruise.entities.DozeEvilEyeButterflyEntity;
import com.garrezo.inocruise.entities.FireHerculesEntity;
import com.garrezo.inocruise.entities.FlyingPenguinEntity;
import com.garrezo.inocruise.entities.GiantDevilHandMothEntity;
import com.garrezo.inocruise.entities.HerculesBeetleEntity;
import com.garrezo.inocruise.entities.HiddenForestBeeEntity;
import com.garrezo.inocruise.entities.HornedIcicleLizardEntity;
import com.garrezo.inocruise.entities.IceStagBeetleEntity;
import com.garrezo.inocruise.entities.JungleLizardEntity;
import com.garrezo.inocruise.entities.LanternFireflyEntity;
import com.garrezo.inocruise.entities.LightbulbFireflyEntity;
import com.garrezo.inocruise.entities.LightningBeetleEntity;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.entities.OilStainFrogEntity;
import com.garrezo.inocruise.entities.PurplePoisonFrogEntity;
import com.garrezo.inocruise.entities.RainbowPhoenixEntity;
import com.garrezo.inocruise.entities.RedEyedSpottedFrogEntity;
import com.garrezo.inocruise.entities.RockLizardEntity;
import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.entities.SpiritFireflyEntity;
import com.garrezo.inocruise.entities.SwallowtailButterflyEntity;
import com.garrezo.inocruise.entities.TempestMouseEntity;
import com.garrezo.inocruise.entities.ThunderSpiderEntity;
import com.garrezo.inocruise.entities.TreeFrogEntity;
import com.garrezo.inocruise.entities.UmbrellaFrogEntity;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.PlainTree;
import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseMenus;
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.navigation.EternalPoseItem;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collection;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.level.FoliageColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import xyz.pixelatedw.mineminenomi.renderers.entities.mobs.OPHumanoidRenderer;

/**
 * Client-side registration: extra models, instrument layers, menu screens, item property overrides,
 * leaf tint colour handlers, model layers and entity / block entity renderers.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CruiseClient {
    /**
     * The constructor is private, so no code outside this class can create an instance; the event
     * bus calls the annotated static handlers directly.
     */
    private CruiseClient() {
    }

    // Render scales for the catchable creatures.
    private static final float HERCULES_BEETLE_SCALE = 0.35f;
    /**
     * The mole renderer's m_7546_ override passes this one factor for all three axes. The
     * swallowtail butterfly, clawed scorpion and red-eyed spotted frog renderers pass a literal
     * 0.45f of the same value instead, so editing this constant does not change them.
     */
    private static final float MOLE_SCALE             = 0.45f;
    /**
     * Only the doctor hornet renderer uses this constant. The ice stag beetle, fire hercules and
     * hercules beetle renderers share HERCULES_BEETLE_SCALE, even though it holds the same 0.35f
     * value.
     */
    private static final float DOCTOR_HORNET_SCALE    = 0.35f;
    /**
     * Only the seagull renderer uses this constant. It has the same 0.5f as TOAD_SCALE and
     * SWAMP_BUTTERFLY_SCALE, but as a separate field it can be changed without touching those
     * creatures.
     */
    private static final float SEAGULL_SCALE          = 0.5f;

    /**
     * The thunder spider, tempest mouse and antlion lacewing renderers share this constant, so a
     * change here resizes all three at once.
     */
    private static final float DESERT_CREATURE_SCALE = 0.45f;
    /**
     * The rock lizard, jungle lizard and horned icicle lizard renderers share this constant; they
     * also share RockLizardModel and its layer and differ only in texture.
     */
    private static final float LIZARD_SCALE          = 0.62f;
    /**
     * Only the rainbow phoenix renderer reads this constant.
     */
    private static final float PHOENIX_SCALE         = 0.55f;
    /**
     * The doze evil eye butterfly, crossbone butterfly and giant devil hand moth renderers use
     * this constant. The swallowtail butterfly, whose model the doze butterfly borrows, uses a
     * literal 0.45f instead.
     */
    private static final float SWAMP_BUTTERFLY_SCALE = 0.5f;
    /**
     * Despite the name, the hidden forest bee, atlas beetle and lightning beetle renderers also
     * pass this constant, alongside the lantern, lightbulb and spirit fireflies, so changing it
     * resizes six creatures.
     */
    private static final float FIREFLY_SCALE         = 0.35f;
    /**
     * The tree frog, oil stain frog, purple poison frog and umbrella frog renderers share this
     * constant. The red-eyed spotted frog, whose model three of them borrow, uses a literal 0.45f.
     */
    private static final float TREE_FROG_SCALE       = 0.36f;
    /**
     * Only the A-class toad renderer reads this constant.
     */
    private static final float TOAD_SCALE            = 0.5f;
    /**
     * Only the flying penguin renderer reads this constant.
     */
    private static final float PENGUIN_SCALE         = 0.42f;

    // Texture names of the NPC skins.
    public static final String FISHMONGER_SKIN = "fishmonger";
    /**
     * Each skin name becomes a texture path through texture(). For example, HUNTING_MERCHANT_SKIN
     * resolves to inocruise:textures/models/hunting_merchant.png, so the PNG has to carry exactly
     * this name for the skin to show.
     */
    public static final String HUNTING_MERCHANT_SKIN = "hunting_merchant";
    public static final String TRAVELLING_COOK_SKIN = "travelling_cook";
    public static final String PROSPECTOR_SKIN = "prospector";
    public static final String ANTIQUARIAN_SKIN = "antiquarian";
    public static final String MATERIALS_TRADER_SKIN = "materials_trader";
    public static final String RESTAURANT_STEWARD_SKIN = "restaurant_steward";
    public static final String HEAD_CHEF_SKIN = "head_chef";
    public static final String TOURNAMENT_JUDGE_SKIN = "tournament_judge";
    public static final String WANO_SWORDSMITH_SKIN = "wano_swordsmith";
    public static final String VILLAGE_DOCTOR_SKIN = "village_doctor";
    /**
     * This skin goes to the travelling musician renderer, and addLayers also gives that entity
     * type the performer instrument layer.
     */
    public static final String TRAVELLING_MUSICIAN_SKIN = "travelling_musician";

    /**
     * The ship crew skins go through the same texture() lookup as the shop NPC skins above.
     */
    public static final String SHIP_MERCHANT_SKIN = "ship_merchant";
    /**
     * The stored value carries an _ochre suffix that the field name lacks, so the file read is
     * deckhand_ochre.png, not deckhand.png.
     */
    public static final String DECKHAND_SKIN = "deckhand_ochre";
    /**
     * The SHIP_CAPTAIN renderer also passes this constant, so replacing this texture changes both
     * the boatswain and the ship captain.
     */
    public static final String BOATSWAIN_SKIN = "boatswain_ochre";

    /**
     * Forge fires ModelEvent.RegisterAdditional before model baking. Each ResourceLocation passed
     * to event.register is baked as a standalone model even though no block state or item model
     * refers to it.
     */
    @SubscribeEvent
    public static void registerExtraModels(ModelEvent.RegisterAdditional event) {
        // Locker lid models, registered as extras so they get baked.
        LockerBlock.lidModels().forEach(event::register);
        // The instrument bow model, baked as an extra as well.
        event.register(InstrumentLayer.BOW_MODEL);
    }

    /**
     * Forge fires AddLayers after the player and entity renderers have been built. This is why
     * renderers can be fetched from the event here and then given extra layers.
     */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Instrument layer on every player skin renderer.
        for (String skin : event.getSkins()) {
            // A null from getSkin is skipped instead of dereferenced, so an unavailable skin name
            // leaves that renderer without the layer and does not stop the loop.
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                // Each player renderer gets its own InstrumentLayer, constructed around that same
                // renderer, and that layer is handed to the renderer's m_115326_.
                renderer.m_115326_(new InstrumentLayer(renderer));
            }
        }
        // NPCs that can play instruments get the performer layer.
        instrumentOn(event, CruiseEntities.CIVILIAN.get());
        // Only the civilian and travelling musician types get the performer layer; the other
        // humanoid NPCs registered in registerRenderers do not.
        instrumentOn(event, CruiseEntities.TRAVELLING_MUSICIAN.get());
    }

    /** Adds the performer instrument layer to the renderer of the given type, if it uses a humanoid model. */
    private static <T extends LivingEntity> void instrumentOn(EntityRenderersEvent.AddLayers event,
            EntityType<T> type) {
        // A null renderer, or one whose m_7200_() model is not a HumanoidModel, leaves the type
        // without the performer layer, and no error is raised.
        LivingEntityRenderer<T, ?> living = event.getRenderer(type);
        if (living != null && living.m_7200_() instanceof HumanoidModel) {
            // The generic model type cannot be tested at runtime. After the instanceof check on
            // the model, the renderer is cast to the HumanoidModel parameterisation that
            // PerformerInstrumentLayer takes, and the unchecked warning is silenced.
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<T, HumanoidModel<T>> humanoid = (LivingEntityRenderer<T, HumanoidModel<T>>) living;
            // The new layer wraps the same renderer it is attached to, mirroring how
            // InstrumentLayer is attached to player renderers above.
            humanoid.m_115326_(new PerformerInstrumentLayer<>(humanoid));
        }
    }

    /**
     * InstrumentPoses.init() runs directly in the setup handler. Everything after it is queued
     * through enqueueWork, which Forge runs on the main thread after the parallel setup phase, so
     * MenuScreens and ItemProperties are filled from one thread.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        InstrumentPoses.init();
        event.enqueueWork(() -> {
            // Each menu type is paired with its screen's constructor reference. A menu type with
            // no entry here has no screen on this client when that menu is opened.
            MenuScreens.m_96206_(CruiseMenus.UPGRADE_BENCH.get(), UpgradeBenchScreen::new);
            MenuScreens.m_96206_(CruiseMenus.LOCKER.get(), LockerScreen::new);
            MenuScreens.m_96206_(CruiseMenus.SELL.get(), SellScreen::new);
            MenuScreens.m_96206_(CruiseMenus.AUCTION.get(), AuctionScreen::new);
            MenuScreens.m_96206_(CruiseMenus.STALL.get(), StallScreen::new);
            // The log pose reuses the vanilla compass angle function and feeds it whatever
            // LogPoseItem.target(stack) yields; the level and entity arguments of the inner lambda
            // are ignored.
            ItemProperties.register(CruiseItems.LOG_POSE.get(), new ResourceLocation("angle"),
                    new CompassItemPropertyFunction((lvl, stack, ent) -> LogPoseItem.target(stack)));
            // While a score is being used, its "instrument" property is the playing instrument's model index; 0 otherwise.
            for (var score : CruiseItems.SCORE_TIERS.values().stream().flatMap(Collection::stream).toList()) {
                ItemProperties.register(score.get(), new ResourceLocation("inocruise", "instrument"),
                        (stack, level, entity, seed) -> {
                            // The property returns 0 when no instrument is playing on the stack,
                            // when the entity is null, or when entity.m_6117_() is false. For
                            // example, an instrument whose modelIndex() is 2, on a stack held by
                            // an entity that passes the check, yields 2.
                            Instrument instrument = ScoreItem.playingOn(stack);
                            return instrument != null && entity != null && entity.m_6117_() ? instrument.modelIndex() : 0;
                        });
            }
            // The eternal pose uses the same compass mechanism as the log pose, with its target
            // taken from EternalPoseItem.target(stack).
            ItemProperties.register(CruiseItems.ETERNAL_POSE.get(), new ResourceLocation("angle"),
                    new CompassItemPropertyFunction((lvl, stack, ent) -> EternalPoseItem.target(stack)));
            // The cast property reads 1 only when this exact stack is the one that m_21205_ or
            // m_21206_ returns, and only for a Player whose f_36083_ is set. A null entity returns
            // 0 before any hand is read.
            ItemProperties.register(CruiseItems.WHOPPER_FISHING_ROD.get(), new ResourceLocation("cast"),
                    (stack, level, entity, seed) -> {
                        if (entity == null) {
                            return 0f;
                        }
                        // This is an identity comparison, so a different stack holding the same
                        // item does not match; only the very stack being rendered counts.
                        boolean main = entity.m_21205_() == stack;
                        // The stack from m_21206_ counts only when the m_21205_ stack's m_41720_
                        // is not a FishingRodItem. For example, if m_21205_ holds any
                        // FishingRodItem, a whopper rod returned by m_21206_ reads 0.
                        boolean off = entity.m_21206_() == stack && !(entity.m_21205_().m_41720_() instanceof FishingRodItem);
                        // The pattern variable p exists only once the instanceof test passes, so
                        // f_36083_ is read for players alone. A non-player holder, or a player
                        // with f_36083_ null, gives 0.
                        return (main || off) && entity instanceof Player p && p.f_36083_ != null ? 1f : 0f;
                    });
            // This second property on the same item is independent of cast and reads 1 when
            // RodUpgrade.WHOPPER.isOn(stack), else 0. The item model can combine both values when
            // choosing an override.
            ItemProperties.register(CruiseItems.WHOPPER_FISHING_ROD.get(), new ResourceLocation("inocruise", "steel"),
                    (stack, level, entity, seed) -> RodUpgrade.WHOPPER.isOn(stack) ? 1f : 0f);
            // The sea king rod repeats the whopper rod's cast lambda line for line, as a separate
            // copy, so an edit to one leaves the other unchanged. The sea king rod registers no
            // steel property.
            ItemProperties.register(CruiseItems.SEA_KING_FISHING_ROD.get(), new ResourceLocation("cast"),
                    (stack, level, entity, seed) -> {
                        if (entity == null) {
                            return 0f;
                        }
                        boolean main = entity.m_21205_() == stack;
                        boolean off = entity.m_21206_() == stack && !(entity.m_21205_().m_41720_() instanceof FishingRodItem);
                        return (main || off) && entity instanceof Player p && p.f_36083_ != null ? 1f : 0f;
                    });
        });
    }

    @SubscribeEvent
    public static void leafColours(RegisterColorHandlersEvent.Block event) {
        // One colour handler is registered for each fruit tree's leaf block, looked up through
        // tree.leaves().get() while the event runs.
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            // With a fixed tint such as 0x4A8F2B, every state, position and tint index gets that
            // colour. With -1, BiomeColors.m_108804_ is asked for level and pos, and
            // FoliageColor.m_46113_() is the fallback when either is null.
            int tint = tree.tint();
            // A tint of -1 means: follow the biome foliage colour.
            event.register((state, level, pos, index) -> tint != -1 ? tint
                    : level != null && pos != null ? net.minecraft.client.renderer.BiomeColors.m_108804_(level, pos) : FoliageColor.m_46113_(), tree.leaves().get());
        }
    }

    @SubscribeEvent
    public static void woodTreeLeafColours(RegisterColorHandlersEvent.Block event) {
        // Wood tree leaves have no -1 branch. The stored tint is returned for every state,
        // position and tint index, so these leaves look the same in every biome.
        for (PlainTree tree : CruiseBlocks.WOOD_TREES) {
            // The tint is read once per tree into a local, and the lambda captures that value; a
            // tint value changed later on the tree object is not seen by the handler.
            int tint = tree.tint();
            event.register((state, level, pos, index) -> tint, tree.leaves().get());
        }
    }

    @SubscribeEvent
    public static void woodTreeLeafItemColours(RegisterColorHandlersEvent.Item event) {
        // The item form of wood tree leaves returns the same fixed tint as the block handler in
        // woodTreeLeafColours, so a held leaf block matches a placed one.
        for (PlainTree tree : CruiseBlocks.WOOD_TREES) {
            // As with the block handler, the captured tint is returned for every stack and tint
            // index, without any check.
            int tint = tree.tint();
            event.register((stack, index) -> tint, tree.leaves().get());
        }
    }

    @SubscribeEvent
    public static void leafItemColours(RegisterColorHandlersEvent.Item event) {
        // Items carry no level or position, so a -1 tint falls straight to the default
        // FoliageColor.m_46113_() and never to a biome colour. A held leaf block can therefore
        // differ from the same leaves placed in a tinted biome.
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            int tint = tree.tint();
            event.register((stack, index) -> tint != -1 ? tint : FoliageColor.m_46113_(), tree.leaves().get());
        }
    }

    /**
     * The object returned by CreatureItemRenderer.get() is registered as a client reload listener.
     * The CreatureItemRenderer.register calls in registerRenderers supply the entity types, layers
     * and model constructors it works from.
     */
    @SubscribeEvent
    public static void reloadListeners(RegisterClientReloadListenersEvent event) {
        // A resource reload drops the creature item models, so they are baked again from their layers.
        event.registerReloadListener(CreatureItemRenderer.get());
    }

    /**
     * Each LAYER is paired with the static method that builds its definition. Creatures that share
     * a model, such as fire hercules, tree frog, jungle lizard and horned icicle lizard, need no
     * layer of their own, because they look up the shared model's LAYER.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HerculesBeetleModel.LAYER, HerculesBeetleModel::createBodyLayer);
        event.registerLayerDefinition(MoleModel.LAYER, MoleModel::createBodyLayer);
        event.registerLayerDefinition(DoctorHornetModel.LAYER, DoctorHornetModel::createBodyLayer);
        event.registerLayerDefinition(SeagullModel.LAYER, SeagullModel::createBodyLayer);

        event.registerLayerDefinition(ClawedScorpionModel.LAYER, ClawedScorpionModel::createBodyLayer);
        event.registerLayerDefinition(TempestMouseModel.LAYER, TempestMouseModel::createBodyLayer);
        event.registerLayerDefinition(SwallowtailButterflyModel.LAYER, SwallowtailButterflyModel::createBodyLayer);
        event.registerLayerDefinition(RockLizardModel.LAYER, RockLizardModel::createBodyLayer);
        event.registerLayerDefinition(LightningBeetleModel.LAYER, LightningBeetleModel::createBodyLayer);
        event.registerLayerDefinition(ThunderSpiderModel.LAYER, ThunderSpiderModel::createBodyLayer);
        event.registerLayerDefinition(RainbowPhoenixModel.LAYER, RainbowPhoenixModel::createBodyLayer);

        event.registerLayerDefinition(CrossboneButterflyModel.LAYER, CrossboneButterflyModel::createBodyLayer);
        event.registerLayerDefinition(GiantDevilHandMothModel.LAYER, GiantDevilHandMothModel::createBodyLayer);
        event.registerLayerDefinition(RedEyedSpottedFrogModel.LAYER, RedEyedSpottedFrogModel::createBodyLayer);
        event.registerLayerDefinition(SpiritFireflyModel.LAYER, SpiritFireflyModel::createBodyLayer);
        event.registerLayerDefinition(AtlasBeetleModel.LAYER, AtlasBeetleModel::createBodyLayer);
        event.registerLayerDefinition(AntlionLacewingModel.LAYER, AntlionLacewingModel::createBodyLayer);
        event.registerLayerDefinition(HiddenForestBeeModel.LAYER, HiddenForestBeeModel::createBodyLayer);
        event.registerLayerDefinition(IceStagBeetleModel.LAYER, IceStagBeetleModel::createBodyLayer);
        event.registerLayerDefinition(AClassToadModel.LAYER, AClassToadModel::createBodyLayer);
        event.registerLayerDefinition(FlyingPenguinModel.LAYER, FlyingPenguinModel::createBodyLayer);
        event.registerLayerDefinition(UmbrellaFrogModel.LAYER, UmbrellaFrogModel::createBodyLayer);

        // Neither sea king layer is referenced by any other handler in this class.
        event.registerLayerDefinition(SeaKingModel.LAYER, SeaKingModel::createBodyLayer);
        event.registerLayerDefinition(GoldfishSeaKingModel.LAYER, GoldfishSeaKingModel::createBodyLayer);
    }

    /**
     * The renderer providers registered here are invoked later with a context c or ctx, and each
     * invocation builds a fresh renderer. The CreatureItemRenderer.register calls mixed in between
     * do not go through the event.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The three block entity types get renderers by constructor reference; each constructor
        // receives the block entity renderer context.
        event.registerBlockEntityRenderer(CruiseBlockEntities.SPECIMEN_CASE.get(), SpecimenCaseRenderer::new);
        event.registerBlockEntityRenderer(CruiseBlockEntities.LOCKER.get(), LockerRenderer::new);
        event.registerBlockEntityRenderer(CruiseBlockEntities.FISH_TROPHY.get(), FishTrophyRenderer::new);
        // CHEMIST_BALL uses ThrownItemRenderer's single-argument constructor and its defaults. The
        // thrown items below pass an explicit scale, from 0.8f for nails up to 1.6f for the net,
        // and false for full brightness.
        event.registerEntityRenderer(CruiseEntities.CHEMIST_BALL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(CruiseEntities.HARPOON.get(), HarpoonRenderer::new);
        event.registerEntityRenderer(CruiseEntities.THROWN_AXE.get(), c -> new ThrownItemRenderer<>(c, 1.4f, false));
        event.registerEntityRenderer(CruiseEntities.THROWN_ROCK.get(), c -> new ThrownItemRenderer<>(c, 1.2f, false));
        event.registerEntityRenderer(CruiseEntities.THROWN_SPICE.get(), c -> new ThrownItemRenderer<>(c, 1.0f, false));
        event.registerEntityRenderer(CruiseEntities.THROWN_FLASK.get(), c -> new ThrownItemRenderer<>(c, 1.0f, false));
        event.registerEntityRenderer(CruiseEntities.THROWN_NAILS.get(), c -> new ThrownItemRenderer<>(c, 0.8f, false));
        event.registerEntityRenderer(CruiseEntities.THROWN_NET.get(), c -> new ThrownItemRenderer<>(c, 1.6f, false));
        // Every entity type needs some renderer, so NoopRenderer fills that slot for the two seat
        // entities without drawing anything.
        event.registerEntityRenderer(CruiseEntities.PIANO_SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(CruiseEntities.CHAIR_SEAT.get(), NoopRenderer::new);
        // Each entity type is paired with the layer and model constructor its item form is built
        // from. FIRE_HERCULES reuses the hercules beetle pair, TREE_FROG the red-eyed spotted frog
        // pair, and JUNGLE_LIZARD and HORNED_ICICLE_LIZARD the rock lizard pair.
        CreatureItemRenderer.register(CruiseEntities.HERCULES_BEETLE.get(), HerculesBeetleModel.LAYER, HerculesBeetleModel::new);
        CreatureItemRenderer.register(CruiseEntities.MOLE.get(), MoleModel.LAYER, MoleModel::new);
        CreatureItemRenderer.register(CruiseEntities.DOCTOR_HORNET.get(), DoctorHornetModel.LAYER, DoctorHornetModel::new);
        CreatureItemRenderer.register(CruiseEntities.SEAGULL.get(), SeagullModel.LAYER, SeagullModel::new);
        CreatureItemRenderer.register(CruiseEntities.FIRE_HERCULES.get(), HerculesBeetleModel.LAYER, HerculesBeetleModel::new);
        CreatureItemRenderer.register(CruiseEntities.CLAWED_SCORPION.get(), ClawedScorpionModel.LAYER, ClawedScorpionModel::new);
        CreatureItemRenderer.register(CruiseEntities.TEMPEST_MOUSE.get(), TempestMouseModel.LAYER, TempestMouseModel::new);
        CreatureItemRenderer.register(CruiseEntities.SWALLOWTAIL_BUTTERFLY.get(), SwallowtailButterflyModel.LAYER, SwallowtailButterflyModel::new);
        CreatureItemRenderer.register(CruiseEntities.ROCK_LIZARD.get(), RockLizardModel.LAYER, RockLizardModel::new);
        CreatureItemRenderer.register(CruiseEntities.LIGHTNING_BEETLE.get(), LightningBeetleModel.LAYER, LightningBeetleModel::new);
        CreatureItemRenderer.register(CruiseEntities.THUNDER_SPIDER.get(), ThunderSpiderModel.LAYER, ThunderSpiderModel::new);
        CreatureItemRenderer.register(CruiseEntities.RAINBOW_PHOENIX.get(), RainbowPhoenixModel.LAYER, RainbowPhoenixModel::new);
        CreatureItemRenderer.register(CruiseEntities.CROSSBONE_BUTTERFLY.get(), CrossboneButterflyModel.LAYER, CrossboneButterflyModel::new);
        CreatureItemRenderer.register(CruiseEntities.GIANT_DEVIL_HAND_MOTH.get(), GiantDevilHandMothModel.LAYER, GiantDevilHandMothModel::new);
        CreatureItemRenderer.register(CruiseEntities.RED_EYED_SPOTTED_FROG.get(), RedEyedSpottedFrogModel.LAYER, RedEyedSpottedFrogModel::new);
        CreatureItemRenderer.register(CruiseEntities.SPIRIT_FIREFLY.get(), SpiritFireflyModel.LAYER, SpiritFireflyModel::new);
        CreatureItemRenderer.register(CruiseEntities.ATLAS_BEETLE.get(), AtlasBeetleModel.LAYER, AtlasBeetleModel::new);
        CreatureItemRenderer.register(CruiseEntities.ANTLION_LACEWING.get(), AntlionLacewingModel.LAYER, AntlionLacewingModel::new);
        CreatureItemRenderer.register(CruiseEntities.TREE_FROG.get(), RedEyedSpottedFrogModel.LAYER, RedEyedSpottedFrogModel::new);
        CreatureItemRenderer.register(CruiseEntities.JUNGLE_LIZARD.get(), RockLizardModel.LAYER, RockLizardModel::new);
        CreatureItemRenderer.register(CruiseEntities.HIDDEN_FOREST_BEE.get(), HiddenForestBeeModel.LAYER, HiddenForestBeeModel::new);
        CreatureItemRenderer.register(CruiseEntities.UMBRELLA_FROG.get(), UmbrellaFrogModel.LAYER, UmbrellaFrogModel::new);
        CreatureItemRenderer.register(CruiseEntities.HORNED_ICICLE_LIZARD.get(), RockLizardModel.LAYER, RockLizardModel::new);
        CreatureItemRenderer.register(CruiseEntities.ICE_STAG_BEETLE.get(), IceStagBeetleModel.LAYER, IceStagBeetleModel::new);
        CreatureItemRenderer.register(CruiseEntities.FLYING_PENGUIN.get(), FlyingPenguinModel.LAYER, FlyingPenguinModel::new);
        CreatureItemRenderer.register(CruiseEntities.A_CLASS_TOAD.get(), AClassToadModel.LAYER, AClassToadModel::new);

        // The sea king gets a dedicated renderer class by constructor reference instead of a
        // CatchableCreatureRenderer, and it has no CreatureItemRenderer entry.
        event.registerEntityRenderer(CruiseEntities.SEA_KING.get(), SeaKingRenderer::new);

        // Each NPC lambda configures a Factory and then calls m_174009_(c) on it to get the
        // renderer. Here texture(FISHMONGER_SKIN) gives inocruise:textures/models/fishmonger.png.
        event.registerEntityRenderer(CruiseEntities.FISHMONGER.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(FISHMONGER_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.HUNTING_MERCHANT.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(HUNTING_MERCHANT_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.TRAVELLING_COOK.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(TRAVELLING_COOK_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.PROSPECTOR.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(PROSPECTOR_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.ANTIQUARIAN.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(ANTIQUARIAN_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.MATERIALS_TRADER.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(MATERIALS_TRADER_SKIN)).m_174009_(c));
        // The travelling musician also receives the performer instrument layer in addLayers, which
        // checks that this renderer's model is a HumanoidModel.
        event.registerEntityRenderer(CruiseEntities.TRAVELLING_MUSICIAN.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(TRAVELLING_MUSICIAN_SKIN)).m_174009_(c));
        
        // The ship merchant, deckhand and boatswain each set their own texture constant on the
        // same Factory path as the shop NPCs.
        event.registerEntityRenderer(CruiseEntities.SHIP_MERCHANT.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(SHIP_MERCHANT_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.DECKHAND.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(DECKHAND_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.BOATSWAIN.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(BOATSWAIN_SKIN)).m_174009_(c));

        // No texture set: the renderer's default skin is used.
        event.registerEntityRenderer(CruiseEntities.CIVILIAN.get(),
                c -> new OPHumanoidRenderer.Factory(c).m_174009_(c));
        // The village doctor and Wano swordsmith are built the same way as the shop NPCs above,
        // each with its own texture constant.
        event.registerEntityRenderer(CruiseEntities.VILLAGE_DOCTOR.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(VILLAGE_DOCTOR_SKIN)).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.WANO_SWORDSMITH.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(WANO_SWORDSMITH_SKIN)).m_174009_(c));

        // Revolutionary soldiers; the brute is drawn larger.
        event.registerEntityRenderer(CruiseEntities.REVOLUTIONARY_GRUNT.get(),
                c -> new OPHumanoidRenderer.Factory(c).m_174009_(c));
        // Only this type passes three extra float arguments to the Factory constructor. The grunt
        // and captain use the single-argument form and, like the civilian, set no texture.
        event.registerEntityRenderer(CruiseEntities.REVOLUTIONARY_BRUTE.get(),
                c -> new OPHumanoidRenderer.Factory(c, 1.5f, 1.25f, 1.5f).m_174009_(c));
        event.registerEntityRenderer(CruiseEntities.REVOLUTIONARY_CAPTAIN.get(),
                c -> new OPHumanoidRenderer.Factory(c).m_174009_(c));

        // Restaurant staff.
        event.registerEntityRenderer(CruiseEntities.RESTAURANT_STEWARD.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(RESTAURANT_STEWARD_SKIN)).m_174009_(c));
        // The head chef has its own texture constant, while the restaurant person beside it sets
        // none.
        event.registerEntityRenderer(CruiseEntities.HEAD_CHEF.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(HEAD_CHEF_SKIN)).m_174009_(c));
        // With no setTexture call, this renderer falls back to the Factory's default skin, as the
        // civilian's does.
        event.registerEntityRenderer(CruiseEntities.RESTAURANT_PERSON.get(),
                c -> new OPHumanoidRenderer.Factory(c).m_174009_(c));

        // The tournament judge uses the same Factory path as the other NPCs, with the
        // TOURNAMENT_JUDGE_SKIN texture.
        event.registerEntityRenderer(CruiseEntities.TOURNAMENT_JUDGE.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(TOURNAMENT_JUDGE_SKIN)).m_174009_(c));
        // Ship captains reuse the boatswain skin.
        event.registerEntityRenderer(CruiseEntities.SHIP_CAPTAIN.get(),
                c -> new OPHumanoidRenderer.Factory(c).setTexture(texture(BOATSWAIN_SKIN)).m_174009_(c));

        // The hull boat gets a dedicated renderer by constructor reference, with no creature or
        // NPC factory involved.
        event.registerEntityRenderer(CruiseEntities.HULL_BOAT.get(), HullBoatRenderer::new);

        // Catchable creatures: each gets its model, shadow radius, texture(s) and render scale.
        event.registerEntityRenderer(CruiseEntities.HORNED_ICICLE_LIZARD.get(),
                ctx -> new CatchableCreatureRenderer<HornedIcicleLizardEntity, RockLizardModel<HornedIcicleLizardEntity>>(ctx,
                        new RockLizardModel<>(ctx.m_174023_(RockLizardModel.LAYER)), 0.15f,
                        texture("horned_icicle_lizard")) {
                    // Each anonymous subclass here overrides m_7546_, which receives the entity,
                    // the pose stack and partial ticks, and passes the same constant as all three
                    // arguments of m_85841_.
                    @Override
                    protected void m_7546_(HornedIcicleLizardEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(LIZARD_SCALE, LIZARD_SCALE, LIZARD_SCALE);
                    }
                });
        // The ice stag beetle borrows HERCULES_BEETLE_SCALE, so resizing the hercules beetles
        // resizes it too. Its 0.12f shadow radius also matches theirs.
        event.registerEntityRenderer(CruiseEntities.ICE_STAG_BEETLE.get(),
                ctx -> new CatchableCreatureRenderer<IceStagBeetleEntity, IceStagBeetleModel<IceStagBeetleEntity>>(ctx,
                        new IceStagBeetleModel<>(ctx.m_174023_(IceStagBeetleModel.LAYER)), 0.12f,
                        texture("ice_stag_beetle")) {
                    @Override
                    protected void m_7546_(IceStagBeetleEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE);
                    }
                });
        // At 0.25f, the penguin's is the largest shadow radius given to any creature renderer in
        // this handler; the mole and seagull follow at 0.2f.
        event.registerEntityRenderer(CruiseEntities.FLYING_PENGUIN.get(),
                ctx -> new CatchableCreatureRenderer<FlyingPenguinEntity, FlyingPenguinModel<FlyingPenguinEntity>>(ctx,
                        new FlyingPenguinModel<>(ctx.m_174023_(FlyingPenguinModel.LAYER)), 0.25f,
                        texture("flying_penguin")) {
                    @Override
                    protected void m_7546_(FlyingPenguinEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(PENGUIN_SCALE, PENGUIN_SCALE, PENGUIN_SCALE);
                    }
                });
        // The toad's model and layer are its own, but its 0.15f shadow radius matches the lizards.
        event.registerEntityRenderer(CruiseEntities.A_CLASS_TOAD.get(),
                ctx -> new CatchableCreatureRenderer<AClassToadEntity, AClassToadModel<AClassToadEntity>>(ctx,
                        new AClassToadModel<>(ctx.m_174023_(AClassToadModel.LAYER)), 0.15f,
                        texture("a_class_toad")) {
                    @Override
                    protected void m_7546_(AClassToadEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(TOAD_SCALE, TOAD_SCALE, TOAD_SCALE);
                    }
                });

        // These five extra creatures reuse existing models and layers for their item form. The two
        // frogs share the red-eyed spotted frog model, the two fireflies the spirit firefly model,
        // and the butterfly the swallowtail model.
        CreatureItemRenderer.register(CruiseEntities.OIL_STAIN_FROG.get(), RedEyedSpottedFrogModel.LAYER, RedEyedSpottedFrogModel::new);
        CreatureItemRenderer.register(CruiseEntities.PURPLE_POISON_FROG.get(), RedEyedSpottedFrogModel.LAYER, RedEyedSpottedFrogModel::new);
        CreatureItemRenderer.register(CruiseEntities.LANTERN_FIREFLY.get(), SpiritFireflyModel.LAYER, SpiritFireflyModel::new);
        CreatureItemRenderer.register(CruiseEntities.LIGHTBULB_FIREFLY.get(), SpiritFireflyModel.LAYER, SpiritFireflyModel::new);
        CreatureItemRenderer.register(CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY.get(), SwallowtailButterflyModel.LAYER, SwallowtailButterflyModel::new);

        // The world renderers for these creatures use the same shared models and are told apart
        // only by texture; for example, texture("oil_stain_frog") gives
        // inocruise:textures/models/oil_stain_frog.png.
        event.registerEntityRenderer(CruiseEntities.OIL_STAIN_FROG.get(),
                ctx -> new CatchableCreatureRenderer<OilStainFrogEntity, RedEyedSpottedFrogModel<OilStainFrogEntity>>(ctx,
                        new RedEyedSpottedFrogModel<>(ctx.m_174023_(RedEyedSpottedFrogModel.LAYER)), 0.12f,
                        texture("oil_stain_frog")) {
                    @Override
                    protected void m_7546_(OilStainFrogEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(TREE_FROG_SCALE, TREE_FROG_SCALE, TREE_FROG_SCALE);
                    }
                });
        // The purple poison frog is identical to the oil stain frog renderer apart from its
        // texture, including the 0.12f shadow and TREE_FROG_SCALE.
        event.registerEntityRenderer(CruiseEntities.PURPLE_POISON_FROG.get(),
                ctx -> new CatchableCreatureRenderer<PurplePoisonFrogEntity, RedEyedSpottedFrogModel<PurplePoisonFrogEntity>>(ctx,
                        new RedEyedSpottedFrogModel<>(ctx.m_174023_(RedEyedSpottedFrogModel.LAYER)), 0.12f,
                        texture("purple_poison_frog")) {
                    @Override
                    protected void m_7546_(PurplePoisonFrogEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(TREE_FROG_SCALE, TREE_FROG_SCALE, TREE_FROG_SCALE);
                    }
                });
        // The three fireflies override both m_7546_ and m_6086_, while every other creature here
        // overrides only m_7546_.
        event.registerEntityRenderer(CruiseEntities.LANTERN_FIREFLY.get(),
                ctx -> new CatchableCreatureRenderer<LanternFireflyEntity, SpiritFireflyModel<LanternFireflyEntity>>(ctx,
                        new SpiritFireflyModel<>(ctx.m_174023_(SpiritFireflyModel.LAYER)), 0.1f,
                        texture("lantern_firefly")) {
                    @Override
                    protected void m_7546_(LanternFireflyEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }

                    // Fireflies always render at full block light.
                    @Override
                    protected int m_6086_(LanternFireflyEntity entity, BlockPos pos) {
                        return 15;
                    }
                });
        event.registerEntityRenderer(CruiseEntities.LIGHTBULB_FIREFLY.get(),
                ctx -> new CatchableCreatureRenderer<LightbulbFireflyEntity, SpiritFireflyModel<LightbulbFireflyEntity>>(ctx,
                        new SpiritFireflyModel<>(ctx.m_174023_(SpiritFireflyModel.LAYER)), 0.1f,
                        texture("lightbulb_firefly")) {
                    @Override
                    protected void m_7546_(LightbulbFireflyEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }

                    // This override returns the same constant 15 as the lantern firefly's, and the
                    // entity and position arguments are never read.
                    @Override
                    protected int m_6086_(LightbulbFireflyEntity entity, BlockPos pos) {
                        return 15;
                    }
                });
        // This butterfly borrows the swallowtail model but scales by SWAMP_BUTTERFLY_SCALE (0.5f),
        // while the swallowtail's own renderer uses 0.45f. At the same model size, the doze
        // butterfly is drawn about 1.11 times larger.
        event.registerEntityRenderer(CruiseEntities.DOZE_EVIL_EYE_BUTTERFLY.get(),
                ctx -> new CatchableCreatureRenderer<DozeEvilEyeButterflyEntity, SwallowtailButterflyModel<DozeEvilEyeButterflyEntity>>(ctx,
                        new SwallowtailButterflyModel<>(ctx.m_174023_(SwallowtailButterflyModel.LAYER)), 0.1f,
                        texture("doze_evil_eye_butterfly")) {
                    @Override
                    protected void m_7546_(DozeEvilEyeButterflyEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE);
                    }
                });

        // The jungle lizard matches the rock and horned icicle lizards in model, shadow radius and
        // scale, differing only in texture.
        event.registerEntityRenderer(CruiseEntities.JUNGLE_LIZARD.get(),
                ctx -> new CatchableCreatureRenderer<JungleLizardEntity, RockLizardModel<JungleLizardEntity>>(ctx,
                        new RockLizardModel<>(ctx.m_174023_(RockLizardModel.LAYER)), 0.15f,
                        texture("jungle_lizard")) {
                    @Override
                    protected void m_7546_(JungleLizardEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(LIZARD_SCALE, LIZARD_SCALE, LIZARD_SCALE);
                    }
                });
        // The hidden forest bee scales by FIREFLY_SCALE but has no m_6086_ override, so unlike the
        // fireflies it keeps the light level of its surroundings.
        event.registerEntityRenderer(CruiseEntities.HIDDEN_FOREST_BEE.get(),
                ctx -> new CatchableCreatureRenderer<HiddenForestBeeEntity, HiddenForestBeeModel<HiddenForestBeeEntity>>(ctx,
                        new HiddenForestBeeModel<>(ctx.m_174023_(HiddenForestBeeModel.LAYER)), 0.1f,
                        texture("hidden_forest_bee")) {
                    @Override
                    protected void m_7546_(HiddenForestBeeEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }
                });
        // The umbrella frog has its own model and layer but shares TREE_FROG_SCALE with the frogs
        // built on the red-eyed spotted frog model.
        event.registerEntityRenderer(CruiseEntities.UMBRELLA_FROG.get(),
                ctx -> new CatchableCreatureRenderer<UmbrellaFrogEntity, UmbrellaFrogModel<UmbrellaFrogEntity>>(ctx,
                        new UmbrellaFrogModel<>(ctx.m_174023_(UmbrellaFrogModel.LAYER)), 0.12f,
                        texture("umbrella_frog")) {
                    @Override
                    protected void m_7546_(UmbrellaFrogEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(TREE_FROG_SCALE, TREE_FROG_SCALE, TREE_FROG_SCALE);
                    }
                });

        // The atlas beetle uses FIREFLY_SCALE rather than HERCULES_BEETLE_SCALE, though both hold
        // 0.35f; only a change to the firefly constant affects it.
        event.registerEntityRenderer(CruiseEntities.ATLAS_BEETLE.get(),
                ctx -> new CatchableCreatureRenderer<AtlasBeetleEntity, AtlasBeetleModel<AtlasBeetleEntity>>(ctx,
                        new AtlasBeetleModel<>(ctx.m_174023_(AtlasBeetleModel.LAYER)), 0.12f,
                        texture("atlas_beetle")) {
                    @Override
                    protected void m_7546_(AtlasBeetleEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }
                });
        // The antlion lacewing is one of three users of DESERT_CREATURE_SCALE, with a 0.15f shadow
        // radius.
        event.registerEntityRenderer(CruiseEntities.ANTLION_LACEWING.get(),
                ctx -> new CatchableCreatureRenderer<AntlionLacewingEntity, AntlionLacewingModel<AntlionLacewingEntity>>(ctx,
                        new AntlionLacewingModel<>(ctx.m_174023_(AntlionLacewingModel.LAYER)), 0.15f,
                        texture("antlion_lacewing")) {
                    @Override
                    protected void m_7546_(AntlionLacewingEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE);
                    }
                });
        // The tree frog shares the red-eyed spotted frog model but scales by TREE_FROG_SCALE, not
        // by that frog's literal 0.45f.
        event.registerEntityRenderer(CruiseEntities.TREE_FROG.get(),
                ctx -> new CatchableCreatureRenderer<TreeFrogEntity, RedEyedSpottedFrogModel<TreeFrogEntity>>(ctx,
                        new RedEyedSpottedFrogModel<>(ctx.m_174023_(RedEyedSpottedFrogModel.LAYER)), 0.12f,
                        texture("tree_frog")) {
                    @Override
                    protected void m_7546_(TreeFrogEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(TREE_FROG_SCALE, TREE_FROG_SCALE, TREE_FROG_SCALE);
                    }
                });
        // The crossbone butterfly and giant devil hand moth both use SWAMP_BUTTERFLY_SCALE and a
        // 0.1f shadow radius, each with its own model.
        event.registerEntityRenderer(CruiseEntities.CROSSBONE_BUTTERFLY.get(),
                ctx -> new CatchableCreatureRenderer<CrossboneButterflyEntity, CrossboneButterflyModel<CrossboneButterflyEntity>>(ctx,
                        new CrossboneButterflyModel<>(ctx.m_174023_(CrossboneButterflyModel.LAYER)), 0.1f,
                        texture("crossbone_butterfly")) {
                    @Override
                    protected void m_7546_(CrossboneButterflyEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE);
                    }
                });
        event.registerEntityRenderer(CruiseEntities.GIANT_DEVIL_HAND_MOTH.get(),
                ctx -> new CatchableCreatureRenderer<GiantDevilHandMothEntity, GiantDevilHandMothModel<GiantDevilHandMothEntity>>(ctx,
                        new GiantDevilHandMothModel<>(ctx.m_174023_(GiantDevilHandMothModel.LAYER)), 0.1f,
                        texture("giant_devil_hand_moth")) {
                    @Override
                    protected void m_7546_(GiantDevilHandMothEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE, SWAMP_BUTTERFLY_SCALE);
                    }
                });

        // The literal 0.45f here is tied to no constant. TREE_FROG_SCALE (0.36f), used by the
        // other frogs on this model, draws them at 0.36 / 0.45 = 0.8 times this frog's size.
        event.registerEntityRenderer(CruiseEntities.RED_EYED_SPOTTED_FROG.get(),
                ctx -> new CatchableCreatureRenderer<RedEyedSpottedFrogEntity, RedEyedSpottedFrogModel<RedEyedSpottedFrogEntity>>(ctx,
                        new RedEyedSpottedFrogModel<>(ctx.m_174023_(RedEyedSpottedFrogModel.LAYER)), 0.1f,
                        texture("red_eyed_spotted_frog")) {
                    @Override
                    protected void m_7546_(RedEyedSpottedFrogEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(0.45f, 0.45f, 0.45f);
                    }
                });
        // The spirit firefly is the frog-free source model for both other fireflies, and it also
        // gets the fixed light value below.
        event.registerEntityRenderer(CruiseEntities.SPIRIT_FIREFLY.get(),
                ctx -> new CatchableCreatureRenderer<SpiritFireflyEntity, SpiritFireflyModel<SpiritFireflyEntity>>(ctx,
                        new SpiritFireflyModel<>(ctx.m_174023_(SpiritFireflyModel.LAYER)), 0.1f,
                        texture("spirit_firefly")) {
                    @Override
                    protected void m_7546_(SpiritFireflyEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }

                    // The fixed light value ignores the entity and block position, like the other
                    // two firefly renderers.
                    @Override
                    protected int m_6086_(SpiritFireflyEntity entity, BlockPos pos) {
                        return 15;
                    }
                });
        // The lightning beetle uses FIREFLY_SCALE and has no light override, so it is lit by its
        // surroundings.
        event.registerEntityRenderer(CruiseEntities.LIGHTNING_BEETLE.get(),
                ctx -> new CatchableCreatureRenderer<LightningBeetleEntity, LightningBeetleModel<LightningBeetleEntity>>(ctx,
                        new LightningBeetleModel<>(ctx.m_174023_(LightningBeetleModel.LAYER)), 0.12f,
                        texture("lightning_beetle")) {
                    @Override
                    protected void m_7546_(LightningBeetleEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(FIREFLY_SCALE, FIREFLY_SCALE, FIREFLY_SCALE);
                    }
                });
        // The thunder spider shares DESERT_CREATURE_SCALE with the tempest mouse and antlion
        // lacewing.
        event.registerEntityRenderer(CruiseEntities.THUNDER_SPIDER.get(),
                ctx -> new CatchableCreatureRenderer<ThunderSpiderEntity, ThunderSpiderModel<ThunderSpiderEntity>>(ctx,
                        new ThunderSpiderModel<>(ctx.m_174023_(ThunderSpiderModel.LAYER)), 0.15f,
                        texture("thunder_spider")) {
                    @Override
                    protected void m_7546_(ThunderSpiderEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE);
                    }
                });
        // The phoenix has its own model and the only PHOENIX_SCALE use, with a 0.1f shadow radius.
        event.registerEntityRenderer(CruiseEntities.RAINBOW_PHOENIX.get(),
                ctx -> new CatchableCreatureRenderer<RainbowPhoenixEntity, RainbowPhoenixModel<RainbowPhoenixEntity>>(ctx,
                        new RainbowPhoenixModel<>(ctx.m_174023_(RainbowPhoenixModel.LAYER)), 0.1f,
                        texture("rainbow_phoenix")) {
                    @Override
                    protected void m_7546_(RainbowPhoenixEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(PHOENIX_SCALE, PHOENIX_SCALE, PHOENIX_SCALE);
                    }
                });

        // Two textures, hercules_beetle and golden_hercules, are passed to the
        // CatchableCreatureRenderer constructor; every other creature except the swallowtail
        // passes one.
        event.registerEntityRenderer(CruiseEntities.HERCULES_BEETLE.get(),
                ctx -> new CatchableCreatureRenderer<HerculesBeetleEntity, HerculesBeetleModel<HerculesBeetleEntity>>(ctx,
                        new HerculesBeetleModel<>(ctx.m_174023_(HerculesBeetleModel.LAYER)), 0.12f,
                        texture("hercules_beetle"), texture("golden_hercules")) {
                    @Override
                    protected void m_7546_(HerculesBeetleEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE);
                    }
                });
        // The mole's 0.2f shadow radius, shared with the seagull, is second only to the penguin's.
        event.registerEntityRenderer(CruiseEntities.MOLE.get(),
                ctx -> new CatchableCreatureRenderer<MoleEntity, MoleModel<MoleEntity>>(ctx,
                        new MoleModel<>(ctx.m_174023_(MoleModel.LAYER)), 0.2f, texture("mole")) {
                    @Override
                    protected void m_7546_(MoleEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(MOLE_SCALE, MOLE_SCALE, MOLE_SCALE);
                    }
                });
        // The doctor hornet is the sole user of DOCTOR_HORNET_SCALE, with a 0.1f shadow radius.
        event.registerEntityRenderer(CruiseEntities.DOCTOR_HORNET.get(),
                ctx -> new CatchableCreatureRenderer<DoctorHornetEntity, DoctorHornetModel<DoctorHornetEntity>>(ctx,
                        new DoctorHornetModel<>(ctx.m_174023_(DoctorHornetModel.LAYER)), 0.1f,
                        texture("doctor_hornet")) {
                    @Override
                    protected void m_7546_(DoctorHornetEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(DOCTOR_HORNET_SCALE, DOCTOR_HORNET_SCALE, DOCTOR_HORNET_SCALE);
                    }
                });
        // The seagull is the sole user of SEAGULL_SCALE, with a 0.2f shadow radius.
        event.registerEntityRenderer(CruiseEntities.SEAGULL.get(),
                ctx -> new CatchableCreatureRenderer<SeagullEntity, SeagullModel<SeagullEntity>>(ctx,
                        new SeagullModel<>(ctx.m_174023_(SeagullModel.LAYER)), 0.2f, texture("seagull")) {
                    @Override
                    protected void m_7546_(SeagullEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(SEAGULL_SCALE, SEAGULL_SCALE, SEAGULL_SCALE);
                    }
                });
        // The fire hercules shares the hercules beetle model, layer, shadow radius and scale, but
        // passes the single texture fire_hercules.
        event.registerEntityRenderer(CruiseEntities.FIRE_HERCULES.get(),
                ctx -> new CatchableCreatureRenderer<FireHerculesEntity, HerculesBeetleModel<FireHerculesEntity>>(ctx,
                        new HerculesBeetleModel<>(ctx.m_174023_(HerculesBeetleModel.LAYER)), 0.12f,
                        texture("fire_hercules")) {
                    @Override
                    protected void m_7546_(FireHerculesEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE, HERCULES_BEETLE_SCALE);
                    }
                });

        // The tempest mouse has its own model and layer and scales by DESERT_CREATURE_SCALE.
        event.registerEntityRenderer(CruiseEntities.TEMPEST_MOUSE.get(),
                ctx -> new CatchableCreatureRenderer<TempestMouseEntity, TempestMouseModel<TempestMouseEntity>>(ctx,
                        new TempestMouseModel<>(ctx.m_174023_(TempestMouseModel.LAYER)), 0.15f,
                        texture("tempest_mouse")) {
                    @Override
                    protected void m_7546_(TempestMouseEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE, DESERT_CREATURE_SCALE);
                    }
                });
        // Two textures, swallowtail_butterfly and invisible_swallowtail, are given to the
        // renderer, as for the hercules beetle.
        event.registerEntityRenderer(CruiseEntities.SWALLOWTAIL_BUTTERFLY.get(),
                ctx -> new CatchableCreatureRenderer<SwallowtailButterflyEntity, SwallowtailButterflyModel<SwallowtailButterflyEntity>>(ctx,
                        new SwallowtailButterflyModel<>(ctx.m_174023_(SwallowtailButterflyModel.LAYER)), 0.1f,
                        texture("swallowtail_butterfly"), texture("invisible_swallowtail")) {
                    @Override
                    protected void m_7546_(SwallowtailButterflyEntity entity, PoseStack poseStack, float partialTicks) {
                        // This literal 0.45f matches DESERT_CREATURE_SCALE and MOLE_SCALE in value
                        // but follows neither constant.
                        poseStack.m_85841_(0.45f, 0.45f, 0.45f);
                    }
                });
        // The clawed scorpion's literal 0.45f equals DESERT_CREATURE_SCALE, but unlike the other
        // desert creatures it is not tied to that constant.
        event.registerEntityRenderer(CruiseEntities.CLAWED_SCORPION.get(),
                ctx -> new CatchableCreatureRenderer<ClawedScorpionEntity, ClawedScorpionModel<ClawedScorpionEntity>>(ctx,
                        new ClawedScorpionModel<>(ctx.m_174023_(ClawedScorpionModel.LAYER)), 0.15f,
                        texture("clawed_scorpion")) {
                    @Override
                    protected void m_7546_(ClawedScorpionEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(0.45f, 0.45f, 0.45f);
                    }
                });
        // The rock lizard is the owner of the model and layer that the jungle and horned icicle
        // lizards reuse.
        event.registerEntityRenderer(CruiseEntities.ROCK_LIZARD.get(),
                ctx -> new CatchableCreatureRenderer<RockLizardEntity, RockLizardModel<RockLizardEntity>>(ctx,
                        new RockLizardModel<>(ctx.m_174023_(RockLizardModel.LAYER)), 0.15f,
                        texture("rock_lizard")) {
                    @Override
                    protected void m_7546_(RockLizardEntity entity, PoseStack poseStack, float partialTicks) {
                        poseStack.m_85841_(LIZARD_SCALE, LIZARD_SCALE, LIZARD_SCALE);
                    }
                });
    }

    /**
     * Builds an inocruise-namespaced path under textures/models with a .png suffix;
     * texture("mole") yields inocruise:textures/models/mole.png. The name is concatenated as
     * given, so ResourceLocation rejects it if it holds characters not allowed in a path.
     */
    private static ResourceLocation texture(String name) {
        return new ResourceLocation("inocruise", "textures/models/" + name + ".png");
    }
}
