/*
 * Maintains the transport kind reference table COALM_LOCOMOT and an in-memory cache of its rows
 * keyed by code. Each row carries a name and four doubles, QCO, QNOX, QCH and QC, which travel
 * through TransportKind.setQ and getQ at indexes 0 to 3 in that order. Writes commit at once and
 * then update the cache, and find checks the cache before the database. list reads the whole table
 * once, runs a bundled seed script when no rows come back, and serves later calls from the cache.
 * create takes the current maximum code plus one and inserts a blank row.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.TransportKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.TransportKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocomotiveKindDAO extends AbstractDao implements TransportKindController
{
    private final static String TABLE_NAME = "COALM_LOCOMOT";

    private final static String [][] PK_FIELDS =
    {
        {"CODE", "integer not null"}
    };

    /**
     * Non-key columns in binding order: insert puts them at positions 2 to 6 after CODE, and
     * update puts them at 1 to 5 before CODE.
     */
    private final static String [][] FIELDS =
    {
        {"NAME", "varchar(50)"},
        {"QCO", "double precision"},
        {"QNOX", "double precision"},
        {"QCH", "double precision"},
        {"QC", "double precision"},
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
    protected void executeScript() throws DaoException
    {
        // Seed data for the table, run by list when the first read returns no rows.
        URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/dumpcar/dao/scripts/transportkind.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    /**
     * Указатель на список для быстрого доступа.
     */
    private Map<Integer, TransportKind> map = new TreeMap<Integer, TransportKind>();

    /**
     * Список полностью загружен.
     */
    private boolean loaded = false;

    /**
     * Удаление записи о виде транспорта.
     *
     * @param data Объект {@link TransportKind}.
     * @throws DaoException
     */
    public void delete(TransportKind data)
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
                // Reached only after the delete is committed; a failing statement throws before
                // the cache is touched.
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
     * Получение записи о виде транспорта с указанным кодом.
     *
     * @param pk Код вида транспорта.
     * @return Объект {@link TransportKind}.
     * @throws DaoException
     */
    public TransportKind find(Object pk)
    throws DaoException
    {
        // pk must be an Integer: other types throw ClassCastException, and null fails on unboxing.
        int code = (Integer) pk;
        TransportKind result = map.get(code);
        if (result != null)
        {
            return result;
        }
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
            // Null when no row has the code. Misses are not cached, so each later find for that
            // code queries again.
            return result;
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Инициализация объекта {@link TransportKind} по коду вида транспорта и записи в
     * базе данных.
     *
     * @param code Код вида транспорта.
     * @param rs Набор записей из базы данных.
     * @return Объект {@link TransportKind}.
     * @throws SQLException
     */
    private TransportKind resultSetToData(int code, ResultSet rs)
    throws SQLException, DaoException
    {
        // Q indexes 0 to 3 hold QCO, QNOX, QCH and QC; insert and update read them back with the
        // same indexes.
        TransportKind result = new TransportKind(code, rs.getString("NAME"));
        result.setQ(0, rs.getDouble("QCO"));
        result.setQ(1, rs.getDouble("QNOX"));
        result.setQ(2, rs.getDouble("QCH"));
        result.setQ(3, rs.getDouble("QC"));
        return result;
    }

    /**
     * Получение нового кода вида транспорта.
     *
     * @return Объект {@link TransportKind}, созданный по новому коду.
     * @throws DaoException
     */
    public TransportKind create()
    throws DaoException
    {
        // Example: a highest code of 12 gives 13. On an empty table max(CODE) is NULL, getInt
        // reads it as 0, and the first code is 1. The blank kind is inserted and committed before
        // it is returned.
        int code = getMaxCode() + 1;
        TransportKind result = new TransportKind(code, "");
        insert(result);
        return result;
    }

    private final static String selectMaxCodeSql = "select max(CODE) from COALM_LOCOMOT";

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
                    // Covers a result with no rows. For this aggregate query the empty-table case
                    // normally arrives as NULL and is read as 0 below.
                    if (!rs.next())
                    {
                        return 0;
                    }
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
     * Вставка в базу данных записи о виде транспорта.
     *
     * @param data Объект {@link TransportKind}.
     * @throws DaoException
     */
    public void insert(TransportKind data)
    throws DaoException
    {
        try
        {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try
            {
                insertStatement.setInt(1, data.getCode());
                insertStatement.setString(2, data.getName());
                insertStatement.setDouble(3, data.getQ(0));
                insertStatement.setDouble(4, data.getQ(1));
                insertStatement.setDouble(5, data.getQ(2));
                insertStatement.setDouble(6, data.getQ(3));
                execute(insertStatement);
                getConnection().commit();
                // Cached only once the commit succeeds.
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
     * Обновление вида транспорта.
     *
     * @param data Объект {@link TransportKind}.
     * @throws DaoException
     */
    public void update(TransportKind data)
    throws DaoException
    {
        try
        {
            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try
            {
                updateStatement.setString(1, data.getName());
                updateStatement.setDouble(2, data.getQ(0));
                updateStatement.setDouble(3, data.getQ(1));
                updateStatement.setDouble(4, data.getQ(2));
                updateStatement.setDouble(5, data.getQ(3));
                // CODE comes last, as the key of the update; afterwards the cache points at the
                // passed object.
                updateStatement.setInt(6, data.getCode());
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
     * Получение списка всех видов транспорта.
     *
     * @return Список {@link TransportKind}.
     * @throws DaoException
     */
    public List<TransportKind> list()
    throws DaoException
    {
        // After a full load the cache alone answers. TreeMap iteration gives ascending code order,
        // and inserts, updates and deletes made through this object are reflected.
        if (loaded)
            return new ArrayList<TransportKind>(map.values());

        try
        {
            // A failure of this first read is not caught here, so it reaches the caller as
            // DaoException and the seed script is not tried.
            List<TransportKind> result = fillList();
            if (result.size() == 0)
            {
                // Empty table: the seed script runs and is committed, then the table is read
                // again. loaded is already true from the first read at this point.
                executeScript();
                commit();
                result = fillList();
            }
            return result;
        } catch (SQLException e)
        {
            throw new DaoException(e);
        }
    }

    /**
     * Заполнение списка видов транспорта из набора данных, полученного из базы
     * данных.
     *
     * @return Список {@link TransportKind}.
     * @throws SQLException
     */
    private List<TransportKind> fillList()
    throws SQLException, DaoException
    {
        List<TransportKind> result = new ArrayList<TransportKind>();
        // Clearing the cache first keeps the second read after seeding from mixing with rows from
        // the first read.
        map.clear();
        PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() +
                " order by CODE");
        try
        {
            ResultSet rs = executeQuery(selectAllStatement);
            try
            {
                while (rs.next())
                {
                    // CODE is passed separately, because resultSetToData reads only the name and Q
                    // columns.
                    TransportKind data = resultSetToData(rs.getInt("CODE"), rs);
                    result.add(data);
                    map.put(data.getCode(), data);
                }
                // Set only after every row is read, so a failure mid-read leaves it false. An
                // empty read still sets it.
                loaded = true;
            } finally
            {
                rs.close();
            }
        } finally
        {
            selectAllStatement.close();
        }
        return result;
    }
}
