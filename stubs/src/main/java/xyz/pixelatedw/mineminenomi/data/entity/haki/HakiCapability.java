// Stand-in for mineminenomi's HakiCapability: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.haki;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Every living entity's haki experience, kept in its persistent data. */
public final class HakiCapability {
    private static final String KEY = "mineminenomi_haki";

    private HakiCapability() {
    }

    public static Optional<HakiData> get(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(new HakiData(entity));
    }

    /** The two haki experiences of one entity. */
    public static final class HakiData {
        private final LivingEntity entity;

        private HakiData(LivingEntity entity) {
            this.entity = entity;
        }

        private CompoundTag tag() {
            CompoundTag data = this.entity.getPersistentData();
            if (!data.m_128441_(KEY)) data.m_128365_(KEY, new CompoundTag());
            return data.m_128469_(KEY);
        }

        public float getBusoshokuHakiExp() {
            return this.tag().m_128457_("Busoshoku");
        }

        public void setBusoshokuHakiExp(float exp) {
            this.tag().m_128350_("Busoshoku", exp);
        }

        public float getKenbunshokuHakiExp() {
            return this.tag().m_128457_("Kenbunshoku");
        }

        public void setKenbunshokuHakiExp(float exp) {
            this.tag().m_128350_("Kenbunshoku", exp);
        }
    }
}
