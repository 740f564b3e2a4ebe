// Stand-in for Minecraft's CreativeModeTab: only the members this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ResourceLocation> before;

    CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; before = List.copyOf(b.before); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};
        private final List<ResourceLocation> before = new ArrayList<>();

        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator g) { this.generator = g; return this; }
        public Builder withTabsBefore(ResourceLocation... ids) { before.addAll(List.of(ids)); return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    /**
     * Holds nothing here, unlike Minecraft's, which carries the enabled features, the operator
     * flag and registry lookups.
     */
    public static class ItemDisplayParameters {}

    @FunctionalInterface
    public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters params, Output output); }

    public interface Output {
        void m_246342_(ItemStack stack);
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }
}
