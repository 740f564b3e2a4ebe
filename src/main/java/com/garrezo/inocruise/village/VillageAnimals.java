package com.garrezo.inocruise.village;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Animals of the towns: farm animals kept in a house's pen, and pets that stay near where they
 * were settled.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageAnimals {
    /** The kinds of farm animal a house may keep. */
    public static final List<EntityType<? extends Mob>> FARM = List.of(
            EntityType.f_20557_, EntityType.f_20520_, EntityType.f_20510_, EntityType.f_20555_);

    /** How far a kept pet strays from its place. */
    public static final int PET_ROAM = 16;

    /** Persistent data key for where a pet was settled. */
    public static final String PLACE = "inocruise_village_place";
    /** Persistent data key for the pen a farm animal belongs to. */
    public static final String PEN = "inocruise_village_pen";

    private VillageAnimals() {}

    /** The farm animal kind for a house, fixed by its position. */
    public static EntityType<? extends Mob> kindFor(BlockPos house) {
        // Only x and z feed the hash, so the same house column always gets the same kind. For x=2,
        // z=5 the input is 67. floorMod keeps the index in range when the hash is negative.
        return FARM.get(Math.floorMod(net.minecraft.util.Mth.m_14183_(
                house.m_123341_() * 31 + house.m_123343_()), FARM.size()));
    }

    /** A new farm animal of the house's kind. */
    @Nullable
    public static Mob farmAnimal(ServerLevel level, BlockPos house) {
        // May return null when the entity cannot be created.
        return kindFor(house).m_20615_(level);
    }

    /** A town pet: at random either the other kind, or a tamed wolf with a random collar color. */
    @Nullable
    public static Mob pet(ServerLevel level, BlockPos pos, RandomSource random) {
        // Half the pets take this branch.
        if (random.m_188499_()) {
            return EntityType.f_20553_.m_20615_(level);
        }
        Wolf dog = EntityType.f_20499_.m_20615_(level);
        if (dog != null) {
            dog.m_7105_(true);
            dog.m_30397_(net.minecraft.world.item.DyeColor.m_41053_(random.m_188503_(16)));
        }
        return dog;
    }

    /** Makes an animal persistent and records where it was settled; pets are also kept there. */
    public static void settle(Mob mob, BlockPos at, boolean pet) {
        mob.m_21530_();
        // The position is stored packed into one long. Farm animals get PEN, which keep never
        // reads, so they are not held to a place.
        mob.getPersistentData().m_128356_(pet ? PLACE : PEN, at.m_121878_());
        if (pet) {
            keep(mob);
        }
    }

    /** Restricts a settled pet to within {@link #PET_ROAM} of its recorded place. */
    private static void keep(Mob mob) {
        // Only pathfinding mobs can be restricted. Other pets keep their record but roam freely.
        if (mob instanceof net.minecraft.world.entity.PathfinderMob walker
                && mob.getPersistentData().m_128441_(PLACE)) {
            walker.m_21446_(BlockPos.m_122022_(mob.getPersistentData().m_128454_(PLACE)), PET_ROAM);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The place lives in persistent data, so the restriction is applied again from it whenever
        // a pet joins a level, for example after its chunk reloads.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Mob mob) {
            keep(mob);
        }
    }

}
