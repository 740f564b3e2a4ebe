// Jobs of the tournament trophies: a trophy kept for an absent or dead winner until he comes in, and a trophy hung on a wall.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.FishTrophyEntity;
import com.garrezo.inocruise.tournament.TournamentTrophies;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class TrophyJobsTest {
    /**
     * A killifish trophy of 42.5 cm, won by "Angler" at "Port" on day 3; the wall test reads those
     * values back.
     */
    private static ItemStack trophy() {
        return FishTrophyBlock.trophy(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 42.5F, "Angler", Component.m_237113_("Port"), 3);
    }

    @Test
    void aTrophyWaitsForItsWinnerUntilHeComesInAlive() {
        // The player stands at x 800.
        BlockPos at = Trading.stand(800, 0, 0);
        // A second player is made in the level, and his id is the one the trophy is awarded to.
        ServerPlayer winner = Trading.another(at, 0);
        // The winner does not get the trophy at once; it is kept for him, one waiting.
        TournamentTrophies.award(Trading.GAME.server, winner.m_20148_(), trophy());
        TournamentTrophies kept = TournamentTrophies.of(Trading.GAME.server);
        assertEquals(1, kept.waiting(winner.m_20148_()), "the trophy of a winner away was not kept");

        // Saves the kept trophies to a tag and loads them into a new instance; the waiting trophy
        // must come through the save.
        TournamentTrophies reloaded = TournamentTrophies.load(kept.m_7176_(new CompoundTag()));
        assertEquals(1, reloaded.waiting(winner.m_20148_()), "the kept trophy did not survive a save");

        // With health 0 the winner counts as dead, so logging in does not hand him the trophy.
        winner.m_21153_(0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(winner));
        assertEquals(1, kept.waiting(winner.m_20148_()), "a dead winner was handed his trophy");

        // Back at 20 health, the respawn event hands the trophy over and tells him with the
        // tournament trophy line.
        winner.m_21153_(20F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(winner, false));
        assertEquals(0, kept.waiting(winner.m_20148_()));
        assertEquals(1, winner.m_150109_().m_18947_(CruiseBlocks.FISH_TROPHY.get().m_5456_()), "the risen winner has no trophy");
        assertTrue(winner.messages().stream().anyMatch(m -> Trading.key(m).equals("inocruise.tournament.trophy")));
    }

    @Test
    void aTrophyHangsOnAWallKeepingTheCatchAndNotOnAirOrFloor() {
        // The player stands at x 820, a separate spot from the first trophy test.
        BlockPos at = Trading.stand(820, 0, 0);
        // A stone wall block one up and two blocks toward negative z from the player.
        BlockPos wall = at.m_7918_(0, 1, -2);
        LEVEL.m_46597_(wall, Blocks.f_50069_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, trophy());
        // Uses the trophy on the wall's south face, the face the trophy should end up facing from.
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(wall), Direction.SOUTH, wall, false));
        // The cell beside the wall on the clicked side, where the trophy should hang.
        BlockPos hung = wall.m_122019_();
        assertTrue(LEVEL.m_8055_(hung).m_60713_(CruiseBlocks.FISH_TROPHY.get()), "no trophy on the wall");
        assertEquals(Direction.SOUTH, LEVEL.m_8055_(hung).m_61143_(FishTrophyBlock.FACING));
        // The hung block's entity must keep the fish, the angler and the day the trophy was made
        // with.
        FishTrophyEntity mounted = assertInstanceOf(FishTrophyEntity.class, LEVEL.m_7702_(hung));
        assertTrue(mounted.fish().m_150930_(CruiseItems.FORKEDTAIL_KILLIFISH.get()) && mounted.angler().equals("Angler") && mounted.day() == 3,
                "the mounted trophy lost its record");
        // The pick-block stack must carry a tag that still names the angler.
        ItemStack picked = CruiseBlocks.FISH_TROPHY.get().m_7397_(LEVEL, hung, LEVEL.m_8055_(hung));
        assertTrue(picked.m_41783_() != null && picked.m_41783_().toString().contains("Angler"), "pick-block lost the record: " + picked.m_41783_());

        // Turning the wall to air must leave the hung trophy as air too.
        LEVEL.m_46597_(wall, Blocks.f_50016_.m_49966_());
        assertTrue(LEVEL.m_8055_(hung).m_60795_(), "the trophy hangs on with its wall gone");

        // Clears the spot and gives a fresh trophy to try on the floor.
        LEVEL.m_46597_(hung, Blocks.f_50016_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, trophy());
        BlockPos floor = at.m_7918_(1, -1, 1);
        // Clicks the top of a floor block below and beside the player; there is no wall behind
        // that spot.
        Trading.use(floor);
        // Nothing is placed above the floor block.
        assertTrue(LEVEL.m_8055_(floor.m_7494_()).m_60795_(), "a trophy stood on the floor with no wall behind");
        // The refused trophy stays in the hand, still one item.
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "a refused trophy was used up");
    }
}
