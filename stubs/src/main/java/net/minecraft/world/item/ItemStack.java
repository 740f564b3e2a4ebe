// Stand-in for Minecraft's ItemStack: only the members this mod calls; item, count and tag are kept for real.
package net.minecraft.world.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }
    public ItemStack(@Nullable ItemLike item, int count) { this(item, count, null); }
    /**
     * The third argument becomes the item tag in this stub, whereas in Forge's ItemStack that
     * constructor slot takes capability data.
     */
    public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag tag) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.tag = tag;
    }

    // --- item and count ---
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public boolean m_204117_(net.minecraft.tags.TagKey<Item> tag) { return m_41720_().m_204114_().m_203656_(tag); }
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        return new ItemStack(item, count, tag == null ? null : tag.m_6426_());
    }
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack c = m_41777_(); c.m_41764_(n); return c;
    }
    /** takes up to n off this stack */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    // --- tag ---
    @Nullable public CompoundTag m_41783_() { return tag; }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void m_41751_(@Nullable CompoundTag t) { tag = t; }
    public CompoundTag m_41698_(String key) {
        if (tag == null || !tag.m_128425_(key, 10)) m_41784_().m_128365_(key, new CompoundTag());
        return tag.m_128469_(key);
    }
    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) { tag.m_128473_(key); if (tag.m_128456_()) tag = null; }
    }

    // --- saving ---
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }
    /**
     * A malformed id throws from ResourceLocation here, whereas Minecraft's ItemStack.of catches
     * the error and gives the empty stack.
     */
    public static ItemStack m_41712_(CompoundTag in) {
        Item i = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (i == null || i == Items.f_41852_) return f_41583_;
        return new ItemStack(i, in.m_128445_("Count"), in.m_128425_("tag", 10) ? in.m_128469_("tag").m_6426_() : null);
    }

    // --- comparison ---
    private static boolean sameItem(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return sameItem(a, b) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag)); }
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a == b || a.m_41613_() == b.m_41613_() && m_150942_(a, b); }

    // --- damage ---
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    /** damages the stack by n (unbreaking may spare it); when it breaks, runs onBreak and empties the stack */
    public <T extends LivingEntity> void m_41622_(int n, T wielder, Consumer<T> onBreak) {
        // This stub damages the stack on client levels too and awards no broken-item stat, unlike
        // Minecraft, which damages only on the server and counts the break for a player.
        if (!m_41763_() || wielder instanceof Player p && p.m_150110_().f_35937_) return;
        int unbreaking = getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.f_44986_);
        int taken = 0;
        for (int i = 0; i < n; i++) if (unbreaking <= 0 || wielder.m_217043_().m_188503_(unbreaking + 1) == 0) taken++;
        if (taken <= 0) return;
        int d = m_41773_() + taken;
        m_41721_(d);
        if (d >= m_41776_()) { onBreak.accept(wielder); m_41774_(1); m_41721_(0); }
    }

    /** damages by n (unbreaking may spare it); true when it breaks */
    public boolean m_220157_(int n, net.minecraft.util.RandomSource random, @Nullable net.minecraft.server.level.ServerPlayer player) {
        if (!m_41763_()) return false;
        int unbreaking = getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.f_44986_);
        int taken = 0;
        // Each point is spared with chance unbreaking/(unbreaking+1), for armor too, and the
        // player argument is ignored; Minecraft makes unbreaking weaker on armor and fires the
        // durability advancement trigger for a given player. With unbreaking 3, each point is
        // taken with chance 1/4.
        for (int i = 0; i < n; i++) if (unbreaking <= 0 || random.m_188503_(unbreaking + 1) == 0) taken++;
        if (taken <= 0) return false;
        int d = m_41773_() + taken;
        m_41721_(d);
        return d >= m_41776_();
    }

    // --- names ---
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // An unreadable Name is left in the display tag in this stub, whereas Minecraft removes
        // it.
        if (display != null && display.m_128425_("Name", 8)) {
            Component c = Component.Serializer.m_130701_(display.m_128461_("Name"));
            if (c != null) return c;
        }
        return m_41720_().m_7626_(this);
    }
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) { CompoundTag d = m_41737_("display"); if (d != null) d.m_128473_("Name"); }
        else m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }
    public boolean m_41788_() { CompoundTag d = m_41737_("display"); return d != null && d.m_128425_("Name", 8); }

    // --- enchantments ---
    public ListTag m_41785_() { return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag(); }
    public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty(); }
    public void m_41663_(Enchantment e, int level) {
        CompoundTag t = m_41784_();
        if (!t.m_128425_("Enchantments", 9)) t.m_128365_("Enchantments", new ListTag());
        ListTag list = t.m_128437_("Enchantments", 10);
        list.add(EnchantmentHelper.entry(e, level));
        t.m_128365_("Enchantments", list);
    }
    public int getEnchantmentLevel(Enchantment e) { return EnchantmentHelper.levelOf(e, this); }

    // --- behaviour through the item ---
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
    public void m_41686_(Level level, BlockState state, BlockPos pos, Player player) { m_41720_().m_6813_(this, level, state, pos, player); }
    public boolean m_41735_(BlockState state) { return m_41720_().isCorrectToolForDrops(this, state); }
    public boolean m_41614_() { return m_41720_().m_41472_(); }
    @Nullable public FoodProperties getFoodProperties(@Nullable LivingEntity entity) { return m_41720_().getFoodProperties(this, entity); }
    /**
     * Minecraft first reads modifiers from an AttributeModifiers list in the stack's tag, but this
     * stub always asks the item.
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> base = HashMultimap.create(m_41720_().getAttributeModifiers(slot, this));
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, base);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** The tooltip lines: the name, then the item's own lines, then what Forge's ItemTooltipEvent listeners add. */
    public java.util.List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        // Minecraft also styles the name and adds enchantment, attribute and advanced-flag lines,
        // but this stub adds only these three parts.
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(m_41786_());
        if (!m_41619_()) m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
