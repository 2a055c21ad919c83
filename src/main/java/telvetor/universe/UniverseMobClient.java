package telvetor.universe;

import android.app.Application;
import android.telephony.TelephonyManager;

import telvetor.universe.storage.CarDatabase;
import telvetor.universe.storage.UserRecord;
import telvetor.universe.utils.ServerSync;

public class UniverseMobClient
extends Application {
    private ServerSync core;
    private CarDatabase dispatcher;

    /**
     * getCore returns the CarDatabase and getDispatcher returns the ServerSync, opposite to the
     * field names.
     */
    public final CarDatabase getCore() {
        return this.dispatcher;
    }

    public final UserRecord getStore() {
        return this.dispatcher.getUser();
    }

    public final ServerSync getDispatcher() {
        return this.core;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        this.dispatcher = new CarDatabase(this, telephonyManager.getDeviceId());
        // ServerSync is built from the database, so it has to come after the line above.
        this.core = new ServerSync(this.dispatcher);
    }
}
