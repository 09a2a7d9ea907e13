import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WorldClock in MicroEmulator in-process and works its screens the way a user does: soft
 * keys, the fire key on a list row, and the screens' commands.
 */
final class Phone {

	static final int LEFT_SOFT_KEY = -6;
	static final int RIGHT_SOFT_KEY = -7;
	static final int FIRE = -5;

	/** Where "--rms file" keeps the record stores: the tests' user.home. */
	static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

	/** Starts a new WorldClock with fresh record stores in memory, past its splash. */
	static WorldClock start() {
		return pastSplash(launch("WorldClock.jad", "memory"));
	}

	/**
	 * Starts a new WorldClock; jad names the suite's descriptor, rms is "memory" or "file".
	 * Returns with the splash showing.
	 */
	static WorldClock launch(String jad, String rms) {
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", rms, "--appclassloader", "system",
			"--propertiesjad", jad, "WorldClock"});
		WorldClock clock = (WorldClock)MIDletBridge.getCurrentMIDlet();
		waitFor(SplashCanvas.class);
		return clock;
	}

	static WorldClock pastSplash(WorldClock clock) {
		key(1);
		waitFor(ClockCanvas.class);
		return clock;
	}

	/** Presses the left soft key on the clock and waits for the main menu. */
	static Displayable openMenu() {
		key(LEFT_SOFT_KEY);
		return waitFor(MainMenu.class);
	}

	/** Presses the right soft key on the clock and waits for that WorldClock to end. */
	static void exit(WorldClock clock) {
		key(RIGHT_SOFT_KEY);
		long end = System.currentTimeMillis() + 5000;
		while(MIDletBridge.getCurrentMIDlet() == clock && System.currentTimeMillis() < end) {
			pause(20);
		}
		if(MIDletBridge.getCurrentMIDlet() == clock) {
			throw new AssertionError("WorldClock did not end");
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to 5 s for a screen of that type, and returns it. */
	static Displayable waitFor(Class type) {
		long end = System.currentTimeMillis() + 5000;
		while(System.currentTimeMillis() < end) {
			Displayable shown = current();
			if(type.isInstance(shown)) {
				return shown;
			}
			pause(20);
		}
		throw new AssertionError("no " + type.getName() + " shown, but " + current());
	}

	static void key(int code) {
		// One display for both: a key that ends the app leaves none to release it on.
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
	}

	/** Highlights a row of the list shown and presses fire on it. */
	static void choose(String row) {
		List list = (List)current();
		list.setSelectedIndex(indexOf(list, row), true);
		key(FIRE);
	}

	static int indexOf(List list, String row) {
		for(int i = 0; i < list.size(); i++) {
			if(list.getString(i).equals(row)) {
				return i;
			}
		}
		throw new AssertionError("no row " + row);
	}

	static String[] rows(List list) {
		String[] rows = new String[list.size()];
		for(int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return rows;
	}

	/** Fires the command with that label on the screen shown. */
	static void command(String label) {
		Displayable shown = current();
		Vector commands = commands(shown);
		for(int i = 0; i < commands.size(); i++) {
			Command command = (Command)commands.elementAt(i);
			if(command.getLabel().equals(label)) {
				display().commandAction(command, shown);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + shown);
	}

	static Vector commands(Displayable screen) {
		try {
			Method method = Displayable.class.getDeclaredMethod("getCommands");
			method.setAccessible(true);
			return (Vector)method.invoke(screen);
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void deleteStores() {
		delete(STORES);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for(int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Writes a descriptor with that region into target/, and returns its path. */
	static String jad(String region) {
		File file = new File("target", "region-" + region + ".jad");
		try {
			java.io.FileWriter out = new java.io.FileWriter(file);
			out.write("MIDlet-Name: WorldClock\nMIDlet-1: WorldClock, , WorldClock\nWorldClock-Region: " + region + "\n");
			out.close();
		}
		catch(java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Reads a time image built from the placeholder digits (18 px wide, flat colour 0xF0F0F0 +
	 * digit) and dots (8 px wide) back into text such as "9:05".
	 */
	static String readTime(Image time) {
		int width = time.getWidth();
		int[] row = new int[width];
		time.getRGB(row, 0, width, 0, time.getHeight() / 2, width, 1);
		StringBuffer text = new StringBuffer();
		for(int x = 0; x < width; ) {
			int digit = (row[x] & 0xFFFFFF) - 0xF0F0F0;
			boolean isDigit = digit >= 0 && digit <= 9;
			text.append(isDigit ? (char)('0' + digit) : ':');
			x += isDigit ? 18 : 8;
		}
		return text.toString();
	}

	/** What a paint drew: its texts, images and lines, and the map strip it blended. */
	static final class Recorder extends Graphics {
		final Vector texts = new Vector();
		final Vector images = new Vector();
		final Vector lines = new Vector();
		int[] strip = null;

		public void setClip(int x, int y, int width, int height) {
		}

		public void setColor(int rgb) {
		}

		public void setFont(javax.microedition.lcdui.Font font) {
		}

		public void drawString(String text, int x, int y, int anchor) {
			texts.addElement(text + "@" + x + "," + y);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.addElement(new Object[] {image, new int[] {x, y}});
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines.addElement(x1 + "," + y1 + "-" + x2 + "," + y2);
		}

		public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean alpha) {
			strip = rgb;
		}

		/** The image drawn at that point. */
		Image imageAt(int x, int y) {
			for(int i = 0; i < images.size(); i++) {
				Object[] drawn = (Object[])images.elementAt(i);
				int[] at = (int[])drawn[1];
				if(at[0] == x && at[1] == y) {
					return (Image)drawn[0];
				}
			}
			throw new AssertionError("no image at " + x + "," + y);
		}
	}

	static Recorder paint(Displayable canvas) {
		Recorder recorder = new Recorder();
		((ClockCanvas)canvas).paint(recorder);
		return recorder;
	}

	/** The first record of a record store, to read as the app wrote it. */
	static java.io.DataInputStream record(String name) {
		try {
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
		}
		catch(javax.microedition.rms.RecordStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/** The time a 24 hour clock must show now for that GMT offset, as H:MM or HH:MM. */
	static String timeIn(String gmtOffset) {
		java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(gmtOffset));
		int hour = now.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = now.get(java.util.Calendar.MINUTE);
		return hour + ":" + (minute < 10 ? "0" : "") + minute;
	}

	static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
