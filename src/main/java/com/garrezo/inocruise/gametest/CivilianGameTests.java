/*
 * Game tests for village civilians, run on the shared empty floor. They check the civilians' looks
 * and skins, and which spoken line keys each look, regard, fright and time of day produces. They
 * check how two adults stop to talk, how villages are named and recorded in the log book, how
 * generated houses and taverns place their residents, and which place each day period gives. They
 * also check how a blow on a civilian frightens neighbours and leads to sanctions and refusals.
 * Building tests place a village piece chunk by chunk, search its box for the civilians it
 * spawned, then remove the mobs and clear the blocks so later tests start from air.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;

/**
 * The prefix is turned off, so each test uses its template name as given and every test loads the
 * shared "empty" template.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CivilianGameTests {

	/**
	 * Template shared by every test here; each test places its own blocks and entities onto it.
	 */
	private static final String FLOOR = "empty";

	private CivilianGameTests() {
	}

	/** Keeps the batch in daylight: the daylight cycle stops at morning. */
	@BeforeBatch(m_177037_ = "defaultBatch")
	public static void morning(ServerLevel level) {
		((GameRules.BooleanValue) level.m_46469_().m_46170_(GameRules.f_46140_)).m_46246_(false, level.m_7654_());
		// Tick 3000 lies inside the daytime half of the 24000-tick day, and civiliansStopForAWord
		// fails at once if the world is not in its day.
		level.m_8615_(3000L);
	}

	/**
	 * Checks the shape of the look catalogue. Then, for every look, it loads the skin from the
	 * classpath and checks its layout, opacity and language name. It also checks that a spawned
	 * civilian given the look reports it, is named for it, belongs to the civilian faction, and
	 * has child size exactly when the look is a child's.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void civiliansHaveSixLooks(GameTestHelper helper) {
		JsonObject lang = TestSupport.lang();

		// Seventeen looks in all: six adult looks, two children's looks, and nine special ones
		// (mayor, guard, innkeeper, storekeeper, clerk and four nobles). None of the nine is
		// allowed in the adult pool.
		helper.m_246336_(CivilianEntity.Look.ADULTS.size() == 6
						&& CivilianEntity.Look.CHILDREN.size() == 2
						&& CivilianEntity.Look.values().length == 17
						&& CivilianEntity.Look.NOBLES.size() == 4
						&& CivilianEntity.Look.NOBLES.stream().noneMatch(CivilianEntity.Look.ADULTS::contains)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.MAYOR)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.GUARD)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.INNKEEPER)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.STOREKEEPER)
						&& !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.CLERK),
				"not six looks, two children's, and the mayor's, the guard's, the innkeeper's, the storekeeper's, the clerk's and the four nobles' that chance never draws");

		for (CivilianEntity.Look look : CivilianEntity.Look.values()) {
			// The texture location's path is relative to the namespace, so the classpath path is
			// rebuilt under /assets/inocruise/.
			String path = "/assets/inocruise/" + look.texture().m_135815_();
			BufferedImage skin;
			try (InputStream stream = CivilianGameTests.class.getResourceAsStream(path)) {
				// A missing resource gives a null stream and an unreadable one throws; both leave
				// skin null, so the check below reports the look and the path.
				skin = stream == null ? null : ImageIO.read(stream);
			} catch (IOException unreadable) {
				skin = null;
			}
			helper.m_246336_(skin != null, "the " + look.key() + " has no skin at " + path);
			// A square skin whose width is a multiple of 64 keeps the standard layout at a whole
			// scale, e.g. 128 by 128 is scale 2.
			helper.m_246336_(skin.getWidth() == skin.getHeight() && skin.getWidth() % 64 == 0,
					"the " + look.key() + "'s skin is not a square humanoid layout");

			// Every face of the head, body, arm and leg cubes must be fully opaque.
			int scale = skin.getWidth() / 64;
			// Each row is {u, v, width, height, depth} of one cube's texture in 64-pixel units:
			// the head (8x8x8 at 0,0), the body (8x12x4 at 16,16), an arm (4x12x4 at 40,16) and a
			// leg (4x12x4 at 0,16).
			for (int[] cube : new int[][]{{0, 0, 8, 8, 8}, {16, 16, 8, 12, 4}, {40, 16, 4, 12, 4}, {0, 16, 4, 12, 4}}) {
				int u = cube[0];
				int v = cube[1];
				int w = cube[2];
				int h = cube[3];
				int d = cube[4];
				// Standard box unwrap: top and bottom sit in the first strip, d pixels high, and
				// the four sides (side, front, side, back) sit in the strip below. For the head
				// (u=v=0, w=h=d=8) the front face is 8 by 8 starting at 8,8.
				int[][] faces = new int[][]{
						{u + d, v, w, d},
						{u + d + w, v, w, d},
						{u, v + d, d, h},
						{u + d, v + d, w, h},
						{u + d + w, v + d, d, h},
						{u + d + w + d, v + d, w, h}
				};
				for (int[] face : faces) {
					// Face coordinates are multiplied by the scale, so on a 128-pixel skin the
					// head's front covers pixels 16 to 31 both ways.
					for (int y = face[1] * scale; y < (face[1] + face[3]) * scale; y++) {
						for (int x = face[0] * scale; x < (face[0] + face[2]) * scale; x++) {
							// The top byte of the ARGB value is alpha; only 255 counts, so any
							// partly transparent pixel fails.
							helper.m_246336_(skin.getRGB(x, y) >>> 24 == 255,
									"the " + look.key() + "'s skin has a hole at " + x + ", " + y);
						}
					}
				}
			}

			helper.m_246336_(lang.has("entity.inocruise.civilian." + look.key()),
					"the " + look.key() + " has no name");

			// Spawned on the floor at relative 1,2,1 and removed at the end of the iteration, so
			// the seventeen civilians never stand together.
			CivilianEntity civilian = helper.m_177176_(CruiseEntities.CIVILIAN.get(), new BlockPos(1, 2, 1));
			civilian.setLook(look);
			helper.m_246336_(civilian.look() == look, "a civilian made a " + look.key() + " is a " + civilian.look().key());
			// The shown name must equal the language text for the look or, where it resolves to
			// something else, at least contain the look's key.
			helper.m_246336_(civilian.m_7755_().getString().equals(lang.get("entity.inocruise.civilian." + look.key()).getAsString())
							|| civilian.m_7755_().getString().contains(look.key()),
					"a " + look.key() + " is called " + civilian.m_7755_().getString());
			helper.m_246336_(civilian.getEntityStats().isCivilian(), "a civilian is not of the civilian faction");
			// Baby state and a height under 1.2 blocks must both agree with the look's child flag.
			helper.m_246336_(civilian.m_6162_() == look.child() && (civilian.m_20206_() < 1.2F) == look.child(),
					"a " + look.key() + " is " + civilian.m_20206_() + " high, baby " + civilian.m_6162_());

			civilian.m_146870_();
		}

		helper.m_177412_();
	}

	/**
	 * Calls lineFor 400 times per look with varying draw values and collects the keys it returns
	 * in each situation. Then it checks the key prefixes and the number of distinct day and night
	 * lines. It also checks that no quiet-day line repeats the one before it and that every key
	 * has text.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void civiliansHaveTheirLines(GameTestHelper helper) {
		JsonObject lang = TestSupport.lang();
		String base = "inocruise.civilian.";

		for (CivilianEntity.Look look : CivilianEntity.Look.values()) {
			Set<String> day = new HashSet<>();
			Set<String> night = new HashSet<>();
			int last = 0;
			for (int draw = 0; draw < 400; draw++) {
				// The first flag marks fright and must win over any draw; the second marks a
				// refused player; the third, used below, is night.
				String scared = CivilianEntity.lineFor(look, true, false, false, draw, 0);
				helper.m_246336_(scared.startsWith(base + "scared."), "a frightened " + look.key() + " says " + scared);

				String refusal = CivilianEntity.lineFor(look, false, true, false, draw, 0);
				helper.m_246336_(refusal.startsWith(base + "refusal."), "a " + look.key() + " tells a refused player " + refusal);

				// The draw is spread by the prime 7919, and the previous line's hash is passed as
				// last, so two equal lines in a row fail. For the first draw, last is 0.
				String line = CivilianEntity.lineFor(look, false, false, false, draw * 7919, last);
				helper.m_246336_(line.hashCode() != last, "a " + look.key() + " says " + line + " twice running");
				last = line.hashCode();
				day.add(line);
				// Night lines pass 0 as last, so only their distinct set is checked, not
				// repetition.
				night.add(CivilianEntity.lineFor(look, false, false, true, draw, 0));

				for (String said : List.of(scared, refusal, line)) {
					helper.m_246336_(lang.has(said), "no text for " + said);
				}
			}

			// A child has four distinct lines by day and four by night, all child keys.
			if (look.child()) {
				helper.m_246336_(day.size() == 4 && night.size() == 4
								&& day.stream().allMatch(l -> l.startsWith(base + "child."))
								&& night.stream().allMatch(l -> l.startsWith(base + "child.")),
						"a " + look.key() + " says " + day + " and at night " + night);
				night.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));
			} else {
				// An adult has eleven distinct quiet-day lines, taken only from the shared line
				// keys or from his own look's keys.
				helper.m_246336_(day.size() == 11, "a " + look.key() + " has " + day.size() + " lines by day");
				helper.m_246336_(day.stream().noneMatch(l ->
						l.contains(".night.") || l.contains(".scared.") || l.contains(".refusal.")), "a " + look.key() + " says a night, scared or refusal line on a quiet day");
				for (String line : day) {
					helper.m_246336_(line.startsWith(base + "line.") || line.startsWith(base + look.key() + "."),
							"a " + look.key() + " says another look's line: " + line);
				}
				// Exactly two of the distinct night lines are night keys; the other night draws
				// may be ordinary lines.
				helper.m_246336_(night.stream().filter(l -> l.contains(".night.")).count() == 2,
						"a " + look.key() + " has not his night lines");
				night.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));
			}
		}

		helper.m_177412_();
	}

	/**
	 * Checks how Regard is chosen from a flag and a bounty, and which keys each regard yields. It
	 * uses the lineFor form that takes a Regard, with -1 as last.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void civiliansKnowWhoYouAre(GameTestHelper helper) {
		// The bounty threshold is 100000: without the flag, 99999 is PLAIN and 100000 is WARY.
		// With the flag, a bounty of 1000000 is still WARM, so the flag outranks the bounty.
		helper.m_246336_(CivilianEntity.Regard.of(false, 99999L) == CivilianEntity.Regard.PLAIN
						&& CivilianEntity.Regard.of(false, 100000L) == CivilianEntity.Regard.WARY
						&& CivilianEntity.Regard.of(true, 1000000L) == CivilianEntity.Regard.WARM,
				"the regard does not follow the bounty and the uniform");

		JsonObject lang = TestSupport.lang();
		String base = "inocruise.civilian.";
		Set<String> wary = new HashSet<>();
		Set<String> warm = new HashSet<>();
		Set<String> scared = new HashSet<>();
		Set<String> child = new HashSet<>();
		for (int draw = 0; draw < 400; draw++) {
			// The night flag alternates with the draw's parity, so the three wary keys must cover
			// day and night alike.
			wary.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, false, draw % 2 == 0, CivilianEntity.Regard.WARY, draw, -1));
			warm.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, false, false, CivilianEntity.Regard.WARM, draw, -1));
			// Fright under WARY and refusal under WARM must still give scared or refusal keys, so
			// those states come before the regard.
			scared.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, true, false, false, CivilianEntity.Regard.WARY, draw, -1));
			scared.add(CivilianEntity.lineFor(CivilianEntity.Look.FARMER, false, true, false, CivilianEntity.Regard.WARM, draw, -1));
			// A girl under WARY must still speak only child keys, so a child look outranks the
			// regard.
			child.add(CivilianEntity.lineFor(CivilianEntity.Look.GIRL, false, false, false, CivilianEntity.Regard.WARY, draw, -1));
		}

		helper.m_246336_(wary.size() == 3 && wary.stream().allMatch(l -> l.startsWith(base + "wary.")),
				"to someone he is wary of a civilian says " + wary);
		// A WARM farmer draws fourteen distinct lines, three of them marine keys.
		helper.m_246336_(warm.stream().filter(l -> l.startsWith(base + "marine.")).count() == 3 && warm.size() == 14,
				"to a Marine a civilian says " + warm);
		helper.m_246336_(scared.stream().allMatch(l -> l.startsWith(base + "scared.") || l.startsWith(base + "refusal.")),
				"a fright or a refusal does not come first: " + scared);
		helper.m_246336_(child.stream().allMatch(l -> l.startsWith(base + "child.")),
				"a child is wary: " + child);

		wary.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));
		warm.forEach(l -> helper.m_246336_(lang.has(l), "no text for " + l));
		helper.m_177412_();
	}

	/**
	 * Two adults are placed side by side with a child next to them, and the world runs. At tick 45
	 * the adults must have chosen each other as partners while the child has none.
	 */
	@GameTest(m_177046_ = FLOOR, m_177042_ = 100)
	public static void civiliansStopForAWord(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		helper.m_246336_(level.m_46461_(), "the test world is not in its day: nobody is out");

		// Converts the relative floor position to an absolute one, because these entities are
		// created and added through the level directly.
		BlockPos at = helper.m_177449_(new BlockPos(1, 2, 1));
		CivilianEntity a = CruiseEntities.CIVILIAN.get().m_20615_(level);
		CivilianEntity b = CruiseEntities.CIVILIAN.get().m_20615_(level);
		CivilianEntity child = CruiseEntities.CIVILIAN.get().m_20615_(level);
		a.setLook(CivilianEntity.Look.FARMER);
		b.setLook(CivilianEntity.Look.TOWNSWOMAN);
		child.setLook(CivilianEntity.Look.BOY);
		// Offsets put the first adult at x+0.5 and the second at x+1.9, 1.4 blocks apart; the
		// child is at z+1.6, 1.1 blocks from the first.
		a.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
		b.m_7678_(at.m_123341_() + 1.9, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
		child.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 1.6, 0, 0);
		for (CivilianEntity c : List.of(a, b, child)) {
			level.m_7967_(c);
		}

		// The state string is built before removal, so the message reports the live partners,
		// fright, stay-in flags, distance and line of sight.
		helper.m_177306_(45, () -> {
			boolean met = a.partner() == b && b.partner() == a && child.partner() == null;

			String state = "a with " + a.partner() + ", b with " + b.partner()
					+ ", the child with " + child.partner()
					+ ", day " + level.m_46461_()
					+ ", frightened " + a.frightened() + "/" + b.frightened()
					+ ", staying in " + a.staysIn() + "/" + b.staysIn()
					+ ", " + "%.1f".formatted(a.m_20270_(b)) + " blocks apart"
					+ ", in sight " + a.m_142582_(b);
			// The three are removed before the check, so they are gone whatever its result.
			a.m_146870_();
			b.m_146870_();
			child.m_146870_();

			helper.m_246336_(met, "two adults side by side did not stop for a word: " + state);
			helper.m_177412_();
		});
	}

	/**
	 * Names 400 villages from one seed and checks that naming repeats, and that plain translated
	 * names and made-up names both occur in the expected proportions. It checks that names vary by
	 * position and by seed. It also checks that the log book notes villages once, in order, and
	 * carries their names through a buffer.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void everyVillageHasAName(GameTestHelper helper) {
		JsonObject lang = TestSupport.lang();
		long seed = 1234L;

		Set<String> names = new HashSet<>();
		int plain = 0;
		int towns = 0;
		for (int i = 0; i < 400; i++) {
			// Chunk x steps by 37 from -5000 and z by -53 from 911, so the 400 positions are all
			// different.
			ChunkPos at = new ChunkPos(i * 37 - 5000, 911 - i * 53);
			Component name = VillageNames.name(seed, at);
			helper.m_246336_(name.getString().equals(VillageNames.name(seed, at).getString()),
					"one village, two names: " + name.getString());

			var contents = name.m_214077_();
			// A translated name needs its key in the language file and exactly one non-empty
			// argument; any other name must have at least three characters and start with a
			// capital.
			if (contents instanceof TranslatableContents words) {
				plain++;
				towns += words.m_237508_().endsWith(".town") ? 1 : 0;
				helper.m_246336_(lang.has(words.m_237508_()) && words.m_237523_().length == 1
								&& !words.m_237523_()[0].toString().isEmpty(),
						"no text for " + words.m_237508_());
			} else {
				helper.m_246336_(name.getString().length() >= 3 && Character.isUpperCase(name.getString().charAt(0)),
						"a name of its own: " + name.getString());
			}
			names.add(name.getString());
		}

		// Plain names must number 141 to 259 of the 400, and towns must be more than 30 but fewer
		// than half the plain ones; e.g. 200 plain names allow 31 to 99 towns.
		helper.m_246336_(plain > 140 && plain < 260 && towns > 30 && towns < plain / 2,
				plain + " plain names of 400, " + towns + " of them towns");
		helper.m_246336_(names.size() > 200, "400 villages share " + names.size() + " names");
		// Passes if either of two chunks gets a different name under seed 99, so one chance match
		// does not fail it.
		helper.m_246336_(!VillageNames.name(seed, new ChunkPos(10, 10)).getString().equals(
						VillageNames.name(99L, new ChunkPos(10, 10)).getString())
						|| !VillageNames.name(seed, new ChunkPos(11, 10)).getString().equals(
						VillageNames.name(99L, new ChunkPos(11, 10)).getString()),
				"another world names its villages the same");

		// A fake player with a random UUID, so its log book shares no profile with other runs.
		ServerPlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "namer"));
		// Chunk positions are packed into longs, the form in which the book is checked below.
		long first = ChunkPos.m_45589_(40, -7);
		long second = ChunkPos.m_45589_(-300, 12);
		// noteVillage returns true for a new village and false for a repeat, and the list keeps
		// the first village before the second.
		helper.m_246336_(LogBook.noteVillage(player, first) && !LogBook.noteVillage(player, first)
						&& LogBook.noteVillage(player, second)
						&& Arrays.equals(LogBook.villages(player), new long[]{first, second}),
				"the book does not note each village once, in order");

		// The view is written to a plain buffer and read back, and must keep the two villages'
		// names and the same place entries.
		LogBook.View view = LogBook.view(player);
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		view.write(buf);
		LogBook.View back = LogBook.View.read(buf);
		// Expected names use the seed read from the server here, not the fixed 1234 above.
		long named = helper.m_177100_().m_7654_().m_129783_().m_7328_();
		helper.m_246336_(back.villages().size() == 2
						&& back.villages().get(0).getString().equals(VillageNames.name(named, new ChunkPos(first)).getString())
						&& back.villages().get(1).getString().equals(VillageNames.name(named, new ChunkPos(second)).getString())
						&& back.places().entries().equals(view.places().entries()),
				"the book sent to the screen does not carry the villages' names: "
						+ back.villages());

		helper.m_177412_();
	}

	/**
	 * Builds a tavern and checks that it spawns one adult musician living by the music stand. He
	 * must play only in the evening, stop wanting to after an alarm, and keep his role through
	 * saving. Plain civilians must not play and must carry three instrument styles, none of them
	 * the piano.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theTavernHasItsMusician(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		// Height 140 keeps the building in open air above the floor; the cleanup clears from 50
		// below this origin up to the box's top.
		BlockPos origin = helper.m_177449_(new BlockPos(0, 140, 0));
		VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(), VillagePiece.TAVERN, origin, Rotation.NONE);

		BoundingBox box = piece.m_73547_();
		// Block coordinates shifted right by 4 give chunk coordinates. The piece is placed once
		// for each chunk its box touches, each call clipped to that chunk's columns from two
		// blocks below the origin upward.
		for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
			for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
				ChunkPos chunk = new ChunkPos(cx, cz);
				piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
						new BoundingBox(chunk.m_45604_(), origin.m_123342_() - 2, chunk.m_45605_(),
								chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
			}
		}

		List<CivilianEntity> civilians = level.m_45976_(CivilianEntity.class, AABB.m_82321_(box));
		String found = civilians.size() + " civilians, musicians "
				+ civilians.stream().filter(CivilianEntity::isMusician).count();
		// Exactly one adult musician with a home, and the block one step from that home must be
		// the music stand.
		boolean right = civilians.size() == 1
				&& civilians.get(0).isMusician()
				&& !civilians.get(0).m_6162_()
				&& civilians.get(0).home() != null
				&& level.m_8055_(civilians.get(0).home().m_122029_()).m_60713_(CruiseBlocks.MUSIC_STAND.get());

		boolean plays = false;
		boolean keeps = false;
		if (right) {
			CivilianEntity musician = civilians.get(0);
			plays = musician.wouldPlay(CivilianEntity.Period.EVENING)
					&& !musician.wouldPlay(CivilianEntity.Period.NOON)
					&& !musician.wouldPlay(CivilianEntity.Period.MORNING)
					&& musician.playing() == null;

			// An alarm, here with a null argument, must stop even the evening wish to play.
			musician.alarm(null);
			plays &= !musician.wouldPlay(CivilianEntity.Period.EVENING);

			// Saved to a tag and loaded into a new civilian that is never added to the level, to
			// check the role survives.
			CompoundTag saved = new CompoundTag();
			musician.m_7380_(saved);
			CivilianEntity again = CruiseEntities.CIVILIAN.get().m_20615_(level);
			again.m_7378_(saved);
			keeps = again.isMusician();
			again.m_146870_();
		}

		// Cleanup runs before the checks, so the mobs within two blocks of the box are removed and
		// its blocks set to air even when a check fails.
		level.m_45976_(Mob.class, AABB.m_82321_(box).m_82400_(2.0)).forEach(Entity::m_146870_);
		BlockPos.m_121976_(box.m_162395_(), origin.m_123342_() - 50, box.m_162398_(),
						box.m_162399_(), box.m_162400_(), box.m_162401_())
				.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));

		helper.m_246336_(right, "the tavern came with " + found + ", or its musician does not live by the Music Stand");
		helper.m_246336_(plays, "the musician does not play in the evening only, on his spot, at peace");
		helper.m_246336_(keeps, "a musician saved is a musician no more");

		Set<InstrumentItem.Style> styles = new HashSet<>();
		// Thirty new civilians, none added to the level, must each give the same instrument on
		// repeated calls and must not play in the evening; together they show exactly three
		// styles.
		for (int i = 0; i < 30; i++) {
			CivilianEntity one = CruiseEntities.CIVILIAN.get().m_20615_(level);
			styles.add(one.instrument());
			helper.m_246336_(one.instrument() == one.instrument()
							&& !one.wouldPlay(CivilianEntity.Period.EVENING),
					"a civilian who is no musician would play");
			one.m_146870_();
		}
		helper.m_246336_(styles.size() == 3 && !styles.contains(InstrumentItem.Style.PIANO),
				"thirty musicians play only " + styles);

		helper.m_177412_();
	}

	/**
	 * Checks how Period.at maps a time and an offset to a period. It also checks where placeFor
	 * sends a civilian in each period with all places known, with only a home, and with nothing.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theDayHasItsHours(GameTestHelper helper) {
		// Boundaries: MORNING below 5000, NOON from 5000, AFTERNOON at 7500, EVENING at 10000. An
		// offset of 300 keeps 5000 in MORNING. Time wraps each day: 173010 is seven days (168000)
		// plus 5010, so NOON.
		helper.m_246336_(CivilianEntity.Period.at(0, 0) == CivilianEntity.Period.MORNING
						&& CivilianEntity.Period.at(4999, 0) == CivilianEntity.Period.MORNING
						&& CivilianEntity.Period.at(5000, 0) == CivilianEntity.Period.NOON
						&& CivilianEntity.Period.at(5000, 300) == CivilianEntity.Period.MORNING
						&& CivilianEntity.Period.at(7500, 0) == CivilianEntity.Period.AFTERNOON
						&& CivilianEntity.Period.at(10000, 0) == CivilianEntity.Period.EVENING
						&& CivilianEntity.Period.at(173_010, 0) == CivilianEntity.Period.NOON,
				"the hours are not the day's");

		BlockPos home = new BlockPos(0, 64, 0);
		BlockPos work = new BlockPos(30, 64, 0);
		BlockPos square = new BlockPos(0, 64, 30);
		BlockPos tavern = new BlockPos(30, 64, 30);
		for (CivilianEntity.Period period : CivilianEntity.Period.values()) {
			CivilianEntity.Place all = CivilianEntity.placeFor(period, home, work, square, tavern);
			// Work in the morning and afternoon, the square at noon, the tavern in the evening;
			// the switch is exhaustive, so a new period makes this fail to compile until it is
			// listed.
			BlockPos wanted = switch (period) {
				case MORNING, AFTERNOON -> work;
				case NOON -> square;
				case EVENING -> tavern;
			};
			helper.m_246336_(all != null && all.centre().equals(wanted), period + " has him at " + all);

			// With only a home, every period falls back to the home with radius 14.
			CivilianEntity.Place alone = CivilianEntity.placeFor(period, home, null, null, null);
			helper.m_246336_(alone != null && alone.centre().equals(home) && alone.radius() == 14,
					"with no place to go, " + period + " has him at " + alone);

			// Without a home there is no place at all.
			helper.m_246336_(CivilianEntity.placeFor(period, null, null, null, null) == null,
					"someone with no home has a place");
		}

		helper.m_177412_();
	}

	/**
	 * Builds a brick small house twelve times with the given village places. Each house must hold
	 * one civilian whose work follows his look, who knows the tavern and square, and who keeps
	 * work and tavern through saving. At least three looks must appear across the twelve houses.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void aHouseTellsItsPeopleTheirVillage(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos origin = helper.m_177449_(new BlockPos(0, 70, 0));
		// The places sit at fixed offsets from the origin, with one workshop in the list.
		VillagePlaces places = new VillagePlaces(
				origin.m_7918_(30, 0, 30), origin.m_7918_(40, 0, 0), origin.m_7918_(0, 0, 50),
				origin.m_7918_(-40, 0, 0), List.of(origin.m_7918_(20, 0, -20)));

		Set<CivilianEntity.Look> seen = new HashSet<>();
		for (int round = 0; round < 12; round++) {
			// The flag is false here, while the family test below passes true to add a child, so
			// one civilian is expected.
			VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(),
					VillagePiece.SMALL_HOUSE_BRICK, origin, Rotation.NONE, false, places);

			BoundingBox box = piece.m_73547_();
			for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
				for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
					ChunkPos chunk = new ChunkPos(cx, cz);
					piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
							new BoundingBox(chunk.m_45604_(), origin.m_123342_() - 2, chunk.m_45605_(),
									chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
				}
			}

			List<CivilianEntity> civilians = level.m_45976_(CivilianEntity.class, AABB.m_82321_(box));
			helper.m_246336_(civilians.size() == 1, civilians.size() + " civilians in a house");
			CivilianEntity civilian = civilians.get(0);
			seen.add(civilian.look());

			// Fishermen work at the pier, farmers at the mill, craftsmen at the first workshop;
			// any other look must have no work place.
			BlockPos wanted = switch (civilian.look()) {
				case FISHERMAN -> places.pier();
				case FARMER -> places.mill();
				case CRAFTSMAN -> places.workshops().get(0);
				default -> null;
			};
			helper.m_246336_(Objects.equals(civilian.work(), wanted)
							&& places.tavern().equals(civilian.tavern())
							&& places.square().equals(civilian.square()),
					"a " + civilian.look().key() + " works at " + civilian.work() + ", tavern " + civilian.tavern());

			CompoundTag saved = new CompoundTag();
			civilian.m_7380_(saved);
			CivilianEntity again = CruiseEntities.CIVILIAN.get().m_20615_(level);
			again.m_7378_(saved);
			helper.m_246336_(Objects.equals(again.work(), wanted)
							&& places.tavern().equals(again.tavern()),
					"a " + civilian.look().key() + " read back works at " + again.work());
			again.m_146870_();

			civilians.forEach(Entity::m_146870_);
			// Clearing each round lets the next house be built into air, so the search finds only
			// the new civilian.
			BlockPos.m_121976_(box.m_162395_(), origin.m_123342_() - 50, box.m_162398_(),
							box.m_162399_(), box.m_162400_(), box.m_162401_())
					.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
		}

		helper.m_246336_(seen.size() >= 3, "twelve houses, only " + seen + " for looks");

		helper.m_177412_();
	}

	/**
	 * Builds a small house and checks its one adult resident: his home lies in the house, the
	 * marker is gone, there is a floor, and he stays in the world. It then rebuilds with a child
	 * and checks that the child knows the square and the home.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void aHouseComesWithItsCivilian(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos origin = helper.m_177449_(new BlockPos(0, 40, 0));
		VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(), VillagePiece.SMALL_HOUSE_BRICK, origin, Rotation.NONE);

		BoundingBox box = piece.m_73547_();
		for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
			for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
				ChunkPos chunk = new ChunkPos(cx, cz);
				// Here each chunk's clip box starts at the level's lower bound instead of just
				// below the origin.
				piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
						new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
								chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
			}
		}

		List<CivilianEntity> civilians = level.m_45976_(CivilianEntity.class, AABB.m_82321_(box));
		helper.m_246336_(civilians.size() == 1, civilians.size() + " civilians in a small house, not one");
		helper.m_246336_(!civilians.get(0).m_6162_(), "the house's own civilian is a child");
		CivilianEntity civilian = civilians.get(0);
		BlockPos home = civilian.home();
		// The home is taken from a marker in the template: it must lie inside the house, the
		// marker's block must be replaced, and a floor must be below it.
		helper.m_246336_(home != null && box.m_71051_(home), "the civilian's home is not in his house: " + home);
		helper.m_246336_(level.m_8055_(home).m_60795_(), "the marker's block is still there: " + level.m_8055_(home));
		helper.m_246336_(level.m_8055_(home.m_7495_()).m_280555_(), "the civilian's home has no floor");
		// The civilian must be kept by the level and not dropped even at a large distance, so a
		// house keeps its resident.
		helper.m_246336_(civilian.m_21532_() && !civilian.m_6785_(10000.0), "the civilian could be taken away");

		civilians.forEach(Entity::m_146870_);
		BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
						box.m_162399_(), box.m_162400_(), box.m_162401_())
				.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));

		BlockPos square = origin.m_7918_(30, 0, 30);
		// The flag true and a square position rebuild the same spot as a family house; the first
		// box is reused for the chunk loop and the search.
		VillageBuildingPiece family = new VillageBuildingPiece(level.m_215082_(),
				VillagePiece.SMALL_HOUSE_BRICK, origin, Rotation.NONE, true, square);
		for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
			for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
				ChunkPos chunk = new ChunkPos(cx, cz);
				family.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
						new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
								chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
			}
		}
		List<CivilianEntity> both = level.m_45976_(CivilianEntity.class, AABB.m_82321_(box));
		helper.m_246336_(both.size() == 2
						&& both.stream().filter(CivilianEntity::m_6162_).count() == 1,
				both.size() + " civilians in a house with a child, "
						+ both.stream().filter(CivilianEntity::m_6162_).count() + " of them children");
		// Safe to take after the check that exactly one of the two is a child.
		CivilianEntity child = both.stream().filter(CivilianEntity::m_6162_).findFirst().orElseThrow();
		helper.m_246336_(square.equals(child.square()) && child.home() != null
						&& box.m_71051_(child.home()),
				"the child does not know his square or his home");

		both.forEach(Entity::m_146870_);
		BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
						box.m_162399_(), box.m_162400_(), box.m_162401_())
				.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR)
	public static void aBlowOnACivilianIsRemembered(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		CivilianEntity struck = helper.m_177176_(CruiseEntities.CIVILIAN.get(), new BlockPos(1, 2, 1));
		CivilianEntity neighbour = helper.m_177176_(CruiseEntities.CIVILIAN.get(), new BlockPos(3, 2, 3));

		Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(2, 2, 1));
		float health = struck.m_21223_();
		// A zombie's blow must be refused and leave health unchanged, and nobody may be frightened
		// by it.
		helper.m_246336_(!struck.m_6469_(level.m_269111_().m_269333_(zombie), 6.0F) && struck.m_21223_() == health,
				"a zombie's blow landed on a civilian");
		helper.m_246336_(!struck.frightened() && !neighbour.frightened(),
				"the civilians are frightened before anything happened");
		zombie.m_146870_();

		// The bounty is read through the stats capability, with 0 when the player has none.
		ServerPlayer player = FakePlayerFactory.getMinecraft(level);
		long bounty = EntityStatsCapability.get(player).map(IEntityStats::getBounty).orElse(0L);
		// A player's blow of 2 must land and lower health. It must frighten both civilians,
		// including the neighbour about 2.8 blocks away, and make both want to stay in.
		helper.m_246336_(struck.m_6469_(level.m_269111_().m_269075_(player), 2.0F) && struck.m_21223_() < health,
				"a player's blow did not land on a civilian");

		helper.m_246336_(struck.frightened() && neighbour.frightened(),
				"a blow did not frighten the civilians around");
		helper.m_246336_(struck.staysIn() && neighbour.staysIn(),
				"frightened civilians do not want to be home");

		long after = EntityStatsCapability.get(player).map(IEntityStats::getBounty).orElse(0L);
		// The bounty may stay or rise by exactly 100, the blow's sanction.
		helper.m_246336_(after == bounty || after == bounty + 100,
				"a blow changed the bounty by " + (after - bounty));

		// A blow costs 100 bounty and one day, a kill 1000 and three. On a child both double, to
		// 200 and two or 2000 and six. The one-argument form equals the two-argument form with
		// false.
		VillageCrimes.Sanction blow = VillageCrimes.sanction(false);
		VillageCrimes.Sanction kill = VillageCrimes.sanction(true);
		helper.m_246336_(blow.bounty() == 100 && blow.days() == 1
						&& kill.bounty() == 1000 && kill.days() == 3,
				"the sanction is not the medium one: " + blow + ", " + kill);
		VillageCrimes.Sanction childBlow = VillageCrimes.sanction(false, true);
		VillageCrimes.Sanction childKill = VillageCrimes.sanction(true, true);
		helper.m_246336_(childBlow.bounty() == 200 && childBlow.days() == 2
						&& childKill.bounty() == 2000 && childKill.days() == 6
						&& VillageCrimes.sanction(true, false).equals(kill),
				"a blow on a child does not cost double: " + childBlow + ", " + childKill);

		// The test floor is in no village, so the player cannot be refused there.
		helper.m_246336_(VillageCrimes.village(level, struck.m_20183_()) == null,
				"the test's ground is a village");
		helper.m_246336_(!VillageCrimes.refuses(level, struck.m_20183_(), player),
				"no village, yet the player is refused");

		// A record of refusals keyed by packed village chunk and player UUID, each holding an end
		// time.
		VillageCrimes crimes = new VillageCrimes();
		UUID who = UUID.randomUUID();
		long village = ChunkPos.m_45589_(12, -7);
		helper.m_246336_(!crimes.refuses(village, who, 1000L), "refused before any crime");
		// The later, shorter refusal must not cut the first one short, so the end stays at 73000.
		crimes.refuse(village, who, 73_000L);
		crimes.refuse(village, who, 25_000L);
		helper.m_246336_(crimes.refusedUntil(village, who) == 73_000L,
				"a shorter refusal replaced a longer one");
		// The end is exclusive: the player is refused at 49000 and free at 73000.
		helper.m_246336_(crimes.refuses(village, who, 49_000L) && !crimes.refuses(village, who, 73_000L),
				"the refusal does not end when it should");
		// A refusal covers only its own village and its own player.
		helper.m_246336_(!crimes.refuses(ChunkPos.m_45589_(0, 0), who, 2000L)
						&& !crimes.refuses(village, UUID.randomUUID(), 2000L),
				"another village or another player is refused");

		// The record survives a round trip through a tag; forgetting at 97000, past the end,
		// clears the entry so refusedUntil reads 0.
		VillageCrimes saved = VillageCrimes.load(crimes.m_7176_(new CompoundTag()));
		helper.m_246336_(saved.refusedUntil(village, who) == 73_000L,
				"the memory is lost on saving");
		saved.forget(97_000L);
		helper.m_246336_(saved.refusedUntil(village, who) == 0L,
				"an ended refusal is not forgotten");

		struck.m_146870_();
		neighbour.m_146870_();
		helper.m_177412_();
	}
}
