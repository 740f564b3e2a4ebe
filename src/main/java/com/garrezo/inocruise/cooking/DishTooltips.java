/*
 * Adds lines to the tooltip of cooked dishes on the client. It first checks that the stack is in
 * the dishes tag and is edible, then appends, in a fixed order: hunger and saturation adjusted by
 * the stack's DishQuality, cola for a DrinkItem, the doriki the viewing entity would gain, one
 * line per food effect, and any chef's touch and hearty bonuses. Values that depend on quality
 * come from DishQuality, DishBonuses and DishQualityEvents, so the lines reflect what those report
 * for this exact stack.
 */
package com.garrezo.inocruise.cooking;

import com.garrezo.akumalib.api.effects.DorikiGainEffect;
import com.garrezo.akumalib.api.effects.SatietyEffect;
import com.garrezo.akumalib.api.professions.ProfessionXpBoostEffect;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes a cooked dish self-explanatory. One hover and you see what it gives,
 * what its quality boosts, which doriki it feeds, the soda a drink pours, and
 * every buff it carries -- with its strength and its quality-scaled duration.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DishTooltips {

    /**
     * Only items in this tag get annotated; any other stack makes the handler return at once.
     */
    public static final TagKey<Item> DISHES = ItemTags.create(new ResourceLocation("inocruise", "dishes"));
    /**
     * Colours for helpful and harmful lines; an effect line takes MALUS only when its effect
     * category is HARMFUL.
     */
    public static final ChatFormatting BONUS = ChatFormatting.GREEN;
    public static final ChatFormatting MALUS = ChatFormatting.RED;

    private DishTooltips() {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_204117_(DISHES)) {
            return;
        }
        // The food properties are looked up with the hovering entity, which can be null, and a
        // tagged item that is not edible gets no extra lines.
        FoodProperties food = stack.m_41720_().getFoodProperties(stack, event.getEntity());
        if (food == null) {
            return;
        }
        DishQuality quality = DishQuality.of(stack);
        List<Component> tips = event.getToolTip();

        // Quality adds flat nutrition on top of the base value; NORMAL quality gets the short
        // line, while other qualities name the quality and show its bonus.
        int hunger = food.m_38744_() + quality.getBonusNutrition();
        tips.add(quality == DishQuality.NORMAL
                ? Component.m_237110_("tooltip.inocruise.dish.hunger", hunger).m_130940_(BONUS)
                : Component.m_237110_("tooltip.inocruise.dish.hunger_quality", hunger,
                        Component.m_237115_(quality.getTranslationKey()), quality.getBonusNutrition())
                        .m_130940_(BONUS));
        // Saturation is nutrition times modifier times 2, capped at 20: nutrition 6 with modifier
        // 0.6 gives 7.2, shown as 7, while 10 with 1.2 gives 24, shown as 20.
        float saturation = Math.min(20.0F, hunger * food.m_38745_() * 2.0F);
        tips.add(Component.m_237110_("tooltip.inocruise.dish.saturation", Math.round(saturation)).m_130940_(BONUS));

        if (stack.m_41720_() instanceof DrinkItem drink && drink.getCola() > 0) {
            tips.add(Component.m_237110_("tooltip.inocruise.dish.cola", drink.getCola()).m_130940_(BONUS));
        }

        // Doriki needs both a bonus tier for the item and an entity to measure against; a result
        // of 0 shows the grey capped line with the tier's cap instead.
        DishBonuses.Tier tier = DishBonuses.tierOf(stack.m_41720_());
        if (tier != null && event.getEntity() != null) {
            int doriki = DishBonuses.dorikiFor(stack, event.getEntity());
            tips.add(doriki > 0
                    ? Component.m_237110_("tooltip.inocruise.dish.doriki", doriki, tier.cap()).m_130940_(BONUS)
                    : Component.m_237110_("tooltip.inocruise.dish.doriki_capped", tier.cap())
                            .m_130940_(ChatFormatting.DARK_GRAY));
        }

        food.m_38749_().forEach(pair -> {
            MobEffectInstance applied = pair.getFirst();
            if (applied == null) {
                return;
            }
            // The effect's duration is scaled by the stack's quality multiplier before formatting,
            // so the shown time matches the scaled buff rather than the base one.
            String duration = StringUtil
                    .m_14404_(Math.round(applied.m_19557_() * DishQualityEvents.buffDuration(stack)));
            MutableComponent line;
            // Three effect types also show a strength, taken as the fraction for the effect's
            // amplifier times 100 and rounded, so 0.15 becomes 15; any other effect shows only its
            // name and time.
            if (applied.m_19544_() instanceof DorikiGainEffect doriki) {
                line = Component.m_237110_("tooltip.inocruise.dish.doriki_buff", applied.m_19544_().m_19482_(),
                        Math.round(doriki.getBonus(applied.m_19564_()) * 100.0), duration);
            } else if (applied.m_19544_() instanceof SatietyEffect satiety) {
                line = Component.m_237110_("tooltip.inocruise.dish.satiety_buff", applied.m_19544_().m_19482_(),
                        Math.round(satiety.getReduction(applied.m_19564_()) * 100.0), duration);
            } else if (applied.m_19544_() instanceof ProfessionXpBoostEffect xp) {
                line = Component.m_237110_("tooltip.inocruise.dish.xp_buff", applied.m_19544_().m_19482_(),
                        Math.round(xp.getBonus(applied.m_19564_()) * 100.0), duration);
            } else {
                line = Component.m_237110_("tooltip.inocruise.dish.buff", applied.m_19544_().m_19482_(), duration);
            }
            tips.add(
                    line.m_130940_(applied.m_19544_().m_19483_() == MobEffectCategory.HARMFUL ? MALUS : BONUS));
        });

        // chefsTouch is a multiplier shown only when above 1, as the excess in percent: 1.25 gives
        // 25.
        if (DishQualityEvents.chefsTouch(stack) > 1.0F) {
            tips.add(Component
                    .m_237110_("tooltip.inocruise.dish.chef",
                            Math.round((DishQualityEvents.chefsTouch(stack) - 1.0F) * 100))
                    .m_130940_(BONUS));
        }
        if (DishQualityEvents.hearty(stack) > 0) {
            tips.add(Component.m_237110_("tooltip.inocruise.dish.hearty", DishQualityEvents.hearty(stack))
                    .m_130940_(BONUS));
        }
        // The one-meal note appears only when the food carries at least one effect.
        if (!food.m_38749_().isEmpty()) {
            tips.add(Component.m_237115_("tooltip.inocruise.dish.one_meal").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
