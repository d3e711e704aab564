/*
 * Describes the permission exchange package using PermissionPackage's kind and caption constants.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.exchange.DataPackageHeader;

public class PermissionPackageHeader extends DataPackageHeader {

    public PermissionPackageHeader() {
        super(PermissionPackage.KIND, PermissionPackage.CAPTION);
    }

}
