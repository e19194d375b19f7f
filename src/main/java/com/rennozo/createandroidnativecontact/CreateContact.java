/*
 * Builds contact-app intents that prefill a name, phone number and email, then starts them through
 * the given context. One method opens a screen for a new raw contact. The other uses the
 * insert-or-edit action, where the user picks an existing contact or makes a new one. Both methods
 * are static, so they need no instance. The lazily made singleton from instance() offers only
 * ReturnSuccess.
 */
package com.rennozo.createandroidnativecontact;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.unity3d.player.UnityPlayerActivity;

public class CreateContact extends UnityPlayerActivity {
    /**
     * Set on the first call to instance() and reused after that.
     */
    private static CreateContact m_instance;

    public static CreateContact instance()
    {
        if(m_instance == null)
        {
            m_instance = new CreateContact();
        }
        return m_instance;
    }

    /**
     * Always returns true, so a caller can confirm that the class answers.
     */
    public boolean ReturnSuccess()
    {
        return true;
    }

    /**
     * Private, so every instance comes from instance().
     */
    private CreateContact() {

    }

    /**
     * Nothing is saved here. The contacts app only shows the filled form, and the user must
     * confirm it there.
     */
    public static void CustomInsert(String ContactName, String PhoneNumber, String eMail, Context c)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Each detail is added only when its text is non-null and non-empty. Phone and email are
        // both tagged as work entries.
        if (ContactName != null && !ContactName.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, "" + ContactName);
        }
        if (PhoneNumber != null && !PhoneNumber.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + PhoneNumber)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (eMail != null && !eMail.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "" + eMail)
                    .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        c.startActivity(intent);
    }

    /**
     * Same field rules as CustomInsert, but the user chooses whether the data goes to an existing
     * contact or a new one.
     */
    public static void CustomInsertOrEdit(String ContactName, String PhoneNumber, String eMail, Context c)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Uses the single-contact item type, unlike the raw-contact directory type used for a
        // plain insert.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (ContactName != null && !ContactName.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, "" + ContactName);
        }
        if (PhoneNumber != null && !PhoneNumber.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + PhoneNumber)
                    .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (eMail != null && !eMail.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "" + eMail)
                    .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        c.startActivity(intent);
    }

}
