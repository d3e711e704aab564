/*
 * Stateful remote importer for mobile source payments that plugs into the same ImporterBean flow
 * as the payment importer. It lists only the nature user and transport payment controllers,
 * supplies its own SAX handler and kind label, and commits the shared JDBC connection with
 * rollback on failure.
 */
package weldalin.ecosafe.air.payment.request;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.ImportException;
import weldalin.ecosafe.air.payment.TransportPaymentController;
import weldalin.ecosafe.air.payment.TransportPaymentImporter;
import weldalin.ecosafe.air.payment.xml.TransportPaymentMainParser;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.xml.sax.helpers.DefaultHandler;

@Stateful
@Remote(TransportPaymentImporter.class)
public class TransportPaymentImporterBean extends ImporterBean implements TransportPaymentImporter {
	/**
	 * Only these two controller services are handed to the base importer.
	 */
	private String[] controllerNames = new String[] {
			NatureUserController.class.getName(),
			TransportPaymentController.class.getName()
	};
	
	@Override
	protected String[] getControllerNames() {
		return controllerNames;
	}

	@Override
	protected void commit() throws DaoException {
		// If the commit or the connection lookup fails, a rollback is attempted and its
		// SQLException is ignored. The first error is rethrown, wrapped as DaoException when it
		// was an SQLException.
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
		return "TransportPayment";
	}

	@Override
	protected DefaultHandler createParser(List list) throws ImportException {
		return new TransportPaymentMainParser(list, this);
	}
	
}
