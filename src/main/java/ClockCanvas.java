/*
 * Draws the full-screen world clock from images loaded once in the constructor. A night map is
 * blended into the background through a month-dependent mask that is shifted by the time of day,
 * and four cities appear with image-digit times, optional AM/PM icons and colored markers. A
 * vertical line and day labels mark the shift. refresh repaints only while the canvas is shown,
 * and key codes -6 and -7 open the menu or call destroyApp.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClockCanvas extends Canvas {
	
	private WorldClock clock = null;
	
	/**
	 * All three fonts are identical, so fitName can measure with nameFont although names are drawn
	 * with cityFont.
	 */
	private static Font nameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static Font dateFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static Font cityFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	private Image background = null;
	private Image worldMap   = null;
	
	private Image amImage    = null;
	private Image pmImage    = null;
	
	/**
	 * masks are indexed by mirrored month and digits by digit value. markers and dots are indexed
	 * by city slot 0 to 3, so a city's marker and time separator share a color.
	 */
	private Image[] masks    = null;
	private Image[] digits   = null;
	private Image[] markers  = null;
	private Image[] dots     = null;
	
	private boolean visible = false;
	
	
	public ClockCanvas(WorldClock clock) {
		
		this.clock = clock;
		
		// Layout below uses fixed pixel positions on the whole display, such as the 240-column
		// strip and text at y 292.
		setFullScreenMode(true);
		
		background = loadImage("/background.png");
		worldMap   = loadImage("/world_night.png");
		
		digits = new Image[10];
		for(int i = 0; i < 10; i++) {
			digits[i] = loadImage("/numbers/time_" + i + ".png");
		}
		
		markers    = new Image[4];
		markers[0] = loadImage("/marker_red.png");
		markers[1] = loadImage("/marker_green.png");
		markers[2] = loadImage("/marker_orange.png");
		markers[3] = loadImage("/marker_blue.png");
		
		dots    = new Image[4];
		dots[0] = loadImage("/timedots_red.png");
		dots[1] = loadImage("/timedots_green.png");
		dots[2] = loadImage("/timedots_orange.png");
		dots[3] = loadImage("/timedots_blue.png");
		
		masks = new Image[6];
		for(int i = 0; i < 6; i++) {
			masks[i] = loadImage("/mask_" + (i + 1) + ".png");
		}
		
		amImage = loadImage("/ampm_a.png");
		pmImage = loadImage("/ampm_p.png");
		
    }
	
	public final void keyPressed(int key) {
        switch(key) {
	        default:
	        break;
        
        case -6:
        	clock.showMenu();
	    break;
	    
        case -7:
        	clock.destroyApp(false);
 	    break;

        }
	}
	
	public final synchronized void refresh() {
		// While hidden no repaint is queued; showNotify repaints on return, so no update is lost.
		if(visible) {
			repaint();
		}
	}
	
	public final void hideNotify() {
		visible = false;
	}
	
	public final void showNotify() {
		visible = true;
		repaint();
	}
	
	public final void paint(Graphics g) {
		
		g.setClip(0, 0, getWidth(), getHeight());
		
        Calendar today = Calendar.getInstance();
        
		// Device-local minutes of the day, 0 to 1439, are scaled to 240 columns of 6 minutes each;
		// at 18:00, 1080 / 1440 = 0.75 gives localIndex 180.
		int minutes = today.get(Calendar.HOUR_OF_DAY) * 60;
		minutes += today.get(Calendar.MINUTE);
		
		double ratio = ((double)minutes) / 1440.0;
		
		int localIndex = (int)(ratio * 240.0);
		int mapIndex   = localSlot();
		// Adding 240 before the modulo wraps a negative difference: mapIndex 110 and localIndex
		// 180 give (110 - 180 + 240) % 240 = 170. The same value positions the vertical line and
		// the dates.
		int maskIndex  = ((mapIndex - localIndex) + 240) % 240;
		
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// months mirror around midsummer, so six masks cover the year
		TimeZone tz = TimeZone.getTimeZone(clock.getGmtOffset());
		Calendar cal = Calendar.getInstance(tz);
		// For October, pos 10 becomes 13 - 10 = 3 and selects masks[2], the same mask as March.
		int pos = cal.get(Calendar.MONTH) + 1;
		if(pos >= 7) { pos = 13 - pos; }
		// The shifted copy goes into a new mutable image of the mask's size, so the loaded mask
		// images are only read.
		Image maskImage = Image.createImage(masks[pos - 1].getWidth(), masks[pos - 1].getHeight());
		Graphics mig = maskImage.getGraphics();
		// wm equals maskIndex, already within 0 to 239; the LEFT-anchored copy starts at wm and
		// the RIGHT-anchored copy ends there, rotating the mask by wm pixels.
		int wm = ((maskIndex + 240) % 240);
		// draw the mask twice so it wraps around the map edge
		mig.drawImage(masks[pos - 1], wm, 0, Graphics.TOP | Graphics.LEFT);
		mig.drawImage(masks[pos - 1], wm, 0, Graphics.TOP | Graphics.RIGHT);
		
		int w = maskImage.getWidth();
		int h = maskImage.getHeight();
		
		// The buffers hold the background region starting at y 23, the shifted mask and the night
		// map's top-left region, all of the mask's size.
		int[] dst = new int[w * h];
		int[] msk = new int[w * h];
		int[] map = new int[w * h];
		
		// A failed read is only printed, and the loop then blends whatever the buffers hold.
		try {
			background.getRGB(dst, 0, w, 0, 23, w, h);
			maskImage.getRGB(msk, 0, w, 0, 0, w, h);
			worldMap.getRGB(map, 0, w, 0, 0, w, h);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// per channel: full mask shows the night map, no mask the background, otherwise a blend
		for(int i = 0; i < w * h; i++) {
			int r = (dst[i] >> 16) & 0xFF;
			int  green = (dst[i] >> 8) & 0xFF;
			int  b = dst[i] & 0xFF;
			int  r1 = (msk[i] >> 16) & 0xFF;
			int  g1 = (msk[i] >> 8) & 0xFF;
			int  b1 = msk[i] & 0xFF;
			int  r2 = (map[i] >> 16) & 0xFF;
			int  g2 = (map[i] >> 8) & 0xFF;
			int  b2 = map[i] & 0xFF;
			
			// A mask channel of 128 with background red 100 and map red 20 gives (100 + 20) / 2 =
			// 60; 255 gives 20 and 0 keeps 100.
			if(r1 == 255) { r = r2; }
			else if(r1 != 0) { r = (r + r2) / 2; }
			
			if(g1 == 255) { green = g2; }
			else if(g1 != 0) { green = (green + g2)/ 2; }
			
			if(b1 == 255) { b = b2; }
			else if(b1 != 0) { b = (b + b2) / 2; }
			
			// Alpha is dropped and drawRGB ignores alpha, so the strip is painted opaque back
			// where it was read.
			dst[i] = (r << 16) | (green << 8) | b;
		}
		
		g.drawRGB(dst, 0, w, 0, 23, w, h, false);
		
		g.setFont(nameFont);
		g.setColor(0xFFFFFF);
		String exitLabel = Strings.get(4);
		int wid = nameFont.stringWidth(exitLabel);
		g.drawString(exitLabel, 240 - wid - 10, 292, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0x4CB113);
		g.drawString(Strings.get(7), 10, 292, Graphics.TOP | Graphics.LEFT);
		
		g.setFont(cityFont);
		g.setColor(0);
		// The four cities form a 2 by 2 grid with columns at x 10 and 120. Each AM/PM icon sits 86
		// pixels right of its time. elementAt(0) to elementAt(3) require at least four selected
		// cities.
		TimeZoneEntry zone1 = (TimeZoneEntry)clock.getSelectedCities().elementAt(0);
		String name1 = fitName(zone1.getNameLabel());
		g.drawString(name1, 10, 169, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(timeImage(zone1, 0), 10, 198, Graphics.BOTTOM | Graphics.LEFT);
		if(clock.isTwelveHour()) {
			g.drawImage(ampmIcon(zone1), 96, 198, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(markers[0], zone1.getMapX(), zone1.getMapY(), Graphics.TOP | Graphics.LEFT);
		
		TimeZoneEntry zone2 = (TimeZoneEntry)clock.getSelectedCities().elementAt(1);
		String name2 = fitName(zone2.getNameLabel());
		g.drawString(name2, 120, 169, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(timeImage(zone2, 1), 120, 198, Graphics.BOTTOM | Graphics.LEFT);
		if(clock.isTwelveHour()) {
			g.drawImage(ampmIcon(zone2), 206, 198, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(markers[1], zone2.getMapX(), zone2.getMapY(), Graphics.TOP | Graphics.LEFT);
		
		TimeZoneEntry zone3 = (TimeZoneEntry)clock.getSelectedCities().elementAt(2);
		String name3 = fitName(zone3.getNameLabel());
		g.drawString(name3, 10, 237, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(timeImage(zone3, 2), 10, 266, Graphics.BOTTOM | Graphics.LEFT);
		if(clock.isTwelveHour()) {
			g.drawImage(ampmIcon(zone3), 96, 266, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(markers[2], zone3.getMapX(), zone3.getMapY(), Graphics.TOP | Graphics.LEFT);
		
		TimeZoneEntry zone4 = (TimeZoneEntry)clock.getSelectedCities().elementAt(3);
		String name4 = fitName(zone4.getNameLabel());
		g.drawString(name4, 120, 237, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(timeImage(zone4, 3), 120, 266, Graphics.BOTTOM | Graphics.LEFT);
		if(clock.isTwelveHour()) {
			g.drawImage(ampmIcon(zone4), 206, 266, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(markers[3], zone4.getMapX(), zone4.getMapY(), Graphics.TOP | Graphics.LEFT);
		
		// Gray above y 33, where the dates sit, then white down to y 140.
		g.setColor(0x7F7F7F);
		g.drawLine(maskIndex, 0, maskIndex, 32);
		g.setColor(0xFFFFFF);
		g.drawLine(maskIndex, 33, maskIndex, 140);
		
		drawDate(false, maskIndex, g);
		drawDate(true, maskIndex, g);
		
	}
	
	private static Image loadImage(String resource) {
		Image image = null;
		// Returns null when the resource cannot be loaded, after printing the stack trace.
		try { image = Image.createImage(resource); }
		catch(Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Shifts the current time by the entry's raw offset minus the clock's raw offset, then
	 * corrects for DST: it subtracts an hour when DST is enabled and the entry is not in DST, and
	 * adds an hour in the reverse case. For example, GMT+1 to GMT+9 adds 8 hours.
	 */
	private Image ampmIcon(TimeZoneEntry entry) {
		
		Calendar today = Calendar.getInstance();
		Date temp0 = today.getTime();
		long mill = temp0.getTime();
		mill -= TimeZone.getTimeZone(clock.getGmtOffset()).getRawOffset();
		mill += TimeZone.getTimeZone(entry.getUtcOffset()).getRawOffset();
		
		if(clock.isDstEnabled() && !entry.isDstNow()) mill -= 3600000;
		if(!clock.isDstEnabled() && entry.isDstNow()) mill += 3600000;
		
		temp0.setTime(mill);
		today.setTime(temp0);
		
		if(today.get(Calendar.AM_PM) == Calendar.PM) {
			return pmImage;
		}
		else {
			return amImage;
		}
		
	}
	
	private Image timeImage(TimeZoneEntry entry, int loc) {
		Calendar today = Calendar.getInstance();
		Date temp0 = today.getTime();
		long mill = temp0.getTime();
		// Same shift as ampmIcon: remove the home zone's raw offset, add the entry's, and move one
		// hour when the clock's DST flag and the entry's DST state differ.
		mill -= TimeZone.getTimeZone(clock.getGmtOffset()).getRawOffset();
		mill += TimeZone.getTimeZone(entry.getUtcOffset()).getRawOffset();
		
		if(clock.isDstEnabled() && !entry.isDstNow()) mill -= 3600000;
		if(!clock.isDstEnabled() && entry.isDstNow()) mill += 3600000;
		
		temp0.setTime(mill);
		today.setTime(temp0);
		
		int hours = 0;
		
		if(clock.isTwelveHour()) {
			// HOUR runs 0 to 11, so 0 is shown as 12: 00:30 and 12:30 both read 12:30.
			hours = today.get(Calendar.HOUR);
			if(hours == 0) hours = 12;
		}
		else {
			hours = today.get(Calendar.HOUR_OF_DAY);
		}
		
		int minutes = today.get(Calendar.MINUTE);
		
		Image returnImage = null;
		
		int imageHeight = dots[0].getHeight();
		
		// Hours of 10 or more need two digits. Otherwise the leading digit is left out, so 9:05 is
		// built from 9, separator, 0, 5, while minutes keep two digits.
		if(hours >= 10) {
			
			int imageWidth = 0;
			imageWidth += digits[hours / 10].getWidth();
			imageWidth += digits[hours % 10].getWidth();
			imageWidth += dots[loc].getWidth();
			imageWidth += digits[minutes / 10].getWidth();
			imageWidth += digits[minutes % 10].getWidth();
			returnImage = Image.createImage(imageWidth, imageHeight);
			
			Graphics gfx = returnImage.getGraphics();
			gfx.setClip(0, 0, imageWidth, imageHeight);
			
			// pos advances by each piece's width so the pieces sit edge to edge.
			int pos = 0;
			gfx.drawImage(digits[hours / 10], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += digits[hours / 10].getWidth();
			gfx.drawImage(digits[hours % 10], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += digits[hours % 10].getWidth();
			gfx.drawImage(dots[loc], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += dots[loc].getWidth();
			gfx.drawImage(digits[minutes / 10], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += digits[minutes / 10].getWidth();
			gfx.drawImage(digits[minutes % 10], pos, 0, Graphics.TOP | Graphics.LEFT);

		}
		else {
			
			int imageWidth = 0;
			imageWidth += digits[hours % 10].getWidth();
			imageWidth += dots[loc].getWidth();
			imageWidth += digits[minutes / 10].getWidth();
			imageWidth += digits[minutes % 10].getWidth();
			returnImage = Image.createImage(imageWidth, imageHeight);
			
			Graphics gfx = returnImage.getGraphics();
			gfx.setClip(0, 0, imageWidth, imageHeight);
			
			int pos = 0;
			gfx.drawImage(digits[hours % 10], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += digits[hours % 10].getWidth();
			gfx.drawImage(dots[loc], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += dots[loc].getWidth();
			gfx.drawImage(digits[minutes / 10], pos, 0, Graphics.TOP | Graphics.LEFT);
			pos += digits[minutes / 10].getWidth();
			gfx.drawImage(digits[minutes % 10], pos, 0, Graphics.TOP | Graphics.LEFT);
		
		}
		
		return returnImage;
	}
	
	/**
	 * When east is true, the date is drawn right of the line at loc + 7; otherwise it is drawn
	 * right-aligned 6 pixels left of it.
	 */
	private void drawDate(boolean east, int loc, Graphics gfx) {
		
		TimeZone tz = TimeZone.getTimeZone(clock.getGmtOffset());
		Calendar cal = Calendar.getInstance(tz);
		
		// Starting from the current time in the home zone, the east label shows the next day when
		// the line is at or right of the home slot. Otherwise the west label shows the previous
		// day, and the other label keeps today.
		long mil = cal.getTime().getTime();
		if(loc >= localSlot()) {
			if(east) { mil += (24 * 60 * 60 * 1000); }
		}
		else {
			if(!east) { mil -= (24 * 60 * 60 * 1000); }
		}
		
		Date temp = cal.getTime();
		temp.setTime(mil);
		cal.setTime(temp);
		
		String dateString = cal.get(Calendar.DATE) + "";
		
		gfx.setFont(dateFont);
		gfx.setColor(0x7F7F7F);
		
		// Labels that would reach x 128 on the east side or fall below x 0 on the west are
		// skipped: loc 120 with a 14-pixel string gives 120 + 14 + 7 = 141, so no east label.
		if(east && (loc + dateFont.stringWidth(dateString) + 7 >= 128)) { return; }
		if(!east && (loc < dateFont.stringWidth(dateString) + 6)) { return; }
		
		int pos = 0;
		if(east) { pos = loc + 7; }
		else { pos = loc - dateFont.stringWidth(dateString) - 6; }
		
		gfx.drawString(dateString, pos, 23, Graphics.BOTTOM | Graphics.LEFT);
		
	}
	
	/**
	 * Maps the home raw offset to a column as (offset minutes + 30) scaled to 240 per day, plus
	 * 110, modulo 240. For GMT+1: 90 / 1440 * 240 = 15, giving 125; Java's % keeps the sign, so
	 * GMT-12 gives -5.
	 */
	private int localSlot() {
		TimeZone tz = TimeZone.getTimeZone(clock.getGmtOffset());
		int minutes = (tz.getRawOffset() / 60000) + 30;
		double ratio = ((double)minutes) / 1440.0;
		int mapIndex   = ((int)(ratio * 240.0) + 120 - 10) % 240;
		return mapIndex;
	}
	
	/**
	 * Tries the name, then the name plus "..." with one trailing character removed per step, down
	 * to one character, returning the first that fits 105 pixels; if none fits, the full name
	 * comes back.
	 */
	private static String fitName(String name) {
		if(nameFont.stringWidth(name) <= 105) return name;
		for(int i = 0; i < name.length(); i++) {
			String trunc = name.substring(0, name.length() - i) + "...";
			if(nameFont.stringWidth(trunc) <= 105) return trunc;
		}
		return name;
	}

}
