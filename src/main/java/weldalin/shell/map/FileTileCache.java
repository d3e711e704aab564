/*
 * Keeps tiles as PNG files under the working directory's map/cache/osm folder, behind the parent
 * in-memory cache. A tile's file path is its URI string with baseUrl replaced by the cache
 * directory. get reads the file only on a memory miss. While connected, files older than 30 days
 * are treated as absent so the tile is fetched again; offline, stale files are still used.
 */
package weldalin.shell.map;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TileCache который хранит изображения на диске и использует оперативную память для чтения повторно запрашиваемых изображений.
 */
public class FileTileCache extends AbstractTileCache {
	static final Logger log = LoggerFactory.getLogger(FileTileCache.class);

	/** Время хранения файлов кеша - 30 дней **/
	private static final long EXPIRE_TIME = 3600L * 24 * 30 * 1000;

	/**
	 * Built from the current working directory, so the cache location depends on where the program
	 * is started.
	 */
	protected String cacheUrl = 
			System.getProperty("user.dir")+"/map/cache/osm";

	protected String baseUrl;

	/**
	 * Creates a new instance
	 */
	public FileTileCache(String baseUrl) {
		this.baseUrl = baseUrl;

		// Creates the cache directory when the cache is constructed, if it does not exist yet.
		File path = new File(cacheUrl);
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	@Override
	public void put(URI uri, byte[] bimg, BufferedImage img) {
		super.put(uri, bimg, img);
		// For a URI made of baseUrl followed by "/3/4/5.png", the file becomes cacheUrl +
		// "/3/4/5.png".
		String fileName = uri.toString().replace(baseUrl, cacheUrl);
		if (img != null) {
			log.debug("write image to cache " + fileName);
			try {
				File f = new File(fileName);
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				// Always written as PNG regardless of the file extension in the URI; the finally
				// block closes the stream even if writing fails.
				OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
				try {
					ImageIO.write(img, "png", out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// Write failures are only logged; the tile remains in the memory cache.
				log.error("Error write file {} - {}", fileName, e.getMessage());
			}
		}
	}

	@Override
	public BufferedImage get(URI uri) throws IOException {
		BufferedImage img = super.get(uri);
		if (img == null) {
			String fileName = uri.toString().replace(baseUrl, cacheUrl);
			File f = new File(fileName);
			if (f.exists()) {
				if (!isConnected()) {
					// если нет интернета то можно допустить устаревшие данные
				} else if (System.currentTimeMillis() - f.lastModified() > EXPIRE_TIME) {
					return null;
				}
				log.debug("read image from cache " + fileName);
				// ImageIO.read can return null for a file it cannot decode, and that null is
				// returned as a miss.
				img = ImageIO.read(f);
			}
		}
		return img;
	}

}
