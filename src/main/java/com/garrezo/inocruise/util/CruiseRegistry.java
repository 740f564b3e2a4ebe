/*
 * Builds one AkumaRegistry for the "inocruise" namespace and republishes its deferred registers as
 * static fields, while each register helper forwards its arguments unchanged to the matching
 * method on that same instance. Because every field reads from REGISTRY and every helper calls it,
 * all registrations made through this class end up in one shared set of registers. The class keeps
 * no state of its own and is never instantiated.
 */
package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.util.AkumaRegistry;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityRegistryEntry;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/**
 * Central holder for every Inocruise {@link DeferredRegister}, delegating to the
 * shared AkumaLib registry.
 */
public class CruiseRegistry {

    /**
     * Static fields initialize in textual order, so this line must stay above the register fields
     * below; moved beneath them, REGISTRY would still be null when they read it, and loading the
     * class would throw a NullPointerException.
     */
    public static final AkumaRegistry REGISTRY = new AkumaRegistry("inocruise");

    /**
     * The constructor is private because the class only exposes static members.
     */
    private CruiseRegistry() {
    }

    /**
     * Each field holds a reference to the DeferredRegister object owned by REGISTRY rather than a
     * new register, so entries added through this field or through REGISTRY directly land in the
     * same register.
     */
    public static final DeferredRegister<AbilityCore<?>> ABILITIES = REGISTRY.ABILITIES;
    public static final DeferredRegister<Attribute> ATTRIBUTES = REGISTRY.ATTRIBUTES;
    public static final DeferredRegister<Block> BLOCKS = REGISTRY.BLOCKS;
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = REGISTRY.CREATIVE_MODE_TABS;
    public static final DeferredRegister<MobEffect> EFFECTS = REGISTRY.EFFECTS;
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = REGISTRY.ENTITY_TYPES;
    public static final DeferredRegister<Item> ITEMS = REGISTRY.ITEMS;
    public static final DeferredRegister<MenuType<?>> MENUS = REGISTRY.MENUS;
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = REGISTRY.PARTICLE_TYPES;
    public static final DeferredRegister<SoundEvent> SOUNDS = REGISTRY.SOUNDS;
    public static final DeferredRegister<Profession> PROFESSIONS = REGISTRY.PROFESSIONS;
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = REGISTRY.RECIPE_TYPES;
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = REGISTRY.RECIPE_SERIALIZERS;

    /**
     * The name and tab supplier are passed through unchanged, and the caller gets back
     * AkumaRegistry's RegistryObject as it is.
     */
    public static RegistryObject<CreativeModeTab> registerCreativeTab(String name, Supplier<CreativeModeTab> tab) { return REGISTRY.registerCreativeTab(name, tab); }

    /**
     * Declared after REGISTRY like the other register fields, so the same initialization-order
     * rule applies here.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = REGISTRY.BLOCK_ENTITY_TYPES;

    /**
     * The name differs from its target: this forwards to registerBlockEntityType on REGISTRY.
     */
    public static <T extends BlockEntity> RegistryObject<BlockEntityType<T>> registerBlockEntity(String resourceName, Supplier<BlockEntityType<T>> type) { return REGISTRY.registerBlockEntityType(resourceName, type); }

    public static RegistryObject<SoundEvent> registerSound(String localizedName) { return REGISTRY.registerSound(localizedName); }

    /**
     * This overload and the one with a BlockItem function share a name, so Java picks between them
     * by the number of arguments passed.
     */
    public static <T extends Block> RegistryObject<T> registerBlock(String localizedName, Supplier<T> block) { return REGISTRY.registerBlock(localizedName, block); }

    /** Block registration with a custom item. */
    public static <T extends Block> RegistryObject<T> registerBlock(String localizedName, Supplier<T> block, Function<T, BlockItem> item) { return REGISTRY.registerBlock(localizedName, block, item); }

    /** Register a block with no BlockItem. */
    public static <T extends Block> RegistryObject<T> registerBlockOnly(String localizedName, Supplier<T> block) { return REGISTRY.registerBlockOnly(localizedName, block); }

    public static <T extends MobEffect> RegistryObject<T> registerEffect(String localizedName, Supplier<T> effect) { return REGISTRY.registerEffect(localizedName, effect); }

    /**
     * Only a resource name is taken, with no supplier; the caller's target type fixes T.
     */
    public static <T extends Recipe<?>> RegistryObject<RecipeType<T>> registerRecipeType(String resourceName) { return REGISTRY.registerRecipeType(resourceName); }

    /**
     * Unlike registerRecipeType, this needs a supplier, because the serializer instance comes from
     * the caller.
     */
    public static <T extends RecipeSerializer<?>> RegistryObject<T> registerRecipeSerializer(String resourceName, Supplier<T> serializer) { return REGISTRY.registerRecipeSerializer(resourceName, serializer); }

    public static <T extends AbstractContainerMenu> RegistryObject<MenuType<T>> registerMenu(String resourceName, Supplier<MenuType<T>> menu) { return REGISTRY.registerMenu(resourceName, menu); }

    public static <T extends Item> RegistryObject<T> registerItem(String localizedName, Supplier<T> item) { return REGISTRY.registerItem(localizedName, item); }

    /**
     * The name given here is the entity's name, which is passed through as it is.
     */
    public static RegistryObject<ForgeSpawnEggItem> registerSpawnEggItem(String localizedEntityName, Supplier<ForgeSpawnEggItem> egg) { return REGISTRY.registerSpawnEggItem(localizedEntityName, egg); }

    /**
     * The id and the localized name are separate arguments, passed in that order together with the
     * core entry.
     */
    public static <T extends IAbility> RegistryObject<AbilityCore<T>> registerAbility(String id, String localizedName, AbilityRegistryEntry<AbilityCore<T>> core) { return REGISTRY.registerAbility(id, localizedName, core); }

    public static <T extends EntityType<? extends Entity>> RegistryObject<T> registerEntityType(String localizedName, Supplier<T> type) { return REGISTRY.registerEntityType(localizedName, type); }

    /**
     * Professions go through the same REGISTRY, so they end up in the register exposed as
     * PROFESSIONS above.
     */
    public static <T extends Profession> RegistryObject<T> registerProfession(String localizedName, Supplier<T> profession) { return REGISTRY.registerProfession(localizedName, profession); }
}
