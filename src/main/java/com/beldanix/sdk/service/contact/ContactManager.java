package com.beldanix.sdk.service.contact;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.beldanix.sdk.download.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the address book: each phone number with its contact's name.
 */
public class ContactManager {

    /** The contacts as a JSON array of {name, number}; empty while the contacts permission is not granted. */
    public static String getContacts(Activity activity) throws JSONException {
        JSONArray contacts = new JSONArray();
        if (!PermissionHelper.requestContactsPermission(activity)) {
            return contacts.toString();
        }
        // One entry per phone row, so a contact with two numbers appears twice under the same
        // name.
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The query may return null. The loop checks for it, and try-with-resources skips close on
        // a null resource.
        try (Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                // put drops the key when the value is null, so a row without a name has no "name".
                contact.put("name", cursor.getString(0));
                contact.put("number", cursor.getString(1));
                contacts.put(contact);
            }
        }
        return contacts.toString();
    }
}
