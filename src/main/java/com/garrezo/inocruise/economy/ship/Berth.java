/*
 * Keeps a merchant ship's placement in a compound tag under three keys: the corner as a position
 * tag, the rotation as its enum name and the bounding box as six ints. write sets only the corner
 * and rotation, and keep adds the box separately, so box returns null until keep has run on the
 * same tag.
 */
package com.garrezo.inocruise.economy.ship;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Where a merchant ship lies, kept in its data: the corner, the rotation and
 * the bounding box.
 */
public final class Berth {

	private static final String CORNER = "Corner";
	private static final String ROTATION = "Rotation";
	private static final String BOX = "Box";

	private Berth() {
	}

	public static CompoundTag write(CompoundTag data, BlockPos corner, Rotation rotation) {
		data.m_128365_(CORNER, NbtUtils.m_129224_(corner));
		data.m_128359_(ROTATION, rotation.name());
		return data;
	}

	/**
	 * Only the corner key is checked, so a tag with a corner counts as written even without a box.
	 */
	public static boolean isWritten(CompoundTag data) {
		return data.m_128441_(CORNER);
	}

	public static BlockPos corner(CompoundTag data) {
		return NbtUtils.m_129239_(data.m_128469_(CORNER));
	}

	/**
	 * Replaces only the corner and leaves rotation and box as they were.
	 */
	public static void moveTo(CompoundTag data, BlockPos corner) {
		data.m_128365_(CORNER, NbtUtils.m_129224_(corner));
	}

	public static Rotation rotation(CompoundTag data) {
		// An unrecognised rotation name falls back to Rotation.NONE instead of throwing.
		try {
			return Rotation.valueOf(data.m_128461_(ROTATION));
		} catch (IllegalArgumentException unknown) {
			return Rotation.NONE;
		}
	}

	@Nullable
	public static BoundingBox box(CompoundTag data) {
		int[] box = data.m_128465_(BOX);
		// An array of any length but six gives null.
		return box.length == 6 ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]) : null;
	}

	public static void keep(CompoundTag data, BoundingBox box) {
		// The six ints go in the same order that box passes them back to the BoundingBox
		// constructor.
		data.m_128385_(BOX, new int[]{
				box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()
		});
	}
}
