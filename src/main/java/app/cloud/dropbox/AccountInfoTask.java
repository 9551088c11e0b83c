/*
 * Fetches the current Dropbox account on a background thread and reports it, or the error raised,
 * to an AccountListener on the UI thread.
 */
package app.cloud.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class AccountInfoTask extends AsyncTask<Void, Void, FullAccount> {
    /**
     * Exactly one of these two callbacks runs each time the task executes.
     */
    public interface AccountListener {
        void onAccountLoaded(FullAccount account);

        void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final AccountListener listener;
    private Exception exception;

    public AccountInfoTask(DbxClientV2 client, AccountListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);
        if (exception != null) {
            listener.onError(exception);
        } else {
            listener.onAccountLoaded(account);
        }
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return client.users().getCurrentAccount();
        } catch (Exception e) {
            // Any exception is stored and null is returned, so onPostExecute reports the error
            // instead of an account.
            exception = e;
        }
        return null;
    }
}
