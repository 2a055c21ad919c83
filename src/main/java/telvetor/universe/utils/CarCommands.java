package telvetor.universe.utils;

import android.content.Context;

/**
 * The commands field is implicitly public static final, so the array reference is fixed, but its
 * elements can still be replaced.
 */
public interface CarCommands {

    // имена команд; последний элемент массива пуст
    public String[] commands = new String[]{
            "lock",
            "unlock",
            "open_trunck",
            "stop",
            "alert",
            "start",
            null
    };

    public void sendCommand(int carIndex, int categoryIndex, int operationIndex, Object[] goalPoint);

    public void sendTimedCommand(int carIndex, long periodMillis, Object[] goalPoint);

    public Context getContext();

    public void release();
}
