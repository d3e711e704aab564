/*
 * Shows the emission units of the chosen emission source in a sortable table, with read-only
 * fields below for the selected row's production and process names. selectEmissionSource and
 * setSource store the source in currentSource and point the list field at its emissions. Because
 * the table model reads that field directly, a revalidate and repaint is enough to show the new
 * rows. A toolbar button opens an external directory task filtered to the current source, then
 * reloads the source's emissions from the controller and shows them.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.BaseInventoryController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.TextArea;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TechProcSimplePanel
extends InventoryChildPanel {
	private static final long serialVersionUID = 4328810126518961520L;
	private JPanel centerPanel;
	private TextArea textArea;
	private EmissionsModel sourcesModel;
	private JSortedTable emissionsTable;
	/**
	 * Rows shown by the table; replaced, not mutated, when the source changes or emissions are
	 * reloaded, and read by EmissionsModel.getList on every call.
	 */
	private List<EmissionUnit> list;
	/**
	 * Last selected unit, compared with the new selection so repeated events for the same row do
	 * not rewrite the info fields.
	 */
	private EmissionUnit currentEmission;
	private JPanel infoPanel;
	private JTextField prodField;
	private JTextField techProcField;
	private JToolBar toolBar;
	private InventoryBaseAction showInvAction;
	
	public TechProcSimplePanel(final TaskShell owner, 
			final Inventory inventory, 
			final BaseInventoryController controller, 
			final boolean editable) {
		super(owner, inventory, controller, editable);
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		JPanel titlePanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Наименование технологических процессов, применяемых технологий, в результате которых осуществляется выбросы");
		label.getInsets().set(4, 10, 4, 10);
		titlePanel.add(label, BorderLayout.CENTER);
		titlePanel.getInsets().set(4, 10, 4, 10);
		add(titlePanel, BorderLayout.NORTH);
		add(getToolBar(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) { 
			toolBar = new JToolBar();
			// The button takes its behaviour from the action; the text is cleared so only the icon
			// shows.
			JMenuButton button = new JMenuButton(getShowInvAction());
			button.setIcon(InventoryResources.getInstance().getIcon("met_edit.png"));
			button.setText("");
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			toolBar.add(button);
		}
		return toolBar;
	}
	
	private Action getShowInvAction() {
		if (showInvAction == null) {
			showInvAction = new InventoryBaseAction("show_Inv") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showSprInv();
				}
			};
		}
		return showInvAction;
	}

	/**
	 * Открывает справочник инвентарных номеров по коду производства
	 * и перечитывает список выбросов текущего источника.
	 */
	private void showSprInv() {
		// Requires currentSource to be set. For example, if getNatureUser().getId() is 5 and two
		// numbered units have codes A and B, the filter becomes "KODP=5;  in_ in ('A','B')". Units
		// with a null number are skipped, and with none left only the first clause is sent.
		String filter = "KODP="+currentSource.getNatureUser().getId();
		String inList = "";
		for (EmissionUnit unit: currentSource.getEmissions()) {
			if (unit.getNumber() != null) {
				inList += ("".equals(inList) ? "" : ",") + "'" + unit.getEquipInfo().getIn() + "'"; 
			}
		}
		if (!"".equals(inList)) {
			filter += ";  in_ in ("+inList+")";
		}
		// The reload below runs only after this call returns.
		taskShell.showDllTask("kl.dll", "SPRINV", true, true, filter, "");
		try {
			// Reloads the full emission list for the inventory's year (passed as both bounds), its
			// unit code and the source number, then repoints list so the table shows it. On
			// DaoException the trace is printed and the old emissions stay in place.
			currentSource.setEmissions(((InventoryControllerBean) getController()).getFullEmissionUnitsList(
					getInventory().getYear(), 
					getInventory().getYear(), 
					getInventory().getNuCode(),
					currentSource.getNumber()));
			list = currentSource.getEmissions();
			getEmissionTable().revalidate();
			getEmissionTable().repaint();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			centerPanel.getInsets().set(2,2,2,2);
			centerPanel.add(new JScrollPane(getEmissionTable()), BorderLayout.CENTER);
			centerPanel.add(getInfoPanel(), BorderLayout.SOUTH);
		}
		return centerPanel;
	}

	private TextArea getTextArea() {
		if (textArea == null)  {
			textArea = new TextArea();
			textArea.setFont(getFont());
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			textArea.setCaretPosition(0);
			textArea.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
				}
				public void keyPressed(KeyEvent e) {
				}
				public void keyReleased(KeyEvent e) {
					// Copies text on keyReleased, after the key's character is inserted.
					currentSource.setTechProcStr(getTextArea().getText());
				}
			});
		}
		return textArea;
	}

	public void selectEmissionSource(EmissionSourceEvent e) {
		// Event entry point; it simply passes the event's source to setSource.
		setSource(e.getEmissionSource());
	}

	public void setSource(EmissionSource source) {
		currentSource = source;
		// A null source is stored, but list and the table are left showing the previous rows.
		if (currentSource != null) {
			list = currentSource.getEmissions();
			getEmissionTable().revalidate();
			getEmissionTable().repaint();
		}
	}
	

	JTable getEmissionTable() {
		if (emissionsTable == null) {
			emissionsTable = new JSortedTable(getSourcesModel()) {
				private static final long serialVersionUID = 1L;
				// Repaints the whole table each time a cell editor is removed, so the table
				// redraws after editing ends.
				public void removeEditor() {
					super.removeEditor();
					repaint();
				}
			};
			// Tooltips and widths come from the model's arrays, which follow the same column order
			// as COLUMN_NAMES.
			emissionsTable.setColumnToolTips(getSourcesModel().COLUMN_HITS);
			emissionsTable.setColumnWidths(getSourcesModel().COLUMN_WIDTHS);
			emissionsTable.setColumnSelectionAllowed(true);
			emissionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedChange();
				}
			});
		}
		return emissionsTable;
	}
	
	private void selectedChange() {
		EmissionUnit old = currentEmission;
		currentEmission = getSelectedUnit();
		// The fields refresh only when the selected unit is a different non-null object; clearing
		// the selection leaves the last values shown.
		if (old != currentEmission && currentEmission != null) updateInfoPanel();
	}
	
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			infoPanel = new JPanel(layout);
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(4, 4, 4, 4);     // отступы
			c.anchor = GridBagConstraints.EAST;
			infoPanel.add(new JLabel("Производство"), c);
			// Row 0 puts the label in column 0 and the production field in column 1, which takes
			// the spare width (weightx 0.9).
			c.gridx = 1;
			c.weightx = 0.9;
			c.anchor = GridBagConstraints.WEST;
			infoPanel.add(getProdField(), c);
			
			// Row 1 repeats the layout with weightx reset to 0; GridBagLayout uses the largest
			// weight in a column, so the field column still stretches.
			c.gridy = 1; 
			c.gridx = 0;
			c.weightx = 0;
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.EAST;
			infoPanel.add(new JLabel("Технологический процесс"), c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			infoPanel.add(getTechProcField(), c);
		}
		
		return infoPanel;
	}
	
	private JTextField getProdField() {
		if (prodField == null) {
			prodField = new JTextField();
			prodField.setToolTipText("Производство");
			// Read-only; its text is set only by updateInfoPanel.
			prodField.setEditable(false);
		}
		return prodField;
	}

	private JTextField getTechProcField() {
		if (techProcField == null) {
			techProcField = new JTextField();
			techProcField.setToolTipText("Технологический процесс");
			techProcField.setEditable(false);
		}
		return techProcField;
	}

	private void updateInfoPanel() {
		// Callers pass a non-null currentEmission, and its getEquipInfo() must also be non-null
		// here.
		getProdField().setText(currentEmission.getEquipInfo().getNkp());
		getTechProcField().setText(currentEmission.getEquipInfo().getNktp());
	}

	private EmissionUnit getSelectedUnit() {
		// Row is -1 when nothing is selected; the upper bound guards against a stale row after
		// list was replaced by a shorter one.
		int row = getEmissionTable().getSelectedRow();
		if (row >= 0 && row < list.size()) {
			return list.get(row);
		}
		return null;
	}
	
	private EmissionsModel getSourcesModel() {
		// Created once, so the table and the tooltip and width setup share one model instance.
		if (sourcesModel == null) sourcesModel = new EmissionsModel();
		return sourcesModel;
	}

	/**
	 * Модель таблицы с выбросами
	 */
	private class EmissionsModel 
	extends AbstractSortedModel<EmissionUnit> {
		private static final long serialVersionUID = 1L;
		
		/**
		 * These indices match positions in COLUMN_WIDTHS, COLUMN_NAMES and COLUMN_HITS.
		 */
		private static final int COLUMN_PROD = 0; 
		private static final int COLUMN_TECH = 1; 
		private static final int COLUMN_INV = 2; 
		private static final int COLUMN_NAME = 3; 
		private static final int COLUMN_TYPE = 4; 
		private static final int COLUMN_OKOF = 5; 
		private static final int COLUMN_ITS = 6; 
		private static final int COLUMNS_COUNT = 7; 
		
		private final int[] COLUMN_WIDTHS = new int[] {100, 100, 100, -1, 250, 80, 80};
		private final String[] COLUMN_NAMES = new String[] {
				"Код пр-ва", "Код тех. процесса", "Инвент.№", "Наименование оборудования",
				"Тип, марка", "Код ОКОФ", "Код ИТС"
		};
		private final String[] COLUMN_HITS = new String[] {
				"Код производства", 
				"Код технологического процесса", 
				"Инвентарный номер оборудования - источника выделения",
				"Наименование оборудования - источника выделения",
				"Тип, марка оборудования",
				"Код ОКОФ (Общероссийского классификатора основных фондов)",
				"Код ИТС (Информационно-технологического справочника)"
		};
		
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		public List<EmissionUnit> getList(){
			// Returns the panel's live list field, so reassigning it in setSource or showSprInv
			// changes the rows shown here.
			return list;
		}
		
		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null entry gives empty cells, and any column index outside 0 to 6 also returns
			// null.
			EmissionUnit ss = getList().get(rowIndex);
			if (ss != null) { 
				switch (columnIndex) {
					case COLUMN_PROD: return ss.getEquipInfo().getKp();
					case COLUMN_TECH: return ss.getEquipInfo().getKtp();
					case COLUMN_INV: return ss.getNumber();
					case COLUMN_NAME: return ss.getEquipment();
					case COLUMN_TYPE: return ss.getEquipInfo().getMar();
					case COLUMN_OKOF: return ss.getEquipInfo().getOKOF();
					case COLUMN_ITS: return ss.getEquipInfo().getIts();
				}
			}
			return null;
		}
		/**
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int columnIndex) {
			 // Every column reports String, whatever the getter returns.
			 return String.class;
		}
		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editing is all or nothing: each cell follows the panel's isEditable().
			return isEditable();
		}
	}
}
