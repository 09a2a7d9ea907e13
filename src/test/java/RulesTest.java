/*
 * Checks the rules beneath the jobs directly: TimeZoneEntry's DST state and labels from four
 * DD-MM-YYYY-HHMM dates, the sort-order string, how saved records are read back and rewritten, the
 * region defaults, and the clock's drawing of 12 hour times and long names. The helpers day, date
 * and label build dates relative to today, so each DST case stays in the past or the future
 * whatever day the tests run. Tests that need the app start it through Phone; the file-store test
 * deletes the stores first and replaces single records between launches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the jobs rest on: DST windows and labels, the sort-order string, saved city codes,
 * the region switch and the clock's drawing of 12 hour times and long names.
 */
public class RulesTest {

	/**
	 * A calendar in the default time zone, that many days from now; a negative count goes back.
	 */
	private static Calendar day(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return day;
	}

	/** A date as the city table writes it, DD-MM-YYYY-HHMM, that many days from now. */
	private static String date(int days) {
		// Day and month are zero-padded and the time is fixed at 0200.
		Calendar day = day(days);
		return String.format("%02d-%02d-%04d-0200", day.get(Calendar.DATE), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
	}

	/** The same date in the text table's pattern DD/MM/YYYY. */
	private static String label(int days) {
		// No zero padding here, so day 5 of month 3 gives "5/3/...", as the label assertions
		// expect.
		Calendar day = day(days);
		return day.get(Calendar.DATE) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
	}

	/**
	 * Only the four DST dates vary; the other arguments are fixed, with code LON and offset
	 * GMT+00:00.
	 */
	private static TimeZoneEntry zone(String firstDstStart, String firstDstEnd, String secondDstStart, String secondDstEnd) {
		return new TimeZoneEntry(0, 82, 55, "LON", "+4420", "GMT+00:00", 119, 64, firstDstStart, firstDstEnd, secondDstStart, secondDstEnd);
	}

	@Test
	public void dstWindowsGiveTheDstStateAndTheComingStartAndEnd() {
		int year = day(0).get(Calendar.YEAR);
		// Both windows lie ahead, so both labels come from the first window; its HHMM does not
		// appear in the label.
		TimeZoneEntry ahead = zone("05-03-" + (year + 1) + "-0200", "07-04-" + (year + 1) + "-0300", date(800), date(810));
		assertFalse(ahead.isDstNow());
		assertEquals("5/3/" + (year + 1), ahead.getStartLabel());
		assertEquals("7/4/" + (year + 1), ahead.getEndLabel());

		// Inside the first window: the end label gives that window's end, and the start label
		// gives the second window's start.
		TimeZoneEntry inFirst = zone(date(-10), date(20), date(400), date(410));
		assertTrue(inFirst.isDstNow());
		assertEquals(label(400), inFirst.getStartLabel());
		assertEquals(label(20), inFirst.getEndLabel());

		// Between the windows: both labels come from the second one.
		TimeZoneEntry between = zone(date(-20), date(-10), date(400), date(410));
		assertFalse(between.isDstNow());
		assertEquals(label(400), between.getStartLabel());
		assertEquals(label(410), between.getEndLabel());

		// Inside the last window no start is coming, so the start label is "---".
		TimeZoneEntry inSecond = zone(date(-400), date(-390), date(-10), date(20));
		assertTrue(inSecond.isDstNow());
		assertEquals("---", inSecond.getStartLabel());
		assertEquals(label(20), inSecond.getEndLabel());

		// Both windows are past, so both labels are "---".
		TimeZoneEntry past = zone(date(-400), date(-390), date(-20), date(-10));
		assertFalse(past.isDstNow());
		assertEquals("---", past.getStartLabel());
		assertEquals("---", past.getEndLabel());
	}

	@Test
	public void detailsShowTheComingDstEndWhileInDst() {
		WorldClock clock = Phone.start();
		// The form is built directly on the running clock; item 4 is the DST line, which during
		// DST shows the coming end.
		Form details = new ZoneDetailForm(clock, zone(date(-10), date(20), date(400), date(410)), null);
		assertEquals("DST ends " + label(20), ((StringItem)details.get(4)).getText());
	}

	@Test
	public void aNanOrEmptyDateMakesTheZoneInvalid() {
		// One case has "nan" as its last date and one has an empty first date; either one alone
		// makes the entry invalid.
		String[][] cases = {{date(10), date(20), date(30), "nan"}, {"", date(20), date(30), date(40)}};
		for(int i = 0; i < cases.length; i++) {
			TimeZoneEntry invalid = zone(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
			assertFalse(invalid.isValid());
			assertFalse(invalid.isDstNow());
			assertEquals("---", invalid.getStartLabel());
			assertEquals("---", invalid.getEndLabel());
		}
	}

	@Test
	public void sortOrderGivesEachPositionOnceAndNothingForAnUnknownKey() {
		String order = new SortOrderStore().load(Strings.sortOrderKey);
		// 156 hex characters, two for each of the 78 cities.
		assertEquals(156, order.length());
		// Index 0 is left unused so that positions 1 to 78 index directly; a repeated or
		// out-of-range position fails.
		boolean[] taken = new boolean[79];
		for(int i = 0; i < 78; i++) {
			int position = Integer.parseInt(order.substring(i * 2, i * 2 + 2), 16);
			assertTrue(position >= 1 && position <= 78 && !taken[position]);
			taken[position] = true;
		}
		// load returns null when no line has the key.
		assertNull(new SortOrderStore().load("xx"));
	}

	/** Puts one record, those bytes, in place of the store's content. */
	private static void replaceRecord(String store, ByteArrayOutputStream bytes) throws Exception {
		// A newly created store gives its first record id 1, which is the record Phone.record
		// reads.
		RecordStore.deleteRecordStore(store);
		RecordStore replaced = RecordStore.openRecordStore(store, true);
		replaced.addRecord(bytes.toByteArray(), 0, bytes.size());
		replaced.closeRecordStore();
	}

	@Test
	public void shortOrUnknownSavedRecordsKeepTheDefaultsAndAreWrittenAfreshOnExit() throws Exception {
		Phone.deleteStores();
		// A first run and exit creates both file stores, so replaceRecord has stores to delete.
		Phone.exit(Phone.pastSplash(Phone.launch("WorldClock.jad", "file")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// ZZZ is no known code, so slot 0 keeps NYC, while AUH and LON fill slots 1 and 2.
		out.writeUTF("ZZZ");
		out.writeUTF("AUH");
		out.writeUTF("LON");
		replaceRecord("cities", bytes);
		bytes = new ByteArrayOutputStream();
		// Only the offset is written, without the two flags.
		new DataOutputStream(bytes).writeUTF("GMT+09:00");
		replaceRecord("timezone", bytes);
		WorldClock clock = Phone.pastSplash(Phone.launch("WorldClock.jad", "file"));
		// the fourth code is missing: that slot keeps its default too
		assertEquals("NYC AUH LON TYO", JobsTest.codes(clock.getSelectedCities()));
		// the timezone read stops at the missing format flag, and the exit must still save all three values
		Phone.exit(clock);
		DataInputStream saved = Phone.record("timezone");
		assertEquals("GMT+09:00", saved.readUTF());
		assertFalse(saved.readBoolean());
		assertFalse(saved.readBoolean());
	}

	@Test
	public void regionsThreeAndFourHaveTheirDefaultsAndAnyOtherValueGivesRegionOne() {
		// Each row gives the region value, the expected codes and the expected offset; 7 and x
		// fall back to region one.
		String[][] regions = {{"3", "PEK SIN SYD TYO", "GMT+08:00"}, {"4", "LAX NYC MEX RIO", "GMT-05:00"},
			{"7", "NYC LON CPT TYO", "GMT+00:00"}, {"x", "NYC LON CPT TYO", "GMT+00:00"}};
		for(int i = 0; i < regions.length; i++) {
			// Checked while the splash shows; no key is pressed.
			WorldClock clock = Phone.launch(Phone.jad(regions[i][0]), "memory");
			assertEquals(regions[i][1], JobsTest.codes(clock.getSelectedCities()));
			assertEquals(regions[i][2], clock.getGmtOffset());
		}
	}

	@Test
	public void twelveHourClockShowsMidnightAndNoonAsTwelveAndLongNamesAreCut() {
		WorldClock clock = Phone.start();
		Displayable canvas = Phone.current();
		Phone.openMenu();
		Phone.choose("Time format");
		Phone.waitFor(ClockFormatList.class);
		Phone.choose("12 hour");
		Phone.waitFor(MainMenu.class);

		// Hours 0 and 12 must both read as 12 in the 12 hour format; icons holds the centre colour
		// expected at 96,198 for each.
		int[] hours = {0, 12};
		int[] icons = {0xFFFF80, 0x808000};
		for(int i = 0; i < hours.length; i++) {
			String time;
			Phone.Recorder drawn;
			int hour;
			do {
				// home GMT+00:00 on a phone at GMT: a zone of offset (wanted - now) shows the wanted hour
				hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// For example, at hour 15 the wanted hour 0 gives GMT-15:00 and the wanted hour 12
				// gives GMT-3:00.
				int offset = hours[i] - hour;
				String gmt = "GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset) + ":00";
				// Replaces slot 0, which is drawn at 10,198, with a zone whose dates are "nan", so
				// it is invalid and has no DST to shift the hour.
				clock.getSelectedCities().setElementAt(new TimeZoneEntry(0, 0, 17, "ADL", "+618", gmt, 212, 130, "nan", "nan", "nan", "nan"), 0);
				drawn = Phone.paint(canvas);
				time = Phone.readTime(drawn.imageAt(10, 198));
			} while(hour != Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			assertTrue(time, time.startsWith("12:"));
			assertEquals(icons[i], Phone.pixel(drawn.imageAt(96, 198)));
			if(i == 0) {
				// the name is text 0, the about text, far wider than 105 pixels
				String name = drawn.texts.elementAt(2).toString();
				assertTrue(name, name.endsWith("...@10,169"));
				name = name.substring(0, name.indexOf("@"));
				// getFont(64, 0, 0) is the proportional face, plain style, medium size; the cut
				// name, dots included, must fit in 105 px.
				assertTrue(Font.getFont(64, 0, 0).stringWidth(name) <= 105);
				// Dropping the three dots must leave a prefix of text 0.
				assertTrue(Strings.get(0).startsWith(name.substring(0, name.length() - 3)));
			}
		}
	}
}
