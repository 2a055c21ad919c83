/*
 * Background loop that starts its own thread on construction. While any client is registered with
 * ServerSync, it runs command 18 through the first client and passes the return value to every
 * client as poll 1. A nonzero return sets value 5 of the current car to "0". Each round sleeps 7
 * seconds, then waits up to 20 seconds for a client; if none arrives, the loop stops and clears
 * service.poller.
 */
package telvetor.universe.utils;

import telvetor.universe.storage.CarRecord;

final class EventPollingThread implements Runnable {
	
	private ServerSync service;
	private boolean running;
	
	public EventPollingThread(ServerSync service) {
		this.service = service;
		running = true;
		new Thread(this).start();
	}
	
	@Override
	public final void run() {
		while (running) {
			com.google.android.gms.c.b.a("here listenres "+service.clients.size());
			try {
				CarCommands activity = service.clients.isEmpty() ? null : (CarCommands) service.clients.iterator().next();
				if (activity != null) {
					Object[] extra = new Object[4];
					EventMessage event = new EventMessage(activity, 18);
					int emptyPoll = service.executeCommand(event, extra);
					if (emptyPoll != 0) {
						CarRecord currentCar = service.storage.getUser().getCurrentCar();
						currentCar.setValue(5, "0");
					}
					
					for (Object client : service.clients) {
						EventMessage notifyEvent = new EventMessage((CarCommands) client, 18);
						// Poll number 1 is what PinLockActivity.onPollResult reacts to when it
						// refreshes the header indicator.
						service.deliverResult(notifyEvent, emptyPoll, extra, 1);
					}
				}
				
				Thread.sleep(7000);
				
				long time = System.currentTimeMillis();
				while (service.clients.size() <= 0 && (System.currentTimeMillis()-time) < 20000) {
					Thread.sleep(300); //wait up to 20 seconds in case a screen is about to switch
				}
				if (service.clients.size() <= 0 && (System.currentTimeMillis()-time) > 20000) {
					running = false;
				}
			} catch (Exception ex) {
				// A failure in any round is printed and the loop carries on.
				ex.printStackTrace();
			}
		}
		service.poller = null;
	}
}
