/*
 * Implemented by components that MapHandler supplies with its MapWorker when they are added.
 */
package weldalin.map;

public interface MapWorkerComponent {
	public MapWorker getMapWorker();
	public void setMapWorker(MapWorker mapWorker);
}
