/*
 * Runs as a bound service that hands out a ContactsSyncAdapter binder and mirrors subscriber
 * numbers into the system contacts under an account. syncContacts first reads every number from
 * the local subscriber table. For each number it then looks for a raw contact of that account
 * whose SYNC1 equals the number. Only numbers with no match get a new raw contact, inserted in one
 * batch with a name row, a mobile phone row and two custom rows. The adapter sits in a static
 * field created on the first bind, so later binds return the same adapter's binder.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import database.MainDB;

import java.util.ArrayList;

import support.ContactsSyncAdapter;

import debug.DebugLog;

public class ContactsSyncAdapterService extends Service {

	/**
	 * Shared by all instances of the service; onBind creates it with this service as both
	 * constructor arguments.
	 */
	public static ContactsSyncAdapter syncAdapter = null;

	public ContactsSyncAdapterService() {
        super();
        DebugLog.debug(new Object[0]);
	}

	/**
	 * The local database is opened through this service, while contact lookups and inserts go
	 * through the context argument. A failure while reading the table is printed, and the numbers
	 * gathered so far are still processed.
	 */
	public final void syncContacts(ContactsSyncAdapterService context, Account account) {
        DebugLog.debug(new Object[0]);
		MainDB mainDB = MainDB.getInstance(this);
		Cursor cursor = null;
		ArrayList<String> numberList = new ArrayList<>();
		try {
			// Only column 1, the number, is read from each row.
			cursor = mainDB.helper.getWritableDatabase().rawQuery("SELECT _id, number from subscriber", null);
			// An empty table leaves the list empty, so the loop below inserts nothing.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					numberList.add(cursor.getString(1));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
            // Closed here because the same variable is reassigned to the contacts cursor inside
            // the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
		for(String number : numberList) {
            String[] strings = new String[]{account.name, account.type, number};
            String displayName = com.elvalio.itelmobiledialer.util.ContactUtil.getDisplayName(context, number);
            DebugLog.debug(new Object[0]);

            // SYNC1 holds the subscriber number, which makes it the key for finding raw contacts
            // created by an earlier sync.
            String where = ContactsContract.RawContacts.ACCOUNT_NAME + "= ? and "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? and "
                    + ContactsContract.RawContacts.SYNC1 + "= ?";

            // The value -1 marks that no raw contact matched. When several rows match, the
            // CONTACT_ID of the last row is kept.
            int i = -1;
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.RawContacts._ID,
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                            ContactsContract.RawContacts.CONTACT_ID,
                            ContactsContract.RawContacts.SYNC1
                    },
                    where,
                    strings,
                    null);


            if (cursor != null && cursor.moveToFirst()) {

                do {
                    i = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                } while (cursor.moveToNext());
            }

            // An existing match skips the insert, so repeated syncs do not duplicate contacts.
            if (i != -1) {
                DebugLog.debug(new Object[]{i});
            } else {
                DebugLog.debug(new Object[0]);
                DebugLog.debugText(displayName);
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                // Operation 0 creates the raw contact. The following rows use back-reference index
                // 0 to receive its new ID, so it must remain first in the list.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);

                builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
                builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
                builder.withValue(ContactsContract.RawContacts.SYNC1, number);

                operations.add(builder.build());
                ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder2.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder2.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                builder2.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
                operations.add(builder2.build());

                ContentProviderOperation.Builder builder3 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder3.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                builder3.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // The phone row stores the number with a leading plus, while SYNC1 and the custom
                // rows keep it as is: 12345 becomes +12345.
                builder3.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + number); //data1
                builder3.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); //data2

                operations.add(builder3.build());

                ContentProviderOperation.Builder builder4 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder4.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                // The custom MIME rows put a label in DATA2 and a summary in DATA3, for example
                // "Free Call (12345)".
                builder4.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call");
                builder4.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number); //data1
                builder4.withValue(ContactsContract.Data.DATA2, "Free Call"); //data2
                builder4.withValue(ContactsContract.Data.DATA3, "Free Call (" + number + ")"); //data3

                operations.add(builder4.build());

                ContentProviderOperation.Builder builder5 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder5.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                builder5.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im");
                builder5.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                builder5.withValue(ContactsContract.Data.DATA2, "iTel IM");
                builder5.withValue(ContactsContract.Data.DATA3, "IM (" + number + ")");

                operations.add(builder5.build());

                // All five inserts are submitted as one batch. On failure the error is printed and
                // the loop moves on to the next number.
                try {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Closes this number's lookup cursor before the next iteration replaces it.
            if (cursor != null) {
                cursor.close();
            }
        }
	}

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(new Object[0]);
        DebugLog.trace();
        if (syncAdapter == null) {
            syncAdapter = new ContactsSyncAdapter(this, this);
        }
        return syncAdapter.getSyncAdapterBinder();
    }
}
