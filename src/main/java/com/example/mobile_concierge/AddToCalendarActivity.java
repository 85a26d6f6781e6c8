/*
 * Schedules an appointment into one of the device's calendars and lists the documents it needs.
 * onCreate reads the appointment XML asset through retrieveAppointments and parseXML, stores a
 * document row for each parsed document, and wires buttons to the documents list, the next screen
 * and addToCalendar. addToCalendar either updates the event already saved in DataSource for
 * appointNo, or checks READ_CALENDAR and shows a calendar chooser whose pick reaches the second
 * addToCalendar overload. Both insert paths save the new event id and calendar id, so later taps
 * take the updateEvent path. Permission results only set the two boolean flags that these paths
 * read.
 */
package com.example.mobile_concierge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.example.mobile_concierge.datalayer.DataSource;
import com.example.mobile_concierge.model.CalendarEvent;
import com.example.mobile_concierge.model.DocumentList;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddToCalendarActivity extends AppCompatActivity {
	
	/**
	 * Fixed appointment key for the document rows, the event title and every DataSource read and
	 * write in this class, while parseXML tags its entries with the numbers read from the XML
	 * instead.
	 */
	public final String appointNo = "12345H14";

	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult matches on them to
	 * decide which flag to set.
	 */
	private static final int REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR = 101;
	private static final int REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR = 102;

	Context applicationContext;
	DatePicker datePicker;
	TimePicker timePicker;
	DataSource dataSource;

	/**
	 * Filled at the end of onCreate with appointNo and the pickers' date and time as text.
	 */
	CalendarEvent calendarEventValues = new CalendarEvent();
	/**
	 * Filled by parseXML with one entry per document element; its size sets how many document rows
	 * onCreate stores.
	 */
	ArrayList<DocumentList> docLists = new ArrayList<DocumentList>();
	/**
	 * Static, so the parsed appointment list outlives this activity instance; each parse replaces
	 * it.
	 */
	public static ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
	/**
	 * Cached permission state: the add and update paths and onRequestPermissionsResult set it
	 * true, and only a denied request sets it back to false.
	 */
	boolean permissionReadCalendarGranted = false;
	boolean permissionWriteCalendar = false;

	/**
	 * OnCreate for AddToCalendarActivity
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_calendar);
		TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

		// backgroundColor for title
		// set actionbar title with Cabin-Bold font

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(this.getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

		SpannableString actionBarTitle = new SpannableString("Mobile Concierge");
		// The span runs from 0 to the full length, so every character of the title uses the
		// Cabin-Bold face.
		actionBarTitle.setSpan(new TypeFace(getApplicationContext(),"fonts/Cabin-Bold.ttf"),0,actionBarTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(actionBarTitle);

		// Kept for addToCalendar, which takes its ContentResolver from the application context.
		applicationContext = getApplicationContext();
		( (TextView) findViewById(R.id.step1) ).setPaintFlags( ( (TextView) findViewById(R.id.step1) ).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

		datePicker = (DatePicker) findViewById(R.id.dateText);
		timePicker = (TimePicker) findViewById(R.id.timeText);
		// Shared DataSource from getInstance; it holds the document rows and the saved calendar
		// event for each appointment.
		dataSource = DataSource.getInstance(this);

		// set data into the event location
		( ( TextView ) findViewById(R.id.locationText) ).setText(
				getResources().getString(R.string.hdb_office) + "\n" +
						getResources().getString(R.string.first_storey) );

		// add document list into the database
		DocumentList docLists = new DocumentList();
		// The loop below reads this.docLists, the field, not the local DocumentList declared just
		// above.
		ArrayList<DocumentList> documentList = new ArrayList<DocumentList>();
		
		// Must run before the loop because it fills this.docLists; with no parsed documents the
		// loop adds nothing and an empty list goes to addDocumentList.
		retrieveAppointments();
		// Only the count of parsed documents is used: three parsed documents give rows named
		// Document 1 to Document 3, each unchecked ("N") under appointNo.
		for (int j=0; j<this.docLists.size(); j++) {
			DocumentList docList = new DocumentList();
			docList.setAppointNumber(appointNo);
			docList.setChecked("N");
			docList.setDocument("Document " + (j+1));
			documentList.add(docList);
		}
		dataSource.addDocumentList(documentList);

		// click on documents required
		findViewById(R.id.documents).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ListDocumentsActivity.class);
				// ListDocumentsActivity receives the key under which the rows were just stored.
				intent.putExtra("appointment_number", appointNo);
				startActivity(intent);
			}
		});

		// click next button to proceed to next screen
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), GettingThereActivity.class);
				startActivity(intent);				
			}
		});

		findViewById( R.id.addCalendar ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Passes the activity itself rather than applicationContext, because the chooser
				// dialog is built and shown from this context.
				addToCalendar( AddToCalendarActivity.this );
			}
		});
		
		// Set calendarEventValues with the date and time for appointment
		Calendar calendar = Calendar.getInstance();
		// The pickers are read right after the layout is inflated, so the value stored is their
		// initial date and time, not a later user choice.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		
		// Pattern gives the day without padding, the short month name, a four-digit year and
		// 24-hour time, in the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy HH:mm");
		calendarEventValues.setAppointNumber(appointNo);
		calendarEventValues.setAppointmentDate(formatter.format(calendar.getTime()).toString());
	}

	/**
	 * Override method for onConfigurationChanged (screen orientation) 
	 *
	 * @param newConfig
	 */
	@Override
  public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
  
 	/*********************************************************************************************************
		*  Function: addToCalendar
		*  Description : Add event into user's existing calendar account
		*							 1. Get event start and end time
		*              2. Check whether event exists in database
		*              3. Connect to user's calendar and insert event depending on 
		*                 existing or not
		*********************************************************************************************************/
	private void addToCalendar( Context ctx ) {

		// Resolver from applicationContext; it is also handed to the chooser listener for the
		// later insert.
		ContentResolver cr = applicationContext.getContentResolver();
	
		// get the appointment start datetime
		Calendar cal1 = Calendar.getInstance();
		// Start is the picker date and time; end is the same time one day later, so each event
		// spans 24 hours.
		cal1.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		long startMillis = cal1.getTimeInMillis();

		// for next day
		Calendar cal = Calendar.getInstance();
		// Adding 1 to the day relies on Calendar rolling over: day 31 of a 31-day month plus one
		// becomes day 1 of the next month, and the last day of the year moves into the next year.
		cal.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth() + 1, timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		
		long endMillis = cal.getTimeInMillis();
    
		// A non-zero count means an earlier insert saved an event id for appointNo, so that event
		// is updated instead of asking for a calendar again.
		int updcount = dataSource.countCalendarEvent(appointNo);
		if (updcount != 0) {
			updateEvent(dataSource.getCalendarEvent(appointNo));
		} else {

			// Runtime permission applies from API 23 (M); below that the install-time grant is
			// enough, so the flag is set directly.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.READ_CALENDAR )
						!= PackageManager.PERMISSION_GRANTED ) {
					// The request is asynchronous and leaves the flag unchanged for this call, so
					// when it is false no chooser opens and the user has to tap again after
					// granting.
					ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.READ_CALENDAR },
							REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR );
				} else {
					permissionReadCalendarGranted = true;
				}
			} else {
				permissionReadCalendarGranted = true;
			}

			//create handle for the Calendar table
			String[] cal_projection=new String[]{ "_id", "calendar_displayName" };
			Uri uri= CalendarContract.Calendars.CONTENT_URI;
			String selection=null;
			String[] selectionArgs=null;
			final Cursor calCursor;
			if( permissionReadCalendarGranted ) {
				calCursor = cr.query( uri, cal_projection, selection, selectionArgs, null );
			} else {
				calCursor = null;
			}

			// A null cursor or a missing read grant skips the chooser without any message.
			if( null != calCursor && permissionReadCalendarGranted ) {
				//fetch rows until the last one
				if(calCursor.moveToFirst()){
					final String[] cal_names = new String[calCursor.getCount()];
					final int[] cal_ids = new int[calCursor.getCount()];
					// The arrays are filled in cursor order, so item i in the dialog maps to
					// cal_ids[i], the index the listener uses.
					for(int i = 0; i < cal_names.length; i++){
						cal_ids[i] = calCursor.getInt(0);
						cal_names[i] = calCursor.getString(1);
						calCursor.moveToNext();
					}

					// Wrapping the context with a light dialog theme styles the AlertDialog
					// independently of the activity theme.
					ctx = new ContextThemeWrapper( ctx, R.style.Theme_AppCompat_Light_Dialog );
					AlertDialog.Builder adb = new AlertDialog.Builder( ctx );

					// Set CharSequence list item to the dialog
					adb.setSingleChoiceItems( cal_names, -1, new AddToCalendarOnClickListener( this, cal_ids, startMillis, endMillis, cr ) );
				    
					// create the alert dialog with the single choice list items in it
					AlertDialog ad = adb.create();
					// display the alert dialog
					ad.show();
				}
				//close the cursor that was obtained
				calCursor.close();
			}
		} 
	}

	/**
	 * A calendar was picked in the chooser (AddToCalendarOnClickListener): inserts the event and its
	 * reminder into that calendar and records the event id under the appointment.
	 */
	void addToCalendar( int[] cal_ids, long startMillis, long endMillis, ContentResolver cr, DialogInterface dialog, int which ) {
				      // Raw column names are used here; updateEvent writes the same columns
				      // through the CalendarContract constants.
				      ContentValues cv = new ContentValues();
							
						  // Insert appointment details into CalendarEvent table
				      cv.put("calendar_id", cal_ids[which]); //Use which parse the calendar_id of the calendar that was selected
				      cv.put("title", "MobileConciergeTest " + appointNo);
				      cv.put("dtstart", startMillis); 						      
				      cv.put("hasAlarm", 1); //0 for false, 1 for true
				      cv.put("dtend", endMillis);
				      // Device default zone id, the same zone Calendar.getInstance used when
				      // computing the millis.
				      cv.put("eventTimezone", TimeZone.getDefault().getID()); 
				      Uri retUri = null;

							// Same check as the read path: if the request is raised now, no insert
							// happens, the dialog still closes below, and the user has to add
							// again once granted.
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
								if( ActivityCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.WRITE_CALENDAR )
										!= PackageManager.PERMISSION_GRANTED ) {
									ActivityCompat.requestPermissions( AddToCalendarActivity.this,
											new String[]{ Manifest.permission.WRITE_CALENDAR },
											REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR );
								} else {
									permissionWriteCalendar = true;
								}
							} else {
								permissionWriteCalendar = true;
							}

				      if( permissionWriteCalendar ) {
								retUri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
							}

							// retUri is null when the insert was skipped or the provider returned
							// nothing; then no reminder or local record is written.
							if( null != retUri ) {

					      // get the event ID that is the last element in the Uri
					      long eventID = Long.parseLong( retUri.getLastPathSegment() );
					        
					      // Insert reminder alarm
					      ContentValues alarms = new ContentValues();
					      alarms.put( CalendarContract.Reminders.EVENT_ID, eventID);
					      alarms.put( CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					      // Alert 15 minutes before dtstart.
					      alarms.put( CalendarContract.Reminders.MINUTES, 15);
								
					      //Calendar Reminders content provider
					      if( permissionWriteCalendar ) {
						      cr.insert(CalendarContract.Reminders.CONTENT_URI, alarms);
					      }

								// Saving the event id under appointNo is what sends the next tap
								// down the update path; the picked calendar is where it re-creates
								// a deleted event.
								CalendarEvent tmpCalEvent = new CalendarEvent();
					      tmpCalEvent.setAppointNumber(appointNo);
					      tmpCalEvent.setEventId(eventID);
					      tmpCalEvent.setCalendarid(cal_ids[which]);
					      dataSource.updateCalendarEvent(tmpCalEvent);
							}

							//close the dialog after picking a calendar
				      dialog.cancel();
	}

	/**
	 * Only records the outcome in the flags; it does not resume the add or update that triggered
	 * the request.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		// An empty result array means the request was interrupted, so neither flag changes.
		if( grantResults.length == 0 ) {
			return;
		}

		if( requestCode == REQUEST_PERMISSIONS_REQUEST_READ_CALENDAR ) {

			if( grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
				permissionReadCalendarGranted = true;
			} else {

				// When the system will not show a rationale, typically after the user chose not to
				// be asked again, the app's settings page opens so the permission can be granted
				// there.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]) ) {
					startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", getPackageName(), null)));

					permissionReadCalendarGranted = false;
				} else {
					permissionReadCalendarGranted = false;
				}
			}
		} else if( requestCode == REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR ) {

			if( grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
				permissionWriteCalendar = true;
			} else {

				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]) ) {
					startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", getPackageName(), null)));

					permissionWriteCalendar = false;
				} else {
					permissionWriteCalendar = false;
				}
			}
		}
	}

	/*********************************************************************************************************
	 *  Function: updateEvent
	 *  Description : Update existing event that was added earlier
	 *               1. Check if event in existing calendar is deleted, then create new event
	 *               2. Update existing event in calendar
	 *********************************************************************************************************/	

	public void updateEvent(CalendarEvent calEvent) {
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		Uri updateUri = null;
				
		//dtstart, dtend, hasAlarm in interger format
		Calendar cal1 = Calendar.getInstance();
		// Start and end are recomputed from the pickers as in addToCalendar, so an update moves
		// the event to the current picker values.
		cal1.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		long startMillis = cal1.getTimeInMillis();
		Calendar cal = Calendar.getInstance();
		cal.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth() + 1, timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		long endMillis = cal.getTimeInMillis();

		values.put(CalendarContract.Events.TITLE, "MobileConciergeTest " + appointNo);
    values.put(CalendarContract.Events.DTSTART, startMillis);
    values.put(CalendarContract.Events.HAS_ALARM, 1); //0 for false, 1 for true
    values.put(CalendarContract.Events.DTEND, endMillis);
    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); 
				    
	  // Targets the event by the id saved in DataSource by the last insert.
	  updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEvent.getEventId());

	  int rows = cr.update( updateUri, values, null, null );						
		// Zero rows means no event with that id exists any more, for example after deletion in a
		// calendar app, so a new one is inserted into the calendar saved with the record.
		if (rows == 0) {
		  // create new event
      ContentValues cv = new ContentValues();
      cv.put(CalendarContract.Events.CALENDAR_ID, calEvent.getCalendarid()); //Use selected calendar
      // Uses the stored appointment number; it equals appointNo for records saved by this
      // activity.
      cv.put(CalendarContract.Events.TITLE, "MobileConciergeTest " + calEvent.getAppointNumber());
      cv.put(CalendarContract.Events.DTSTART, startMillis);
      cv.put(CalendarContract.Events.HAS_ALARM, 1); //0 for false, 1 for true
      cv.put(CalendarContract.Events.DTEND, endMillis);
      cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				if ( ActivityCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.WRITE_CALENDAR )
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions( this,
							new String[] { Manifest.permission.WRITE_CALENDAR },
							REQUEST_PERMISSIONS_REQUEST_WRITE_CALENDAR );
				} else {
					permissionWriteCalendar = true;
				}
			} else {
				permissionWriteCalendar = true;
			}

			Uri retUri = null;
			if( permissionWriteCalendar ) {
				retUri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
			}

			if (retUri != null) {
  					      
	        // get the event ID that is the last element in the Uri
	      long eventID = Long.parseLong(retUri.getLastPathSegment());
	        
	      // reminder alarm values for the new event
			  ContentValues alarms = new ContentValues();
			  alarms.put(CalendarContract.Reminders.EVENT_ID, eventID);
			  alarms.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			  alarms.put(CalendarContract.Reminders.MINUTES, 15);
			  // Not guarded by the flag, but a non-null retUri already means the write grant
			  // allowed the event insert.
			  cr.insert(CalendarContract.Reminders.CONTENT_URI, alarms);
				
        CalendarEvent tmpCalEvent = new CalendarEvent();
        tmpCalEvent.setAppointNumber(appointNo);
        tmpCalEvent.setEventId(eventID);
        tmpCalEvent.setCalendarid(calEvent.getCalendarid());
        // Replaces the stored event id with the new one, so the next tap updates this event
        // instead of creating another.
        dataSource.updateCalendarEvent(tmpCalEvent);
		  }
		}
	}
		
	/*********************************************************************************************************
		*  Function: retrieveAppointments
		*  Description : Read the appointment details XML from the assets and parse it
		*********************************************************************************************************/
	public void retrieveAppointments() {
		// Declared outside the try so finally can close it whether parsing succeeds or throws.
		InputStream is = null;
		try {
			// extract the data from the xml file
	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    XmlPullParser parser = factory.newPullParser();
	    is = getApplicationContext().getAssets().open("appointment_details.xml");
	    // Namespace processing is off, so getName returns the plain tag names that parseXML
	    // compares.
	    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser work it out from the stream itself.
			parser.setInput(is, null);
			
			parseXML(parser);
			
		} catch (XmlPullParserException e) {
			// Parse failures are only logged; docLists keeps whatever was added before the
			// failure, and onCreate carries on with it.
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} finally {
			if( is != null ) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				}
			}
		}				
	}
	
	/**
	 * Parser state kept as fields: calEvent is the appointment being built and docList the last
	 * document read.
	 */
	CalendarEvent calEvent = new CalendarEvent();
	DocumentList docList = new DocumentList();
	
	public void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
  	// Walks the events in document order; each pass handles one event and then advances with
  	// next().
  	int eventType = parser.getEventType();
		String apptNo = "";
  	// events is replaced so each parse starts empty; docLists is not reset here.
  	events = new ArrayList<CalendarEvent>();

		while (eventType != XmlPullParser.END_DOCUMENT) {
		  String name = null;

			switch (eventType) {
				case XmlPullParser.START_DOCUMENT :
					events = new ArrayList<CalendarEvent>();
					break;
					
				case XmlPullParser.START_TAG : 
					name = parser.getName();
					
       		// When we reach each appointment instance
       		if (name.equalsIgnoreCase("appointment")) {
       			// Tag names are compared ignoring case; a new appointment starts a fresh event and
       			// clears apptNo so its documents are not tagged with the previous number.
       			calEvent = new CalendarEvent();
       			apptNo = "";
       		} else if (calEvent != null){
       			if (name.equalsIgnoreCase("apptNumber")) {
       				// nextText returns the element text and leaves the parser on that element's
       				// end tag, so the END_TAG case never sees apptNumber or document closing.
       				apptNo = parser.nextText();
       				calEvent.setAppointNumber(apptNo);
       			}
       			if (name.equalsIgnoreCase("document")) {
      					docList = new DocumentList();
       					// A document takes the apptNo read so far, so apptNumber must come before
       					// the documents within an appointment; otherwise they get the empty
       					// string.
       					docList.setAppointNumber(apptNo);
       					docList.setDocument(parser.nextText());
       					docLists.add(docList);
       			}
       		}
					
					break;					  
	      
        case XmlPullParser.END_TAG : 
          // reach end of appointment instance
          name = parser.getName(); 
          if (name.equalsIgnoreCase("appointment") && calEvent != null){ 
          	// Added on the closing tag, once all of the appointment's children have been read.
          	events.add(calEvent);
          } 
          break; 	        
	        
	      case XmlPullParser.TEXT : 
	        // reach text elements
	        break;	        
        }
          
			eventType = parser.next(); 
     } 	    
  }

	/**
	 * Override method for onOptionsItemSelected for menu bar
	 *
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The up arrow closes this screen and returns true to mark the item handled; other
			// items go to the superclass.
			case android.R.id.home:
				finish();
				break;
			default:
				 return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Override method for onBackPressed button
	 */
	@Override
	public void onBackPressed() {
		// finish runs first, and the default back handling follows.
		finish();
		super.onBackPressed();
	}
}
