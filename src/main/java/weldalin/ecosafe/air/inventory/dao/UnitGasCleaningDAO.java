/*
 * Stores and loads gas-cleaning records in table B0103, keyed by ID and linked to B0101 by a
 * cascading foreign key on (KODP, SID). Reading a row builds a GasCleaningDetails. Its equipment
 * comes from a service-located controller, and its captured pollutants and passport number come
 * from two lazily created child DAOs looked up by the record ID. Writing works the other way: the
 * main row is saved first, then the pollutant list and passport under the same ID. update() hands
 * new objects to insert(), which assigns an ID from genId() when the object has none, and each
 * delete variant clears a different set of child rows.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.CleaningEquipmentController;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * ИАП - Блоки ГУ - Очистка ГУ - ГОУ
 * */
public class UnitGasCleaningDAO extends AbstractDao {
	
	/**
	 * Package-visible so UnitGasCleaningPollutantDAO can name this table as the target of its
	 * foreign key.
	 */
	static final String TABLE_NAME = "B0103";

	private static final String[][] PK_FIELDS = {
			{"ID", "numeric(18)"},
	};
	
	/**
	 * setStatement binds these values in this order as parameters 1 to 6 and the ID last as 7, so
	 * reordering entries here would misalign it with any SQL the base class builds from these
	 * lists.
	 */
	private static final String[][] FIELDS = {
			{"KODP", "varchar(20) not null"},
			{"SID", "numeric(18) not null"},
			{"KGU", "integer not null"},
			{"KOGF", "NUMERIC(6,2)"},
			{"VRG", "smallint"},
			{"VRT", "smallint"},
	};

	/**
	 * Cached on first use by getCleaningEquipmentController.
	 */
	private CleaningEquipmentController cleaningEquipmentController;
	
    @Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Adds a foreign key from (KODP, SID) to B0101(KODP, ID), so updating or deleting the parent
	 * row cascades here; SQL and DAO errors are printed and swallowed, so a failing ALTER does not
	 * stop the caller.
	 */
	protected void createForeignKey(){
		try {
			String sql = new StringBuilder()
				.append("alter table ").append(getTableName())
				.append(" add foreign key(KODP,SID) references ")
				.append("B0101")
				.append("(KODP,ID) on update cascade on delete cascade")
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

	/**
	 * Получение списка данных ИАП - Блоки ГУ - Очистка ГУ - ГОУ
	 * для организации с кодом nuCode с кодом источника выбросов sid
	 * @param nuCode код организации
	 * @param sid код источника выбросов
	 * @return список данных ИАП - Блоки ГУ - Очистка ГУ - ГОУ
	 * */
	public List<GasCleaning> getList(String nuCode, long sid) throws DaoException{
		List<GasCleaning> result = new ArrayList<GasCleaning>();

		try {
			// Selects every column for rows matching both codes; each row becomes a full object
			// through initData, which runs further lookups per row, and no match gives an empty
			// list.
			PreparedStatement stmt = prepareStatement(new StringBuilder()
					.append(getSelectAllSql()).append(" where KODP=? and SID=?").toString());
			try {
				stmt.setString(1, nuCode);
				stmt.setLong(2, sid);
				ResultSet rs = executeQuery(stmt);
				try {
					while(rs.next()){
						result.add(initData(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		
		return result;
	}
	

	/**
	 * Looked up through the service locator once and then reused from the field for the life of
	 * this DAO.
	 */
	CleaningEquipmentController getCleaningEquipmentController() throws ServiceLocatorException {
		if(cleaningEquipmentController == null){
			cleaningEquipmentController = (CleaningEquipmentController)ServiceLocatorFactory.getLocator().getService(CleaningEquipmentController.class.getName()); 
		}
		return cleaningEquipmentController;
	}

	/**
	 * KGU holds an equipment code resolved through the controller; KOGF, VRG and VRT fill kpd,
	 * work time and equipment work time, and SQL NULL in these columns reads as 0 through the JDBC
	 * getters. Pollutants and passport number are found by this record's ID, the same ID that
	 * insert stores them under.
	 */
	private GasCleaning initData(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException{
		long id = rs.getLong("ID");
		GasCleaningDetails result = new GasCleaningDetails(id);

		result.setCleaningEquipment(getCleaningEquipmentController().find(rs.getInt("KGU")));
		
		result.setKpd(rs.getDouble("KOGF"));
		result.setWorkTime(rs.getInt("VRG"));
		result.setWorkTimeEq(rs.getInt("VRT"));
		result.setCleaningPollutants(getPollutantDAO().getList(result.getId()));
		
		// паспорт ГОУ
		
		result.setNumPassport(getPassportDao().getNumber(result.getId()));
		return result;
	}

	private PassportGouDAO passportDao;
	/**
	 * Created on first use; the same instance serves reads, inserts, updates and deletes.
	 */
	public PassportGouDAO getPassportDao() {
		if(passportDao == null) passportDao = new PassportGouDAO();
		return passportDao;
	}
	
	/**
	 * Удаление информации об ИАП - Блоки ГУ - Очистка ГУ - ГОУ и информации об уловленных ЗВ
	 * @param gc информация об ИАП - Блоки ГУ - Очистка ГУ - ГОУ и информации об уловленных ЗВ
	 */
	public void delete(GasCleaning gc) throws DaoException{
		// Removes the main row by primary key, then the captured pollutants and passport for the
		// same ID; unlike delete(nuCode, sid), this method issues no commit itself.
		try {
			PreparedStatement stmt = prepareStatement(getDeleteSql());
			try {
				stmt.setLong(1, gc.getId());
				executeUpdate(stmt);
			} finally {
				stmt.close();
			}
			
			getPollutantDAO().delete(gc.getId());
			getPassportDao().delete(gc.getId());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Declared as the base GasCleaningPollutantDAO but created as UnitGasCleaningPollutantDAO,
	 * whose table is B01031.
	 */
	private GasCleaningPollutantDAO pollutantDAO;
	private GasCleaningPollutantDAO getPollutantDAO(){
		if(pollutantDAO == null) pollutantDAO = new UnitGasCleaningPollutantDAO();
		return pollutantDAO;
	}
	
	/**
	 * Удаление всех данных об установках очистки ГУ
	 * */
	public void delete(String nuCode, long sid) throws DaoException {
		try {
			// Pollutant rows go first because deletePollutant finds them by selecting IDs from
			// this table, which would return nothing once the main rows are deleted.
			deletePollutant(nuCode, sid);
			
			PreparedStatement stmt = prepareStatement(new StringBuilder()
					.append("delete from ").append(getTableName())
					.append(" where KODP=? and SID=?").toString());
			try {
				stmt.setString(1, nuCode);
				stmt.setLong(2, sid);
				executeUpdate(stmt);
				commit();
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes every main row for the organization without calling the pollutant or passport DAOs;
	 * pollutant rows are left to the on-delete-cascade key that UnitGasCleaningPollutantDAO
	 * declares on ID.
	 */
	public void delete(String nuCode) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
					.append("delete from ").append(getTableName())
					.append(" where KODP=?").toString());
			try {
				stmt.setString(1, nuCode);
				executeUpdate(stmt);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Selects each record ID for the organization and source, then deletes the captured pollutants
	 * for each ID one at a time.
	 */
	private void deletePollutant(String nuCode, long sid) throws DaoException{
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("select ID from ").append(getTableName())
				.append(" where KODP=? and SID=?")
				.toString());
			try {
				stmt.setString(1, nuCode);
				stmt.setLong(2, sid);
				ResultSet rs = executeQuery(stmt);
				while(rs.next()){
					getPollutantDAO().delete(rs.getLong("ID"));
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	
	/**
	 * Добавление данных об установках очистки ГУ
	 * @param p данные об установках очистки ГУ
	 * */
	public void insert(String nuCode, long sid, GasCleaning p) throws DaoException{
		// Records without equipment are skipped without any error, because setStatement needs the
		// equipment code for parameter 3.
		if(p.getCleaningEquipment() == null) return;

		try{
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				// An ID of 0 means none assigned yet: genId gives a candidate, and higher values
				// are tried until existsId finds none, e.g. time 1000 and counter 5 give 100005,
				// and if that is taken 100006 is tried.
				if(p.getId() == 0){
					long id = genId();
					while(existsId(id)){
						id++;
					}
					// Written back into p so the pollutant and passport rows below, and later
					// updates, use the same ID.
					p.setId(id);
				}
				
				setStatement(statement, nuCode, sid, p);
				execute(statement);
			} finally {
				statement.close();
			}

			// данные об уловленных зв
			if(p.getCleaningPollutants() != null && p.getCleaningPollutants().size() > 0){
				getPollutantDAO().insert(p.getId(), p.getCleaningPollutants()); 
			}
			
			// паспрт ГОУ
			if(p.getPassport() != null){
				// The passport takes the record ID and is saved through PassportGouDAO.update.
				p.getPassport().setId(p.getId());
				getPassportDao().update(p.getPassport());
			}
			// Clearing the new and dirty flags makes later update calls take the UPDATE path
			// instead of inserting again.
			p.resetNew();
			p.resetDirty();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Установка данных для Prepared Statement
	 * @param stmt Prepared Statement
	 * @param p данные об установках очистки ГУ
	 * */
	private void setStatement(PreparedStatement stmt, String nuCode, long sid, GasCleaning p) throws SQLException {
		stmt.setString(1, nuCode);
		stmt.setLong(2, sid);
		stmt.setInt(3, p.getCleaningEquipment().getCode());
		stmt.setDouble(4, p.getKpd());
		stmt.setInt(5, p.getWorkTime());
		stmt.setInt(6, p.getWorkTimeEq());
		// The same binding serves both getInsSql and getUpdateSql.
		stmt.setLong(7, p.getId());
	}

	/**
	 * Проверка кода записи (ID - primary key) в БД
	 * @param id код записи
	 * @return <code>true</code> - код уже существует
	 * */
	private boolean existsId(long id) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("select ID from ").append(getTableName())
				.append(" where ID=?").toString());
			stmt.setLong(1, id);
			try {
				ResultSet rs = executeQuery(stmt);
				if(rs.next()){
					return true;
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return false;
	}

	/**
	 * Сохранение данных об установках очистки ГУ
	 * @param p данные об установках очистки ГУ
	 * */
	public void update(String nuCode, long sid, GasCleaning p) throws DaoException{
		// New objects are handed to insert, which also assigns an ID when needed.
		if(p.isNew()){
			insert(nuCode, sid, p);
			return;
		}
		
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				setStatement(statement, nuCode, sid, p);
				executeUpdate(statement);
				p.resetDirty();
			} finally {
				statement.close();
			}

			// данные об уловленных зв
			if(p.getCleaningPollutants() != null){
				getPollutantDAO().delete(p.getId());  
				getPollutantDAO().insert(p.getId(), p.getCleaningPollutants()); 
			}

			// паспрт ГОУ
			if(p.getPassport() != null){
				p.getPassport().setId(p.getId());
				getPassportDao().update(p.getPassport());
			}
			
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Static counter shared by every instance and used as the low two decimal digits of genId.
	 */
	private static int count = 0;
	/**
	 * Генератор кода для записи в БД
	 * @return сгенерированный код
	 * */
	public long genId(){
		if(count == 99) count = 0;
		return System.currentTimeMillis() * 100 + count++;
	}

}
