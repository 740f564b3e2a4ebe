// Stand-in for Minecraft's DefaultAttributes (with Forge's added ones): the attributes each living type is made with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.ForgeMod;

public class DefaultAttributes {
    /** filled by the mods' EntityAttributeCreationEvent (the host hands this map to the event) */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE = new HashMap<>();
    private static Map<EntityType<?>, AttributeSupplier> vanilla;

    private static AttributeSupplier.Builder living() { return LivingEntity.m_21183_(); }
    private static AttributeSupplier.Builder mob() { return Mob.m_21552_(); }

    private static synchronized Map<EntityType<?>, AttributeSupplier> vanilla() {
        if (vanilla == null) {
            Map<EntityType<?>, AttributeSupplier> m = new HashMap<>();
            AttributeSupplier.Builder zombie = mob().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
            m.put(EntityType.f_20501_, zombie.m_22265_());
            m.put(EntityType.f_20458_, zombie.m_22265_());
            m.put(EntityType.f_20558_, mob().m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
            m.put(EntityType.f_20460_, mob().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 15.0).m_22265_());
            m.put(EntityType.f_20499_, mob().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
            m.put(EntityType.f_20553_, mob().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3.0).m_22265_());
            m.put(EntityType.f_20510_, mob().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.25).m_22265_());
            m.put(EntityType.f_20557_, mob().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.2).m_22265_());
            m.put(EntityType.f_20520_, mob().m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22279_, 0.23).m_22265_());
            m.put(EntityType.f_20555_, mob().m_22268_(Attributes.f_22276_, 4.0).m_22268_(Attributes.f_22279_, 0.25).m_22265_());
            m.put(EntityType.f_20453_, mob().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22277_, 100.0).m_22265_());
            m.put(EntityType.f_20509_, mob().m_22265_());
            m.put(EntityType.f_20513_, mob().m_22268_(Attributes.f_22279_, 0.35).m_22268_(Attributes.f_22276_, 24.0).m_22268_(Attributes.f_22281_, 5.0).m_22268_(Attributes.f_22277_, 32.0).m_22265_());
            m.put(EntityType.f_20565_, mob().m_22268_(Attributes.f_22276_, 200.0).m_22265_());
            AttributeSupplier.Builder player = living().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
            // The player gets only Forge's entity reach, and only when it is registered, whereas
            // Forge's player attributes always include it along with block reach.
            if (ForgeMod.ENTITY_REACH.isPresent()) player.m_22266_(ForgeMod.ENTITY_REACH.get());
            m.put(EntityType.f_20532_, player.m_22265_());
            vanilla = m;
        }
        return vanilla;
    }

    /** the supplier of a type: the mod-given one, else the vanilla one, else the plain living one */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier s = FORGE.get(type);
        if (s == null) s = vanilla().get(type);
        // A type with no supplier gets plain mob attributes here, whereas the game returns null
        // for it.
        return s != null ? s : mob().m_22265_();
    }
}
