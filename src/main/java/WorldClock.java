/*
 * Runs a world clock MIDlet. The constructor builds the master list of time-zone entries and picks
 * four default selected entries and a home offset from the region property. It then reorders the
 * list from a stored hex sort string and overrides the defaults from the record stores "timezone"
 * and "cities". Only after that does it start a repeating timer and show the splash screen.
 * Screens open and close through paired show/close methods that swap the current Displayable and
 * drop the reference, and most close paths return to menuScreen. Settings changes are written at
 * once, and again in destroyApp, by deleting and recreating each record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds every screen reference plus the state the screens read through the getters: the home
 * offset string, the 12-hour and DST flags, the master and selected entry vectors, and the slot
 * being edited.
 */
public class WorldClock extends MIDlet {
	private SplashCanvas splashCanvas=null;
	private ClockCanvas clockScreen=null;
	private CityList cityPicker=null;
	private ClockFormatList optionsScreen=null;
	private ZonePickerList timeZoneScreen=null;
	private ZoneSelectList citySelectScreen=null;
	private AboutForm helpScreen=null;
	private MainMenu menuScreen=null;
	private ZoneDetailForm cityDetailScreen=null;
	private Display display=null;
	/**
	 * Home offset in the same "GMT±hh:mm" form as the entries; it is the first field of the
	 * "timezone" record, and applyCity replaces it with the chosen entry's offset.
	 */
	private String gmtOffset="GMT+00:00";
	private Vector selectedCities=null;
	private Vector allCities=null;
	private Timer timer=null;
	private boolean twelveHour=false;
	private boolean dstEnabled=false;	
	/**
	 * Stays 1 when the property is missing or not a number; any value other than 2, 3 or 4 takes
	 * the default selection branch below.
	 */
	private int region = 1;
	/**
	 * Slot of selectedCities being edited, passed to each new CityList; -1 means none.
	 * setSelectedCity sets it and finishCityPicker resets it.
	 */
	private int selectedSlot=-1;
	
	public WorldClock() {
		allCities=new Vector();
	   	selectedCities=new Vector();
	   	String regionText="";
	   	
	   	try {
	   		// getAppProperty gives null for an absent property, and parseInt below rejects null
	   		// with NumberFormatException, so a missing value and a malformed one both leave region
	   		// at 1.
	   		regionText=getAppProperty("WorldClock-Region");
	   	}catch (Exception e){e.printStackTrace();}
	   	
	   	try {
	   		region = Integer.parseInt(regionText);
	   	}catch(NumberFormatException e){e.printStackTrace();}
		
		// Master list of 78 entries. The first argument equals the entry's position at this point,
		// 0 to 77, which is the old index the sort loop below works from. Entries with no
		// transition strings pass "nan" in the last four arguments.
		allCities.addElement(new TimeZoneEntry(0,16,130,"AUH","+971","GMT+04:00",158,90,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(1,9,17,"ADL","+618","GMT+09:30",212,130,"04-10-2010-0200","03-04-2011-0300","02-10-2011-0200","01-04-2012-0300"));
		allCities.addElement(new TimeZoneEntry(2,11,10,"ALG","+21321","GMT+01:00",117,68,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(3,12,132,"ANC","+1907","GMT-09:00",17,53,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(4,14,56,"ATH","+301","GMT+02:00",135,76,"28-03-2010-0300","31-10-2010-0400","27-03-2011-0300","30-10-2011-0400"));
		allCities.addElement(new TimeZoneEntry(5,18,126,"BKK","+662","GMT+07:00",188,94,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(6,19,39,"PEK","+8610","GMT+08:00",198,75,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(7,21,47,"BER","+4930","GMT+01:00",128,64,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(8,22,37,"BRN","+4131","GMT+01:00",126,66,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(9,24,23,"BSB","+5561","GMT-03:00",87,114,"17-10-2010-0000","19-02-2011-0000","15-10-2011-0000","25-02-2012-0000"));
		allCities.addElement(new TimeZoneEntry(10,25,17,"BNE","+617","GMT+10:00",224,127,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(11,26,20,"BRU","+322","GMT+01:00",125,65,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(12,27,62,"BUD","+361","GMT+01:00",132,67,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(13,29,50,"CAI","+202","GMT+02:00",142,82,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(14,30,32,"YYC","+1403","GMT-07:00",41,64,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(15,33,17,"CBR","+612","GMT+10:00",222,132,"03-10-2010-0200","03-04-2011-0300","02-10-2011-0200","01-04-2012-0300"));
		allCities.addElement(new TimeZoneEntry(16,34,141,"CPT","+2721","GMT+02:00",135,130,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(17,35,134,"CCS","+58212","GMT-04:00",77,99,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(18,36,86,"CSB","+21244","GMT+00:00",114,80,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(19,28,13,"BUE","+5411","GMT-03:00",79,130,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(20,40,45,"CPH","+4533","GMT+01:00",128,60,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(21,42,112,"DKK","+221","GMT+00:00",108,88,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(22,43,132,"DFW","+1214","GMT-06:00",51,80,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(23,44,123,"DES","+255","GMT+03:00",145,107,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(24,46,132,"DEN","+1303","GMT-07:00",47,72,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(25,49,65,"DUB","+3531","GMT+00:00",113,63,"28-03-2010-0100","31-10-2010-0200","27-03-2011-0100","30-10-2011-0200"));
		allCities.addElement(new TimeZoneEntry(26,57,32,"YHZ","+1902","GMT-04:00",75,69,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(27,58,137,"HAN","+844","GMT+07:00",192,95,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(28,59,53,"HEL","+3589","GMT+02:00",135,54,"28-03-2010-0300","31-10-2010-0400","27-03-2011-0300","30-10-2011-0400"));
		allCities.addElement(new TimeZoneEntry(29,60,39,"HKG","+852","GMT+08:00",195,88,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(30,61,132,"HNL","+1808","GMT-10:00",9,92,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(31,67,99,"ISL","+95","GMT+05:00",164,78,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(32,69,129,"IST","+90212","GMT+02:00",139,74,"28-03-2010-0300","31-10-2010-0400","27-03-2011-0300","30-10-2011-0400"));
		allCities.addElement(new TimeZoneEntry(33,71,64,"JKT","+6221","GMT+07:00",191,107,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(34,72,110,"JDH","+966","GMT+03:00",146,89,"nan","nan","nan","nan"));		
		allCities.addElement(new TimeZoneEntry(35,73,68,"JRS","+9722","GMT+02:00",144,79,"26-03-2010-0200","12-09-2010-0200","01-04-2011-0200","02-10-2011-0200"));
		allCities.addElement(new TimeZoneEntry(36,76,48,"KIN","+243","GMT+01:00",131,109,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(37,77,92,"KUL","+603","GMT+08:00",189,101,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(38,79,95,"LAG","+234","GMT+01:00",121,99,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(39,81,101,"LIM","+511","GMT-05:00",69,116,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(40,82,55,"LON","+4420","GMT+00:00",119,64,"28-03-2010-0100","31-10-2010-0200","27-03-2011-0100","30-10-2011-0200"));
		allCities.addElement(new TimeZoneEntry(41,78,132,"LAX","+1213","GMT-08:00",39,79,"14-03-2010-0200","07-11-2010-0200","12-03-2011-0200","06-11-2011-0100"));
		allCities.addElement(new TimeZoneEntry(42,83,51,"MAD","+3491","GMT+01:00",116,74,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2009-0300"));
		allCities.addElement(new TimeZoneEntry(43,84,103,"MNL","+632","GMT+08:00",204,97,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(44,85,90,"MAP","+258","GMT+02:00",141,119,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(45,87,17,"MEL","+613","GMT+10:00",215,133,"03-10-2010-0200","03-04-2011-0300","02-10-2011-0200","01-04-2010-0300"));
		allCities.addElement(new TimeZoneEntry(46,89,88,"MEX","+525","GMT-06:00",50,90,"04-04-2010-0200","21-10-2010-0200","03-04-2011-0200","30-10-2011-0200"));
		allCities.addElement(new TimeZoneEntry(47,91,109,"MOW","+7095","GMT+03:00",146,58,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2009-0300"));
		allCities.addElement(new TimeZoneEntry(48,93,75,"NBO","+2542","GMT+03:00",146,106,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(49,94,63,"DEL","+9111","GMT+05:30",170,85,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(50,96,132,"NYC","+1212","GMT-05:00",67,76,"05-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(51,98,32,"YOW","+1613","GMT-05:00",66,68,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(52,100,54,"PAR","+331","GMT+01:00",124,66,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(53,102,17,"PER","+618","GMT+08:00",199,127,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(54,104,31,"PNH","+85523","GMT+07:00",183,88,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(55,105,41,"PRG","+4202","GMT+01:00",131,67,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(56,107,23,"RIO","+5521","GMT-03:00",87,122,"17-10-2010-0000","19-02-2011-0000","16-10-2011-0000","25-02-2012-0000"));
		allCities.addElement(new TimeZoneEntry(57,106,110,"RIY","+966","GMT+03:00",150,86,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(58,108,70,"ROM","+3906","GMT+01:00",128,72,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(59,111,38,"SCL","+56","GMT-04:00",72,128,"10-10-2010-0000","12-03-2011-0000","09-10-2011-0000","11-03-2012-0000"));	
		allCities.addElement(new TimeZoneEntry(60,113,116,"SEL","+822","GMT+09:00",207,78,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(61,115,39,"SHA","+8621","GMT+08:00",202,83,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(62,114,114,"SIN","+65","GMT+08:00",190,104,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(63,117,119,"STO","+468","GMT+01:00",129,57,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(64,118,52,"SUV","+679","GMT+12:00",238,115,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(65,120,17,"SYD","+612","GMT+10:00",222,132,"03-10-2010-0200","03-04-2011-0300","02-10-2011-0200","01-04-2012-0300"));	
		allCities.addElement(new TimeZoneEntry(66,121,122,"TPE","+8862","GMT+08:00",202,88,"nan","nan","nan","nan"));	
		allCities.addElement(new TimeZoneEntry(67,124,66,"TEH","+98","GMT+03:30",153,79,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(68,125,68,"TLV","+9723","GMT+02:00",144,79,"26-03-2010-0200","12-09-2010-0200","01-04-2011-0200","02-10-2011-0200"));
		allCities.addElement(new TimeZoneEntry(69,127,74,"TYO","+813","GMT+09:00",215,78,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(70,128,32,"YYZ","+1416","GMT-05:00",66,70,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2010-0200"));
		allCities.addElement(new TimeZoneEntry(71,131,47,"-","+49731","GMT+01:00",126,68,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(72,133,32,"YVR","+1604","GMT-08:00",35,74,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(73,135,15,"VIE","+431","GMT+01:00",130,68,"28-03-2010-0200","31-10-2010-0300","27-03-2011-0200","30-10-2011-0300"));
		allCities.addElement(new TimeZoneEntry(74,136,80,"VTE","+85621","GMT+07:00",184,89,"nan","nan","nan","nan"));
		allCities.addElement(new TimeZoneEntry(75,138,132,"WAS","+1202","GMT-05:00",66,79,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		allCities.addElement(new TimeZoneEntry(76,139,97,"WLG","+644","GMT+12:00",230,134,"26-09-2010-0200","03-04-2011-0300","25-09-2011-0200","01-04-2012-0300"));
		allCities.addElement(new TimeZoneEntry(77,140,32,"YWG","+1204","GMT-06:00",54,64,"14-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
		
		// default selected cities and time zone for the configured region
		if(region == 2) {
			// Each default slot is a fresh TimeZoneEntry built from literal arguments, a separate
			// object from any in allCities; loadSelectedCities later puts the master-list instance
			// in any slot whose stored code it finds.
			selectedCities.addElement(new TimeZoneEntry(40,82,55,"LON","+4420","GMT+00:00",119,64,"28-03-2010-0100","31-10-2010-0200","27-03-2011-0100","30-10-2011-0200"));
			selectedCities.addElement(new TimeZoneEntry(17,34,141,"CPT","+2721","GMT+02:00",135,130,"nan","nan","nan","nan"));	
			selectedCities.addElement(new TimeZoneEntry(34,72,110,"JDH","+966","GMT+03:00",146,89,"nan","nan","nan","nan"));		
			selectedCities.addElement(new TimeZoneEntry(44,85,90,"MAP","+258","GMT+02:00",141,119,"nan","nan","nan","nan"));				
			// The home offset default depends on the region; a stored "timezone" record read
			// further down replaces it.
			gmtOffset = "GMT+02:00";
		} else if(region == 3) {
			selectedCities.addElement(new TimeZoneEntry(6,19,39,"PEK","+8610","GMT+08:00",198,75,"nan","nan","nan","nan"));
			selectedCities.addElement(new TimeZoneEntry(62,114,114,"SIN","+65","GMT+08:00",190,104,"nan","nan","nan","nan"));	
			selectedCities.addElement(new TimeZoneEntry(65,120,17,"SYD","+612","GMT+10:00",222,132,"03-10-2010-0200","03-04-2011-0300","02-10-2011-0200","01-04-2012-0300"));
			selectedCities.addElement(new TimeZoneEntry(69,127,74,"TYO","+813","GMT+09:00",215,78,"nan","nan","nan","nan"));
			gmtOffset = "GMT+08:00";
		} else if(region == 4) {
			selectedCities.addElement(new TimeZoneEntry(41,78,132,"LAX","+1213","GMT-08:00",39,79,"14-03-2010-0200","07-11-2010-0200","12-03-2011-0200","06-11-2011-0100"));
			selectedCities.addElement(new TimeZoneEntry(50,96,132,"NYC","+1212","GMT-05:00",67,76,"05-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
			selectedCities.addElement(new TimeZoneEntry(46,89,88,"MEX","+525","GMT-06:00",50,90,"04-04-2010-0200","21-10-2010-0200","03-04-2011-0200","30-10-2011-0200"));
			selectedCities.addElement(new TimeZoneEntry(56,107,23,"RIO","+5521","GMT-03:00",87,122,"17-10-2010-0000","19-02-2011-0000","16-10-2011-0000","25-02-2012-0000"));	
			gmtOffset = "GMT-05:00";
		} else {
			selectedCities.addElement(new TimeZoneEntry(50,96,132,"NYC","+1212","GMT-05:00",67,76,"05-03-2010-0200","07-11-2010-0200","13-03-2011-0200","06-11-2011-0200"));
			selectedCities.addElement(new TimeZoneEntry(40,82,55,"LON","+4420","GMT+00:00",119,64,"28-03-2010-0100","31-10-2010-0200","27-03-2011-0100","30-10-2011-0200"));
			selectedCities.addElement(new TimeZoneEntry(17,34,141,"CPT","+2721","GMT+02:00",135,130,"nan","nan","nan","nan"));	
			selectedCities.addElement(new TimeZoneEntry(69,127,74,"TYO","+813","GMT+09:00",215,78,"nan","nan","nan","nan"));
			gmtOffset = "GMT+00:00";
		}
		// sort allcities depending on sortOrder
		SortOrderStore sortStore = new SortOrderStore();
		// A non-empty stored string reorders allCities; with none, the list keeps its literal
		// order.
		String sortOrder = sortStore.load(Strings.sortOrderKey);
		if (sortOrder != null && sortOrder.length() > 0)
		{
			Vector old = allCities;
			
			allCities = new Vector();
			// setSize fills the new vector with nulls so setElementAt can place entries at any
			// index, in any order.
			allCities.setSize(old.size());
			// every two hex digits give the 1-based new position of the city at index i
			for(int i=0; i < old.size(); i++) {
    			// Example: if the string starts "0305", old index 0 reads substring(0,2) = "03",
    			// which is 3, minus 1, so it lands at position 2; old index 1 reads "05" and lands
    			// at 4. The string needs two hex digits per city and each position once; a short
    			// string makes substring throw, and a repeated position overwrites an earlier city
    			// and leaves another slot null.
    			int orderValue = Integer.parseInt(sortOrder.substring(i<<1,(i+1)<<1),16)-1;
    			allCities.setElementAt(old.elementAt(i),orderValue);
    		}
		}
		
		// region 2 drops two cities from the master list
		if(region == 2 ) {
			// Runs after the sort and matches by display name, not position, so it works on
			// whatever order the sort produced.
			removeCity(73);
			removeCity(125);
		}
		
		//Load config data:
		//Time zone, clock format (12 / 24 hour) and dst
		try {
			//Try to open the record store
			RecordStore rs = RecordStore.openRecordStore("timezone", true);
			// Record 1 holds the offset string, then the twelve-hour flag, then the DST flag;
			// these reads must stay in the order saveTimeZone writes them.
			try {
				//Check if we have just created the record store
				if (rs.getNumRecords() < 1) {
					//Nothing stored yet, keep the defaults
					rs.closeRecordStore();
				} else {
					//Record does exist, so read it
					ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
					DataInputStream dis = new DataInputStream(bais);
					//Read the time zone as a string
					gmtOffset = dis.readUTF();
					// A record shorter than expected ends in EOFException, an IOException, so
					// fields already read keep their new values and the catch closes the store.
					twelveHour = dis.readBoolean();
					dstEnabled = dis.readBoolean();

					//Clean up
					dis.close();
					bais.close();
					rs.closeRecordStore();
				}
			} catch (IOException e) {
			  e.printStackTrace();
			  // Left open, the store could not be deleted by saveTimeZone.
			  rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		  e.printStackTrace();
		}
		// Runs after the sort and removals so stored codes are matched against the final
		// allCities. With the open above, it also creates both stores on first run, which the save
		// methods need because deleteRecordStore throws for a store that does not exist.
		loadSelectedCities();
		
		timer = new Timer();
		// ClockTickTask receives this MIDlet; it first runs after 100 ms and then every 10000 ms
		// on the Timer's own thread, not the UI thread.
		timer.schedule(new ClockTickTask(this), 100, 10000);
		splashCanvas=new SplashCanvas(this);
		display = Display.getDisplay(this);
		// The splash becomes current before the clock canvas is even built, so it is what the user
		// sees at start.
		display.setCurrent(splashCanvas);
		clockScreen = new ClockCanvas(this);
		clockScreen.refresh(); //make clock paint once
	}
	public void startApp() {
		// The splash was made current before the MIDlet started; paint it now that it has.
		splashCanvas.repaint();
	}
	/**
	 * Nothing is released on pause, and the timer keeps its schedule.
	 */
	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional) {
		// Writes the selection and the settings one last time before reporting the MIDlet as
		// destroyed.
		saveSelectedCities();
		saveTimeZone();
		notifyDestroyed();
	}
	/**
	 * Removes a city from the allCities vector
	 * @param id_city_name id from the strings
	 */
	private void removeCity(int id_city_name) {
		// Linear scan comparing each name label with the localized string for the id. Only the
		// first match is removed, and a name with no match leaves the list unchanged. Returning
		// right after removal keeps the loop from indexing past the now shorter vector, since
		// count is not updated.
		int count=this.allCities.size();
		TimeZoneEntry city;
		
		for(int i=0; i<count; i++) {
			city = (TimeZoneEntry)this.allCities.elementAt(i);
			if(city.getNameLabel().equals(Strings.get(id_city_name))) {
				this.allCities.removeElementAt(i);
				return;
			}
		}
	}
	
	//Getter for gmtOffset
	public final String getGmtOffset() {
		return this.gmtOffset;
	}
	
	/**
	 * Returns the live vector, not a copy, so a screen that changes it changes the MIDlet's list.
	 */
	public final Vector getAllCities() {
		return this.allCities;
	}
	
	/**
	 * Also the live vector; its four slots are what the "cities" record stores.
	 */
	public final Vector getSelectedCities() {
		return this.selectedCities;
	}	
	
	public final void showClock() {
		display.setCurrent(clockScreen);
	}
	
	/**
	 * A new CityList is built on every open and handed the slot last edited, or -1.
	 */
	public final void showCityPicker() {
		if(cityPicker!=null) {
			cityPicker=null;
		}
		cityPicker=new CityList(this,selectedSlot);
		display.setCurrent(cityPicker);
	}
	
	/**
	 * Returns to menuScreen, so the picker must have been reached from the menu. It then clears
	 * the edited slot and saves the selection.
	 */
	public final void finishCityPicker() {
		display.setCurrent(menuScreen);
		cityPicker=null;
		selectedSlot=-1;
		saveSelectedCities();
	}
	
	/**
	 * The index goes to ZoneSelectList. Its close counterpart always returns to cityPicker,
	 * whichever screen is passed here.
	 */
	public final void showCitySelectScreen(int index, Displayable screen) {
		citySelectScreen = new ZoneSelectList(this,index);
		display.setCurrent(citySelectScreen);
	}
	
	public final void closeCitySelectScreen() {
		display.setCurrent(cityPicker);
		citySelectScreen = null;
	}
	
	public final void showMenu() {
		// A new MainMenu is made on every open and dropped by closeMenu; the close paths of the
		// other screens switch back to this reference.
		menuScreen = new MainMenu(this);
		display.setCurrent(menuScreen);
	}
	
	public final void closeMenu() {
		display.setCurrent(clockScreen);
		menuScreen = null;
	}
	
	public final void showOptions() {
		if(optionsScreen!=null) {
			optionsScreen = null;
		}
		// Rebuilt on each open; closeOptions or showFormatAlert drops it.
		optionsScreen = new ClockFormatList(this);
		display.setCurrent(optionsScreen);
	}
	
	public final void closeOptions() {
		display.setCurrent(menuScreen);
		optionsScreen=null;
	}
	
	/**
	 * formatBase 12 selects the 12-hour clock; any other value, for example 24, selects 24-hour.
	 * The flag is saved at once together with the offset.
	 */
	public final void showFormatAlert(int formatBase) {
		String title = Strings.get(158);
		String txt;
		
		if(formatBase==12) {
			twelveHour = true;
			txt=Strings.get(143);
		} else {
			twelveHour = false;
			txt=Strings.get(145);
		}
		
		Alert myAlert = new Alert(title,txt,null,AlertType.CONFIRMATION);
		myAlert.setTimeout(1500);
		// The alert stays for 1500 ms and then gives way to menuScreen, so no separate close call
		// is needed after a format choice.
		display.setCurrent(myAlert,menuScreen);
		optionsScreen = null;
		
		saveTimeZone();
	}
	
	public final void showTimeZoneScreen() {
		if(timeZoneScreen!=null) {
			timeZoneScreen = null;
		}		
		// Closed by closeTimeZoneScreen, or by applyCity after a choice; both end on menuScreen.
		timeZoneScreen = new ZonePickerList(this);
		display.setCurrent(timeZoneScreen);
	}
	
	public final void closeTimeZoneScreen() {
		display.setCurrent(menuScreen);
		timeZoneScreen = null;
	}
	
	/**
	 * Takes both the offset and the DST flag from the chosen entry. isDstNow is read once here, so
	 * the saved flag reflects the moment of choice until the next apply.
	 */
	public final void applyCity(TimeZoneEntry item) {
		String title = Strings.get(158);
		// The message is string 163 with the entry's name label as its single argument.
		String txt=Strings.get(163,new String[] {item.getNameLabel()});
		this.gmtOffset=item.getUtcOffset();
		this.dstEnabled=item.isDstNow();
		
		Alert myAlert = new Alert(title,txt,null,AlertType.CONFIRMATION);
		myAlert.setTimeout(1500);
		display.setCurrent(myAlert,menuScreen);
		timeZoneScreen = null;
		
		saveTimeZone();
	}
	
	public final void showHelp() {
		if(helpScreen!=null) {
			helpScreen = null;
		}
		// closeHelp returns to menuScreen and drops the form.
		helpScreen = new AboutForm(this);
		display.setCurrent(helpScreen);
	}
	
	public final void closeHelp() {
		display.setCurrent(menuScreen);
		helpScreen = null;
	}
	
	public final void showCityDetail(TimeZoneEntry item, Displayable callback) {
		if(cityDetailScreen!=null) {
			cityDetailScreen = null;
		}
		// The given screen goes to ZoneDetailForm; restoreScreen switches to whatever screen it
		// receives and drops the detail form.
		cityDetailScreen = new ZoneDetailForm(this,item,callback);
		display.setCurrent(cityDetailScreen);
	}	
	
	public final void restoreScreen(Displayable prevScreen) {
		display.setCurrent(prevScreen);
		cityDetailScreen=null;
	}
	
	/**
	 * Set by showFormatAlert or by the stored record; read by the screens through this getter.
	 */
	public final boolean isTwelveHour() {
		return this.twelveHour;
	}	
	
	/**
	 * Set by applyCity or by the stored record.
	 */
	public final boolean isDstEnabled() {
		return this.dstEnabled;
	}	
	
	public final void setSelectedCity(TimeZoneEntry city, int slot) {
		// Slots outside 0 to 4 are ignored. After the replacement it records the slot, rebuilds
		// the picker with it, and then saves the selection.
		if(slot >=0 && slot <=4) {
			selectedCities.setElementAt(city,slot);
			selectedSlot = slot;
			showCityPicker();
			saveSelectedCities();
		}
	}
	
	/**
	 * The stored record holds one UTF city code per slot; each code puts the master entry with
	 * that code into its slot.
	 */
	private void loadSelectedCities() { 
		try {
			//Try to open the record store
			RecordStore rs = RecordStore.openRecordStore("cities", true);
			try {
				//Check if we have just created the record store
				if (rs.getNumRecords() < 1) {
					//Nothing stored yet, keep the default cities
					rs.closeRecordStore();
					// This early return skips the shared close after the try, so the store is
					// closed here first.
					return;
				} else {
					//Record does exist, so read it
					ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
					DataInputStream dis = new DataInputStream(bais);

					//Read the code of each selected city and look it up in allCities
					int i,j;
					int length=allCities.size();
					boolean found;
	    			String code ="";
	    			TimeZoneEntry city;
	    			
	    			// Always reads four codes. A record with fewer ends in EOFException, leaving
	    			// earlier slots replaced and later ones at their defaults.
	    			for(i=0;i<4;i++) {
	    				found=false;
	    				code=dis.readUTF();
	    				
	    				// Stops at the first match. A code absent from allCities, such as that of
	    				// an entry removed by removeCity, leaves the slot's default entry in
	    				// place.
	    				for(j=0;j<length && found==false;j++) {
	    					city=(TimeZoneEntry) allCities.elementAt(j);
	    					if(code.equals(city.getCityCode())) {
	    						selectedCities.setElementAt(city,i);
	    						found=true;
	    					}
	    				}
	    			}
	    			
					//Clean up
					dis.close();
					bais.close();
				}
			} catch (IOException e) {
			  e.printStackTrace();
			}
			//Now close the record store
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on this MIDlet so two saves cannot interleave their delete, reopen and add
	 * steps. Deleting first leaves a single record, which in a new store gets ID 1, the ID the
	 * constructor reads. The store must exist and be closed, or the delete throws and nothing is
	 * written.
	 */
	private synchronized void saveTimeZone() {
		try {
			//Delete the existing record store (ready to add the new one in its place)
			RecordStore.deleteRecordStore("timezone");

			//Open a new one and add the current timezone info into it
			RecordStore rs = RecordStore.openRecordStore("timezone", true);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				//Write the timezone selected as a string
				dos.writeUTF(this.gmtOffset);
				// The field order here must match the read order in the constructor.
				dos.writeBoolean(this.twelveHour);
				dos.writeBoolean(this.dstEnabled);

				//Write current details to the RMS
				byte[] info = baos.toByteArray();

				rs.addRecord(info, 0, info.length);

				//Clean up
				dos.close();
				baos.close();
			} catch (IOException e) {
			  e.printStackTrace();
			}

			//Now close the record store
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		  e.printStackTrace();
		} 
	}
	
	private synchronized void saveSelectedCities() {
		try {
			//Delete the existing record store (ready to add the new one in its place)
			RecordStore.deleteRecordStore("cities");

			//Open a new one and add the codes of the selected cities into it
			RecordStore rs = RecordStore.openRecordStore("cities", true);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				//Write the code of every selected city
				int i;
				// Writes size() codes, one per slot, in slot order; the loader reads back exactly
				// four and assigns them by position.
				int count=selectedCities.size();

				for(i=0;i<count;i++) {
					dos.writeUTF(((TimeZoneEntry)selectedCities.elementAt(i)).getCityCode());
				}

				//Write current details to the RMS
				byte[] info = baos.toByteArray();
				rs.addRecord(info, 0, info.length);
				dos.close(); //finished with this
				baos.close();
			} catch (IOException e) {
			  e.printStackTrace();
			}
			//Now close the record store
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		  e.printStackTrace();
		} 
	}
	
	/**
	 * Forwards to ClockCanvas.refresh, the same call the constructor makes once right after
	 * building the canvas.
	 */
	public final void refreshClock() {
		// clockScreen is assigned only near the end of the constructor, after the timer has
		// been scheduled.
		if(clockScreen != null) {
			clockScreen.refresh();
		}
	}
}
