/*
 * Checks the rules the jobs depend on, mostly by calling the game's methods and reading its fields
 * through the Game helpers rather than by input. still lays out a level with ingame false, so
 * ticks leave its state alone between steps. Tests that need ticks use play instead. All tests
 * share the one game that start launches.
 */
package com.syvolin.ld22lma;

import static com.syvolin.ld22lma.Game.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.syvolin.ld22lma.LeafMeAlone.ObjType;
import com.syvolin.ld22lma.LeafMeAlone.PlantType;

/**
 * The rules the jobs rest on
 */
class RulesTest
{
	@BeforeAll
	static void startGame()
	{
		start();
	}

	/**
	 * A level laid out but standing still, so only the test changes it
	 */
	private static void still(int level)
	{
		play(level);
		set("ingame", false);
	}

	@Test
	void handSeedsAndFruitsShareTheirNumbers()
	{
		still(0);
		// Hand numbers 0 to 4 give object types whose canPickup returns the same number. The
		// fruits of tomato, rowan and pumpkin name their object type, and strawberry's fruit is
		// -2. Seeds 5 to 9 give plants 0 to 4 with graphics 1 to 5.
		for (int hand = 0; hand < 5; hand++)
		{
			Object landed = make("GameObj", new Vector2D(0, 0), 0.0, ObjType.getByHand(hand));
			assertEquals(hand, run(landed, "canPickup"));
		}
		for (PlantType type : new PlantType[] { PlantType.TOMATOE, PlantType.ROWAN, PlantType.PUMPKIN })
			assertEquals(type.name(), ObjType.getByHand(type.getFruit()).name());
		assertEquals(-2, PlantType.STRAWBERRY.getFruit());
		for (int i = 0; i < 5; i++)
		{
			PlantType seed = PlantType.getBySeed(5 + i);
			assertEquals(i, seed.plantNr());
			assertEquals(8 + i, seed.getGFX() + 7);
		}
		for (ObjType type : ObjType.values())
		{
			assertEquals(type.ordinal(), type.getGFX());
			// Only DUNG and TOMATOE stun, and only ROWAN poisons.
			assertEquals(type == ObjType.DUNG || type == ObjType.TOMATOE, type.stuns());
			assertEquals(type == ObjType.ROWAN, type.poisons());
		}
	}

	@Test
	void walkableTilesBoundTheGardener()
	{
		boolean[][] walk = (boolean[][]) get("walk");
		int count = 0;
		for (boolean[] column : walk)
			for (boolean tile : column)
				count += tile ? 1 : 0;
		// 9 * 5 + 2 * 3 = 51 walkable tiles. canGo accepts x 25 but not 24.9, and rejects y 124
		// and 325. At x 475, y 224 passes and 225 fails.
		assertEquals(9 * 5 + 2 * 3, count);
		assertFalse(walk[9][5]);
		assertTrue(walk[10][4]);
		assertTrue((boolean) call("canGo", 25.0, 125.0));
		assertFalse((boolean) call("canGo", 24.9, 125.0));
		assertFalse((boolean) call("canGo", 225.0, 124.0));
		assertTrue((boolean) call("canGo", 225.0, 324.0));
		assertFalse((boolean) call("canGo", 225.0, 325.0));
		assertTrue((boolean) call("canGo", 475.0, 224.0));
		assertFalse((boolean) call("canGo", 475.0, 225.0));
	}

	@Test
	void goalsAndScore()
	{
		still(0);
		// Level 0 has no goals met at time 0 but does at 1500. Clearing tiles (6..8,6) loses them.
		// Score = 60 + 6 + 12 + 4 * 35 = 218, with planted 2 and kills 4.
		assertFalse((boolean) call("hasGoals"));
		set("time", 1500);
		assertTrue((boolean) call("hasGoals"));
		for (int x = 6; x < 9; x++)
			putPlant(x, 6, null);
		assertFalse((boolean) call("hasGoals"));
		putPlant(6, 6, PlantType.FLOWER);
		set("planted", 2);
		set("kills", 4);
		assertEquals(60 + 6 + 12 + 4 * 35, call("calculateScore"));

		// Level 5 never meets its goals, even at a huge time.
		still(5);
		set("time", 1000000);
		assertFalse((boolean) call("hasGoals"));

		// Level 2 needs kills 10 and five tomatoes in row 2; setting grow 5 on one tomato breaks
		// the goal.
		still(2);
		set("kills", 10);
		for (int x = 0; x < 5; x++)
			putPlant(x, 2, PlantType.TOMATOE);
		assertTrue((boolean) call("hasGoals"));
		set(plant(0, 2), "grow", 5);
		assertFalse((boolean) call("hasGoals"));
	}

	@Test
	void levelTwoIsLostBelowFiveFlowers()
	{
		// On level 1, emptying (6,5) keeps play going, but also emptying (6,6) ends the game lost.
		play(1);
		putPlant(6, 5, null);
		Misc.sleep(200);
		assertFalse((boolean) get("gameover"));
		putPlant(6, 6, null);
		waitFor(() -> (boolean) get("gameover"));
		assertFalse((boolean) get("won"));
	}

	@Test
	void timeAndDistanceReadouts()
	{
		// Time counts 25 per second: 1500 is 1:00, 25 * 65 is 1:05 and 90000 is 1:00:00. 1234
		// pixels at 50 per metre give 24.68, shown as 24.7 m.
		assertEquals("1:00", call("formatTime", 1500));
		assertEquals("1:05", call("formatTime", 25 * 65));
		assertEquals("1:00:00", call("formatTime", 90000));
		assertEquals("1:01:01", call("formatTime", 90000 + 25 * 61));
		assertEquals("24.7 m", call("formatDistance", 1234.0));
	}

	@Test
	void rotationAndMapHelpers()
	{
		// Equal points give rotation 0. normalizeRotation maps -PI/2 to 1.5 * PI and 1 + 4 * PI to
		// 1. With false, x 600 is out. With true, (-50,449) is in but y 450 is out.
		assertEquals(0.0, Misc.positionsToRotation(3, 3, 3, 3));
		assertEquals(Math.PI, Misc.positionsToRotation(0, 0, -1, 0), 1e-9);
		assertEquals(Math.PI / 2, Misc.positionsToRotation(0, 0, 0, 1), 1e-9);
		assertEquals(-Math.PI / 4, Misc.positionsToRotation(0, 0, 1, -1), 1e-9);
		assertEquals(Math.PI * 1.5, Misc.normalizeRotation(-Math.PI / 2), 1e-9);
		assertEquals(1.0, Misc.normalizeRotation(1 + 4 * Math.PI), 1e-9);
		assertFalse(Misc.isOutOfMap(new Vector2D(0, 399), false));
		assertTrue(Misc.isOutOfMap(new Vector2D(600, 0), false));
		assertFalse(Misc.isOutOfMap(new Vector2D(-50, 449), true));
		assertTrue(Misc.isOutOfMap(new Vector2D(0, 450), true));
	}

	@Test
	void missingOrUnreadableSoundsPlayNothing() throws Exception
	{
		// A missing path loads as null. An unreadable stream still gives a Sound whose play and
		// loop calls return normally, and the manager's sounds array then stops holding it.
		assertNull(SoundManager.load("/res/sounds/missing.wav"));
		SoundManager.Sound unreadable = SoundManager.load(new ByteArrayInputStream("not a sound".getBytes()));
		unreadable.play();
		SoundManager.Loop loop = SoundManager.createLoop(unreadable);
		loop.startLoop();
		loop.setVolume(0.5);
		loop.stopLoop();
		loop.endLoop();
		Field inst = SoundManager.class.getDeclaredField("inst");
		inst.setAccessible(true);
		Object manager = inst.get(null);
		waitFor(() -> !Arrays.asList((Object[]) read(manager, "sounds")).contains(unreadable));
	}

	@Test
	void sowingRefusesLockedSeedsTakenGroundAndCooldowns()
	{
		// Key 2 for 30 ticks sows nothing. cooldownAll 75 blocks key 1. An occupied tile stays the
		// same plant. planted stays 0, and hand 0 is kept.
		play(0);
		putPlant(4, 3, null);
		set("hand", 0);
		hold(VK_2, 30);
		assertNull(plant(4, 3));
		set("cooldownAll", 75);
		hold(VK_1, 5);
		assertNull(plant(4, 3));
		Object grass = putPlant(4, 3, PlantType.GRASS);
		set("cooldownAll", 0);
		hold(VK_1, 30);
		assertSame(grass, plant(4, 3));
		assertEquals(0, get("planted"));
		assertEquals(0, get("hand"));
	}

	@Test
	void kidsThrowsMeetBushesAndDung()
	{
		play(0);
		// Each throw lands on a tile centre, pixel = 50 * tile + 25: the stone on the flower, dung
		// on the growing tomato, on the damaged flower and on the gardener. The expected results
		// are bush hp 8, flower hp 5, the damaged flower back to 5, grow reset to 0, one hit taken
		// and the gardener stunned.
		Object bush = putPlant(2, 3, PlantType.BUSH);
		Object flower = putPlant(2, 5, PlantType.FLOWER);
		Object growing = putPlant(6, 3, PlantType.TOMATOE);
		Object damaged = putPlant(6, 5, PlantType.FLOWER);
		edt(() ->
		{
			write(growing, "grow", 1000);
			write(damaged, "hp", 1);
			for (Object[] t : new Object[][] { { 125, ObjType.STONE, 275 }, { 325, ObjType.DUNG, 175 },
					{ 325, ObjType.DUNG, 275 }, { 225, ObjType.DUNG, 175 } })
			{
				Object o = call("throwObj", false, new Vector2D((int) t[0], 0), t[1], new Vector2D((int) t[0], (int) t[2]));
				list("objs").add(o);
			}
			return null;
		});
		waitFor(() -> (int) get(damaged, "hp") == 5);
		assertEquals(8, get(bush, "hp"));
		assertEquals(5, get(flower, "hp"));
		assertEquals(0, get(growing, "grow"));
		assertEquals(1, get("damageTaken"));
		assertTrue((int) get("stunned") > 0);
	}

	@Test
	void kidsAreHitOnceAWhileAndCountOnce()
	{
		still(2);
		// A tomato stuns the kid for 75 ticks. A stone hit leaves hp 1. Resetting nextHit before
		// each of two more hits ends at hp 0 with exactly one kill counted.
		Object kid = make("Kid");
		run(kid, "damage", 1, ObjType.TOMATOE);
		assertEquals(75, get(kid, "stunned"));
		run(kid, "damage", 1, ObjType.STONE);
		assertEquals(1, get(kid, "hp"));
		for (int i = 0; i < 2; i++)
		{
			set(kid, "nextHit", 0);
			run(kid, "damage", 1, ObjType.STONE);
		}
		assertEquals(0, get(kid, "hp"));
		assertEquals(1, get("kills"));
	}
}
