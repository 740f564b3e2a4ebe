// Stand-in for mineminenomi's ModMobs: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.entities.mobs.BarkeeperEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.BruteEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.CaptainEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.GruntEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

/** The base mod's mobs this mod names: the barkeeper, and the fighters it spawns by id (their side comes from the id). */
public final class ModMobs {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mineminenomi");

    public static final RegistryObject<EntityType<BarkeeperEntity>> BARKEEPER = ENTITY_TYPES.register("barkeeper",
            () -> EntityType.Builder.<BarkeeperEntity>m_20704_(BarkeeperEntity::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("mineminenomi:barkeeper"));
    public static final RegistryObject<EntityType<GruntEntity>> MARINE_GRUNT = grunt("marine_grunt");
    public static final RegistryObject<EntityType<BruteEntity>> MARINE_BRUTE = brute("marine_brute");
    public static final RegistryObject<EntityType<GruntEntity>> MARINE_SNIPER = grunt("marine_sniper");
    public static final RegistryObject<EntityType<CaptainEntity>> MARINE_CAPTAIN = captain("marine_captain");
    public static final RegistryObject<EntityType<CaptainEntity>> MARINE_VICE_ADMIRAL = captain("marine_vice_admiral");
    public static final RegistryObject<EntityType<GruntEntity>> PIRATE_GRUNT = grunt("pirate_grunt");
    public static final RegistryObject<EntityType<BruteEntity>> PIRATE_BRUTE = brute("pirate_brute");
    public static final RegistryObject<EntityType<CaptainEntity>> PIRATE_CAPTAIN = captain("pirate_captain");
    public static final RegistryObject<EntityType<GruntEntity>> BANDIT_GRUNT = grunt("bandit_grunt");
    public static final RegistryObject<EntityType<BruteEntity>> BANDIT_BRUTE = brute("bandit_brute");
    public static final RegistryObject<EntityType<GruntEntity>> BANDIT_SNIPER = grunt("bandit_sniper");
    public static final RegistryObject<EntityType<TraderEntity>> MARINE_TRADER = ENTITY_TYPES.register("marine_trader",
            () -> EntityType.Builder.<TraderEntity>m_20704_((type, level) -> new TraderEntity(type, level) {}, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("mineminenomi:marine_trader"));
    /** The snail the game tests name among those who are no raiders: a plain creature here. */
    public static final RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> DEN_DEN_MUSHI = ENTITY_TYPES.register("den_den_mushi",
            () -> EntityType.Builder.<net.minecraft.world.entity.PathfinderMob>m_20704_((type, level) -> new net.minecraft.world.entity.PathfinderMob(type, level) {}, MobCategory.CREATURE).m_20699_(0.4F, 0.4F).m_20712_("mineminenomi:den_den_mushi"));
    /** The beasts the game tests hunt by id: plain creatures here. */
    public static final RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> LAPAHN = beast("lapahn", 1.4F, 2.2F);
    public static final RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> BLAGORI = beast("blagori", 1.0F, 1.8F);
    public static final RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> WHITE_WALKIE = beast("white_walkie", 1.4F, 1.6F);
    public static final RegistryObject<EntityType<TraderEntity>> PIRATE_TRADER = ENTITY_TYPES.register("pirate_trader",
            () -> EntityType.Builder.<TraderEntity>m_20704_((type, level) -> new TraderEntity(type, level) {}, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("mineminenomi:pirate_trader"));

    private ModMobs() {
    }

    private static RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> beast(String name, float width, float height) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.<net.minecraft.world.entity.PathfinderMob>m_20704_((type, level) -> new net.minecraft.world.entity.PathfinderMob(type, level) {}, MobCategory.CREATURE)
                .m_20699_(width, height).m_20712_("mineminenomi:" + name));
    }

    private static RegistryObject<EntityType<GruntEntity>> grunt(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.<GruntEntity>m_20704_(GruntEntity::new, MobCategory.MISC)
                .m_20699_(0.6F, 1.95F).m_20712_("mineminenomi:" + name));
    }

    private static RegistryObject<EntityType<BruteEntity>> brute(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.<BruteEntity>m_20704_(BruteEntity::new, MobCategory.MISC)
                .m_20699_(0.8F, 2.3F).m_20712_("mineminenomi:" + name));
    }

    private static RegistryObject<EntityType<CaptainEntity>> captain(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.<CaptainEntity>m_20704_(CaptainEntity::new, MobCategory.MISC)
                .m_20699_(0.6F, 1.95F).m_20712_("mineminenomi:" + name));
    }

    /** Their attributes (on the mod bus). */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(BARKEEPER.get(), OPEntity.createAttributes().m_22265_());
        event.put(MARINE_GRUNT.get(), GruntEntity.createAttributes().m_22265_());
        event.put(MARINE_BRUTE.get(), BruteEntity.createAttributes().m_22265_());
        event.put(MARINE_SNIPER.get(), GruntEntity.createAttributes().m_22265_());
        event.put(MARINE_CAPTAIN.get(), CaptainEntity.createAttributes().m_22265_());
        event.put(MARINE_VICE_ADMIRAL.get(), CaptainEntity.createAttributes().m_22265_());
        event.put(PIRATE_GRUNT.get(), GruntEntity.createAttributes().m_22265_());
        event.put(PIRATE_BRUTE.get(), BruteEntity.createAttributes().m_22265_());
        event.put(PIRATE_CAPTAIN.get(), CaptainEntity.createAttributes().m_22265_());
        event.put(BANDIT_GRUNT.get(), GruntEntity.createAttributes().m_22265_());
        event.put(BANDIT_BRUTE.get(), BruteEntity.createAttributes().m_22265_());
        event.put(BANDIT_SNIPER.get(), GruntEntity.createAttributes().m_22265_());
        event.put(PIRATE_TRADER.get(), TraderEntity.createAttributes().m_22265_());
        event.put(MARINE_TRADER.get(), TraderEntity.createAttributes().m_22265_());
        event.put(DEN_DEN_MUSHI.get(), net.minecraft.world.entity.Mob.m_21552_().m_22265_());
        for (RegistryObject<EntityType<net.minecraft.world.entity.PathfinderMob>> beast : java.util.List.of(LAPAHN, BLAGORI, WHITE_WALKIE))
            event.put(beast.get(), net.minecraft.world.entity.Mob.m_21552_().m_22265_());
    }
}
