/*
 * Checks each of the game's jobs by driving the single shared game through key taps, clicks and
 * direct field writes. It then polls with waitFor and asserts on fields or on screen pixels
 * through shows. Tests run in method-name order: job01Start and job02LevelFlow depend on the state
 * left by start and by each other. Most later jobs reset the state with play(n).
 */
package com.syvolin.ld22lma;

import static com.syvolin.ld22lma.Game.*;
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.Clip;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.syvolin.ld22lma.LeafMeAlone.ObjType;
import com.syvolin.ld22lma.LeafMeAlone.PlantType;

/**
 * One test for each job the game offers, played through its window
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JobsTest
{
	@BeforeAll
	static void startGame()
	{
		start();
	}

	private static boolean musicPlays() throws Exception
	{
		// The music object's myClip field is a javax.sound Clip; isRunning means the music is
		// playing.
		return edt(() -> ((Clip) read(get("music"), "myClip")).isRunning());
	}

	private static void waitLevelIntro(int level)
	{
		// A level's intro screen is its level number with neither ingame nor gameover set.
		waitFor(() -> (int) get("level") == level && !(boolean) get("ingame") && !(boolean) get("gameover"));
	}

	@Test
	void job01Start() throws Exception
	{
		assertEquals(600, panel.getWidth());
		assertEquals(400, panel.getHeight());
		// loadingScreen was captured by start before loading finished; level is then -1 until the
		// first space.
		assertTrue(shows(loadingScreen, "Game is loading...", "fontQuote", Color.WHITE, 0, 0, 600, 400));
		assertEquals(-1, get("level"));
		assertTrue(shows(settled(), "Press spacebar to start!", "fontText", Color.YELLOW, 0, 340, 600, 60));
		assertTrue(musicPlays());
	}

	@Test
	void job02LevelFlow()
	{
		// The first space leaves the title for level 0's intro. The second starts play, and time
		// rising above 0 shows ticks are running.
		tap(VK_SPACE);
		waitLevelIntro(0);
		assertTrue(shows(settled(), "A regular day", "fontLevel", Color.LIGHT_GRAY, 0, 20, 600, 40));
		tap(VK_SPACE);
		waitFor(() -> (boolean) get("ingame") && (int) get("time") > 0);
		assertEquals(new Color(150, 120, 80).getRGB(), settled().getRGB(595, 395));
	}

	@Test
	void job03Walk()
	{
		play(0);
		// D moves 3 pixels per tick, so 5 ticks from x 225 give 240. After cola is set to 100, the
		// right arrow moves 6 per tick.
		int ticks = hold(VK_D, 5);
		assertEquals(225 + 3 * ticks, pos().x, 1e-6);
		set("cola", 100);
		Vector2D from = pos();
		ticks = hold(VK_RIGHT, 5);
		assertEquals(from.x + 6 * ticks, pos().x, 1e-6);
		// Twenty-five ticks of up stop at y 125, the top edge that canGo allows.
		hold(VK_UP, 25);
		assertEquals(125, pos().y, 1e-6);
		from = pos();
		// Holding W while moving left still lowers x, and y stays at 125 because the gardener is
		// already at the top edge.
		key(VK_W, 0, true);
		hold(VK_A, 5);
		key(VK_W, 0, false);
		assertTrue(pos().x < from.x);
		assertEquals(125, pos().y, 1e-6);
	}

	@Test
	void job04AimAndThrow()
	{
		play(0);
		// Both kids get stunned 10000 so they stay where they are put. Hand 0 thrown at the lower
		// kid must score a kill. Hand 3 thrown at the near kid must leave five ROWAN objects and
		// poison it.
		Object near = make("Kid"), below = make("Kid");
		edt(() ->
		{
			write(near, "pos", new Vector2D(275, 175));
			write(below, "pos", new Vector2D(225, 275));
			for (Object k : List.of(near, below))
			{
				write(k, "stunned", 10000);
				list("kids").add(k);
			}
			return null;
		});
		set("hand", 0);
		click(MouseEvent.BUTTON1, 225, 275);
		waitFor(() -> (int) get("kills") == 1);
		set("hand", 3);
		click(MouseEvent.BUTTON1, 275, 175);
		waitFor(() -> edt(() ->
		{
			int rowan = 0;
			for (Object o : list("objs"))
				if (read(o, "type") == ObjType.ROWAN)
					rowan++;
			return rowan == 5;
		}));
		waitFor(() -> get(near, "poisoned"));
		// Two throws are counted, and the hand is empty (-1) afterwards.
		assertEquals(2, get("thrown"));
		assertEquals(-1, get("hand"));
	}

	@Test
	void job05Drop()
	{
		// With rotation 0, a right click at (300,100) drops the hand object, and the dropped
		// stone's rotation is PI. Walking right for 3 ticks afterwards leaves the hand empty and
		// one object on the ground.
		play(0);
		set("rotation", 0.0);
		set("hand", 0);
		click(MouseEvent.BUTTON3, 300, 100);
		waitFor(() -> (int) get("hand") == -1);
		Object stone = list("objs").get(0);
		assertEquals(Math.PI, (double) get(stone, "rotation"), 1e-9);
		hold(VK_D, 3);
		assertEquals(-1, get("hand"));
		assertEquals(1, list("objs").size());
	}

	@Test
	void job06PickUp()
	{
		play(0);
		edt(() ->
		{
			// Both objects lie just right of the gardener; twelve ticks of D must leave hand 0,
			// cola above 0 and one object remaining.
			list("objs").add(make("GameObj", new Vector2D(250, 175), 0.0, ObjType.STONE));
			list("objs").add(make("GameObj", new Vector2D(265, 175), 0.0, ObjType.COLA));
			return null;
		});
		hold(VK_D, 12);
		assertEquals(0, get("hand"));
		assertTrue((int) get("cola") > 0);
		assertEquals(1, list("objs").size());
	}

	@Test
	void job07Harvest()
	{
		play(1);
		// Level 1 with a ripe tomato on the gardener's tile must put hand 2. A ripe strawberry
		// stays at ripe 0 while health is full. Once health is 9, it restores health to 10 and its
		// ripe rises again.
		Object tomato = putPlant(4, 3, PlantType.TOMATOE);
		set(tomato, "ripe", 0);
		waitFor(() -> (int) get("hand") == 2);
		Object berry = putPlant(4, 3, PlantType.STRAWBERRY);
		set(berry, "ripe", 0);
		Misc.sleep(200);
		assertEquals(0, get(berry, "ripe"));
		set("health", 9);
		waitFor(() -> (int) get("health") == 10);
		assertTrue((int) get(berry, "ripe") > 0);
	}

	@Test
	void job08Sow()
	{
		play(0);
		putPlant(4, 3, null);
		// Holding 1 for 30 ticks on the emptied tile must sow a growing bush, count one planting
		// and set both seed cooldowns.
		hold(VK_1, 30);
		Object bush = waitFor(() -> plant(4, 3));
		assertEquals(PlantType.BUSH, get(bush, "type"));
		assertTrue((int) get(bush, "grow") > 0);
		assertEquals(1, get("planted"));
		assertTrue(((int[]) get("cooldown"))[0] > 0 && (int) get("cooldownAll") > 0);
		assertEquals(-1, get("hand"));
	}

	@Test
	void job09Uproot()
	{
		play(0);
		putPlant(4, 3, PlantType.GRASS);
		// A 5-tick press of E leaves uproot at -1 with the plant still there; holding NUMPAD0 for
		// 30 ticks removes it.
		hold(VK_E, 5);
		waitFor(() -> (int) get("uproot") == -1);
		assertNotNull(plant(4, 3));
		hold(VK_NUMPAD0, 30);
		assertNull(plant(4, 3));
	}

	@Test
	void job10Care()
	{
		play(0);
		// A flower at hp 2 on the gardener's tile rises to 3, and one heal is counted.
		Object flower = putPlant(4, 3, PlantType.FLOWER);
		set(flower, "hp", 2);
		waitFor(() -> (int) get(flower, "hp") == 3);
		assertEquals(1, get("healed"));
	}

	@Test
	void job11Kids()
	{
		play(0);
		// The stone is thrown onto the flower's tile, the same offset that play uses for tile
		// (4,3) at (225,175). Two kids may spawn at once.
		Object flower = putPlant(2, 5, PlantType.FLOWER);
		edt(() ->
		{
			write(flower, "hp", 2);
			list("objs").add(call("throwObj", false, new Vector2D(125, 0), ObjType.STONE, new Vector2D(125, 275)));
			write(game, "maxKids", 2);
			write(game, "kidSpawnTimeRandom", 2);
			write(game, "kidSpawnTimeMin", 0);
			return null;
		});
		waitFor(() -> list("kids").size() == 2);
		waitFor(() -> plant(2, 5) == null);
		assertEquals(1, get("destroyed"));
		int thrown = list("objs").size();
		Object kid = list("kids").get(0);
		set(kid, "reload", 0);
		waitFor(() -> list("objs").size() > thrown);
		Misc.sleep(200);
		assertEquals(2, list("kids").size());
	}

	@Test
	void job12Win()
	{
		play(0);
		set("time", 1500);
		waitFor(() -> (boolean) get("gameover") && (boolean) get("won"));
		assertTrue(shows(settled(), "Level completed!", "fontLevel", Color.LIGHT_GRAY, 0, 0, 600, 100));
		assertEquals(60 + 6 * 35, get("score"));
		tap(VK_SPACE);
		waitLevelIntro(1);
		// The next intro, for level index 1, shows "Level 2".
		assertTrue(shows(settled(), "Level 2", "fontText", Color.LIGHT_GRAY, 0, 2, 600, 20));
	}

	@Test
	void job13Lose()
	{
		// Health 0 on level index 2 must fade back to that same level's intro, and replaying
		// restores health to 10.
		play(2);
		set("health", 0);
		waitFor(() -> (int) get("fade") > 0);
		waitLevelIntro(2);
		assertTrue(shows(settled(), "Level 3", "fontText", Color.LIGHT_GRAY, 0, 2, 600, 20));
		tap(VK_SPACE);
		waitFor(() -> (boolean) get("ingame") && (int) get("fade") == 0);
		assertEquals(10, get("health"));
	}

	@Test
	void job14LastLevel()
	{
		// Winning level index 4 leads to level 5's congratulation screen, then the Endless
		// Survival info. There, health 0 ends with gameover and won both true and the Statistics
		// screen.
		play(4);
		set("time", 7500);
		waitFor(() -> (boolean) get("won") && (int) get("fade") == 0);
		tap(VK_SPACE);
		waitLevelIntro(5);
		assertTrue(shows(settled(), "Congratulations, you won!", "fontText", Color.WHITE, 0, 220, 600, 20));
		tap(VK_SPACE);
		waitFor(() -> (boolean) get("successinfo"));
		assertTrue(shows(settled(), "Endless Survival", "fontLevel", Color.LIGHT_GRAY, 0, 20, 600, 40));
		tap(VK_SPACE);
		waitFor(() -> (boolean) get("ingame") && (int) get("fade") == 0);
		set("maxKids", 0);
		set("health", 0);
		waitFor(() -> (boolean) get("gameover") && (boolean) get("won"));
		assertTrue(shows(settled(), "Statistics", "fontLevel", Color.LIGHT_GRAY, 0, 0, 600, 100));
	}

	@Test
	void job15PauseAndHelp()
	{
		play(0);
		// While paused, time must not move for 200 ms; screen is used instead of settled because
		// paint needs no fade to end.
		tap(VK_P);
		assertTrue((boolean) get("paused"));
		int time = (int) get("time");
		assertTrue(shows(screen(), "Press P to unpause", "fontText", Color.RED, 0, 50, 600, 20));
		Misc.sleep(200);
		assertEquals(time, get("time"));
		tap(VK_P);
		waitFor(() -> (int) get("time") > time);
	}

	@Test
	void job16Screenshot() throws Exception
	{
		// F2 writes a screenshot into this folder. listFiles returns null before the folder
		// exists, and the resulting exception keeps waitFor polling. The file, the folder and its
		// parent are deleted afterwards.
		File folder = new File("C:/LMASS/");
		tap(VK_F2);
		File shot = waitFor(() -> folder.listFiles()[0]);
		assertEquals(600, ImageIO.read(shot).getWidth());
		assertEquals(400, ImageIO.read(shot).getHeight());
		shot.delete();
		folder.delete();
		folder.getParentFile().delete();
	}

	@Test
	void job17Mute() throws Exception
	{
		// F3 toggles the music clip, and F4 toggles the playSound flag.
		tap(VK_F3);
		waitFor(() -> !musicPlays());
		tap(VK_F3);
		waitFor(() -> musicPlays());
		tap(VK_F4);
		assertFalse((boolean) get("playSound"));
		tap(VK_F4);
		assertTrue((boolean) get("playSound"));
	}

	@Test
	void job18InstantWin()
	{
		play(0);
		// F5 alone must not end the level, but F5 with Ctrl wins it.
		tap(VK_F5);
		Misc.sleep(200);
		assertFalse((boolean) get("gameover"));
		tap(VK_F5, InputEvent.CTRL_DOWN_MASK, 3);
		waitFor(() -> (boolean) get("gameover") && (boolean) get("won"));
	}

	@Test
	void job19FocusLost()
	{
		play(0);
		key(VK_D, 0, true);
		waitFor(() -> pos().x > 230);
		// Calling every focus listener's focusLost must stop movement even though D stays pressed;
		// x must not change for 200 ms.
		edt(() ->
		{
			for (FocusListener l : window.getFocusListeners())
				l.focusLost(new FocusEvent(window, FocusEvent.FOCUS_LOST));
			return null;
		});
		double x = pos().x;
		Misc.sleep(200);
		assertEquals(x, pos().x, 1e-6);
		key(VK_D, 0, false);
	}
}
