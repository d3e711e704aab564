/*
 * Stateful remote importer for air emission payments that fills in the hooks of the shared
 * ImporterBean flow. It names the controller services the base class works with, builds the SAX
 * handler that parses the import into the given list, labels the import kind, and commits or rolls
 * back the shared JDBC connection.
 */
package weldalin.ecosafe.air.payment.request;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.ImportException;
import weldalin.ecosafe.air.payment.Payment173Controller;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentImporter;
import weldalin.ecosafe.air.payment.xml.PaymentMainParser;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.xml.sax.helpers.DefaultHandler;

@Stateful
@Remote(PaymentImporter.class)
public class PaymentImporterBean extends ImporterBean implements PaymentImporter {
	/**
	 * Returned to the base importer by getControllerNames as this same array, not a copy.
	 */
	private String[] controllerNames = new String[] {
			NatureUserController.class.getName(),
			PaymentDeclController.class.getName(),
			Payment173Controller.class.getName(),
			PaymentController.class.getName(),
			PermissionController.class.getName()
	};
	
	@Override
	protected String[] getControllerNames() {
		return controllerNames;
	}

	@Override
	protected void commit() throws DaoException {
		// A failed commit and a failed connection lookup both lead to a rollback whose own
		// SQLException is ignored. The original error then propagates, with an SQLException
		// wrapped in DaoException.
		try {
			DAOFactory.getInstance().getConnection().commit();
		} catch (SQLException e) {
			try {
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e1) {
			}
			throw new DaoException(e);
		} catch (DaoException e1) {
			try {
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e) {
			}
			throw e1;
		}
		
	}
	
	@Override
	protected String getKind() {
		return "PaymentAir";
	}

	@Override
	protected DefaultHandler createParser(List list) throws ImportException {
		// The handler receives the list to fill and this importer.
		return new PaymentMainParser(list, this);
	}
	
}
