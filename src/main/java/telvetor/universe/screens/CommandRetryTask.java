/*
 * Timer task that, each time it runs, queues an EventMessage for the given CarCommands target and
 * task id on MainActivity's service manager.
 */
package telvetor.universe.screens;

import java.util.TimerTask;

import telvetor.universe.utils.CarCommands;
import telvetor.universe.utils.EventMessage;

final class CommandRetryTask extends TimerTask {
	private int taskId;
	private CarCommands target;
	private MainActivity activity;

	public CommandRetryTask(final MainActivity activity, final int taskId, final CarCommands target) {
		this.activity = activity;
		this.taskId = taskId;
		this.target = target;
	}

	@Override
	public final void run() {
		EventMessage m = new EventMessage(target, taskId);
		// For task 8, the activity's pendingToken is read when the task fires rather than when it
		// is created, so the token current at that moment is sent.
		if (taskId == 8) {
			m.arguments[0] = activity.pendingToken;
		}
		activity.serviceManager.enqueue(m);
	}

}
