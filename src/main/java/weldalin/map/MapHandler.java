/*
 * An OpenMap MapHandler that registers a UTM-aware projection factory on creation. It hands its
 * MapWorker to each MapWorkerComponent passed through addLater. Components added while the worker
 * is still unset receive null, so setMapWorker should come first.
 */
package weldalin.map;

import weldalin.map.proj.UTMProjectionLoader;

import com.bbn.openmap.proj.ProjectionFactory;

public class MapHandler extends com.bbn.openmap.MapHandler {

	private static final long serialVersionUID = 1L;

    private MapWorker mapWorker;

    public MapHandler() {
        add(createProjectionFactory());
    }

    /** Дополнительно очищает ссылки на слушателей и дочерние объекты. */
    @Override
	public void dispose() {
    	// After the superclass disposal, the peer reference and the listener and child collections
    	// are cleared as well, so that they no longer hold any objects.
    	super.dispose();
    	beanContextChildPeer = null;
    	bcmListeners.clear();
    	children.clear();
	}

// создаёт и возвращает новую фабрику проекций с добавленным загрузчиком проекции UTM
	public ProjectionFactory createProjectionFactory() {
		 ProjectionFactory projectionFactory = new ProjectionFactory();
        UTMProjectionLoader loader = new UTMProjectionLoader();
        projectionFactory.addProjectionLoader(loader);

        return projectionFactory;
	}

	/** переопределена для проставки MapWorker */
    @Override
	protected synchronized void addLater(Object obj) {
    	// The superclass runs first, and then the component gets whichever worker is set at that
    	// moment; later setMapWorker calls do not reach it.
    	super.addLater(obj);
		if (obj instanceof MapWorkerComponent) {
			((MapWorkerComponent) obj).setMapWorker(mapWorker);
		}
	}
    
	public MapWorker getMapWorker() {
		return mapWorker;
	}

	public void setMapWorker(MapWorker mapWorker) {
		this.mapWorker = mapWorker;
	}

}
