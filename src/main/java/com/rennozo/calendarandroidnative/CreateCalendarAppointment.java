package com.rennozo.calendarandroidnative;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unity-facing calendar bridge. Every public method reports its result as a String: data, an event
 * id, or a status text such as "No Permissions" or "SDK level to low", so callers must check for
 * those texts before parsing.
 */
public class CreateCalendarAppointment extends UnityPlayerActivity {
    /**
     * Creates the shared instance on first call and reuses it afterwards. The constructor is
     * private, so this is the only way to obtain one.
     */
    public static CreateCalendarAppointment instance()
    {
        if(m_instance == null)
        {
            m_instance = new CreateCalendarAppointment();
        }
        return m_instance;
    }

    private static CreateCalendarAppointment m_instance;

    private  CreateCalendarAppointment() {

    }

    //Function is used to get the calendar accounts on the device
    //Needs SDK level 23 to run
    public String GetCalendarAccounts(Context c) {
        String returnstring = "";

        // Run query 0 = ID 1 = NAME 2 = DISPLAY_NAME 3 = TYPE 4 = ACCESS_LEVEL 5 = IS_PRIMARY
        String[] projection = new String[] {
                CalendarContract.Calendars._ID, //index 0
                CalendarContract.Calendars.ACCOUNT_NAME, //index 1
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,//index 2
                CalendarContract.Calendars.ACCOUNT_TYPE,//index 3
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, //index 4
                CalendarContract.Calendars.IS_PRIMARY//index 5
        };

        ContentResolver cr = c.getContentResolver();
        Uri cals = CalendarContract.Calendars.CONTENT_URI;

        // Submit the query and get a Cursor object back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if no permissions, request them and return error
            if (c.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // This branch runs when read permission is not granted. It asks for access and
                // returns at once, so the caller has to call again after the user answers.
                Log.i("GetCalendarAccounts", "No permissions");
                ((Activity) c).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);

                return "No Permissions";
            }

            // The selection keeps rows whose IS_PRIMARY is 0 or 1.
            Cursor cur = cr.query(cals, projection, "isPrimary = 1 OR isPrimary = 0", null, null);

            // Each calendar becomes "id~account~display name~type~access level~primary". Calendars
            // are joined with "|", so two rows give "a~b~c~d~e~f|g~h~i~j~k~l".
            if(cur.getCount() > 0)
            {
                cur.moveToFirst();
                for(int i = 0; i < cur.getCount(); i++) {
                    if (i == 0) {
                        // The first row has no leading separator. Every later row is prefixed with
                        // "|".
                        returnstring = cur.getInt(0) + "~" + cur.getString(1) + "~" + cur.getString(2) + "~" + cur.getString(3) + "~" + cur.getString(4)+ "~" + cur.getString(5);
                    } else {
                        returnstring = returnstring + "|" + cur.getInt(0) + "~" + cur.getString(1) + "~" + cur.getString(2) + "~" + cur.getString(3) + "~" + cur.getString(4) + "~" + cur.getString(5);
                    }

                    cur.moveToNext();
                }

                cur.close();
            }
            else
            {
                cur.close();
                Log.i("GetCalendarAccounts", "No Calendar Accounts");
                return "No Calendar Accounts";
            }
        }
        else {
            Log.i("GetCalendarAccounts", "SDK level to low");
            return "SDK level to low";
        }

        return returnstring;
    }

    //Function that is used to create or edit calendar events. Returns the id of the event as a string.
    //This method needs SDK level 24 to run
    public String CreateCalendarEvent(String Eventtitle, String Eventdescription, String start, String end, int accountID, String EventID, Context c) {

        // If either string fails to parse, the stack trace is printed and that date keeps the
        // current time.
        Date d = new Date();
        Date d2 = new Date();
        // Input is day-month-year with 24-hour time, read in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {
            d = sdf.parse(start);
            d2 = sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(d);
            long startDate = startTime.getTimeInMillis();
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(d2);
            long endDate = endTime.getTimeInMillis();
            // The device time zone id is stored with the event, matching the zone the input was
            // parsed in.
            String timezone = TimeZone.getDefault().getID();


            // An empty or null EventID inserts a new event. Any other value is parsed as a long and
            // updates that event instead, once both permissions are granted; until then the
            // permission checks below answer.
            if(EventID != null && !EventID.equals("")
                    && c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    && c.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
            {
               return ("" + EditCalendarEvent(Eventtitle, Eventdescription, startDate, endDate, timezone,accountID, Long.parseLong(EventID), c));
            }
            else
            {
                // Insert Event
                // Status 1 = confirmed
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startDate);
                values.put(CalendarContract.Events.DTEND, endDate);
                values.put(CalendarContract.Events.TITLE, "" + Eventtitle);
                values.put(CalendarContract.Events.DESCRIPTION, "" + Eventdescription);
                values.put(CalendarContract.Events.CALENDAR_ID, accountID);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "" + timezone);
                values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

                // Entered only when both permissions are missing. It requests both and returns
                // without inserting.
                if (c.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                        && c.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("CreateCalendarEvent", "No permissions");

                    ((Activity) c).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
                    return "No Permissions";
                } else if (c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        && c.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    // The insert runs only when both read and write are granted.
                    Uri uri = c.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                    // The provider returns the new event's URI, or null when it rejects the insert.
                    // Its last path segment is the numeric event id handed back to the caller.
                    if (uri == null) return "Something went wrong";
                    long eventID = Long.parseLong(uri.getLastPathSegment());

                    return ("" + eventID);
                } else {
                    // Reached when exactly one of the two permissions is granted.
                    Log.i("CreateCalendarEvent", "Something went wrong");
                    return "Something went wrong";
                }
            }
        }
        else {
            Log.i("CreateCalendarEvent", "SDK level to low");
            return "SDK level to low";
        }
    }

    //Function used to edit an existing event
    private long EditCalendarEvent(String Eventtitle, String Eventdescription, long start, long end, String timezone, int accountID, long EventID, Context c)
    {
        //Returns the ID of the event

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.TITLE, "" + Eventtitle);
        values.put(CalendarContract.Events.DESCRIPTION, "" + Eventdescription);
        values.put(CalendarContract.Events.CALENDAR_ID, accountID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "" + timezone);
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

        // Overwrites all seven fields of the event with this id, including the calendar it belongs
        // to.
        Uri updateUri =  ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, EventID);

        c.getContentResolver().update(updateUri, values, null, null);

        // Always returns the given id. The number of updated rows is not read.
        return EventID;
    }

    //Function is used to get calendar entries for a specific calendar and date window.
    public String GetCalendarEvents(String start, String end,String accountID, Context c)
    {
        // Each event becomes "title^~-~^description^~-~^start ms^~-~^end ms", and events are
        // joined with "|`_`|". Projection columns 0, 5 and 6 are fetched but not written out.
        String returnstring = "";

        // If either string fails to parse, the stack trace is printed and that bound keeps the
        // current time.
        Date d = new Date();
        Date d2 = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {
            d = sdf.parse(start);
            d2 = sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            //convert DateTime to Calendar
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(d);

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(d2);

            // provide projection columns of the content provider(list of columns to request for single record)
            String[] projection = new String[] {
                    CalendarContract.Events.CALENDAR_ID,//index 0
                    CalendarContract.Events.TITLE,//index 1
                    CalendarContract.Events.DESCRIPTION,//index 2
                    CalendarContract.Events.DTSTART,//index 3
                    CalendarContract.Events.DTEND,//index 4
                    CalendarContract.Events.ALL_DAY,//index 5
                    CalendarContract.Events.EVENT_LOCATION//index 6
            };

            //check permissions
            if (c.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    && c.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            {
                Log.i("GetCalendarEvents", "No Permissions");
                ((Activity) c).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
                return "No Permissions";
            }
            else if (c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                    && c.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
            {
                ContentResolver cr = c.getContentResolver();
                // Only the start time is tested, inclusive at both ends. An event that begins
                // before the window but ends inside it is left out. The calendar id is bound as an
                // argument, while both bounds are written into the text as epoch milliseconds.
                //Select only from calendar, between start and end and exclude all deleted event
                String strCondition = "( " + CalendarContract.Events.CALENDAR_ID + " == ? AND ( " + CalendarContract.Events.DTSTART + " >=" +
                        " " + startTime.getTimeInMillis() + " ) AND ( " + CalendarContract.Events.DTSTART  + " <= " + endTime.getTimeInMillis() + " ) AND ( " + CalendarContract.Events.DELETED + " != 1 ))";

                // Submit the query and get a Cursor object back.
                Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, projection, strCondition , new String[]{accountID}, null);

                // An empty result returns the status text "No Calendar Events" rather than an
                // empty string.
                if (cur.moveToFirst()) {
                    do {
                        // Row 0 starts the string, and later rows are prefixed with the separator.
                        if (cur.getPosition() == 0) {
                            Log.i("Unity Addon", cur.getString(1) + "^~-~^" + cur.getString(2) + "^~-~^" + cur.getLong(3) + "^~-~^" + cur.getLong(4));
                            returnstring = cur.getString(1) + "^~-~^" + cur.getString(2) + "^~-~^" + cur.getLong(3) + "^~-~^" + cur.getLong(4);
                        } else {
                            Log.i("Unity Addon", cur.getString(1) + "^~-~^" + cur.getString(2) + "^~-~^" + cur.getLong(3) + "^~-~^" + cur.getLong(4));
                            returnstring = returnstring + "|`_`|" + cur.getString(1) + "^~-~^" + cur.getString(2) + "^~-~^" + cur.getLong(3) + "^~-~^" + cur.getLong(4);
                        }

                    } while (cur.moveToNext());
                    cur.close();
                    return returnstring;
                }
                else {
                    cur.close();
                    Log.i("GetCalendarEvents", "No Calendar Events");
                    return "No Calendar Events";
                }
            }
            else {
                Log.i("GetCalendarEvents", "Something went wrong");
                return "Something went wrong";
            }
        }
        else {
            Log.i("GetCalendarEvents", "SDK level to low");
            return "SDK level to low";
        }
    }

    //Returns a fixed string, used to test for a working connection
    public String ReturnSuccess() { return "Success";  }

    /**
     * Formats epoch milliseconds in the device's default time zone as day/month/year with 12-hour
     * time and an AM/PM marker.
     */
    public static String getDate(long milliSeconds)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Create a DateFormatter object for displaying date in specified format.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }
        else {
            Log.i("getDate", "SDK level to low");
            return "SDK level to low";
        }
    }
}
