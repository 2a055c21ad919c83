/*
 * Hands one result to the message's target: poll results go to onPollResult, and command results
 * go to onCommandResult with the message's what and transport. Results 101 and 9 call release on
 * the target instead, except when the target is a LoginActivity.
 */
package telvetor.universe.utils;

import telvetor.universe.screens.LoginActivity;

final class EventDispatchTask implements Runnable {
	
	private EventMessage message;
	private int result;
	private Object[] args;
	private int poll; //-1 = a command's result, >0 = the poll it answers
	
	public EventDispatchTask(ServerSync owner, EventMessage evt, int result, Object[] args, int poll) {
		message = evt;
		this.result = result;
		this.args = args;
		this.poll = poll;
	}
	
	@Override
	public final void run() {
		// The exact class comparison means a subclass of LoginActivity does not get the exemption.
		if ((result != 101 && result != 9) || (message.target.getClass() == LoginActivity.class)) {
			if (poll > 0) {
				message.target.onPollResult(poll, result, args);
			} else {
				message.target.onCommandResult(message.what, message.transport, result, args);
			}
		} else {
			message.target.release();
		}
	}
}
