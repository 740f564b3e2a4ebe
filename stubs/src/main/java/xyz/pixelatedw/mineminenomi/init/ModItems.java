// Stand-in for mineminenomi's items: the base mod's items this mod names by id (plain items).
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Items the mod looks up by their mineminenomi id (cargo boxes and pouches, kairoseki, cola, smokes, the gear its trades take over). */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mineminenomi");

    static {
        for (String name : new String[] {"wooden_box", "iron_box", "golden_box", "belly_pouch", "cola", "sea_king_meat", "kairoseki",
                "dense_kairoseki", "bullet", "bandana", "jitte", "mace", "pipe", "scissors", "cannon",
                "cannon_ball", "kairoseki_bullet", "handcuffs", "kairoseki_handcuffs", "clima_tact", "perfect_clima_tact",
                "sorcery_clima_tact", "umbrella", "medic_bag"}) {
            ITEMS.register(name, () -> new Item(new Item.Properties()));
        }
        // the smokes, worn on the head
        garments(ArmorItem.Type.HELMET, "cigar", "cigarette", "smoking_pipe");
        // the hunted beasts' spawn eggs, which the mod's bestiary uses as their pages
        ITEMS.register("lapahn_spawn_egg", () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModMobs.LAPAHN, 0xD8D8D0, 0x8A8A80, new Item.Properties()));
        ITEMS.register("blagori_spawn_egg", () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModMobs.BLAGORI, 0x6B4A2B, 0x3A2A1A, new Item.Properties()));
        // the garments the mod's Tailor sews: cloth armour, worn in the slot their names say
        garments(ArmorItem.Type.HELMET, "marine_hat", "plume_hat", "bicorne", "straw_hat", "aces_hat", "fleet_admirals_hat", "wide_brim_hat",
                "bastille_mask", "sogeking_mask", "mh5_gas_mask", "big_red_nose", "heart_glasses", "kizarus_glasses");
        garments(ArmorItem.Type.CHESTPLATE, "arlongs_shirt", "frankys_shirt", "mr_3s_shirt", "cabajis_scarf", "fluffy_cape");
        garments(ArmorItem.Type.LEGGINGS, "kuroobis_pants");
        garments(ArmorItem.Type.BOOTS, "mr_5s_shoes", "crocodiles_shoes");
        ITEMS.register("white_walkie_spawn_egg", () -> new net.minecraftforge.common.ForgeSpawnEggItem(ModMobs.WHITE_WALKIE, 0xF0F0F0, 0xC8C8C8, new Item.Properties()));
    }

    private ModItems() {
    }

    private static void garments(ArmorItem.Type type, String... names) {
        for (String name : names) ITEMS.register(name, () -> new ArmorItem(ArmorMaterials.LEATHER, type, new Item.Properties()));
    }
}
