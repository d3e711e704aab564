/*
 * Read-only view of a license (expiry date, INN, OKPO, name and a generic property lookup), plus
 * property key names that LicenseData reads.
 */
package weldalin.license3;

import java.util.Date;

public interface LicData {

    public static final String APPLICATIONS = "applications";

    public static final String INN = "inn";

    public static final String OKPO = "okpo";

    public static final String EXPIRE = "expire";

    public static final String SUFF_EXPIRE = ".expire";

    Date getExpireDate();

    String getInn();

    String getOkpo();

    String getName();

    String getProperty(String key);
}
