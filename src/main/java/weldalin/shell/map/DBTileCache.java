/*
 * Adds a database tier, through TilesDAO, behind the in-memory AbstractTileCache. put stores the
 * tile in the parent cache, then writes it to the database keyed by three numbers parsed from the
 * URI path. get asks the parent cache first and only queries the database on a miss.
 */
package weldalin.shell.map;

import weldalin.common.dao.TilesDAO;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBTileCache extends AbstractTileCache {
	static final Logger log = LoggerFactory.getLogger(DBTileCache.class);

	private TilesDAO dao;

	public DBTileCache(String baseUrl) {
	}

	/**
	 * Created on first use and reused afterwards.
	 */
	public TilesDAO getTilesDAO() {
		if (dao == null) {
			dao = new TilesDAO();
		}
		return dao;
	}

	/*
	 * Extracts the numeric path segments of a tile URI (up to the file extension).
	 */
	private int[] decodeUri(URI uri) {
		int[] result = new int[3];
		String path = uri.getPath();
		// Strips the leading slash, cuts at the first dot and splits on slashes: the path
		// "/12/2345/1234.png" yields [12, 2345, 1234]. A non-numeric segment makes parseInt throw
		// NumberFormatException.
		path = path.substring(1);
		path = path.substring(0, path.indexOf('.'));
		StringTokenizer st = new StringTokenizer(path, "/", false);
		int i = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s != null && s.length() > 0) {
				result[i++] = Integer.parseInt(s);
			}
		}
		return result;
	}

	@Override
	public void put(URI uri, byte[] bimg, BufferedImage img) {
		super.put(uri, bimg, img);
		String fileName = uri.toString();
		if (img != null) {
			log.debug("write image to db cache " + fileName);
			try {
				int[] v = decodeUri(uri);
				getTilesDAO().putTile(0, v[0], v[1], v[2], img);
			} catch (Exception e) {
				log.error("Error write tile {} - {}", fileName, e.getMessage());
			}
		}
	}

	@Override
	public BufferedImage get(URI uri) throws IOException {
		BufferedImage img = super.get(uri);
		if (img == null) {
			// Unlike put, parsing or DAO errors here are not caught and propagate to the caller.
			int[] v = decodeUri(uri);
			img = getTilesDAO().getTile(0, v[0], v[1], v[2]);
		}
		return img;
	}

}
