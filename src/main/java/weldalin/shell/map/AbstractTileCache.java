package weldalin.shell.map;

import org.jxmapviewer.viewer.TileCache;

/**
 * Кеш плиток карты с признаком подключения к серверу плиток.
 */
public abstract class AbstractTileCache extends TileCache {

	/**
	 * A new cache counts as connected until told otherwise.
	 */
	private boolean connected = true;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
