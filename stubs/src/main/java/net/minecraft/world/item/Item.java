// Stand-in for Minecraft's Item: only the members this mod calls or overrides.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize, maxDamage;
    private final boolean fireResistant;
    private final Rarity rarity;
    @Nullable private final FoodProperties foodProperties;
    /** the registry name, known once registered; used for the description id */
    @Nullable private String descriptionId;

    public Item(Properties p) {
        this.maxStackSize = p.maxStackSize; this.maxDamage = p.maxDamage; this.fireResistant = p.fireResistant;
        this.rarity = p.rarity; this.foodProperties = p.foodProperties;
    }

    @Override public Item m_5456_() { return this; }
    /** the item of a block (air when it has none) */
    public static Item m_41439_(net.minecraft.world.level.block.Block block) { return BlockItem.BY_BLOCK.getOrDefault(block, Items.f_41852_); }
    public Holder<Item> m_204114_() { return ForgeRegistries.ITEMS.getHolder(this).orElseGet(() -> Holder.m_205709_(this)); }

    public int m_41459_() { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public boolean m_41472_() { return foodProperties != null; }
    public boolean m_41475_() { return fireResistant; }
    @Nullable public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return foodProperties; }

    public String m_5524_() {
        if (descriptionId == null) {
            var key = ForgeRegistries.ITEMS.getKey(this);
            if (key == null) return "item.unregistered";
            descriptionId = "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    // --- overridable behaviour, plain by default ---
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            if (player.m_36391_(foodProperties.m_38747_())) { player.m_6672_(hand); return InteractionResultHolder.m_19096_(stack); }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return m_41472_() ? entity.m_5584_(level, stack) : stack; }
    public int m_8105_(ItemStack stack) { return m_41472_() ? (foodProperties.m_38748_() ? 16 : 32) : 0; }
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {}
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {}
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {}
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    /**
     * Both sounds are null in this stub, whereas Minecraft gives the generic drinking and eating
     * sounds.
     */
    public SoundEvent m_6023_() { return null; }
    public SoundEvent m_6061_() { return null; }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, net.minecraft.core.BlockPos pos, LivingEntity miner) { return false; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return ImmutableMultimap.of(); }
    /** Forge: whether the stack may be worn in that slot (armour in its own slot, anything else in the main hand) */
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, @Nullable Entity entity) {
        // Only armour gets its own slot here; Minecraft's rule also sends shields to the offhand
        // and elytra, heads and carved pumpkins to their body slots.
        return slot == (this instanceof ArmorItem a ? a.m_40402_() : EquipmentSlot.MAINHAND);
    }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    protected static HitResult m_41435_(Level level, Player player, ClipContext.Fluid fluids) {
        Vec3 eye = player.m_146892_();
        Vec3 to = eye.m_82549_(player.m_20252_(1.0F).m_82490_(5.0D));
        return level.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE, fluids, player));
    }

    @Override public String toString() { var key = ForgeRegistries.ITEMS.getKey(this); return key == null ? super.toString() : key.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        boolean fireResistant;
        Rarity rarity = Rarity.COMMON;
        FoodProperties foodProperties;

        /**
         * No check is made here, unlike Minecraft, which throws when the item already has
         * durability, as an item can't both stack and take damage.
         */
        public Properties m_41487_(int n) { maxStackSize = n; return this; }
        public Properties m_41503_(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties m_41499_(int d) { return maxDamage == 0 ? m_41503_(d) : this; }
        public Properties m_41489_(FoodProperties f) { foodProperties = f; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
