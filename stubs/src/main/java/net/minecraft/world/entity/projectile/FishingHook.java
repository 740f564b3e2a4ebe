// Stand-in for Minecraft's FishingHook: only the members this mod calls; it flies, floats in water, waits for a bite as the game draws it, and is reeled in with the fishing loot table's catch.
package net.minecraft.world.entity.projectile;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile {
    private static final ResourceLocation FISHING = new ResourceLocation("minecraft", "gameplay/fishing");
    private final int luck, lureSpeed;
    /** ticks until a fish is lured (read by the mod's tests under this name), then until it reaches the hook, then of its bite */
    private int f_37090_, timeUntilHooked, nibble;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { this(type, level, 0, 0); }
    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
    }
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.f_20533_, level, luck, lureSpeed);
        m_5602_(player);
        m_7678_(player.m_20185_(), player.m_20188_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 0.6F, 1.0F);
        player.f_36083_ = this;
    }

    @Nullable private Player owner() { return m_19749_() instanceof Player p ? p : null; }

    /** One tick on the line: gone when its angler lets go of the rod or walks off; in water it floats just under the surface and waits for a fish, elsewhere it falls until a block stops it. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        Player owner = owner();
        if (owner == null || !owner.m_6084_() || !(owner.m_21205_().m_41720_() instanceof FishingRodItem || owner.m_21206_().m_41720_() instanceof FishingRodItem)
                || m_20280_(owner) > 1024.0) {
            m_146870_();
            return;
        }
        BlockPos pos = m_20183_();
        Vec3 motion = m_20184_();
        if (m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            double surface = pos.m_123342_() + (m_9236_().m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_) ? 1.8 : 0.8);
            m_20334_(motion.f_82479_ * 0.5, (surface - m_20186_()) * 0.2, motion.f_82481_ * 0.5);
            m_37145_(pos);
        } else {
            m_20334_(motion.f_82479_ * 0.92, motion.f_82480_ * 0.92 - 0.03, motion.f_82481_ * 0.92);
            f_37090_ = timeUntilHooked = nibble = 0;
        }
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) { // it rests against the face it met
            Direction face = hit.m_82434_();
            to = hit.m_82450_().m_82520_(face.m_122429_() * 0.125, face.m_122430_() * 0.125, face.m_122431_() * 0.125);
            m_20256_(Vec3.f_82478_);
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** The wait on a line: a new wait for a fish is drawn (vanilla's 100 to 600 ticks, less 100 per lure level), then the fish swims to the hook, then it bites for a while and, unless reeled in, gets away. */
    private void m_37145_(BlockPos pos) {
        if (nibble > 0) {
            if (--nibble == 0) f_37090_ = timeUntilHooked = 0;
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked == 0) nibble = Mth.m_216271_(f_19796_, 20, 40);
        } else if (f_37090_ > 0) {
            if (--f_37090_ == 0) timeUntilHooked = Mth.m_216271_(f_19796_, 20, 80);
        } else {
            f_37090_ = Mth.m_216271_(f_19796_, 100, 600) - lureSpeed * 20 * 5;
        }
    }

    /** The rod's second use: a fish biting is landed with the fishing loot table's catch, as Forge's ItemFishedEvent allows; the hook is gone either way. Returns the rod's wear. */
    public int retrieve(ItemStack rod) {
        Player owner = owner();
        int wear = 0;
        if (owner != null && nibble > 0 && m_9236_() instanceof ServerLevel level) {
            LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, m_20182_())
                    .m_287286_(LootContextParams.f_81463_, rod).m_287286_(LootContextParams.f_81455_, this)
                    .m_287239_(luck + owner.m_36336_()).m_287235_(LootContextParamSets.f_81414_);
            List<ItemStack> drops = level.m_7654_().m_278653_().m_278676_(FISHING).m_287195_(params);
            if (!MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(drops, 1, this))) {
                for (ItemStack stack : drops) {
                    ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
                    Vec3 way = owner.m_20182_().m_82546_(m_20182_());
                    item.m_20334_(way.f_82479_ * 0.1, way.f_82480_ * 0.1 + Math.sqrt(way.m_82553_()) * 0.08, way.f_82481_ * 0.1);
                    level.m_7967_(item);
                }
                level.m_7967_(new ExperienceOrb(level, owner.m_20185_(), owner.m_20186_() + 0.5, owner.m_20189_() + 0.5, f_19796_.m_188503_(6) + 1));
            }
            wear = 1;
        }
        m_146870_();
        return wear;
    }

    @Override public void m_142687_(RemovalReason reason) {
        if (owner() != null && owner().f_36083_ == this) owner().f_36083_ = null;
        super.m_142687_(reason);
    }
    @Override protected void m_8097_() {}
}
