/*
 * Registry panel for F2tp forms: it fetches the form list and the selectable years from the
 * F2tpController behind the task view, reports itself as a non-folder list, and builds a table
 * model whose column 2 holds Boolean values.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.FormData;
import weldalin.common.view.FormReestrPanel;
import weldalin.ecosafe.air.f2tp.F2tpController;

import and.dbcomp.dao.DaoException;

import java.util.List;

import javax.swing.table.TableModel;

public class F2tpFormReestrPanel extends FormReestrPanel 
{

	private static final long serialVersionUID = 1L;


	public F2tpFormReestrPanel(TaskView taskView, TaskParams params, FormInfo formInfo)
	{
		super(taskView,params,formInfo);
	}
	
	
	@Override
	public List<FormData> getFormList()
	{
		// Reaching the controller requires formInfo to be an F2tpTaskView; a DaoException is shown
		// to the user and null is returned instead of a list.
		try {
			return ((F2tpController)((F2tpTaskView)formInfo).getController()).getFormPresence(getSelectedYear(), regionList.getRegions(), currentFiltr);
		} catch (DaoException e) {
			showError(e);
			return null;
		} 
	}


	@Override
	public int[] getYears()
	{
		try {
			// Same controller path as getFormList; on a DaoException the error is shown and null
			// comes back instead of a year array.
			return ((F2tpController)((F2tpTaskView)formInfo).getController()).getYears();
		} catch (DaoException e) {
			showError(e);
			return null;
		}
	}


	@Override
	public boolean isFolder()
	{
		return false;
	}


	@Override
	public TableModel createTableModel()
	{
		return new F2tpReestrModel();
	}
	
	
	public class F2tpReestrModel extends ReestrModel
	{
		private static final long serialVersionUID = 1L;


			public F2tpReestrModel()
			{
				// The qualified call gives ReestrModel, an inner class of the superclass, this
				// panel as its enclosing instance.
				F2tpFormReestrPanel.this.super();
			}


			@Override
			public Class<?> getColumnClass( int columnIndex )
			{
				// Boolean makes JTable draw column 2 as a check box.
				if(columnIndex==2)
					return Boolean.class;
				else
					return super.getColumnClass(columnIndex);
			}
	}
	


	
}
