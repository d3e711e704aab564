/*
 * Shows and edits the officials of one nature user as a table inside a ReferencePanel. Each
 * constructor fills one lazily created list, either from the officials already held by a
 * NatureUser object or from OfficialsDAO. The inner table model reads and writes that same list,
 * so rows added by add and removed by delete show up in the table. add asks the user to pick
 * official codes in a SelectListDlg and appends a new Official for each pick. add and delete raise
 * a dirty flag that stays set until resetDirty is called.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.INatureUser;
import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.view.ReferencePanel;
import weldalin.common.view.SelectListDlg;
import weldalin.natureuser.request.OfficialsDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public class OfficialPane extends ReferencePanel<Official> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Single backing list shared with OfficialModel. It is created on first use by
	 * getOfficialList, and the model reports 0 rows while it is still null.
	 */
	private List<Official> officialsList;
	private OfficialModel tableModel;
	private boolean editable;
	/**
	 * Set only by add and delete. Cell edits through setValueAt do not set it, and only resetDirty
	 * clears it.
	 */
	private boolean dirty = false;
	private Official current;
	private OfficialsDAO officialsDAO;
	private NatureUser nu;
	
	/**
	 * Officials held by a NatureUser instance take precedence over the DAO. Each item is cast to
	 * Official, so any other IOfficial implementation in that list throws ClassCastException. A
	 * null nu skips both branches.
	 */
	public OfficialPane(INatureUser nu, boolean editable) throws DaoException {
		
		this.editable = editable;
		if (nu instanceof NatureUser) {
			this.nu = (NatureUser) nu;
		}
		// A non-null but empty officials list still counts as present, so the DAO is not queried
		// in that case.
		if ((this.nu != null) && (this.nu.getOfficials() != null)) {
			for (IOfficial item: this.nu.getOfficials()) {
				getOfficialList().add((Official) item);
			}
		} else if (nu != null) {
			try {
				// Without a nature user (as OfficialDlg allows) the list stays empty.
				for (Official item: getOfficialsDAO().getList(nu.getId())) {
					getOfficialList().add(item);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		initialize();
	}
	
	/**
	 * Same loading as the DAO branch above, but keyed by a nature-user code string instead of an
	 * object.
	 */
	public OfficialPane(String nuCode, boolean editable) throws DaoException {
		this.editable = editable;
		try {
			for (Official item: getOfficialsDAO().getList(nuCode)) {
				getOfficialList().add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		initialize();
	}
	
	private List<Official> getOfficialList() {
		if (officialsList == null) {
			officialsList = new ArrayList<Official>();
		}
		return officialsList;
	}
	
	private OfficialsDAO getOfficialsDAO() {
		if (officialsDAO == null) {
			officialsDAO = new OfficialsDAO();
		}
		return officialsDAO;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	/**
	 * Builds the choice list from every OfficialCode constant except the first, so an enum of 5
	 * constants offers 4. The codes already in the table are passed along with it. Returns null,
	 * without showing anything, when the panel has no Frame or Dialog ancestor.
	 */
	protected List<Official.OfficialCode> selectOfficialList() throws DaoException {

        Collection<Official.OfficialCode> fullList = new ArrayList<Official.OfficialCode>();
        Official.OfficialCode[] officials = Official.OfficialCode.values();
        // the first code is not offered for selection
        for (int i = 1; i < officials.length; i++) {
            fullList.add(officials[i]);
        }

        SelectListDlg<Official.OfficialCode> listDlg = null;
        // getWindowAncestor gives null while the panel is not yet inside a window, and that leaves
        // listDlg null.
        Window owner = SwingUtilities.getWindowAncestor(this);
        if (owner instanceof Frame) {
            listDlg = new SelectListDlg<Official.OfficialCode>((Frame) owner,
                    fullList, getOfficials(), "Должностные лица");
        } else if (owner instanceof Dialog) {
            listDlg = new SelectListDlg<Official.OfficialCode>((Dialog) owner,
                    fullList, getOfficials(),"Должностные лица");
        }
        
        if (listDlg == null) {
            return null;
        }

        listDlg.setVisible(true);
        // The selection is read only after setVisible returns.
        return listDlg.getSelectedList();

	}
	
	/**
	 * One code per row, in list order. Duplicates are kept.
	 */
	private List<Official.OfficialCode> getOfficials() {
		
		List<Official.OfficialCode> result = new ArrayList<>();
		for (Official official: getOfficialList()) {
			result.add(official.getOfficialCode());
		}
		return result;
	}

	/**
	 * Wraps each chosen code in a fresh Official with no other fields filled. Codes already in the
	 * table are not filtered out, so one code can end up on two rows.
	 */
	protected List<Official> selectItem() throws DaoException {
        List<Official.OfficialCode> list = selectOfficialList();
        if (list != null) {
            ArrayList<Official> result = new ArrayList<Official>();
            for(Official.OfficialCode item: list) {
                result.add(new Official(item));
            }
            return result;
        }
		return null;
	}

	@Override
	protected void add() throws DaoException {
		try {
			// A null result, meaning no dialog, leaves both the list and the dirty flag untouched.
			// A DaoException is shown to the user rather than rethrown.
			Collection<Official> items = selectItem();
			if (items != null) {
				getOfficialList().addAll(items);
				setDirty();
				getTable().revalidate();
			}
		} catch (DaoException e) { showError(e); }
	}

	@Override
	protected void delete(int row) {
		// The model's list is officialsList itself, so this removes the official from the panel's
		// data.
		getTableModel().getList().remove(row);
		getTable().revalidate();
		// Keeps a selection in range after removing the last row. For example, with 3 rows,
		// deleting row 2 leaves size 2, so row becomes 1. Deleting the only row gives -1.
		if (row >= getTableModel().getList().size()) {
			--row;
		}
		setDirty();
		getTable().changeSelection(row, 0, false, false);
		updateActions();
	}

	@Override
	protected void doSave() throws DaoException {
		// Commits a pending cell edit so the typed text reaches setValueAt. Nothing is written to
		// the DAO here.
		if (getTable().isEditing()) {
			getTable().getCellEditor().stopCellEditing();
		}
	}

	@Override
	protected AbstractSortedModel<Official> getTableModel() {
		if (tableModel == null) {
			tableModel = new OfficialModel();
		}
		return tableModel;
	}

	@Override
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}
	
	private static final String[] COLUMN_TITLES = { "Должность", "Полное наименование", "Ф.И.О.", "Телефон", "Факс", "E-mail" };
	/**
	 * Widths by column index, parallel to COLUMN_TITLES.
	 */
	private static final int[] COLUMN_WIDTHS = {-1, -1, -1, 60, 60, 60};
	
	/**
	 * These indices must match the order of COLUMN_TITLES and COLUMN_WIDTHS, and COLUMN_COUNT must
	 * equal their length of 6.
	 */
	private static final int COLUMN_CODE = 0;
	private static final int COLUMN_OFFICE = 1;
	private static final int COLUMN_NAME = 2;
	private static final int COLUMN_PHONE = 3;
	private static final int COLUMN_FAX = 4;
	private static final int COLUMN_EMAIL = 5;
	private static final int COLUMN_COUNT = 6;
	
	/**
	 * Works directly on the enclosing panel's officialsList, so there is no copy to keep in sync.
	 */
	private class OfficialModel extends AbstractSortedModel<Official> {

		private static final long serialVersionUID = 1L;
		
		public int getColumnCount() { 
			return COLUMN_COUNT; 
		}

		public int getRowCount() {
			return (officialsList == null) ? 0 : officialsList.size(); 
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Reads the field directly. This is only reached for rows below getRowCount, which is
			// 0 while the list is null.
			Official o = officialsList.get(rowIndex);
			switch (columnIndex) {
				case COLUMN_CODE: return o.getOfficialCode();
				case COLUMN_OFFICE: return o.getOffice();
				case COLUMN_NAME: return o.getName();
				case COLUMN_PHONE: return o.getPhone();
				case COLUMN_FAX: return o.getFax();
				case COLUMN_EMAIL: return o.getEmail();
				default: return null;
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				// The code column is typed as the OfficialCode enum, and every other column as
				// String.
				case COLUMN_CODE: return Official.OfficialCode.class;
				default: return String.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The code column is never editable. The other columns are editable only while the
			// editable flag is true, which setEditable can change at any time.
			if (isEditable() && (columnIndex > COLUMN_CODE)) {
				return true;
			}
			return false;
		}
		
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Casts value to String. Writes to the code column or an unknown index are ignored.
			IOfficial o = officialsList.get(rowIndex);
			switch (columnIndex) {
				case COLUMN_OFFICE: o.setOffice((String) value); break;
				case COLUMN_NAME: o.setName((String) value); break;
				case COLUMN_PHONE: o.setPhone((String) value); break;
				case COLUMN_FAX: o.setFax((String) value); break;
				case COLUMN_EMAIL: o.setEmail((String) value); break;
			}
		}
		
		@Override
		public List<Official> getList() {
			return getOfficialList();
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty() {
		this.dirty = true;
	}

	public void resetDirty() {
		this.dirty = false;
	}

}
