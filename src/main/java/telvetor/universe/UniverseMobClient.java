/*
 * Application subclass that builds the app-wide car database and server sync object once at
 * process start and hands them out through getters; other components reach them by casting the
 * application context.
 */
package telvetor.universe;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import telvetor.universe.storage.CarDatabase;
import telvetor.universe.storage.UserRecord;
import telvetor.universe.utils.ServerSync;

public class UniverseMobClient
extends Application {
    private ServerSync serverSync;
    private CarDatabase database;

    /**
     * Returns null until onCreate has run.
     */
    public final CarDatabase getDatabase() {
        return this.database;
    }

    public final UserRecord getStore() {
        return this.database.getUser();
    }

    public final ServerSync getServerSync() {
        return this.serverSync;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The database is keyed by the telephony device ID, which needs the phone-state
        // permission; it is built before ServerSync because the sync object is given this
        // database.
        this.database = new CarDatabase(this, telephonyManager.getDeviceId());
        this.serverSync = new ServerSync(this.database);
    }
}
