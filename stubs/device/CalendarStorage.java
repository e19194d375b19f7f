// Stand-in for the device's calendar storage, the provider behind CalendarContract (authority
// com.android.calendar): a small SQLite-backed ContentProvider with just the tables, columns and calls
// that the plugin and its host use. Whoever plays the device registers it; it is left out of the jar.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import static android.provider.CalendarContract.AUTHORITY;

public class CalendarStorage extends ContentProvider {
    private static final int CALENDARS = 1, EVENTS = 2, EVENT = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(AUTHORITY, "calendars", CALENDARS);
        URIS.addURI(AUTHORITY, "events", EVENTS);
        URIS.addURI(AUTHORITY, "events/#", EVENT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                        + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                        + Calendars.IS_PRIMARY + " INTEGER)");
                db.execSQL("CREATE TABLE Events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                        + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.ALL_DAY + " INTEGER DEFAULT 0, "
                        + Events.EVENT_LOCATION + " TEXT, " + Events.EVENT_TIMEZONE + " TEXT, " + Events.STATUS + " INTEGER, "
                        + Events.DELETED + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (URIS.match(uri)) {
            case CALENDARS: return "Calendars";
            case EVENTS: return "Events";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the calendars and events URIs are matched, so an events/ID URI throws here, while
        // the device provider answers it.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only an events/ID URI is accepted, and the selection is ignored; the device provider
        // also updates calendar rows.
        if (URIS.match(uri) != EVENT) throw new IllegalArgumentException("Unknown URI " + uri);
        return helper.getWritableDatabase().update("Events", values, Events._ID + " = ?",
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0, unlike the device provider, which removes or marks
        // deleted the matching events.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, whereas the device provider returns a MIME type for calendar and
        // event URIs.
        return null;
    }
}
