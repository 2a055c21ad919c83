/*
 * Declares the callback contract for car commands: the constant commands array holds the command
 * names, and implementers receive command and poll results and supply a Context and a release
 * hook.
 */
package telvetor.universe.utils;

import android.content.Context;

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

    public void onCommandResult(int command, int transport, int result, Object[] values);

    public void onPollResult(int poll, long result, Object[] values);

    public Context getContext();

    public void release();
}
