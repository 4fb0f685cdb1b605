/*
 * Runs the contacts sync adapter twice against ContactsProviderStub registered under the contacts
 * authority. Each subscriber number in MainDB is expected to yield exactly one raw contact for the
 * account and four data rows, however often the sync runs. The rows helper flattens query results
 * into pipe-joined strings ordered by _id, so whole rows can be compared at once.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.MainDB;
import stubs.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncAdapterServiceTest {

    /**
     * Every column is read with getString, so numbers come back as text and SQL NULL becomes the
     * string null when appended; sorting by _id makes insertion order decide the list order.
     */
    private static List<String> rows(ContentResolver resolver, android.net.Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // The stub answers null for tables other than raw_contacts and data, so only those two
        // URIs can be passed here.
        try (Cursor cursor = resolver.query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void syncAddsEachSubscriberOnce() {
        // Must be registered before the sync so the adapter's inserts land in the stub's database.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MainDB db = MainDB.getInstance(RuntimeEnvironment.getApplication());
        for (String number : new String[]{"15551234", "15559876"}) {
            // Numbers are written straight into the subscriber table through the helper's writable
            // database.
            db.helper.getWritableDatabase().execSQL("INSERT INTO subscriber (number) VALUES (?)", new Object[]{number});
        }
        ContactsSyncAdapterService service = Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
        service.onBind(new Intent("android.content.SyncAdapter"));
        Account account = new Account("alice", "com.q61491.rajtelecom");
        // Two runs with two subscribers: a sync that added them again would leave four raw
        // contacts and sixteen data rows instead of two and eight.
        for (int run = 0; run < 2; run++) {
            ContactsSyncAdapterService.syncAdapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        }

        // contact_id equals the raw contact's _id because the stub gives each raw contact its own
        // contact; sync1 carries the subscriber number.
        assertEquals(List.of("1|alice|com.q61491.rajtelecom|15551234", "2|alice|com.q61491.rajtelecom|15559876"),
                rows(resolver, ContactsContract.RawContacts.CONTENT_URI, "contact_id", "account_name", "account_type", "sync1"));
        List<String> data = rows(resolver, ContactsContract.Data.CONTENT_URI, "raw_contact_id", "mimetype", "data1", "data2", "data3");
        // Eight rows are four per subscriber; only the first four, those of raw contact 1, are
        // compared in detail.
        assertEquals(8, data.size());
        // A name row holding the number, a phone row with a leading + and data2 of 2
        // (Phone.TYPE_MOBILE), then two rows with custom mimetypes for calls and IM, each with its
        // label in data2 and data3.
        assertEquals(List.of(
                "1|vnd.android.cursor.item/name|15551234|null|null",
                "1|vnd.android.cursor.item/phone_v2|+15551234|2|null",
                "1|vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call|15551234|Free Call|Free Call (15551234)",
                "1|vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im|15551234|iTel IM|IM (15551234)"),
                data.subList(0, 4));
    }
}
