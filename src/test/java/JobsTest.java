/*
 * Drives a newly launched WorldClock through each user job by way of Phone, which starts the app
 * headless in MicroEmulator, presses keys, fires commands and waits for screens by their type.
 * Most tests begin with Phone.start, which launches the app with record stores in memory and
 * presses past the splash, so each of them sees the default settings.
 * savedSettingsComeBackAfterARestart instead clears the file stores and launches with file
 * storage, so that a second launch reads what the first one saved. Assertions read back the
 * screens shown, the "timezone" and "cities" record stores, and what a paint of the clock canvas
 * left in a Phone.Recorder. Screens change on the app's own thread, so each step that moves to a
 * new screen is followed by waitFor before the next action.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

/**
 * One test for each job in ../shared/jobs.md, each on a WorldClock newly started in the emulator.
 */
public class JobsTest {

	/**
	 * The four default slots in order, as the city picker lists them for region one; their codes
	 * are NYC LON CPT TYO in the saved record.
	 */
	private static final String[] DEFAULT_CITIES = {"New York", "London", "Cape Town", "Tokyo"};

	@Test
	public void startShowsTheSplashThenTheClockAfterThreeSeconds() {
		// launch returns once a SplashCanvas is current, but that canvas may not have reached the
		// display image yet, hence the polling below.
		Phone.launch("WorldClock.jad", "memory");
		// the screen shows the placeholder /startup.png, a flat 0x204060
		NoUiDisplayComponent screen = (NoUiDisplayComponent)DeviceImpl.getEmulatorContext().getDisplayComponent();
		// Polls every 20 ms for up to 2 s until a display image exists and its centre pixel has
		// the splash colour; if time runs out, the assert after the loop fails.
		long end = System.currentTimeMillis() + 2000;
		while((screen.getDisplayImage() == null || Phone.pixel(screen.getDisplayImage()) != 0x204060) && System.currentTimeMillis() < end) {
			Phone.pause(20);
		}
		assertEquals(0x204060, Phone.pixel(screen.getDisplayImage()));
		// Two more seconds on the splash must not yet have moved to the clock; waitFor then allows
		// up to 5 s for the switch.
		Phone.pause(2000);
		assertTrue(Phone.current() instanceof SplashCanvas);
		Phone.waitFor(ClockCanvas.class);
	}

	@Test
	public void clockScreenShowsTheFourCitiesTheMapAndTheLabels() throws Exception {
		Phone.start();
		// Expected times are taken both before and after the paint, so a minute that turns over
		// during the paint still matches one of them.
		String[] before = {Phone.timeIn("GMT-05:00"), Phone.timeIn("GMT+09:00")};
		Phone.Recorder drawn = Phone.paint(Phone.current());
		String[] after = {Phone.timeIn("GMT-05:00"), Phone.timeIn("GMT+09:00")};

		// Recorder texts read "text@x,y"; the city names sit in a 2 by 2 grid at x 10 and 120, on
		// rows 169 and 237.
		assertTrue(drawn.texts.contains("New York@10,169"));
		assertTrue(drawn.texts.contains("London@120,169"));
		assertTrue(drawn.texts.contains("Cape Town@10,237"));
		assertTrue(drawn.texts.contains("Tokyo@120,237"));
		assertTrue(drawn.texts.contains("Menu@10,292"));
		// For Exit only the label is checked, not where it is drawn.
		assertTrue(drawn.texts.toString().contains("Exit@"));
		// home GMT+00:00 on a phone at GMT: New York shows GMT-05:00, Tokyo GMT+09:00
		String newYork = Phone.readTime(drawn.imageAt(10, 198));
		// The decoded time is the failure message, so a mismatch shows what was drawn.
		assertTrue(newYork, newYork.equals(before[0]) || newYork.equals(after[0]));
		String tokyo = Phone.readTime(drawn.imageAt(120, 266));
		assertTrue(tokyo, tokyo.equals(before[1]) || tokyo.equals(after[1]));
		// markers: red for New York at map point 67,76, blue for Tokyo at 215,78, centred
		assertEquals(0xE00000, Phone.pixel(drawn.imageAt(63, 72)));
		// imageAt matches the drawn top-left point, so a marker centred on a map point sits 4 px
		// up and left of it: Tokyo's 215,78 gives 211,74, just as New York's 67,76 gives 63,72.
		assertEquals(0x0040E0, Phone.pixel(drawn.imageAt(211, 74)));
		// the placeholder mask is half night: background 0xB0B0B0 and night map 0x202040 averaged
		assertEquals(240 * 118, drawn.strip.length);
		// strip[0] is the top-left pixel of the 240 by 118 blended strip; each channel is the mean
		// of the two colours: (0xB0+0x20)/2 = 0x68 for red and green, (0xB0+0x40)/2 = 0x78 for
		// blue.
		assertEquals(0x686878, drawn.strip[0]);
		// The x is read from the first recorded line, and both lines must use it: one vertical
		// from y 0 to 32, the next from 33 to 140.
		String line = (String)drawn.lines.elementAt(0);
		int x = Integer.parseInt(line.substring(0, line.indexOf(',')));
		assertEquals(x + ",0-" + x + ",32", line);
		assertEquals(x + ",33-" + x + ",140", drawn.lines.elementAt(1));
	}

	@Test
	public void clockRepaintsOnTheTimerWhileShown() {
		Phone.start();
		Phone.pause(300);
		// A one-element array lets the anonymous listener count repaints.
		final int[] repaints = {0};
		NoUiDisplayComponent screen = (NoUiDisplayComponent)DeviceImpl.getEmulatorContext().getDisplayComponent();
		screen.addDisplayRepaintListener(new DisplayRepaintListener() {
			public void repaintInvoked(MutableImage image) {
				repaints[0]++;
			}
		});
		// Waits up to 11 s for any repaint after the listener is added, so it passes as long as
		// the timer fires within that time.
		long end = System.currentTimeMillis() + 11000;
		while(repaints[0] == 0 && System.currentTimeMillis() < end) {
			Phone.pause(100);
		}
		assertTrue(repaints[0] > 0);
	}

	@Test
	public void softKeysOpenTheMenuAndExitSaving() throws Exception {
		WorldClock clock = Phone.start();
		Phone.openMenu();
		// Back must first return to the clock, because the right soft key is pressed there to
		// exit.
		Phone.command("Back");
		Phone.waitFor(ClockCanvas.class);
		Phone.exit(clock);
		// readBoolean throws EOFException on a short record, so these reads also check that the
		// record holds an offset and two flags.
		DataInputStream timezone = Phone.record("timezone");
		assertEquals("GMT+00:00", timezone.readUTF());
		assertFalse(timezone.readBoolean());
		assertFalse(timezone.readBoolean());
		// The cities record holds four UTF codes in slot order.
		DataInputStream cities = Phone.record("cities");
		assertEquals("NYC LON CPT TYO", cities.readUTF() + " " + cities.readUTF() + " " + cities.readUTF() + " " + cities.readUTF());
	}

	@Test
	public void mainMenuOpensEachScreenAndBackReturnsToTheClock() {
		Phone.start();
		List menu = (List)Phone.openMenu();
		assertArrayEquals(new String[] {"Choose cities", "Home city", "Time format", "About"}, Phone.rows(menu));
		// Listed in the same order as the menu rows, so row i must open screens[i].
		Class[] screens = {CityList.class, ZonePickerList.class, ClockFormatList.class, AboutForm.class};
		for(int i = 0; i < screens.length; i++) {
			Phone.choose(menu.getString(i));
			Phone.waitFor(screens[i]);
			Phone.command("Back");
			// assertSame: Back must return to the very menu instance, not a new one.
			assertSame(menu, Phone.waitFor(MainMenu.class));
		}
		Phone.command("Back");
		Phone.waitFor(ClockCanvas.class);
	}

	@Test
	public void choosingACityPutsItIntoThatSlotAndSaves() throws Exception {
		WorldClock clock = Phone.start();
		Phone.openMenu();
		Phone.choose("Choose cities");
		List picker = (List)Phone.waitFor(CityList.class);
		assertArrayEquals(DEFAULT_CITIES, Phone.rows(picker));
		// The first visit only checks the list size and that Back returns to the same picker; the
		// second visit makes the change.
		Phone.choose("London");
		assertEquals(78, ((List)Phone.waitFor(ZoneSelectList.class)).size());
		Phone.command("Back");
		assertSame(picker, Phone.waitFor(CityList.class));
		Phone.choose("London");
		Phone.waitFor(ZoneSelectList.class);
		// Choosing a city replaces slot 1, which held London.
		Phone.choose("Abu Dhabi");
		List reopened = (List)Phone.waitFor(CityList.class);
		assertEquals("Abu Dhabi", reopened.getString(1));
		// The reopened picker keeps the highlight on the slot just changed.
		assertEquals(1, reopened.getSelectedIndex());
		assertEquals("AUH", ((TimeZoneEntry)clock.getSelectedCities().elementAt(1)).getCityCode());
		DataInputStream cities = Phone.record("cities");
		// Slot 0 is skipped; slot 1 is the second UTF in the record.
		cities.readUTF();
		assertEquals("AUH", cities.readUTF());
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void homeCityTakesTheOffsetConfirmsAndSaves() throws Exception {
		WorldClock clock = Phone.start();
		Phone.openMenu();
		Phone.choose("Home city");
		Phone.waitFor(ZonePickerList.class);
		Phone.choose("Tokyo");
		Alert alert = (Alert)Phone.waitFor(Alert.class);
		assertEquals("Tokyo is now the home city", alert.getString());
		// After the 1500 ms timeout the alert gives way, and the main menu must follow.
		assertEquals(1500, alert.getTimeout());
		Phone.waitFor(MainMenu.class);
		assertEquals("GMT+09:00", clock.getGmtOffset());
		assertFalse(clock.isDstEnabled());
		assertEquals("GMT+09:00", Phone.record("timezone").readUTF());
	}

	@Test
	public void timeFormatOpensOnTheCurrentOneAndSetsTwelveOrTwentyFour() throws Exception {
		WorldClock clock = Phone.start();
		Phone.openMenu();
		// selected is the row the list must preselect: 24 hour at the start, then the format
		// chosen in the previous pass.
		String[] formats = {"12 hour", "24 hour"};
		String selected = "24 hour";
		for(int i = 0; i < formats.length; i++) {
			Phone.choose("Time format");
			List list = (List)Phone.waitFor(ClockFormatList.class);
			assertEquals(selected, list.getString(list.getSelectedIndex()));
			Phone.choose(formats[i]);
			assertEquals(formats[i] + " format set", ((Alert)Phone.waitFor(Alert.class)).getString());
			Phone.waitFor(MainMenu.class);
			// i == 0 is the 12 hour pass, so isTwelveHour is true only there.
			assertEquals(i == 0, clock.isTwelveHour());
			DataInputStream timezone = Phone.record("timezone");
			timezone.readUTF();
			// The boolean after the offset is the 12 hour flag.
			assertEquals(i == 0, timezone.readBoolean());
			selected = formats[i];
		}
		// A last visit without a choice checks that Back leaves the list for the menu with no
		// alert.
		Phone.choose("Time format");
		Phone.waitFor(ClockFormatList.class);
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void aboutShowsTheAboutText() {
		Phone.start();
		Phone.openMenu();
		Phone.choose("About");
		Form about = (Form)Phone.waitFor(AboutForm.class);
		assertEquals("About", about.getTitle());
		// Only the opening of the about text is checked.
		assertTrue(((StringItem)about.get(0)).getText().startsWith("World Clock shows the time"));
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void cityDetailsOpenFromEachListAndReturnToIt() {
		Phone.start();
		Phone.openMenu();
		Phone.choose("Home city");
		List zones = (List)Phone.waitFor(ZonePickerList.class);
		// The row is highlighted without pressing fire, so Details acts on it instead of choosing
		// it.
		zones.setSelectedIndex(Phone.indexOf(zones, "Adelaide"), true);
		Phone.command("Details");
		Form details = (Form)Phone.waitFor(ZoneDetailForm.class);
		assertEquals("City details", details.getTitle());
		// items joins label and text with a space, so the DST item, which has an empty label,
		// begins with a space; "---" is the label shown when no date applies.
		assertArrayEquals(new String[] {"City Adelaide", "Country Australia", "Country code +618", "GMT offset +09:30", " DST starts ---"}, items(details));
		Phone.command("Back");
		assertSame(zones, Phone.waitFor(ZonePickerList.class));
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);

		Phone.choose("Choose cities");
		List picker = (List)Phone.waitFor(CityList.class);
		// Row 3 is Tokyo, the fourth default slot.
		picker.setSelectedIndex(3, true);
		Phone.command("Info");
		assertEquals("City Tokyo", items((Form)Phone.waitFor(ZoneDetailForm.class))[0]);
		Phone.command("Back");
		assertSame(picker, Phone.waitFor(CityList.class));

		// Choosing a slot opens the city chooser, whose Info command also opens details.
		Phone.choose("Tokyo");
		List cities = (List)Phone.waitFor(ZoneSelectList.class);
		cities.setSelectedIndex(Phone.indexOf(cities, "London"), true);
		Phone.command("Info");
		assertEquals("City London", items((Form)Phone.waitFor(ZoneDetailForm.class))[0]);
		Phone.command("Back");
		assertSame(cities, Phone.waitFor(ZoneSelectList.class));
	}

	/**
	 * Turns each item into its label, a space, then its text; an item that is not a StringItem
	 * fails the cast.
	 */
	private static String[] items(Form form) {
		String[] items = new String[form.size()];
		for(int i = 0; i < items.length; i++) {
			StringItem item = (StringItem)form.get(i);
			items[i] = item.getLabel() + " " + item.getText();
		}
		return items;
	}

	@Test
	public void savedSettingsComeBackAfterARestart() {
		// Clears the file stores first, so the launch starts from the defaults and the restart
		// reads only what this run saved.
		Phone.deleteStores();
		WorldClock clock = Phone.pastSplash(Phone.launch("WorldClock.jad", "file"));
		Phone.openMenu();
		Phone.choose("Home city");
		Phone.waitFor(ZonePickerList.class);
		Phone.choose("Tokyo");
		Phone.waitFor(Alert.class);
		Phone.waitFor(MainMenu.class);
		Phone.choose("Time format");
		Phone.waitFor(ClockFormatList.class);
		Phone.choose("12 hour");
		Phone.waitFor(Alert.class);
		Phone.waitFor(MainMenu.class);
		Phone.choose("Choose cities");
		Phone.waitFor(CityList.class);
		Phone.choose("New York");
		Phone.waitFor(ZoneSelectList.class);
		Phone.choose("Abu Dhabi");
		Phone.waitFor(CityList.class);
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
		Phone.command("Back");
		Phone.waitFor(ClockCanvas.class);
		// The exit saves; the next launch reads those file stores.
		Phone.exit(clock);

		WorldClock restarted = Phone.launch("WorldClock.jad", "file");
		// Each launch creates a new MIDlet instance.
		assertNotSame(clock, restarted);
		assertEquals("GMT+09:00", restarted.getGmtOffset());
		assertTrue(restarted.isTwelveHour());
		// Slot 0 changed from NYC to AUH; the other slots keep their defaults.
		assertEquals("AUH LON CPT TYO", codes(restarted.getSelectedCities()));
	}

	/**
	 * Joins the codes of the cities with single spaces, e.g. "NYC LON CPT TYO"; RulesTest uses it
	 * too.
	 */
	static String codes(Vector cities) {
		StringBuffer codes = new StringBuffer();
		for(int i = 0; i < cities.size(); i++) {
			codes.append(i == 0 ? "" : " ").append(((TimeZoneEntry)cities.elementAt(i)).getCityCode());
		}
		return codes.toString();
	}

	@Test
	public void regionTwoHasItsDefaultsAndDropsJerusalemAndTelAviv() {
		// Phone.jad writes a descriptor with WorldClock-Region set to 2.
		WorldClock clock = Phone.pastSplash(Phone.launch(Phone.jad("2"), "memory"));
		assertEquals("LON CPT JDH MAP", codes(clock.getSelectedCities()));
		assertEquals("GMT+02:00", clock.getGmtOffset());
		Phone.openMenu();
		Phone.choose("Home city");
		String[] rows = Phone.rows((List)Phone.waitFor(ZonePickerList.class));
		// 76 is the 78 cities less Jerusalem and Tel Aviv.
		assertEquals(76, rows.length);
		assertFalse(Arrays.asList(rows).contains("Jerusalem"));
		assertFalse(Arrays.asList(rows).contains("Tel Aviv"));
		assertSorted(rows);
	}

	@Test
	public void cityListsComeOutInAlphabeticalOrder() {
		Phone.start();
		Phone.openMenu();
		Phone.choose("Choose cities");
		Phone.waitFor(CityList.class);
		Phone.choose("Tokyo");
		String[] rows = Phone.rows((List)Phone.waitFor(ZoneSelectList.class));
		assertEquals(78, rows.length);
		// Checks the first four rows by name, then the whole order.
		assertEquals("Abu Dhabi Adelaide Algiers Anchorage", rows[0] + " " + rows[1] + " " + rows[2] + " " + rows[3]);
		assertSorted(rows);
	}

	/**
	 * Compares the rows with Arrays.sort on Strings, which orders by UTF-16 code units, so the
	 * list's order must agree with that order for these names.
	 */
	private static void assertSorted(String[] rows) {
		String[] sorted = (String[])rows.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, rows);
	}

	@Test
	public void textsComeFromTheTextTable() {
		WorldClock clock = Phone.start();
		// Elements 0 and 77 are the first and last of the 78 cities, Abu Dhabi and Winnipeg.
		TimeZoneEntry first = (TimeZoneEntry)clock.getAllCities().elementAt(0);
		TimeZoneEntry last = (TimeZoneEntry)clock.getAllCities().elementAt(77);
		assertEquals("Abu Dhabi, United Arab Emirates", first.getNameLabel() + ", " + first.getCountryLabel());
		assertEquals("Winnipeg, Canada", last.getNameLabel() + ", " + last.getCountryLabel());
		// openMenu returns the main menu, whose title comes from the text table.
		assertEquals("World Clock", Phone.openMenu().getTitle());
		Phone.choose("Choose cities");
		assertEquals("My cities", Phone.waitFor(CityList.class).getTitle());
		Phone.choose("Tokyo");
		assertEquals("Choose a city", Phone.waitFor(ZoneSelectList.class).getTitle());
		Phone.command("Back");
		Phone.waitFor(CityList.class);
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
		Phone.choose("Home city");
		assertEquals("Home city", Phone.waitFor(ZonePickerList.class).getTitle());
		Phone.command("Back");
		Phone.waitFor(MainMenu.class);
		Phone.choose("Time format");
		assertEquals("Time format", Phone.waitFor(ClockFormatList.class).getTitle());
	}
}
