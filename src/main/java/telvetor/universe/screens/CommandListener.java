/*
 * Callback through which the commander surface reports the chosen command as an int.
 */
package telvetor.universe.screens;

/**
 * Receives the command chosen on the commander surface.
 */
public interface CommandListener {

	public abstract void onCommandSelected(int command);

}
