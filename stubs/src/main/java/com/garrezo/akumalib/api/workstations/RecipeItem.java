// Replacement for akumalib's RecipeItem, written from this mod's calls.
package com.garrezo.akumalib.api.workstations;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A written recipe (NBT "Recipe"): reading it teaches the recipe and uses it up. */
public class RecipeItem extends Item {
    public static final String TAG = "Recipe";

    public RecipeItem(Item.Properties properties) { super(properties); }

    public enum Reading { LEARNED, ALREADY_KNOWN, NO_RECIPE }

    public static ItemStack of(Item item, ResourceLocation recipeId) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_(TAG, recipeId.toString());
        return stack;
    }

    @Nullable
    public static ResourceLocation recipeOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128441_(TAG) ? null : ResourceLocation.m_135820_(tag.m_128461_(TAG));
    }

    @Nullable
    public static ProfessionRecipe find(Level level, ItemStack stack) {
        ResourceLocation id = recipeOf(stack);
        if (id == null) return null;
        return level.m_7465_().m_44043_(id).filter(r -> r instanceof ProfessionRecipe).map(r -> (ProfessionRecipe) r).orElse(null);
    }

    public static Reading read(Player player, ItemStack stack) {
        ResourceLocation id = recipeOf(stack);
        if (id == null) return Reading.NO_RECIPE;
        if (!AkumaProfessions.data(player).learn(id)) return Reading.ALREADY_KNOWN;
        AkumaProfessions.changed(player);
        stack.m_41774_(1);
        return Reading.LEARNED;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);
        Reading reading = read(player, stack);
        player.m_5661_(Component.m_237115_("akumalib.recipe." + reading.name().toLowerCase(java.util.Locale.ROOT)), true);
        return reading == Reading.LEARNED ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }
}
