/*
 * Runs a small top-down garden-defence game from one class. A Swing Timer calls tick every 40 ms,
 * which is 25 ticks a second. Each tick moves the fades, plants, thrown objects and kids forward,
 * acts on the key flags the listeners set, and then repaints the Drawscreen panel. The panel draws
 * the screen picked by the level, loaded, ingame, gameover and successinfo flags. Screens change
 * only through the fade counter: when a fade-out ends, the action chosen by fadeType runs, for
 * example initLevel resetting all per-level state. Plant, GameObj and Kid are inner classes that
 * read and change the outer grid, lists, player position and counters directly.
 */
package com.syvolin.ld22lma;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class LeafMeAlone {
	// Used things & Consts
	private SoundManager.Sound[] sounds; // The sound objects to play
	/**
	 * Built in load from the SOUND_MUSIC clip, and started or stopped by the F3 toggle once loaded
	 * is set.
	 */
	private SoundManager.Loop music; // The music object to play
	/**
	 * Must equal the 18 entries of soundNames, because load reads soundNames[i] for each index
	 * below NUMSOUNDS; each SOUND_ constant is the position of its name, e.g. SOUND_HEART 16 picks
	 * "heart".
	 */
	private static final int NUMSOUNDS = 18;
	private static final int SOUND_START = 0;
	private static final int SOUND_COLA = 1;
	private static final int SOUND_DESTROYED = 2;
	private static final int SOUND_DIE = 3;
	private static final int SOUND_FLATSCH = 4;
	private static final int SOUND_KLIRR = 5;
	private static final int SOUND_THROW = 6;
	private static final int SOUND_SOW = 7;
	private static final int SOUND_RIPE = 8;
	private static final int SOUND_OMNOM = 9;
	private static final int SOUND_HITGROUND = 10;
	private static final int SOUND_HITPLANT = 11;
	private static final int SOUND_HITSELF = 12;
	private static final int SOUND_HITMARKER = 13;
	private static final int SOUND_UPROOT = 14;
	private static final int SOUND_DONE = 15;
	private static final int SOUND_HEART = 16;
	private static final int SOUND_MUSIC = 17;
	/**
	 * Things that fly or lie on the map; each method is a per-type lookup table used by throwObj,
	 * GameObj and Kid.
	 */
	public enum ObjType {
		STONE, DUNG, COLA, ARROW, TOMATOE, ROWAN, PUMPKIN;
		
		/**
		 * Turns the gardener's hand value 0..4 into the type thrown or dropped; any other value,
		 * including -1 for an empty hand, falls back to STONE, so callers check hand >= 0 first.
		 * The fruit values 2, 3 and 4 from PlantType.getFruit land here as TOMATOE, ROWAN and
		 * PUMPKIN.
		 */
		public static ObjType getByHand(int hand) {
			switch (hand) {
			case 0: return STONE;
			case 1: return ARROW;
			case 2: return TOMATOE;
			case 3: return ROWAN;
			case 4: return PUMPKIN;
			default: return STONE;
			}
		}
		
		/**
		 * Index into the projectiles image array; the level intro screens also draw
		 * projectiles[0..3] directly beside their tips.
		 */
		public int getGFX() {
			switch (this) {
			case STONE: return 0;
			case DUNG: return 1;
			case COLA: return 2;
			case ARROW: return 3;
			case TOMATOE: return 4;
			case ROWAN: return 5;
			case PUMPKIN: return 6;
			default: return 0;
			}
		}
		
		/**
		 * Extra reach in pixels added to hit radii: a landing object hurts the gardener within 20
		 * + size and a kid within 10 + size, so a pumpkin hits kids up to 30 px away and a rowan
		 * berry only up to 14.
		 */
		public double getSize() {
			switch (this) {
			case STONE: return 9;
			case DUNG: return 7;
			case COLA: return 13;
			case ARROW: return 7;
			case TOMATOE: return 9;
			case ROWAN: return 4;
			case PUMPKIN: return 20;
			default: return 0;
			}
		}
		
		/**
		 * Hit points taken from the gardener, a kid or a plant on a hit; ROWAN deals 0 and works
		 * only through poisons.
		 */
		public int getDamage() {
			switch (this) {
			case STONE: return 2;
			case DUNG: return 1;
			case COLA: return 3;
			case ARROW: return 4;
			case TOMATOE: return 2;
			case ROWAN: return 0;
			case PUMPKIN: return 5;
			default: return 0;
			}
		}
		
		/**
		 * A stunning hit freezes its target for 75 ticks (3 s), both for the gardener via damage
		 * and for a kid via Kid.damage.
		 */
		public boolean stuns() {
			switch (this) {
			case DUNG: return true;
			case TOMATOE: return true;
			default: return false;
			}
		}
		
		/**
		 * Poison sets a kid's poisoned flag, which Kid.tick turns into 1 damage every 50 ticks for
		 * as long as that kid exists.
		 */
		public boolean poisons() {
			switch (this) {
			case ROWAN: return true;
			default: return false;
			}
		}
		
		/**
		 * Pixels per tick; throwObj divides the throw distance by this, e.g. a 700 px arrow throw
		 * at speed 8 flies for 87.5 steps, so it lands on the 88th tick.
		 */
		public double getSpeed() {
			switch (this) {
			case STONE: return 4;
			case DUNG: return 3;
			case COLA: return 4;
			case ARROW: return 8;
			case TOMATOE: return 6;
			case ROWAN: return 5;
			case PUMPKIN: return 5;
			default: return 1;
			}
		}
	}
	/**
	 * Per-type plant tables; all times are in ticks of 40 ms, so 25 is one second.
	 */
	public enum PlantType {
		GRASS, FLOWER, BUSH, STRAWBERRY, TOMATOE, ROWAN, PUMPKIN;
		
		/**
		 * Used only when a plant is created not grown (sown, or sprouted from dung), e.g. PUMPKIN
		 * 150 ticks = 6 s; render also scales the sprite by grow / growtime.
		 */
		public int growtime() { // How long it takes to grow initially
			switch (this) {
			case GRASS: return 25;
			case FLOWER: return 20;
			case BUSH: return 50;
			case STRAWBERRY: return 75;
			case TOMATOE: return 100;
			case ROWAN: return 60;
			case PUMPKIN: return 150;
			default: return 0;
			}
		}
		
		/**
		 * Counted down in Plant.tick only for types where ripes() is true, e.g. ROWAN needs 750
		 * ticks = 30 s between harvests.
		 */
		public int ripetime() { // How long it takes to ripe again
			switch (this) {
			case GRASS: return 1;
			case FLOWER: return 1;
			case BUSH: return 1;
			case STRAWBERRY: return 175;
			case TOMATOE: return 125;
			case ROWAN: return 750;
			case PUMPKIN: return 500;
			default: return 1;
			}
		}
		
		/**
		 * Index into allowed, cooldown and the seed slots on the right of the screen; GRASS and
		 * FLOWER give -1 because no seed key produces them.
		 */
		public int plantNr() { // Further down the line they get
			switch (this) {
			case BUSH: return 0;
			case STRAWBERRY: return 1;
			case TOMATOE: return 2;
			case ROWAN: return 3;
			case PUMPKIN: return 4;
			default: return -1;
			}
		}
		
		/**
		 * Set into cooldown[plantNr] after a successful sowing, e.g. PUMPKIN 1000 ticks = 40 s
		 * before another pumpkin can be sown.
		 */
		public int cooldownTime() { // How long it takes for the seed
			switch (this) {     // to be sowable again
			case BUSH: return 100;
			case STRAWBERRY: return 250;
			case TOMATOE: return 500;
			case ROWAN: return 750;
			case PUMPKIN: return 1000;
			default: return 0;
			}
		}

		/**
		 * Starting and maximum hp: heal stops here, damaged() compares against it and dung landing
		 * on a hurt plant restores it.
		 */
		public int getHP() {
			switch (this) {
			case GRASS: return 4;
			case FLOWER: return 5;
			case BUSH: return 10;
			case STRAWBERRY: return 3;
			case TOMATOE: return 4;
			case ROWAN: return 6;
			case PUMPKIN: return 5;
			default: return 1;
			}
		}
		
		/**
		 * Base index into ground; the ripe or alternate sprite sits 7 further on, e.g. TOMATOE 3
		 * uses ground[3] and ground[10].
		 */
		public int getGFX() {
			switch (this) {
			case GRASS: return 0;
			case FLOWER: return 6;
			case BUSH: return 1;
			case STRAWBERRY: return 2;
			case TOMATOE: return 3;
			case ROWAN: return 4;
			case PUMPKIN: return 5;
			default: return 0;
			}
		}
		
		/**
		 * Value given to the gardener on harvest: 2, 3 and 4 are hand values matching
		 * ObjType.getByHand; -2 marks a strawberry, which tick turns into one point of health; -1
		 * means no fruit.
		 */
		public int getFruit() {
			switch (this) {
			case STRAWBERRY: return -2;
			case TOMATOE: return 2;
			case ROWAN: return 3;
			case PUMPKIN: return 4;
			default: return -1;
			}
		}
		
		/**
		 * Only these types count down ripe, show the rotating ready marker and can be harvested.
		 */
		public boolean ripes() {
			switch (this) {
			case GRASS: return false;
			case FLOWER: return false;
			case BUSH: return false;
			default: return true;
			}
		}
		
		/**
		 * Maps the seed codes 5..9 from getSeed to the five sowable types; anything else gives
		 * GRASS.
		 */
		public static PlantType getBySeed(int seed) {
			switch (seed) {
			case 5: return BUSH;
			case 6: return STRAWBERRY;
			case 7: return TOMATOE;
			case 8: return ROWAN;
			case 9: return PUMPKIN;
			default: return GRASS;
			}
		}

		/**
		 * Used only for sprouts from dung: a first draw of 0 gives GRASS, otherwise a second draw
		 * picks one of seven cases, which again includes GRASS at 5.
		 */
		public static PlantType getRandom() {
			if (Misc.getRandomInt(2) == 0) return GRASS;
			switch (Misc.getRandomInt(7)) {
			case 0: return BUSH;
			case 1: return STRAWBERRY;
			case 2: return TOMATOE;
			case 3: return ROWAN;
			case 4: return PUMPKIN;
			case 5: return GRASS;
			case 6: return FLOWER;
			default: return GRASS;
			}
		}
	}
	/**
	 * Base names of the .wav files under /res/sounds/, in the same order as the SOUND_ constants.
	 */
	private static final String[] soundNames = {
		"start",
		"cola",
		"destroyed",
		"die",
		"flatsch",
		"klirr",
		"throw",
		"sow",
		"ripe",
		"omnom",
		"hitground",
		"hitplant",
		"hitself",
		"hitmarker",
		"uproot",
		"done",
		"heart",
		"music",
	};
	private JFrame window; // The main window
	/**
	 * Created in initSwing on the event thread; tick calls its repaint at the end of every tick.
	 */
	private Drawscreen ds; // The JPanel to draw on
	/**
	 * Image arrays cut from sprite sheets in load; ground holds the plant sprites and their ripe
	 * variants 7 apart, legs holds the four walking frames.
	 */
	private Image[] projectiles;
	private Image[] handimgs;
	private Image[] ground;
	private Image[] legs;
	private Image[] kidimgs;
	private Image icon;
	private Image logo;
	private Image uiimg;
	private Image mapimg;
	private Image gardener;
	private Image gardenerStunned;
	private Image ready;
	private Image wonimg;
	// Variables
	private int lastLevel = 5;
	/**
	 * -1 on the loading and intro screens, then 0 up to lastLevel (5), which indexes the names,
	 * quotes, desc, desc2 and desc3 arrays, each with six entries.
	 */
	private int level; // Stores the current level
	/**
	 * Ticks until the next heartbeat check; the beat plays only at 4 health or less, and every 12
	 * instead of 25 ticks at 2 or less.
	 */
	private int heart;
	private int fadeType; // 1-3 = level(transition), 4 = info, 5 = menu
	private int fade; // Fade: 0 = no fade; 1 to 16 = fade out, -17 to -1 = fade in
	/**
	 * A full cycle is 50 ticks, so the intro sprites switch between their two variants every
	 * second.
	 */
	private int flash; // -25 to 24; if (> 0) show one gfx, otherwise the other
	private int hand; // pointing: 0 = stone; 1 = arrow; 2 = tomato; 3 = berries; 4 = pumpkin; -1 = empty
	/**
	 * Holds what was in the hand while a seed code occupies hand during sowing; restored when
	 * sowing ends or aborts, -1 otherwise.
	 */
	private int offhand;
	private int care; // Needed ticks to care
	private int time; // Time stuff was running
	/**
	 * Ticks of play needed to win; 0 means no time goal, e.g. 1500 ticks is the one minute of
	 * level 0.
	 */
	private int timeNeeded;
	private int kills; // How many kids you bowed down
	private int killsNeeded;
	/**
	 * Number of grown tomato plants needed; plantCount ignores plants still growing.
	 */
	private int tomatoesNeeded;
	/**
	 * Number of grown flowers that must remain: dropping below it ends the level as lost, and
	 * calculateScore pays 35 per flower left.
	 */
	private int protect;
	/**
	 * These four counters, with kills and healed, feed the end statistics and calculateScore.
	 */
	private int thrown;
	private int planted;
	private int destroyed;
	private int damageTaken;
	/**
	 * Ticks of cola effect, which doubles walking, caring, sowing and uprooting speed.
	 */
	private int cola;
	/**
	 * Ticks the gardener cannot act; set to 75 by a stunning hit or by dying.
	 */
	private int stunned;
	private int health;
	/**
	 * Ticks left to uproot, counting down like sow; -1 when not uprooting.
	 */
	private int uproot;
	private int sow; // ticks left to sow, -1 = not sowing
	/**
	 * Ticks after a drop during which nothing can be picked up or harvested, so the dropped object
	 * is not taken straight back.
	 */
	private int pickupIn;
	/**
	 * Shared seed cooldown set to MAXCDALL after any sowing; it blocks every seed, on top of the
	 * per-type cooldown.
	 */
	private int cooldownAll;
	/**
	 * Kid spawning: at most maxKids at once; after kidSpawnTime counts down, each tick takes a
	 * random draw bounded by kidSpawnTimeRandom, and a spawn resets the countdown to
	 * kidSpawnTimeMin.
	 */
	private int maxKids;
	private int kidSpawnTime;
	private int kidSpawnTimeMin;
	private int kidSpawnTimeRandom;
	/**
	 * Total plant hp restored by caring; each point is worth 1 in calculateScore.
	 */
	private int healed;
	private int score;
	/**
	 * Pixels walked; it picks the leg frame and appears on the end screen through formatDistance.
	 */
	private double walked;
	/**
	 * Facing angle in radians, used to rotate the gardener sprite and to aim a drop behind him.
	 */
	private double rotation;
	// Remaining cooldown per plant/seed
	private int[] cooldown;
	/**
	 * 75 ticks, i.e. 3 s; also the divisor for the shared part of the cooldown pie.
	 */
	private static final int MAXCDALL = 75;
	// The tiles the gardener can walk on (and plants can grow on)
	private boolean[][] walk;
	/**
	 * Indexed by the slot numbers from getKey, plus 16 for a left click and 17 for a right click.
	 * tick clears one-shot slots after acting on them, while keys2 stays set until release, so
	 * holding a key or button acts once.
	 */
	private boolean[] keys; // If the key is pressed
	private boolean[] keys2; // If the key is still held down (no repeats)
	/**
	 * allowed[i] says whether the seed with plantNr i may be sown; initLevel sets it from the
	 * level number.
	 */
	private boolean[] allowed;
	private boolean paused;
	private boolean ingame;
	private boolean gameover;
	private boolean won;
	private boolean successinfo;
	private boolean loaded;
	/**
	 * When playMusic is false, load does not start the loop, and F3 stops it once loaded is true.
	 */
	private boolean playMusic; // in fact, the music is stopped if false
	private boolean playSound; // if false, sounds don't run
	private Font fontLevel;
	private Font fontQuote;
	private Font fontText;
	private Font fontStats;
	// My input stuff and stuff, every game needs
	private Point mouse;
	// In-game stuff
	private Vector2D pos;
	/**
	 * Thrown and lying objects, and the kids; both lists are ticked and pruned by tick, and the
	 * inner classes add to objs.
	 */
	private List<GameObj> objs;
	private List<Kid> kids;
	/**
	 * Indexed [x][y] over 12 x 8 tiles of 50 px; a null entry is bare ground.
	 */
	private Plant[][] plants;
	// Final constants
	private static final Color PAUSEBG = new Color(255, 255, 255, 200);
	/**
	 * Translucent overlays: the seed cooldown pie, and the green or red disc over a poisoned or
	 * just-hit kid.
	 */
	private static final Color CDCOLOR = new Color(127, 127, 127, 200);
	private static final Color POISONCOLOR = new Color(0, 200, 0, 127);
	private static final Color HITCOLOR = new Color(200, 0, 0, 127);
	/**
	 * Title, quote and goal lines shown on the level intro screen, indexed by level.
	 */
	private static final String[] names = {
		"A regular day",
		"It gets annoying",
		"Counter Measures",
		"The constant gardener",
		"Final Stand",
		"Endless Survival"
	};
	
	private static final String[] quotes = {
		"\"The life of a gardener...\"",
		"\"No school today?\"", // with liitle kids
		"\"I hate todays youth...\"", // with tomatoes
		"\"I feel sooo alone now...\"",
		"\"Alright then...\"",
		"\"Just a bad dream...\""
	};
	
	private static final String[] desc = {
		"Protect at least 4 flowers",
		"Protect at least 5 flowers",
		"Plant 5 tomatoes",
		"Fend off 25 kids",
		"Protect at least 5 flowers",
		"Protect at least 4 flowers"
	};
	
	private static final String[] desc2 = {
		"Survive 1 minute",
		"Fend off 5 kids",
		"Fend off 10 kids",
		"Survive 3 minutes",
		"Survive 5 minutes",
		"Survive forever!"
	};
	
	private static final String[] desc3 = {
		"(Tip: P pauses the game and displays a help screen!)",
		"Survive 2 minutes",
		"(Tip: The size of an object tells you where it will land.)",
		"(Tip: Make screenshots with F2 (saved in C:/LMASS/))",
		"(Tip: Use F3 and F4 to mute music/sound!)",
		"(Tip: To instantly win a level press CTRL+F5!)",
	};

	/**
	 * The constructor does the whole start-up; main only creates the instance.
	 */
	public static void main(String[] args) {
		new LeafMeAlone();
	}
	
	/**
	 * Lets the inner classes reach the gardener's position as inst.pos, because GameObj and Kid
	 * declare their own pos field, which hides the outer one.
	 */
	private LeafMeAlone inst = this;
	
	/**
	 * Start-up order: variables and the icon and fonts load on the calling thread, the window and
	 * timer are built on the event thread, and after a one-second pause the rest loads. Until
	 * startSwing's fade finishes, loaded stays false, so paint shows the loading text and space
	 * does nothing.
	 */
	private LeafMeAlone() {
		GCThread.startGCThread();
		init(); // Initializes variables
		loadImportant();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				initSwing(); // Initializes AWT
			}
		});
		Misc.sleep(1000);
		load(); // Loads normal stuff
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				startSwing(); // Starts the fade into the menu
			}
		});
	}
	
	/**
	 * Called when a level starts and when the window loses focus, so no key stays stuck down
	 * without a release event.
	 */
	private void resetKeys() {
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
			keys2[i] = false;
		}
	}
	
	/**
	 * Maps key codes to slots in keys and keys2, e.g. W and UP give 0 and 12, which tick treats
	 * alike. Unknown keys give -1 and are ignored. Slots 16 and 17 are set only by the mouse
	 * listener.
	 */
	private static int getKey(int kc) {
		switch (kc) {
		case KeyEvent.VK_W:
			return 0;
		case KeyEvent.VK_A:
			return 1;
		case KeyEvent.VK_S:
			return 2;
		case KeyEvent.VK_D:
			return 3;
		case KeyEvent.VK_1:
			return 4;
		case KeyEvent.VK_2:
			return 5;
		case KeyEvent.VK_3:
			return 6;
		case KeyEvent.VK_4:
			return 7;
		case KeyEvent.VK_5:
			return 8;
		case KeyEvent.VK_E:
			return 18;
		case KeyEvent.VK_F2:
			return 11;
		case KeyEvent.VK_SPACE:
			return 25;
		case KeyEvent.VK_LEFT:
			return 13;
		case KeyEvent.VK_RIGHT:
			return 15;
		case KeyEvent.VK_UP:
			return 12;
		case KeyEvent.VK_DOWN:
			return 14;
		case KeyEvent.VK_P:
			return 10;
		case KeyEvent.VK_F5:
			return 19;
		case KeyEvent.VK_F3:
			return 26;
		case KeyEvent.VK_F4:
			return 27;
		case KeyEvent.VK_NUMPAD0:
			return 9;
		case KeyEvent.VK_NUMPAD1:
			return 20;
		case KeyEvent.VK_NUMPAD2:
			return 21;
		case KeyEvent.VK_NUMPAD3:
			return 22;
		case KeyEvent.VK_NUMPAD4:
			return 23;
		case KeyEvent.VK_NUMPAD5:
			return 24;
		default:
			return -1;
		}
	}
	////////////////////////// Initializations //////////////////////////
	private void startSwing() {
		// Starts a fade whose action (fadeType 5) sets loaded, which allows the intro screen and
		// its space key.
		fadeType = 5;
		fade = 1;
	}
	
	private void play(int sound) {
		// Plays nothing while playSound is false, so the F4 toggle mutes every effect.
		if (playSound)
			sounds[sound].play();
	}
	
	private void init() { // Initializes all variables
		playMusic = true;
		playSound = true;
		loaded = false;
		// Five seed slots, one per plantNr 0..4; cooldown keeps the same length.
		allowed = new boolean[5];
		cooldown = new int[allowed.length];
		// 28 slots, because the highest slot from getKey is 27 (F4).
		keys = new boolean[28];
		keys2 = new boolean[keys.length];
		resetKeys();
		successinfo = false;
		flash = 0;
		// -1 selects the loading and intro screens until the first fadeType 1 raises it to 0.
		level = -1;
		paused = false;
		ingame = false;
		// Input stuff
		mouse = new Point(0, 0);
		// Ingame stuff
		kids = new ArrayList<Kid>();
		objs = new ArrayList<GameObj>();
		plants = new Plant[12][8];
		// Walkable tiles: rows 2..6 of columns 0..10, except that columns 9 and 10 only go down to
		// row 4. For example tile (10, 5) is false because x > 8 and y > 4.
		walk = new boolean[12][8];
		for (int x = 0; x < 12; x++)
			for (int y = 0; y < 8; y++)
				walk[x][y] = (y >= 2) && (x != 11) && (y != 7) && ((x <= 8) || (y <= 4));
	}
	
	private void loadImportant() {
		icon = Misc.loadImage("/res/icon.png");
		// Fonts come from the bundled TrueType file; if loading fails, the trace is printed and
		// the font fields stay null.
		try (InputStream in = Misc.class.getResourceAsStream("/res/verdana.ttf")) {
			Font fontBase = Font.createFont(Font.TRUETYPE_FONT, in);
			fontLevel = fontBase.deriveFont(Font.BOLD, 40.0f);
			fontQuote = fontBase.deriveFont(Font.ITALIC, 30.0f);
			fontText = fontBase.deriveFont(Font.PLAIN, 20.0f);
			fontStats = fontBase.deriveFont(Font.PLAIN, 16.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread after the window exists, while the timer keeps ticking; each sound
	 * is loaded by index so SOUND_ constants match.
	 */
	private void load() { // Loads everything else needed
		logo = Misc.loadImage("/res/logo.png");
		uiimg = Misc.loadImage("/res/ui.png");
		mapimg = Misc.loadImage("/res/map.png");
		gardener = Misc.loadImage("/res/gardener.png");
		ready = Misc.loadImage("/res/ready.png");
		gardenerStunned = Misc.loadImage("/res/gardener_stunned.png");
		ready = Misc.loadImage("/res/ready.png");
		wonimg = Misc.loadImage("/res/won.png");
		projectiles = Misc.loadImages("/res/projectiles.png", 7, 1);
		handimgs = Misc.loadImages("/res/hand.png", 5, 2);
		ground = Misc.loadImages("/res/ground.png", 7, 2);
		legs = Misc.loadImages("/res/legs.png", 4, 1);
		kidimgs = Misc.loadImages("/res/kids.png", 6, 1);
		sounds = new SoundManager.Sound[NUMSOUNDS];
		for (int i = 0; i < NUMSOUNDS; i++)
			sounds[i] = SoundManager.load("/res/sounds/" + soundNames[i] + ".wav");
		music = SoundManager.createLoop(sounds[SOUND_MUSIC]);
		if (playMusic)
			music.startLoop();
	}
	////////////////////// Some helpfull functions //////////////////////
	private Color getHealthColor(double has, double max) {
		// Buckets the ratio into tenths, truncated: has 7 of max 10 gives 7, YELLOW; 2.9 of 10
		// gives 2, RED. Anything above max gives 11 or more and falls to GRAY.
		int health = (int)(10 * has / max);
		switch (health) {
		case 0: case 1: case 2:
			return Color.RED;
		case 3: case 4: case 5:
			return Color.ORANGE;
		case 6: case 7:
			return Color.YELLOW;
		case 8: case 9: case 10:
			return Color.GREEN;
		default:
			return Color.GRAY;
		}
	}
	
	private boolean canGo(double x, double y) {
		// The gardener is treated as a 50 px square around (x, y): it must stay inside the 600 x
		// 400 field, and all four corner tiles must be walkable. For example (200, 300) checks
		// tiles (3,5), (4,5), (3,6) and (4,6).
		if ((x - 25 < 0) || (y - 25 < 0) || (x + 25 >= 600) || (y + 25 >= 400))
			return false;
		int x1, y1, x2, y2, x3, y3, x4, y4;
		x1 = (int)((x - 25) / 50); y1 = (int)((y - 25) / 50);
		x2 = (int)((x + 25) / 50); y2 = (int)((y - 25) / 50);
		x3 = (int)((x - 25) / 50); y3 = (int)((y + 25) / 50);
		x4 = (int)((x + 25) / 50); y4 = (int)((y + 25) / 50);
		if (walk[x1][y1] && walk[x2][y2] && walk[x3][y3] && walk[x4][y4])
			return true;
		return false;
	}
	
	private int getSeed() {
		// Number keys 1-5 (slots 4..8) and numpad 1-5 (slots 20..24) both give seed codes 5..9;
		// the lowest pressed slot wins.
		if (keys[4] || keys[20])
			return 5;
		if (keys[5] || keys[21])
			return 6;
		if (keys[6] || keys[22])
			return 7;
		if (keys[7] || keys[23])
			return 8;
		if (keys[8] || keys[24])
			return 9;
		return -1;
	}
	
	private static String formatTime(int time) {
		// Converts ticks to seconds at 25 per tick, e.g. 1500 gives "1:00" and 90000 gives
		// "1:00:00"; minutes get a leading zero only when hours are shown.
		int s = time / 25;
		int m = s / 60;
		s = s - m * 60;
		int h = m / 60;
		m = m - h * 60;
		return (h > 0 ? (h + ":") : "") + ((m < 10 && h > 0) ? "0" : "") + m + ":" + ((s < 10) ? "0" : "") + s;
	}
	
	private static String formatDistance(double dis) {
		// Pixels to metres at 50 px per metre, rounded to one decimal, e.g. 1234 px gives 24.7 m.
		return (Math.round(dis / 5.0) / 10.0) + " m";
	}
	
	private int plantCount(PlantType type) { // How many plants?
		int c = 0;     // (of certain type but not in grow stage)
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 8; y++) {
				Plant p = plants[x][y];
				// Plants still growing (grow > 0) are not counted, so a freshly sown tomato does
				// not yet meet a tomato goal.
				if ((p != null) && (p.type == type) && (p.grow == 0))
					c++;
			}
		}
		return c;
	}
	
	/**
	 * The player's hit handler, called when any landing object comes within range of the gardener.
	 */
	public void damage(int dmg, boolean stun) { // I got hit by something!
		play(SOUND_HITSELF);
		damageTaken += dmg; // Reduce health
		health -= dmg;
		if (health <= 0) {  // Player died?
			health = 0; // No negative health :P
		}
		// Death also stuns, but tick checks health before stunned, so a dead gardener stays frozen
		// until the lose check ends the level.
		if ((health == 0) || stun)
			stunned = 75; // 3 seconds stunned
	}
	
	private boolean hasGoals() {
		// Each goal counts as met when its requirement is 0 or already reached, e.g. timeNeeded
		// 1500 is met from time 1500 on.
		boolean goalTime = ((timeNeeded <= 0) || (timeNeeded <= time));
		boolean goalProtect = ((protect <= 0) || (protect <= plantCount(PlantType.FLOWER)));
		boolean goalKills = ((killsNeeded <= 0) || (killsNeeded <= kills));
		boolean goalTomatoes = ((tomatoesNeeded < 0) || (tomatoesNeeded <= plantCount(PlantType.TOMATOE)));
		// With all three counts at 0 the level has no goals, so this never returns true; level 5
		// therefore ends only by losing, which tick then records as won.
		boolean noGoals = (timeNeeded <= 0 && killsNeeded <= 0 && tomatoesNeeded <= 0);  // level5, xD
		if (!noGoals && goalTime && goalProtect && goalKills && goalTomatoes)
			return true; // Completed
		return false; // Not completed
	}
	/////////////////////// Ticks all game logic ///////////////////////
	private void tick() {
		// BEGIN QUICK SUPPORT STUFF
		if ((fade == 0) && (keys[25])) { // Hitting space
			if (level >= 0) {
				if (!ingame) { // Want to leave a menu...
					keys[25] = false;
					if (gameover) { // go to the levelmenu
						fadeType = 1;
						fade = 1;
					} else if ((level == lastLevel) && !successinfo) { // show special info and continue
						fade = 1;
						fadeType = 4;
					} else { // enter new level
						fade = 1;
						fadeType = 2;
						play(SOUND_START);
					}
				}
			} else if (loaded) { // show intro
				fade = 1;
				fadeType = 1;
			}
		}
		// END QUICK SUPPORT STUFF
		if (!paused) {
			// BEGIN UNIMPORANT STUFF (fadings)
			flash++;
			if (flash >= 25)
				flash = -25;
			if (fade < 0) {
				fade++;
			} else if (fade > 0) {
				fade++;
				// After 16 ticks of fading out, the screen is fully dark; fade jumps to -17, fades
				// back in over 17 ticks, and fadeType's action runs at that dark moment so the
				// change is hidden.
				if (fade == 17) {
					fade = -17;
					switch (fadeType) {
					case 1:
						// On the last level, level stays 5, so a replay after the end screen
						// restarts the extra level.
						if (level != lastLevel)
							level++;
						initLevel();
						break;
					case 2:
						ingame = true;
						break;
					case 3:
						ingame = false;
						// A win keeps gameover set so paint shows the statistics; a loss switches
						// to fadeType 1 and re-runs initLevel at the same level, which clears
						// gameover and shows that level's intro again.
						if (won) {
							score = calculateScore();
						} else {
							fadeType = 1; // go back levelmenu if lost
							initLevel();
						}
						break;
					case 4:
						successinfo = true;
						break;
					case 5:
						loaded = true;
						break;
					}
				}
			}
			// Everything below runs only during play: counters, plants, objects, kids, cooldowns
			// and then, outside fades, spawning, the win or lose check and player control.
			if (ingame) {
				time++;
				if (cola > 0)
					cola--;
				if (cooldownAll > 0)
					cooldownAll--;
				// Updating stuff
				heart--;
				// Health 4 or lower makes the beat audible; 2 or lower doubles its rate.
				if (heart <= 0) {
					if (health <= 4)
						play(SOUND_HEART);
					heart = (health <= 2) ? 12 : 25;
				}
				for (int x = 0; x < 12; x++)
					for (int y = 0; y < 8; y++) {
						Plant p = plants[x][y];
						if (p != null)
							p.tick();
					}
				// Objects already gone are removed before ticking, and objects that vanish during
				// their tick are removed after it; i is stepped back after each removal so the
				// next element is not skipped.
				for (int i = 0; i < objs.size(); i++) {
					GameObj o = objs.get(i);
					if (!o.exists()) {
						objs.remove(i);
						i--;
					} else {
						o.tick();
						if (!o.exists()) {
							objs.remove(i);
							i--;
						}
					}
				}
				// Tick kids
				for (int i = 0; i < kids.size(); i++) {
					// Same prune, tick, prune pass as for objects; a Kid's tick can also add new
					// objects to objs.
					Kid k = kids.get(i);
					if (!k.exists()) {
						kids.remove(i);
						i--;
					} else {
						k.tick();
						if (!k.exists()) {
							kids.remove(i);
							i--;
						}
					}
				}
				// Tick seed cooldowns
				for (int i = 0; i < cooldown.length; i++) {
					// Per-seed cooldowns count down toward 0; the sowing check needs both this and
					// cooldownAll at 0.
					if (cooldown[i] > 0)
						cooldown[i]--;
				}
				if (fade == 0) {
					// Spawning needs the countdown at 0, room under maxKids and a random draw that
					// returns 1.
					if (kidSpawnTime > 0)
						kidSpawnTime--;
					else if ((kids.size() < maxKids) && (Misc.getRandomInt(kidSpawnTimeRandom) == 1)) {
						kids.add(new Kid());
						kidSpawnTime = kidSpawnTimeMin;
					}
					// Win/lose check
					if (!gameover) {
						// Losing comes first: the level fails when the gardener is dead or too few
						// grown flowers remain. Otherwise it is won by CTRL+F5 (slot 19) or by
						// hasGoals.
						if ((health > 0) && (protect <= plantCount(PlantType.FLOWER))) {
							if (keys[19] || hasGoals()) {
								play(SOUND_DONE);
								keys[19] = false;
								gameover = true;
								won = true;
								fade = 1;
								fadeType = 3;
							}
						} else {
							if (health <= 0)
								play(SOUND_DIE);
							keys[19] = false;
							gameover = true;
							// On the last level a loss counts as won, so score is computed and the
							// statistics screen is shown.
							won = (level == lastLevel);
							fade = 1;
							fadeType = 3;
						}
					}
					// Key stuff
					if (pickupIn > 0)
						pickupIn--;
					// Order matters: a dead gardener does nothing, a stunned one only counts the
					// stun down, and only otherwise is input handled.
					if (health <= 0) {
						health = 0;
					} else if (stunned > 0) {
						stunned--;
					} else { // Controlling ingame stuff
						// Walking, caring, harvesting, throwing and starting actions happen only
						// while neither sowing nor uprooting is in progress.
						if ((uproot == -1) && (sow == -1)) {
							// Movement
							Vector2D v = new Vector2D(0, 0);
							// Opposite keys cancel out; the direction is turned into an angle, so
							// diagonal moves are as fast as straight ones.
							if (keys[0] || keys[12])
								v.y -= 1;
							if (keys[1] || keys[13])
								v.x -= 1;
							if (keys[2] || keys[14])
								v.y += 1;
							if (keys[3] || keys[15])
								v.x += 1;
							// The step of 3 px (6 with cola) is split into ceil(way) substeps of
							// about one pixel. Each substep tries the full move, then x alone,
							// then y alone, so the gardener slides along walls, and pickups are
							// checked at every substep.
							if ((v.x != 0) || (v.y != 0)) {
								double rot = Misc.positionsToRotation(0, 0, v.x, v.y);
								double sx, sy;
								sx = Math.cos(rot) * 3.0 * (cola > 0 ? 2 : 1);
								sy = Math.sin(rot) * 3.0 * (cola > 0 ? 2 : 1);
								double way = Math.sqrt(sx * sx + sy * sy);
								int n = (int)(Math.ceil(way)); // Splitting running steps up
								sx /= n;
								sy /= n;
								way /= n;
								// The count is taken before moving and lowered on removal; the
								// inner loop breaks after a pickup because the hand is then full.
								int jC = objs.size();
								for (int i = 0; i < n; i++) {
									if (canGo(pos.x + sx, pos.y + sy)) {
										pos.x += sx;
										pos.y += sy;
										walked += way;
										rotation = rot;
									} else if (canGo(pos.x + sx, pos.y)) {
										pos.x += sx;
										walked += Math.abs(sx);
										rotation = rot;
									} else if (canGo(pos.x, pos.y + sy)) {
										pos.y += sy;
										walked += Math.abs(sy);
										rotation = rot;
									} else break;
									for (int j = 0; j < jC; j++) {
										GameObj o = objs.get(j);
										if (o.collides(pos)) {
											int h = o.canPickup();
											// Touching a cola that has not started to disappear
											// gives 150 ticks of speed, whatever is in the hand;
											// other objects are picked up only with an empty hand
											// and no pickup delay.
											if (h == -2)
												cola = 150;
											else if ((h >= 0) && (hand == -1) && (pickupIn == 0)) {
												hand = h;
												objs.remove(j);
												j--;
												jC--;
												break;
											}
										}
									}
								}
							}
							// Touching the ground now...
							int x, y;
							// Tile under the gardener's centre, e.g. pos (393, 278) is tile (7,
							// 5).
							x = (int)(pos.x / 50.0);
							y = (int)(pos.y / 50.0);
							// Caring...
							care += (cola > 0) ? 2 : 1;
							// At 25 care points the plant underfoot gains 1 hp: once a second, or
							// twice a second with cola.
							if (care >= 25) { // care 1x a second
								care = 0;
								if (plants[x][y] != null)
									plants[x][y].heal();
							}
							// Harvesting...
							if (plants[x][y] != null) {
								// Strawberries are eaten in place and give one health, capped at
								// 10, and never go into the hand; tryHarvest refuses them at full
								// health so they stay ripe.
								if (plants[x][y].type == PlantType.STRAWBERRY) { // Good harvesting of strawberries :)
									int h = plants[x][y].tryHarvest(health);
									if (h == -2 && health < 10) { // Strawberries don't need to be harvested
										play(SOUND_OMNOM);
										health++;
									}
								} else if ((hand == -1) && (pickupIn == 0)) {
									// Other ripe plants give their fruit code as the new hand
									// value.
									int h = plants[x][y].tryHarvest(health);
									if (h != -1)
										hand = h;
								}
							}
							// Throwing & pointing
							if (keys[16] || keys[25]) { // throw your thing
								if (hand >= 0) {
									double rot = Misc.positionsToRotation((int) pos.x, (int) pos.y, mouse.x, mouse.y);
									play(SOUND_THROW);
									ObjType ot = ObjType.getByHand(hand);
									if (ot == ObjType.ROWAN) {
										// Rowan throws five berries spread over roughly -0.5 to
										// +0.34 rad around the aim, each jittered by up to 0.2
										// rad.
										for (int i = 0; i < 5; i++) {
											double rot2 = Misc.normalizeRotation(rot - 0.5 + 0.8 * i / 5.0 + Math.random() * 0.2);
											objs.add(throwObj(true, pos.get(), ot, new Vector2D(pos.x + Math.cos(rot2) * 700.0, pos.y + Math.sin(rot2) * 700.0)));
										}
									} else
										objs.add(throwObj(true, pos.get(), ot, new Vector2D(pos.x + Math.cos(rot) * 700.0, pos.y + Math.sin(rot) * 700.0)));
									thrown++;
									hand = -1;
								}
								keys[16] = false;
								keys[25] = false;
							}
							if (keys[17]) { // Drop something
								if (hand >= 0) {
									// The dropped object lies on the ground facing behind the
									// gardener; pickupIn then blocks pickups for 25 ticks.
									GameObj o = new GameObj(pos.get(), Misc.normalizeRotation(rotation - Math.PI), ObjType.getByHand(hand));
									objs.add(o);
									hand = -1;
									pickupIn = 25; // 1 Second for next pickup
								}
								keys[17] = false;
							}
							// Sowing plants
							if (getSeed() != -1) // start sowing
								sow = 25;
							// Uprooting plants
							if (keys[9] || keys[18])
								uproot = 25; // start uprooting
						}
						// Runs even on the tick sowing or uprooting starts, so that first tick
						// already counts down.
						int x = (int)(pos.x / 50.0);
						int y = (int)(pos.y / 50.0);
						if (sow > -1) {
							uproot = -1; // if uprooting, stop
							// On the first tick the current hand is kept in offhand and hand takes
							// the seed code, which paint draws as the held item.
							if (sow == 25) {
								offhand = hand;
								hand = getSeed();
							}
							// Sowing continues only while the same seed key is held; since hand
							// holds a code 5..9, getBySeed always yields a sowable type here.
							if (getSeed() == hand) { // still sowing same
								PlantType pt = PlantType.getBySeed(hand);
								// The tile must be empty and that seed allowed and off both
								// cooldowns. Progress is 25 ticks, or 13 with cola, and the new
								// plant starts at its growtime.
								if (allowed[pt.plantNr()] && (plants[x][y] == null) && (cooldownAll == 0) && (cooldown[pt.plantNr()] == 0)) {
									sow -= (cola > 0) ? 2 : 1;
									if (sow <= 0) {
										sow = -1;
										play(SOUND_SOW);
										plants[x][y] = new Plant(new Point(x, y), pt, false);
										planted++;
										cooldownAll = MAXCDALL;
										cooldown[pt.plantNr()] = pt.cooldownTime();
										hand = offhand;
										offhand = -1;
									}
								} else { // can't sow here
									sow = -1;
									hand = offhand;
									offhand = -1;
								}
							} else { // abort sowing
								hand = offhand;
								offhand = -1;
								sow = -1;
							}
						}
						if (uproot > -1) {
							sow = -1; // if sowing, stop
							// Uprooting needs E or numpad 0 held for 25 ticks (13 with cola) on an
							// occupied tile; releasing or standing on bare ground cancels it.
							if (!keys[9] && !keys[18]) {
								uproot = -1; // abort uprooting
							} else if (plants[x][y] == null) {
								uproot = -1; // can't uproot here: no plant
							} else {
								uproot -= (cola > 0) ? 2 : 1; // is uprooting
								if (uproot <= 0) { // uprooted the plant
									uproot = -1;
									// Removing a plant here does not count toward destroyed,
									// unlike Plant.damage.
									plants[x][y] = null;
									play(SOUND_UPROOT);
								}
							}
						}
					} // END: not condemned :P
				} // END: not in a fading
			} // END: if InGame
		} // END: Not paused
		// Repaints on every tick, including when paused and in menus.
		ds.repaint(); // Repaints every 40 ms
	}
	
	private void initLevel() {
		// Resets all per-level state, then applies the level's overrides; the defaults of 10 kids,
		// 50 and 75 spawn ticks and no goals stay in effect for levels 4 and 5.
		resetKeys();
		ingame = false;
		gameover = false;
		won = false;
		cooldownAll = 0;
		for (int i = 0; i < allowed.length; i++) {
			// Seeds unlock one per level: level 0 allows only BUSH, and level 4 or higher allows
			// all five.
			allowed[i] = (level >= i);
			cooldown[i] = 0;
		}
		score = 0;
		maxKids = 10;
		kidSpawnTimeMin = 50;
		kidSpawnTimeRandom = 75;
		kidSpawnTime = 0;
		healed = 0;
		uproot = -1;
		sow = -1;
		care = 0;
		health = 10;
		cola = 0;
		pickupIn = 0;
		protect = 0;
		time = 0;
		timeNeeded = 0;
		kills = 0;
		killsNeeded = 0;
		tomatoesNeeded = 0;
		heart = 0;
		thrown = 0;
		planted = 0;
		destroyed = 0;
		damageTaken = 0;
		stunned = 0;
		walked = 0;
		hand = -1;
		offhand = -1;
		plants = new Plant[12][8];
		objs.clear();
		kids.clear();
		// Start position in pixels and facing angle; each level below replaces both.
		pos = new Vector2D(200, 300);
		rotation = Math.PI * 1.5;
		// Each walkable tile randomly starts with grown grass, and level flowers then overwrite
		// their tiles.
		for (int x = 0; x < 12; x++)
			for (int y = 0; y < 8; y++)
				if (walk[x][y] && (Misc.getRandomInt(2) == 0))
					plants[x][y] = new Plant(new Point(x, y), PlantType.GRASS, true);
				else plants[x][y] = null;
		// IMPORANT PART: LEVELS
		switch (level) {
		// Level 0: fewer, slower kids, and 60 s to survive while keeping 4 of the 6 flowers.
		case 0:
			maxKids = 4;
			kidSpawnTimeMin = 125;
			kidSpawnTimeRandom = 175;
			timeNeeded = 1500;
			protect = 4;
			pos.x = 393;
			pos.y = 278;
			rotation = Math.PI / 4.0 * 5.0;
			plants[7][5] = new Plant(new Point(7, 5), PlantType.FLOWER, true);
			plants[7][6] = new Plant(new Point(7, 6), PlantType.FLOWER, true);
			plants[8][5] = new Plant(new Point(8, 5), PlantType.FLOWER, true);
			plants[8][6] = new Plant(new Point(8, 6), PlantType.FLOWER, true);
			plants[6][5] = new Plant(new Point(6, 5), PlantType.FLOWER, true);
			plants[6][6] = new Plant(new Point(6, 6), PlantType.FLOWER, true);
			break;
		// Level 1: 2 minutes, 5 kills and 5 of 6 flowers.
		case 1:
			timeNeeded = 3000;
			protect = 5;
			killsNeeded = 5;
			maxKids = 5;
			kidSpawnTimeMin = 125;
			kidSpawnTimeRandom = 150;
			pos.x = 360;
			pos.y = 277;
			rotation = Math.PI;
			plants[7][5] = new Plant(new Point(7, 5), PlantType.FLOWER, true);
			plants[7][6] = new Plant(new Point(7, 6), PlantType.FLOWER, true);
			plants[8][5] = new Plant(new Point(8, 5), PlantType.FLOWER, true);
			plants[8][6] = new Plant(new Point(8, 6), PlantType.FLOWER, true);
			plants[6][5] = new Plant(new Point(6, 5), PlantType.FLOWER, true);
			plants[6][6] = new Plant(new Point(6, 6), PlantType.FLOWER, true);
			break;
		// Level 2: no flowers, so protect stays 0; it is won by 5 grown tomato plants and 10
		// kills.
		case 2:
			maxKids = 7;
			kidSpawnTimeMin = 100;
			kidSpawnTimeRandom = 125;
			pos.x = 255;
			pos.y = 276;
			rotation = Math.PI / 2.0;
			tomatoesNeeded = 5;
			killsNeeded = 10;
			break;
		// Level 3: 3 minutes and 25 kills, with no flowers to guard.
		case 3:
			maxKids = 8;
			kidSpawnTimeMin = 75;
			kidSpawnTimeRandom = 100;
			pos.x = 66;
			pos.y = 263;
			rotation = 0;
			timeNeeded = 4500;
			killsNeeded = 25;
			break;
		// Level 4: default spawning, 5 minutes, and at least 5 of a row of 9 flowers.
		case 4:
			pos.x = 176;
			pos.y = 286;
			rotation = Math.PI / 4.0 * 7.0;
			timeNeeded = 7500;
			protect = 5;
			plants[0][6] = new Plant(new Point(0, 6), PlantType.FLOWER, true);
			plants[1][6] = new Plant(new Point(1, 6), PlantType.FLOWER, true);
			plants[2][6] = new Plant(new Point(2, 6), PlantType.FLOWER, true);
			plants[3][6] = new Plant(new Point(3, 6), PlantType.FLOWER, true);
			plants[4][6] = new Plant(new Point(4, 6), PlantType.FLOWER, true);
			plants[5][6] = new Plant(new Point(5, 6), PlantType.FLOWER, true);
			plants[6][6] = new Plant(new Point(6, 6), PlantType.FLOWER, true);
			plants[7][6] = new Plant(new Point(7, 6), PlantType.FLOWER, true);
			plants[8][6] = new Plant(new Point(8, 6), PlantType.FLOWER, true);
			break;
		// Level 5: with no goal counts, hasGoals stays false, so play runs until health is gone or
		// fewer than 4 flowers remain.
		case 5:
			pos.x = 120;
			pos.y = 274;
			rotation = Math.PI / 4.0 * 7.0;
			protect = 4; // no goals at all -> endless survival!
			plants[0][6] = new Plant(new Point(0, 6), PlantType.FLOWER, true);
			plants[1][6] = new Plant(new Point(1, 6), PlantType.FLOWER, true);
			plants[2][6] = new Plant(new Point(2, 6), PlantType.FLOWER, true);
			plants[3][6] = new Plant(new Point(3, 6), PlantType.FLOWER, true);
			plants[4][6] = new Plant(new Point(4, 6), PlantType.FLOWER, true);
			plants[5][6] = new Plant(new Point(5, 6), PlantType.FLOWER, true);
			plants[6][6] = new Plant(new Point(6, 6), PlantType.FLOWER, true);
			plants[7][6] = new Plant(new Point(7, 6), PlantType.FLOWER, true);
			plants[8][6] = new Plant(new Point(8, 6), PlantType.FLOWER, true);
			break;
		}
	}
	
	private void initSwing() {
		// Create new objects
		ds = new Drawscreen();
		// The frame's title bar text.
		window = new JFrame("Leaf me Alone Postcompo 1.2.1 by Pinecrest for LD22");
		window.setIconImage(icon);
		window.setResizable(false);
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Add listeners
		window.addFocusListener(new FocusListener() {
			// Losing focus clears all keys, because key releases are then not delivered.
			public void focusGained(FocusEvent e) {
			}
			
			public void focusLost(FocusEvent e) {
				resetKeys();
			}
		});
		// Add components
		Container content = window.getContentPane();
		// With a null layout, the panel keeps the fixed 600 x 400 bounds set in its constructor,
		// and pack sizes the window to this preferred content size.
		content.setPreferredSize(new Dimension(600, 400));
		content.setLayout(null);
		content.add(ds);
		ds.addMouseListener(new MouseAdapter() {
			// Clicks are ignored during fades; a right click counts only in play. keys2 blocks a
			// second press until release, so each click acts once.
			public void mousePressed(MouseEvent e) {
				mouse.x = e.getX();
				mouse.y = e.getY();
				if (fade == 0) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (!keys2[16]) {
							keys[16] = true;
							keys2[16] = true;
						}
					} else if (e.getButton() == MouseEvent.BUTTON3) {
						if (ingame && !keys2[17]) {
							keys[17] = true;
							keys2[17] = true;
						}
					}
				}
			}
			
			// Releasing a button clears only its keys2 slot; the keys slot is consumed by tick.
			public void mouseReleased(MouseEvent e) {
				mouse.x = e.getX();
				mouse.y = e.getY();
				if (e.getButton() == MouseEvent.BUTTON1) {
					keys2[16] = false;
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					keys2[17] = false;
				}
			}
		});
		// Tracks the pointer while moving and dragging, so aiming follows the mouse even with a
		// button held.
		ds.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				mouse.x = e.getX();
				mouse.y = e.getY();
			}
			
			public void mouseMoved(MouseEvent e) {
				mouse.x = e.getX();
				mouse.y = e.getY();
			}
		});
		window.addKeyListener(new KeyAdapter() { // No repeats!
			// keys2 filters out auto-repeat: a slot is set only if it was released since its last
			// press. F5 (slot 19) counts only with CTRL held, and P, F2, F3 and F4 act right away
			// rather than in tick.
			public void keyPressed(KeyEvent e) {
				int key = getKey(e.getKeyCode());
				if ((key > -1) && !keys2[key]) {
					if ((key == 19) && !e.isControlDown()) return;
					keys[key] = true;
					keys2[key] = true;
					switch (key) {
					case 10:
						if (ingame)
							paused = !paused;
						break;
					case 11:
						Misc.makeSS(ds);
						break;
					case 26:
						playMusic = !playMusic;
						// Before loading finishes, only the flag changes; load reads it when it
						// creates the loop.
						if (loaded) {
							if (playMusic)
								music.startLoop();
							else music.stopLoop();
						} break;
					case 27:
						playSound = !playSound;
						break;
					}
				}
			}
			
			// Releases clear both arrays, so a slot that tick has not consumed yet is dropped too.
			public void keyReleased(KeyEvent e) {
				int key = getKey(e.getKeyCode());
				if (key > -1) {
					keys[key] = false;
					keys2[key] = false;
				}
			}
		});
		// Finished
		window.pack();
		// Centres the window on screen before it is shown.
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		window.repaint();
		// And start main loop
		Timer t = new Timer(40, new ActionListener() {
			// Timer events run on the event thread, so tick, the listeners and painting never run
			// at the same time.
			public void actionPerformed(ActionEvent e) {
				tick();
			}
		});
		t.start();
	}
	////////////////////////// Drawscreen //////////////////////////
	private class Drawscreen extends JPanel {
		/**
		 * Panel whose paint draws exactly one screen per call: loading or intro, play, statistics,
		 * the extra-level info or the level intro. The fade and pause overlays are drawn on top of
		 * it.
		 */
		private static final long serialVersionUID = 1L;
		
		public Drawscreen() {
			// Fixed bounds, because the content pane uses no layout manager.
			this.setBounds(0, 0, 600, 400);
		}
		
		public void paintComponent(Graphics gFake) {
			super.paintComponent(gFake);
			Graphics2D g = (Graphics2D) gFake;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The branches are checked in order, so the statistics screen (gameover) takes
			// precedence over the special info for the last level.
			if (level == -1) { // Intro/loading
				if (!loaded) { // Loading...
					g.setColor(Color.GRAY);
					g.fillRect(0, 0, 600, 400);
					g.setFont(fontQuote);
					g.setColor(Color.WHITE);
					Misc.drawShadowedCenteredString("Game is loading...", 0, 0, 600, 400, g);
				} else {
					g.setColor(Color.BLACK);
					g.fillRect(0, 0, 600, 400);
					g.drawImage(logo, 0, 0, null);
					g.setFont(fontText);
					g.setColor(Color.WHITE);
					Misc.drawCenteredString("You are a gardener doing his job.", 0, 100, 600, 20, g);
					Misc.drawCenteredString("And you are alone. As always.", 0, 120, 600, 20, g);
					Misc.drawCenteredString("Move with WASD or arrows, aim with the mouse.", 0, 160, 600, 20, g);
					Misc.drawCenteredString("Click or use spacebar to throw objects.", 0, 180, 600, 20, g);
					Misc.drawCenteredString("Right-click to drop objects.", 0, 200, 600, 20, g);
					Misc.drawCenteredString("Sow plants with 1-5 (NUM 1-5). (on cleared ground)", 0, 220, 600, 20, g);
					Misc.drawCenteredString("Stay some seconds on a plant to care it.", 0, 240, 600, 20, g);
					Misc.drawCenteredString("To uproot a plant (also grass/weed), hold E or NUM 0.", 0, 260, 600, 20, g);
					Misc.drawCenteredString("Walk over an object/plant to pick it(s fruits) up.", 0, 280, 600, 20, g);
					Misc.drawCenteredString("(If you have nothing in your hand (right bottom) already)", 0, 300, 600, 20, g);
					Misc.drawCenteredString("Be careful, there are kids around here!", 0, 320, 600, 20, g);
					g.setColor(Color.YELLOW);
					Misc.drawCenteredString("Press spacebar to start!", 0, 340, 600, 60, g);
				}
			} else if (ingame) { // IN-GAME!
				g.drawImage(mapimg, 0, 0, null);
				// Draw order sets layering: plants, lying objects, the tile outline and aim line,
				// the gardener, kids, flying objects, then the interface.
				for (int x = 0; x < 12; x++)
					for (int y = 0; y < 8; y++) {
						Plant p = plants[x][y];
						if (p != null) {
							p.render(g);
						}
					}
				int oC = objs.size();
				for (int i = 0; i < oC; i++) {
					objs.get(i).render(g, false);
				}
				// Show grid and throw line
				int gx = (int)(pos.x / 50.0);
				// Outlines the tile under the gardener, which is where sowing, uprooting, caring
				// and harvesting apply.
				int gy = (int)(pos.y / 50.0);
				g.setColor(Color.DARK_GRAY);
				g.drawRect(gx * 50, gy * 50, 49, 49);
				// The aim marker and throw line are drawn only while the gardener can act.
				if ((stunned == 0) && (health > 0)) {
					g.setColor(Color.BLACK);
					g.fillOval(mouse.x - 6, mouse.y - 6, 12, 12);
					double rot = Misc.positionsToRotation((int) pos.x, (int) pos.y, mouse.x, mouse.y);
					g.drawLine((int) pos.x, (int) pos.y, (int)(pos.x + 600.0 * Math.cos(rot)), (int)(pos.y + 600.0 * Math.sin(rot)));
				}
				// Draw player and other kids
				AffineTransform t = g.getTransform();
				// Rotates around the gardener's centre; the saved transform is restored afterwards
				// so the rest is drawn unrotated.
				g.rotate(rotation, pos.x, pos.y);
				if ((stunned > 0) || (health <= 0))
					g.drawImage(gardenerStunned, (int) pos.x - 25, (int) pos.y - 25, null);
				else {
					// Leg frame from the distance walked: each 10 px moves to the next of the four
					// frames, e.g. walked 57 gives 57 % 40 = 17, frame 1.
					g.drawImage(legs[(int)((walked % 40) / 10.0)], (int) pos.x - 25, (int) pos.y - 25, null);
					g.drawImage(gardener, (int) pos.x - 25, (int) pos.y - 25, null);
				}
				g.setTransform(t);
				int kC = kids.size();
				for (int i = 0; i < kC; i++)
					kids.get(i).render(g);
				for (int i = 0; i < oC; i++) {
					objs.get(i).render(g, true);
				}
				g.drawImage(uiimg, 0, 0, null);
				if (cola > 0)
					g.drawImage(projectiles[2], 475, 275, null);
				if (hand >= 0)
					g.drawImage(handimgs[hand], 500, 300, null);
				g.setColor(Color.BLACK);
				g.fillRect(565, 255, 20, 40);
				g.setColor(getHealthColor(health, 10));
				// Bar height is 36 px for full health, e.g. 7 health gives 25 px, grown upward
				// from y 293.
				int h = (int)(36 * (health / 10.0));
				g.fillRect(567, 293 - h, 16, h);
				// Progress bars fill as the counter drops from 25: width 200 - 8 * ticks left,
				// e.g. 10 left gives 120 px.
				if (uproot > -1) {
					g.setColor(Color.BLACK);
					g.fillRect(172, 187, 206, 20);
					g.setColor(Color.WHITE);
					g.fillRect(175, 190, 200 - uproot * 8, 14);
				}
				if (sow > -1) {
					g.setColor(Color.BLACK);
					g.fillRect(172, 187, 206, 20);
					g.setColor(Color.WHITE);
					g.fillRect(175, 190, 200 - sow * 8, 14);
				}
				g.setFont(fontText);
				g.setColor(Color.BLACK);
				Misc.drawVerticalCenteredString(
						(formatTime(time) + ((timeNeeded > 0) ? (" (" + formatTime(timeNeeded) + ")") : ""))
						+ " | Kids fended: " + kills + ((killsNeeded > 0) ? (" (" + killsNeeded + ")") : "")
						+ ((tomatoesNeeded > 0) ? (" (" + plantCount(PlantType.TOMATOE) + "/" + tomatoesNeeded + " Tomatoes)") : "")
						, 5, 350, 50, g
				);
				// Seed slot i shows ground[8 + i], which is the ripe sprite of plantNr i: BUSH gfx
				// 1 + 7 = 8 up to PUMPKIN 5 + 7 = 12.
				for (int i = 0; i < allowed.length; i++)
					if (allowed[i]) {
						g.drawImage(ground[8 + i], 552, 50 * i + 2, 46, 46, null);
						PlantType pt = PlantType.getBySeed(i + 5);
						int cdi = cooldown[pt.plantNr()];
						double cd;
						// The pie shows whichever cooldown has more ticks left, as a fraction of
						// its full length, e.g. cooldownAll 30 against 0 gives 0.4, a 144 degree
						// sector from 12 o'clock.
						if (cooldownAll > cdi)
							cd = (double) cooldownAll / MAXCDALL;
						else
							cd = (double) cdi / pt.cooldownTime();
						if (cd > 0) {
							g.setColor(CDCOLOR);
							g.fillArc(554, 50 * i + 4, 42, 42, 90, (int)(360 * cd));
						}
					} else {
						g.setColor(Color.GRAY);
						g.fillRect(552, 50 * i + 2, 46, 46);
					}
			} else if (gameover) { // ENDstats
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, 600, 400);
				g.setColor(Color.LIGHT_GRAY);
				g.setFont(fontLevel);
				// Only the last level's end screen is headed Statistics; that screen follows both
				// a win and a loss there.
				Misc.drawCenteredString(((level == lastLevel) ? "Statistics" : "Level completed!"), 0, 0, 600, 100, g);
				g.setFont(fontStats);
				g.setColor(Color.WHITE);
				g.drawString("Time:", 100, 125);
				g.drawString("Kids fended:", 100, 145);
				g.drawString("Throws:", 100, 165);
				g.drawString("Sowed:", 100, 185);
				g.drawString("Plants lost:", 100, 205);
				g.drawString("Damage taken:", 100, 225);
				g.drawString("Plants cared (HP):", 100, 245);
				g.drawString("Distance walked:", 100, 265);
				g.drawString("Score:", 100, 300);
				Misc.drawStringRight(formatTime(time), 500, 125, g);
				Misc.drawStringRight("" + kills, 500, 145, g);
				Misc.drawStringRight("" + thrown, 500, 165, g);
				Misc.drawStringRight("" + planted, 500, 185, g);
				Misc.drawStringRight("" + destroyed, 500, 205, g);
				Misc.drawStringRight("" + damageTaken, 500, 225, g);
				Misc.drawStringRight("" + healed, 500, 245, g);
				Misc.drawStringRight(formatDistance(walked), 500, 265, g);
				Misc.drawStringRight("" + score, 500, 300, g);
				g.setFont(fontText);
				g.setColor(Color.YELLOW);
				Misc.drawCenteredString("Press spacebar to continue", 0, 300, 600, 100, g);
			} else if ((level == lastLevel) && !successinfo) { // Special end-info
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, 600, 400);
				g.drawImage(logo, 0, 0, null);
				g.drawImage(wonimg, 0, 100, null);
				g.setColor(Color.WHITE);
				g.setFont(fontText);
				Misc.drawCenteredString("Congratulations, you won!", 0, 220, 600, 20, g);
				Misc.drawCenteredString("You successfully played through all levels!", 0, 240, 600, 20, g);
				Misc.drawCenteredString("The game is over, but...", 0, 260, 600, 20, g);
				Misc.drawCenteredString("There's an extra level!", 0, 300, 600, 20, g);
				g.setColor(Color.YELLOW);
				Misc.drawCenteredString("Press spacebar, if you are HARDCORE!!", 0, 320, 600, 80, g);
				
			} else { // Level intro
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, 600, 400);
				g.setColor(Color.LIGHT_GRAY);
				g.setFont(fontText);
				Misc.drawCenteredString("Level " + (level + 1), 0, 2, 600, 20, g);
				g.setFont(fontLevel);
				Misc.drawCenteredString(names[level], 0, 20, 600, 40, g);
				g.setFont(fontQuote);
				Misc.drawCenteredString(quotes[level], 0, 60, 600, 30, g);	
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(10, 110, 580, 130);
				g.setColor(Color.BLACK);
				g.setFont(fontText);
				Misc.drawCenteredString(desc[level], 0, 120, 600, 30, g);
				Misc.drawCenteredString(desc2[level], 0, 160, 600, 30, g);
				Misc.drawCenteredString(desc3[level], 0, 200, 600, 30, g);
				g.setColor(Color.WHITE);
				switch (level) {
				case 0:
					Misc.drawImage(projectiles[0], 10, 260, g);
					Misc.drawVerticalCenteredString("Kids will throw stones at you. Don't get hit.", 80, 260, 30, g);
					Misc.drawVerticalCenteredString("Pick them up and throw them back!", 80, 290, 30, g);
					// The sprite switches to its ripe variant (+7) while flash is positive, i.e.
					// once per second.
					Misc.drawImage(ground[1 + ((flash > 0) ? 7 : 0)], 10, 330, g);
					Misc.drawVerticalCenteredString("Bushes will cover you and your plants.", 80, 330, 30, g);
					Misc.drawVerticalCenteredString("Watch the seed cooldown on the right!", 80, 360, 30, g);
					break;
				case 1:
					Misc.drawImage(projectiles[1], 10, 260, g);
					Misc.drawVerticalCenteredString("Dung will stun you for a moment.", 80, 260, 30, g);
					Misc.drawVerticalCenteredString("It helps plants to grow where it lands!", 80, 290, 30, g);
					Misc.drawImage(ground[2 + ((flash > 0) ? 7 : 0)], 10, 330, g);
					Misc.drawVerticalCenteredString("Strawberries provide a health source when ripe.", 80, 330, 30, g);
					Misc.drawVerticalCenteredString("Walk over them to regain health.", 80, 360, 30, g);
					break;
				case 2:
					Misc.drawImage(projectiles[2], 10, 260, g);
					Misc.drawVerticalCenteredString("Cola bottles give you temporary speed.", 80, 260, 30, g);
					Misc.drawVerticalCenteredString("Catch it, or it will break!", 80, 290, 30, g);
					Misc.drawImage(ground[3 + ((flash > 0) ? 7 : 0)], 10, 330, g);
					Misc.drawVerticalCenteredString("Tomatoes: Walk over them with nothing in your", 80, 330, 30, g);
					Misc.drawVerticalCenteredString("hand and throw them at those kiddies!", 80, 360, 30, g);
					break;
				case 3:
					Misc.drawImage(projectiles[3], 10, 260, g);
					Misc.drawVerticalCenteredString("Dodge arrows, they are dangerous.", 80, 260, 30, g);
					Misc.drawVerticalCenteredString("Throw them back, they are fast and damaging!", 80, 290, 30, g);
					Misc.drawImage(ground[4 + ((flash > 0) ? 7 : 0)], 10, 330, g);
					Misc.drawVerticalCenteredString("Rowan can poison them.", 80, 330, 30, g);
					Misc.drawVerticalCenteredString("Many small berries will be thrown!", 80, 360, 30, g);
					break;
				case 4:
					Misc.drawImage(ground[5 + ((flash > 0) ? 7 : 0)], 10, 330, g);
					Misc.drawVerticalCenteredString("Pumpkins will do area damage to them.", 80, 330, 30, g);
					Misc.drawVerticalCenteredString("They hit whatever is in the way. ", 80, 360, 30, g);
					break;
				case 5:
					Misc.drawCenteredString("Thanks for playing! :D", 10, 260, 580, 130, g);
					break;
				}
			}
			if (fade != 0) {
				// Darkness follows the fade counter: alpha 15 per step, e.g. 240 at fade 16 and
				// fully opaque 255 at -17.
				g.setColor(new Color(0, 0, 0, Math.abs(fade) * 15));
				g.fillRect(0, 0, 600, 400);
			}
			if (paused) {
				g.setColor(PAUSEBG);
				g.fillRect(0, 0, 600, 400);
				g.setColor(Color.RED);
				g.setFont(fontLevel);
				Misc.drawShadowedCenteredString("Paused", 0, 0, 600, 50, g);
				g.setFont(fontText);
				Misc.drawShadowedCenteredString("Press P to unpause", 0, 50, 600, 20, g);
				// Show help
				g.setColor(Color.BLACK);
				g.drawString("- Use WASD or arrow keys to move around", 20, 90);
				g.drawString("- Use E or NUM 0 to uproot a plant", 20, 120);
				g.drawString("- Use 1-5 or NUM 1-5 to sow a plant", 20, 150);
				g.drawString("- You can only sow on clear ground", 20, 180);
				g.drawString("- If your plant is damaged, a hitpoint bar will show", 20, 210);
				g.drawString("- Stay on the plant to heal it", 20, 240);
				g.drawString("- Use the mouse to aim your throws", 20, 270);
				g.drawString("- Right bottom: Object you are currently holding", 20, 300);
				g.drawString("- Throw it by clicking or pressing spacebar", 20, 330);
				g.drawString("- Right-click to drop whatever you are holding", 20, 360);
				g.drawString("- Your health is shown on the right, goals at the bottom", 20, 390);
			} // END: paused rendering
		} // END paint
	}
	
	/**
	 * Sum of the level's statistics; for example time 1500, 3 planted, 4 healed, 1 destroyed, 5
	 * kills, 10 thrown, 2 damage taken and 4 flowers give 60 + 9 + 4 - 4 + 15 + 10 + 4 + 140 =
	 * 238.
	 */
	private int calculateScore() {
		return 	// 1 point per second
				time / 25 +
				// 3 points per planted plant
				3 * planted +
				// 1 point per healed damage (by caring)
				healed -
				// -4 points per destroyed plant
				4 * destroyed +
				// 3 points per fended kid
				3 * kills +
				// 1 point for throwing something
				thrown +
				// 2 points per damage you took
				2 * damageTaken +
				// 35 points per flower saved
				35 * plantCount(PlantType.FLOWER);
	}
	////////////////////////// Plants //////////////////////////
	private class Plant {
		/**
		 * A plant on one tile; p holds its tile coordinates, which damage uses to clear its grid
		 * entry.
		 */
		private PlantType type;
		private Point p;
		/**
		 * Ticks of growth left; 0 means grown.
		 */
		private int grow; // >0 = growing;
		/**
		 * Ticks until ripe, or 0 when ripe; for non-ripening types it only picks the sprite
		 * variant.
		 */
		private int ripe; // > 0 = not ripe
		private int hp;
		/**
		 * Phase 0..MAXROT of the ripe marker's spin, advanced one step per tick while ripe, so a
		 * full turn takes 40 ticks.
		 */
		private double rot;
		private static final double MAXROT = 40.0;

		public Plant(Point p, PlantType type, boolean grown) {
			this.p = p;
			this.type = type;
			// Grown plants start at grow 0; sown and sprouted ones start at the type's growtime.
			grow = grown ? 0 : type.growtime();
			ripe = type.ripetime();
			// Non-ripening types never change ripe again, so this random zero just gives about
			// some of them the alternate (+7) sprite for good.
			if (!type.ripes() && (Misc.getRandomInt(2) == 0))
				ripe = 0;
			hp = type.getHP();
			rot = Math.random() * MAXROT;
		}
		
		public void render(Graphics2D g) {
			int gfx = type.getGFX();
			int x = p.x * 50;
			int y = p.y * 50;
			if (grow == 0)
				g.drawImage(ground[gfx + ((ripe == 0) ? 7 : 0)], x, y, null);
			else {
				// A growing plant is drawn shrunk and centred: shift runs from 50 at sowing to
				// near 0, e.g. halfway gives shift 25 and a 25 px sprite offset by 12.
				int shift = (int)((double)(grow) / type.growtime() * 50.0);
				g.drawImage(ground[gfx + ((ripe == 0) ? 7 : 0)], x + shift / 2, y + shift / 2, 50 - shift, 50 - shift, null);
			}
			if (type.ripes() && (ripe == 0)) {
				double rotation = 2 * Math.PI * (rot / MAXROT);
				AffineTransform t = g.getTransform();
				g.rotate(rotation, x + 25, y + 25);
				g.drawImage(ready, x, y, null);
				g.setTransform(t);
			}
			if (damaged() && (type != PlantType.GRASS)) {
				// The hp bar is 30 px wide at full hp, e.g. 3 of 5 hp gives 18 px; grass never
				// shows one.
				int f = (int)(30.0 * hp / type.getHP());
				g.setColor(Color.BLACK);
				g.fillRect(x + 8, y + 18, 34, 14);
				g.setColor(getHealthColor(hp, type.getHP()));
				g.fillRect(x + 10, y + 20, f, 10);
			}
		}

		/**
		 * Called by landing projectiles; at 0 hp the plant removes itself from the grid, and only
		 * non-grass losses count toward destroyed.
		 */
		public void damage(int dmg) {
			hp -= dmg;
			play(SOUND_HITPLANT);
			if (hp <= 0) {
				hp = 0;
				if (type != PlantType.GRASS)
					destroyed++;
				play(SOUND_DESTROYED);
				plants[p.x][p.y] = null;
			}
		}
		
		/**
		 * While growing, only grow counts down; once grown, ripening types count ripe to 0, play
		 * the ripe sound once, and then spin the marker.
		 */
		public void tick() {
			if (grow == 0) {
				if (type.ripes()) {
					if (ripe > 0) {
						ripe--;
						if (ripe == 0)
							play(SOUND_RIPE);
					} else {
						rot++;
						if (rot >= MAXROT)
							rot = 0;
					}
				}
			} else grow--;
		}
		
		/**
		 * Succeeds only when grown and ripe; strawberries are refused at full health (10). A
		 * harvest restarts ripe at the full ripetime and returns the fruit code.
		 */
		public int tryHarvest(int myhp) {
			if (type.ripes() && (grow == 0) && (ripe == 0)
					&& ((type != PlantType.STRAWBERRY) || (myhp < 10))) {
				ripe = type.ripetime();
				return type.getFruit();
			}
			return -1;
		}
		
		public boolean damaged() { // if has less hp than is possible
			if (hp < type.getHP())
				return true;
			return false;
		}
		
		/**
		 * Called once per care cycle with the gardener on the tile; grass and full-health plants
		 * are skipped, so healed counts only real repairs.
		 */
		public void heal() {
			if ((type != PlantType.GRASS) && (hp < type.getHP())) {
				hp++;
				healed++;
			}
		}
	}
	////////////////////////// Game Objects //////////////////////////
	private boolean inMap(int x, int y) {
		// Guards the 12 x 8 grid lookups, because throw targets can lie outside the field.
		if ((x >= 0) && (x < 12) && (y >= 0) && (y < 8))
			return true; return false;
	}
	
	/**
	 * Builds a flying object from pos to tar; its flight lasts distance / speed ticks, e.g. a
	 * kid's stone thrown 200 px takes 50 ticks.
	 */
	private GameObj throwObj(boolean player, Vector2D pos, ObjType type, Vector2D tar) {
		GameObj o = new GameObj(pos, 0, type);
		o.player = player;
		o.start = pos.get();
		o.tar = tar;
		o.numSteps = pos.dist(tar) / type.getSpeed();
		return o;
	}
	
	/**
	 * A projectile while tar is set, otherwise an object lying on the ground. disappear counts
	 * down its time on the ground, and myFade its fade-out once disappear reaches 0.
	 */
	private class GameObj {
		private Vector2D pos;
		private double rotation;
		private double rotVelo;
		private ObjType type;
		// For animation purpose:
		private Vector2D tar;
		/**
		 * Start and target of the flight; the position at each step is interpolated between them.
		 */
		private Vector2D start;
		/**
		 * Flight progress in ticks; the object lands once step reaches numSteps.
		 */
		private double step;
		private double numSteps;
		// Other stuff
		private int size;
		/**
		 * Player throws damage kids while flying; kid throws instead interact with the gardener
		 * and bushes.
		 */
		private boolean player; // its a players object
		/**
		 * 500 ticks, i.e. 20 s, on the ground before fading; hits and breaks set it to 0 at once.
		 */
		private int disappear; // delay for at least some frames
		/**
		 * Fade-out over 25 ticks; render draws with alpha myFade / 25 and exists turns false at 0.
		 */
		private int myFade;
		
		public GameObj(Vector2D pos, double rot, ObjType type) {
			this.pos = pos.get();
			this.rotation = rot;
			this.type = type;
			rotVelo = Math.random();
			player = false;
			start = null;
			tar = null;
			step = 0;
			numSteps = 0;
			size = 0;
			disappear = 500;
			myFade = 25;
		}
		
		public void render(Graphics2D g, boolean flying) {
			// paint calls this twice, with flying false under the actors and true above them, so
			// each object is drawn in exactly one of the two passes.
			if (flying && (tar != null) || (!flying && (tar == null))) {
				int gfx = type.getGFX();
				AffineTransform t = g.getTransform();
				Composite c = g.getComposite();
				if (myFade < 25)
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, myFade / 25.0f));
				g.rotate(rotation, pos.x, pos.y);
				// The sprite grows by size, up to 20 px at mid-flight, which is how the arc of a
				// throw is shown.
				g.drawImage(projectiles[gfx], (int) pos.x - 25 - size / 2, (int) pos.y - 25 - size / 2, 50 + size, 50 + size, null);
				g.setTransform(t);
				g.setComposite(c);
			}
		}
		
		public boolean exists() {
			// Gone once fully faded or when Misc.isOutOfMap reports its position outside the map.
			if ((myFade > 0) && !Misc.isOutOfMap(pos, true))
				return true;
			return false;
		}
		
		public boolean collides(Vector2D atPos) {
			// 15 px pickup reach, checked only while the object has not started to disappear.
			if ((disappear > 0) && atPos.dist(pos) <= 15.0)
				return true;
			return false;
		}
		
		/**
		 * Returns -2 for cola, the hand value for a lying throwable, and -1 for dung, anything
		 * flying or anything disappearing.
		 */
		public int canPickup() {
			if (disappear <= 0)
				return -1;
			if (type == ObjType.COLA)
				return -2;
			if (tar == null) {
			switch (type) {
			case STONE: return 0;
			case ARROW: return 1;
			case TOMATOE: return 2;
			case ROWAN: return 3;
			case PUMPKIN: return 4;
			default: return -1;
			}} else return -1;
		}
		
		public void tick() {
			if (disappear > 0) {
				if (tar != null) {
					// Arrows keep pointing along their path; everything else spins by its random
					// rotVelo each tick.
					rotation = (type == ObjType.ARROW) ? Misc.positionsToRotation(start.x, start.y, tar.x, tar.y)
							: Misc.normalizeRotation(rotation + rotVelo);
					step++;
					if (step >= numSteps) {
						// Arrived at target
						boolean hitground = (type == ObjType.STONE) || (type == ObjType.ARROW);
						pos = tar;
						tar = null;
						start = null;
						step = 0;
						numSteps = 0;
						// Any landing object within 20 + size of the gardener hurts him, whoever
						// threw it.
						if (pos.dist(inst.pos) <= 20.0 + type.getSize()) {
							damage(type.getDamage(), type.stuns());
							hitground = false;
						}
						int iC = kids.size();
						// Every kid within reach on landing is hit, so a pumpkin can hit several
						// at once.
						for (int i = 0; i < iC; i++) {
							Kid k = kids.get(i);
							if (k.collides(pos, type.getSize())) {
								k.damage(type.getDamage(), type);
								disappear = 0;
								hitground = false;
							}
						}
						int x, y;
						x = (int)(pos.x / 50);
						y = (int)(pos.y / 50);
						if (inMap(x, y)) {
							Plant p = plants[x][y];
							if (p == null) {
								// Dung on empty walkable ground may sprout a random plant. Dung on
								// a plant finishes its growth next tick, or restores full hp, or
								// makes a ripening plant ripe next tick, in that order of need.
								if (walk[x][y] && (type == ObjType.DUNG) && (Misc.getRandomInt(2) == 0)) {
									plants[x][y] = new Plant(new Point(x, y), PlantType.getRandom(), false);
									play(SOUND_SOW);
								}
							} else {
								hitground = false;
								if (type == ObjType.DUNG) {
									if (p.grow > 0) {
										p.grow = 1;
									} else {
										if (p.hp < p.type.getHP()) {
											p.hp = p.type.getHP();
										} else {
											if (p.type.ripes()) {
												if (p.ripe > 0)
													p.ripe = 1;
											}
										}
									}
								} else p.damage(type.getDamage());
							}
						}
						if (hitground)
							play(SOUND_HITGROUND);
						switch (type) {
						case COLA:
							play(SOUND_KLIRR);
							disappear = 0;
							break;
						case DUNG:
							play(SOUND_FLATSCH);
							disappear = 0;
							break;
						case PUMPKIN:
							play(SOUND_FLATSCH);
							disappear = 0;
							break;
						case ROWAN:
							disappear = 0;
							break;
						case TOMATOE:
							play(SOUND_FLATSCH);
							disappear = 0;
							break;
						}
					} else {
						// q runs from 0 to 1 across the flight; the height curve 20 * sin(q * pi)
						// peaks at q = 0.5.
						double q = step / numSteps;
						// It has a target, so its flying
						double rot = Misc.positionsToRotation(start.x, start.y, tar.x, tar.y);
						double dist = start.dist(tar);
						double sx, sy;
						sx = Math.cos(rot) * q * dist;
						sy = Math.sin(rot) * q * dist;
						pos = start.add(sx, sy);
						size = (int)(20 * Math.sin(q * Math.PI));
						if (player) {
							int iC = kids.size();
							for (int i = 0; i < iC; i++) {
								Kid k = kids.get(i);
								if (k.collides(pos, type.getSize())) {
									k.damage(type.getDamage(), type);
									// Pumpkins fly on through kids, hitting each once per its
									// 15-tick guard; other player throws stop at the first kid
									// hit.
									if (type != ObjType.PUMPKIN) {
										if (type == ObjType.TOMATOE)
											play(SOUND_FLATSCH);
										disappear = 0;
									}
								}
							}
						} else {
							if (type == ObjType.COLA) {
								// A kid's cola passing within 20 px of the gardener is caught and
								// gives 125 ticks of speed.
								if (pos.dist(inst.pos) <= 20) {
									disappear = 0;
									cola = 125;
									play(SOUND_COLA);
								}
							} else if (type == ObjType.DUNG) { // Does nothing right now
							} else {
								int px, py;
								px = (int)(pos.x / 50);
								py = (int)(pos.y / 50);
								if (inMap(px, py)) {
									Plant p = plants[px][py];
									// Kid throws crossing a grown bush are stopped: the flight is
									// rebuilt as a one-pixel hop from here, so the next tick lands
									// it on the bush tile and hits the bush instead.
									if ((p != null) && (p.grow == 0) && (p.type == PlantType.BUSH)) {
										// Next step ends it here
										// on a bush :)
										numSteps = 1;
										step = 1;
										double r = Misc.positionsToRotation(start.x, start.y, tar.x, tar.y);
										start = pos.get();
										tar = start.get();
										tar.move(r, 1);
									}
								}
							}
						}
					}
				} else {
					// Slowly disappearing (too late/hit/whatever)
					disappear--;
					// Lying objects count down and then, with disappear at 0, start fading on a
					// later tick.
					if (disappear < 0)
						disappear = 0;
				}
			} else {
				disappear = 0;
				myFade--;
				if (myFade <= 0)
					myFade = 0;
			}
		}
	}
	////////////////////////// Kids //////////////////////////
	private class Kid {
		/**
		 * A kid walks at 2 px per tick toward tar; once hp reaches 0 it heads off the top edge and
		 * sets exists to false on arrival.
		 */
		private Vector2D pos;
		private Vector2D tar;
		private double rotation;
		/**
		 * Set when the kid has been given its exit target, so reaching it ends the kid.
		 */
		private boolean lastTar;
		private boolean exists;
		private boolean poisoned;
		/**
		 * Stops a kid from counting twice toward kills after its hp reaches 0.
		 */
		private boolean killed;
		/**
		 * Ticks until the next throw.
		 */
		private int reload;
		/**
		 * Index into kidimgs, picking the sprite only.
		 */
		private int type;
		private int hp;
		private int stunned;
		private int poisonTick;
		/**
		 * Ticks of hit protection after a hit.
		 */
		private int nextHit;
		
		public Kid() {
			// Spawns 50 px above the field at a random x from -50 upward, then walks down toward a
			// target in the top strip.
			pos = new Vector2D(-50 + Misc.getRandomInt(700), -50);
			hp = doHP();
			nextHit = 0;
			lastTar = false;
			killed = false;
			poisonTick = 0;
			poisoned = false;
			stunned = 0;
			exists = true;
			type = Misc.getRandomInt(6);
			tar = new Vector2D(0, 0);
			newTarget();
			rotation = Misc.positionsToRotation(pos.x, pos.y, tar.x, tar.y);
			reload();
		}
		
		/**
		 * Tougher kids on later levels: 1 hp on level 0, then ranges drawn with Misc.getRandomInt,
		 * up to level 4 and above.
		 */
		private int doHP() {
			switch (level) {
			case 0: return 1;
			case 1: return 1 + Misc.getRandomInt(2);
			case 2: return 2;
			case 3: return 2 + Misc.getRandomInt(2);
			default: return 2 + Misc.getRandomInt(3);
			}
		}
		
		private void reload() {
			// 125 ticks plus a random extra below 100 from Misc.getRandomInt, i.e. a throw about
			// every 5 to 9 seconds.
			reload = 125 + Misc.getRandomInt(100);
		}
		
		/**
		 * Stun and poison apply even while protected; damage does not. A hit starts 15 ticks of
		 * protection, and the marker sound is skipped only for a pumpkin hitting an already
		 * protected kid.
		 */
		public void damage(int dmg, ObjType type) {
			boolean poison = false;
			boolean stun = false;
			if (type != null) {
			 stun = type.stuns();
			 poison = type.poisons();
			}
			if (stun)
				stunned = 75;
			if (poison)
				poisoned = true;
			if ((nextHit == 0) || (type != ObjType.PUMPKIN)) play(SOUND_HITMARKER);
			if (nextHit > 0)
			 return;
			nextHit = 15;
			hp -= dmg;
			if (hp <= 0) {
				hp = 0;
				if (!killed) {
					kills++;
					killed = true;
				}
			}
		}
		
		public void tick() {
			// Poison damage bypasses the hit guard by clearing nextHit, and hits every 50 ticks;
			// poisonTick starts at 0, so the first hit comes on the next tick.
			if (poisoned) {
				poisonTick--;
				if (poisonTick <= 0) {
					poisonTick = 50;
					nextHit = 0;
					damage(1, null);
				}
			}
			if (stunned > 0)
				stunned--;
			if (nextHit > 0)
				nextHit--;
			// A stunned kid neither throws nor walks; dead kids still walk but no longer throw.
			if (stunned == 0) {
				if (reload > 0) {
					reload--;
				} else if (hp > 0) {
					// Will aim by itself, so it isn't
					// that easy to kill them :P
					Vector2D throwtar = new Vector2D(-1, -1);
					// One branch retries random points until canGo accepts one, i.e. walkable
					// ground. The other aims at the gardener or at a random own plant, then adds
					// up to 30 px of jitter either way.
					if (Misc.getRandomInt(2) == 0) do {
						throwtar.x = Misc.getRandomInt(550);
						throwtar.y = 100 + Misc.getRandomInt(250);
					} while (!canGo(throwtar.x, throwtar.y));
					else {
						throwtar = inst.pos.get();
						if (Misc.getRandomInt(2) == 0) {
							// Randomly throw objects on your own plants
							List<Plant> pp = new ArrayList<Plant>();
							// Flowers go into the list three times and other non-grass plants
							// once, so kids aim at flowers more often.
							for (int x = 0; x < 12; x++)
								for (int y = 0; y < 8; y++) {
									Plant p = plants[x][y];
									if ((p != null) && (p.type != PlantType.GRASS)) {
										if (p.type == PlantType.FLOWER) {
											// priority
											pp.add(p);
											pp.add(p);
										}
										pp.add(p);
									}
								}
							int iC = pp.size();
							if (iC > 0) {
								Point point = pp.get(Misc.getRandomInt(iC)).p;
								throwtar.x = point.x * 50.0 + 25.0;
								throwtar.y = point.y * 50.0 + 25.0;
							}
						} // Else player pos :P
						throwtar.x = throwtar.x - 30.0 + Math.random() * 60.0;
						throwtar.y = throwtar.y - 30.0 + Math.random() * 60.0;
					}
					GameObj o = throwObj(false, pos.get(), randomThrowObj(), throwtar);
					play(SOUND_THROW);
					objs.add(o);
					reload();
				}
				// Within 2 px of its target, a living kid picks a new one and a dead kid leaves;
				// the facing is then recomputed toward the target.
				if (pos.dist(tar) <= 2) {
					if (lastTar)
						exists = false;
					else newTarget();
				} else {
					pos.move(rotation, 2.0);
				}
				rotation = Misc.positionsToRotation(pos.x, pos.y, tar.x, tar.y);
			}
		}
		
		/**
		 * Hit reach is the kid's 10 px body plus the object's size.
		 */
		private boolean collides(Vector2D atPos, double d) {
			if (atPos.dist(pos) <= 10.0 + d)
				return true;
			return false;
		}
		
		/**
		 * Living kids wander to points in the top strip; a dead kid gets an exit point 50 px above
		 * the field and is marked to leave.
		 */
		private void newTarget() {
			if (hp > 0) {
				tar.x = Misc.getRandomInt(550);
				tar.y = Misc.getRandomInt(40);
			} else {
				lastTar = true;
				tar.x = -50 + Misc.getRandomInt(700);
				tar.y = -50;
			}
		}
		
		/**
		 * Later levels add rarer types through nested random draws: dung from level 1, cola from
		 * level 2, and arrows only from level 3 on, needing three draws of 0 in a row.
		 */
		private ObjType randomThrowObj() {
			switch (level) {
			case 0:
				return ObjType.STONE;
			case 1:
				if (Misc.getRandomInt(4) == 0)
					return ObjType.DUNG;
				else return ObjType.STONE;
			case 2:
				if (Misc.getRandomInt(4) == 0) {
					if (Misc.getRandomInt(3) == 0)
						return ObjType.COLA;
					return ObjType.DUNG;
				} else return ObjType.STONE;
			default: // Those are the most numerous levels :3
				if (Misc.getRandomInt(3) == 0) {
					if (Misc.getRandomInt(3) == 0) {
						if (Misc.getRandomInt(3) == 0) {
							return ObjType.ARROW;
						} else return ObjType.COLA;
					} else return ObjType.DUNG;
				} else return ObjType.STONE;
			}
		}
		
		/**
		 * Draws the rotated sprite, then untransformed overlays: green while poisoned and red
		 * during hit protection.
		 */
		public void render(Graphics2D g) {
			AffineTransform t = g.getTransform();
			g.rotate(rotation, pos.x, pos.y);
			g.drawImage(kidimgs[type], (int) pos.x - 25, (int) pos.y - 25, null);
			g.setTransform(t);
			if (poisoned) {
				g.setColor(POISONCOLOR);
				g.fillOval((int) pos.x - 10, (int) pos.y - 10, 20, 20);
			}
			if (nextHit > 0) {
				g.setColor(HITCOLOR);
				g.fillOval((int) pos.x - 10, (int) pos.y - 10, 20, 20);
			}
		}
		
		/**
		 * Read by the tick loop, which removes the kid from kids once this is false.
		 */
		public boolean exists() {
			return exists;
		}
	} // END: Kid class
} // END: Class
