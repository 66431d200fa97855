/*
 * Plays the game MIDlet inside a headless MicroEmulator and checks its behaviour by reading and
 * writing fields of the MIDlet, its canvas and Globals through reflection. Each test begins with
 * restart(), which launches or reinitialises the MIDlet and blocks until gameState reaches MENU.
 * Keys reach the game by invoking the canvas's keyPressed inside tasks queued with callSerially,
 * so they fall between ticks, and results are polled with waitUntil. The static midlet and canvas
 * are shared by all tests and reread on every restart, and record stores are wiped before every
 * test after the first.
 */
package dalbelio.syslik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Each job of ../shared/JOBS.md, played on the real Midlet in MicroEmulator (headless, memory record store).
 * The game's classes come from MicroEmulator's MIDlet class loader, so its state is read by reflection.
 */
public class SyslikTest {

	/**
	 * Numbers compared with the canvas fields gameState and nextGameState.
	 */
	static final int MENU = 1, ABOUT = 2, HELP = 3, GAME = 4, EXIT = 5, HISCORE = 6, FAILE = 7, QUIT = 9, KONKURS = 10;
	/**
	 * Codes passed to keyPressed: UP is the character code of '2', the rest are negative codes.
	 */
	static final int UP = '2', DOWN = -2, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static MIDlet midlet;
	static Object canvas;

	@Before
	public void start() throws Exception {
		// While midlet is still null the emulator has not been booted, so there is nothing to
		// delete; later tests start without a best score left by earlier ones.
		if (midlet != null)
			MIDletBridge.getRecordStoreManager().deleteStores();
		restart();
	}

	/** Starts the MIDlet as MicroEmulator's launcher does and waits for the main menu. */
	static void restart() throws Exception {
		if (midlet == null) {
			// The first call boots the whole emulator with the MIDlet class as its argument.
			Headless.main(new String[] {"--quiet", "dalbelio.syslik.Midlet"});
		} else {
			set(midlet.getClass(), "instance", null); // ends the previous game's tick loop
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// The launch replaces the current MIDlet, so both statics must be reread before any key or
		// field access.
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = get(midlet, "canvas");
		waitFor(MENU);
	}

	/** A field of o, or a static one where o is a class. */
	static Field field(Object o, String name) throws Exception {
		// A Class argument selects static fields; getDeclaredField only finds fields declared on
		// that exact class, not inherited ones.
		Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	static int num(String field) throws Exception {
		// Accepts byte, short or int fields alike, since each arrives boxed as a Number.
		return ((Number) get(canvas, field)).intValue();
	}

	static Object globals(String field) throws Exception {
		// Resolved through the MIDlet's loader, which holds the game's copy of Globals.
		return get(midlet.getClass().getClassLoader().loadClass("dalbelio.syslik.Globals"), field);
	}

	/** Runs c on the display's event thread, between two ticks of the game. */
	static <T> T onEventThread(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		Display.getDisplay(midlet).callSerially(task);
		// Blocks up to ten seconds; an exception or failed assertion inside c comes back wrapped
		// in an ExecutionException, so the test still fails.
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Delivers a key as the emulator does; only on the event thread. */
	static void key(int code) throws Exception {
		Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
		keyPressed.setAccessible(true);
		keyPressed.invoke(canvas, code);
	}

	static void press(int... keys) throws Exception {
		// Each key is its own event-thread task, so game ticks may run between the keys of one
		// call.
		for (final int code : keys)
			onEventThread(() -> {
				key(code);
				return null;
			});
	}

	static void waitUntil(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 30 seconds, then fails with "timed out" instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitFor(final int state) throws Exception {
		waitUntil(() -> num("gameState") == state);
	}

	static int[][] holes() throws Exception {
		// Read live on each call; per hole, index 2 is the enemy type (-1 when empty) and index 4
		// its state.
		return (int[][]) get(canvas.getClass(), "HOLES");
	}

	/** Waits for an enemy of the type that can still be hit and hits its hole: the hand's frame and the hole's state just after. */
	static int[] hit(final int type) throws Exception {
		// Filled inside the lambda, which cannot assign a local; scanning and pressing share one
		// event-thread task, so the enemy cannot leave between being seen and being hit.
		final int[] after = new int[2];
		waitUntil(() -> onEventThread(() -> {
			int[][] holes = holes();
			for (int i = 0; i < holes.length; i++)
				if (holes[i][2] == type && holes[i][4] != 5 && holes[i][4] != 6) {
					// Hole i answers to key '1' + i, so hole 0 is key '1' and hole 2 is key '3'.
					key('1' + i);
					after[0] = num("handFrame");
					after[1] = holes[i][4];
					return true;
				}
			return false;
		}));
		return after;
	}

	static void play() throws Exception {
		press(FIRE);
		waitFor(GAME);
	}

	static void storeBest(int best) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeInt gives four big-endian bytes, the layout storedBest reads back.
		new DataOutputStream(bytes).writeInt(best);
		RecordStore rs = RecordStore.openRecordStore("syslik", true);
		rs.addRecord(bytes.toByteArray(), 0, 4);
		rs.closeRecordStore();
		// The record is written before restart so the game loads this best score at start.
		restart();
	}

	static int storedBest() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("syslik", true);
		// An empty store counts as a best of 0; otherwise record id 1 holds the score.
		int best = rs.getNumRecords() == 0 ? 0 : new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
		rs.closeRecordStore();
		return best;
	}

	/** Sets the misses to 50, so that the next enemy that goes down unhit ends the game. */
	static void endGame() throws Exception {
		set(canvas, "missHits", (byte) 50);
		// FAILE comes only after an enemy escapes, so this waits within waitUntil's 30 seconds.
		waitFor(FAILE);
	}

	// job 1
	@Test
	public void startLoadsResourcesIntoTheMenu() throws Exception {
		assertEquals(20, num("loadingStep"));
		assertNotNull(globals("font1"));
		assertTrue(((Vector) globals("mStringArr")).size() > 22);
		assertNotNull(get(canvas, "enemyImg"));
		assertNotNull(get(canvas, "spl"));
	}

	// job 2
	@Test
	public void menuBarWrapsAndOpensItems() throws Exception {
		press(UP);
		// UP from the start lands on item 4, then two DOWN presses give 1, so the bar wraps in
		// both directions.
		assertEquals(4, num("selectedMenuItem"));
		press(DOWN, DOWN);
		assertEquals(1, num("selectedMenuItem"));
		press(FIRE);
		waitFor(HISCORE);
		press(SOFT1);
		waitFor(MENU);
		press('8', SOFT1);
		waitFor(HELP);
	}

	// job 3
	@Test
	public void hitsScoreAndUnhitEnemiesAreMisses() throws Exception {
		play();
		int[] after = hit(0);
		assertEquals(3, num("score"));
		// A type 0 hit scores 3, leaves handFrame at -1 and puts the hole into state 5.
		assertEquals(-1, after[0]);
		assertEquals(5, after[1]);
		onEventThread(() -> {
			int[][] holes = holes();
			int empty = 0, enemies = 0;
			for (int i = 0; i < holes.length; i++)
				if (holes[i][2] == -1)
					empty = i;
				else
					enemies++;
			assertTrue(enemies <= 2);
			// Keys '0' and '#' and the key of an empty hole must leave the score at 3.
			key('0');
			key('#');
			key('1' + empty);
			return null;
		});
		assertEquals(3, num("score"));
		// An enemy that goes down unhit raises missHits.
		waitUntil(() -> num("missHits") > 0);
	}

	// job 4
	@Test
	public void gameOverStoresABeatenBestAndResets() throws Exception {
		play();
		hit(0);
		endGame();
		// The beaten best of 3 is set in the static field and written to the store.
		assertEquals(3, get(canvas.getClass(), "HISCORE"));
		assertEquals(3, storedBest());
		press('0');
		waitFor(MENU);
		assertEquals(0, num("score"));
	}

	// job 5
	@Test
	public void quitBoxResumesOrLeavesTheGame() throws Exception {
		play();
		hit(0);
		press(SOFT1);
		waitFor(QUIT);
		// SOFT2 in the quit box resumes with the score kept; SOFT1 leaves it for the menu.
		press(SOFT2);
		waitFor(GAME);
		assertEquals(3, num("score"));
		press(SOFT1);
		waitFor(QUIT);
		press(SOFT1);
		waitFor(MENU);
		assertEquals(0, num("score"));
		// the hole hit just before is freed with its frame, state and hit counter
		for (int[] hole : holes())
			assertEquals("[-1, 0, 0, 0]", Arrays.toString(Arrays.copyOfRange(hole, 2, 6)));
	}

	// job 6
	@Test
	public void bestScoreSurvivesARestart() throws Exception {
		storeBest(15);
		assertEquals(15, get(canvas.getClass(), "HISCORE"));
		press(DOWN, FIRE);
		waitFor(HISCORE);
		press(SOFT1);
		waitFor(MENU);
	}

	// job 7
	@Test
	public void contestScreenShowsTheCode() throws Exception {
		storeBest(15);
		press(DOWN, FIRE);
		waitFor(HISCORE);
		press(SOFT2);
		waitFor(KONKURS);
		assertEquals(8896, num("secretCode"));
		press(SOFT2);
		waitFor(HISCORE);
		press(SOFT2);
		waitFor(KONKURS);
		press(SOFT1);
		waitFor(MENU);
	}

	// job 8
	@Test
	public void helpTurnsItsTwoPages() throws Exception {
		press('8', '8', FIRE);
		waitFor(HELP);
		press(DOWN);
		assertEquals(1, num("helpPageID"));
		press(UP);
		assertEquals(0, num("helpPageID"));
		press(SOFT1);
		waitFor(MENU);
	}

	// job 9
	@Test
	public void aboutOpensAndReturns() throws Exception {
		press(UP, UP, FIRE);
		waitFor(ABOUT);
		assertNotNull(get(canvas, "url"));
		press(SOFT1);
		waitFor(MENU);
	}

	// job 10
	@Test
	public void exitEndsTheMidlet() throws Exception {
		press(UP, FIRE);
		// Checked right after the key, before the tick acts on nextGameState.
		assertEquals(EXIT, num("nextGameState"));
		// Passes once the emulator has dropped this MIDlet and its static instance is cleared.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet && get(midlet.getClass(), "instance") == null);
		assertEquals(20, num("loadingStep"));
	}

	// job 11
	@Test
	public void configSetsTimesContestEnemiesAndSoftKeys() throws Exception {
		assertEquals("SOFT1", get(midlet, "L_SOFTKEY"));
		assertEquals("SOFT2", get(midlet, "R_SOFTKEY"));
		assertEquals(5, get(canvas.getClass(), "TM_ANY"));
		assertEquals(200, get(canvas.getClass(), "TM_GAME"));
		assertEquals(1, get(midlet, "IS_SMS"));
		assertEquals(5, get(midlet, "COS_3"));
		assertEquals(2, num("enemyOnScreen"));
		// the left soft key by its fixed codes and by a code set in /cfg line 1
		press('*');
		assertEquals(5, num("currKey"));
		press(-1);
		assertEquals(5, num("currKey"));
		set(midlet, "L_SOFTKEY", "-9");
		press(-9);
		assertEquals(5, num("currKey"));
	}

	@Test
	public void levelRisesAtTenAndTwentyFiveKills() throws Exception {
		play();
		set(canvas, "killsCounter", 9);
		hit(0);
		assertEquals(3, num("score"));
		assertEquals(2, num("enemyEnable"));
		assertEquals(3, num("enemyOnScreen"));
		hit(1);
		assertEquals(8, num("score"));
		set(canvas, "killsCounter", 24);
		hit(0);
		assertEquals(3, num("enemyEnable"));
		assertEquals(5, num("enemyOnScreen"));
		hit(2);
		assertEquals(21, num("score"));
	}

	@Test
	public void bestScoreIsKeptWhenNotBeaten() throws Exception {
		storeBest(15);
		play();
		hit(0);
		endGame();
		assertEquals(15, storedBest());
	}

	@Test
	public void contestIsRefusedWithoutBestScoreOrSwitch() throws Exception {
		press(DOWN, FIRE);
		waitFor(HISCORE);
		press(SOFT2);
		// Without a stored best SOFT2 leaves nextGameState at HISCORE; the second half shows
		// IS_SMS 0 refuses as well.
		assertEquals(HISCORE, num("nextGameState"));
		storeBest(15);
		set(midlet, "IS_SMS", 0);
		press(DOWN, FIRE);
		waitFor(HISCORE);
		press(SOFT2);
		assertEquals(HISCORE, num("nextGameState"));
	}

	@Test
	public void stringsMapThroughTheFontOrder() throws Exception {
		Vector strings = (Vector) globals("mStringArr");
		// "ИТОГ: " : letters after the ten digits and five marks, then the space (50)
		assertEquals("[24, 34, 30, 18, 14, 50]", strings.elementAt(5).toString());
		// 48 is the code a line break maps to.
		assertTrue(((Vector) strings.elementAt(7)).contains(48)); // line break
	}
}
