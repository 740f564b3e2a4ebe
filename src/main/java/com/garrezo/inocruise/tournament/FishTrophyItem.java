package com.garrezo.inocruise.tournament;

import com.garrezo.inocruise.client.FishTrophyItemRenderer;
import com.garrezo.inocruise.fishing.FishItem;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The trophy as carried: the fish's name, its size when it has one, who caught it and which
 * village's tournament it was won at. A trophy with no catch yet says so.
 */
public class FishTrophyItem extends BlockItem {

    public FishTrophyItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** The catch sealed on the item, or null when it holds none. */
    @Nullable
    public static CompoundTag data(ItemStack stack) {
        var data = BlockItem.m_186336_(stack);
        // Data without a FISH entry counts as no catch, so the tooltip shows the bare line.
        return data != null && data.m_128441_(FishTrophyEntity.FISH) ? data : null;
    }

    public static ItemStack fish(ItemStack stack) {
        var data = data(stack);
        // Empty when the stack holds no catch.
        return data == null
                ? ItemStack.f_41583_
                : ItemStack.m_41712_(data.m_128469_(FishTrophyEntity.FISH));
    }

    /** Adds the tooltip lines describing a trophy's record. */
    public static void lines(@Nullable CompoundTag data, List<Component> lines) {
        if (data == null) {
            lines.add(Component.m_237115_(FishTrophyBlock.key("bare"))
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }

        // FISH is present here because data() has already checked for it.
        var catchItem = ItemStack.m_41712_(data.m_128469_(FishTrophyEntity.FISH));
        // A size of zero or less picks the unmeasured line, matching trophy(), which sets a size
        // only when it is positive.
        float cm = FishItem.getSize(catchItem);
        lines.add((cm > 0
                        ? Component.m_237110_(FishTrophyBlock.key("catch"),
                        catchItem.m_41720_().m_41466_(), TournamentEvent.cm(cm))
                        : Component.m_237110_(
                                FishTrophyBlock.key("catch.unmeasured"),
                                catchItem.m_41720_().m_41466_()))
                .m_130940_(ChatFormatting.GOLD));

        var angler = data.m_128461_(FishTrophyEntity.ANGLER);
        // A blank angler gets no line.
        if (!angler.isEmpty()) {
            lines.add(Component.m_237110_(FishTrophyBlock.key("angler"), angler)
                    .m_130940_(ChatFormatting.GRAY));
        }

        // The day is shown only together with the village. If the JSON fails to parse or yields
        // null, both are left out.
        Component village = null;
        try {
            village = Component.Serializer.m_130701_(data.m_128461_(FishTrophyEntity.VILLAGE));
        } catch (RuntimeException ignored) {
            // an unreadable village record only leaves the tournament line out
        }
        if (village != null) {
            lines.add(Component.m_237110_(FishTrophyBlock.key("tournament"),
                            village, data.m_128454_(FishTrophyEntity.DAY))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public void m_7373_(
            ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines(data(stack), lines);
    }

    /** Draws the item with the trophy's own item renderer. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The item is drawn by FishTrophyItemRenderer instead of the plain block model.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return FishTrophyItemRenderer.get();
            }
        });
    }
}
