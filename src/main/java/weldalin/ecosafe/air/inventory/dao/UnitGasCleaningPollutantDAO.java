/*
 * Points the logic of GasCleaningPollutantDAO at table B01031 and links that table's ID to
 * UnitGasCleaningDAO's table with a cascading foreign key, so deleting or renumbering a
 * gas-cleaning record also deletes or renumbers its pollutant rows.
 */
package weldalin.ecosafe.air.inventory.dao;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * ИАП - Блоки ГУ - Очистка ГУ - ГОУ
 * Уловленные ЗВ
 **/
public class UnitGasCleaningPollutantDAO extends GasCleaningPollutantDAO {

	private static final String TABLE_NAME = "B01031";

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	protected void executeScript(){
		createForeignKey();
	}
	
	/**
	 * SQL and DAO errors are printed and ignored, so setup goes on when the ALTER fails.
	 */
	protected void createForeignKey() {
		try {
			String sql = new StringBuilder()
				.append("alter table ").append(getTableName())
				.append(" add foreign key(ID) references ")
				.append(UnitGasCleaningDAO.TABLE_NAME)
				.append("(ID) on update cascade on delete cascade")
				.toString();
			
			Statement stmt = getConnection().createStatement();
			stmt.execute(sql);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
}
