/*
 * Passes each sync straight to the service's syncContacts with the account. The extras, authority,
 * provider client and SyncResult go unused, so nothing is reported back through syncResult.
 */
package support;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;

/**
 * The sync framework's adapter: each sync mirrors the subscriber table into the account's contacts.
 */
public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    private final ContactsSyncAdapterService service;

    public ContactsSyncAdapter(Context context, ContactsSyncAdapterService service) {
        // true turns on auto-initialization, so the framework itself handles an initialize request
        // for an account whose syncability is unknown.
        super(context, true);
        this.service = service;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        service.syncContacts(service, account);
    }
}
