/*
 * Reference selection dialog that lists permission document types in a two-column table of code
 * and name. Both constructors build the reference pane from the given list, store it and only then
 * call initialize(). The no-argument getReferencePane() returns that stored pane. The nested table
 * model reads its rows directly from the list held by the pane.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.permission.PermissionDocType;

import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

/** вид разрешительного документа */

public class TypeDocDlg extends ReferenceDlg<PermissionDocType> {
	private static final long serialVersionUID = 1L;
	
	private ReferencePanel<PermissionDocType> referencePane;

	public TypeDocDlg(Frame owner, List<PermissionDocType> list) {
		super(owner, "Выбор источников выброса");
		// getReferencePane(list) creates a pane only when none exists, so the list given here is
		// used once per dialog.
		referencePane = getReferencePane(list);
		setSelected(true);

		initialize();
	}

	public TypeDocDlg(Dialog owner, List<PermissionDocType> list) {
		super(owner, "Выбор источников выброса");
		referencePane = getReferencePane(list);
		setSelected(true);
		initialize();
	}

	protected ReferencePanel<PermissionDocType> getReferencePane(List<PermissionDocType> list) {
		if (referencePane == null) {
			referencePane = new PermissionDocTypePane(list);
		}
		return referencePane;
	}
	
	protected ReferencePanel<PermissionDocType> getReferencePane() {
		return referencePane;
	}

	public class PermissionDocTypePane extends ReferencePanel<PermissionDocType> {
		private static final long serialVersionUID = 1L;
		private List<PermissionDocType> list;
		private DocTypeTableModel docTypeModel;

		public PermissionDocTypePane(List<PermissionDocType> list) {
			this.list = list;
			initialize();
		}

		protected int[] getColumnWidths() {
			return new int[] {60, -1};
		}

		protected AbstractSortedModel<PermissionDocType> getTableModel() {
			if (docTypeModel == null) 
				docTypeModel = new DocTypeTableModel();
			return docTypeModel;
		}

		public class DocTypeTableModel extends AbstractSortedModel<PermissionDocType> {
			private static final long serialVersionUID = 1L;
			private static final int COLUMN_NUMBER = 0;
			private static final int COLUMN_NAME = 1;
			private static final int COLUMN_COUNT = 2;
			
			/**
			 * Returns the pane's own list rather than a copy, so the rows follow any change made
			 * to that list.
			 */
			public List<PermissionDocType> getList() {
				return list;
			}
			
			@Override
			public int getColumnCount() {
				return COLUMN_COUNT;
			}
			
			public Object getValueAt(int rowIndex, int columnIndex) {
				
				// The row index is used directly as the list index; a column index other than 0 or
				// 1 gives null.
				PermissionDocType item = getList().get(rowIndex);
				
				switch (columnIndex) {
				case COLUMN_NUMBER:
					return item.getCode();
				case COLUMN_NAME:
					return item.getName();
				}
				return null;
			}

			public Class<?> getColumnClass(int columnIndex) {
				// The code column reports Integer and every other column reports String.
				if (columnIndex == COLUMN_NUMBER)
					return Integer.class;
				return String.class;
			}

			public String getColumnName(int column) {
				// The code column is titled "№ типа"; every other column gets the type-name title.
				if (column == COLUMN_NUMBER)
					return "№ типа";
				return "Тип разрешительного документа";
			}
		}
	}
}
