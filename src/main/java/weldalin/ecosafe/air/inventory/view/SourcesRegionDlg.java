/*
 * Modal dialog for assigning a region to each emission source and for marking sources for
 * deletion, working directly on the list it is given. Only the region column is editable, through
 * a combo box over the regions list. The table stores a region code on the source and shows the
 * matching region looked up from that list. Any edit or deletion toggle sets the dirty flag and
 * enables Save, and the caller reads isOk after the dialog closes to learn whether to keep the
 * changes. Rows marked deleted are drawn in grey.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;

import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class SourcesRegionDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMN_NAMES = { "№ источника",
			"Наименование источника", "Субъект РФ" };
	private static final int[] COLUMN_WIDTHS = { 80, 300, 300 };
	private RegionsList regList;
	private List<EmissionSourceRegion> list;
	private JToolBar toolBar;
	/**
	 * Set true by Save, or by answering Yes when closing with unsaved changes; the caller reads it
	 * through isOk.
	 */
	private boolean ok;
	private JTable table;
	private TableModel sourceTableModel;
	/**
	 * Becomes true on the first region edit or deletion toggle and is never reset, so closing
	 * afterwards always asks whether to save.
	 */
	private boolean dirty;
	private JButton okButton;
	private JButton delButton;
	/**
	 * Once the deletion warning is accepted, later delete toggles in this dialog skip the
	 * confirmation.
	 */
	private boolean showAlert = false;

	public SourcesRegionDlg(Frame owner, RegionsList regList,
			List<EmissionSourceRegion> list) {
		super(owner, true);
		this.regList = regList;
		this.list = list;
		initialize();
	}

	public SourcesRegionDlg(Dialog owner, RegionsList regList,
			List<EmissionSourceRegion> list) {
		super(owner, true);
		this.regList = regList;
		this.list = list;
		initialize();
	}

	private void initialize() {
		setSize(800, 600);
		setTitle("Расположение источников выбросов");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(createContentPane());
		Utils.screenCenter(this);
	}

	private Container createContentPane() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		panel.add(getToolBar(), BorderLayout.NORTH);
		panel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		return panel;
	}

	private JToolBar getToolBar() {
		// Builds a new toolbar and new buttons on every call, so it must run only once;
		// createContentPane is its sole caller, and okButton and delButton must exist before
		// setDirty or the selection listener use them.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		okButton = new JButton("Сохранить");
		okButton.setToolTipText("Сохранить и выйти");
		okButton.setIcon(EcoResources.getInstance().getIcon("save.gif"));
		okButton.setActionCommand("save");
		okButton.addActionListener(this);
		// Save stays disabled until setDirty records a change.
		okButton.setEnabled(false);
		toolBar.add(okButton);
		delButton = new JButton("Отменить");
		delButton.setIcon(EcoResources.getInstance().getIcon("delete_item.gif"));
		delButton.setActionCommand("delete");
		delButton.addActionListener(this);
		toolBar.add(delButton);
		JButton closeButton = new JButton("Назад");
		closeButton.setIcon(EcoResources.getInstance().getIcon("back.png"));
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		toolBar.add(closeButton);
		return toolBar;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With unsaved changes, Yes closes with ok set, No closes without saving, and Cancel keeps
		// the dialog open, as does closing the confirm box.
		if ("close".equals(e.getActionCommand())) {
			if (dirty) {
				switch (JOptionPane.showConfirmDialog(this,
						"Сохранить изменения?", getTitle(),
						JOptionPane.YES_NO_CANCEL_OPTION)) {
				case JOptionPane.YES_OPTION:
					ok = true;
					break;
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					ok = false;
					return;
				}
			}
			dispose();
		}

		// Save closes with ok set and asks nothing; it is only enabled once something has changed.
		if ("save".equals(e.getActionCommand())) {
			ok = true;
			dispose();
		}
		if ("delete".equals(e.getActionCommand())) {
			int row = getTable().getSelectedRow();
			// With no row selected, the index is -1, so there is nothing to toggle.
			EmissionSourceRegion esr = row >= 0 ? ((SourceTableModel) getSourceTableModel()).getList().get(row) : null;
			if (esr != null) {
				if (!showAlert) {
					int res = JOptionPane.showConfirmDialog(this, "Отметка на удаление данного источника выбросов и всех последующих на этом окне, приведет к безвозвратному удалению их во всех модулях.\n Вы уверены в своих действиях?");
					// Yes returns 0, the same value as OK_OPTION, so only Yes unlocks toggling;
					// No, Cancel or closing the box leaves the row unchanged and the warning is
					// asked again next time.
					if (res == JOptionPane.OK_OPTION) showAlert = true;
				}
				if (showAlert) {
					// After the toggle, the button shows the opposite action: a marked row gives
					// Отменить with the add icon, and an unmarked row gives Удалить with the
					// delete icon.
					if (esr.isDeleted()) esr.resetDeleted(); else esr.setDeleted();
					getTable().revalidate();
					getTable().repaint();
					delButton.setIcon(EcoResources.getInstance().getIcon(esr.isDeleted()?"add_item.gif":"delete_item.gif"));
					delButton.setText(esr.isDeleted()?"Отменить":"Удалить");
					setDirty();
				}
			}
		}
	}

	public boolean isOk() {
		return ok;
	}

	private JTable getTable() {
		if (table == null) {
			table = new JSortedTable(getSourceTableModel());
			table.setDefaultEditor(RegionDetails.class,
					new ComboBoxCellEditor(regList, false));
			((JSortedTable) table).setPreferredColumnWidths(COLUMN_WIDTHS);
			table.setDefaultRenderer(Object.class, new ColorTableCellRenderer());
			table.addKeyListener(new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {
				
				}
				
				@Override
				public void keyReleased(KeyEvent e) {
					// The Delete key takes the same path as the button, but only while the button
					// is enabled, which the selection listener ties to having a row selected.
					if (e.getKeyCode() == KeyEvent.VK_DELETE && delButton.isEnabled()) {
						actionPerformed(new ActionEvent(this, 0, "delete"));
					}					
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
		
				}
			});
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Keeps the delete button in step with the selection: it is enabled only when
					// a row is selected, and labelled for that row's current mark.
					int row = getTable().getSelectedRow();
					EmissionSourceRegion esr = row >= 0 ? ((SourceTableModel) getSourceTableModel()).getList().get(row) : null;
					if(esr != null) {
						delButton.setIcon(EcoResources.getInstance().getIcon(esr.isDeleted()?"add_item.gif":"delete_item.gif"));
						delButton.setText(esr.isDeleted()?"Отменить":"Удалить");
					}
					delButton.setEnabled(esr != null);
				}
			});
		}
		return table;
	}

	private TableModel getSourceTableModel() {
		if (sourceTableModel == null) {
			sourceTableModel = this.new SourceTableModel();
		}
		return sourceTableModel;
	}

	public void setDirty() {
		dirty = true;
		// okButton must already be built, which the constructor ensures through createContentPane.
		okButton.setEnabled(true);
	}

	private class SourceTableModel extends
			AbstractSortedModel<EmissionSourceRegion> {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUMBER = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_REGION = 2;
		private static final int COLUMN_COUNT = 3;

		@Override
		public List<EmissionSourceRegion> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EmissionSourceRegion esr = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return esr.getNumber();
			case COLUMN_NAME:
				return esr.getName();
			case COLUMN_REGION:
				// The source holds only a region code, which is turned into the region object from
				// the regions list for display and for the combo editor; a missing code shows as
				// an empty cell.
				return esr.getRegion() != null ? regList.getRegion(esr
						.getRegion()) : null;
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			case COLUMN_REGION:
				// RegionDetails ties this column to the ComboBoxCellEditor registered for that
				// class in getTable.
				return RegionDetails.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_REGION)
				return true;
			return false;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// The column index is not checked, which holds because isCellEditable allows only the
			// region column; the edited source is then marked changed and the dialog dirty.
			EmissionSourceRegion esr = getList().get(rowIndex);
			// A null choice clears the region; any other value must be a Region.
			esr.setRegion(value != null ? ((Region) value).getCode() : null);
			esr.setChange();
			setDirty();
		}
	}

	public class ColorTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 6834672881157753212L;
		private final Color DEFAULT_COLOR = Color.WHITE;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			@SuppressWarnings("unchecked")
			AbstractSortedModel<EmissionSourceRegion> abstractSortedModel = (AbstractSortedModel<EmissionSourceRegion>)table.getModel();
			EmissionSourceRegion esr = abstractSortedModel.getList().get(row);
			// Deleted sources turn grey and others black, overriding the foreground the base
			// renderer chose, including on selected rows.
			cell.setForeground(esr.isDeleted()?Color.GRAY:Color.BLACK);
			return cell;
		}
	}
}
