/*
 * Declares persistence for HotbedGas records: load one by nature-user code, year and region, list
 * them for several regions, save, delete and create sources by kind and number, plus getters for
 * the fuel, production and waste-water sub-controllers and loaders of their data by integer
 * calculation record id. Data-access failures surface as DaoException and locator failures as
 * ServiceLocatorException.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.ServiceLocatorException;
import weldalin.common.exchange.ExportableController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportableController;
import weldalin.common.exchange.Importer;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface HotbedGasController extends NatureUserDependence,
    ExportableController, ImportableController 
{
  void deleteHotbedGas(HotbedGas calc) throws DaoException;
  
  AbstractHgSource createSource(int kind, int srcNo) throws DaoException;
  
  HotbedGas loadHotbedGas(String nuCode, int year, String region)
      throws DaoException;

  List<HotbedGas> getList(String nuCode, int year, String[] regions, boolean loadVodCalc)
      throws DaoException;

  void save(HotbedGas calc) throws DaoException;

  FuelController getFuelController() throws ServiceLocatorException;

  Production2Controller getProduction2Controller() throws ServiceLocatorException;

  Production3Controller getProduction3Controller() throws ServiceLocatorException;

  WasteWaterController getWasteWaterController() throws ServiceLocatorException;

  Fuel getFuel(int calcRecId) throws DaoException;

  Production2 getProduction2(int calcRecId) throws DaoException;

  Production getProduction3(int calcRecId) throws DaoException;

  WasteWater getWasteWater(int calcRecId) throws DaoException;

  void importData(Importer imp, ProgressListener progress)
      throws ImportException;


}
