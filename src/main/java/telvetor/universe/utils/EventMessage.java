/*
 * Request record naming the CarCommands target and the command number. Priority is 2 and transport
 * is 3 unless a caller changes them.
 */
package telvetor.universe.utils;

public final class EventMessage {
	public CarCommands target;
	public int what;
	public int priority;
	public int transport;
	
	public Object[] arguments = new Object[4];
	
	public EventMessage(CarCommands target, int what) {
		this.target = target;
		this.what = what;
		this.priority = 2;
		this.transport = 3;
	}
}
