/*
 * Edits coal records and, for each coal, its emission coefficients per firebox type, and writes
 * every change back through the BoilerController it is given. Selecting a row in the left table
 * loads that coal's ash code. It also loads the FireboxKf record for that coal and the firebox
 * chosen in the combo box on the right, creating and inserting the record when none exists. Table
 * edits and key releases only change the in-memory coal and kf objects and set coalDirty or
 * kfDirty. The database is updated by saveCoal and saveKf, which run before the selection moves to
 * another coal or firebox and when the pane is hidden. The table model, the sort, the add and
 * delete actions and the cell editors all work on the same coalList.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase.CoalKind;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalField;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalSimp;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Firebox;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxKf;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;
import and.swing.SortedModel;
import and.swing.TextFocusListener;
import and.util.ObjectComparable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Справочник углей и коэффициентов для расчета удельных выделений
 * по типам топок
 *
 */
public class CoalSimpDatum extends ClassifierPane {

	private static final long serialVersionUID = 1L;
	private JPanel topPanel = null;
	private JSplitPane jSplitPane = null;
	private JPanel leftPanel = null;
	private JPanel rightPanel = null;
	private JLabel jLabel = null;
	private JComboBox fireboxBox = null;
	private JScrollPane jScrollPane = null;
	private JTable coalTable = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextField noxField = null;
	private JLabel jLabel4 = null;
	private JLabel jLabel5 = null;
	private JLabel jLabel6 = null;
	private JTextField co1Field = null;
	private JTextField co2Field = null;
	private JLabel jLabel7 = null;
	private JTextField so2Field = null;
	private JTextField so22Field = null;
	private JLabel jLabel8 = null;
	private JTextField ashField = null;
	private JLabel jLabel9 = null;
	private JTextField coke1Field = null;
	private JLabel jLabel51 = null;
	private JLabel jLabel61 = null;
	private JTextField coke2Field = null;

	/**
	 * Coefficient record for the selected coal and the firebox chosen in the combo box; the
	 * coefficient fields write into it. It is null before the first load and after a delete, and
	 * then key releases change nothing.
	 */
	private FireboxKf kf;

	/**
	 * Set by any coefficient field edit; saveKf writes kf only while this is true and then clears
	 * it.
	 */
	protected boolean kfDirty;

	private BoilerController dao;

	/**
	 * Rows of the coal table in display order. The model, sort, add and delete all work on this
	 * list directly, so a row index from the table is an index into it.
	 */
	private List<CoalSimp> coalList;

	/**
	 * Loaded once in the constructor and used only to fill the firebox combo box.
	 */
	private List<Firebox> fireboxList;

	private JToolBar toolBar;

	private Action addAction;

	private Action delAction;

	/**
	 * Set by table cell edits and ash code edits; saveCoal writes coal only while this is true.
	 */
	protected boolean coalDirty;

	private JTextField ashCodeField;

	/**
	 * Coal that saveCoal writes. It is set when a row is selected and also by CoalModel.setValueAt
	 * to the edited row, and it is cleared after a delete so the removed record is not written
	 * again.
	 */
	private CoalSimp coal;

	/**
	 * Column indices; COLUMN_NAMES and COLUMN_WIDTHS are read by the same index, so their order
	 * must match these values.
	 */
	private static final int COAL_KIND_COLUMN = 0;
	private static final int COAL_FIELD_COLUMN = 1;
	private static final int COAL_STAMP_COLUMN = 2;

	private static final int COAL_COLUMNS_COUNT = 3;

	/**
	 * Both lists are loaded before initialize because building the combo box and the table model
	 * reads them; a DaoException from either load leaves the pane unconstructed.
	 */
	public CoalSimpDatum(BoilerController dao) throws DaoException {
		this.dao = dao;
		coalList = dao.getCoalSimpController().list();
		fireboxList = dao.fireBoxList();
		initialize();
		// Selecting the first row fires the selection listener, which loads the ash code and the
		// coefficients of that coal for the first firebox. With an empty list the fields stay
		// blank and kf stays null.
		if (coalList.size() > 0) {
			coalTable.setRowSelectionInterval(0, 0);
		}
	}

	public String getTitle() {
		return "Коэффициенты для расчета удельных выделений, при сгорании угля";
	}


	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(800, 500));
		this.add(getJSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(4, 16, 4, 16);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 4, 16);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			jLabel = new JLabel();
			jLabel.setText("Тип топки");
			topPanel = new JPanel();
			topPanel.setLayout(new GridBagLayout());
			topPanel.add(jLabel, gridBagConstraints1);
			topPanel.add(getFireboxBox(), gridBagConstraints);
		}
		return topPanel;
	}

	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			// The coal table gets the left 320 pixels at the start; the rest goes to the firebox
			// choice and the coefficient fields.
			jSplitPane.setDividerLocation(320);
			jSplitPane.setDividerSize(4);
			jSplitPane.setLeftComponent(getLeftPanel());
			jSplitPane.setRightComponent(getRightPanel());
		}
		return jSplitPane;
	}

	/**
	 * This method initializes leftPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel();
			leftPanel.setLayout(new BorderLayout());
			leftPanel.add(getJScrollPane(), BorderLayout.CENTER);
			leftPanel.add(getJPanel(), BorderLayout.NORTH);
		}
		return leftPanel;
	}

	/**
	 * This method initializes rightPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new BorderLayout());
			rightPanel.add(getTopPanel(), BorderLayout.NORTH);
			rightPanel.add(getJPanel1(), BorderLayout.CENTER);
		}
		return rightPanel;
	}

	/**
	 * This method initializes fireboxBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getFireboxBox() {
		if (fireboxBox == null) {
			fireboxBox = new JComboBox() { 
				private static final long serialVersionUID = 1L;
				@Override
				public Dimension getPreferredSize() {
					Dimension size = super.getPreferredSize();
					size.width = 300;
					return size;
				}
				@Override
				public Dimension getMinimumSize() {
					Dimension size = super.getMinimumSize();
					size.width = 100;
					return size;
				}
				@Override
				public String getToolTipText() {
					Object o = getSelectedItem();
					if (o != null) {
						return o.toString();
					}
					return null;
				}
			};
			// A non-empty tooltip registers the combo box with the tooltip manager, so the
			// overridden getToolTipText is consulted; the space itself is never shown.
			fireboxBox.setToolTipText(" ");
			fireboxBox.setFont(getFont());
			// Items are the Firebox objects, shown by their toString; updateFields reads the code
			// of the selected one.
			for (Firebox firebox : fireboxList) {
				fireboxBox.addItem(firebox);
			}
			// The listener is added after the items, so filling the box (which selects the first
			// item) triggers no save or load. Swing sends both a deselect and a select event for
			// one change, so updateFields can run twice. After the first run kfDirty is false, so
			// the second run only reloads the same record.
			fireboxBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateFields();
				}
			});
		}
		return fireboxBox;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getCoalTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes table	
	 * 	
	 * @return javax.swing.JTable
	 */
	private JTable getCoalTable() {
		if (coalTable == null) {
			coalTable = new JSortedTable(getCoalModel());
			coalTable.setFont(getFont());
			coalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Order matters: updateCoalFields saves the previous coal and switches coal, then
			// updateFields saves the previous kf and loads the one for the new row. The listener
			// also fires when the selection is cleared; both methods then return early after
			// saving.
			coalTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateCoalFields();
					updateFields();
				}
			});
			((JTableExt)coalTable).setColumnWidths(COLUMN_WIDTHS);
			// Editors are picked by the class that CoalModel.getColumnClass returns. Kind and
			// field cells therefore get combo boxes, and the stamp cell uses the default text
			// editor.
			coalTable.setDefaultEditor(CoalField.class, new CoalFieldEditor());
			coalTable.setDefaultEditor(CoalKind.class, new CoalKindEditor());
		}
		return coalTable;
	}

	/**
	 * This method initializes model	
	 * 	
	 * @return javax.swing.table.TableModel	
	 */
	private TableModel getCoalModel() {
		// Builds a new model on each call; it is called only from getCoalTable, once.
		return new CoalModel();
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jLabel2 = new JLabel();
			jLabel2.setText("Характеристики углей");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.weightx = 0.1D;
			gridBagConstraints2.insets = new Insets(4, 8, 4, 4);
			jPanel.add(jLabel2, gridBagConstraints2);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(4, 4, 4, 8);
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			jPanel.add(getToolBar(), gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * This method initializes toolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddAction());
			toolBar.add(getDelAction());
		}
		return toolBar;
	}

	/**
	 * This method initializes addAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") { 
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						// The controller creates the record, and it is appended at the end of
						// coalList. It is not selected, so the coefficient fields keep showing the
						// previously selected coal.
						CoalSimp coal = dao.getCoalSimpController().createCoal();
						coalList.add(coal);
						coalTable.revalidate();
						coalTable.repaint();
					} catch (DaoException e1) {
						DefaultErrorHandler.getInstance().showError(e1);
					}
				}
			};
		}
		return addAction;
	}

	/**
	 * This method initializes delAction	
	 * 	
	 * @return javax.swing.Action	
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						// The view row is used directly as a coalList index; this holds because
						// sort reorders coalList itself instead of mapping view rows.
						int index = getCoalTable().getSelectedRow();
						if ( index >= 0) {
							if (JOptionPane.showConfirmDialog(CoalSimpDatum.this, 
									"Удалить запись ?", 
									"Удаление", 
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								CoalSimp coal = coalList.get(index);
								dao.getCoalSimpController().delete(coal);
								coalList.remove(coal);
								// coal and kf are cleared before clearSelection because clearing
								// fires the selection listener, which calls saveCoal and saveKf.
								// With both null nothing is written for the removed record, and
								// both update methods then stop at the negative row.
								CoalSimpDatum.this.coal = null;
								kf = null;
								coalTable.clearSelection();
								coalTable.revalidate();
								coalTable.repaint();
							}
						}
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
		}
		return delAction;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		// Builds a two-column grid: labels in column 0 and fields in column 1. From row 4 to row
		// 16 it holds ash code, the heading, NOx, a CO label with its two variants, an SO2 label
		// with its two variants, fly ash, and a coke residue label with its two variants. Fields
		// get a horizontal weight and a right inset of 44 so they stretch; the vertical weight on
		// row 16 pushes the whole grid to the top.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridy = 16;
			gridBagConstraints18.weightx = 1.0;
			gridBagConstraints18.weighty = 1;
			gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints18.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints18.gridx = 1;
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.weighty = 1.0;
			gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints17.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints17.gridy = 16;
			jLabel61 = new JLabel();
			jLabel61.setText("  - при остром дутье и наличии возврата уноса");
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints16.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints16.gridy = 15;
			jLabel51 = new JLabel();
			jLabel51.setText("  - при отсутствии средств уменьшения уноса");
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridy = 15;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints15.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints15.gridx = 1;
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints14.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints14.gridy = 14;
			jLabel9 = new JLabel();
			jLabel9.setText("коксовый остаток");
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridy = 13;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints13.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints12.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints12.gridy = 13;
			jLabel8 = new JLabel();
			jLabel8.setText("зола летучих");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 11;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridy = 12;
			gridBagConstraints22.weightx = 1.0;
			gridBagConstraints22.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints22.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints10.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints10.gridy = 10;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			jLabel7 = new JLabel();
			jLabel7.setText("<html>SO<sub>2<sub></html>");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridy = 9;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints9.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			JLabel jLabel31 = new JLabel();
			jLabel31.setText("  - при твердом шлакоудалении");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints31.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints31.gridy = 11;
			JLabel jLabel32 = new JLabel();
			jLabel32.setText("  - при жидком шлакоудалении");
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints32.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints32.gridy = 12;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridy = 8;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints8.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints7.gridy = 9;
			jLabel6 = new JLabel();
			jLabel6.setText("  - при остром дутье и наличии возврата уноса");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints6.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints6.gridy = 8;
			jLabel5 = new JLabel();
			jLabel5.setText("  - при отсутствии средств уменьшения уноса");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints5.gridy = 7;
			jLabel4 = new JLabel();
			jLabel4.setText("CO");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 6;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints3.gridy = 6;
			jLabel3 = new JLabel();
			jLabel3.setText("<html>NO<sub>x<sub></html>");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			// The heading spans three columns so its long text does not widen the label column.
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints2.gridy = 5;
			jLabel1 = new JLabel();
			jLabel1.setText("Коэффициенты для расчета удельных выделений:");
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.gridx = 0;
			gridBagConstraints37.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints37.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints37.gridy = 4;
			JLabel jLabel17 = new JLabel();
			jLabel17.setText("Код золы");
			GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
			gridBagConstraints47.gridx = 1;
			gridBagConstraints47.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints47.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints47.gridy = 4;
			gridBagConstraints47.fill = GridBagConstraints.HORIZONTAL;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(jLabel17, gridBagConstraints37);
			jPanel1.add(getAshCodeField(), gridBagConstraints47);
			jPanel1.add(jLabel1, gridBagConstraints2);
			jPanel1.add(jLabel3, gridBagConstraints3);
			jPanel1.add(getNoxField(), gridBagConstraints4);
			jPanel1.add(jLabel4, gridBagConstraints5);
			jPanel1.add(jLabel5, gridBagConstraints6);
			jPanel1.add(jLabel6, gridBagConstraints7);
			jPanel1.add(getCo1Field(), gridBagConstraints8);
			jPanel1.add(getCo2Field(), gridBagConstraints9);
			jPanel1.add(jLabel7, gridBagConstraints10);
			jPanel1.add(jLabel31, gridBagConstraints31);
			jPanel1.add(jLabel32, gridBagConstraints32);
			jPanel1.add(getSo2Field(), gridBagConstraints11);
			jPanel1.add(getSo22Field(), gridBagConstraints22);
			jPanel1.add(jLabel8, gridBagConstraints12);
			jPanel1.add(getAshField(), gridBagConstraints13);
			jPanel1.add(jLabel9, gridBagConstraints14);
			jPanel1.add(getCoke1Field(), gridBagConstraints15);
			jPanel1.add(jLabel51, gridBagConstraints16);
			jPanel1.add(jLabel61, gridBagConstraints17);
			jPanel1.add(getCoke2Field(), gridBagConstraints18);
		}
		return jPanel1;
	}

	/**
	 * Writes coal only when a coal is current and has changes. The dirty flag is cleared even when
	 * the update fails, after the error is shown, so a failed edit is not written again by the
	 * next save.
	 */
	private void saveCoal() {
		if (coal != null && coalDirty) {
			try {
				dao.getCoalSimpController().update(coal);
			} catch (DaoException e) {
				DefaultErrorHandler.getInstance().showError(e);
			}
		}
		coalDirty = false;
	}

	/**
	 * Same rule as saveCoal for the coefficient record: written only when loaded and changed, and
	 * the flag is cleared whether or not the update succeeds.
	 */
	private void saveKf() {
		if (kf != null && kfDirty) {
			try {
				dao.getCoalSimpController().updateKf(kf);
			} catch (DaoException e) {
				showError(e);
			}
		}
		kfDirty = false;
	}

	/**
	 * The outgoing coal is saved before coal is replaced, otherwise its pending edits would be
	 * lost. With no selected row the previous coal stays current and the ash code field keeps its
	 * text.
	 */
	private void updateCoalFields() {
		saveCoal();
		int i;
		i = coalTable.getSelectedRow();
		if (i < 0) return;
		coal = coalList.get(i);
		ashCodeField.setText(String.valueOf(coal.getAshCode()));
	}

	/**
	 * Called on a row change and on a firebox change. It saves the outgoing coefficients, then
	 * looks up the record for the selected row's coal and the selected firebox code.
	 */
	private void updateFields() {
		saveKf();
		int i = coalTable.getSelectedRow();
		if (i < 0) return;
		// The local coal comes from the row; on a selection change updateCoalFields has already
		// set the field to the same object, but on a firebox change only this lookup is done.
		CoalSimp coal = coalList.get(i);

		Firebox firebox = (Firebox)getFireboxBox().getSelectedItem();
		if (firebox == null) return;
		kf = coal.getFireboxKf(firebox.getCode());
		// A missing pair is created from the coal and firebox codes, inserted at once and attached
		// to the coal so the next lookup finds it. If the insert fails, the error is shown and the
		// new record is still displayed and editable but is not attached to the coal.
		if (kf == null) {
			kf = new FireboxKf(coal.getCode(), firebox.getCode());
			try {
				dao.getCoalSimpController().insertKf(kf);
				coal.addFireboxKf(kf);
			} catch (DaoException e) {
				showError(e);
			}
		}
		// The boolean picks one of two variants, matching the label rows. For CO and coke, false
		// is the case without means to reduce carryover and true the case with forced blast and
		// carryover return. For SO2, false is solid and true is liquid slag removal.
		noxField.setText(String.valueOf(kf.getNOx()));
		co1Field.setText(String.valueOf(kf.getCO(false)));
		co2Field.setText(String.valueOf(kf.getCO(true)));
		so2Field.setText(String.valueOf(kf.getSO2(false)));
		so22Field.setText(String.valueOf(kf.getSO2(true)));
		ashField.setText(String.valueOf(kf.getAsh()));
		coke1Field.setText(String.valueOf(kf.getCoke(false)));
		coke2Field.setText(String.valueOf(kf.getCoke(true)));
	}

	/**
	 * Header texts in column index order.
	 */
	private static final String[] COLUMN_NAMES = {
		"Вид угля",
		"Месторождение",
		"Марка, класс"
	};
	
	private static final int[] COLUMN_WIDTHS = {110, -1, 90};

	/**
	 * Table model that reads coalList on every call, so add, delete and sort change the rows
	 * without any copy to refresh.
	 */
	private class CoalModel extends AbstractTableModel implements SortedModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COAL_COLUMNS_COUNT;
		}

		public int getRowCount() {
			return coalList.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			CoalSimp coal = coalList.get(rowIndex);
			switch(columnIndex) {
			case COAL_KIND_COLUMN:
				// Kind and field cells return display strings rather than the objects, which is
				// why both combo editors match the cell value against item text.
				return coal.getKind().toString();
			case COAL_FIELD_COLUMN:
				// A coal with no field shows an empty cell.
				return coal.getCoalField() == null ? null : coal.getCoalField().getName(); 
			case COAL_STAMP_COLUMN:
				return coal.getStamp();
			}
			return null;
		}

		/**
		 * aValue comes from the column's editor: a CoalKind or CoalField from the combo boxes, or
		 * a String from the default editor. The edited row becomes the current coal and is marked
		 * dirty, so the next saveCoal writes it.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			coal = coalList.get(rowIndex);
			switch(columnIndex) {
			case COAL_KIND_COLUMN:
				coal.setKind((CoalKind)aValue);
				break;
			case COAL_FIELD_COLUMN:
				coal.setCoalField((CoalField)aValue);
				break;
			case COAL_STAMP_COLUMN:
				coal.setStamp((String)aValue);
				break;
			}
			coalDirty = true;
		}

		/**
		 * These classes drive the editor choice registered in getCoalTable; the stamp column falls
		 * to String.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COAL_KIND_COLUMN:
				return CoalKind.class;
			case COAL_FIELD_COLUMN:
				return CoalField.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * Every cell in every row can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Called by the sorted table with the column, the direction and the selected row; it
		 * returns that row's new index, or -1 when nothing was selected. Rows go into a TreeMap
		 * keyed on the column text paired with the row object, then are copied back to coalList in
		 * key order. For a descending sort each row is inserted at the front: keys A, B, C give
		 * [A], then [B, A], then [C, B, A].
		 */
		public int sort(int column, boolean descent, int selectedRow) {
			TreeMap<Object, CoalBase> map = new TreeMap<Object, CoalBase>();
			switch (column) {
			case COAL_KIND_COLUMN:
				for (CoalBase coal : coalList)
					map.put(new ObjectComparable(coal.getKind().name(), coal), coal);
				break;
			case COAL_FIELD_COLUMN:
				for (CoalBase coal : coalList)
					map.put(new ObjectComparable(coal.getCoalField() == null ? "" : coal.getCoalField().getName(), coal), coal);
				break;
			case COAL_STAMP_COLUMN:
				for (CoalBase coal : coalList)
					map.put(new ObjectComparable(coal.getStamp(), coal), coal);
				break;
			}

			// The selected object is kept before the list is cleared, because its old index means
			// nothing after the reorder.
			CoalBase selectData = null;
			if (selectedRow >= 0)
				selectData = coalList.get(selectedRow);

			coalList.clear();
			for (CoalBase coal : map.values()) {
				if (descent) {
					coalList.add(0, (CoalSimp) coal);
				} else {
					coalList.add((CoalSimp) coal);
				}
			}

			if (selectData != null)
				return coalList.indexOf(selectData);
			else
				return -1;
		}
	}

	private FocusListener textFocusListener;

	/**
	 * One shared focus listener instance serves every text field.
	 */
	private FocusListener getTextFocusListener() {
		if (textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}

	/**
	 * This method initializes ashCodeField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAshCodeField() {
		if (ashCodeField == null) {
			ashCodeField = new JTextField();
			ashCodeField.addFocusListener(getTextFocusListener());
			// Each key release parses the whole text as an int; empty or unparsable text stores 0,
			// so typing "12a" sets the ash code to 0 while the field still shows the text. The
			// value goes straight to the selected row's coal and marks it dirty.
			ashCodeField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					int index = coalTable.getSelectedRow();
					if (index < 0) return;
					CoalSimp coal = coalList.get(index);
					int value = 0;
					try{ 
						if (ashCodeField.getText().length()>0) { 
							value = Integer.parseInt(ashCodeField.getText());
						} 
					} catch (Exception e1) {} 
					coal.setAshCode(value);
					coalDirty = true;
				}

			});
		}
		return ashCodeField;
	}

	/**
	 * This method initializes noxField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNoxField() {
		if (noxField == null) {
			noxField = new JTextField();
			noxField.addFocusListener(getTextFocusListener());
			// Each key release re-parses the whole field, accepting a comma as decimal separator,
			// so "1,5" becomes 1.5. Empty or unparsable text stores 0. Nothing is written while no
			// record is loaded.
			noxField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (noxField.getText().length()>0) { 
								value = Double.parseDouble(noxField.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						kf.setNOx(value);
						kfDirty = true;
					}
				}

			});
		}
		return noxField;
	}

	/**
	 * This method initializes co1Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCo1Field() {
		if (co1Field == null) {
			co1Field = new JTextField();
			co1Field.addFocusListener(getTextFocusListener());
			co1Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (co1Field.getText().length()>0) { 
								value = Double.parseDouble(co1Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// The two CO values are set together, so the true variant is read back
						// from kf and passed unchanged.
						kf.setCO(value, kf.getCO(true));
						kfDirty = true;
					}
				}

			});
		}
		return co1Field;
	}

	/**
	 * This method initializes co2Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCo2Field() {
		if (co2Field == null) {
			co2Field = new JTextField();
			co2Field.addFocusListener(getTextFocusListener());
			co2Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (co2Field.getText().length()>0) { 
								value = Double.parseDouble(co2Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// Same pair as the first CO field; this field supplies the true variant
						// and keeps the false one.
						kf.setCO(kf.getCO(false), value);
						kfDirty = true;
					}
				}

			});
		}
		return co2Field;
	}

	/**
	 * This method initializes so2Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSo2Field() {
		if (so2Field == null) {
			so2Field = new JTextField();
			so2Field.addFocusListener(getTextFocusListener());
			so2Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (so2Field.getText().length()>0) { 
								value = Double.parseDouble(so2Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// The two SO2 values are set together; the true variant is passed back
						// unchanged.
						kf.setSO2(value, kf.getSO2(true));
						kfDirty = true;
					}
				}

			});
		}
		return so2Field;
	}

	/**
	 * This method initializes so22Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSo22Field() {
		if (so22Field == null) {
			so22Field = new JTextField();
			so22Field.addFocusListener(getTextFocusListener());
			so22Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (so22Field.getText().length()>0) { 
								value = Double.parseDouble(so22Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// This field supplies the true SO2 variant and keeps the false one.
						kf.setSO2(kf.getSO2(false), value);
						kfDirty = true;
					}
				}

			});
		}
		return so22Field;
	}

	/**
	 * This method initializes ashField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAshField() {
		if (ashField == null) {
			ashField = new JTextField();
			ashField.addFocusListener(getTextFocusListener());
			ashField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (ashField.getText().length()>0) { 
								value = Double.parseDouble(ashField.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// Fly ash is a single value, so no other variant needs to be preserved.
						kf.setAsh(value);
						kfDirty = true;
					}
				}

			});
		}
		return ashField;
	}

	/**
	 * This method initializes coke1Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCoke1Field() {
		if (coke1Field == null) {
			coke1Field = new JTextField();
			coke1Field.addFocusListener(getTextFocusListener());
			coke1Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (coke1Field.getText().length()>0) { 
								value = Double.parseDouble(coke1Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// The two coke values are set together; the true variant is passed back
						// unchanged.
						kf.setCoke(value, kf.getCoke(true));
						kfDirty = true;
					}
				}

			});
		}
		return coke1Field;
	}

	/**
	 * This method initializes coke2Field	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCoke2Field() {
		if (coke2Field == null) {
			coke2Field = new JTextField();
			coke2Field.addFocusListener(getTextFocusListener());
			coke2Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (kf != null) {
						double value = 0;
						try{ 
							if (coke2Field.getText().length()>0) { 
								value = Double.parseDouble(coke2Field.getText().replace(',', '.'));
							} 
						} catch (Exception e1) {} 
						// This field supplies the true coke variant and keeps the false one.
						kf.setCoke(kf.getCoke(false), value);
						kfDirty = true;
					}
				}

			});
		}
		return coke2Field;
	}

	/**
	 * Hiding the pane flushes pending edits of the current coal and coefficients, since otherwise
	 * they are written only when the selection or firebox changes.
	 */
	@Override
	public void setVisible(boolean aFlag) {
		if (!aFlag) {
			saveCoal();
			saveKf();
		}
		super.setVisible(aFlag);
	}

	/**
	 * Combo box editor for the field column, filled once from the coal field list when the table
	 * is built. If loading fails the stack trace is printed and the list stays empty. Editing
	 * starts on a double click.
	 */
	private class CoalFieldEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		public CoalFieldEditor() {
			super(new JComboBox());
			JComboBox comboBox = (JComboBox)getComponent();
			try {
				List<CoalField> list = dao.getCoalController().getCoalFieldList();
				for (CoalField cf : list) {
					comboBox.addItem(cf);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(
				JTable table, 
				Object value, 
				boolean isSelected, 
				int row, 
				int column) 
		{
			Component comp = super.getTableCellEditorComponent(
					table, 
					value, 
					isSelected, 
					row, 
					column);
			JComboBox comboBox = (JComboBox)getComponent();
			// The cell value is the field name, so the item is found by name. The selection is
			// cleared first, so a name with no match, including an empty cell, opens with nothing
			// chosen instead of the previous pick.
			comboBox.setSelectedIndex(-1);
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				if (value != null && value.equals(((CoalField)comboBox.getItemAt(i)).getName())) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
			return comp;
		}
	}

	/**
	 * Lists every CoalKind constant; as with the field editor, editing starts on a double click.
	 */
	private class CoalKindEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		public CoalKindEditor() {
			super(new JComboBox());
			JComboBox comboBox = (JComboBox)getComponent();
			for (CoalKind coalKind : CoalKind.values()) {
				comboBox.addItem(coalKind);
			}
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(
				JTable table, 
				Object value, 
				boolean isSelected, 
				int row, 
				int column) 
		{
			Component comp = super.getTableCellEditorComponent(
					table, 
					value, 
					isSelected, 
					row, 
					column);
			JComboBox comboBox = (JComboBox)getComponent();
			comboBox.setSelectedIndex(-1);
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				// The cell value is the kind's toString, so items are matched by their toString.
				if (comboBox.getItemAt(i).toString().equals(value)) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
			return comp;
		}
	}
}
