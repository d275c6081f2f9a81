/*
 * Drives one running copy of the game from the tests. start launches LeafMeAlone.main on a daemon
 * thread, waits for a showing frame, and keeps three things in static fields: the frame, its first
 * content component, and the game object. The game object is reached through the this$0
 * outer-instance field of the frame's first focus listener. Every later read, write, reflective
 * call and synthetic key or mouse event goes through edt, so it runs on the Swing event thread in
 * turn with the game's listeners. waitFor polls a check until it yields something other than null
 * or false. start must run before any other helper, since they all use the fields it sets.
 */
package com.syvolin.ld22lma;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.syvolin.ld22lma.LeafMeAlone.PlantType;

/**
 * Starts the game once through LeafMeAlone.main and plays it through its window
 */
final class Game
{
	static JFrame window;
	static Component panel;
	static Object game;
	static BufferedImage loadingScreen;

	static synchronized void start()
	{
		// start is synchronized and returns at once when window is set, so both test classes can
		// call it from @BeforeAll and the game launches only once per JVM.
		if (window != null)
			return;
		Thread main = new Thread(() -> LeafMeAlone.main(new String[0]));
		// A daemon thread does not keep the JVM alive once the tests end.
		main.setDaemon(true);
		main.start();
		JFrame shown = waitFor(() -> edt(() ->
		{
			for (Frame f : Frame.getFrames())
				if (f.isShowing())
					return (JFrame) f;
			return null;
		}));
		panel = edt(() -> shown.getContentPane().getComponent(0));
		// The listener is expected to be an inner-class instance; its this$0 field is the
		// enclosing game object that every get, set and call targets.
		game = edt(() -> read(shown.getFocusListeners()[0], "this$0"));
		// window is assigned only after panel and game are found, so the early return in start
		// never sees a half-filled state.
		window = shown;
		// The loading screen is captured only while loaded is still false; job01Start checks it
		// for the loading text.
		loadingScreen = (boolean) get("loaded") ? null : screen();
		waitFor(() -> (boolean) get("loaded") && (int) get("fade") == 0);
	}

	/**
	 * Runs a step on the event thread, as the game's timer and listeners run
	 */
	static <T> T edt(Callable<T> step)
	{
		// invokeAndWait throws when called on the event thread itself, so nested edt calls run the
		// step directly.
		if (SwingUtilities.isEventDispatchThread())
			return call(step);
		// A one-element array carries the step's result out of the Runnable, which cannot return a
		// value.
		Object[] result = new Object[1];
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				result[0] = call(step);
			});
		}
		catch (Exception ex)
		{
			// A step's exception reaches here wrapped by invokeAndWait, so callers see it nested
			// inside RuntimeException.
			throw new RuntimeException(ex);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private static <T> T call(Callable<T> step)
	{
		try
		{
			return step.call();
		}
		catch (RuntimeException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static <T> T waitFor(Callable<T> check)
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				T t = check.call();
				// Boolean.FALSE counts as not ready, so a check may return either an object or a
				// boolean. A thrown exception, such as a cast of a missing value, also means try
				// again.
				if (t != null && !Boolean.FALSE.equals(t))
					return t;
			}
			catch (Exception ex)
			{
				// Not there yet.
			}
			Misc.sleep(20);
		}
		// fail always throws; its generic return type only lets it stand as the return value.
		return fail("timed out");
	}

	static Object read(Object o, String name) throws Exception
	{
		return field(o, name).get(o);
	}

	static void write(Object o, String name, Object value) throws Exception
	{
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception
	{
		// Searches the object's class first and then each superclass; the first field with that
		// name wins, and setAccessible lets private fields be read.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	static Object get(String name)
	{
		return get(game, name);
	}

	static Object get(Object target, String name)
	{
		return edt(() -> read(target, name));
	}

	static void set(String name, Object value)
	{
		set(game, name, value);
	}

	static void set(Object target, String name, Object value)
	{
		edt(() ->
		{
			write(target, name, value);
			return null;
		});
	}

	/**
	 * Calls one of the game's own methods by name
	 */
	static Object call(String name, Object... args)
	{
		return run(game, name, args);
	}

	/**
	 * Calls a method of the game or of one of its inner objects by name
	 */
	static Object run(Object target, String name, Object... args)
	{
		return edt(() ->
		{
			// Only the target class's own declared methods are searched. The first one matching
			// the name and argument count is invoked, with boxed arguments unboxed by invoke.
			for (Method m : target.getClass().getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			throw new NoSuchMethodException(name);
		});
	}

	/**
	 * Creates one of the game's inner objects: Plant, GameObj or Kid
	 */
	static Object make(String inner, Object... args)
	{
		return edt(() ->
		{
			// Takes the first declared constructor and puts game in front of the arguments, as the
			// enclosing instance that an inner-class constructor takes first.
			Constructor<?> c = Class.forName("com.syvolin.ld22lma.LeafMeAlone$" + inner).getDeclaredConstructors()[0];
			c.setAccessible(true);
			Object[] all = new Object[args.length + 1];
			all[0] = game;
			System.arraycopy(args, 0, all, 1, args.length);
			return c.newInstance(all);
		});
	}

	static Object plant(int x, int y)
	{
		return edt(() -> ((Object[][]) read(game, "plants"))[x][y]);
	}

	static Object putPlant(int x, int y, PlantType type)
	{
		// A null type clears the tile; otherwise a Plant is built from a Point, the type and true.
		Object p = type == null ? null : make("Plant", new java.awt.Point(x, y), type, true);
		edt(() -> ((Object[][]) read(game, "plants"))[x][y] = p);
		return p;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(String name)
	{
		return (List<Object>) get(name);
	}

	/**
	 * Level n as initLevel lays it out, in play, with the gardener on tile (4,3) and no kids
	 */
	static void play(int n)
	{
		// One event-thread step, so no game tick runs between initLevel and the overrides that
		// follow it.
		edt(() ->
		{
			write(game, "level", n);
			call("initLevel");
			write(game, "ingame", true);
			write(game, "fade", 0);
			write(game, "maxKids", 0);
			write(game, "pos", new Vector2D(225, 175));
			return null;
		});
	}

	static void key(int code, int modifiers, boolean down)
	{
		edt(() -> key(code, modifiers, down, 0));
	}

	/**
	 * The unused int only separates this overload from the public key. It returns the game's time
	 * counter so hold can count the ticks that passed.
	 */
	private static Object key(int code, int modifiers, boolean down, int unused) throws Exception
	{
		window.dispatchEvent(new KeyEvent(window, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
		return read(game, "time");
	}

	/**
	 * Presses a key, holds it for some ticks and releases it
	 */
	static void tap(int code, int modifiers, int ticks)
	{
		key(code, modifiers, true);
		Misc.sleep(40 * ticks);
		key(code, modifiers, false);
	}

	static void tap(int code)
	{
		tap(code, 0, 3);
	}

	/**
	 * Holds a key in play and returns how many ticks saw it held
	 */
	static int hold(int code, int ticks)
	{
		// Press and release each read time in the same step as their event. For example, time 100
		// at the press and 105 at the release gives 5 ticks.
		int t0 = edt(() -> (int) key(code, 0, true, 0));
		Misc.sleep(40 * ticks);
		return edt(() -> (int) key(code, 0, false, 0)) - t0;
	}

	static void click(int button, int x, int y)
	{
		// Any button other than BUTTON1 is sent with the BUTTON3 mask.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		edt(() ->
		{
			long now = System.currentTimeMillis();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, false, button));
			return null;
		});
		// The press and release are 120 ms apart, and the release carries no button mask.
		Misc.sleep(120);
		edt(() ->
		{
			long now = System.currentTimeMillis();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, button));
			return null;
		});
	}

	static Vector2D pos()
	{
		// A copy, so the game moving the gardener later does not change the vector a test holds.
		return ((Vector2D) get("pos")).get();
	}

	/**
	 * Waits for the end of a fade and returns the screen the player then sees
	 */
	static BufferedImage settled()
	{
		waitFor(() -> (int) get("fade") == 0);
		return screen();
	}

	static BufferedImage screen()
	{
		return edt(() ->
		{
			// 600 by 400 matches the panel size that job01Start asserts.
			BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
			return img;
		});
	}

	/**
	 * Whether the screen shows text where Misc.drawCenteredString puts it, in the game's font and
	 * colour: every pixel the text fully covers has that colour
	 */
	static boolean shows(BufferedImage screen, String text, String font, Color color, int x, int y, int w, int h)
	{
		BufferedImage ref = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ref.createGraphics();
		// The background is the bitwise complement of color, so only pixels the text fully covers
		// equal color exactly, while antialiased edges blend. For example, WHITE gives a black
		// background.
		g.setColor(new Color(~color.getRGB()));
		g.fillRect(0, 0, 600, 400);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont((Font) get(font));
		g.setColor(color);
		Misc.drawCenteredString(text, x, y, w, h, g);
		g.dispose();
		int covered = 0;
		for (int px = 0; px < 600; px++)
			for (int py = 0; py < 400; py++)
				if (ref.getRGB(px, py) == color.getRGB())
				{
					covered++;
					if (screen.getRGB(px, py) != color.getRGB())
						return false;
				}
		// Requiring at least one covered pixel stops a text that drew nothing from passing.
		return covered > 0;
	}
}
