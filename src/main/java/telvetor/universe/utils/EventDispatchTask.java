package telvetor.universe.utils;

import telvetor.universe.screens.LoginActivity;

final class EventDispatchTask implements Runnable {
	
	private EventMessage target;
	private int what;
	private Object[] args;
	private int extra; //0 = plain command, >0 = timed command
	
	public EventDispatchTask(ServerSync owner, EventMessage evt, int what, Object[] args, int extraCmd) {
		target = evt;
		this.what = what;
		this.args = args;
		extra = extraCmd;
	}
	
	@Override
	public final void run() {
		if ((what != 101 && what != 9) || (target.target.getClass() == LoginActivity.class)) {
			if (extra > 0) {
				target.target.sendTimedCommand(extra, what, args);
			} else {
				target.target.sendCommand(target.what, target.maxRetries, what, args);
			}
		} else {
			target.target.release();
		}
	}
}
