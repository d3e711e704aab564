package weldalin.shell.map;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.net.URISyntaxException;

import org.jfree.util.Log;
import org.jxmapviewer.viewer.AbstractTileFactory;
import org.jxmapviewer.viewer.Tile;
import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Обвертка отслеживания доступности интернета. Так же рисует заглушку если тайл нет в кеше
 *
 */
public class CustomTileFactory extends AbstractTileFactory {

	/**
	 * While false, tiles load only if the cache already holds them.
	 */
	private boolean connected;

	private PropertyChangeListener propListener;

	/**
	 * Creates a new instance
	 *
	 * @param info
	 *            The tile factory info.
	 */
	public CustomTileFactory(final TileFactoryInfo info, String baseUrl, PropertyChangeListener propListener) {
		super(info);
		setTileCache(new DBTileCache(baseUrl));
		this.propListener = propListener;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
		((AbstractTileCache)getTileCache()).setConnected(connected);
	}

	/**
	 * Runner that does nothing, so a tile that is neither online nor cached is never fetched.
	 */
	private class FakeTileRunner implements Runnable {
		public FakeTileRunner(Tile tile) {}

		public void run() {}
	}

	protected Runnable createTileRunner(Tile tile) {
		if (isConnected()) {
			// если интернет есть то возвращаем нормальный тайл
			return super.createTileRunner(tile);
		}

		// если интернета нет нужно проверить есть ли в кеше тайл
		try {
			// Any cache failure, including a malformed URL, is logged and handled as a cache miss.
			BufferedImage img = getTileCache().get(getURI(tile));
			if (img != null) {
				return super.createTileRunner(tile);
			}
		} catch (Throwable e) {
			Log.error(e.getMessage());
		}
		// если тайла нет то возвращаем заглушку
		return new FakeTileRunner(tile);
	}

	protected synchronized void startLoading(Tile tile) {
		// Listener is attached before loading starts, so the first loading error is reported too.
		tile.addPropertyChangeListener("loadingError", propListener);
		super.startLoading(tile);
	}

	protected URI getURI(Tile tile) throws URISyntaxException {
		String url = tile.getURL();
		if (url == null) {
			// A tile without a URL maps to a null URI rather than an exception.
			return null;
		}
		return new URI(url);
	}

}
