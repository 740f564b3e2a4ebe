// Stand-in for Forge's ForgeRegistries: the registries this mod reads, shared with the vanilla ones.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.world.StructureModifier;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.of(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.of(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.of(BuiltInRegistries.f_256780_);
    /**
     * Unless that name is known already, RegistryManager resolves this key to a new Registry given
     * MobEffects.VANILLA, not to the vanilla built-in registry that Forge's wraps.
     */
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.of(Keys.MOB_EFFECTS);

    public static final class Keys {
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("minecraft", "mob_effect");
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = key("forge", "global_loot_modifier_serializers");
        public static final ResourceKey<Registry<Codec<? extends StructureModifier>>> STRUCTURE_MODIFIER_SERIALIZERS = key("forge", "structure_modifier_serializers");
        public static final ResourceKey<Registry<StructureModifier>> STRUCTURE_MODIFIERS = key("forge", "structure_modifier");

        private static <T> ResourceKey<Registry<T>> key(String namespace, String path) { return ResourceKey.m_135788_(new ResourceLocation(namespace, path)); }
    }
}
