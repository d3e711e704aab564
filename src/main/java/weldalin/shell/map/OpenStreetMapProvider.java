/*
 * Supplies JXMapViewer with tile settings for the OpenStreetMap tile server. The constructor first
 * maps the named ZoomLevel values to numbers, then builds the single TileFactoryInfo that
 * getTileProviderInfo hands out. Tile URLs are built from getBaseUrl with the zoom number flipped
 * against TOP_ZOOM_LEVEL, so smaller internal numbers give closer views.
 */
package weldalin.shell.map;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Интерфейс для работы с данными тайлов открытой карты с сайта http://openstreetmap.org
 */
public class OpenStreetMapProvider extends AbstractMapProvider {
    
    private static final int TOP_ZOOM_LEVEL = 18;
    
    private static final int MAX_ZOOM_LEVEL = 16;
    
    private static final int MIN_ZOOM_LEVEL = 1;
    
    private static final int TILE_SIZE = 256;
    
    private static final String URL_FOR_MAP = "https://tile.openstreetmap.org";
    
    private static final String ZOOM = "z";
    
    private TileFactoryInfo tileProviderInfo;
    
    public OpenStreetMapProvider() {

        // Registration runs before the TileFactoryInfo is built. The numbers are on the internal
        // scale, where 2 (STREET) is the closest view and 14 (CONTINENT) the widest.
        registerZoomLevel(ZoomLevel.STREET, 2);
        registerZoomLevel(ZoomLevel.TOWN, 5);
        registerZoomLevel(ZoomLevel.PROVINCE, 8);
        registerZoomLevel(ZoomLevel.REGION, 10);
        registerZoomLevel(ZoomLevel.COUNTRY, 12);
        registerZoomLevel(ZoomLevel.CONTINENT, 14);
        // Инициализируем tileProviderInfo
        tileProviderInfo = createTileFactoryInfo();
    }

    private TileFactoryInfo createTileFactoryInfo() {
        TileFactoryInfo tileProviderInfo = new TileFactoryInfo(getName(), MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL, TOP_ZOOM_LEVEL, 
            TILE_SIZE, true, true, URL_FOR_MAP, "x", "y", "z") 
        {
            @Override
            public String getTileUrl(int x, int y, int zoom) {
                // Converts the internal zoom to the server's scale: internal 5 becomes 18 - 5 =
                // 13, which gives the path /13/x/y.png under getBaseUrl().
                zoom = TOP_ZOOM_LEVEL - zoom;
                return OpenStreetMapProvider.this.getBaseUrl() + "/" + zoom + "/" + x + "/" + y + ".png";
            }
        };
        return tileProviderInfo;
    }
    
    public String getBaseUrl() {
        return URL_FOR_MAP;
    }

    @Override
    public TileFactoryInfo getTileProviderInfo() {
        return tileProviderInfo;
    }

    @Override
    public String getName() {
        return "OpenStreetMap";
    }

    @Override
    public int getInitialZoomLevel() {
        return 7;
    }

    @Override
    public boolean isSatelliteImageryAvailable() {
        return true;
    }

}
