/*
 * Forge global loot modifier that hands each block drop to VillageMending.yieldsNothing, together
 * with the broken state and its position. It swaps in an empty list when that check says so. Drops
 * without a block state or origin pass through untouched.
 */
package com.garrezo.inocruise.village;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Filtre de butin : vide le butin d'un bloc que {@link VillageMending#yieldsNothing}
 * déclare sans rendement.
 */
public class VillageYieldModifier extends LootModifier {
    /**
     * The codec reads only the loot conditions, since the modifier has no other settings.
     */
    public static final Codec<VillageYieldModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, VillageYieldModifier::new));

    public VillageYieldModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Empty loot is returned at once, skipping the level lookup.
        if (loot.isEmpty()) {
            return loot;
        }
        // Entity or chest loot has no block state, and the null check below lets it through.
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        if (state == null || origin == null) {
            return loot;
        }
        // BlockPos.containing floors the origin's coordinates to the broken block's position.
        if (VillageMending.yieldsNothing(context.m_78952_(), BlockPos.m_274446_(origin), state)) {
            return new ObjectArrayList<>();
        }
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
