/*
 * Declares the contract for report builders that turn one enterprise and its list of permissions
 * into a single XML string, on top of ReportXML.
 */
package weldalin.ecosafe.air.permission.reportXML;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.permission.PermissionShort;

import java.util.List;

import reportXML.ReportXML;
import reportXML.ReportXMLException;

abstract public class AbstractPermissionXML extends ReportXML{
	abstract public String getPermissionXML(NatureUser natureUser, List<PermissionShort> permissionList) throws ReportXMLException;
}
