// Stand-in for Minecraft's BlockStateProperties: only the members this mod calls (and the blocks here use).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Shared property constants, each built once when the class loads. Property names can repeat here,
 * such as "up" or "west", and a state definition rejects two properties with the same name on one
 * block.
 */
public class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_61367_ = BooleanProperty.m_61465_("down");
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156018_("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    // wall and redstone sides, and the other shapes that follow neighbours (kept as plain flags here)
    public static final BooleanProperty f_61378_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_61379_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_61380_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_61381_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_61382_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_61383_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_61384_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_61385_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_61386_ = BooleanProperty.m_61465_("attached");
    public static final BooleanProperty f_61392_ = BooleanProperty.m_61465_("shape");
    public static final BooleanProperty f_61398_ = BooleanProperty.m_61465_("shape");
    public static final BooleanProperty f_61442_ = BooleanProperty.m_61465_("shape");
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty f_61451_ = BooleanProperty.m_61465_("in_wall");
    // used by the blocks of this stand-in
    public static final EnumProperty<Half> HALF = EnumProperty.m_61587_("half", Half.class);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.m_61587_("part", BedPart.class);
    public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.m_61587_("type", SlabType.class);
    public static final EnumProperty<BellAttachType> BELL_ATTACHMENT = EnumProperty.m_61587_("attachment", BellAttachType.class);
    public static final EnumProperty<NoteBlockInstrument> NOTEBLOCK_INSTRUMENT = EnumProperty.m_61587_("instrument", NoteBlockInstrument.class);
    public static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
    public static final BooleanProperty SNOWY = BooleanProperty.m_61465_("snowy");
    public static final IntegerProperty NOTE = IntegerProperty.m_61631_("note", 0, 24);
    public static final IntegerProperty DISTANCE = IntegerProperty.m_61631_("distance", 1, 7);
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 1);
    public static final IntegerProperty AGE_7 = IntegerProperty.m_61631_("age", 0, 7);
    public static final IntegerProperty ROTATION_16 = IntegerProperty.m_61631_("rotation", 0, 15);
    public static final IntegerProperty MOISTURE = IntegerProperty.m_61631_("moisture", 0, 7);
}
