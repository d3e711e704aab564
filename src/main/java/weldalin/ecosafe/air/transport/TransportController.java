/*
 * Data access for transport data: lists a task's transport data sets, fetches, updates or deletes
 * one keyed by transport group, period and kind, and builds export packages for a task, besides
 * the import, export and report roles of its parent interfaces.
 */
package weldalin.ecosafe.air.transport;

import weldalin.common.WeldalinException;
import weldalin.common.ReportController;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportableController;

import and.dbcomp.dao.DaoException;

import java.util.Collection;
import java.util.List;

public interface TransportController
extends ExportableController, ImportableController, ReportController {

	List<TransportsData> getTransportData(TaskParams params) throws DaoException;

	TransportsData getTransportData(int transportGroup, String period, String kind) throws DaoException;

	void update(TransportsData data) throws DaoException;

	void delete(int transportGroup, String period, String kind) throws DaoException;
	
	Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException;	
}
