// Stand-in for mineminenomi's ModWeapons: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The base mod's blades this mod hands out or forges (swords, with an iron sword's durability), and its axe (an iron axe). */
public final class ModWeapons {
    public static final DeferredRegister<Item> WEAPONS = DeferredRegister.create(ForgeRegistries.ITEMS, "mineminenomi");

    public static final RegistryObject<Item> KATANA = blade("katana");
    public static final RegistryObject<Item> CUTLASS = blade("cutlass");
    public static final RegistryObject<Item> BROADSWORD = blade("broadsword");
    public static final RegistryObject<Item> SPEAR = blade("spear");

    static {
        WEAPONS.register("axe", () -> new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    }

    static {
        // The named blades the mod's swordsmith forges from these bases, by id.
        for (String name : new String[] {"warabide_sword", "sandai_kitetsu", "kikoku", "durandal", "wado_ichimonji", "nidai_kitetsu",
                "shusui", "enma", "ame_no_habakiri"}) blade(name);
    }

    private ModWeapons() {
    }

    private static RegistryObject<Item> blade(String name) {
        return WEAPONS.register(name, () -> new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    }
}
