/*
 * Shows the task's calculation variants in a one-column sortable table, with toolbar buttons to
 * select, add and delete a variant. The variants list is loaded through the MapController when the
 * panel is constructed, and that same list object backs the table model, so controller calls and
 * list edits stay in step. Selecting a variant stores it, sets ok and closes the enclosing window,
 * so a caller reads isOk and getSelectedVariant afterwards. updateActions enables delete and
 * select only while a row inside the list bounds is selected.
 */
package weldalin.map.view;

import weldalin.common.EcoResources;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.map.CalcVariant;
import weldalin.map.MapController;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Панель выбора варианта расчета.
 */
public class SelectVariantPanel   extends TaskPanel implements ActionListener {

	private static final String DEL_VARIANT_COMMAND = "del_variant";
	private static final String ADD_VARIANT_COMMAND = "add_variant";
	private static final String SELECT_VARIANT_COMMAND = "select_variant";
	/** Уникальный идентификатор версии. */
	private static final long serialVersionUID = 1L;
	/** Список вариантов. */
	private List<CalcVariant> variants = getMapController().getVariants(params);
	/** Панель таблицы вариантов. */
	private JSortedTable variantsTable;
	/** Модель таблицы вариантов. */
	private TableModel variantsModel;
	/** Выбранный вариант расчета. */
	private CalcVariant selectedVariant;
	/** Кнопка удаления расчета. */
	private JButton delButton;
	/** Кнопка выбора расчета. */
	private JButton selectButton;
	/** Результат диалога. */
	private boolean ok;

	/**
	 * @param taskView
	 * @throws DaoException 
	 */
	public SelectVariantPanel(TaskView taskView) throws DaoException {
		// The variants field initializer runs after this super call and before initialize, so the
		// list already exists when the table and model are built.
		super(taskView);
		initialize();
		if (variants.size() > 0) {
			// Selecting row 0 fires the selection listener, which calls updateActions and enables
			// the select and delete buttons.
			getVariantsTable().changeSelection(0, 0, false, false);
		}
	}

	public String getTitle() {
		return "Варианты расчета";
	}

	public MapController getMapController() {
		// The task view's controller is cast to MapController, so any other controller type throws
		// ClassCastException here.
		return (MapController)getTaskView().getController();
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		setSize(400, 200);
		add(new JScrollPane(getVariantsTable()), BorderLayout.CENTER);
	    JToolBar toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	    selectButton = new JButton(EcoResources.getInstance().getIcon("ok.png"));
	    selectButton.setActionCommand(SELECT_VARIANT_COMMAND);
	    selectButton.addActionListener(this);
	    selectButton.setToolTipText("Выбрать вариант расчета");
	    toolBar.add(selectButton);
	    toolBar.addSeparator();
	    JButton addButton = new JButton(EcoResources.getAddItemIcon());
	    addButton.setActionCommand(ADD_VARIANT_COMMAND);
	    addButton.addActionListener(this);
	    addButton.setToolTipText("Новый вариант расчета");
	    toolBar.add(addButton);
	    delButton = new JButton(EcoResources.getDeleteItemIcon());
	    delButton.setActionCommand(DEL_VARIANT_COMMAND);
	    delButton.addActionListener(this);
	    delButton.setToolTipText("Удалить вариант расчета");
	    toolBar.add(delButton);
	    add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * @return the variantsTable
	 */
	private JTable getVariantsTable() {
		if (variantsTable == null) {
			variantsTable = new JSortedTable(getVariantsModel());
			int[] w = {-1, 100};
			variantsTable.setColumnWidths(w);
			// Every selection change re-evaluates button enablement through updateActions.
			variantsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return variantsTable;
	}

	/**
	 * @return the variantsModel
	 */
	private TableModel getVariantsModel() {
		if (variantsModel == null) {
			variantsModel = new AbstractSortedModel<CalcVariant>() {

				private static final long serialVersionUID = 1L;
				private final int COLUMN_NAME = 0;
				// The count is derived from the last column index plus one, so with only
				// COLUMN_NAME at 0 it is 1.
				private final int COLUMN_COUNT = COLUMN_NAME + 1; // Всегда последний

				private String[] COLUMN_NAMES = {
					"Наименование"
				};
				// The model reads the panel's list directly, so adds and removes made in
				// actionPerformed show up after revalidate and repaint without copying.
				public List<CalcVariant> getList() {
					return variants;
				}
				@Override
				public int getColumnCount() {
					return COLUMN_COUNT;
				}
				@Override
				public Object getValueAt(int rowIndex, int columnIndex) {
					CalcVariant cv = getList().get(rowIndex);
					switch (columnIndex) {
					case COLUMN_NAME:
						return cv.getName();
					default:
						return null;
					}
				}
				@Override
				public Class<?> getColumnClass(int columnIndex) {
					return String.class;
				}
				@Override
				public String getColumnName(int column) {
					return COLUMN_NAMES[column];
				}
				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return true;
				}
				@Override
				public void setValueAt(Object value, int rowIndex, int columnIndex) {
					CalcVariant cv = getList().get(rowIndex);
					// A null entry on a row the model marks as new is replaced in place by a
					// variant created through the controller, and resetNewRow then clears the
					// new-row state.
					if (cv == null && isNewRow()) {
						//возможно это только что созданный расчёт
						try {
							cv = getMapController().createVariant(params);
							getList().remove(rowIndex);
							getList().add(rowIndex, cv);
							resetNewRow();
						} catch (DaoException e) {
							showError(e);
						}
					}
					switch (columnIndex) {
					case COLUMN_NAME:
						cv.setName((String) value);
						break;
					}
					//обновим имя в БД
					try {
						// Each edit is written back through updateVariant, and a DaoException is
						// shown to the user rather than rethrown.
						getMapController().updateVariant(cv);
					} catch (DaoException e) {
						showError(e);
					}
				}
				/**
				 * @return the table
				 */
				protected JTable getTable() {
					// Returns the field itself rather than calling getVariantsTable, which would
					// create the table again.
					return SelectVariantPanel.this.variantsTable;
				}
				
			};
			
		}
		
		return variantsModel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ADD_VARIANT_COMMAND.equals(e.getActionCommand())) {
			// Создание нового вариант расчёта.
			try {
				// The variant is created through the controller before it is appended, then
				// selected as the last row; with three variants it lands on row 3.
				CalcVariant cv = getMapController().createVariant(params);
				variants.add(cv);
				variantsTable.revalidate();
				variantsTable.repaint();
				variantsTable.changeSelection(variants.size() - 1, 0, false, false);
			} catch (DaoException e1) {
				showError(e1);
			}
		} else if (DEL_VARIANT_COMMAND.equals(e.getActionCommand())) {
			// Удаление варианта расчета.
			int row = variantsTable.getSelectedRow(); 
			// getSelectedRow returns -1 when nothing is selected, which this bounds check rejects.
			if (row >=0 && row < variants.size()) {
				CalcVariant cv = variants.get(row);
				if (JOptionPane.showConfirmDialog(this, 
						"Удалить вариант расчета - " + cv.getName() + "?", "Удаление", 
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					try {
						// Deletion through the controller comes before removal from the list, so a
						// DaoException leaves the list unchanged.
						getMapController().deleteVariant(cv);
						variants.remove(cv);
						variantsTable.revalidate();
						variantsTable.repaint();
						// Keeps the selection in range: deleting row 4 of 5 leaves 4 rows and
						// moves the selection to row 3.
						if (row >= variants.size()) {
							row = variants.size() - 1;
						}
						variantsTable.changeSelection(row, 0, false, false);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			}
		} else if (SELECT_VARIANT_COMMAND.equals(e.getActionCommand())) {
			// Выбор варианта расчета.
			int row = variantsTable.getSelectedRow(); 
			if (row >=0 && row < variants.size()) {
				selectedVariant = variants.get(row);
				ok = true;
				// Disposing the window that holds this panel ends the dialog; ok and
				// selectedVariant are already set for the caller.
				Window w = SwingUtilities.getWindowAncestor(this);
				w.dispose();
			}
		} else {
			// Commands other than the three handled here go to TaskPanel.
			super.actionPerformed(e);
		}
	}

	/**
	 * @return the selectedVariant
	 */
	public CalcVariant getSelectedVariant() {
		return selectedVariant;
	}

	/**
	 * @return the ok
	 */
	public boolean isOk() {
		return ok;
	}
	
	protected void updateActions() {
		int row = variantsTable.getSelectedRow(); 
		// Uses the same bounds rule as actionPerformed, so the buttons are enabled exactly when
		// their handlers would act.
		boolean selected = row >=0 && row < variants.size();
		delButton.setEnabled(selected);
		selectButton.setEnabled(selected);
	}
}
