/*
 * Prepares the nature-user selection tree for hotbed gas data. getSelectController takes the base
 * controller for a user and region, reads the codes returned by the inherited selSql query for the
 * parent code, region and year, and passes them to updateData. updateData marks those codes as
 * selected and asks the data controller, code by code, whether data exists.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.TaskParams;
import weldalin.ecosafe.natureuser.ISelectDataController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NuHotbedGasListDAO extends NuDataListDAO {
	
	/**
	 * Used by checkDataExists; only the ISelectDataController constructor assigns it.
	 */
	private ISelectDataController controller;
	
    public NuHotbedGasListDAO(ISelectDataController dataController) {
    	controller = dataController;
    }
    
	public NuHotbedGasListDAO(HotbedGasControllerDAO controller2) {
	}

	@Override
    public boolean checkDataExists(int year, int period, String nuCode, String regionCode)
    {
        // The period argument is not passed on; -1 goes to the controller instead, so the check
        // depends on year, user and region only.
        return controller.checkDataExist(nuCode, regionCode, year, -1);
    }

	@Override
	protected String getCheckDataSQL() {
		return null;
	}

	@Override
	protected void setStatement(TaskParams params, PreparedStatement statement)
			throws SQLException {
		
	}

    /**
     * The node mode is set before any codes are marked; if the query fails, selNu stays empty, so
     * no code is selected but existence flags are still set.
     */
    public SelectController getSelectController(String nuCode, String region, int year, int period) {
    	SelectController selectController = super.getSelectController(nuCode, region);
    	selectController.setSelectNodeMode(SelectController.ALL_NODE_CHECK);
        String parentCode = selectController.getParentCode();
        List<String> selNu = new ArrayList<String>();
        try {
            PreparedStatement stmt = prepareStatement(selectSelSql);
            try {
            	// This is the inherited four-argument overload, not the empty TaskParams one
            	// declared here.
            	setStatement(parentCode, region, year, stmt);
                ResultSet rs = executeQuery(stmt);
                try {
                    while (rs.next()) {
                        selNu.add(rs.getString("NUCODE"));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
        updateData(selectController, year, period, region, selNu);
        return selectController;
    }
    
    public boolean updateData(Object taskController){
    	return false;
    }

	/**
	 * For each code in the controller's full list, the code is selected when it is in selNu, and
	 * the data-exists flag is set from one checkDataExists call per code, so a large list means as
	 * many controller calls.
	 */
	public void updateData(SelectController selectController, int year,
			int period, String region, List<String> selNu) {
		Iterator<String> iter = selectController.getAllCodeList().iterator();
        while (iter.hasNext()) {
            String mCode = iter.next();
            if (selNu.contains(mCode)) {
                selectController.setSelected(mCode, true);
            }
            selectController.setDataExists(mCode, checkDataExists(year, period, mCode, region));
        }
	}
}
