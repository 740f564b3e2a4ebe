/*
 * Builds Revolutionary Army grunts, brutes and captains, and gives each a faction setup callback
 * when it is constructed. Grunts and brutes share the soldier setup with six skins, while captains
 * use the officer setup with four. Both setups set the faction, apply the skins and arm swordsmen
 * whose main hand is empty. The id prefix also lets callers test whether an entity type id belongs
 * to this group.
 */
package com.garrezo.inocruise.village;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.entities.mobs.BruteEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.CaptainEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.GruntEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;
import xyz.pixelatedw.mineminenomi.init.ModWeapons;

/** Revolutionary Army grunts, brutes and captains. */
public final class RevolutionaryFighters {

    public static final String PREFIX = "inocruise:revolutionary";

    public static final ResourceLocation[] SOLDIERS = skins("revolutionary_", 6);
    public static final ResourceLocation[] CAPTAINS = skins("revolutionary_captain_", 4);

    /**
     * Weapons offered to swordsmen. The plain item is wrapped in a lambda so it fits the same
     * supplier list as the registered weapons.
     */
    private static final List<Supplier<? extends Item>> BLADES = List.of(
            ModWeapons.KATANA, ModWeapons.CUTLASS, ModWeapons.BROADSWORD, ModWeapons.SPEAR, () -> Items.f_42383_);

    private RevolutionaryFighters() {
    }

    private static ResourceLocation[] skins(String name, int count) {
        ResourceLocation[] skins = new ResourceLocation[count];
        for (int n = 0; n < count; n++) {
            // Numbering starts at 1, so a count of 4 with revolutionary_captain_ gives
            // revolutionary_captain_1.png to revolutionary_captain_4.png under textures/models.
            skins[n] = new ResourceLocation("inocruise", "textures/models/" + name + (n + 1) + ".png");
        }
        return skins;
    }

    public static GruntEntity grunt(EntityType<? extends GruntEntity> type, Level level) {
        GruntEntity entity = new GruntEntity(type, level);
        // The soldier setup is passed as a callback rather than applied here.
        entity.setFactionInit(RevolutionaryFighters::soldier);

        return entity;
    }

    public static BruteEntity brute(EntityType<? extends BruteEntity> type, Level level) {
        BruteEntity entity = new BruteEntity(type, level);
        entity.setFactionInit(RevolutionaryFighters::soldier);

        return entity;
    }

    public static CaptainEntity captain(EntityType<? extends CaptainEntity> type, Level level) {
        CaptainEntity entity = new CaptainEntity(type, level);
        // Captains get the officer setup, which differs from the soldier setup only in its skin
        // set.
        entity.setFactionInit(RevolutionaryFighters::officer);

        return entity;
    }

    private static void soldier(OPEntity entity) {
        enlist(entity, SOLDIERS);
    }

    private static void officer(OPEntity entity) {
        enlist(entity, CAPTAINS);
    }

    private static void enlist(OPEntity entity, ResourceLocation[] skins) {
        entity.getEntityStats().setFaction(ModFactions.REVOLUTIONARY_ARMY.get());
        // The whole skin array is handed over, and the entity chooses which skin is worn.
        entity.setTextures(skins);

        // Swordsmen with an empty main hand get a random blade.
        if (entity.getEntityStats().isSwordsman() && entity.m_21205_().m_41619_()) {
            // An item already in the main hand is kept.
            entity.m_8061_(EquipmentSlot.MAINHAND, entity.getRandomSword(BLADES));
        }
    }

    public static boolean is(ResourceLocation type) {
        // A null id gives false. Because of the trailing underscore, the bare prefix itself does
        // not match, while ids such as inocruise:revolutionary_captain do.
        return type != null && type.toString().startsWith(PREFIX + "_");
    }

}
