// Stand-in for Minecraft's StructureTemplate: a block template (size, blocks with their NBT, entities) placed with settings.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i m_163801_() { return size; }
    public Vec3i m_163808_(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.m_123343_(), size.m_123342_(), size.m_123341_()) : size;
    }

    /** The template's blocks of a kind, at their placed positions. */
    public List<StructureBlockInfo> m_74603_(BlockPos origin, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (!info.f_74676_().m_60713_(block)) continue;
            out.add(new StructureBlockInfo(m_74563_(settings, info.f_74675_()).m_121955_(origin), info.f_74676_().m_60717_(settings.m_74404_()), info.f_74677_()));
        }
        return out;
    }

    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos pos) { return m_74593_(pos, settings.m_74401_(), settings.m_74404_(), settings.m_74407_()); }
    /** Mirrors, then turns a position about the pivot. */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        Vec3i s = size;
        // Each axis is clamped at zero before the far corner is taken, so a size of 0 gives corner
        // (0,0,0) and a one-block box, where Minecraft subtracts one and reaches (-1,-1,-1).
        BlockPos a = m_74563_(settings, BlockPos.f_121853_), b = m_74563_(settings, new BlockPos(Math.max(0, s.m_123341_() - 1), Math.max(0, s.m_123342_() - 1), Math.max(0, s.m_123343_() - 1)));
        return BoundingBox.m_162375_(a, b).m_162367_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
    }

    /** Places the template's blocks (and their block entity NBT); true when anything was placed. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // This gives true whenever the template has blocks, even if processors or the box drop all
        // of them, whereas Minecraft also needs every size axis to be at least one.
        if (blocks.isEmpty()) return false;
        BoundingBox limit = settings.m_74409_();
        for (StructureBlockInfo info : blocks) {
            StructureBlockInfo placed = new StructureBlockInfo(m_74563_(settings, info.f_74675_()).m_121955_(origin), info.f_74676_().m_60715_(settings.m_74401_()).m_60717_(settings.m_74404_()), info.f_74677_());
            for (StructureProcessor p : settings.m_74411_()) if (placed != null) placed = p.process(placed);
            if (placed == null || limit != null && !limit.m_71051_(placed.f_74675_())) continue;
            // Unlike Minecraft's placement, this one never spawns entities and does not update
            // liquids or neighbouring block shapes.
            level.m_7731_(placed.f_74675_(), placed.f_74676_(), flags);
            if (placed.f_74677_() != null) {
                BlockEntity be = level.m_7702_(placed.f_74675_());
                if (be != null) be.m_142466_(placed.f_74677_().m_6426_());
            }
        }
        return true;
    }

    public CompoundTag m_74618_(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag(), paletteList = new ListTag(), entityList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int id = palette.indexOf(info.f_74676_());
            if (id < 0) { id = palette.size(); palette.add(info.f_74676_()); paletteList.add(NbtUtils.m_129202_(info.f_74676_())); }
            CompoundTag b = new CompoundTag();
            // Positions and size are written as int arrays and no data version is added, whereas
            // Minecraft writes lists of ints together with a data version.
            b.m_128365_("pos", intList(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_()));
            b.m_128405_("state", id);
            if (info.f_74677_() != null) b.m_128365_("nbt", info.f_74677_());
            blockList.add(b);
        }
        entityList.addAll(entities);
        tag.m_128365_("palette", paletteList);
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("entities", entityList);
        tag.m_128365_("size", intList(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        return tag;
    }
    public void m_74638_(HolderGetter<Block> blockLookup, CompoundTag tag) {
        // Only the first of several palettes is read, whereas Minecraft loads all of them and
        // picks one at random when placing.
        if (!tag.m_128441_("palette") && tag.m_128425_("palettes", 9)) tag = withFirstPalette(tag);
        blocks.clear(); entities.clear();
        int[] s = ints(tag, "size");
        size = s.length == 3 ? new Vec3i(s[0], s[1], s[2]) : new Vec3i(0, 0, 0);
        ListTag paletteList = tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(NbtUtils.m_247651_(blockLookup, paletteList.m_128728_(i)));
        ListTag blockList = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            int[] p = ints(b, "pos");
            int state = b.m_128451_("state");
            if (p.length != 3 || state < 0 || state >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(p[0], p[1], p[2]), palette.get(state), b.m_128441_("nbt") ? b.m_128469_("nbt") : null));
        }
        ListTag entityList = tag.m_128437_("entities", 10);
        for (int i = 0; i < entityList.size(); i++) entities.add(entityList.m_128728_(i));
    }
    private static CompoundTag withFirstPalette(CompoundTag tag) {
        CompoundTag copy = tag.m_6426_();
        copy.m_128365_("palette", tag.m_128437_("palettes", 9).m_128744_(0));
        return copy;
    }
    /** An int triple stored as a list of ints (the file format) or an int array. */
    private static int[] ints(CompoundTag tag, String key) {
        if (!tag.m_128425_(key, 9)) return tag.m_128465_(key);
        ListTag list = tag.m_128437_(key, 3);
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.m_128775_(i);
        return out;
    }
    private static net.minecraft.nbt.IntArrayTag intList(int... values) { return new net.minecraft.nbt.IntArrayTag(values); }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {}
}
