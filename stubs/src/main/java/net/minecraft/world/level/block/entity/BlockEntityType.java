// Stand-in for Minecraft's BlockEntityType: a kind of block entity, its factory and the blocks it may sit in.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    // the vanilla kinds the vanilla blocks here make
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(ChestBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50087_));
    /**
     * Lists one block, while Minecraft's sign type lists every standing and wall sign.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN = new BlockEntityType<>(SignBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50095_));
    public static final BlockEntityType<BellBlockEntity> BELL = new BlockEntityType<>(BellBlockEntity::new, Set.of(net.minecraft.world.level.block.Blocks.f_50680_));
    /**
     * Empty block sets make m_155262_ false for every state of these kinds; Minecraft lists
     * banners, the barrel and skulls.
     */
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>(BannerBlockEntity::new, Set.of());
    public static final BlockEntityType<BarrelBlockEntity> BARREL = new BlockEntityType<>(BarrelBlockEntity::new, Set.of());
    public static final BlockEntityType<SkullBlockEntity> SKULL = new BlockEntityType<>(SkullBlockEntity::new, Set.of());

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> { T m_155267_(BlockPos pos, BlockState state); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        /** The data-fixer type is not used here. */
        public BlockEntityType<T> m_58966_(Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
