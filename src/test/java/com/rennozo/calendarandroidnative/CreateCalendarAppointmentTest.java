/*
 * Runs the calendar plugin under Robolectric against the SQLite-backed provider registered for the
 * calendar authority. The default time zone is pinned to Tokyo, so day-first strings such as
 * "05-01-2027 18:00:00" map to fixed epoch milliseconds. Each test grants or denies READ_CALENDAR
 * and WRITE_CALENDAR on the application and calls the plugin with the built activity as Context.
 * It then checks the returned string, or reads rows back through the same resolver the plugin
 * writes to. WatchedStorage lets tests check that the plugin closes every cursor it opens.
 */
package com.rennozo.calendarandroidnative;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import device.CalendarStorage;

import static android.provider.CalendarContract.AUTHORITY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateCalendarAppointmentTest {
    /**
     * Tokyo is UTC+9 with no daylight saving, so 05-01-2027 18:00:00 there is 09:00 UTC: 20823
     * days after the epoch plus 9 hours, 1799139600000 ms.
     */
    private static final String TOKYO = "Asia/Tokyo";
    private final CreateCalendarAppointment plugin = CreateCalendarAppointment.instance();
    private UnityPlayerActivity activity;
    private ContentResolver resolver;
    private TimeZone zone;

    /** Keeps the last cursor handed out, to see that the plugin closes it. */
    public static class WatchedStorage extends CalendarStorage {
        /**
         * Static because Robolectric creates the provider, not the test. Every query overwrites
         * it, so a check on it covers only the most recent query.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return last = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Before
    public void setUp() {
        // Saved so tearDown can put it back; otherwise Tokyo would stay the default for later
        // tests in the same JVM.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(TOKYO));
        // Expected ids such as "1~Work" assume each test starts with empty tables, so the
        // autoincrement ids begin at 1.
        Robolectric.setupContentProvider(WatchedStorage.class, AUTHORITY);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Grants add up on the application and stay for the rest of the test unless denied again.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void addCalendar(String name, int primary) {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, name + "@example.org");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.IS_PRIMARY, primary);
        resolver.insert(Calendars.CONTENT_URI, values);
    }

    /**
     * Uses the start time as the end too, so listed events show equal start and end values. An
     * empty id means a new event.
     */
    private String create(String title, String start, int calendar) {
        return plugin.CreateCalendarEvent(title, title + " notes", start, start, calendar, "", activity);
    }

    @Test
    public void listsCalendarAccountsOrSaysThereAreNone() {
        grant(Manifest.permission.WRITE_CALENDAR);
        // WRITE_CALENDAR alone is refused for listing accounts; both permissions are needed.
        assertEquals("No Permissions", plugin.GetCalendarAccounts(activity));
        grant(Manifest.permission.READ_CALENDAR);
        assertEquals("Success", plugin.ReturnSuccess());
        assertEquals("No Calendar Accounts", plugin.GetCalendarAccounts(activity));
        assertTrue(WatchedStorage.last.isClosed());
        addCalendar("Work", 1);
        addCalendar("Home", 0);
        // Each row is _ID~ACCOUNT_NAME~CALENDAR_DISPLAY_NAME~ACCOUNT_TYPE~access level~IS_PRIMARY,
        // and rows are joined by "|". 700 is CAL_ACCESS_OWNER, and ids follow insertion order.
        assertEquals("1~Work@example.org~Work~LOCAL~700~1|2~Home@example.org~Home~LOCAL~700~0",
                plugin.GetCalendarAccounts(activity));
    }

    @Test
    public void createsThenEditsTheSameEvent() {
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // No calendar 3 exists, and the storage does no checks, so the event is still written.
        String id = plugin.CreateCalendarEvent("Standup", "Daily", "05-01-2027 19:00:00", "05-01-2027 20:30:00", 3, "", activity);
        // Passing the returned id makes the plugin rewrite that row and return the same id.
        assertEquals(id, plugin.CreateCalendarEvent("Retro", "Weekly", "05-01-2027 18:00:00", "05-01-2027 19:00:00", 4, id, activity));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Once the permissions are denied, the plugin writes nothing; the read-back below still
        // finds the Retro values.
        assertEquals("No Permissions", plugin.CreateCalendarEvent("Lost", "", "05-01-2027 18:00:00", "05-01-2027 19:00:00", 4, id, activity));

        Cursor cur = resolver.query(Events.CONTENT_URI, new String[]{Events._ID, Events.TITLE, Events.DESCRIPTION,
                Events.DTSTART, Events.DTEND, Events.CALENDAR_ID, Events.EVENT_TIMEZONE, Events.STATUS}, null, null, null);
        // One row shows that the edit replaced the event rather than adding a second one.
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        assertEquals(id, cur.getString(0));
        assertEquals("Retro", cur.getString(1));
        assertEquals("Weekly", cur.getString(2));
        assertEquals(1799139600000L, cur.getLong(3));
        // 19:00 Tokyo is 3600000 ms after the 18:00 start.
        assertEquals(1799143200000L, cur.getLong(4));
        assertEquals(4, cur.getInt(5));
        // The zone stored is the default set in setUp, not one passed in.
        assertEquals(TOKYO, cur.getString(6));
        assertEquals(Events.STATUS_CONFIRMED, cur.getInt(7));
        cur.close();
    }

    @Test
    public void listsOnlyTheCalendarsLiveEventsStartingInTheWindow() {
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The calendar id goes in as a String. An empty result gives this message rather than an
        // empty string.
        assertEquals("No Calendar Events", plugin.GetCalendarEvents("05-01-2027 09:00:00", "05-01-2027 23:00:00", "1", activity));
        assertTrue(WatchedStorage.last.isClosed());
        create("Early", "05-01-2027 08:59:59", 1);
        create("Open", "05-01-2027 09:00:00", 1);
        create("Other", "05-01-2027 12:00:00", 2);
        String gone = create("Gone", "05-01-2027 12:00:00", 1);
        create("Close", "05-01-2027 23:00:00", 1);
        ContentValues deleted = new ContentValues();
        deleted.put(Events.DELETED, 1);
        // Marks the row DELETED=1 through the single-event URI, which is the only URI the
        // storage's update accepts.
        resolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(gone)), deleted, null, null);

        // Fields are joined by "^~-~^" and events by "|`_`|". 09:00 Tokyo is 1799107200000 and
        // 23:00 is 1799157600000, so both window ends are inclusive. Early (one second before the
        // window), Other (calendar 2) and Gone (deleted) are left out.
        assertEquals("Open^~-~^Open notes^~-~^1799107200000^~-~^1799107200000|`_`|"
                        + "Close^~-~^Close notes^~-~^1799157600000^~-~^1799157600000",
                plugin.GetCalendarEvents("05-01-2027 09:00:00", "05-01-2027 23:00:00", "1", activity));
        assertTrue(WatchedStorage.last.isClosed());
    }

    @Test
    public void oneOfTheTwoPermissionsIsNotEnough() {
        grant(Manifest.permission.READ_CALENDAR);
        // With READ_CALENDAR alone, writing and listing events give the generic error rather than
        // "No Permissions".
        assertEquals("Something went wrong", create("Standup", "05-01-2027 19:00:00", 1));
        assertEquals("Something went wrong", plugin.GetCalendarEvents("05-01-2027 09:00:00", "05-01-2027 23:00:00", "1", activity));
    }

    @Test
    public void withoutPermissionsAsksTheActivityForThem() {
        String[] both = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        assertEquals("No Permissions", plugin.GetCalendarAccounts(activity));
        // On refusal, the plugin asks the activity for both calendar permissions in this order.
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("No Permissions", create("Standup", "05-01-2027 19:00:00", 1));
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("No Permissions", plugin.GetCalendarEvents("05-01-2027 09:00:00", "05-01-2027 23:00:00", "1", activity));
        // The user grants what was asked for, and the call works the next time
        grant(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("No Calendar Events", plugin.GetCalendarEvents("05-01-2027 09:00:00", "05-01-2027 23:00:00", "1", activity));
    }

    @Test
    public void formatsDatesInTheDeviceTimeZone() {
        // 1767261600000 is 20454 days (1 January 2026) plus 10 h UTC, which is 19:00 in Tokyo,
        // shown in 12-hour form with PM.
        assertEquals("01/01/2026 07:00:00 PM", CreateCalendarAppointment.getDate(1767261600000L));
    }
}
