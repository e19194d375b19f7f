/*
 * Checks the Intents that the contact plugin's static helpers start on the activity. Robolectric
 * records each started Intent, so a test reads it back and compares its action, MIME type and
 * extras. Phone and email are tagged as work entries, and an empty phone leaves out both phone
 * extras.
 */
package com.rennozo.createandroidnativecontact;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents.Insert;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateContactTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own activity and its own list
     * of started Intents.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void insertOpensTheNewContactScreenPrefilled() {
        // ReturnSuccess here yields a boolean, unlike the calendar plugin's "Success" string.
        assertTrue(CreateContact.instance().ReturnSuccess());
        CreateContact.CustomInsert("Ann Lee", "555 0100", "ann@example.org", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        // Plain insert targets the raw-contact directory type, while insert-or-edit targets a
        // single contact item.
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, intent.getType());
        assertEquals("Ann Lee", intent.getStringExtra(Insert.NAME));
        assertEquals("555 0100", intent.getStringExtra(Insert.PHONE));
        assertEquals(Phone.TYPE_WORK, intent.getIntExtra(Insert.PHONE_TYPE, -1));
        assertEquals("ann@example.org", intent.getStringExtra(Insert.EMAIL));
        assertEquals(Email.TYPE_WORK, intent.getIntExtra(Insert.EMAIL_TYPE, -1));
    }

    @Test
    public void insertOrEditLeavesOutEmptyFields() {
        CreateContact.CustomInsertOrEdit("Ann Lee", "", "ann@example.org", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, intent.getType());
        assertEquals("Ann Lee", intent.getStringExtra(Insert.NAME));
        // An empty phone string drops both PHONE and PHONE_TYPE, while NAME and EMAIL stay.
        assertFalse(intent.hasExtra(Insert.PHONE));
        assertFalse(intent.hasExtra(Insert.PHONE_TYPE));
        assertEquals("ann@example.org", intent.getStringExtra(Insert.EMAIL));
        assertEquals(Email.TYPE_WORK, intent.getIntExtra(Insert.EMAIL_TYPE, -1));
    }
}
