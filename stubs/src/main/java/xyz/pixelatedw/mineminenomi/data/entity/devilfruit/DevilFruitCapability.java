// Stand-in for mineminenomi's DevilFruitCapability: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Every living entity's eaten devil fruit, kept in its persistent data. */
public final class DevilFruitCapability {
    private static final String KEY = "mineminenomi_devil_fruit";

    private DevilFruitCapability() {
    }

    public static Optional<DevilFruitData> get(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(new DevilFruitData(entity));
    }

    /** The fruit one entity has eaten, if any. */
    public static final class DevilFruitData {
        private final LivingEntity entity;

        private DevilFruitData(LivingEntity entity) {
            this.entity = entity;
        }

        public void setDevilFruit(ResourceLocation fruit) {
            CompoundTag data = this.entity.getPersistentData();
            if (fruit == null) data.m_128473_(KEY);
            else data.m_128359_(KEY, fruit.toString());
        }

        public ResourceLocation getDevilFruit() {
            CompoundTag data = this.entity.getPersistentData();
            return data.m_128441_(KEY) ? new ResourceLocation(data.m_128461_(KEY)) : null;
        }

        public boolean hasDevilFruit() {
            return this.getDevilFruit() != null;
        }
    }
}
