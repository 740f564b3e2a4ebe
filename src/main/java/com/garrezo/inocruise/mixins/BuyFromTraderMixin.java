/*
 * Three hooks into the purchase packet's handler lambdas. The entry price read becomes a market
 * stall price for the sending player and trader. When the asked stack carries a recipe, stack
 * matching is overridden. The stack handed over is built with the asked recipe.
 * BuyFromTraderAccessor supplies the packet's trader id and asked stack.
 */
package com.garrezo.inocruise.mixins;

import com.garrezo.akumalib.api.workstations.RecipeItem;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.village.VillageHolds;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.packets.client.trade.CBuyFromTraderPacket;

/**
 * Buying from a trader: the price goes through the market's stall pricing,
 * and recipe items are matched and handed over with their recipe kept.
 */
@Mixin(value = CBuyFromTraderPacket.class, remap = false)
public abstract class BuyFromTraderMixin {

    @Redirect(method = "lambda$handle$1", remap = false,
              at = @At(value = "INVOKE", target = "Lxyz/pixelatedw/mineminenomi/api/TradeEntry;getPrice()I", remap = false))
    private static int cruise$merchantsDiscount(TradeEntry entry, Supplier<NetworkEvent.Context> context,
                                                CBuyFromTraderPacket packet) {
        final int price = entry.getPrice();
        final ServerPlayer buyer = context.get().getSender();
        // With no sending player there is nobody to price for, so the entry's own price is kept
        // and no hold or market code runs.
        if (buyer == null) {
            return price;
        }
        // The trader is looked up by the packet's id in the buyer's own level. VillageHolds is
        // told of the purchase before the stall price is worked out from the base price.
        final Entity trader = buyer.m_9236_().m_6815_(((BuyFromTraderAccessor) packet).cruise$traderId());
        VillageHolds.buying(buyer, trader);

        return Market.stallPrice(buyer, trader, price);
    }

    @Unique
    private static ResourceLocation cruise$recipeOf(ItemStack stack) {
        // A stack carries a recipe only if its item is a RecipeItem and its tag holds a Recipe
        // key. Any other stack, or null, gives null.
        return stack != null && stack.m_41720_() instanceof RecipeItem && stack.m_41783_() != null
               && stack.m_41783_().m_128441_("Recipe") ? RecipeItem.recipeOf(stack) : null;
    }

    @Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cruise$theRecipeAsked(ItemStack asked, TradeEntry entry, CallbackInfoReturnable<Boolean> cir) {
        final ResourceLocation recipe = cruise$recipeOf(asked);
        // Stacks without a recipe fall through to the method's own match. With one, an entry
        // matches only on the same item and an equal recipe, so two entries of one recipe item
        // with different recipes are told apart.
        if (recipe != null) {
            cir.setReturnValue(entry.getItemStack().m_150930_(asked.m_41720_())
                               && recipe.equals(cruise$recipeOf(entry.getItemStack())));
        }
    }

    @Redirect(method = "lambda$handle$1", remap = false,
              at = @At(value = "NEW", target = "net/minecraft/world/item/ItemStack", remap = false))
    private static ItemStack cruise$keepTheRecipe(ItemLike item, Supplier<NetworkEvent.Context> context,
                                                  CBuyFromTraderPacket packet) {
        final ResourceLocation recipe = cruise$recipeOf(((BuyFromTraderAccessor) packet).cruise$stack());
        // The recipe comes from the stack the client asked for, not from the entry. It is applied
        // only when the item being built is a RecipeItem; otherwise a plain stack is made.
        return recipe != null && item.m_5456_() instanceof RecipeItem
               ? RecipeItem.of(item.m_5456_(), recipe) : new ItemStack(item);
    }
}
