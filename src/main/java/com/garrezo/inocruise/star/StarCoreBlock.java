package com.garrezo.inocruise.star;

import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Star's Core. It yields only to a creative player, or to a Miner of level 50
 * holding a tool that can harvest it.
 *
 * <p>A wrong attempt says which requirement is missing, the tool or the Miner level.
 */
public class StarCoreBlock extends Block {

	/** Miner level required to crack the core. */
	public static final int MINER_LEVEL = 50;

	public StarCoreBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	/**
	 * Whether a Miner level and a fitting tool together are enough to break the core.
	 */
	public static boolean takes(int miner, boolean picks) {
		return miner >= MINER_LEVEL && picks;
	}

	/** Whether this player breaks it. Creative always; otherwise Miner + pickaxe. */
	public static boolean yieldsTo(Player player, BlockState state) {
		// Creative players skip both the Miner level check and the tool check.
		return player.m_7500_()
				|| takes(CruisePerks.level(player, CruiseProfessions.MINER), player.m_36298_(state));
	}

	/**
	 * Returning 0 means this player makes no progress at all, so the block stays put. Players who
	 * qualify get the parent's normal speed.
	 */
	@Override
	public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		// No mining progress unless the player may break it.
		return yieldsTo(player, state) ? super.m_5880_(state, player, level, pos) : 0.0f;
	}

	@Override
	public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
		// Only the server side answers a failed attempt, and only for players who cannot break the
		// block.
		if (level.f_46443_ || yieldsTo(player, state))
			return;

		// Say what blocks it: the tool if the Miner level is enough, else the level.
		int miner = CruisePerks.level(player, CruiseProfessions.MINER);
		// At level 50 or above, the tool must be what is lacking, so the pickaxe message is
		// chosen. Below 50, the level message is shown even if the tool would also fit. The
		// required level is passed as the message argument.
		boolean tool = miner >= MINER_LEVEL;
		player.m_5661_(Component.m_237110_(
				"inocruise" + (tool ? ".star.core.pickaxe" : ".star.core.miner"), MINER_LEVEL)
				.m_130940_(ChatFormatting.RED), true);
	}
}
