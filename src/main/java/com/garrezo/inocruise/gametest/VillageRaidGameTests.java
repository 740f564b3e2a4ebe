package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Les <b>raids</b> des villages tenus : quand ils viennent, qui les mène, et ce qu'un raid repoussé ou
 * perdu change au village.
 *
 * <p>Voir {@link VillageRaids}.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageRaidGameTests {
    
    private VillageRaidGameTests() {}
    
    /** Un sol plat. */
    private static final String FLOOR = "empty";
    
    // =============================================================================================
    
    /**
     * Un village reconnu de cinq habitants, dans sa colonne du test, avec son terrain et sa mairie. La
     * colonne range un village par test : un test parle du sien sans rencontrer celui d'un autre.
     */
    private static long village(GameTestHelper test, int column) {
        ServerLevel level = test.m_177100_();
        
        BlockPos square = test.m_177449_(new BlockPos(column, 1, 0));
        BlockPos block = test.m_177449_(new BlockPos(column, 4, 4));
        long id = square.m_121878_() ^ 0x6132L;
        
        KnownVillages.of(level).note(id, new VillagePlaces(test.m_177449_(new BlockPos(column, 2, 2)), null,
                null, null, List.of()), 5);
        KnownVillages.of(level).ground(id, BoundingBox.m_162375_(square, block));
        
        VillageHalls.of(level).note(id, test.m_177449_(new BlockPos(column, 3, 2)), Direction.EAST,
                VillageHalls.Presence.NOBODY);
        
        return id;
    }
    
    /** Tout repart à blanc : les autres tests ne retrouvent rien de ces villages. */
    private static void over(GameTestHelper test, long... villages) {
        ServerLevel level = test.m_177100_();
        
        for (long village : villages) {
            VillageRaids.of(level).forget(village);
            VillageHolds.of(level).forget(village);
            VillageHalls.of(level).forget(village);
            KnownVillages.of(level).kill(village, 0);
        }
    }
    
    /** Combien de marches sur le village le mob a parmi ses buts. */
    private static long marches(Mob mob) {
        // The tests expect exactly one march per raider, so a count above 1 means the goal was
        // added again.
        return mob.f_21345_.m_148105_().stream().filter(goal -> goal.m_26015_() instanceof VillageRaids.March).count();
    }
    
    /** Un village tenu, la bourse vide. */
    private static VillageHolds.Hold hold(String group, VillageHolds.Rule rule, int loyalty) {
        // Coffer and the last field start at 0, and each call gets a fresh random UUID.
        return new VillageHolds.Hold(group, UUID.randomUUID(), 0, 0, rule, loyalty, 0);
    }
    
    // =============================================================================================
    
    /**
     * Quand le raid vient, de quelle taille, de quel bord, et ce que la table relit.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void raidsComeInTheirTimeAndOnlyToThoseWhoDefend(GameTestHelper test) {
        Set<Long> gaps = new HashSet<>();
        
        // Each due date must fall 20 to 30 days after day 100 and be the same on a second call.
        // Over 400 seeds, every one of the eleven days must show up.
        for (long village = 1; village <= 400; village++) {
            long due = VillageRaids.dueAfter(village * 7919, 100);
            
            test.m_246336_(due >= 120 && due <= 130
                    && due == VillageRaids.dueAfter(village * 7919, 100),
                    "a raid due on day " + due + " after day 100");
            
            gaps.add(due - 100);
        }
        
        // Eleven is 130 − 120 + 1, every day of the window.
        test.m_246336_(gaps.size() == 11,
                "the raids fall on " + gaps.size() + " different days of the eleven");
        
        // La troupe suit la taille du village.
        test.m_246336_(Arrays.equals(VillageRaids.troop(18), new int[] {6, 2, 1})
                && Arrays.equals(VillageRaids.troop(5), new int[] {3, 1, 0})
                && Arrays.equals(VillageRaids.troop(40), new int[] {13, 5, 1}),
                "the troop does not follow the village's size");
        
        // Et de qui : l'ennemi du garant.
        test.m_246336_("pirate".equals(VillageRaids.side("marines"))
                && "marine".equals(VillageRaids.side("revolutionaries"))
                && "marine".equals(VillageRaids.side("crew:Anyone")),
                "the raiders are not their holders' enemies");
        
        // Les types des raiders existent dans le mod de base.
        for (String side : List.of("marine", "pirate")) {
            // Marines have a sniper and pirates do not, so the two sides check different kinds.
            for (String kind : side.equals("marine")
                    ? List.of("grunt", "brute", "sniper", "captain")
                    : List.of("grunt", "brute", "captain")) {
                test.m_246336_(ForgeRegistries.ENTITY_TYPES.containsKey(
                        new ResourceLocation("mineminenomi", side + "_" + kind)),
                        "the base mod has no " + side + " " + kind);
            }
        }
        
        // L'annonce vient dès la veille, et seulement à qui est là.
        VillageRaids.Raid waiting = new VillageRaids.Raid(50, -1, -1, 0);
        
        // A waiting raid due on day 50 is announced from day 49 on, at any hour, and only when
        // someone is there. Day 48 stays quiet even late in the day, and day 60 still announces.
        test.m_246336_(VillageRaids.step(waiting, 48, 20000L, true) == VillageRaids.Step.NOTHING
                && VillageRaids.step(waiting, 49, 0, true) == VillageRaids.Step.ANNOUNCE
                && VillageRaids.step(waiting, 49, 0, false) == VillageRaids.Step.NOTHING
                && VillageRaids.step(waiting, 60, 5000, false) == VillageRaids.Step.NOTHING
                && VillageRaids.step(waiting, 60, 5000, true) == VillageRaids.Step.ANNOUNCE,
                "a raid is not announced from the eve of its day on, to those who are there");
        
        // Un raid annoncé commence à la tombée du jour, ou est remis faute de défenseur.
        VillageRaids.Raid announced = new VillageRaids.Raid(50, 50, -1, 0);
        
        // The announced raid begins on day 50 at 12000, not at 11999. With nobody there it is put
        // off instead. By day 53 it begins at any hour.
        test.m_246336_(VillageRaids.step(announced, 49, 23000L, true) == VillageRaids.Step.NOTHING
                && VillageRaids.step(announced, 50, 11999L, true) == VillageRaids.Step.NOTHING
                && VillageRaids.step(announced, 50, 12000L, true) == VillageRaids.Step.BEGIN
                && VillageRaids.step(announced, 50, 12000L, false) == VillageRaids.Step.PUT_OFF
                && VillageRaids.step(announced, 53, 100, true) == VillageRaids.Step.BEGIN,
                "an announced raid does not begin at its dusk, or is not put off for want of a defender");
        
        // Un raid en cours ne recommence pas.
        VillageRaids.Raid raging = new VillageRaids.Raid(50, 50, 1000, 4);
        
        // Once raging, the step gives NOTHING even on a later day at dusk, so a raid is never
        // begun twice.
        test.m_246336_(raging.raging() && !announced.raging()
                && VillageRaids.step(raging, 80, 13000L, true) == VillageRaids.Step.NOTHING,
                "a raging raid begins again");
        
        // La table relit ce qu'elle a écrit, et le maire dit quand le raid vient.
        VillageRaids raids = new VillageRaids();
        raids.put(1, waiting);
        raids.put(2, announced);
        raids.put(3, raging);
        
        // The table is written into a fresh tag and read back. Each raid must come back equal, and
        // an unwritten village must read as null.
        VillageRaids read = VillageRaids.load(raids.m_7176_(new CompoundTag()));
        
        test.m_246336_(waiting.equals(read.raid(1)) && announced.equals(read.raid(2))
                && raging.equals(read.raid(3)) && read.raid(4) == null,
                "the raids read back are not those written");
        
        // A waiting raid gives -1, the announced one 2 on the eve and 1 on its day, the raging one
        // 0, and an unknown village -1.
        test.m_246336_(read.expected(1, 49) == -1 && read.expected(2, 49) == 2 && read.expected(2, 50) == 1
                && read.expected(3, 50) == 0 && read.expected(4, 50) == -1,
                "the mayor does not say when the raid comes");
        
        test.m_177412_();
    }
    
    /**
     * Un raid perdu coûte de la loyauté, un raid repoussé en rend et remplit la bourse ; un village tenu
     * par la peur n'y gagne rien, et le perd au premier raid perdu.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aRaidRepelledOrLostChangesTheVillage(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        
        long trusting = village(test, 0);
        long afraid = village(test, 1);
        
        VillageHolds holds = VillageHolds.of(level);
        
        // The finally clears both villages even when a check fails, so later tests in the same
        // level do not find them.
        try {
            holds.put(trusting, hold("revolutionaries", VillageHolds.Rule.TRUST, 100));
            holds.put(afraid, hold("crew:Nobody Left", VillageHolds.Rule.FEAR, 40));
            
            holds.raidLost(level, trusting);
            
            // A lost raid takes 30 loyalty: 100 → 70.
            test.m_246336_(holds.hold(trusting).loyalty() == 70 && holds.hold(trusting).coffer() == 0,
                    "a raid lost leaves " + holds.hold(trusting));
            
            // A repelled raid with 5 gives 10 loyalty back (70 → 80) and puts 500 in the coffer.
            holds.raidRepelled(level, trusting, 5);
            
            test.m_246336_(holds.hold(trusting).loyalty() == 80
                    && holds.hold(trusting).coffer() == 500L,
                    "a raid repelled leaves " + holds.hold(trusting));
            
            // Le village tenu par la peur : le raid repoussé ne lui fait rien.
            holds.raidRepelled(level, afraid, 5);
            
            test.m_246336_(holds.hold(afraid).loyalty() == 40 && holds.hold(afraid).coffer() == 0
                    && holds.hold(afraid).rule() == VillageHolds.Rule.FEAR,
                    "a raid repelled changed a village ruled by fear: " + holds.hold(afraid));
            
            // Fear loses the village at the first lost raid, though 40 − 30 would leave loyalty
            // above zero.
            holds.raidLost(level, afraid);
            
            test.m_246336_(holds.hold(afraid) == null, "a village ruled by fear is still held after a raid lost");
            
            // Two more losses: 80 → 50 → 20, still held.
            holds.raidLost(level, trusting);
            holds.raidLost(level, trusting);
            test.m_246336_(holds.hold(trusting) != null && holds.hold(trusting).loyalty() == 20,
                    "three raids lost leave " + holds.hold(trusting));
            
            // Plus de loyauté : le village n'est plus tenu.
            holds.raidLost(level, trusting);
            
            test.m_246336_(holds.hold(trusting) == null,
                    "a village with no loyalty left still flies the flag");
        } finally {
            over(test, trusting, afraid);
        }
        
        test.m_177412_();
    }
    
    /**
     * Le raid, de bout en bout : les raiders qui viennent, la barre qui dit où on en est, et le dernier
     * abattu qui rend le village à lui-même.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theRaidersComeAndTheLastOneBeatenEndsIt(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        long id = village(test, 0);
        // Column 1 keeps this village apart from the first, so its bar must stay null while the
        // first village is raided.
        long late = village(test, 1); // un raid en cours qui n'est pas repoussé à temps
        
        VillageHolds holds = VillageHolds.of(level);
        VillageRaids raids = VillageRaids.of(level);
        KnownVillages.Village there = KnownVillages.of(level).get(id);
        
        BlockPos inside = test.m_177449_(new BlockPos(0, 2, 2));
        AABB wide = new AABB(inside).m_82377_(80, 400, 80);
        
        try {
            holds.put(id, hold("revolutionaries", VillageHolds.Rule.TRUST, 60));
            holds.put(late, hold("revolutionaries", VillageHolds.Rule.TRUST, 60));
            
            test.m_246336_(!VillageRaids.raging(level, inside), "a village is under cover with no raid");
            
            raids.put(id, new VillageRaids.Raid(0, 0, -1, 0));
            raids.begin(level, id, holds.hold(id));
            
            test.m_246336_(raids.raid(id).raging() && raids.raid(id).left() == -1 && VillageRaids.raging(level, inside),
                    "a raid begun is " + raids.raid(id));
            
            raids.tick(level);
            
            // Raiders are told apart by the inocruise_raid entry in their persistent data matched
            // to the village id, so mobs of any other raid are not counted.
            List<Mob> came = level.m_6443_(Mob.class, wide,
                    mob -> mob.getPersistentData().m_128441_("inocruise_raid")
                            && mob.getPersistentData().m_128454_("inocruise_raid") == id);
            
            // Un village de cinq : quatre raiders de la Marine, que personne ne voit encore à travers les
            // murs.
            test.m_246336_(came.size() == 4 && raids.raid(id).left() == 4
                    && came.stream().allMatch(mob -> mob.m_21532_()
                            && ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_().startsWith("marine_")),
                    came.size() + " raiders came for a village of five, " + raids.raid(id).left() + " counted: "
                            + came.stream().map(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())).toList());
            
            // Each raider must carry exactly one march. A second march added on a later tick would
            // show up here as 2.
            test.m_246336_(came.stream().allMatch(mob -> marches(mob) == 1)
                    && came.stream().noneMatch(mob -> mob.m_21023_(MobEffects.f_19619_)),
                    "the four raiders do not each have their way, or are seen through walls already");
            
            // La barre dit le combat, et rien du village d'à côté.
            test.m_246336_(raids.bar(id) != null && raids.bar(id).m_18861_().getString().contains("4")
                    && raids.bar(id).m_142717_() > 0.9f && raids.bar(late) == null,
                    "the raid shows " + (raids.bar(id) == null ? null : raids.bar(id).m_18861_().getString()));
            
            BlockPos landed = VillageRaids.landing(level, there);
            
            // && binds tighter than ||, so this passes either when the village has a box holding
            // the landing spot, or when the landing is the square itself.
            test.m_246336_(there.box() != null && !there.box().m_71051_(landed) || landed.equals(there.square()),
                    "the raiders land inside the village, at " + landed);
            
            // Trois abattus ; le dernier reste.
            for (int done = 0; done < 3; done++) {
                // The first three are killed and index 3 is kept as the last raider.
                came.get(done).m_142687_(Entity.RemovalReason.KILLED);
            }
            
            test.m_177306_(30L, () -> {
                raids.tick(level);
                
                // Loyalty stays at 60 while one raider is left. It only changes once the raid
                // ends.
                test.m_246336_(raids.raid(id).raging() && raids.raid(id).left() == 1
                        && holds.hold(id).loyalty() == 60,
                        "with one raider left: " + raids.raid(id));
                
                // Le dernier garde une seule marche, et se voit à travers les murs.
                test.m_246336_(marches(came.get(3)) == 1 && came.get(3).m_21023_(MobEffects.f_19619_)
                        && raids.bar(id).m_18861_().getString().contains("1"),
                        "the last raider has two ways, is not seen through walls, or the raid shows "
                                + raids.bar(id).m_18861_().getString());
                
                came.get(3).m_142687_(Entity.RemovalReason.KILLED);
                
                // A raid with a start time and two left is raging, so late has a live raid that
                // nobody beats.
                raids.put(late, new VillageRaids.Raid(0, 0, level.m_46467_(), 2));
                
                test.m_177306_(30L, () -> {
                    // Ticking with a time 6000 past now makes the raid on late count as lost while
                    // it still has two raiders. Its loyalty goes 60 − 30 = 30 with an empty
                    // coffer.
                    raids.tick(level, level.m_46467_() + 6000L);
                    
                    // floorDiv keeps the day right for a negative clock. The next raid must fall
                    // 20 to 30 days after today.
                    long day = Math.floorDiv(CruiseClock.time(level), 24000L);
                    VillageRaids.Raid next = raids.raid(id);
                    VillageHolds.Hold kept = holds.hold(id);
                    VillageHolds.Hold shaken = holds.hold(late);
                    boolean cover = VillageRaids.raging(level, inside);
                    boolean shown = raids.bar(id) != null || raids.bar(late) != null;
                    
                    // Cleanup runs before the checks. A failed check here throws inside a
                    // scheduled callback, where the catch around the setup cannot reach it.
                    over(test, id, late);
                    
                    for (Mob mob : level.m_6443_(Mob.class, wide, mob -> mob.getPersistentData().m_128441_("inocruise_raid"))) {
                        mob.m_146870_(); // du repos pour les autres tests
                    }
                    
                    // Le raid repoussé laisse place au suivant, sans couvert ni barre.
                    test.m_246336_(next != null && !next.raging() && next.day() == -1
                            && next.due() >= day + 20L && next.due() <= day + 30L
                            && !cover && !shown,
                            "the raid repelled is followed by " + next + (shown ? ", and still shown" : ""));
                    
                    // The repelled raid of a village of five gives the same as raidRepelled(…, 5)
                    // in the previous test: loyalty 60 + 10 = 70 and a coffer of 500.
                    test.m_246336_(kept != null && kept.loyalty() == 70
                            && kept.coffer() == 500L,
                            "the village that repelled its raid is " + kept);
                    test.m_246336_(shaken != null && shaken.loyalty() == 30 && shaken.coffer() == 0,
                            "the village whose raid was lost is " + shaken);
                    
                    test.m_177412_();
                });
            });
        } catch (RuntimeException failure) {
            over(test, id, late);
            throw failure;
        }
    }
    
    /**
     * Le raider marche sur le village et s'y bat (voir {@link VillageRaids.March}).
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aRaiderMakesForTheVillageAndFightsThere(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        
        BlockPos square = test.m_177449_(new BlockPos(2, 2, 2));
        // The ground reaches 20 blocks each way from the square. So +60 is outside the village and
        // +15 inside.
        BoundingBox ground = BoundingBox.m_162375_(square.m_7918_(-20, -1, -20), square.m_7918_(20, 3, 20));
        
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "marine_grunt"));
        PathfinderMob raider = (PathfinderMob) type.m_20615_(level);
        PathfinderMob other = (PathfinderMob) type.m_20615_(level);
        Player player = test.m_177368_();
        
        // The steps below share one raider and move him in turn: far away, in the village, near
        // the square, then on it.
        VillageRaids.March march = new VillageRaids.March(raider, square, ground);
        
        // Loin, personne à tuer : il marche sur le village.
        raider.m_6027_(square.m_123341_() + 60 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        test.m_246336_(march.m_8036_() && march.m_8045_(),
                "a raider far from the village, nobody to fight, does not make for it");
        
        // Loin encore, un autre mob pour cible : il marche toujours.
        raider.m_6710_(other);
        test.m_246336_(raider.m_5448_() == other && march.m_8036_(),
                "a raider far from the village is kept from his way by what he meets");
        
        // Un joueur pour cible : la marche lui laisse le combat.
        raider.m_6710_(player);
        test.m_246336_(raider.m_5448_() == player && !march.m_8036_() && !march.m_8045_(),
                "a raider leaves a player be to make for the village");
        
        // Dans le village, quelqu'un à tuer : il se bat là.
        raider.m_6027_(square.m_123341_() + 15 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        raider.m_6710_(other);
        test.m_246336_(!march.m_8036_() && !march.m_8045_(),
                "a raider in the village walks on, someone to fight there");
        
        raider.m_6710_(null);
        test.m_246336_(march.m_8036_(), "a raider in the village, nobody to fight, does not make for its square");
        
        // Près de la place, il ne repart pas, mais poursuit s'il est en route ; sur la place, il s'arrête.
        raider.m_6027_(square.m_123341_() + 8 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        test.m_246336_(!march.m_8036_() && march.m_8045_(), "a raider on his way stops short of the square, or one near it sets out again");
        
        raider.m_6027_(square.m_123341_() + 3 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        test.m_246336_(!march.m_8036_() && !march.m_8045_(), "a raider on the square walks on");
        
        raider.m_146870_();
        other.m_146870_();
        
        test.m_177412_();
    }
    
    /**
     * S'il n'approche pas, on le dépose plus loin sur la terre ferme, et il reprend sa marche.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aRaiderWhoGetsNoNearerIsSetDownFurtherOn(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        
        BlockPos square = test.m_177449_(new BlockPos(2, 2, 2));
        
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "marine_grunt"));
        PathfinderMob raider = (PathfinderMob) type.m_20615_(level);
        
        // With no ground box, only the distance to the square decides here.
        VillageRaids.March march = new VillageRaids.March(raider, square, null);
        raider.m_6027_(square.m_123341_() + 30 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        march.m_8056_();
        
        // Avant son temps, il reste où il est.
        for (int tick = 0; tick < 299; tick++) {
            march.m_8037_();
        }
        test.m_246336_(Math.abs(raider.m_20185_() - (square.m_123341_() + 30 + 0.5D)) < 0.01D,
                "a raider is set down again before his time: at " + raider.m_20182_());
        
        // Douze blocs plus près, le terrain est dégagé pour l'y déposer.
        BlockPos on = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(square.m_123341_() + 18, 0, square.m_123343_()));
        
        // Up to three blocks above the surface twelve blocks on are cleared, where they hold a
        // block and no fluid, so there is room to land.
        for (int up = 0; up < 3; up++) {
            if (!level.m_8055_(on.m_6630_(up)).m_60795_() && level.m_6425_(on.m_6630_(up)).m_76178_()) {
                level.m_7471_(on.m_6630_(up), false);
            }
        }
        
        // Dans l'eau, il n'est pas déposé.
        boolean open = level.m_6425_(on.m_7495_()).m_76178_() && level.m_6425_(on).m_76178_();
        march.m_8037_();
        
        if (open) {
            test.m_246336_(Math.abs(raider.m_20185_() - (square.m_123341_() + 18 + 0.5D)) < 0.01D
                    && Math.abs(raider.m_20189_() - (square.m_123343_() + 0.5D)) < 0.01D
                    && Math.abs(raider.m_20186_() - on.m_123342_()) < 0.01D,
                    "a raider who got no nearer is at " + raider.m_20182_() + ", the open ground twelve blocks on at " + on);
        } else {
            test.m_246336_(Math.abs(raider.m_20185_() - (square.m_123341_() + 30 + 0.5D)) < 0.01D,
                    "a raider is set down in the water: at " + raider.m_20182_());
        }
        
        // Près de la place, il n'est pas déplacé.
        raider.m_6027_(square.m_123341_() + 20 + 0.5D, square.m_123342_(), square.m_123343_() + 0.5D);
        march.m_8056_();
        
        // 305 ticks is past the 300 that set him down before. At 20 blocks he still does not move.
        for (int tick = 0; tick < 305; tick++) {
            march.m_8037_();
        }
        test.m_246336_(Math.abs(raider.m_20185_() - (square.m_123341_() + 20 + 0.5D)) < 0.01D,
                "a raider near the square is set down again: at " + raider.m_20182_());
        
        raider.m_146870_();
        
        test.m_177412_();
    }
}
