// Replacement for akumalib's AkumaRegistry, written from this mod's calls.
package com.garrezo.akumalib.util;

import com.garrezo.akumalib.AkumaLib;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityRegistryEntry;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** One per mod: its deferred registers, filled by display name ("Enhanced Traps" becomes enhanced_traps). */
public class AkumaRegistry {
    public static final ResourceLocation PROFESSIONS_REGISTRY = new ResourceLocation("akumalib", "professions");
    public static final ResourceLocation ABILITIES_REGISTRY = new ResourceLocation("mineminenomi", "abilities");
    private static boolean professionRegistryMade;

    private final String modid;
    public final DeferredRegister<AbilityCore<?>> ABILITIES;
    public final DeferredRegister<Attribute> ATTRIBUTES;
    public final DeferredRegister<Block> BLOCKS;
    public final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS;
    public final DeferredRegister<MobEffect> EFFECTS;
    public final DeferredRegister<EntityType<?>> ENTITY_TYPES;
    public final DeferredRegister<Item> ITEMS;
    public final DeferredRegister<MenuType<?>> MENUS;
    public final DeferredRegister<ParticleType<?>> PARTICLE_TYPES;
    public final DeferredRegister<SoundEvent> SOUNDS;
    public final DeferredRegister<Profession> PROFESSIONS;
    public final DeferredRegister<RecipeType<?>> RECIPE_TYPES;
    public final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS;
    public final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES;

    public AkumaRegistry(String modid) {
        this.modid = modid;
        AkumaLib.init();
        ABILITIES = DeferredRegister.create(ABILITIES_REGISTRY, modid);
        ATTRIBUTES = DeferredRegister.create(AkumaRegistry.<Attribute>key("attribute"), modid);
        BLOCKS = DeferredRegister.create(AkumaRegistry.<Block>key("block"), modid);
        CREATIVE_MODE_TABS = DeferredRegister.create(AkumaRegistry.<CreativeModeTab>key("creative_mode_tab"), modid);
        EFFECTS = DeferredRegister.create(AkumaRegistry.<MobEffect>key("mob_effect"), modid);
        ENTITY_TYPES = DeferredRegister.create(AkumaRegistry.<EntityType<?>>key("entity_type"), modid);
        ITEMS = DeferredRegister.create(AkumaRegistry.<Item>key("item"), modid);
        MENUS = DeferredRegister.create(AkumaRegistry.<MenuType<?>>key("menu"), modid);
        PARTICLE_TYPES = DeferredRegister.create(AkumaRegistry.<ParticleType<?>>key("particle_type"), modid);
        SOUNDS = DeferredRegister.create(AkumaRegistry.<SoundEvent>key("sound_event"), modid);
        PROFESSIONS = DeferredRegister.create(PROFESSIONS_REGISTRY, modid);
        if (!professionRegistryMade) {
            professionRegistryMade = true;
            PROFESSIONS.makeRegistry(RegistryBuilder::new);
        }
        RECIPE_TYPES = DeferredRegister.create(AkumaRegistry.<RecipeType<?>>key("recipe_type"), modid);
        RECIPE_SERIALIZERS = DeferredRegister.create(AkumaRegistry.<RecipeSerializer<?>>key("recipe_serializer"), modid);
        BLOCK_ENTITY_TYPES = DeferredRegister.create(AkumaRegistry.<BlockEntityType<?>>key("block_entity_type"), modid);
        AkumaLib.registries(this);
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }

    public String getModId() { return modid; }

    /** "Enhanced Traps" -> enhanced_traps, "Ship's Locker" -> ships_locker. */
    public static String toId(String localizedName) {
        String s = localizedName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_ ]", "").trim();
        return s.replaceAll("\\s+", "_");
    }

    public RegistryObject<CreativeModeTab> registerCreativeTab(String name, Supplier<CreativeModeTab> tab) {
        return CREATIVE_MODE_TABS.register(toId(name), tab);
    }

    public <T extends BlockEntity> RegistryObject<BlockEntityType<T>> registerBlockEntityType(String resourceName, Supplier<BlockEntityType<T>> type) {
        return BLOCK_ENTITY_TYPES.register(resourceName, type);
    }

    public RegistryObject<SoundEvent> registerSound(String name) {
        String id = toId(name);
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation(modid, id)));
    }

    public <T extends Block> RegistryObject<T> registerBlock(String localizedName, Supplier<T> block) {
        return registerBlock(localizedName, block, b -> new BlockItem(b, new Item.Properties()));
    }

    public <T extends Block> RegistryObject<T> registerBlock(String localizedName, Supplier<T> block, Function<T, BlockItem> item) {
        String id = toId(localizedName);
        RegistryObject<T> reg = BLOCKS.register(id, block);
        ITEMS.register(id, () -> item.apply(reg.get()));
        return reg;
    }

    public <T extends Block> RegistryObject<T> registerBlockOnly(String localizedName, Supplier<T> block) {
        return BLOCKS.register(toId(localizedName), block);
    }

    public <T extends MobEffect> RegistryObject<T> registerEffect(String localizedName, Supplier<T> effect) {
        return EFFECTS.register(toId(localizedName), effect);
    }

    public <T extends Recipe<?>> RegistryObject<RecipeType<T>> registerRecipeType(String resourceName) {
        String full = modid + ":" + resourceName;
        return RECIPE_TYPES.register(resourceName, () -> new RecipeType<T>() {
            @Override public String toString() { return full; }
        });
    }

    public <T extends RecipeSerializer<?>> RegistryObject<T> registerRecipeSerializer(String resourceName, Supplier<T> serializer) {
        return RECIPE_SERIALIZERS.register(resourceName, serializer);
    }

    public <T extends AbstractContainerMenu> RegistryObject<MenuType<T>> registerMenu(String resourceName, Supplier<MenuType<T>> menu) {
        return MENUS.register(resourceName, menu);
    }

    public <T extends Item> RegistryObject<T> registerItem(String localizedName, Supplier<T> item) {
        return ITEMS.register(toId(localizedName), item);
    }

    public RegistryObject<ForgeSpawnEggItem> registerSpawnEggItem(String localizedEntityName, Supplier<ForgeSpawnEggItem> egg) {
        return ITEMS.register(toId(localizedEntityName) + "_spawn_egg", egg);
    }

    public <T extends IAbility> RegistryObject<AbilityCore<T>> registerAbility(String id, String localizedName, AbilityRegistryEntry<AbilityCore<T>> core) {
        ResourceLocation rl = new ResourceLocation(modid, id);
        return ABILITIES.register(id, () -> core.create(rl, localizedName));
    }

    public <T extends EntityType<? extends Entity>> RegistryObject<T> registerEntityType(String localizedName, Supplier<T> type) {
        return ENTITY_TYPES.register(toId(localizedName), type);
    }

    public <T extends Profession> RegistryObject<T> registerProfession(String localizedName, Supplier<T> profession) {
        String id = toId(localizedName);
        ResourceLocation rl = new ResourceLocation(modid, id);
        RegistryObject<T> reg = PROFESSIONS.register(id, () -> {
            T p = profession.get();
            p.setRegistryName(rl, localizedName);
            AkumaProfessionRegistry.add(p);
            return p;
        });
        AkumaProfessionRegistry.track(reg);
        return reg;
    }

    public static <T extends Mob> EntityType.Builder<T> createMobType(EntityType.EntityFactory<T> factory, MobCategory category) {
        return EntityType.Builder.m_20704_(factory, category).m_20702_(8);
    }

    /** Raw, so that a projectile with several constructors can be passed as Type::new and the builder's type comes from the register's target. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static EntityType.Builder createProjectileType(EntityType.EntityFactory factory) {
        return EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20702_(4).m_20717_(10);
    }
}
