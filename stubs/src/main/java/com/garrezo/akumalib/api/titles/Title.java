// Replacement for akumalib's Title, written from this mod's calls.
package com.garrezo.akumalib.api.titles;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A title a player may hold and wear. Held when granted or when its condition holds. */
public class Title {
    private final ResourceLocation id;
    private final Component name;
    private final ResourceLocation category;
    private final Supplier<ItemStack> icon;
    private final Component description;
    private final boolean hidden;
    private final Predicate<? super ServerPlayer> condition;

    private Title(Builder b) {
        id = b.id; name = b.name; category = b.category; icon = b.icon; description = b.description; hidden = b.hidden; condition = b.condition;
    }

    public static Builder builder(ResourceLocation id, Component name) { return new Builder(id, name); }

    public ResourceLocation getId() { return id; }
    public Component getName() { return name; }
    public boolean isHidden() { return hidden; }
    public ResourceLocation getCategory() { return category; }
    public Component getDescription() { return description; }
    public Predicate<? super ServerPlayer> getCondition() { return condition; }

    public Info toInfo(MinecraftServer server) {
        ItemStack stack = icon == null ? ItemStack.f_41583_ : icon.get();
        return new Info(id, name, description, category, stack == null ? ItemStack.f_41583_ : stack, hidden);
    }

    public record Info(ResourceLocation id, Component name, Component description, ResourceLocation category, ItemStack icon, boolean hidden) {}

    public static class Builder {
        private final ResourceLocation id;
        private final Component name;
        private ResourceLocation category = new ResourceLocation("akumalib", "misc");
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private Component description = Component.m_237119_();
        private boolean hidden;
        private Predicate<? super ServerPlayer> condition = p -> false;

        Builder(ResourceLocation id, Component name) { this.id = id; this.name = name; }

        public Builder category(ResourceLocation category) { this.category = category; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder description(Component description) { this.description = description; return this; }
        public Builder hidden(boolean hidden) { this.hidden = hidden; return this; }
        public Builder condition(Predicate<? super ServerPlayer> condition) { this.condition = condition; return this; }
        public Title build() { return new Title(this); }
    }
}
