/*
 * Maintains the dump-car kind reference table COALM_DCKIND (integer CODE key, NAME, AREA) and an
 * in-memory cache of its rows keyed by code. Every write commits on the connection at once and
 * then brings the cache in line, and find checks the cache before it queries. list loads the whole
 * table once, seeds it from a bundled SQL script when the read returns no rows, and afterwards
 * answers from the cache alone. create takes the current maximum code plus one and inserts a blank
 * row under it.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DumpcarKindDAO extends AbstractDao implements DumpcarKindController
{
    private final static String TABLE_NAME = "COALM_DCKIND";

    private final static String [][] PK_FIELDS =
    {
        {"CODE", "integer not null"}
    };

    /**
     * Non-key columns. insert binds them as positions 2 and 3 after CODE, and update binds them as
     * 1 and 2 before CODE.
     */
    private final static String [][] FIELDS =
    {
        {"NAME", "varchar(50)"},
        {"AREA", "double precision"}
    };

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getPkFieldsList()
    {
        return PK_FIELDS;
    }

    @Override
    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    @Override
    protected void executeScript()
    throws DaoException
    {
        // Seed script loaded from the classpath; list runs it only when a read of the table yields
        // no rows.
        URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpcar/dao/scripts/dumpcarkind.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    /**
     * Указатель на список для быстрого доступа.
     */
    private Map<Integer, DumpcarKind> map = new TreeMap<Integer, DumpcarKind>();

    /**
     * Список полностью загружен.
     */
    private boolean loaded = false;

    /**
     * Удаление записи о виде вагона.
     *
     * @param data Объект {@link DumpcarKind}.
     */
    public void delete(DumpcarKind data)
    throws DaoException
    {
        try
        {
            PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
            try
            {
                deleteStatement.setInt(1, data.getCode());
                execute(deleteStatement);
                getConnection().commit();
                // Reached only when execute and commit both succeed, so a failed delete leaves the
                // cached kind in place; the statement is closed in either case.
                map.remove(data.getCode());
            } finally
            {
                deleteStatement.close();
            }
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }
    /**
     * Получение записи о виде вагона с указанным кодом.
     *
     * @param pk Код вида вагона.
     * @return Объект {@link DumpcarKind}.
     */
    public DumpcarKind find(Object pk)
    throws DaoException
    {
        // pk must be an Integer: another type fails the cast with ClassCastException, and null
        // fails on unboxing.
        int code = (Integer) pk;
        DumpcarKind result = map.get(code);
        // A cache hit returns without touching the database.
        if (result != null)
            return result;

        try
        {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try
            {
                selectStatement.setInt(1, code);
                ResultSet rs = executeQuery(selectStatement);
                try
                {
                    if (rs.next())
                    {
                        result = resultSetToData(code, rs);
                        map.put(result.getCode(), result);
                    }
                } finally
                {
                    rs.close();
                }
            } finally
            {
                selectStatement.close();
            }
            // With no matching row, result stays null and nothing is cached, so each later find
            // for that code queries again.
            return result;
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Инициализация объекта {@link DumpcarKind} по коду вида вагона и записи в
     * базе данных.
     *
     * @param code Код вида вагона.
     * @param rs Набор записей из базы данных.
     * @return Объект {@link DumpcarKind}.
     * @throws SQLException
     */
    private DumpcarKind resultSetToData(int code, ResultSet rs)
    throws SQLException, DaoException
    {
        DumpcarKind result = new DumpcarKind(code, rs.getString("NAME"));
        result.setArea(rs.getDouble("AREA"));
        return result;
    }

    /**
     * Получение нового кода вида вагона.
     *
     * @return Объект {@link DumpcarKind}, созданный по новому коду.
     * @throws DaoException
     */
    public DumpcarKind create()
    throws DaoException
    {
        // Example: with codes 1 to 7 present the new code is 8; on an empty table max(CODE) is SQL
        // NULL, getInt reads it as 0, and the first code is 1. The blank kind is inserted and
        // committed before it is returned.
        int code = getMaxCode() + 1;
        DumpcarKind result = new DumpcarKind(code, "");
        insert(result);
        return result;
    }

    private final static String selectMaxCodeSql = "select max(CODE) from COALM_DCKIND";

    /**
     * Получение максимального кода.
     *
     * @return Максимальный код или 0, если записей нет.
     */
    private int getMaxCode()
    throws DaoException
    {
        try
        {
            PreparedStatement statement = prepareStatement(selectMaxCodeSql);
            try
            {
                ResultSet rs = executeQuery(statement);
                try
                {
                    // An aggregate query returns one row even on an empty table, so a 0 result
                    // normally comes from getInt reading NULL below rather than from this branch.
                    if (!rs.next())
                        return 0;
                    return rs.getInt(1);
                } finally
                {
                    rs.close();
                }
            } finally
            {
                statement.close();
            }
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Вставка в базу данных записи о виде вагона.
     *
     * @param data Объект {@link DumpcarKind}.
     * @throws DaoException
     */
    public void insert(DumpcarKind data)
    throws DaoException
    {
        try
        {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try
            {
                insertStatement.setInt(1, data.getCode());
                insertStatement.setString(2, data.getName());
                insertStatement.setDouble(3, data.getArea());
                execute(insertStatement);
                getConnection().commit();
                // Cached only after the commit, so a failed insert leaves the cache unchanged.
                map.put(data.getCode(), data);
            } finally
            {
                insertStatement.close();
            }
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Обновление вида вагона.
     *
     * @param data Объект {@link DumpcarKind}.
     * @throws DaoException
     */
    public void update(DumpcarKind data)
    throws DaoException
    {
        try
        {
            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try
            {
                updateStatement.setString(1, data.getName());
                updateStatement.setDouble(2, data.getArea());
                // CODE is the last parameter, as the key of the update. Afterwards the cache holds
                // the passed object itself in place of the old entry.
                updateStatement.setInt(3, data.getCode());
                executeUpdate(updateStatement);
                getConnection().commit();
                map.remove(data.getCode());
                map.put(data.getCode(), data);
            } finally
            {
                updateStatement.close();
            }
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Получение списка всех видов вагонов.
     *
     * @return Список {@link DumpcarKind}.
     * @throws DaoException
     */
    public List<DumpcarKind> list()
    throws DaoException
    {
        // Once loaded, the list is rebuilt from the cache. TreeMap keeps it in ascending code
        // order, matching the order by CODE of the first load, and it reflects inserts, updates
        // and deletes made through this object since then.
        if (loaded)
        {
			return new ArrayList<DumpcarKind> (map.values());
        }

        List<DumpcarKind> result = new ArrayList<DumpcarKind>();
        try
        {
            // A failure of the first read is printed, not thrown, and the result is then treated
            // like an empty table: the seed script runs and the read is retried. Only an
            // SQLException from that second path reaches the caller, wrapped as DaoException.
            try
            {
                fillList(result);
            } catch (SQLException e)
            {
				e.printStackTrace();
            }

            if (result.size() == 0)
            {
                // The script's changes are committed before the second read.
                executeScript();
                commit();
                fillList(result);
            }

            // Set even if the seeded table is still empty, so later calls stop querying and return
            // the cache.
            loaded = true;
            return result;
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Заполнение списка видов вагона из набора данных, полученного из базы
     * данных.
     *
     * @param result Список {@link DumpcarKind}.
     * @throws SQLException,DaoException
     */
    private void fillList(List<DumpcarKind> result)
    throws SQLException, DaoException
    {
        // Both collections are cleared first, so a retry after a failed or empty read keeps no
        // rows from the earlier attempt.
        map.clear();
        result.clear();
        PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() +
                " order by CODE");
        try
        {
            ResultSet rs = executeQuery(selectAllStatement);
            try
            {
                while (rs.next())
                {
                    // The code is read here and passed in, because resultSetToData reads only NAME
                    // and AREA.
                    DumpcarKind data = resultSetToData(rs.getInt("CODE"), rs);
                    result.add(data);
                    map.put(data.getCode(), data);
                }
            } finally
            {
                rs.close();
            }
        } finally
        {
            selectAllStatement.close();
        }
    }
}
