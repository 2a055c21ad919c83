package telvetor.universe.screens;

/**
 * Receives progress updates as a single int.
 */
public interface ProgressListener {

	public abstract void onProgress(int progress);

}
