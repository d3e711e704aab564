/*
 * Holds program startup settings in an XMLProperties store, with a regions list and a nature user
 * kept beside it as objects. getXml first calls flush, which writes those two objects into the
 * store as strings: the regions text, the comma-joined selected regions, the include-childs flag
 * and the user id. Only then does it serialize the store. setXml loads the store back, and the
 * array and id getters read those saved strings rather than the objects. The typed getters pass
 * straight to XMLProperties with a fallback value.
 */
package weldalin.ecosafe.startup;

import weldalin.common.INatureUser;
import weldalin.common.RegionsList;

import and.properties.XMLProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StartupConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String NATUREUSER = "natureuser";
    public static final String INCLUDE_CHILDS = "include-childs";
    public static final String REGIONS_SELECT = "regions-select";
    public static final String REGIONS = "regions";
    public static String CONF_FILE = "ecosafe.conf";
    public static final String PERIOD = "period";//$NON-NLS-1$
    public static final String YEAR = "year";
    private RegionsList regionsList;
    private INatureUser natureUser;
    private XMLProperties properties;

    public StartupConfig() {
        properties = new XMLProperties();
    }

    /**
     * The given store is kept by reference, so later puts are seen by the caller's object too.
     */
    public StartupConfig(XMLProperties properties) {
        this.properties = properties;
    }

    public StartupConfig(RegionsList regionsList) {
        properties = new XMLProperties();
        this.regionsList = regionsList;
    }

    /**
     * Only the store is loaded; regionsList and natureUser are left as they were, so
     * getArrayRegions may return data while getRegionsList is null.
     */
    public void setXml(String xml) throws Exception {
        properties.loadXML(xml);
    }

    public String getXml() {
        // flush must run first, or the XML would hold region and user values from an earlier save.
        flush();
        return properties.saveToXML();
    }

    private void flush() {
        if (regionsList != null) {
            String s = regionsList.toString();
            // If toString gives null or an empty string, none of the three region keys are written
            // and any earlier values stay.
            if (s != null && s.length() > 0) {
                properties.put(REGIONS, s);
                String r = ""; //$NON-NLS-1$
                for( String sr : regionsList.getSelectedRegions()) {
                    r += ","+sr;//$NON-NLS-1$
                }
                // Drops the leading comma, so selected regions A and B give "A,B"; no selection
                // gives "".
                if( r.length()>0 ) r = r.substring(1);
                properties.put(REGIONS_SELECT, r);
                properties.put(INCLUDE_CHILDS, regionsList.isIncludingChild());
            }
        }
        if ( natureUser != null ) {
            properties.put( StartupConfig.NATUREUSER, natureUser.getId() );
        } else {
            // The empty string overwrites any earlier user id, so getNatureUserId returns ""
            // rather than null after a save without a user.
            properties.put( StartupConfig.NATUREUSER, "" );
        }
    }

    public RegionsList getRegionsList() {
        return regionsList;
    }

    public void setRegionsList(RegionsList regionsList) {
        this.regionsList = regionsList;
    }

    public INatureUser getNatureUser() {
        return natureUser;
    }

    public void setNatureUser(INatureUser natureUser) {
        this.natureUser = natureUser;
    }


    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public int getProperty(String key, int deflt) {
        return properties.getInt(key, deflt);
    }

    public char getProperty(String key, char deflt) {
        return properties.getChar(key, deflt);
    }

    public boolean getProperty(String key, boolean deflt) {
        return properties.getBoolean(key, deflt);

    }

    public String getProperty(String key, String deflt) {
        Object result = properties.get(key);
        if( result==null) return deflt;
        // Values of any type are returned through toString.
        return result.toString();

    }

    public int getYear() {
        return properties.getInt(YEAR, 2007);
    }

    public void setYear(int year) {
        properties.put(YEAR, year);
    }

    public int getPeriod() {
        return properties.getInt(PERIOD, 0);
    }

    public void setPeriod(int period) {
        properties.put(PERIOD, period);
    }

    public String[] getArrayRegions() {
        return getArrayStrings(REGIONS);
    }

    public String[] getArraySelRegions() {
        return getArrayStrings(REGIONS_SELECT);
    }

    private String[] getArrayStrings(String key) {
        ArrayList<String> list = new ArrayList<String>();
        String regions = properties.getString(key, null);
        if( regions != null ) {
            // StringTokenizer skips empty tokens, so "A,,B" yields A and B; a missing key yields
            // an empty array.
            StringTokenizer st = new StringTokenizer(regions, ",");
            while (st.hasMoreElements()) {
                list.add(st.nextToken());
            }
        }
        String[] s = new String[list.size()];
        return list.toArray(s);
    }

    public boolean isIncludeChilds() {
        return properties.getBoolean(INCLUDE_CHILDS, true);

    }

    public String getNatureUserId() {
        return properties.getString(StartupConfig.NATUREUSER, null);
    }
}
