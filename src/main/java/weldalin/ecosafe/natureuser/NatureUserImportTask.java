/*
 * Task controller contract for nature user imports, with a kind name and two XML root element
 * names.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.TaskController;

public interface NatureUserImportTask extends TaskController {
    public final static String EGR_NATURE_USER="NatureUserEgr";
    public final static String EGRUL_ROOT_NAME="EGRUL_UL_DATA";
    public final static String EGRIP_ROOT_NAME="EGRIP_IP_DATA";
}
