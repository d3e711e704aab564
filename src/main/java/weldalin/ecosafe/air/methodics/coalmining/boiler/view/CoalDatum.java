/*
 * Swing panel for editing coal records and the specific pollutant emissions (qi) of each coal for
 * each firebox type. The constructor loads the coal and firebox lists from the controller and
 * builds a split pane: a sortable coal table with add and delete buttons on the left, and on the
 * right a firebox selector above a form with the coal's characteristics and its qi values.
 * Selecting a table row or a firebox loads the matching Coal and FireboxQi into the form, and
 * creates and inserts a qi record if that pair has none. Key releases parse the text into the
 * in-memory objects and set coalDirty or qiDirty. Those objects are written through the controller
 * only at the next selection change, before a delete, or when the panel is hidden.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.boiler.BoilerController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Coal;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalField;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Firebox;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxQi;

import and.dbcomp.dao.DaoException;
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
import java.awt.event.KeyAdapter;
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
 * Удельные количества загрязняющих веществ
 */
public class CoalDatum extends ClassifierPane {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel = null;

	private JSplitPane jSplitPane = null;

	private JPanel leftPanel = null;

	private JPanel rightPanel = null;

	private JLabel jLabel = null;

	/**
	 * Firebox types. The selected firebox and the selected coal row together choose which qi
	 * record the lower part of the form shows and edits.
	 */
	private JComboBox fireboxBox = null;

	private JScrollPane jScrollPane = null;

	/**
	 * Row i of this table always shows coalList.get(i), because the model reads the list directly
	 * and sorting reorders the list itself.
	 */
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

	private JLabel jLabel10 = null;

	private JTextField benz1Field = null;

	private JLabel jLabel11 = null;

	private JLabel jLabel12 = null;

	private JTextField benz2Field = null;
	
	/**
	 * Удельные выделения загрязняющих веществ
	 */
	private FireboxQi qi;
	/**
	 * Set by every qi text field on key release and cleared by saveQi. saveQi writes qi only while
	 * this is true.
	 */
	protected boolean qiDirty;

	/**
	 * Source of the coal and firebox lists and of every insert, update and delete this panel
	 * performs.
	 */
	private BoilerController dao;

	/**
	 * Backing list of the table model. Add and delete change it directly, and CoalModel.sort
	 * rebuilds it in the new order, so row indices and list indices stay the same.
	 */
	private List<Coal> coalList;

	/**
	 * Loaded once in the constructor and copied into the firebox combo. It is not reloaded
	 * afterwards.
	 */
	private List<Firebox> fireboxList;

	private JToolBar toolBar = null;

	private Action addAction;
	private Action delAction;

	private JTextField aField = null;

	/**
	 * Set by the A, Q, S and ash-code fields and by table cell edits; cleared by saveCoal.
	 */
	protected boolean coalDirty;

	private JTextField qField = null;

	private JTextField sField = null;

	private JTextField ashCodeField = null;
	
	/**
	 * Coal whose characteristics are on screen, or the row last edited in the table. saveCoal
	 * writes this object, and the delete action sets it to null.
	 */
	private Coal coal;

	/**
	 * Both lists are loaded before initialize() because building the table model and the firebox
	 * combo reads them. A DaoException from either load aborts construction.
	 */
	public CoalDatum(BoilerController dao) throws DaoException {
		this.dao = dao;
		coalList = dao.getCoalController().list();
		fireboxList = dao.fireBoxList();
		initialize();
		// Selecting the first row fires the table's selection listener, which fills both parts of
		// the form. With an empty list nothing is selected, qi stays null and the qi fields ignore
		// typing.
		if (coalList.size() > 0) {
			coalTable.setRowSelectionInterval(0,0);
		}
	}

	public String getTitle() {
		return "Удельные количества загрязняющих веществ, при сгорании угля";
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The whole component tree is built lazily from getJSplitPane, and each getter creates its
		// part only on the first call.
		setLayout(new BorderLayout());
		this.setSize(new Dimension(800, 600));
		add(getJSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		// The label keeps its natural width. The combo has weightx 1 and horizontal fill, so it
		// takes the remaining width of the right panel.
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
			// The 320-pixel divider position gives the coal table its initial width. The form gets
			// the rest of the 800-pixel panel.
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
			// Anonymous subclass that fixes the combo's width so long firebox names do not decide
			// the layout.
			fireboxBox = new JComboBox() {

				private static final long serialVersionUID = 1L;

				// Preferred width is always 300 px, whatever the items are. Only the height comes
				// from the default calculation.
				public Dimension getPreferredSize() {
					Dimension size = super.getPreferredSize();
					size.width = 300;
					return size;
				}
				
				// A 100 px minimum lets the combo shrink when the split pane or window is
				// narrowed.
				public Dimension getMinimumSize() {
					Dimension size = super.getMinimumSize();
					size.width = 100;
					return size;
				}

				// Shows the full text of the selected firebox, which may be cut off at the fixed
				// width. With no selection it returns null, and no tooltip appears.
				public String getToolTipText() {
					Object o = this.getSelectedItem();
					if (o != null) {
						return o.toString();
					}
					return null;
				}
				
			};
			// Any non-null tooltip text registers the combo with Swing's ToolTipManager. The text
			// actually shown always comes from the getToolTipText override.
			fireboxBox.setToolTipText(" ");
			fireboxBox.setFont(this.getFont());
			// The items are added before the listener is attached. Adding the first item to an
			// empty combo selects it, and this way that selection does not call updateFields while
			// the UI is still being built.
			for (Firebox firebox : fireboxList) {
				fireboxBox.addItem(firebox);
			}
			// Swing sends a DESELECTED and a SELECTED event for one change. The first call saves
			// the old qi and loads the new one, and the second finds qiDirty false and only
			// reloads the same qi.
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
	 * This method initializes coalTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getCoalTable() {
		if (coalTable == null) {
			// The table's model is a CoalModel. Sorting goes through its sort method, which
			// reorders coalList.
			coalTable = new JSortedTable(getCoalModel());
			coalTable.setFont(this.getFont());
			coalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Single selection means the table always has at most one current coal, and so one
			// current qi.
			coalTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// The order matters. updateCoalFields saves the previously shown coal before
					// it replaces the coal field, and updateFields then saves the previous qi
					// before it replaces qi. When the selection is cleared, both still save and
					// then return without changing the fields.
					updateCoalFields();
					updateFields();
				}
				
			});
			((JTableExt)coalTable).setColumnWidths(COLUMN_WIDTHS);
			// Editors are chosen by the class that getColumnClass returns: CoalField for column 1
			// and CoalKind for column 0. Column 2 uses the table's default String editor.
			coalTable.setDefaultEditor(CoalField.class, new CoalFieldEditor());
			coalTable.setDefaultEditor(CoalBase.CoalKind.class, new CoalKindEditor());
		}
		return coalTable;
	}

	/**
	 * This method initializes coalModel	
	 * 	
	 * @return javax.swing.table.TableModel	
	 */
	private TableModel getCoalModel() {
		// Returns a new model on every call. getCoalTable calls it only once, behind its null
		// check.
		return new CoalModel();
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Header row above the coal table: the caption on the left, and the toolbar in column 1
		// stretched horizontally.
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
			// JToolBar.add(Action) creates a button bound to the action. The action's own
			// settings, taken from the key "add_item" or "del_item", decide its look.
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
						// The controller creates the new Coal. It is appended at the end of
						// coalList and then shown by a revalidate and repaint of the table. The
						// new row is not selected, so the form keeps showing the previous coal.
						Coal coal = dao.getCoalController().createCoal();
						coalList.add(coal);
						coalTable.revalidate();
						coalTable.repaint();
					} catch (DaoException e1) {
						showError(e1);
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
						// The selected view row is used directly as an index into coalList. This
						// holds because sorting reorders the list itself.
						int i = getCoalTable().getSelectedRow();
						if (i >= 0) {
							// Nothing happens unless the user answers Yes. Closing the dialog also
							// counts as not Yes.
							if (JOptionPane.showConfirmDialog(CoalDatum.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								Coal coal = coalList.get(i);
								// Pending edits are saved first, while coal and qi still point to
								// the shown records. This also clears both dirty flags.
								saveCoal();
								saveQi();
								// If the delete throws, the catch block shows the error and leaves
								// coalList, the selection and the form as they were.
								dao.getCoalController().delete(coal);
								// The deleted record and its qi are dropped before the selection is
								// cleared, so later edits cannot reach them.
								CoalDatum.this.coal = null;
								qi = null;
								coalTable.clearSelection();
								// The row is removed by object identity after the selection is
								// cleared. That way the selection listener, which fires on
								// clearSelection, never reads an index that is being removed.
								coalList.remove(coal);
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
		// Form grid: column 0 holds the labels and column 1 the text fields. Rows 0–4 hold the
		// coal characteristics (header, A, Q, S, ash code) and rows 5–19 the qi header and values.
		// Every field has weightx 1, horizontal fill and a 44 px right inset.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			// Only the last row (19) has weighty 1. It takes all spare vertical space, and with
			// the NORTHWEST anchor this keeps the other rows packed at the top.
			gridBagConstraints23.gridy = 19;
			gridBagConstraints23.weightx = 1.0D;
			gridBagConstraints23.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints23.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints23.weighty = 1.0D;
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 0;
			gridBagConstraints22.weighty = 1.0D;
			gridBagConstraints22.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints22.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints22.gridy = 19;
			// Benzapyrene rows: row 18 ("steam boilers") holds benz1Field, which shows
			// getBenzapyrene(false), and row 19 ("hot-water boilers") holds benz2Field, which
			// shows getBenzapyrene(true).
			jLabel12 = new JLabel();
			jLabel12.setText("  - водогрейные котлы");
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints21.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints21.gridy = 18;
			jLabel11 = new JLabel();
			jLabel11.setText("  - паровые котлы");
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridy = 18;
			gridBagConstraints20.weightx = 1.0D;
			gridBagConstraints20.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints20.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints20.gridx = 1;
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints19.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints19.gridy = 17;
			jLabel10 = new JLabel();
			jLabel10.setText("бензапирен, кг/т");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridy = 16;
			gridBagConstraints18.weightx = 1.0D;
			gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints18.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints18.gridx = 1;
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints17.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints17.gridy = 16;
			// Coke residue rows: row 15 (no fly-ash reduction means) holds coke1Field, showing
			// getCoke(false), and row 16 (forced blast with fly-ash return) holds coke2Field,
			// showing getCoke(true).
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
			gridBagConstraints15.weightx = 1.0D;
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
			jLabel9.setText("коксовый остаток, кг/т");
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridy = 13;
			gridBagConstraints13.weightx = 1.0D;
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
			jLabel8.setText("зола летучих, кг/т");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 11;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints10.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints10.gridy = 10;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			jLabel7 = new JLabel();
			// SO2 caption on row 10. Row 11 (solid slag removal) holds so2Field, which uses
			// getSO2(false), and row 12 (liquid slag removal) holds so22Field, which uses
			// getSO2(true).
			jLabel7.setText("<html>SO<sub>2</sub>, кг/т</html>");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridy = 9;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints9.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.gridx = 0;
			gridBagConstraints71.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints71.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints71.gridy = 11;
			JLabel jLabel71 = new JLabel();
			jLabel71.setText("  - при твердом шлакоудалении");
			GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
			gridBagConstraints72.gridx = 0;
			gridBagConstraints72.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints72.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints72.gridy = 12;
			JLabel jLabel72 = new JLabel();
			jLabel72.setText("  - при жидком шлакоудалении");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridy = 12;
			gridBagConstraints31.weightx = 1.0D;
			gridBagConstraints31.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridy = 8;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints8.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints7.gridy = 9;
			// CO rows: row 8 (no fly-ash reduction means) holds co1Field, which uses getCO(false),
			// and row 9 (forced blast with fly-ash return) holds co2Field, which uses getCO(true).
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
			jLabel4.setText("CO, кг/т");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 6;
			gridBagConstraints4.weightx = 1.0D;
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
			jLabel3.setText("<html>NO<sub>x<sub>, кг/т</html>");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints2.gridy = 5;
			jLabel1 = new JLabel();
			jLabel1.setText("Удельные выделения загрязняющих веществ, qi:");
			// No gridx or gridy is set, so both stay RELATIVE. This caption is the first component
			// added, so it lands in the first row and spans three columns.
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints33.gridwidth = 3;
			gridBagConstraints33.insets = new Insets(2, 4, 2, 4);
			JLabel jLabel13 = new JLabel();
			jLabel13.setText("Характеристики углей:");
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.gridx = 0;
			gridBagConstraints34.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints34.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints34.gridy = 1;
			gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
			JLabel jLabel14 = new JLabel();
			jLabel14.setText("<html>A<sup>p</sup>, %</html>");
			GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
			gridBagConstraints44.gridx = 1;
			gridBagConstraints44.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints44.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints44.gridy = 1;
			gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.gridx = 0;
			gridBagConstraints35.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints35.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints35.gridy = 2;
			gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
			JLabel jLabel15 = new JLabel();
			jLabel15.setText("<html>Q<sup>p</sup>, МДж/кг</html>");
			GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
			gridBagConstraints45.gridx = 1;
			gridBagConstraints45.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints45.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints45.gridy = 2;
			gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.gridx = 0;
			gridBagConstraints36.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints36.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints36.gridy = 3;
			gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
			JLabel jLabel16 = new JLabel();
			jLabel16.setText("<html>S<sup>p</sup>, %</HTML>");
			GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
			gridBagConstraints46.gridx = 1;
			gridBagConstraints46.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints46.insets = new Insets(2, 4, 2, 44);
			gridBagConstraints46.gridy = 3;
			gridBagConstraints46.fill = GridBagConstraints.HORIZONTAL;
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
			// The add order places only the relatively positioned coal caption. Every other
			// component has an explicit gridx and gridy, so its place does not depend on the
			// order.
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(jLabel13, gridBagConstraints33);
			jPanel1.add(jLabel14, gridBagConstraints34);
			jPanel1.add(getAField(), gridBagConstraints44);
			jPanel1.add(jLabel15, gridBagConstraints35);
			jPanel1.add(getQField(), gridBagConstraints45);
			jPanel1.add(jLabel16, gridBagConstraints36);
			jPanel1.add(getSField(), gridBagConstraints46);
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
			jPanel1.add(jLabel71, gridBagConstraints71);
			jPanel1.add(jLabel72, gridBagConstraints72);
			jPanel1.add(getSo2Field(), gridBagConstraints11);
			jPanel1.add(getSo22Field(), gridBagConstraints31);
			jPanel1.add(jLabel8, gridBagConstraints12);
			jPanel1.add(getAshField(), gridBagConstraints13);
			jPanel1.add(jLabel9, gridBagConstraints14);
			jPanel1.add(getCoke1Field(), gridBagConstraints15);
			jPanel1.add(jLabel51, gridBagConstraints16);
			jPanel1.add(jLabel61, gridBagConstraints17);
			jPanel1.add(getCoke2Field(), gridBagConstraints18);
			jPanel1.add(jLabel10, gridBagConstraints19);
			jPanel1.add(getBenz1Field(), gridBagConstraints20);
			jPanel1.add(jLabel11, gridBagConstraints21);
			jPanel1.add(jLabel12, gridBagConstraints22);
			jPanel1.add(getBenz2Field(), gridBagConstraints23);
		}
		return jPanel1;
	}

	/**
	 * Writes the current coal only if it exists and has unsaved edits. The flag is cleared in
	 * every case, including a failed write, so the next call writes only after new edits.
	 */
	private void saveCoal() {
		if (coal != null && coalDirty) {
			try {
				dao.getCoalController().update(coal);
			} catch (DaoException e) {
				showError(e);
			}
		}
		coalDirty = false;
	}

	/**
	 * Same scheme as saveCoal, for the current qi record through updateQi.
	 */
	private void saveQi() {
		if (qi != null && qiDirty) {
			try {
				dao.getCoalController().updateQi(qi);
			} catch (DaoException e) {
				showError(e);
			}
		}
		qiDirty = false;
	}
	
	/**
	 * Saves first, so edits to the previous coal are written before coal is switched to the
	 * selected row. The numbers are shown through string concatenation, so an A of 0 appears as
	 * "0.0" and an ash code of 3 as "3".
	 */
	private void updateCoalFields() {
		saveCoal();
		int i = coalTable.getSelectedRow();
		if (i < 0) return;
		coal = coalList.get(i);
		aField.setText(coal.getA()+"");
		qField.setText(coal.getQ()+"");
		sField.setText(coal.getS()+"");
		ashCodeField.setText(coal.getAshCode()+"");
	}

	/**
	 * Needs both a selected coal and a selected firebox. If either is missing it returns after
	 * saving, and qi keeps pointing to the record loaded last.
	 */
	private void updateFields() {
		saveQi();
		int i = coalTable.getSelectedRow();
		if (i < 0) return;
		Coal coal = coalList.get(i);
		Firebox firebox = (Firebox) getFireboxBox().getSelectedItem();
		if (firebox == null) return;
		// The coal holds its qi records keyed by firebox code. A miss means this coal and firebox
		// pair has no record yet.
		qi = coal.getFireboxQi(firebox.getCode());
		if (qi == null) {
			// A new record gets the coal code and the firebox code. It is attached to the coal
			// only after insertQi succeeds, so the next lookup finds it without another insert.
			qi = new FireboxQi(coal.getCode(), firebox.getCode());
			try {
				dao.getCoalController().insertQi(qi);
				coal.addFireboxQi(qi);
			} catch (DaoException e) {
				showError(e);
			}
		}
		// The pairs use false for the first variant and true for the second, matching the label
		// rows of the form. For example, co1Field gets getCO(false) and co2Field gets getCO(true).
		noxField.setText(qi.getNOx()+"");
		co1Field.setText(qi.getCO(false)+"");
		co2Field.setText(qi.getCO(true)+"");
		so2Field.setText(qi.getSO2(false)+"");
		so22Field.setText(qi.getSO2(true)+"");
		ashField.setText(qi.getAsh()+"");
		coke1Field.setText(qi.getCoke(false)+"");
		coke2Field.setText(qi.getCoke(true)+"");
		benz1Field.setText(qi.getBenzapyrene(false)+"");
		benz2Field.setText(qi.getBenzapyrene(true)+"");
	}

	/**
	 * Table model that reads and writes coalList directly. SortedModel lets the sorted table
	 * reorder the rows through sort, which returns the new index of the selected row.
	 */
	private class CoalModel extends AbstractTableModel implements SortedModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COAL_COLUMNS_COUNT;
		}

		public int getRowCount() {
			return coalList.size();
		}

		/**
		 * Column 0 shows the kind's toString and column 1 the field's name, both as text. The two
		 * editors find the matching combo item by comparing with that text.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Coal coal = coalList.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return coal.getKind().toString();
			case 1:
				return (coal.getCoalField()==null)?null:coal.getCoalField().getName();
			case 2:
				return coal.getStamp();
			}
			return null;
		}

		/**
		 * Points the panel's coal field at the edited row and sets coalDirty, so the next saveCoal
		 * writes this row.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			coal = coalList.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// aValue is the object selected in the editor's combo: a CoalKind for column 0 and
				// a CoalField for column 1.
				coal.setKind((CoalBase.CoalKind)aValue);
				break;
			case 1:
				coal.setCoalField((CoalField)aValue);
				break;
			case 2:
				coal.setStamp((String)aValue);
				break;
			}
			coalDirty = true;
		}

		/**
		 * These classes are the keys that the editors are registered under in getCoalTable. Column
		 * 2 falls back to String.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0: return CoalBase.CoalKind.class;
			case 1: return CoalField.class;
			default:
				return String.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		/**
		 * All three columns accept edits. Editing starts after two clicks for the combo columns
		 * and with the default String editor for the stamp.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Builds a TreeMap keyed by the column text paired with the coal, then refills coalList in
		 * the map's key order. For descending order each item is put at the front. Example: stamps
		 * B, A, C with row 0 (B) selected, ascending, gives A, B, C and returns 1; descending
		 * gives C, B, A and also returns 1.
		 */
		public int sort(int column, boolean descent, int selectedRow) {
			TreeMap<Object, CoalBase> map = new TreeMap<Object, CoalBase>();
			switch (column) {
			case 0:
				for (CoalBase coal : coalList) {
					map.put(new ObjectComparable(coal.getKind().name(), coal), coal);
				}
				break;
			case 1:
				for (CoalBase coal : coalList) {
					// a coal may have no field assigned yet
					String fieldName = (coal.getCoalField()==null)?"":coal.getCoalField().getName();
					map.put(new ObjectComparable(fieldName, coal), coal);
				}
				break;
			case 2:
				for (CoalBase coal : coalList) {
					map.put(new ObjectComparable(coal.getStamp(), coal), coal);
				}
				break;
			}
			// The selected coal is taken before the list is cleared, so its new position can be
			// found after the list is reordered.
			CoalBase selectData = null;
			if (selectedRow >= 0) {
				selectData = (CoalBase) coalList.get(selectedRow);
			}
			// The same list object is refilled, so every reference to coalList in this panel sees
			// the new order.
			coalList.clear();
			for (CoalBase coal : map.values()) {
				if (descent) coalList.add(0, (Coal) coal);
				else coalList.add((Coal) coal);
			}
			// Returns -1 when there was no selection, so the table has nothing to reselect.
			if (selectData != null) {
				return coalList.indexOf(selectData);
			} else {
				return -1;
			}
		}
		
	}

	/**
	 * Both arrays are indexed by model column. COLUMN_NAMES feeds getColumnName, and COLUMN_WIDTHS
	 * is passed to setColumnWidths.
	 */
	private static final String [] COLUMN_NAMES =  {"Вид угля", "Месторождение", "Марка, класс"};
	private static final int    [] COLUMN_WIDTHS = {110, -1, 90};

	private static final int COAL_KIND_COLUMN = 0;
	private static final int COAL_FIELD_COLUMN = 1;
	private static final int COAL_STAMP_COLUMN = 2;
	private static final int COAL_COLUMNS_COUNT = 3;
	/**
	 * One instance is shared by all fourteen text fields through getTextFocusListener.
	 */
	private FocusListener textFocusListener;

	/**
	 * Created on first use and reused for every field afterwards.
	 */
	private FocusListener getTextFocusListener() {
		if (textFocusListener == null) {
			textFocusListener = new TextFocusListener();
		}
		return textFocusListener;
	}

	private JTextField getAField() {
		if (aField == null) {
			aField = new JTextField();
			aField.addFocusListener(getTextFocusListener());
			aField.addKeyListener(new NumericFieldListener() {

				// A decimal comma is read as a point, so "1,5" sets A to 1.5. Empty or
				// unparsable text is stored as 0.
				public void keyReleased(KeyEvent e) {
					// The target coal is taken from the selected row each time, not from the coal
					// field. With no selection the keystroke changes nothing.
					int i = coalTable.getSelectedRow();
					if (i < 0) return;
					Coal coal = coalList.get(i);
					double value = 0;
					try {
						if (aField.getText().length() > 0) {
							value = Double.parseDouble(aField.getText().replace(',', '.'));
						}
					} catch (Exception e1) {}
					coal.setA(value);
					coalDirty = true;
				}
				
			});
		}
		return aField;
	}

	/**
	 * Same parsing and zero fallback as the A field, for the heat value Q. For example, "21,3" is
	 * stored as 21.3.
	 */
	private JTextField getQField() {
		if (qField == null) {
			qField = new JTextField();
			qField.addFocusListener(getTextFocusListener());
			qField.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					int i = coalTable.getSelectedRow();
					if (i < 0) return;
					Coal coal = coalList.get(i);
					double value = 0;
					try {
						if (qField.getText().length() > 0) {
							value = Double.parseDouble(qField.getText().replace(',', '.'));
						}
					} catch (Exception e1) {}
					coal.setQ(value);
					coalDirty = true;
				}
				
			});
		}
		return qField;
	}

	/**
	 * Same parsing as the A field, for the sulphur content S. For example, an empty field stores
	 * 0.
	 */
	private JTextField getSField() {
		if (sField == null) {
			sField = new JTextField();
			sField.addFocusListener(getTextFocusListener());
			sField.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					int i = coalTable.getSelectedRow();
					if (i < 0) return;
					Coal coal = coalList.get(i);
					double value = 0;
					try {
						if (sField.getText().length() > 0) {
							value = Double.parseDouble(sField.getText().replace(',', '.'));
						}
					} catch (Exception e1) {}
					coal.setS(value);
					coalDirty = true;
				}
				
			});
		}
		return sField;
	}

	/**
	 * The ash code is parsed as an integer, and the comma is not turned into a point. "12" stores
	 * 12, while "1,5", "1.5" or empty text store 0.
	 */
	private JTextField getAshCodeField() {
		if (ashCodeField == null) {
			ashCodeField = new JTextField();
			ashCodeField.addFocusListener(getTextFocusListener());
			ashCodeField.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					int i = coalTable.getSelectedRow();
					if (i < 0) return;
					Coal coal = coalList.get(i);
					int value = 0;
					try {
						if (ashCodeField.getText().length() > 0) {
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
	 * Every qi field writes into the qi that updateFields loaded last. While qi is null, typing
	 * changes nothing and qiDirty stays false.
	 */
	private JTextField getNoxField() {
		if (noxField == null) {
			noxField = new JTextField();
			noxField.addFocusListener(getTextFocusListener());
			noxField.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					// Parsing follows the coal fields: a comma is read as a point, and empty or
					// unparsable text is stored as 0.
					if (qi != null) {
						double value = 0;
						try {
							if (noxField.getText().length() > 0) {
								value = Double.parseDouble(noxField.getText().replace(',', '.'));
							}
						} catch (Exception e1) {}
						qi.setNOx(value);
						qiDirty = true;
					}
				}
				
			});
		}
		return noxField;
	}

	private JTextField getCo1Field() {
		if (co1Field == null) {
			co1Field = new JTextField();
			co1Field.addFocusListener(getTextFocusListener());
			co1Field.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (co1Field.getText().length() > 0) {
								value = Double.parseDouble(co1Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// setCO takes both variants at once. The current second value is read
						// back, so only the first changes. For example, with CO at (2.0, 3.5),
						// typing "4" sets (4.0, 3.5).
						qi.setCO(value, qi.getCO(true));
						qiDirty = true;
					}
				}
				
			});
		}
		return co1Field;
	}

	private JTextField getCo2Field() {
		if (co2Field == null) {
			co2Field = new JTextField();
			co2Field.addFocusListener(getTextFocusListener());
			co2Field.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (co2Field.getText().length() > 0) {
								value = Double.parseDouble(co2Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Mirror of co1Field: the first variant is kept and the second replaced.
						qi.setCO(qi.getCO(false), value);
						qiDirty = true;
					}
				}
				
			});
		}
		return co2Field;
	}

	private JTextField getSo2Field() {
		if (so2Field == null) {
			so2Field = new JTextField();
			so2Field.addFocusListener(getTextFocusListener());
			so2Field.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (so2Field.getText().length() > 0) {
								value = Double.parseDouble(so2Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the solid-slag value changes; the liquid-slag value is read back
						// from qi and kept.
						qi.setSO2(value, qi.getSO2(true));
						qiDirty = true;
					}
				}
				
			});
		}
		return so2Field;
	}

	private JTextField getSo22Field() {
		if (so22Field == null) {
			so22Field = new JTextField();
			so22Field.addFocusListener(getTextFocusListener());
			so22Field.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (so22Field.getText().length() > 0) {
								value = Double.parseDouble(so22Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the liquid-slag value changes; the solid-slag value is kept.
						qi.setSO2(qi.getSO2(false), value);
						qiDirty = true;
					}
				}
				
			});
		}
		return so22Field;
	}

	private JTextField getAshField() {
		if (ashField == null) {
			ashField = new JTextField();
			ashField.addFocusListener(getTextFocusListener());
			ashField.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (ashField.getText().length() > 0) {
								value = Double.parseDouble(ashField.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Ash is a single value, so no other variant needs to be read back.
						qi.setAsh(value);
						qiDirty = true;
					}
				}
				
			});
		}
		return ashField;
	}

	private JTextField getCoke1Field() {
		if (coke1Field == null) {
			coke1Field = new JTextField();
			coke1Field.addFocusListener(getTextFocusListener());
			coke1Field.addKeyListener(new NumericFieldListener() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (coke1Field.getText().length() > 0) {
								value = Double.parseDouble(coke1Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the first coke value changes; the second is read back from qi and
						// kept.
						qi.setCoke(value, qi.getCoke(true));
						qiDirty = true;
					}
				}
				
			});
		}
		return coke1Field;
	}

	private JTextField getCoke2Field() {
		if (coke2Field == null) {
			coke2Field = new JTextField();
			coke2Field.addFocusListener(getTextFocusListener());
			coke2Field.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (coke2Field.getText().length() > 0) {
								value = Double.parseDouble(coke2Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the second coke value changes; the first is kept.
						qi.setCoke(qi.getCoke(false), value);
						qiDirty = true;
					}
				}
				
			});
		}
		return coke2Field;
	}

	private JTextField getBenz1Field() {
		if (benz1Field == null) {
			benz1Field = new JTextField();
			benz1Field.addFocusListener(getTextFocusListener());
			benz1Field.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (benz1Field.getText().length() > 0) {
								value = Double.parseDouble(benz1Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the steam-boiler value changes; the hot-water value is kept.
						qi.setBenzapyrene(value, qi.getBenzapyrene(true));
						qiDirty = true;
					}
				}
				
			});
		}
		return benz1Field;
	}

	private JTextField getBenz2Field() {
		if (benz2Field == null) {
			benz2Field = new JTextField();
			benz2Field.addFocusListener(getTextFocusListener());
			benz2Field.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent e) {
					if (qi != null) {
						double value = 0;
						try {
							if (benz2Field.getText().length() > 0) {
								value = Double.parseDouble(benz2Field.getText().replace(',', '.'));
							}
						} catch (Exception e1) {
						}
						// Only the hot-water value changes; the steam-boiler value is kept.
						qi.setBenzapyrene(qi.getBenzapyrene(false), value);
						qiDirty = true;
					}
				}
				
			});
		}
		return benz2Field;
	}

	/**
	 * Hiding the panel saves pending coal and qi edits before the component is hidden. Showing it
	 * saves nothing.
	 */
	public void setVisible(boolean aFlag) {
		if (! aFlag) {
			saveCoal();
			saveQi();
		}
		super.setVisible(aFlag);
	}

	/**
	 * Combo editor for the field column. Its items are loaded from the controller once, when the
	 * editor is built. If that fails, the stack trace is printed and the combo stays empty.
	 */
	private class CoalFieldEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;
		
		public CoalFieldEditor() {
			super(new JComboBox());
	    	JComboBox comboBox = (JComboBox)getComponent();
			try {
				List<CoalField> list = dao.getCoalController().getCoalFieldList();
				for(CoalField cf : list) {
					comboBox.addItem(cf);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// Editing starts only after a double-click, so a single click still just selects the
			// row and loads the form.
			setClickCountToStart(2);
		}
		
	    public Component getTableCellEditorComponent(JTable table,
	                                                 Object value,
	                                                 boolean isSelected,
	                                                 int row,
	                                                 int column) {
	    	Component comp = super.getTableCellEditorComponent(table,value,isSelected,row,column);
	    	JComboBox comboBox = (JComboBox)getComponent();
	    	// Preselects the cell's current value in the shared combo. Otherwise it would show the
	    	// choice left from the previous edit. The cell value is the field name.
	    	comboBox.setSelectedItem(null);
	    	for (int k = 0; k < comboBox.getItemCount(); k++) {
	    		CoalField cf = (CoalField) comboBox.getItemAt(k);
	    		if (value != null && value.equals(cf.getName())) comboBox.setSelectedIndex(k);
	    	}
	    	return comp;
	    }
	
	}

	/**
	 * Combo editor for the kind column, filled with every CoalKind constant in declaration order.
	 */
	private class CoalKindEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;
		
		public CoalKindEditor() {
			super(new JComboBox());
	    	JComboBox comboBox = (JComboBox)getComponent();
			for(CoalBase.CoalKind coalKind : CoalBase.CoalKind.values()) {
				comboBox.addItem(coalKind);
			}
			setClickCountToStart(2);
		}
		
	    public Component getTableCellEditorComponent(JTable table,
	                                                 Object value,
	                                                 boolean isSelected,
	                                                 int row,
	                                                 int column) {
	    	Component comp = super.getTableCellEditorComponent(table,value,isSelected,row,column);
	    	JComboBox comboBox = (JComboBox)getComponent();
	    	// As in the field editor, the selection is reset and then set to the item whose
	    	// toString equals the cell text. If no item matches, nothing is selected.
	    	comboBox.setSelectedItem(null);
	    	for (int k = 0; k < comboBox.getItemCount(); k++) {
	    		if (comboBox.getItemAt(k).toString().equals(value)) comboBox.setSelectedIndex(k);
	    	}
	    	return comp;
	    }
	
	}

}
