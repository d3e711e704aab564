/*
 * Imports flaring payments as a stateful remote bean on top of ImporterBean. It names the
 * controllers to use, the kind "FlambeauPayment", and PaymentMainParser as the XML handler. commit
 * commits the shared DAOFactory connection and rolls back when that fails.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.ImportException;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.PaymentImporter;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.xml.sax.helpers.DefaultHandler;

@Remote(PaymentImporter.class)
@Stateful
public class PaymentImporterBean extends ImporterBean implements PaymentImporter {
  /**
   * Controllers are listed as nature user, declaration, then regular flaring payments.
   */
  private String[] controllerNames = { NatureUserController.class.getName(), FlambeauDeclController.class.getName(),
      Flambeau7Controller.class.getName() };

  protected String[] getControllerNames() {
    return controllerNames;
  }

  @Override
  protected void commit() throws DaoException {
    try {
      DAOFactory.getInstance().getConnection().commit();
    } catch (SQLException e) {
      // A failed rollback is ignored so that the original commit error is the one rethrown,
      // wrapped as a DaoException.
      try {
        DAOFactory.getInstance().getConnection().rollback();
      } catch (SQLException e1) {
      }
      throw new DaoException(e);
    } catch (DaoException e2) {
      // A DaoException raised while getting the connection also triggers a rollback attempt and is
      // rethrown unchanged.
      try {
        DAOFactory.getInstance().getConnection().rollback();
      } catch (SQLException e1) {
      }
      throw e2;
    }

  }

  @Override
  protected String getKind() {
    // The same kind string is the Packages type that PaymentMainParser checks before it reads a
    // factor.
    return "FlambeauPayment";
  }
  
  @Override
  protected DefaultHandler createParser(List list) throws ImportException{
    return new PaymentMainParser(list, this);
  }
}
