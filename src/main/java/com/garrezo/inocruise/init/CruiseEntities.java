/*
 * Declares each of the mod's entity types as a RegistryObject through
 * CruiseRegistry.registerEntityType, then hands those same objects to two Forge mod-bus events.
 * Each field pairs a display label with a supplier lambda that builds the EntityType. The builder
 * comes either from a raw EntityType.Builder or from an AkumaRegistry helper for projectiles and
 * mobs. Initializing the class runs every registration. After that, attributes gives an attribute
 * set to every mob-built type (all createMobType types plus SEA_KING), and spawnPlacements gives a
 * placement rule to every AMBIENT type. Both handlers call get() on the fields, so they depend on
 * registration having run before those events fire.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.util.AkumaRegistry;
import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.distress.ShipCaptainEntity;
import com.garrezo.inocruise.economy.AntiquarianEntity;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.HuntingMerchantEntity;
import com.garrezo.inocruise.economy.MaterialsTraderEntity;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.ShipMerchantEntity;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.economy.TravellingMusicianEntity;
import com.garrezo.inocruise.economy.ship.BoatswainEntity;
import com.garrezo.inocruise.economy.ship.DeckhandEntity;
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
import com.garrezo.inocruise.entities.HarpoonProjectile;
import com.garrezo.inocruise.entities.HerculesBeetleEntity;
import com.garrezo.inocruise.entities.HiddenForestBeeEntity;
import com.garrezo.inocruise.entities.HornedIcicleLizardEntity;
import com.garrezo.inocruise.entities.HullBoatEntity;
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
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.entities.SpiritFireflyEntity;
import com.garrezo.inocruise.entities.SwallowtailButterflyEntity;
import com.garrezo.inocruise.entities.TempestMouseEntity;
import com.garrezo.inocruise.entities.ThrownAxeProjectile;
import com.garrezo.inocruise.entities.ThrownFlaskProjectile;
import com.garrezo.inocruise.entities.ThrownNailsProjectile;
import com.garrezo.inocruise.entities.ThrownNetProjectile;
import com.garrezo.inocruise.entities.ThrownRockProjectile;
import com.garrezo.inocruise.entities.ThrownSpiceProjectile;
import com.garrezo.inocruise.entities.ThunderSpiderEntity;
import com.garrezo.inocruise.entities.TreeFrogEntity;
import com.garrezo.inocruise.entities.UmbrellaFrogEntity;
import com.garrezo.inocruise.music.PianoSeat;
import com.garrezo.inocruise.restaurant.ChairSeat;
import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.restaurant.RestaurantPersonEntity;
import com.garrezo.inocruise.restaurant.RestaurantStewardEntity;
import com.garrezo.inocruise.tournament.TournamentJudgeEntity;
import com.garrezo.inocruise.util.CruiseRegistry;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.RevolutionaryFighters;
import com.garrezo.inocruise.village.VillageDoctorEntity;
import com.garrezo.inocruise.village.WanoSwordsmithEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.entities.mobs.BruteEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.CaptainEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.GruntEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CruiseEntities {

    // Hull Boat
    public static final RegistryObject<EntityType<HullBoatEntity>> HULL_BOAT = CruiseRegistry.registerEntityType("Hull Boat",
            () -> EntityType.Builder.<HullBoatEntity>m_20704_(HullBoatEntity::new, MobCategory.MISC)
                    .m_20699_(1.375F, 0.5625F).m_20702_(10)
                    .m_20712_("inocruise:hull_boat"));

    // Piano seat
    public static final RegistryObject<EntityType<PianoSeat>> PIANO_SEAT = CruiseRegistry.registerEntityType("Piano Seat",
            () -> EntityType.Builder.<PianoSeat>m_20704_(PianoSeat::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.2F).m_20698_().m_20702_(8)
                    .m_20712_("inocruise:piano_seat"));

    // Harpoon projectile
    public static final RegistryObject<EntityType<HarpoonProjectile>> HARPOON = CruiseRegistry.registerEntityType("Harpoon",
            () -> AkumaRegistry.createProjectileType(HarpoonProjectile::new)
                    .m_20699_(0.5F, 0.5F)
                    .m_20712_("inocruise:harpoon"));

    /**
     * Projectile types from AkumaRegistry.createProjectileType take no MobCategory argument here,
     * only a float pair and the id. Every projectile field from HARPOON to THROWN_AXE has this
     * shape, and none of them appears in attributes or spawnPlacements.
     */
    public static final RegistryObject<EntityType<ThrownNetProjectile>> THROWN_NET = CruiseRegistry.registerEntityType("Thrown Net",
            () -> AkumaRegistry.createProjectileType(ThrownNetProjectile::new)
                    .m_20699_(0.6F, 0.6F).m_20712_("inocruise:thrown_net"));

    /**
     * Uses the smallest float pair of the projectiles, 0.3F twice. The other projectiles here
     * range from 0.4F to 0.6F.
     */
    public static final RegistryObject<EntityType<ThrownNailsProjectile>> THROWN_NAILS = CruiseRegistry.registerEntityType("Thrown Nails",
            () -> AkumaRegistry.createProjectileType(ThrownNailsProjectile::new)
                    .m_20699_(0.3F, 0.3F).m_20712_("inocruise:thrown_nails"));

    /**
     * THROWN_FLASK and THROWN_SPICE share the 0.4F pair, but each builder call is separate, so
     * editing one leaves the other unchanged.
     */
    public static final RegistryObject<EntityType<ThrownFlaskProjectile>> THROWN_FLASK = CruiseRegistry.registerEntityType("Thrown Flask",
            () -> AkumaRegistry.createProjectileType(ThrownFlaskProjectile::new)
                    .m_20699_(0.4F, 0.4F).m_20712_("inocruise:thrown_flask"));

    public static final RegistryObject<EntityType<ThrownSpiceProjectile>> THROWN_SPICE = CruiseRegistry.registerEntityType("Thrown Spice",
            () -> AkumaRegistry.createProjectileType(ThrownSpiceProjectile::new)
                    .m_20699_(0.4F, 0.4F).m_20712_("inocruise:thrown_spice"));

    /**
     * THROWN_ROCK, THROWN_AXE and HARPOON all pass 0.5F twice to m_20699_.
     */
    public static final RegistryObject<EntityType<ThrownRockProjectile>> THROWN_ROCK = CruiseRegistry.registerEntityType("Thrown Rock",
            () -> AkumaRegistry.createProjectileType(ThrownRockProjectile::new)
                    .m_20699_(0.5F, 0.5F).m_20712_("inocruise:thrown_rock"));

    public static final RegistryObject<EntityType<ThrownAxeProjectile>> THROWN_AXE = CruiseRegistry.registerEntityType("Thrown Axe",
            () -> AkumaRegistry.createProjectileType(ThrownAxeProjectile::new)
                    .m_20699_(0.5F, 0.5F).m_20712_("inocruise:thrown_axe"));

    /**
     * Built from a raw EntityType.Builder in MISC rather than through createProjectileType. It is
     * the only type in this class that calls m_20717_, here with 10, and its m_20702_ argument of
     * 4 is the lowest in the file. It receives neither attributes nor a spawn rule below.
     */
    public static final RegistryObject<EntityType<ChemistBall>> CHEMIST_BALL = CruiseRegistry.registerEntityType("Chemist Ball",
            () -> EntityType.Builder.<ChemistBall>m_20704_(ChemistBall::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10)
                    .m_20712_("inocruise:chemist_ball"));

    /**
     * First of the AMBIENT mobs, all of which are built with createMobType and m_20702_(8). Each
     * AMBIENT type has one entry in attributes and one in spawnPlacements. A new ambient type with
     * no line in either method gets no attributes or no placement rule from this class.
     */
    public static final RegistryObject<EntityType<HerculesBeetleEntity>> HERCULES_BEETLE = CruiseRegistry.registerEntityType("Hercules Beetle",
            () -> AkumaRegistry.createMobType(HerculesBeetleEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:hercules_beetle"));

    /**
     * The second float here, 0.55F, is the highest second value among the AMBIENT types. SEAGULL
     * and FLYING_PENGUIN come next with 0.5F.
     */
    public static final RegistryObject<EntityType<MoleEntity>> MOLE = CruiseRegistry.registerEntityType("Mole",
            () -> AkumaRegistry.createMobType(MoleEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.55F).m_20702_(8)
                    .m_20712_("inocruise:mole"));

    /**
     * One of the few ambient types whose spawn rule is its own class method,
     * DoctorHornetEntity::checkSpawnRules, and not a shared or inline check.
     */
    public static final RegistryObject<EntityType<DoctorHornetEntity>> DOCTOR_HORNET = CruiseRegistry.registerEntityType("Doctor Hornet",
            () -> AkumaRegistry.createMobType(DoctorHornetEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:doctor_hornet"));

    /**
     * Unlike most ambient types, it is placed with NO_RESTRICTIONS, and its rule in
     * spawnPlacements joins two tests with ||.
     */
    public static final RegistryObject<EntityType<SeagullEntity>> SEAGULL = CruiseRegistry.registerEntityType("Seagull",
            () -> AkumaRegistry.createMobType(SeagullEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.5F).m_20702_(8)
                    .m_20712_("inocruise:seagull"));

    public static final RegistryObject<EntityType<TempestMouseEntity>> TEMPEST_MOUSE = CruiseRegistry.registerEntityType("Tempest Mouse",
            () -> AkumaRegistry.createMobType(TempestMouseEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.35F).m_20702_(8)
                    .m_20712_("inocruise:tempest_mouse"));

    /**
     * Its second float, 0.2F, is the lowest second value among the AMBIENT types.
     */
    public static final RegistryObject<EntityType<SwallowtailButterflyEntity>> SWALLOWTAIL_BUTTERFLY = CruiseRegistry.registerEntityType("Swallowtail Butterfly",
            () -> AkumaRegistry.createMobType(SwallowtailButterflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.2F).m_20702_(8)
                    .m_20712_("inocruise:swallowtail_butterfly"));

    /**
     * Shares its float pair with HERCULES_BEETLE, but spawns through
     * FireHerculesEntity::checkFireSpawnRules. It does not use the HerculesBeetleEntity rule that
     * ATLAS_BEETLE and ICE_STAG_BEETLE reuse.
     */
    public static final RegistryObject<EntityType<FireHerculesEntity>> FIRE_HERCULES = CruiseRegistry.registerEntityType("Fire Hercules",
            () -> AkumaRegistry.createMobType(FireHerculesEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:fire_hercules"));

    public static final RegistryObject<EntityType<ClawedScorpionEntity>> CLAWED_SCORPION = CruiseRegistry.registerEntityType("Clawed Scorpion",
            () -> AkumaRegistry.createMobType(ClawedScorpionEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:clawed_scorpion"));

    public static final RegistryObject<EntityType<RockLizardEntity>> ROCK_LIZARD = CruiseRegistry.registerEntityType("Rock Lizard",
            () -> AkumaRegistry.createMobType(RockLizardEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:rock_lizard"));

    /**
     * Spawn placement uses LightningBeetleEntity::checkLightningSpawnRules, a rule no other type
     * here shares.
     */
    public static final RegistryObject<EntityType<LightningBeetleEntity>> LIGHTNING_BEETLE = CruiseRegistry.registerEntityType("Lightning Beetle",
            () -> AkumaRegistry.createMobType(LightningBeetleEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:lightning_beetle"));

    /**
     * Uses 0.45F as its first float. Only GIANT_DEVIL_HAND_MOTH and A_CLASS_TOAD use that value
     * among the ambient types.
     */
    public static final RegistryObject<EntityType<ThunderSpiderEntity>> THUNDER_SPIDER = CruiseRegistry.registerEntityType("Thunder Spider",
            () -> AkumaRegistry.createMobType(ThunderSpiderEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.45F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:thunder_spider"));

    /**
     * Placed with NO_RESTRICTIONS. Its predicate tries SkySpawns.onSolidGround first and falls
     * back to a block-state test.
     */
    public static final RegistryObject<EntityType<RainbowPhoenixEntity>> RAINBOW_PHOENIX = CruiseRegistry.registerEntityType("Rainbow Phoenix",
            () -> AkumaRegistry.createMobType(RainbowPhoenixEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:rainbow_phoenix"));

    /**
     * CROSSBONE_BUTTERFLY and GIANT_DEVIL_HAND_MOTH share SwampPerches::checkSpawnRules, so one
     * edit to that method moves both.
     */
    public static final RegistryObject<EntityType<CrossboneButterflyEntity>> CROSSBONE_BUTTERFLY = CruiseRegistry.registerEntityType("Crossbone Butterfly",
            () -> AkumaRegistry.createMobType(CrossboneButterflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:crossbone_butterfly"));

    public static final RegistryObject<EntityType<GiantDevilHandMothEntity>> GIANT_DEVIL_HAND_MOTH = CruiseRegistry.registerEntityType("Giant Devil Hand Moth",
            () -> AkumaRegistry.createMobType(GiantDevilHandMothEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.45F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:giant_devil_hand_moth"));

    public static final RegistryObject<EntityType<RedEyedSpottedFrogEntity>> RED_EYED_SPOTTED_FROG = CruiseRegistry.registerEntityType("Red Eyed Spotted Frog",
            () -> AkumaRegistry.createMobType(RedEyedSpottedFrogEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:red_eyed_spotted_frog"));

    /**
     * Declared among the earlier ambient fields, but its spawn registration is the last call in
     * spawnPlacements.
     */
    public static final RegistryObject<EntityType<SpiritFireflyEntity>> SPIRIT_FIREFLY = CruiseRegistry.registerEntityType("Spirit Firefly",
            () -> AkumaRegistry.createMobType(SpiritFireflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.3F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:spirit_firefly"));

    /**
     * Has no spawn predicate of its own here. It reuses HerculesBeetleEntity::checkSpawnRules.
     */
    public static final RegistryObject<EntityType<AtlasBeetleEntity>> ATLAS_BEETLE = CruiseRegistry.registerEntityType("Atlas Beetle",
            () -> AkumaRegistry.createMobType(AtlasBeetleEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:atlas_beetle"));

    public static final RegistryObject<EntityType<AntlionLacewingEntity>> ANTLION_LACEWING = CruiseRegistry.registerEntityType("Antlion Lacewing",
            () -> AkumaRegistry.createMobType(AntlionLacewingEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:antlion_lacewing"));

    public static final RegistryObject<EntityType<TreeFrogEntity>> TREE_FROG = CruiseRegistry.registerEntityType("Tree Frog",
            () -> AkumaRegistry.createMobType(TreeFrogEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:tree_frog"));

    public static final RegistryObject<EntityType<JungleLizardEntity>> JUNGLE_LIZARD = CruiseRegistry.registerEntityType("Jungle Lizard",
            () -> AkumaRegistry.createMobType(JungleLizardEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:jungle_lizard"));

    public static final RegistryObject<EntityType<HiddenForestBeeEntity>> HIDDEN_FOREST_BEE = CruiseRegistry.registerEntityType("Hidden Forest Bee",
            () -> AkumaRegistry.createMobType(HiddenForestBeeEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:hidden_forest_bee"));

    /**
     * UMBRELLA_FROG is the only frog with 0.35F twice. The other frog fields use 0.35F or 0.4F
     * with 0.3F.
     */
    public static final RegistryObject<EntityType<UmbrellaFrogEntity>> UMBRELLA_FROG = CruiseRegistry.registerEntityType("Umbrella Frog",
            () -> AkumaRegistry.createMobType(UmbrellaFrogEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.35F).m_20702_(8)
                    .m_20712_("inocruise:umbrella_frog"));

    /**
     * OIL_STAIN_FROG, PURPLE_POISON_FROG, HORNED_ICICLE_LIZARD and A_CLASS_TOAD all spawn through
     * the same SkySpawns.onSolidGround lambda shape below.
     */
    public static final RegistryObject<EntityType<OilStainFrogEntity>> OIL_STAIN_FROG = CruiseRegistry.registerEntityType("Oil Stain Frog",
            () -> AkumaRegistry.createMobType(OilStainFrogEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:oil_stain_frog"));

    public static final RegistryObject<EntityType<PurplePoisonFrogEntity>> PURPLE_POISON_FROG = CruiseRegistry.registerEntityType("Purple Poison Frog",
            () -> AkumaRegistry.createMobType(PurplePoisonFrogEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.35F, 0.3F).m_20702_(8)
                    .m_20712_("inocruise:purple_poison_frog"));

    /**
     * LANTERN_FIREFLY, LIGHTBULB_FIREFLY, SPIRIT_FIREFLY and DOZE_EVIL_EYE_BUTTERFLY share one
     * inline placement test on the block state at the spawn position itself.
     */
    public static final RegistryObject<EntityType<LanternFireflyEntity>> LANTERN_FIREFLY = CruiseRegistry.registerEntityType("Lantern Firefly",
            () -> AkumaRegistry.createMobType(LanternFireflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.3F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:lantern_firefly"));

    public static final RegistryObject<EntityType<LightbulbFireflyEntity>> LIGHTBULB_FIREFLY = CruiseRegistry.registerEntityType("Lightbulb Firefly",
            () -> AkumaRegistry.createMobType(LightbulbFireflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.3F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:lightbulb_firefly"));

    public static final RegistryObject<EntityType<DozeEvilEyeButterflyEntity>> DOZE_EVIL_EYE_BUTTERFLY = CruiseRegistry.registerEntityType("Doze Evil Eye Butterfly",
            () -> AkumaRegistry.createMobType(DozeEvilEyeButterflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:doze_evil_eye_butterfly"));

    public static final RegistryObject<EntityType<HornedIcicleLizardEntity>> HORNED_ICICLE_LIZARD = CruiseRegistry.registerEntityType("Horned Icicle Lizard",
            () -> AkumaRegistry.createMobType(HornedIcicleLizardEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:horned_icicle_lizard"));

    /**
     * Spawns through HerculesBeetleEntity::checkSpawnRules, the same method as HERCULES_BEETLE and
     * ATLAS_BEETLE.
     */
    public static final RegistryObject<EntityType<IceStagBeetleEntity>> ICE_STAG_BEETLE = CruiseRegistry.registerEntityType("Ice Stag Beetle",
            () -> AkumaRegistry.createMobType(IceStagBeetleEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.4F, 0.25F).m_20702_(8)
                    .m_20712_("inocruise:ice_stag_beetle"));

    /**
     * 0.5F twice is the largest float pair among the AMBIENT types. Its placement is
     * NO_RESTRICTIONS with a two-branch predicate.
     */
    public static final RegistryObject<EntityType<FlyingPenguinEntity>> FLYING_PENGUIN = CruiseRegistry.registerEntityType("Flying Penguin",
            () -> AkumaRegistry.createMobType(FlyingPenguinEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.5F, 0.5F).m_20702_(8)
                    .m_20712_("inocruise:flying_penguin"));

    /**
     * Float pair 0.45F, 0.4F. Spawns on the SkySpawns.onSolidGround check alone.
     */
    public static final RegistryObject<EntityType<AClassToadEntity>> A_CLASS_TOAD = CruiseRegistry.registerEntityType("A Class Toad",
            () -> AkumaRegistry.createMobType(AClassToadEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.45F, 0.4F).m_20702_(8)
                    .m_20712_("inocruise:a_class_toad"));

    /**
     * The only WATER_CREATURE here and the only type that calls m_20719_. Its 2.0F pair and
     * m_20702_(24) are the largest values in the file. It is built from a raw EntityType.Builder,
     * not createMobType, yet it still gets attributes below. spawnPlacements registers nothing for
     * it.
     */
    public static final RegistryObject<EntityType<SeaKingEntity>> SEA_KING = CruiseRegistry.registerEntityType("Sea King",
            () -> EntityType.Builder.<SeaKingEntity>m_20704_(SeaKingEntity::new, MobCategory.WATER_CREATURE)
                    .m_20699_(2.0F, 2.0F).m_20702_(24).m_20719_()
                    .m_20712_("inocruise:sea_king"));

    /**
     * The trader NPCs from here to SHIP_MERCHANT are MISC mobs with the shared 0.6F, 1.95F pair
     * and m_20702_(10). In attributes, all eight take TraderEntity.createAttributes() and not a
     * method of their own class.
     */
    public static final RegistryObject<EntityType<FishmongerEntity>> FISHMONGER = CruiseRegistry.registerEntityType("Fishmonger",
            () -> AkumaRegistry.createMobType(FishmongerEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:fishmonger"));

    public static final RegistryObject<EntityType<HuntingMerchantEntity>> HUNTING_MERCHANT = CruiseRegistry.registerEntityType("Hunting Merchant",
            () -> AkumaRegistry.createMobType(HuntingMerchantEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:hunting_merchant"));

    public static final RegistryObject<EntityType<TravellingCookEntity>> TRAVELLING_COOK = CruiseRegistry.registerEntityType("Travelling Cook",
            () -> AkumaRegistry.createMobType(TravellingCookEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:travelling_cook"));

    public static final RegistryObject<EntityType<ProspectorEntity>> PROSPECTOR = CruiseRegistry.registerEntityType("Prospector",
            () -> AkumaRegistry.createMobType(ProspectorEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:prospector"));

    public static final RegistryObject<EntityType<AntiquarianEntity>> ANTIQUARIAN = CruiseRegistry.registerEntityType("Antiquarian",
            () -> AkumaRegistry.createMobType(AntiquarianEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:antiquarian"));

    public static final RegistryObject<EntityType<MaterialsTraderEntity>> MATERIALS_TRADER = CruiseRegistry.registerEntityType("Materials Trader",
            () -> AkumaRegistry.createMobType(MaterialsTraderEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:materials_trader"));

    public static final RegistryObject<EntityType<TravellingMusicianEntity>> TRAVELLING_MUSICIAN = CruiseRegistry.registerEntityType("Travelling Musician",
            () -> AkumaRegistry.createMobType(TravellingMusicianEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:travelling_musician"));

    /**
     * Last of the eight trader fields that attributes feeds from TraderEntity.createAttributes().
     */
    public static final RegistryObject<EntityType<ShipMerchantEntity>> SHIP_MERCHANT = CruiseRegistry.registerEntityType("Ship Merchant",
            () -> AkumaRegistry.createMobType(ShipMerchantEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:ship_merchant"));

    // Crew NPCs
    public static final RegistryObject<EntityType<DeckhandEntity>> DECKHAND = CruiseRegistry.registerEntityType("Deckhand",
            () -> AkumaRegistry.createMobType(DeckhandEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:deckhand"));

    /**
     * Unlike the traders, DECKHAND and BOATSWAIN take attributes from their own createAttributes
     * methods.
     */
    public static final RegistryObject<EntityType<BoatswainEntity>> BOATSWAIN = CruiseRegistry.registerEntityType("Boatswain",
            () -> AkumaRegistry.createMobType(BoatswainEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:boatswain"));

    // Village Dwellers
    public static final RegistryObject<EntityType<CivilianEntity>> CIVILIAN = CruiseRegistry.registerEntityType("Civilian",
            () -> AkumaRegistry.createMobType(CivilianEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:civilian"));

    /**
     * Each village type, CIVILIAN, VILLAGE_DOCTOR and WANO_SWORDSMITH, gets its attributes from
     * its own class.
     */
    public static final RegistryObject<EntityType<VillageDoctorEntity>> VILLAGE_DOCTOR = CruiseRegistry.registerEntityType("Village Doctor",
            () -> AkumaRegistry.createMobType(VillageDoctorEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:village_doctor"));

    /**
     * Same MISC humanoid shape as the other NPCs: 0.6F, 1.95F and m_20702_(10).
     */
    public static final RegistryObject<EntityType<WanoSwordsmithEntity>> WANO_SWORDSMITH = CruiseRegistry.registerEntityType("Wano Swordsmith",
            () -> AkumaRegistry.createMobType(WanoSwordsmithEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:wano_swordsmith"));

    // Revolutionary Fighters
    public static final RegistryObject<EntityType<GruntEntity>> REVOLUTIONARY_GRUNT = CruiseRegistry.registerEntityType("Revolutionary Grunt",
            () -> AkumaRegistry.createMobType(RevolutionaryFighters::grunt, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:revolutionary_grunt"));

    /**
     * The factory is RevolutionaryFighters::brute, so the type is typed by the library's
     * BruteEntity. It is the only humanoid registered with 0.8F, 2.3F instead of 0.6F, 1.95F.
     */
    public static final RegistryObject<EntityType<BruteEntity>> REVOLUTIONARY_BRUTE = CruiseRegistry.registerEntityType("Revolutionary Brute",
            () -> AkumaRegistry.createMobType(RevolutionaryFighters::brute, MobCategory.MISC)
                    .m_20699_(0.8F, 2.3F).m_20702_(10)
                    .m_20712_("inocruise:revolutionary_brute"));

    /**
     * Typed by the library's CaptainEntity, and attributes uses CaptainEntity.createAttributes().
     * The attribute set therefore follows that library class, while RevolutionaryFighters supplies
     * only the factory.
     */
    public static final RegistryObject<EntityType<CaptainEntity>> REVOLUTIONARY_CAPTAIN = CruiseRegistry.registerEntityType("Revolutionary Captain",
            () -> AkumaRegistry.createMobType(RevolutionaryFighters::captain, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:revolutionary_captain"));

    // Ship Captains
    public static final RegistryObject<EntityType<ShipCaptainEntity>> SHIP_CAPTAIN = CruiseRegistry.registerEntityType("Ship Captain",
            () -> AkumaRegistry.createMobType(ShipCaptainEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:ship_captain"));

    // Tournament Judges
    public static final RegistryObject<EntityType<TournamentJudgeEntity>> TOURNAMENT_JUDGE = CruiseRegistry.registerEntityType("Tournament Judge",
            () -> AkumaRegistry.createMobType(TournamentJudgeEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:tournament_judge"));

    // Restaurant entities
    public static final RegistryObject<EntityType<RestaurantStewardEntity>> RESTAURANT_STEWARD = CruiseRegistry.registerEntityType("Restaurant Steward",
            () -> AkumaRegistry.createMobType(RestaurantStewardEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:restaurant_steward"));

    /**
     * RESTAURANT_PERSON and HEAD_CHEF have attribute methods of their own. RESTAURANT_STEWARD,
     * declared above them, shares the trader set instead.
     */
    public static final RegistryObject<EntityType<RestaurantPersonEntity>> RESTAURANT_PERSON = CruiseRegistry.registerEntityType("Restaurant Person",
            () -> AkumaRegistry.createMobType(RestaurantPersonEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:restaurant_person"));

    /**
     * Like PIANO_SEAT, this is a raw MISC builder that calls m_20698_ and m_20702_(8). Its pair,
     * 0.3F, 0.1F, is smaller than the piano seat's 0.5F, 0.2F. Neither seat type is given
     * attributes or a spawn rule here.
     */
    public static final RegistryObject<EntityType<ChairSeat>> CHAIR_SEAT = CruiseRegistry.registerEntityType("Chair Seat",
            () -> EntityType.Builder.<ChairSeat>m_20704_(ChairSeat::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.1F).m_20698_().m_20702_(8)
                    .m_20712_("inocruise:chair_seat"));

    /**
     * Last field, so its registerEntityType call is the last one run when the class initializes.
     */
    public static final RegistryObject<EntityType<HeadChefEntity>> HEAD_CHEF = CruiseRegistry.registerEntityType("Head Chef",
            () -> AkumaRegistry.createMobType(HeadChefEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10)
                    .m_20712_("inocruise:head_chef"));

    /**
     * Private, so no code outside this class can create an instance. Every member is static.
     */
    private CruiseEntities() {}

    /**
     * Has no body, yet calling it forces the class to initialize, which runs every static
     * registerEntityType call above in declaration order. Later calls do nothing further, since a
     * class initializes only once.
     */
    public static void init() {}

    /**
     * Runs when EntityAttributeCreationEvent is posted on the mod bus and maps each mob type to
     * one attribute set. Each line reads its RegistryObject with get(), which yields a value only
     * once the entity types are registered. It then calls m_22265_ on the builder returned by a
     * createAttributes method. Each type appears once here. HULL_BOAT, both seats, the projectiles
     * and CHEMIST_BALL have no line, so they receive no attributes from this method.
     */
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Listed apart from the other AMBIENT types at the end. Each call names a different type,
        // so moving it changes nothing.
        event.put(HERCULES_BEETLE.get(), HerculesBeetleEntity.createAttributes().m_22265_());

        // Every trader line calls TraderEntity.createAttributes(). Changing those values in
        // TraderEntity therefore changes all eight traders and RESTAURANT_STEWARD at once.
        event.put(FISHMONGER.get(), TraderEntity.createAttributes().m_22265_());
        event.put(HUNTING_MERCHANT.get(), TraderEntity.createAttributes().m_22265_());
        event.put(TRAVELLING_COOK.get(), TraderEntity.createAttributes().m_22265_());
        event.put(PROSPECTOR.get(), TraderEntity.createAttributes().m_22265_());
        event.put(ANTIQUARIAN.get(), TraderEntity.createAttributes().m_22265_());
        event.put(MATERIALS_TRADER.get(), TraderEntity.createAttributes().m_22265_());
        event.put(SHIP_MERCHANT.get(), TraderEntity.createAttributes().m_22265_());
        // TRAVELLING_MUSICIAN is put last of the traders even though it is declared before
        // SHIP_MERCHANT. The order of these calls does not affect the mapping.
        event.put(TRAVELLING_MUSICIAN.get(), TraderEntity.createAttributes().m_22265_());

        // Crew types use their own classes' attribute builders, not the trader one.
        event.put(DECKHAND.get(), DeckhandEntity.createAttributes().m_22265_());
        event.put(BOATSWAIN.get(), BoatswainEntity.createAttributes().m_22265_());

        // Village
        event.put(CIVILIAN.get(), CivilianEntity.createAttributes().m_22265_());
        // VILLAGE_DOCTOR and WANO_SWORDSMITH follow CIVILIAN with attribute methods from their own
        // classes.
        event.put(VILLAGE_DOCTOR.get(), VillageDoctorEntity.createAttributes().m_22265_());
        event.put(WANO_SWORDSMITH.get(), WanoSwordsmithEntity.createAttributes().m_22265_());

        // Revolutionary Fighters
        event.put(REVOLUTIONARY_GRUNT.get(), GruntEntity.createAttributes().m_22265_());
        // The revolutionary types take attributes straight from the library classes their
        // factories produce: GruntEntity, BruteEntity and CaptainEntity.
        event.put(REVOLUTIONARY_BRUTE.get(), BruteEntity.createAttributes().m_22265_());
        event.put(REVOLUTIONARY_CAPTAIN.get(), CaptainEntity.createAttributes().m_22265_());

        // Restaurant entities
        event.put(RESTAURANT_STEWARD.get(), TraderEntity.createAttributes().m_22265_());
        // HEAD_CHEF and RESTAURANT_PERSON use their own createAttributes, unlike
        // RESTAURANT_STEWARD just above, which uses the trader set.
        event.put(HEAD_CHEF.get(), HeadChefEntity.createAttributes().m_22265_());
        event.put(RESTAURANT_PERSON.get(), RestaurantPersonEntity.createAttributes().m_22265_());

        // Tournament Judges
        event.put(TOURNAMENT_JUDGE.get(), TournamentJudgeEntity.createAttributes().m_22265_());

        // SHIP_CAPTAIN is one of the MISC humanoids with an attribute builder of its own.
        event.put(SHIP_CAPTAIN.get(), ShipCaptainEntity.createAttributes().m_22265_());

        // From here down, each AMBIENT type and then SEA_KING takes attributes from its own
        // class's createAttributes. These lines run in a different order from the field
        // declarations, which has no effect on the result.
        event.put(MOLE.get(), MoleEntity.createAttributes().m_22265_());
        event.put(DOCTOR_HORNET.get(), DoctorHornetEntity.createAttributes().m_22265_());
        event.put(SEAGULL.get(), SeagullEntity.createAttributes().m_22265_());
        // FIRE_HERCULES has a createAttributes of its own rather than sharing
        // HerculesBeetleEntity's, even though the two share a float pair.
        event.put(FIRE_HERCULES.get(), FireHerculesEntity.createAttributes().m_22265_());
        event.put(TEMPEST_MOUSE.get(), TempestMouseEntity.createAttributes().m_22265_());
        event.put(SWALLOWTAIL_BUTTERFLY.get(), SwallowtailButterflyEntity.createAttributes().m_22265_());
        event.put(CLAWED_SCORPION.get(), ClawedScorpionEntity.createAttributes().m_22265_());
        event.put(ROCK_LIZARD.get(), RockLizardEntity.createAttributes().m_22265_());
        event.put(LIGHTNING_BEETLE.get(), LightningBeetleEntity.createAttributes().m_22265_());
        event.put(THUNDER_SPIDER.get(), ThunderSpiderEntity.createAttributes().m_22265_());
        event.put(RAINBOW_PHOENIX.get(), RainbowPhoenixEntity.createAttributes().m_22265_());
        event.put(CROSSBONE_BUTTERFLY.get(), CrossboneButterflyEntity.createAttributes().m_22265_());
        event.put(GIANT_DEVIL_HAND_MOTH.get(), GiantDevilHandMothEntity.createAttributes().m_22265_());
        event.put(RED_EYED_SPOTTED_FROG.get(), RedEyedSpottedFrogEntity.createAttributes().m_22265_());
        event.put(SPIRIT_FIREFLY.get(), SpiritFireflyEntity.createAttributes().m_22265_());
        event.put(ATLAS_BEETLE.get(), AtlasBeetleEntity.createAttributes().m_22265_());
        event.put(ANTLION_LACEWING.get(), AntlionLacewingEntity.createAttributes().m_22265_());
        event.put(TREE_FROG.get(), TreeFrogEntity.createAttributes().m_22265_());
        event.put(JUNGLE_LIZARD.get(), JungleLizardEntity.createAttributes().m_22265_());
        event.put(HIDDEN_FOREST_BEE.get(), HiddenForestBeeEntity.createAttributes().m_22265_());
        event.put(UMBRELLA_FROG.get(), UmbrellaFrogEntity.createAttributes().m_22265_());
        event.put(OIL_STAIN_FROG.get(), OilStainFrogEntity.createAttributes().m_22265_());
        event.put(PURPLE_POISON_FROG.get(), PurplePoisonFrogEntity.createAttributes().m_22265_());
        event.put(LANTERN_FIREFLY.get(), LanternFireflyEntity.createAttributes().m_22265_());
        event.put(LIGHTBULB_FIREFLY.get(), LightbulbFireflyEntity.createAttributes().m_22265_());
        event.put(DOZE_EVIL_EYE_BUTTERFLY.get(), DozeEvilEyeButterflyEntity.createAttributes().m_22265_());
        event.put(HORNED_ICICLE_LIZARD.get(), HornedIcicleLizardEntity.createAttributes().m_22265_());
        event.put(ICE_STAG_BEETLE.get(), IceStagBeetleEntity.createAttributes().m_22265_());
        event.put(FLYING_PENGUIN.get(), FlyingPenguinEntity.createAttributes().m_22265_());
        event.put(A_CLASS_TOAD.get(), AClassToadEntity.createAttributes().m_22265_());
        // SEA_KING is given attributes here even though spawnPlacements registers no rule for it.
        event.put(SEA_KING.get(), SeaKingEntity.createAttributes().m_22265_());
    }

    /**
     * Runs when SpawnPlacementRegisterEvent is posted on the mod bus. For each AMBIENT type it
     * gives a placement type, the MOTION_BLOCKING_NO_LEAVES heightmap and a predicate. Every call
     * uses Operation.REPLACE, so the rule here takes the place of any rule already registered for
     * that type instead of being combined with it. Seven types use NO_RESTRICTIONS: SEAGULL,
     * RAINBOW_PHOENIX, the three fireflies, DOZE_EVIL_EYE_BUTTERFLY and FLYING_PENGUIN. The other
     * twenty-four use ON_GROUND.
     */
    @SubscribeEvent
    public static void spawnPlacements(SpawnPlacementRegisterEvent event) {
        // HerculesBeetleEntity::checkSpawnRules also serves ATLAS_BEETLE and ICE_STAG_BEETLE
        // below, so editing it changes where all three may spawn.
        event.register(HERCULES_BEETLE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HerculesBeetleEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Mob::m_217057_ is the whole rule for MOLE, TEMPEST_MOUSE, ANTLION_LACEWING,
        // SWALLOWTAIL_BUTTERFLY, CLAWED_SCORPION, ROCK_LIZARD, RED_EYED_SPOTTED_FROG, TREE_FROG,
        // JUNGLE_LIZARD and UMBRELLA_FROG, and the second half of SEAGULL's rule. None of these
        // has a class-specific check here.
        event.register(MOLE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(TEMPEST_MOUSE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ANTLION_LACEWING.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(SWALLOWTAIL_BUTTERFLY.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Placed with ON_GROUND but judged by DoctorHornetEntity::checkSpawnRules, not the shared
        // Mob::m_217057_.
        event.register(DOCTOR_HORNET.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DoctorHornetEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Two branches are joined by ||. The rule passes as soon as m_60795_ holds for the block
        // state at pos.m_7495_(), and Mob.m_217057_ is consulted only when that test fails. Only
        // that second branch uses the type and rand arguments. With NO_RESTRICTIONS, the placement
        // type adds no further check on the position.
        event.register(SEAGULL.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos.m_7495_()).m_60795_() || Mob.m_217057_(type, level, reason, pos, rand),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // FireHerculesEntity::checkFireSpawnRules is a separate method from
        // HerculesBeetleEntity::checkSpawnRules, so the two beetles can be tuned independently.
        event.register(FIRE_HERCULES.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                FireHerculesEntity::checkFireSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(CLAWED_SCORPION.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ROCK_LIZARD.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Uses LightningBeetleEntity::checkLightningSpawnRules, a rule registered for this type
        // alone.
        event.register(LIGHTNING_BEETLE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                LightningBeetleEntity::checkLightningSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // ThunderSpiderEntity::checkSpawnRules is used only for THUNDER_SPIDER.
        event.register(THUNDER_SPIDER.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ThunderSpiderEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Tests in the opposite order from FLYING_PENGUIN. SkySpawns.onSolidGround runs first,
        // given only level, reason and pos, and the m_60795_ test on the state at pos.m_7495_() is
        // the fallback. The type and rand arguments go unused.
        event.register(RAINBOW_PHOENIX.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos) || level.m_8055_(pos.m_7495_()).m_60795_(),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // SwampPerches::checkSpawnRules is shared with GIANT_DEVIL_HAND_MOTH on the next call.
        event.register(CROSSBONE_BUTTERFLY.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.garrezo.inocruise.entities.SwampPerches::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same predicate as CROSSBONE_BUTTERFLY, with the same ON_GROUND placement and heightmap.
        event.register(GIANT_DEVIL_HAND_MOTH.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.garrezo.inocruise.entities.SwampPerches::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(RED_EYED_SPOTTED_FROG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Reuses HerculesBeetleEntity::checkSpawnRules rather than a method of AtlasBeetleEntity.
        event.register(ATLAS_BEETLE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HerculesBeetleEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(TREE_FROG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(JUNGLE_LIZARD.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // HiddenForestBeeEntity::checkSpawnRules is this type's own rule and is used nowhere else
        // here.
        event.register(HIDDEN_FOREST_BEE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HiddenForestBeeEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(UMBRELLA_FROG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Wraps SkySpawns.onSolidGround and drops type and rand. PURPLE_POISON_FROG,
        // HORNED_ICICLE_LIZARD and A_CLASS_TOAD each repeat this lambda body as a separate lambda,
        // so a change must be made in all four places.
        event.register(OIL_STAIN_FROG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Identical lambda to OIL_STAIN_FROG's: the SkySpawns.onSolidGround result alone decides.
        event.register(PURPLE_POISON_FROG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Tests m_60795_ on the state at pos itself, not at pos.m_7495_() as SEAGULL,
        // RAINBOW_PHOENIX and FLYING_PENGUIN do. LIGHTBULB_FIREFLY, DOZE_EVIL_EYE_BUTTERFLY and
        // SPIRIT_FIREFLY repeat this exact lambda. Apart from level and pos, every argument is
        // ignored.
        event.register(LANTERN_FIREFLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos).m_60795_(),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same single block-state test on pos as LANTERN_FIREFLY, with NO_RESTRICTIONS placement.
        event.register(LIGHTBULB_FIREFLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos).m_60795_(),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // The only butterfly on the position-only block-state test. The other two butterflies use
        // ON_GROUND with Mob::m_217057_ or SwampPerches.
        event.register(DOZE_EVIL_EYE_BUTTERFLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos).m_60795_(),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Ground check through SkySpawns.onSolidGround, as with the two frogs above.
        event.register(HORNED_ICICLE_LIZARD.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same SkySpawns.onSolidGround lambda as the frogs and HORNED_ICICLE_LIZARD.
        event.register(A_CLASS_TOAD.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Third user of HerculesBeetleEntity::checkSpawnRules, after HERCULES_BEETLE and
        // ATLAS_BEETLE.
        event.register(ICE_STAG_BEETLE.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HerculesBeetleEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Uses the same two tests as RAINBOW_PHOENIX in the reverse order. With ||,
        // SkySpawns.onSolidGround is called only when the m_60795_ test on the state at
        // pos.m_7495_() fails.
        event.register(FLYING_PENGUIN.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos.m_7495_()).m_60795_()
                        || com.garrezo.inocruise.entities.SkySpawns.onSolidGround(level, reason, pos),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Registered last, but each call in this method names a different type. Moving it
        // elsewhere in the method therefore yields the same placements.
        event.register(SPIRIT_FIREFLY.get(), SpawnPlacements.Type.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, rand) -> level.m_8055_(pos).m_60795_(),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
