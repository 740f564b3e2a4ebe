// Stand-in for Minecraft's loot table JSON reading: the pools, entries, functions and conditions this mod's data and the game's block tables use.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.entries.LootTableReference;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

final class LootJson {
    private LootJson() {}

    static LootTable table(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        // Table-level functions, which Minecraft applies to every item the table gives, are
        // ignored in this stub.
        if (json.has("pools")) for (JsonElement p : json.getAsJsonArray("pools")) pools.add(pool(p.getAsJsonObject()));
        return new LootTable(pools);
    }

    private static LootPool pool(JsonObject json) {
        List<LootPoolEntryContainer> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("entries")) entries.add(entry(e.getAsJsonObject()));
        String name = json.has("name") ? json.get("name").getAsString() : null;
        // bonus_rolls, which Minecraft adds to the rolls per point of luck, is not read here.
        return new LootPool(name, List.copyOf(entries), number(json.get("rolls"), 1), conditions(json), functions(json));
    }

    private static LootPoolEntryContainer entry(JsonObject json) {
        String type = strip(json.get("type").getAsString());
        LootPoolEntryContainer entry = switch (type) {
            case "item" -> { Item item = item(json.get("name").getAsString()); yield of((c, out) -> out.accept(new ItemStack(item))); }
            case "loot_table" -> LootTableReference.m_79776_(new ResourceLocation(json.get("name").getAsString())).m_7512_();
            case "tag" -> { // every item of the tag, or one of them when "expand" is true
                TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(json.get("name").getAsString()));
                boolean one = json.has("expand") && json.get("expand").getAsBoolean();
                yield of((c, out) -> {
                    List<Item> items = new ArrayList<>();
                    for (Holder<Item> h : BuiltInRegistries.f_257033_.m_206058_(tag)) items.add(h.m_203334_());
                    if (!one) items.forEach(i -> out.accept(new ItemStack(i)));
                    else if (!items.isEmpty()) out.accept(new ItemStack(items.get(c.m_230907_().m_188503_(items.size()))));
                });
            }
            case "empty" -> of((c, out) -> {});
            case "alternatives" -> { // the first child whose conditions pass
                List<LootPoolEntryContainer> children = new ArrayList<>();
                for (JsonElement child : json.getAsJsonArray("children")) children.add(entry(child.getAsJsonObject()));
                yield of((c, out) -> children.stream().filter(child -> child.canRun(c)).findFirst().ifPresent(child -> child.roll(c, out)));
            }
            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
        };
        // The quality field, which Minecraft adds to the weight per point of luck, is ignored
        // here.
        return entry.with(json.has("weight") ? json.get("weight").getAsInt() : 1, conditions(json), functions(json));
    }

    private static LootPoolEntryContainer of(BiConsumer<LootContext, Consumer<ItemStack>> gives) {
        return new LootPoolEntryContainer() { @Override public void expand(LootContext c, Consumer<ItemStack> out) { gives.accept(c, out); } };
    }

    private static Item item(String id) {
        ResourceLocation key = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(key)) throw new IllegalArgumentException("Unknown item " + id);
        return ForgeRegistries.ITEMS.getValue(key);
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> out = new ArrayList<>();
        if (json.has("conditions")) for (JsonElement e : json.getAsJsonArray("conditions")) {
            JsonObject c = e.getAsJsonObject();
            String type = strip(c.get("condition").getAsString());
            switch (type) {
                case "random_chance" -> { float chance = c.get("chance").getAsFloat(); out.add(ctx -> ctx.m_230907_().m_188501_() < chance); }
                // Range values given as min and max, which Minecraft accepts, don't load in this
                // stub.
                case "block_state_property" -> { // the broken block is this one, with these property values
                    ResourceLocation block = new ResourceLocation(c.get("block").getAsString());
                    Map<String, String> wanted = new HashMap<>();
                    if (c.has("properties")) c.getAsJsonObject("properties").entrySet().forEach(p -> wanted.put(p.getKey(), p.getValue().getAsString()));
                    out.add(ctx -> (Object) ctx.m_78953_(LootContextParams.f_81461_) instanceof BlockState state
                            && block.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))
                            && wanted.entrySet().stream().allMatch(w -> state.m_61147_().stream().anyMatch(p -> p.m_61708_().equals(w.getKey())
                                    && valueName(p, state.m_61148_().get(p)).equalsIgnoreCase(w.getValue()))));
                }
                // Only enchantments are read; other fields Minecraft's item predicate tests, such
                // as items, tags and NBT, are ignored here.
                case "match_tool" -> { // the tool bears each of these enchantments, at least at its least level
                    Map<Enchantment, Integer> least = new HashMap<>();
                    for (JsonElement w : c.getAsJsonObject("predicate").getAsJsonArray("enchantments"))
                        least.put(Enchantments.VANILLA.get(new ResourceLocation(w.getAsJsonObject().get("enchantment").getAsString())),
                                w.getAsJsonObject().getAsJsonObject("levels").get("min").getAsInt());
                    out.add(ctx -> (Object) ctx.m_78953_(LootContextParams.f_81463_) instanceof ItemStack tool
                            && least.entrySet().stream().allMatch(l -> EnchantmentHelper.levelOf(l.getKey(), tool) >= l.getValue()));
                }
                // Other Minecraft conditions, such as survives_explosion, throw here, so tables
                // using them fail to load.
                default -> throw new IllegalArgumentException("Unknown loot condition " + type);
            }
        }
        return List.copyOf(out);
    }

    private static List<BiFunction<ItemStack, LootContext, ItemStack>> functions(JsonObject json) {
        List<BiFunction<ItemStack, LootContext, ItemStack>> out = new ArrayList<>();
        if (json.has("functions")) for (JsonElement e : json.getAsJsonArray("functions")) {
            JsonObject f = e.getAsJsonObject();
            String id = f.get("function").getAsString();
            List<LootItemCondition> when = conditions(f);
            BiFunction<ItemStack, LootContext, ItemStack> fn = switch (id) {
                // Counts are capped at the max stack size here; Minecraft sets the full count and
                // splits oversized stacks when rolling.
                case "minecraft:set_count", "set_count" -> {
                    ToIntFunction<RandomSource> count = number(f.get("count"), 1);
                    boolean add = f.has("add") && f.get("add").getAsBoolean();
                    yield (s, c) -> { int n = count.applyAsInt(c.m_230907_()); s.m_41764_(Math.min(s.m_41741_(), add ? s.m_41613_() + n : n)); return s; };
                }
                case "minecraft:set_nbt", "set_nbt" -> {
                    // Top-level keys are replaced whole here; Minecraft merges nested compounds
                    // into the stack's tag.
                    CompoundTag tag = TagParser.m_129359_(f.get("tag").getAsString());
                    yield (s, c) -> { CompoundTag to = s.m_41784_(); tag.m_128431_().forEach(k -> to.m_128365_(k, tag.m_128423_(k).m_6426_())); return s; };
                }
                // Other sources and ops, such as killer or append, throw here and paths split on
                // dots only, unlike Minecraft's NBT path syntax.
                case "minecraft:copy_nbt", "copy_nbt" -> { // each op puts the broken block's entity's tag at "source" on the stack at "target" (dotted paths, op "replace")
                    if (!"block_entity".equals(f.get("source").getAsString())) throw new IllegalArgumentException("Unknown copy_nbt source " + f.get("source"));
                    List<String[]> ops = new ArrayList<>();
                    for (JsonElement o : f.getAsJsonArray("ops")) {
                        JsonObject op = o.getAsJsonObject();
                        if (!"replace".equals(op.get("op").getAsString())) throw new IllegalArgumentException("Unknown copy_nbt op " + op.get("op"));
                        ops.add(new String[] {op.get("source").getAsString(), op.get("target").getAsString()});
                    }
                    yield (s, c) -> {
                        if (!((Object) c.m_78953_(LootContextParams.f_81462_) instanceof BlockEntity entity)) return s;
                        CompoundTag from = entity.m_187482_();
                        for (String[] op : ops) {
                            Tag value = from;
                            for (String key : op[0].split("\\.")) value = value instanceof CompoundTag t ? t.m_128423_(key) : null;
                            if (value == null) continue;
                            CompoundTag to = s.m_41784_();
                            String[] path = op[1].split("\\.");
                            for (int i = 0; i < path.length - 1; i++) {
                                if (!to.m_128425_(path[i], 10)) to.m_128365_(path[i], new CompoundTag());
                                to = to.m_128469_(path[i]);
                            }
                            to.m_128365_(path[path.length - 1], value.m_6426_());
                        }
                        return s;
                    };
                }
                case "mineminenomi:set_price" -> {
                    ToIntFunction<RandomSource> price = number(f.get("price_range"), 0);
                    yield (s, c) -> { s.m_41784_().m_128405_("price", price.applyAsInt(c.m_230907_())); return s; };
                }
                case "mineminenomi:infinite_stock" -> (s, c) -> { s.m_41784_().m_128379_("infinite", true); return s; };
                default -> throw new IllegalArgumentException("Unknown loot function " + id);
            };
            out.add(when.isEmpty() ? fn : (s, c) -> when.stream().allMatch(w -> w.test(c)) ? fn.apply(s, c) : s);
        }
        return List.copyOf(out);
    }

    /** A number provider: a number, {"value"}, or uniform {"min","max"}; rounded to an int per draw. */
    static ToIntFunction<RandomSource> number(JsonElement json, int fallback) {
        if (json == null) return r -> fallback;
        if (json.isJsonPrimitive()) { int n = Math.round(json.getAsFloat()); return r -> n; }
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? strip(o.get("type").getAsString()) : (o.has("value") ? "constant" : "uniform");
        return switch (type) {
            case "constant" -> { int n = Math.round(o.get("value").getAsFloat()); yield r -> n; }
            // Rounding a float draw halves the ends' odds: min 1, max 3 gives 1 and 3 a quarter
            // each and 2 a half, where Minecraft picks 1, 2 or 3 equally.
            case "uniform" -> { float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat(); yield r -> Math.round(min + r.m_188501_() * (max - min)); }
            default -> throw new IllegalArgumentException("Unknown number provider " + type);
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable value) { return p.m_6940_(value); }

    private static String strip(String id) { return id.startsWith("minecraft:") ? id.substring(10) : id; }
}
