// Stand-in for Minecraft's Attributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Each constant is a ranged attribute named "attribute.name." plus its key, also put in VANILLA
 * under minecraft and that key, in declaration order.
 */
public class Attributes {
    /** the vanilla attributes, by name, for the attribute registry */
    public static final Map<ResourceLocation, Attribute> VANILLA = new LinkedHashMap<>();

    public static final Attribute f_22276_ = reg("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = reg("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = reg("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = reg("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22280_ = reg("generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute f_22281_ = reg("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22282_ = reg("generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22283_ = reg("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = reg("generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = reg("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute f_22286_ = reg("generic.luck", 0.0, -1024.0, 1024.0);

    private static Attribute reg(String name, double def, double min, double max) {
        Attribute a = new RangedAttribute("attribute.name." + name, def, min, max);
        VANILLA.put(new ResourceLocation("minecraft", name), a);
        return a;
    }
}
