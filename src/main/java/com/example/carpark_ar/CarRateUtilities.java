/*
 * Downloads car park rate XML for one car park and sorts its day-type entries into car, motorcycle
 * and heavy vehicle rate lists. The background task builds the URL by appending the car park
 * number to a base URL and walks the XML with a pull parser. It fills one rate object per DayType
 * element and adds it to the list chosen by the latest vehtypeid value. It then copies the lists,
 * the special rate text and the error flag into ShowMapMain's static fields. All state is static,
 * so each run overwrites the previous result and concurrent tasks share the same fields.
 */
package com.example.carpark_ar;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import com.example.mapservices.ShowMapMain;
import com.example.mapservices.model.CarparkRate;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CarRateUtilities {
	/**
	 * The static result lists are replaced with fresh lists at the start of each run, so a reader
	 * holding an old reference keeps the old data.
	 */
	public static ArrayList<CarparkRate> carRateList = new ArrayList<CarparkRate>();
	public static ArrayList<CarparkRate> motorcycleRateList = new ArrayList<CarparkRate>();
	public static ArrayList<CarparkRate> heavyVehicleRateList = new ArrayList<CarparkRate>();
	public static String specialRate = "";
	public static String serverDate = "";
	public static String serverTime = "";
	/**
	 * Set from errCode. It keeps its previous value when a response has no errCode element.
	 */
	public static boolean carparkError = false;
	static String cpkNo;

	/**
	 * Expects params[0] as the car park number and params[1] as the base URL; for example, ("A12",
	 * base) requests base + "A12". With fewer than two params, the index error is caught by the
	 * generic catch, and empty lists are still published.
	 */
	public static class AsyncCarparkRate extends AsyncTask<String, Void, Void>{
		XmlPullParser parser;
		InputStream stream;
		String markerClicked = "";
		String url = "";

		protected Void doInBackground(String... params) {
			carRateList = new ArrayList<CarparkRate>();
			motorcycleRateList = new ArrayList<CarparkRate>();
			heavyVehicleRateList = new ArrayList<CarparkRate>();
			try {
				/** Handling XML */
				markerClicked = params[0];
				url = params[1];
				String rateUrl = url + markerClicked;

				cpkNo = markerClicked;
				
				stream = NewFunctionXML.loadXmlFromNetwork(rateUrl);
				parser = NewFunctionXML.parse(stream);

				int eventType;
				eventType = parser.getEventType();
				CarparkRate carparkRate = new CarparkRate();
				String vehType = "";
				String tagName = "";
				String text = "";
				// specialRate is cleared on each run, so a response without a special element
				// leaves it empty. serverDate and serverTime are not cleared.
				specialRate = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName returns null for TEXT events, but the name is compared only in the
					// START_TAG and END_TAG cases.
					tagName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("DayType")) {
							// Each DayType element starts a new rate object, so fields from the
							// previous day type do not carry over.
							carparkRate = new CarparkRate();
						}
						break;
					case XmlPullParser.TEXT:
						// The text is HTML-escaped and then decoded twice. The first fromHtml
						// undoes the escaping, and the second decodes entities that were already
						// in the text. For example, "A &amp; B" is escaped to "A &amp;amp; B",
						// then becomes "A &amp; B" and finally "A & B".
						text = Html.fromHtml(
								Html.fromHtml(
										TextUtils.htmlEncode(parser.getText()))
										.toString()).toString();
						break;
					case XmlPullParser.END_TAG:
						// vehtypeid empties that vehicle's list and records the type, and later
						// DayType elements are appended to it until the next vehtypeid. A repeated
						// type therefore drops the earlier entries for that type.
						if (tagName.equalsIgnoreCase("vehtypeid")) {
							if (text.equalsIgnoreCase("C")) {
								carRateList = new ArrayList<CarparkRate>();
							} else if (text.equalsIgnoreCase("M")) {
								motorcycleRateList = new ArrayList<CarparkRate>();
							} else if (text.equalsIgnoreCase("H")) {
								heavyVehicleRateList = new ArrayList<CarparkRate>();
							}

							vehType = text;
						}
						if (tagName.equalsIgnoreCase("errCode")) {
							// "01" marks an error; any other code clears the flag.
							if(text.equalsIgnoreCase("01")){
								carparkError = true;
							} else {
								carparkError = false;
							}
						}
						if (tagName.equalsIgnoreCase("special")) {
							specialRate = text;
						} else if (tagName.equalsIgnoreCase("serverdate")) {
							serverDate = text;
						} else if (tagName.equalsIgnoreCase("servertime")) {
							serverTime = text;
						}
						if(tagName.equalsIgnoreCase("daytypeid")){
							carparkRate.setDayType(text);
						} else if(tagName.equalsIgnoreCase("starttime")){
							carparkRate.setStartTime(text);
						} else if(tagName.equalsIgnoreCase("endtime")){
							carparkRate.setEndTime(text);
						} else if(tagName.equalsIgnoreCase("time")){
							// A range covering the whole day is shown as "All day".
							if(text.equalsIgnoreCase("12:00am to 11:59pm")){
								text = "All day";
							}
							carparkRate.setTimeRange(text);
						} else if(tagName.equalsIgnoreCase("normalrate")){
							carparkRate.setRate(text);
						} else if(tagName.equalsIgnoreCase("normalunit")){
							// For example, "$0.60 per 30 mins" becomes "$0.60 / 30 mins".
							carparkRate.setUnitDuration(text.replace("per", "/"));
						} else if(tagName.equalsIgnoreCase("specialrate1")){
							carparkRate.setSpecialRate1(text);
						} else if(tagName.equalsIgnoreCase("specialunit1")){
							carparkRate.setSpecialDuration1(text);
						} else if(tagName.equalsIgnoreCase("specialrate2")){
							carparkRate.setSpecialRate2(text);
						} else if(tagName.equalsIgnoreCase("specialunit2")){
							carparkRate.setSpecialDuration2(text);
						} else if(tagName.equalsIgnoreCase("specialrate3")){
							carparkRate.setSpecialRate3(text);
						} else if(tagName.equalsIgnoreCase("specialunit3")){
							carparkRate.setSpecialDuration3(text);
						}
						// The DayType closing tag comes after its child tags, so the object is
						// complete when it is added. If the vehicle type is unknown or not yet
						// set, the object is discarded.
						if (tagName.equalsIgnoreCase("DayType")) {
							if (vehType.equalsIgnoreCase("C")) {
								carRateList.add(carparkRate);
							} else if (vehType.equalsIgnoreCase("M")) {
								motorcycleRateList.add(carparkRate);
							} else if (vehType.equalsIgnoreCase("H")) {
								heavyVehicleRateList.add(carparkRate);
							}
						}
						break;

					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException ex) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
			} catch (IOException ex) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
			}catch (Exception ex) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
			} finally {
				// The stream is closed whatever the parse outcome; it is null when the download
				// produced nothing.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ex) {
						LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
					}
				}
			}
			// The rates screen (mapservices.CarparkRateInformation) reads ShowMapMain's rate store.
			ShowMapMain.carRateList = carRateList;
			// This runs even after a failed download or parse, in which case ShowMapMain receives
			// empty lists.
			ShowMapMain.motorcycleRateList = motorcycleRateList;
			ShowMapMain.heavyVehicleRateList = heavyVehicleRateList;
			ShowMapMain.specialRate = specialRate;
			ShowMapMain.carparkError = carparkError;
			// Returns nothing; results reach callers only through the static fields.
			return null;
		}
	}
}
