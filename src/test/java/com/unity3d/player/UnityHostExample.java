/*
 * Loads calendar rows and grants the calendar permissions first, then builds one activity for
 * every call. Each line of the calls file is split on "|". The class comes from a fixed table and
 * the method is found by its name and its count of non-Context parameters. Arguments are converted
 * by parameter type, with the activity filling every Context slot. Each call prints its result,
 * then every Intent it started.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.rennozo.calendarandroidnative.CreateCalendarAppointment;
import com.rennozo.createandroidnativecontact.CreateContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import device.CalendarStorage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part and Unity's under Robolectric: puts in the calendars named by -Dcalendars,
 * grants the calendar permissions unless -Dgrant=false, and makes each call of the file named by
 * -Dcalls ("Class.method|arg|arg...") on the plugin, with the current activity as its Context.
 * Not a test: run it as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Only these two simple names resolve, so a line must begin with one of them.
     */
    private static final Map<String, Class<?>> CLASSES = Map.of(
            "CreateCalendarAppointment", CreateCalendarAppointment.class, "CreateContact", CreateContact.class);

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first non-empty name becomes primary (1) and all later ones get 0. With
        // -Dcalendars=Work,Home, Work is id 1 and primary, and Home is id 2.
        boolean primary = true;
        // An unset property splits to a single "", and ",," gives empty names; the next line skips
        // both.
        for (String name : System.getProperty("calendars", "").split(",")) {
            if (name.isEmpty()) continue;
            ContentValues values = new ContentValues();
            values.put(Calendars.ACCOUNT_NAME, name);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
            values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            values.put(Calendars.IS_PRIMARY, primary ? 1 : 0);
            resolver.insert(Calendars.CONTENT_URI, values);
            primary = false;
        }
        // Any value other than exactly "false", including none at all, grants both permissions.
        if (!"false".equals(System.getProperty("grant"))) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        }

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isEmpty()) continue;
            // The -1 limit keeps trailing empty fields, so a line ending in "|" passes "" as its
            // last argument, for example an empty event id.
            String[] parts = line.split("\\|", -1);
            String[] target = parts[0].split("\\.");
            Class<?> type = CLASSES.get(target[0]);
            // Found by name and argument count, as Unity's AndroidJavaObject.Call finds it
            Method method = Arrays.stream(type.getMethods())
                    .filter(m -> m.getName().equals(target[1]) && Arrays.stream(m.getParameterTypes())
                            .filter(p -> p != Context.class).count() == parts.length - 1)
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(line));
            Class<?>[] params = method.getParameterTypes();
            Object[] args = new Object[params.length];
            // i walks the parameters while next walks the line's fields from 1. A Context
            // parameter takes the activity and uses no field.
            for (int i = 0, next = 1; i < params.length; i++) {
                // Only int and long are parsed; every other parameter gets the raw String.
                args[i] = params[i] == Context.class ? activity
                        : params[i] == int.class ? (Object) Integer.parseInt(parts[next++])
                        : params[i] == long.class ? (Object) Long.parseLong(parts[next++]) : parts[next++];
            }
            // Static methods are called with no receiver; others go through the class's static
            // instance() method.
            Object self = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("instance").invoke(null);
            Object value = method.invoke(self, args);
            // A void or null result prints as an empty string after the arrow.
            System.out.println(method.getName() + " -> " + (value == null ? "" : value));
            // Takes every Intent started during this call, so the next line's output shows only
            // its own.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started + " " + started.getExtras());
            }
        }
    }
}
