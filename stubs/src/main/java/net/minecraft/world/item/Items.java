// Stand-in for Minecraft's Items: only the members this mod calls. Items whose vanilla name the callers do not make plain are named after their field.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;

public class Items {
    /** the vanilla items, by name, for the item registry */
    public static final Map<ResourceLocation, Item> VANILLA = new LinkedHashMap<>();

    public static final Item f_151047_ = reg("calcite", new BlockItem(net.minecraft.world.level.block.Blocks.f_152497_, new Item.Properties())); // the viewers test knows the calcite mining drop by it
    public static final Item f_151050_ = reg("raw_iron", new Item(new Item.Properties()));
    public static final Item f_151051_ = reg("raw_copper", new Item(new Item.Properties()));
    public static final Item f_151053_ = reg("raw_gold", new Item(new Item.Properties()));
    public static final Item f_151059_ = reg("unnamed_151059", new Item(new Item.Properties()));
    public static final Item f_271154_ = reg("unnamed_271154", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, though Minecraft's bedrock item is a block item.
     */
    public static final Item f_41829_ = reg("bedrock", new Item(new Item.Properties()));
    public static final Item f_41830_ = reg("sand", new BlockItem(net.minecraft.world.level.block.Blocks.f_49992_, new Item.Properties())); // the auction tests list it as sand
    public static final Item f_41837_ = reg("oak_log", new BlockItem(net.minecraft.world.level.block.Blocks.f_49999_, new Item.Properties()));
    public static final Item f_41839_ = reg("unnamed_41839", new Item(new Item.Properties()));
    public static final Item f_41846_ = reg("unnamed_41846", new Item(new Item.Properties()));
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_41870_ = reg("unnamed_41870", new Item(new Item.Properties()));
    public static final Item f_41904_ = reg("glass", new BlockItem(net.minecraft.world.level.block.Blocks.f_50058_, new Item.Properties()));
    public static final Item f_41905_ = reg("unnamed_41905", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, though Minecraft's bamboo item is a block item.
     */
    public static final Item f_41911_ = reg("bamboo", new Item(new Item.Properties()));
    public static final Item f_41913_ = reg("unnamed_41913", new Item(new Item.Properties()));
    public static final Item f_41934_ = reg("unnamed_41934", new Item(new Item.Properties()));
    public static final Item f_41937_ = reg("unnamed_41937", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, though Minecraft's bookshelf item is a block item.
     */
    public static final Item f_41997_ = reg("bookshelf", new Item(new Item.Properties()));
    public static final Item f_42000_ = reg("torch", new BlockItem(net.minecraft.world.level.block.Blocks.f_50081_, new Item.Properties()));
    public static final Item f_42009_ = reg("chest", new BlockItem(net.minecraft.world.level.block.Blocks.f_50087_, new Item.Properties()));
    public static final Item f_42094_ = reg("unnamed_42094", new Item(new Item.Properties()));
    public static final Item f_42127_ = reg("unnamed_42127", new Item(new Item.Properties()));
    public static final Item f_42130_ = reg("unnamed_42130", new Item(new Item.Properties()));
    public static final Item f_42329_ = reg("unnamed_42329", new Item(new Item.Properties()));
    public static final Item f_42383_ = reg("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42385_ = reg("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42386_ = reg("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42387_ = reg("iron_hoe", new HoeItem(Tiers.IRON, -2, -1.0F, new Item.Properties()));
    public static final Item f_42388_ = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    /**
     * This is a bare DiggerItem with the shovel tag, whereas Minecraft uses ShovelItem, which also
     * turns grass into paths on use.
     */
    public static final Item f_42389_ = reg("diamond_shovel", new DiggerItem(1.5F, -3.0F, Tiers.DIAMOND, DiggerItem.blockTag("mineable/shovel"), new Item.Properties()));
    public static final Item f_42390_ = reg("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42391_ = reg("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties()));
    public static final Item f_42395_ = reg("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties().m_41486_()));
    public static final Item f_42398_ = reg("stick", new Item(new Item.Properties()));
    public static final Item f_42399_ = reg("bowl", new Item(new Item.Properties()));
    public static final Item f_42402_ = reg("feather", new Item(new Item.Properties()));
    public static final Item f_42403_ = reg("gunpowder", new Item(new Item.Properties()));
    public static final Item f_42405_ = reg("wheat", new Item(new Item.Properties()));
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    /**
     * This is a plain ArmorItem, whereas Minecraft builds leather armor, the boots below included,
     * with its dyeable armor class.
     */
    public static final Item f_42408_ = reg("leather_chestplate", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42413_ = reg("coal", new Item(new Item.Properties()));
    public static final Item f_42415_ = reg("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = reg("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42419_ = reg("netherite_scrap", new Item(new Item.Properties()));
    public static final Item f_42453_ = reg("oak_boat", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42461_ = reg("clay_ball", new Item(new Item.Properties()));
    public static final Item f_42463_ = reg("leather_boots", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42501_ = reg("sugar", new Item(new Item.Properties()));
    public static final Item f_42516_ = reg("paper", new Item(new Item.Properties()));
    /**
     * This is a plain Item, whereas Minecraft uses BookItem.
     */
    public static final Item f_42517_ = reg("book", new Item(new Item.Properties()));
    /**
     * This is a plain Item, whereas Minecraft uses CompassItem, which can point at lodestones.
     */
    public static final Item f_42522_ = reg("compass", new Item(new Item.Properties()));
    public static final Item f_42523_ = reg("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
    public static final Item f_42526_ = reg("cod", new Item(new Item.Properties().m_41489_(Foods.f_38819_)));
    public static final Item f_42527_ = reg("salmon", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.1F).m_38767_())));
    public static final Item f_42534_ = reg("lapis_lazuli", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, though Minecraft's cauldron item is a block item.
     */
    public static final Item f_42544_ = reg("cauldron", new Item(new Item.Properties()));
    public static final Item f_42573_ = reg("filled_map", new MapItem(new Item.Properties()));
    public static final Item f_42579_ = reg("beef", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(3).m_38758_(0.3F).m_38767_())));
    public static final Item f_42587_ = reg("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42594_ = reg("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.f_50652_, new Item.Properties())); // the callers place it as cobblestone
    public static final Item f_42612_ = reg("unnamed_42612", new Item(new Item.Properties()));
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));
    public static final Item f_42619_ = reg("unnamed_42619", new Item(new Item.Properties()));
    public static final Item f_42647_ = reg("oak_planks", new BlockItem(net.minecraft.world.level.block.Blocks.f_50705_, new Item.Properties()));
    public static final Item f_42656_ = reg("unnamed_42656", new Item(new Item.Properties()));
    public static final Item f_42700_ = reg("unnamed_42700", new Item(new Item.Properties()));
    public static final Item f_42716_ = reg("unnamed_42716", new Item(new Item.Properties()));
    public static final Item f_42749_ = reg("unnamed_42749", new Item(new Item.Properties()));
    /**
     * This is a plain Item here, though Minecraft's candle item is a block item.
     */
    public static final Item f_42784_ = reg("candle", new Item(new Item.Properties())); // Mr. 3's, as the tailoring test pins it to his shirt
    public static final Item f_42792_ = reg("unnamed_42792", new Item(new Item.Properties()));
    static { reg("redstone", new Item(new Item.Properties())); reg("quartz", new Item(new Item.Properties())); } // the Prospector's prices name these by id
    /** the other vanilla blocks named here have their block items under their own ids, as in the game (those with no item of their own aside) */
    static {
        java.util.Set<String> none = java.util.Set.of("air", "water", "lava", "wheat", "frosted_ice", "water_cauldron");
        net.minecraft.world.level.block.Blocks.BY_NAME.forEach((name, block) -> {
            if (!none.contains(name) && !VANILLA.containsKey(new ResourceLocation("minecraft", name))) reg(name, new BlockItem(block, new Item.Properties()));
        });
    }

    private static Item reg(String name, Item item) {
        VANILLA.put(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
