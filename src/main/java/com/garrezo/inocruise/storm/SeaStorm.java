package com.garrezo.inocruise.storm;

import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.fishing.FishingEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The pure rules a sea storm obeys, kept apart from the event.
 *
 * <p>The storm covers a disc around its centre. Within it vanilla boats are battered
 * while protected hulls ride it out, and exposed players may be struck by lightning.
 */
public final class SeaStorm {

	/** Radius, in blocks, of the disc the storm covers. */
	public static final int RADIUS = 100;

	/** Blocks it takes the storm to fade from full strength to nothing at the rim. */
	public static final int RIM = 24;

	/** Strength at which a point counts as inside the storm. */
	public static final float IN_IT = 0.5f;

	/** Chance, per storm tick inside the storm, a boat is pounded once. */
	public static final float BLOW_CHANCE = 0.10f / 3.0f;

	/** Blows a vanilla boat takes before it founders. */
	public static final int VANILLA_BLOWS = 3;

	/** Drag applied to boats in rough water. */
	public static final float DRAG = 0.96f;

	/** Chance, per storm tick, a player exposed on the water is struck by lightning. */
	public static final float STRIKE_CHANCE = 0.025f;

	/** Damage of that bolt. */
	public static final float STRIKE_DAMAGE = 5.0f;

	/** Chance, per storm tick, lightning cracks somewhere over the storm — only the bolt. */
	public static final float FLASH_CHANCE = 0.40f;

	/** A fishing entry this rare or rarer is the drowned prize, not the usual catch. */
	public static final float RARE = 0.15f;

	/** How many times more often such a rare bites in a storm. */
	public static final float RARE_BOOST = 3.0f;

	private SeaStorm() { }

	/**
	 * How far into the storm a point lies, from 0 (outside the rim) to 1 (well inside).
	 */
	public static float strength(BlockPos centre, double x, double z) {
		// Distances are measured from the middle of the centre block, hence the 0.5.
		double dx = x - (centre.m_123341_() + 0.5);
		double dz = z - (centre.m_123343_() + 0.5);
		double far = Math.sqrt(dx * dx + dz * dz);
		// Strength is full up to 76 blocks out (RADIUS - RIM) and falls linearly to 0 at 100. At
		// 88 blocks it is (100 - 88) / 24 = 0.5, exactly IN_IT.
		return (float) Math.max(0.0, Math.min(1.0, (RADIUS - far) / RIM));
	}

	/** Whether a vessel takes blows from the storm: any vanilla boat, and hulls that are
	 *  not wrecked, burning, ADAM or fitted with plating. */
	public static boolean batters(Entity boat) {
		// Hulls are tested before the plain boat check, so their own exemptions decide. Any entity
		// that is not a boat is never battered.
		if (boat instanceof HullBoatEntity hull) {
			return !hull.isWrecked() && hull.getHull() != HullBoatEntity.Hull.BURNING
					&& hull.getHull() != HullBoatEntity.Hull.ADAM
					&& !hull.has(HullModule.PLATING);
		}
		return boat instanceof Boat;
	}

	/** Whether a player on the water is open to the sky enough to draw lightning. */
	public static boolean exposed(Player player) {
		if (player.m_5833_() || player.m_7500_() || player.m_5842_())
			return false;
		boolean onTheWater = player.m_20202_() instanceof Boat || player.m_20069_();
		int roof = player.m_9236_().m_6924_(
				Heightmap.Types.MOTION_BLOCKING, player.m_146903_(), player.m_146907_());
		// Lightning needs both conditions: the player is on the water, and the column's blocking
		// height is no more than one block above the player's height.
		return onTheWater && roof <= player.m_20188_() + 1.0;
	}

	/**
	 * How much more likely an entry is to come to the hook in the storm. Only entries at
	 * most {@link #RARE} that summon nothing are boosted.
	 */
	public static float fishBoost(FishingEntry entry) {
		// Entries that summon something are never boosted. An entry at 0.15 becomes three times as
		// likely, while one at 0.16 is unchanged.
		return entry.summons() == null && entry.chance() <= RARE ? RARE_BOOST : 1.0f;
	}
}
