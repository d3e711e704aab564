package weldalin.map;

import com.bbn.openmap.MapHandler;

import java.util.Properties;

/**
 * Свойства карты вместе с ее MapWorker: перед созданием компонентов карты передает MapWorker
 * обработчику карты, чтобы слои получили его при добавлении.
 */
public class PropertyHandler extends com.bbn.openmap.PropertyHandler {

	private final MapWorker mapWorker;

	public PropertyHandler(MapWorker mapWorker, Properties props) {
		super(props);
		this.mapWorker = mapWorker;
	}

	public MapWorker getMapWorker() {
		return mapWorker;
	}

	/** Отмечает, что карта изменилась. */
	public void setDirty() {
		// With no MapWorker the change is not recorded anywhere.
		if (mapWorker != null) {
			mapWorker.setDirty();
		}
	}

	@Override
	public void createComponents(MapHandler mapHandler) {
		// Only fills an empty slot, so a worker already on the handler is kept. This must run
		// before super.createComponents, which adds the layers.
		if (mapHandler instanceof weldalin.map.MapHandler
				&& ((weldalin.map.MapHandler) mapHandler).getMapWorker() == null) {
			((weldalin.map.MapHandler) mapHandler).setMapWorker(mapWorker);
		}
		super.createComponents(mapHandler);
	}
}
