package weldalin.ecosafe.air.permission.dao;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ДАО списка природопользователей для разрешений
 * 
 *
 */
public class NuPermissionListDAO extends NuDataListDAO
{
    /**
     * TABLE_NAME
     */
    static final String TABLE_NAME = "AIR_PERMISSION_NU";

    private PermissionController permissionController;

    /**
     * @return String getTableName
     */
    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }
    /**
     * NuPermissionListDAO
     * @param permController
     */
    public NuPermissionListDAO(PermissionController permController)
    {
        this.permissionController = permController;
    	
    }

    /**
     * checkDataExists
     * @param year
     * @param period
     * @param parentCode
     * @param code
     * @return
     */
    @Override
    public boolean checkDataExists(int year, int period, String parentCode, String code)
    {
        // Year and period are not used: existence means the controller returns at least one
        // permission for the code under this parent. Errors are printed and reported as no data.
        try
        {
            List<PermissionShort> list = permissionController.getPermissionList(parentCode, new String[]{code}, true);
            if (list.size()>0)
                return true;
        }
        catch (DaoException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Sql для проверки данных
     * 
     * @return String
     */
    @Override
    protected String getCheckDataSQL()
    {
        // Takes regions whose code starts with the given prefix and whose permission period
        // covers the task year; both year parameters get the same value.
        return "select KODP from RAZRVBR " 
                + "where REG Starting ? "
                + "and Extract(YEAR from DATEBEGIN)<=? "
                + "and Extract(YEAR from DATEEND)>=?";
    }

    /**
     *  Устанавливает значения параметров  для Запроса Sql
     *  
     * @param args TaskParams
     * @param ps PreparedStatement
     * @throws SQLException
     */
    @Override
    protected void setStatement(TaskParams args, PreparedStatement ps) throws SQLException
    {
        ps.setString(1, args.getRegionCode());
        ps.setInt(2, args.getYear());
        ps.setInt(3, args.getYear());
    }


    /**
     * getSelectController
     * 
     * @return SelectController
     */
    public SelectController getSelectController(String nuCode, String region, int year, int period)
    {
        // Node mode 0 is set before the parent code is read.
        SelectController selectController = super.getSelectController(nuCode, region);
        selectController.setSelectNodeMode(SelectController.LEAF_NODE_CHECK);
        
        String parentCode = selectController.getParentCode();
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> selNu = new ArrayList<String>();

        // Query errors are printed and the selection list is left as read so far, so a failure
        // leaves nothing or only some items preselected.
        try
        {
            ps = prepareStatement(selectSelSql);
            try
            {
                setStatement(parentCode, region, year, ps);

                rs = executeQuery(ps);
                try
                {
                    while (rs.next())
                    {
                        String code = rs.getString("NUCODE");
                      
                        selNu.add(code);
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        } 
        catch (DaoException e)
        {
            e.printStackTrace();
        }
        
        // Passing a non-null list means only the listed codes are marked selected.
        updateData(selectController, year, period, region, selNu);

        return selectController;
    }

    /**
     * @param selectController
     * @param year
     * @param period
     * @param region
     */
    public void updateData(SelectController selectController, int year, int period, String region, List<String> selNu)
    {
        // With a null list every code is marked selected.
        if (selNu == null)
        {
            selNu = selectController.getAllCodeList();
        }

        for (String item : selectController.getAllCodeList())
        {
            // Items not in the list are never deselected here; a selection that is already set
            // stays.
            if (selNu.contains(item))
            {
                selectController.setSelected(item, true);
            }

            // Arguments are passed as (year, period, item, region): checkDataExists hands them on
            // to getPermissionList(nuCode, regions), so the item is the enterprise code there.
            selectController.setDataExists(item, checkDataExists(year,period,item,region));
        }
        
    }

    @Override
    public boolean updateData(Object object)
    {
        return false;
    }
}
