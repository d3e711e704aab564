/*
 * Dialog for picking emission units from a four-column table showing source number, source name,
 * unit serial number and equipment name. The dialog owns one EmissionUnitPane. Its inner
 * EmissionUnitModel reads rows straight from the pane's list field, so replacing that list changes
 * what the table shows. A pane given a controller reports itself editable. In the table, Escape
 * hides the window and Ctrl+Enter runs the panel's select action, and the chosen units are handed
 * back only when the dialog ended with OK.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.InventoryController;

import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectUnitsDlg extends ReferenceDlg<EmissionUnit> {

	private final static String TITLE = "Источники выделения";

	private static final long serialVersionUID = 1L;
	/**
	 * Built in initialize before ReferenceDlg's own initialize runs; setEmissionUnitList,
	 * getSelectedList and getReferencePane all dereference it.
	 */
	EmissionUnitPane referencePane;

	public class EmissionUnitPane extends ReferencePanel<EmissionUnit> {

		private EmissionUnitModel tableModel;
		private final String[] COLUMN_TITLES = { "№", "Источник выброса",
				"Сер.№", "Источник выделения" };
		public final int[] COLUMN_WIDTHS = { 30, -1, 50, -1 };
		private EmissionUnit currentItem;
		/**
		 * Starts empty, so a pane made with the no-argument constructor shows no rows until
		 * setEmissionUnitList supplies some.
		 */
		List<EmissionUnit> list = new ArrayList<EmissionUnit>();
		/**
		 * Stays null for the no-argument constructor, which leaves the pane read-only through
		 * isEditable.
		 */
		private InventoryController controller;

		public EmissionUnitPane() {
			initialize();
			getTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							tableSelectionChange();
						}
					});
			getTable().addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// Escape hides the enclosing window rather than disposing it, and is consumed
					// so nothing else reacts to it; if the pane is not inside a window, nothing
					// happens.
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						e.consume();
						Window w = SwingUtilities
								.getWindowAncestor(EmissionUnitPane.this);
						if (w != null) {
							w.setVisible(false);
						}
					} else if (e.getKeyCode() == KeyEvent.VK_ENTER
							&& e.isControlDown()) {
						// Ctrl+Enter is consumed only when a select action exists, so without one
						// the key still reaches the table; the action is called with a null event.
						if (getSelectAction() != null) {
							e.consume();
							getSelectAction().actionPerformed(null);
						}
					}
				}

			});
		}

		/**
		 * Same key and selection wiring as the no-argument constructor, but the fields are set
		 * before initialize runs, so anything initialize reads already sees the given list and
		 * controller.
		 */
		public EmissionUnitPane(List<EmissionUnit> list,
				InventoryController controller) {
			this.list = list;
			this.controller = controller;
			initialize();
			getTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							tableSelectionChange();
						}
					});
			getTable().addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						e.consume();
						Window w = SwingUtilities
								.getWindowAncestor(EmissionUnitPane.this);
						if (w != null) {
							w.setVisible(false);
						}
					} else if (e.getKeyCode() == KeyEvent.VK_ENTER
							&& e.isControlDown()) {
						if (getSelectAction() != null) {
							e.consume();
							getSelectAction().actionPerformed(null);
						}
					}
				}

			});
		}

		/**
		 * Only the list reference is swapped; the model reads this field on each call, so the
		 * repaint shows the new rows.
		 */
		public void setEmissionUnitList(List<EmissionUnit> list) {
			this.list = list;
			getTable().revalidate();
			getTable().repaint();
		}

		@Override
		protected boolean isEditable() {
			if (controller != null) {
				return true;
			}
			return false;
		}

		/**
		 * Created on the first call and reused afterwards, so every caller gets the same model
		 * bound to this pane's list.
		 */
		protected AbstractSortedModel<EmissionUnit> getTableModel() {
			if (tableModel == null) {
				tableModel = this.new EmissionUnitModel();
			}
			return tableModel;
		}

		protected int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public class EmissionUnitModel extends AbstractSortedModel<EmissionUnit> {
			private static final long serialVersionUID = 1L;

			private static final int COLUMN_NUM = 0;
			private static final int COLUMN_NAMESOURCE = 1;
			private static final int COLUMN_SERNUM = 2;
			private static final int COLUMN_NAMEUNIT = 3;
			private static final int COLUMN_COUNT = 4;

			@Override
			public List<EmissionUnit> getList() {
				return list;
			}

			@Override
			public int getColumnCount() {
				return COLUMN_COUNT;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Each unit must have an emission source and equipment, since both are
				// dereferenced here; a column index past 3 yields null.
				EmissionUnit item = getList().get(rowIndex);
				switch (columnIndex) {
				case COLUMN_NUM:
					return item.getEmissionSource().getNumber();
				case COLUMN_NAMESOURCE:
					return item.getEmissionSource().getName();
				case COLUMN_SERNUM:
					return item.getNumber();
				case COLUMN_NAMEUNIT:
					return item.getEquipment().getName();
				}
				return null;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}

			@Override
			public String getColumnName(int column) {
				return COLUMN_TITLES[column];
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {

			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Cells count as editable exactly when the pane has a controller, with the same
				// answer for every row and column.
				return isEditable();
			}

		}

	}

	public SelectUnitsDlg(Dialog owner) {
		super(owner, TITLE);
		initialize();
	}

	public SelectUnitsDlg(Frame owner) {
		super(owner, TITLE);
		initialize();
	}

	public SelectUnitsDlg(Dialog owner, List<EmissionUnit> list,
			InventoryController controller) {
		super(owner, TITLE);
		initialize(list, controller);
	}

	public SelectUnitsDlg(Frame owner, List<EmissionUnit> list,
			InventoryController controller) {
		super(owner, TITLE);
		initialize(list, controller);
	}

	/**
	 * The pane built here is kept by initialize, which creates a pane with no list or
	 * controller only when none exists yet.
	 */
	private void initialize(List<EmissionUnit> list,
			InventoryController controller) {
		referencePane = new EmissionUnitPane(list, controller);
		this.setSelected(true);
		initialize();
	}

	@Override
	protected void initialize() {
		if (referencePane == null) {
			referencePane = new EmissionUnitPane();
		}
		this.setSelected(true);
		setShowRem(true);
		super.initialize();
	}

	public void setEmissionUnitList(List<EmissionUnit> list) {
		referencePane.setEmissionUnitList(list);
	}

	@Override
	public List<EmissionUnit> getSelectedList() {
		// Returns null rather than an empty list when the dialog was not closed with OK, so
		// callers must check for null.
		return isOk() ? referencePane.getSelectedList() : null;
	}

	protected ReferencePanel<EmissionUnit> getReferencePane() {
		return referencePane;
	}

}
