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
				CarCommands activity = service.clients.isEmpty() ? null : service.clients.iterator().next();
				if (activity != null) {
					Object[] extra = new Object[4];
					EventMessage event = new EventMessage(activity, 18);
					int emptyPoll = service.pollServer(event, extra);
					if (emptyPoll != 0) {
						CarRecord currentCar = service.storage.getCurrentCar();
						currentCar.getTags().setValue(5, "0");
					}
					
					for (CarCommands client : service.clients) {
						EventMessage notifyEvent = new EventMessage(client, 18);
						service.dispatch(notifyEvent, emptyPoll, extra, 1);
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
				ex.printStackTrace();
			}
		}
		service.eventPollingThread = null;
	}
}
