/*
 * Builds the Swing working panel for one emission calculation task. The calculation is held by an
 * AbstractPGMethodics. At the top sits a table with one row per AbstractCalcRecord, with pop-up
 * editors for the usage interval and the aggregation state. Below it is the subclass's calculation
 * panel, whose rows are laid out with addStr on a four-column GridBag. Input and output text
 * fields are cached by lower-cased variable name. A keystroke in a VarField pushes the value into
 * the methodics through setVar, marks it dirty and reruns calc(). Printing calls calc(), saves
 * when nothing was pending, and feeds the rows from formCalcPage into a report found from the
 * methodics class name.
 */
package weldalin.ecosafe.air.methodics.png.view;

import weldalin.common.ColorConst;
import weldalin.common.Interval;
import weldalin.common.air.IPollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.ClassifierFrame;
import weldalin.common.view.ClassifierViewPane;
import weldalin.common.view.PeriodDlg;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.AbstractCalcRecord;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.DopInfoM;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsHeaderPane;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.JResizeProp;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;
import and.swing.ShowButtonEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Subclasses supply getCalcMetPanel, setCalcMode and formCalcPage, and can refine the hooks
 * updateAction, addTableRec, selectObject and modifyCalcTable.
 */
public abstract class PngTaskPanel extends MethodicsTaskPanel {
	private JPanel topPanel;

	private JPanel sumPanel;

	/**
	 * Header renderer that reuses the default label and gives it a raised bevel, the system
	 * control background and centred text on both axes. createTable installs it as the default
	 * header renderer of each table it builds.
	 */
	public class JTableHeaderRendererExt extends
			DefaultTableCellRenderer {

		public JComponent getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			label.setBackground(SystemColor.control);
			label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);
			return label;
		}
	}

	/**
	 * Suffix returned by getInd; it is appended after any prefix.
	 */
	protected final String fi = "y";

	private JTextField summFlowField;

	private JSplitPane tabSplitPane;

	private JScrollPane scrollPanel;

	/**
	 * Ratio of the split pane's divider position to its height. It starts at 0.0, so the first
	 * resize of the top panel places the divider at 30%.
	 */
	private double hSplitDiv;

	private JPanel tabPanel;

	private JScrollPane fuelScroll;

	private JTableExt fuelTable;

	private CalcTableModel calcTableModel;

	private JComboBox<AggregationState> stateTypeBox;

	private JFormulaLabel sumFormulaLabel;

	private MethodicsBaseAction delCalcAction;

	private InventoryBaseAction addCalcAction;

	private JButton addCalcButton;

	private JButton delCalcButton;

	private List<JFormulaLabel> formulaLabelList;

	private JComboBox<String> dataSourceBox;

	/**
	 * While true, a selection in the data source box does not reach setCalcMode, so the box can be
	 * set from stored data without switching the mode.
	 */
	protected boolean init = false;

	protected MethodicsBaseAction addManualAction;

	protected MethodicsBaseAction addTabAction;

	private JPopupMenu addMenu;

	private JMenuButton addButton;

	private FuelKindDAO fuelDao;

	/**
	 * Keyed by the lower-cased variable name, so lookups ignore case.
	 */
	private Map<String, VarField> varFieldMap;

	/**
	 * Keyed by the lower-cased output name, like varFieldMap.
	 */
	private Map<String, OutField> outFieldMap;

	/**
	 * The superclass is built for the given view before initialize() runs, so initialize can
	 * already use what the superclass set up.
	 */
	public PngTaskPanel(CalcTaskView view) throws DaoException {
		super(view);
		initialize();
	}

	protected PngTaskPanel() {
		super();
		initialize();
	}

	/**
	 * Created on first use with the calculation scroll pane in its centre. A Swing component has a
	 * single parent, and getHSplitPane adds the same scroll pane to the split pane, so the
	 * container that adds it last is the one that shows it.
	 */
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			JScrollPane scroll = getScrollPanel();
			topPanel.add(scroll, BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * updateAction runs after the new methodics is stored, so subclasses can set the enabled state
	 * of their actions from it.
	 */
	@Override
	protected void setMethodics(IMethodics methodics) {
		super.setMethodics(methodics);
		updateAction();
	}

	/**
	 * Hook with no default behaviour. It also runs on each selection change in tables built by
	 * createTable(AbstractPGTableModel, int, boolean).
	 */
	protected void updateAction() {

	}

	/**
	 * Goes through the String form of addStr with an empty formula, so the box spans GridBag
	 * columns 1 and 2 next to its title label.
	 */
	protected void addDataSource(JPanel topPanel2, GridBagConstraints c) {
		addStr(topPanel2, "\u0418\u0441\u0445\u043e\u0434\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435", "", getDataSourceBox(), "", c);
	}

	/**
	 * The box starts with no selection (index -1), so the user's first pick always fires a
	 * SELECTED event.
	 */
	protected JComboBox<String> getDataSourceBox() {
		if (dataSourceBox == null) {
			dataSourceBox = new JComboBox<String>();
			dataSourceBox.addItem("\u0422\u0430\u0431\u043b\u0438\u0447\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435"); //$NON-NLS-1$
			dataSourceBox.addItem("\u0424\u0430\u043a\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u0434\u0430\u043d\u043d\u044b\u0435"); //$NON-NLS-1$
			dataSourceBox.setSelectedIndex(-1);
			dataSourceBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Events are ignored during initialisation and before a methodics exists.
					// Otherwise the 0-based index becomes a 1-based mode: the first item gives
					// mode 1 and the second gives mode 2.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !PngTaskPanel.this.init
							&& PngTaskPanel.this.getMethodics() != null) {
						PngTaskPanel.this
								.setCalcMode(PngTaskPanel.this.dataSourceBox
										.getSelectedIndex() + 1);

					}

				}
			});
		}
		return dataSourceBox;
	}

	/**
	 * Adds the listener that applies the box's choice when its list closes. A choice made with the
	 * list closed (from the keyboard) is applied by the same listener, when it differs from the
	 * stored index; a box set from the stored value changes nothing.
	 */
	protected void addChoiceListener(final JComboBox<String> box, final PopupMenuListener listener,
			final IntSupplier storedIndex) {
		// When the list closes, the listener applies the choice directly.
		box.addPopupMenuListener(listener);
		box.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A visible list means the popup listener will apply the choice when it closes, so
				// this path skips it and the choice is not applied twice. Comparing with the
				// stored index lets code set the box to the saved value without re-applying it.
				// The listener receives a null event here, so its popupMenuWillBecomeInvisible
				// must not use the event.
				if (e.getStateChange() == ItemEvent.SELECTED && !box.isPopupVisible()
						&& getMethodics() != null && storedIndex.getAsInt() != box.getSelectedIndex()) {
					listener.popupMenuWillBecomeInvisible(null);
				}
			}
		});
	}

	/**
	 * Receives the mode chosen in the data source box, counted from 1.
	 */
	public abstract void setCalcMode(int i);

	/**
	 * A methodics of any other type makes this cast throw ClassCastException.
	 */
	public AbstractPGMethodics getPNGMethodics() {
		return (AbstractPGMethodics) getMethodics();
	}

	/**
	 * Fixes column sizes by default.
	 */
	protected JTableExt createTable(AbstractPGTableModel takeEcoFuel,
			int headerSize) {
		return createTable(takeEcoFuel, headerSize, true);
	}

	/**
	 * Cells that cannot be edited take the top panel's background. The header height is fixed at
	 * headerSize, and tips and widths come from the model. Each row selection change calls
	 * updateAction, so toolbar actions can follow the selected row.
	 */
	protected JTableExt createTable(AbstractPGTableModel tm,
			int headerSize, boolean fixColumnSize) {
		JTableExt table = new JTableExt(tm);
		table.setNotEditedColor(getTopPanel().getBackground());
		table.setFont(getFont());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setPreferredSize(new Dimension(0, headerSize));
		table.setColumnToolTips(tm.getColumnTips());
		table.getTableHeader().setDefaultRenderer(
				new JTableHeaderRendererExt());
		table.setColumnWidths(tm.getColumnWidths(), false, fixColumnSize, fixColumnSize);
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						updateAction();
					}

				});
		return table;
	}

	/**
	 * Fixes column sizes by default.
	 */
	protected JTableExt createTable(AbstractPGMTableModel tm,
			int headerSize) {
		return createTable(tm, headerSize, true);
	}
	/**
	 * Builds the table the same way as the AbstractPGTableModel form, except that no selection
	 * listener is added, so updateAction does not run when the selection moves.
	 */
	protected JTableExt createTable(AbstractPGMTableModel tm,
			int headerSize, boolean fixColumnSize) {
		JTableExt table = new JTableExt(tm);
		table.setNotEditedColor(getTopPanel().getBackground());
		table.setFont(getFont());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setPreferredSize(new Dimension(0, headerSize));
		table.setColumnToolTips(tm.getColumnTips());
		table.getTableHeader().setDefaultRenderer(
				new JTableHeaderRendererExt());
		table.setColumnWidths(tm.getColumnWidths(), false, fixColumnSize, fixColumnSize);
		return table;
	}

	/**
	 * Lazily built combo box listing every AggregationState. It has no fixed place on screen: the
	 * calc table's aggregation-state editor lays it over the edited cell and opens its list.
	 */
	private JComboBox<AggregationState> getAggregationState() {
		if (stateTypeBox == null) {
			stateTypeBox = new JComboBox<AggregationState>();
			for (AggregationState item : AggregationState
					.getAggregationStateList())
				stateTypeBox.addItem(item);
			stateTypeBox.addItemListener(new java.awt.event.ItemListener() {

				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The choice is stored only when it differs, by reference, from the current
					// record's state. editAction presets the box with that same state, so the
					// preset fires SELECTED without changing anything. After a real change, the
					// box is removed from the table and editing restarts at the selected cell so
					// the table redraws.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& getCurrentCalc() != null
							&& getCurrentCalc().getAggregationState() != stateTypeBox
									.getSelectedItem()) {
						getCurrentCalc().setAggregationState(
								(AggregationState) stateTypeBox
										.getSelectedItem());
						getPNGMethodics().setDirty();
						updateFields();
						getCalcTable().remove(getAggregationState());
						getCalcTable().editCellAt(
								getCalcTable().getSelectedRow(),
								getCalcTable().getSelectedColumn());
					}

				}
			});
		}
		return stateTypeBox;
	}

	/**
	 * Read-only, right-aligned field; it reuses the shared text focus listener like the other
	 * fields.
	 */
	protected JTextField getSummFlowField() {
		if (summFlowField == null) {
			summFlowField = new JTextField();
			summFlowField.setHorizontalAlignment(JTextField.RIGHT);
			summFlowField.addFocusListener(getTextFocusListener());
			summFlowField.setEditable(false);
		}
		return summFlowField;
	}

	/**
	 * The calc table sits on top and the calculation panel below. The divider starts at 0 and is
	 * placed on the first resize.
	 */
	protected JSplitPane getHSplitPane() {
		if (tabSplitPane == null) {
			tabSplitPane = new JSplitPane();
			tabSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			tabSplitPane.setTopComponent(getTabPanel());
			tabSplitPane.setBottomComponent(getScrollPanel());
			tabSplitPane.setDividerLocation(0);
			getTopPanel().addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent e) {
					// Resizes before the split pane has been laid out (height 0) are ignored.
					if (tabSplitPane.getHeight() != 0) {
						// The stored ratio is checked before it is recomputed. Suppose it is 0.3
						// and the user drags the divider to 50 px at height 600. The ratio becomes
						// 50/600 = 0.083, which gives pos 50, raised to 100. On the next resize
						// 0.083 < 0.1, so the divider jumps back to 30% of the height. Otherwise
						// the ratio is recomputed from the current height, so the divider keeps
						// its pixel position.
						if (hSplitDiv < 0.1)
							hSplitDiv = 0.3;
						else
							hSplitDiv = (double) tabSplitPane
									.getDividerLocation()
									/ tabSplitPane.getHeight();
						int pos = (int) (hSplitDiv * tabSplitPane.getHeight());
						if (pos < 100)
							pos = 100;
						tabSplitPane.setDividerLocation(pos);
					}
				}

			});
			tabSplitPane.setDividerSize(4);
		}
		return tabSplitPane;
	}

	/**
	 * Wraps the subclass's calculation panel.
	 */
	private JScrollPane getScrollPanel() {
		if (scrollPanel == null) {
			scrollPanel = new JScrollPane(getCalcMetPanel());
			scrollPanel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent arg0) {
					// The panel is given the scroll pane's width and zero height, then
					// revalidated, so its layout is redone at the visible width.
					getCalcMetPanel().setSize(scrollPanel.getWidth(), 0);
					getCalcMetPanel().revalidate();
				}
			});
		}
		return scrollPanel;
	}

	/**
	 * Collects every formula label added by addStr, in the order they were added; the list is
	 * created on first use.
	 */
	public List<JFormulaLabel> getFormulaLabelList() {
		if (formulaLabelList == null)
			formulaLabelList = new ArrayList<JFormulaLabel>();
		return formulaLabelList;
	}

	/**
	 * Supplies the calculation panel shown below the calc table. It is requested once, when the
	 * scroll pane is built.
	 */
	protected abstract JPanel getCalcMetPanel();

	/**
	 * Adds one row to a four-column GridBag: title in column 0, formula label in column 1
	 * (anchored east, natural size), field in column 2 and unit label in column 3. With no
	 * formula, the field spans columns 1 and 2. With a null field, only the title is added,
	 * spanning all four columns. The caller owns gridy and must advance it between rows. This
	 * method overwrites anchor, fill, gridx and gridwidth in c.
	 */
	protected void addStr(JPanel parent, String title, String formula,
			Component field, String dimension, GridBagConstraints c) {
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Wrapping in html lets JLabel render markup. Empty titles and titles already starting
		// with "<html" are left as they are.
		if (title != null && !"".equals(title)
				&& !title.startsWith("<html"))
			title = "<html>" + title + "</html>";
		if (field == null) {
			c.gridx = 0;
			c.gridwidth = 4;
			parent.add(new JLabel(title), c);
		} else {
			c.gridx = 0;
			c.gridwidth = 1;
			parent.add(new JLabel(title), c);
			if (formula != null && !"".equals(formula)) {
				c.gridx = 1;
				c.anchor = GridBagConstraints.EAST;
				c.fill = GridBagConstraints.NONE;
				// Each formula label is also kept in the formula label list.
				JFormulaLabel label = new JFormulaLabel(formula,
						getFormulaSize());
				getFormulaLabelList().add(label);
				parent.add(label, c);
				c.anchor = GridBagConstraints.WEST;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridx = 2;
				c.gridwidth = 1;
				parent.add(field, c);
			} else {
				c.gridx = 1;
				c.gridwidth = 2;
				parent.add(field, c);
			}
			c.gridx = 3;
			c.gridwidth = 1;
			// Unlike the title check, this one tests for "<html" anywhere in the text. A null unit
			// still produces an empty label in column 3.
			if (dimension != null
					&& (!"".equals(dimension) && !dimension.contains("<html")))
				dimension = "<html>" + dimension + "</html>";
			parent.add(new JLabel(dimension), c);
		}
	}

	/**
	 * Same grid layout as the String form, but the title and unit may be ready-made components,
	 * added as they are, and the formula may be a prebuilt JFormulaLabel. A null unit leaves
	 * column 3 empty, whereas the String form adds a blank label there.
	 */
	protected void addStr(JPanel parent, Object title, Object formula,
			Component field, Object dimension, GridBagConstraints c) {
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

			c.gridx = 0;
			c.gridwidth = 1;
			if (title instanceof Component) {
				parent.add((Component) title, c);
			} else {
				String tValue = title.toString();
				if (tValue != null && !"".equals(title)
						&& !tValue.startsWith("<html"))
					tValue = "<html>" + tValue + "</html>";
				parent.add(new JLabel(tValue), c);
			}
			if (!"".equals(formula)) {
				c.gridx = 1;
				c.anchor = GridBagConstraints.EAST;
				c.fill = GridBagConstraints.NONE;
				JFormulaLabel label;
				if (formula instanceof JFormulaLabel) {
					label = (JFormulaLabel) formula;
				} else
					label = new JFormulaLabel((String) formula, getFormulaSize());
				parent.add(label, c);
				getFormulaLabelList().add(label);
				c.anchor = GridBagConstraints.WEST;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridx = 2;
				c.gridwidth = 1;
				parent.add(field, c);
			} else {
				c.gridx = 1;
				c.gridwidth = 2;
				parent.add(field, c);
			}
			c.gridx = 3;
			c.gridwidth = 1;
			if (dimension != null) {
				if (dimension instanceof Component) {
					// A button in the unit column keeps its natural size (fill NONE), and the fill
					// is then set back to HORIZONTAL for the caller's next row.
					if (dimension instanceof AbstractButton) {
						c.fill = GridBagConstraints.NONE;
						parent.add((Component) dimension, c);
						c.fill = GridBagConstraints.HORIZONTAL;
					} else
						parent.add((Component) dimension, c);
				} else if (dimension instanceof String) {
					String str = (String) dimension;
					// A String unit is wrapped only when it is longer than five characters and
					// does not start with "<html": "kg/s" stays plain text and "t/year" becomes
					// html.
					if (str != null && !"".equals(str) && str.length() > 5 && !"<html"
							.equals(str.substring(0, 5)))
						str = "<html>" + str + "</html>";
					parent.add(new JLabel(str), c);
				} else
					parent.add(new JLabel(dimension.toString()), c);
			}
	}

	/**
	 * Fresh constraints at (x, y) with 4-pixel insets on all sides, horizontal fill and west
	 * anchor. These are the values addStr expects to adjust row by row.
	 */
	protected GridBagConstraints getNewBag(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = x;
		c.gridy = y;
		return c;
	}

	/**
	 * The 100x100 minimum size limits how far the split pane divider can shrink the table area.
	 */
	protected JPanel getTabPanel() {
		if (tabPanel == null) {
			tabPanel = new JPanel();
			tabPanel.setLayout(new BorderLayout());
			JScrollPane scroll = getFuelScroll();
			tabPanel.add(scroll, BorderLayout.CENTER);
			tabPanel.setMinimumSize(new Dimension(100, 100));
		}
		return tabPanel;
	}

	/**
	 * Scroll pane holding the calc table, created on first use.
	 */
	private JScrollPane getFuelScroll() {
		if (fuelScroll == null) {
			fuelScroll = new JScrollPane();
			fuelScroll.setViewportView(getCalcTable());
		}
		return fuelScroll;
	}

	/**
	 * Instantiates the methodics' calculation class through its no-argument constructor and gives
	 * it the header's interval. If reflection fails, the stack trace is printed and null is
	 * returned.
	 */
	public AbstractCalcRecord getNewCalc() {
		try {
			AbstractCalcRecord newCalc = (AbstractCalcRecord) getPNGMethodics()
					.getCalcClass().newInstance();
			newCalc.setInterval(getHeader().getInterval());
			return newCalc;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when there is no methodics or no record. With records but no selection, row 0
	 * is selected first, which also fires the table's selection listener and so updateFields. A
	 * record without an interval takes the header's interval.
	 */
	protected AbstractCalcRecord getCurrentCalc() {
		if (getPNGMethodics() != null) {
			if (getPNGMethodics().getCalcRecordList().size() == 0) {
				return null;
			}
			if (getCalcTable().getSelectedRow() == -1)
				getCalcTable().setRowSelectionInterval(0, 0);
			AbstractCalcRecord calc = getPNGMethodics().getCalcRecordList()
					.get(getCalcTable().getSelectedRow());
			if (calc.getInterval() == null)
				calc.setInterval(getHeader().getInterval());
			return calc;
		} else
			return null;
	}

	/**
	 * Hook with no default behaviour, for adding buttons to a toolbar.
	 */
	protected void addCalcTableButton(JToolBar toolBar) {
	}

	/**
	 * Created once, with its text placed under the icon.
	 */
	protected Component getAddCalc() {
		if (addCalcButton == null) {
			addCalcButton = new JButton(getAddCalcAction()); 
			addCalcButton.setIcon(new ImageIcon(getClass().getResource(
					"/weldalin/ecosafe/air/methodics/resources/add_item.gif"))); //$NON-NLS-1$
			addCalcButton.setHorizontalTextPosition(SwingConstants.CENTER);
			addCalcButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		}
		return addCalcButton;
	}

	/**
	 * The new record is appended at the end and its row selected. The selection fires the table's
	 * selection listener, which refreshes the fields for the new record.
	 */
	protected Action getAddCalcAction() {
		if (addCalcAction == null) {
			addCalcAction = new InventoryBaseAction("newCalc") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					AbstractCalcRecord calc = getNewCalc();
					calc.setInterval(getHeader().getInterval());
					getPNGMethodics().getCalcRecordList().add(calc);
					getCalcTable().setRowSelectionInterval(
							getPNGMethodics().getCalcRecordList().size() - 1,
							getPNGMethodics().getCalcRecordList().size() - 1);
					getCalcTable().revalidate();
					getCalcTable().repaint();
				}
			}; 
			addCalcAction.setCaption("\u0412\u0432\u043e\u0434 \u043d\u043e\u0432\u043e\u0433\u043e \u0440\u0430\u0441\u0447\u0435\u0442\u0430"); //$NON-NLS-1$
		}
		return addCalcAction;
	}

	/**
	 * Bound to getDelFuelAction, with its text placed under the icon.
	 */
	protected Component getDelCalc() {
		if (delCalcButton == null) {
			delCalcButton = new JButton(getDelFuelAction());
			delCalcButton.setHorizontalTextPosition(SwingConstants.CENTER);
			delCalcButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		}
		return delCalcButton;
	}

	/**
	 * Asks for confirmation before removing the selected record, then fixes the selection, marks
	 * the methodics dirty and recalculates.
	 */
	protected Action getDelFuelAction() {
		if (delCalcAction == null) {
			delCalcAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int index = getCalcTable().getSelectedRow();
					if (index >= 0) {
						AbstractCalcRecord calc = getPNGMethodics()
								.getCalcRecordList()
								.get(index);
						if (JOptionPane.showConfirmDialog(PngTaskPanel.this,
								"\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c ?", "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435", //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getPNGMethodics().getCalcRecordList().remove(calc);
							// Removing the last row selects the new last row: with 3 rows,
							// deleting index 2 leaves 2 rows, and index 1 is selected. Removing
							// any other row, or the only row, clears the selection. For example,
							// deleting index 0 of 3 clears it.
							if (index >= getPNGMethodics()
									.getCalcRecordList().size()) {
								if (getPNGMethodics().getCalcRecordList()
										.size() > 0) {
									index--;
									getCalcTable().getSelectionModel()
											.setSelectionInterval(index, index);
								} else
									getCalcTable().clearSelection();
							} else
								getCalcTable().clearSelection();
							getCalcTable().revalidate();
							getPNGMethodics().setDirty();
							calc();
						}
					}
				}
			};
			delCalcAction.setCaption("\u0423\u0434\u0430\u043b\u0438\u0442\u044c"); //$NON-NLS-1$
		}
		return delCalcAction;
	}

	/**
	 * Lazily built table over CalcTableModel.
	 */
	protected JTable getCalcTable() {
		if (fuelTable == null) {
			fuelTable = new JTableExt(getCalcTableModel()) {
				@Override
				protected JTableHeader createDefaultTableHeader() {
					// A GroupableTableHeader is required: the emission column group below casts
					// the header to this type.
					GroupableTableHeader gTableHeader = new GroupableTableHeader(
							columnModel);
					gTableHeader.setBorder(new EmptyBorder(0, 0, 0, 0));
					return gTableHeader;
				}

				@Override
				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					// With cell selection, only the exact selected cell keeps the selection
					// colour. Other cells show the table background when editable and
					// ColorConst.grayColor when read-only, so the editable columns in the model
					// are the ones that stay white.
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					boolean isSelected = (row == selRow && column == selCol);
					if (!isSelected) {
						result.setBackground(isCellEditable(row, column) ? getBackground()
								: ColorConst.grayColor);
					}

					return result;
				}

			};
			fuelTable.setFont(getFont());

			fuelTable.setDefaultEditor(AggregationState.class,
					new ShowButtonEditor(
							new ImageIcon(
									getClass()
											.getResource(
													"/weldalin/ecosafe/air/methodics/resources/combobox_down.gif"))) { //$NON-NLS-1$
						private static final long serialVersionUID = -8799327744996210897L;

						@Override
						public Object getCellEditorValue() {
							// The value written back is always the current record's state. The new
							// state itself is applied by the combo box's item listener.
							return getCurrentCalc().getAggregationState();
						}

						// Places the shared combo box over the selected cell, presets it with the
						// current state, adds it to the table and opens its list. Editing then
						// stops at once, so the table does not stay in edit mode while the list is
						// open.
						protected void editAction() {
							int row = fuelTable.getSelectedRow();
							int column = fuelTable.getSelectedColumn();
							getAggregationState().setBounds(
									fuelTable.getCellRect(row, column, false));
							getAggregationState().setSelectedItem(
									getCurrentCalc().getAggregationState());
							fuelTable.add(getAggregationState());
							getAggregationState().validate();
							getAggregationState().repaint();
							getAggregationState().setVisible(true);
							getAggregationState().showPopup();
							super.stopCellEditing();
						}

					});

			fuelTable.setDefaultEditor(Interval.class,
					new ShowButtonEditor(
							new ImageIcon(
									getClass()
											.getResource(
													"/weldalin/ecosafe/air/methodics/resources/period.gif"))) { //$NON-NLS-1$
						private PeriodDlg dialog;

						@Override
						protected void editAction() {
							// Opens a period dialog seeded with the record's interval and the
							// header's interval. Only an OK result replaces the record's interval,
							// updates the editor label and redraws the panel and table.
							dialog = (PeriodDlg) PeriodDlg.createDialog(
									button, getCurrentCalc().getInterval(),
									getHeader().getInterval());
							dialog.setVisible(true);
							if (dialog.isOk()) {
								getCurrentCalc().setInterval(
										dialog.getInterval());
								label.setText(getCurrentCalc().getInterval()
										.toString());
								PngTaskPanel.this.repaint();
								getCalcTable().revalidate();
								getCalcTable().repaint();
							}
						}

						@Override
						public Object getCellEditorValue() {
							// CalcTableModel.setValueAt has no case for the interval column, so
							// writing this value back only marks the methodics dirty and refreshes
							// the fields.
							return getCurrentCalc().getInterval();
						}
					});

			fuelTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fuelTable.setCellSelectionEnabled(true);
			// This is the row selection model, so the listener fires on row changes and not when
			// only the column changes.
			fuelTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent arg0) {
							// updateFields may set the dirty flag, so the flag is saved first and
							// restored afterwards. Moving between records therefore does not count
							// as an unsaved edit.
							boolean state = getPNGMethodics().isDirty();
							updateFields();
							if (state)
								getPNGMethodics().setDirty();
							else
								getPNGMethodics().resetDirty();
						}

					});
			fuelTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			TableColumnModel cm = fuelTable.getColumnModel();
			cm.setColumnMargin(0);
			// The emission columns are indexed through the column model directly, so the model's
			// emission indices must be valid view column indices. With several emission columns,
			// they share one grouped header. With a single column, its own header is replaced by a
			// composed html title built from the plain column name.
			if (getCalcTableModel().getEmissionCoulmn().length > 1) {
				ColumnGroup g_emiss = new ColumnGroup("\u0412\u044b\u0431\u0440\u043e\u0441, \u0442/\u043f\u0435\u0440\u0438\u043e\u0434"); //$NON-NLS-1$
				for (int i = 0; i < getCalcTableModel().getEmissionCoulmn().length; i++)
					g_emiss.add(cm.getColumn(getCalcTableModel()
							.getEmissionCoulmn()[i]));
				GroupableTableHeader header = (GroupableTableHeader) fuelTable
						.getTableHeader();
				header.addColumnGroup(g_emiss);
			} else {
				cm.getColumn(getCalcTableModel().getEmissionCoulmn()[0])
						.setHeaderValue(
								"<html>\u0412\u044b\u0431\u0440\u043e\u0441," //$NON-NLS-1$
										+ getCalcTableModel().getColumnName(
												getCalcTableModel()
														.getEmissionCoulmn()[0],
												false)
										+ " \u0442/\u043f\u0435\u0440\u0438\u043e\u0434</html>"); //$NON-NLS-1$
			}
			fuelTable.setColumnWidths(getCalcTableModel().getColumnWidths(),
					getCalcTableModel().getColumnProps());
			fuelTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			fuelTable.setColumnToolTips(getCalcTableModel().getColumnTips());
			// Subclasses adjust the finished table here, after all defaults are applied.
			modifyCalcTable();
		}
		return fuelTable;
	}

	/**
	 * Created on first use.
	 */
	protected CalcTableModel getCalcTableModel() {
		if (calcTableModel == null)
			calcTableModel = new CalcTableModel();
		return calcTableModel;
	}

	/**
	 * Hook with no default behaviour; it is called once, at the end of getCalcTable.
	 */
	public void modifyCalcTable() {
	}

	/**
	 * Table model over the methodics' calc record list. The constants name logical columns.
	 * getColumnReindexArray maps each view column to a logical column, so a subclass can hide or
	 * reorder columns by returning a different array. The base array is the identity over all 11
	 * columns.
	 */
	public class CalcTableModel extends AbstractTableModel {
		public static final int COLUMN_INDEX = 0;
		public static final int COLUMN_NAME = 1;
		public static final int COLUMN_INTERVAL = 2;
		public static final int COLUMN_TYPE = 3;
		public static final int COLUMN_ECO2 = 4;
		public static final int COLUMN_ECH4 = 5;
		public static final int COLUMN_N2O = 6;
		public static final int COLUMN_CHF3 = 7;
		public static final int COLUMN_CF4 = 8;
		public static final int COLUMN_C2F6 = 9;
		public static final int COLUMN_SF6 = 10;

		public CalcTableModel() {
			// Entry 0 is left at its default 0, which is COLUMN_INDEX.
			int[] reindex = new int[11];
			reindex[COLUMN_NAME] = 1;
			reindex[COLUMN_INTERVAL] = 2;
			reindex[COLUMN_TYPE] = 3;
			reindex[COLUMN_ECO2] = 4;
			reindex[COLUMN_ECH4] = 5;
			reindex[COLUMN_N2O] = 6;
			reindex[COLUMN_CHF3] = 7;
			reindex[COLUMN_CF4] = 8;
			reindex[COLUMN_C2F6] = 9;
			reindex[COLUMN_SF6] = 10;
			this.COLUMN_REINDEX = reindex;

			// Logical indices of the seven emission columns. getCalcTable also uses them as view
			// column indices, so they stay correct only while the reindex array keeps these
			// columns in place.
			EMISSION_COLUMNS = new int[] { COLUMN_ECO2, COLUMN_ECH4, COLUMN_N2O, COLUMN_CHF3,
					COLUMN_CF4, COLUMN_C2F6, COLUMN_SF6 };
			this.COLUMN_TITLES = new String[] {
					"\u2116 \u043f/\u043f<br>j</html>", "<html>\u0421\u0436\u0438\u0433\u0430\u0435\u043c\u043e\u0435<br>\u0442\u043e\u043f\u043b\u0438\u0432\u043e", //$NON-NLS-1$ //$NON-NLS-2$
					"\u043f\u0435\u0440\u0438\u043e\u0434 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f", "\u0410\u0433\u0440\u0435\u0433\u0430\u0442\u043d\u043e\u0435<br> \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435", //$NON-NLS-1$ //$NON-NLS-2$
					PG_ZV.getFromInd(AbstractPGMethodics.IND_CO2).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_CH4).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_N2O).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_CHF3).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_CF4).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_C2F6).getFormulaH(),
					PG_ZV.getFromInd(AbstractPGMethodics.IND_SF6).getFormulaH() };
			String[] tips = new String[11];
			tips[COLUMN_INDEX] = "\u041d\u043e\u043c\u0435\u0440 \u0440\u0430\u0441\u0447\u0435\u0442\u043d\u043e\u0433\u043e \u0442\u043e\u043f\u043b\u0438\u0432\u0430 (j \u0432 \u0440\u0430\u0441\u0447\u0435\u0442\u0435 \u0441\u0443\u043c\u043c\u0430\u0440\u043d\u043e\u0433\u043e \u0432\u044b\u0431\u0440\u043e\u0441\u0430)";
			tips[COLUMN_INTERVAL] = "\u043f\u0435\u0440\u0438\u043e\u0434 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0441\u0436\u0438\u0433\u0430\u0435\u043c\u043e\u0433\u043e \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_TYPE] = "\u0410\u0433\u0440\u0435\u0433\u0430\u0442\u043d\u043e\u0435 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u0436\u0438\u0433\u0430\u0435\u043c\u043e\u0433\u043e \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_ECO2] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_CO2).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_CO2).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_ECH4] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_CH4).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_CH4).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_N2O] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_N2O).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_N2O).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_CHF3] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_CHF3).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_CHF3).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_CF4] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_CF4).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_CF4).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_C2F6] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_C2F6).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_C2F6).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			tips[COLUMN_SF6] = "\u0412\u044b\u0431\u0440\u043e\u0441 " + PG_ZV.getFromInd(AbstractPGMethodics.IND_SF6).getName() + "(" + PG_ZV.getFromInd(AbstractPGMethodics.IND_SF6).getFormula() + ") \u043e\u0442 \u0441\u0436\u0438\u0433\u0430\u043d\u0438 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430 \u0442\u043e\u043f\u043b\u0438\u0432\u0430";
			this.COLUMN_TIPS = tips;
		}

		/**
		 * One width and one property value per logical column; both are passed to
		 * JTableExt.setColumnWidths.
		 */
		protected final int[] COLUMN_WIDTHS = { 40, 300, 200, 100, 100, 100,
				100, 100, 100, 100, 100 };
		public final int[] COLUMN_PROPS = { 3, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3 };

		protected int[] COLUMN_REINDEX;

		protected int[] EMISSION_COLUMNS;

		protected final String[] COLUMN_TITLES;

		protected final String[] COLUMN_TIPS;

		protected String[] columnTitles;

		private static final long serialVersionUID = 1L;

		protected static final int COLUMNS_COUNT = 11;

		protected int[] getColumnReindexArray() {
			return COLUMN_REINDEX;
		}

		public int[] getEmissionCoulmn() {
			return EMISSION_COLUMNS;
		}

		@Override
		public int getColumnCount() {
			// Follows the reindex array, so a shorter array hides columns.
			return getColumnReindexArray().length;
		}

		public int[] getColumnProps() {
			return COLUMN_PROPS;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		@Override
		public int getRowCount() {
			// Returns 0 before a methodics is set.
			return getPNGMethodics() == null ? 0 : getPNGMethodics().getCalcRecordList()
					.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			AbstractCalcRecord calc = getPNGMethodics().getCalcRecordList()
					.get(rowIndex);
			// An emission column picks its pollutant from the record's PG list by offset from
			// COLUMN_ECO2: COLUMN_N2O (6) reads getPGList()[2]. The row number column shows
			// rowIndex + 1, counting from 1.
			switch (recalcIndex(columnIndex)) {
			case COLUMN_INDEX:
				return rowIndex + 1;
			case COLUMN_NAME:
				return calc.getName();
			case COLUMN_INTERVAL:
				return calc.getInterval();
			case COLUMN_TYPE:
				return calc.getAggregationState();
			default:
				return calc.getEmission(calc.getPGList()[recalcIndex(columnIndex)
						- COLUMN_ECO2]);
			}
		}

		/**
		 * View columns beyond the reindex array fall back to 0, the row number column.
		 */
		protected int recalcIndex(int columnIndex) {
			if (columnIndex < getColumnReindexArray().length)
				return getColumnReindexArray()[columnIndex];
			else
				return 0;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// These classes select the table's default editors and renderers: Interval and
			// AggregationState get the button editors set up in getCalcTable.
			switch (recalcIndex(columnIndex)) {
			case COLUMN_INDEX:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			case COLUMN_INTERVAL:
				return Interval.class;
			case COLUMN_TYPE:
				return AggregationState.class;
			default:
				return Double.class;
			}

		}

		@Override
		public String getColumnName(int column) {
			return getColumnName(column, true);
		}

		/**
		 * With html true, the title is wrapped in html tags for the table header. The plain form
		 * is used to build the single emission column's header.
		 */
		public String getColumnName(int column, boolean html) {
			if (html)
				return "<html>" + COLUMN_TITLES[recalcIndex(column)] + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
			else
				return COLUMN_TITLES[recalcIndex(column)];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			AbstractCalcRecord calc = getPNGMethodics().getCalcRecordList()
					.get(rowIndex);
			// Only name, interval and aggregation state are editable. This also decides which
			// cells prepareRenderer paints gray.
			switch (recalcIndex(columnIndex)) {
			case COLUMN_NAME:
			case COLUMN_INTERVAL:
			case COLUMN_TYPE:
				return true;
			default:
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			AbstractCalcRecord calc = getPNGMethodics().getCalcRecordList()
					.get(rowIndex);
			// Only name and aggregation state are stored here. Every call, including one for the
			// interval column, marks the methodics dirty and refreshes the fields.
			switch (recalcIndex(columnIndex)) {
			case COLUMN_NAME:
				calc.setName((String) aValue);
				break;
			case COLUMN_TYPE:
				calc.setAggregationState((AggregationState) aValue);
				break;
			}
			getPNGMethodics().setDirty();
			updateFields();
		}

	}

	public String getInd() {
		return getInd("");
	}

	/**
	 * Joins a prefix and the suffix with a comma: an empty or null prefix gives "y", and "i" gives
	 * "i,y".
	 */
	public String getInd(String pref) {
		if (pref == null || "".equals(pref))
			return fi;
		else
			return pref + "," + fi;
	}

	protected JMenuButton getAddRecord() {
		return getAddRecord(0);
	}

	/**
	 * The button's menu is built for the given index, so each of its actions passes that index on
	 * to selectObject and addTableRec.
	 */
	protected JMenuButton getAddRecord(int index) {
		return getAddRecord(getAddMenu(index));
	}

	/**
	 * Builds a new button on every call. Its text goes under the icon, and the given popup menu
	 * supplies the table-entry and manual-entry choices.
	 */
	protected JMenuButton getAddRecord(JPopupMenu menu) {
		JMenuButton addButton = new JMenuButton();
		addButton.setMenuZone(1.0f);
		addButton.setIcon(MethodicsResources.getInstance().getIcon("add_item.gif"));
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addButton.setText("\u0412\u0432\u043e\u0434");
		addButton.setMenu(menu);
		return addButton;
	}

	protected JButton getToolButton(Action action, String caption) {
		return getToolButton(action, caption, SwingConstants.BOTTOM);
	}

	/**
	 * BOTTOM puts the text under the icon and RIGHT puts it beside the icon. Any other position
	 * keeps the button's default text placement.
	 */
	protected JButton getToolButton(Action action, String caption, int pos) {
		JButton button = new JButton(action);
		switch (pos) {
		case SwingConstants.BOTTOM:
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			break;
		case SwingConstants.RIGHT:
			button.setHorizontalTextPosition(SwingConstants.RIGHT);
			button.setVerticalTextPosition(SwingConstants.CENTER);
			break;
		}
		button.setText(caption);
		return button;
	}

	private JPopupMenu getAddMenu() {
		return getAddMenu(0);
	}

	/**
	 * Builds a new popup on every call, holding the table-entry action followed by the
	 * manual-entry action for that index.
	 */
	protected JPopupMenu getAddMenu(int index) {
		JPopupMenu addMenu = new JPopupMenu();
		addMenu.add(getAddTabAction(index));
		addMenu.add(getAddManualAction(index));
		return addMenu;

	}

	/**
	 * Default selection for every index: the fuel kind classifier. It returns null when the dialog
	 * is not confirmed or the code is not found.
	 */
	protected Object selectObject(int index) {
		return getFuelKind(Classifiers.getFuelKindClassifierView());
	}

	/**
	 * Hook with no default behaviour. It receives the chosen object from the table-entry action,
	 * or null from the manual-entry action.
	 */
	protected void addTableRec(int index, Object item) {

	}

	protected Action getAddTabAction(int index) {
		MethodicsBaseAction addTabAction = new MethodicsBaseAction("tableFuel", index) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// If the selection is cancelled (null), nothing is added.
				Object item = selectObject(getIndex());
				if (item != null) {
					addTableRec(getIndex(), item);
				}
			}
		};
		addTabAction.setCaption("\u0422\u0430\u0431\u043b\u0438\u0447\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435"); //$NON-NLS-1$
		return addTabAction;
	}
	protected Action getAddTabAction(int index, int extraIndex) {
		MethodicsBaseAction addTabAction = new MethodicsBaseAction("tableFuel", index) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				Object item = selectObject(getIndex());
				if (item != null) {
					addTableRec(getIndex(), item);
				}
			}
		};
		addTabAction.setCaption("\u0422\u0430\u0431\u043b\u0438\u0447\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435"); //$NON-NLS-1$
		return addTabAction;
	}

	/**
	 * Opens the classifier frame owned by this panel's window, as a Dialog or as a Frame, at
	 * 960x600 centred on the panel. The selected code is read only when the frame reports OK, and
	 * then resolved to a FuelKind through the controller. The owner window is brought to the front
	 * afterwards.
	 */
	protected FuelKind getFuelKind(ClassifierViewPane cp) {
		Window w = SwingUtilities.getWindowAncestor(this);
		ClassifierFrame dlg;
		if (w instanceof Dialog)
			dlg = new ClassifierFrame((Dialog) w, cp);
		else
			dlg = new ClassifierFrame((Frame) w, cp);
		dlg.setSize(960, 600);
		dlg.setLocationRelativeTo(this);
		FuelKind result = null;
		if (dlg.isOk()) {
			String fuelCode = (String) cp.getSelected();
			result = getFuelKindController().findFuelKind(fuelCode);
		}
		w.toFront();
		return result;
	}

	/**
	 * Same dialog flow as getFuelKind, but it returns the selected code itself, or "" when the
	 * frame does not report OK.
	 */
	protected String selectClassifier(ClassifierViewPane cp) {
		Window w = SwingUtilities.getWindowAncestor(this);
		String code = ""; //$NON-NLS-1$
		ClassifierFrame dlg;
		if (w instanceof Dialog)
			dlg = new ClassifierFrame((Dialog) w, cp);
		else
			dlg = new ClassifierFrame((Frame) w, cp);
		dlg.setSize(960, 600);
		dlg.setLocationRelativeTo(this);
		if (dlg.isOk()) {
			code = (String) cp.getSelected();
		}
		w.toFront();
		return code;
	}

	/**
	 * Same dialog flow, returning the pane's selected object, or null when the frame does not
	 * report OK.
	 */
	protected Object selectClassifierObject(ClassifierViewPane cp) {
		Window w = SwingUtilities.getWindowAncestor(this);
		Object obj = null;
		ClassifierFrame dlg;
		if (w instanceof Dialog)
			dlg = new ClassifierFrame((Dialog) w, cp);
		else
			dlg = new ClassifierFrame((Frame) w, cp);
		dlg.setSize(960, 600);
		dlg.setLocationRelativeTo(this);
		if (dlg.isOk()) {
			obj = cp.getSelectedObject();
		}
		w.toFront();
		return obj;
	}

	/**
	 * The DAO is created on first use and acts as the fuel kind controller.
	 */
	protected FuelKindController getFuelKindController() {
		if (fuelDao == null)
			fuelDao = new FuelKindDAO();
		return fuelDao;
	}

	protected Action getAddManualAction(int index) {
		MethodicsBaseAction addManualAction = new MethodicsBaseAction(
				"manualFuel", index) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Manual entry passes null as the item, so addTableRec must accept null.
				addTableRec(getIndex(), null);
			}
		};
		addManualAction.setCaption("\u0420\u0443\u0447\u043d\u043e\u0439 \u0432\u0432\u043e\u0434"); //$NON-NLS-1$
		return addManualAction;
	}

	protected Map<String, VarField> getVarFieldMap() {
		if (varFieldMap == null)
			varFieldMap = new HashMap<String, VarField>();
		return varFieldMap;
	}

	protected Map<String, OutField> getOutFieldMap() {
		if (outFieldMap == null)
			outFieldMap = new HashMap<String, OutField>();
		return outFieldMap;
	}

	protected VarField getVarField(String var) {
		return getVarField(var, VarField.F_DOUBLE);
	}

	/**
	 * Creates at most one field per lower-cased name. "Q" and "q" return the same field. A later
	 * call with another type gets the first field unchanged, and the field keeps the spelling of
	 * the first call as its variable name for setVar.
	 */
	protected VarField getVarField(String var, int type) {
		if (getVarFieldMap().get(var.toLowerCase()) == null) {
			VarField field = new VarField(var, type);
			getVarFieldMap().put(var.toLowerCase(), field);
		}
		return getVarFieldMap().get(var.toLowerCase());
	}

	/**
	 * One read-only field per lower-cased name, created on first request.
	 */
	protected OutField getOutField(String var) {
		if (getOutFieldMap().get(var.toLowerCase()) == null) {
			OutField field = new OutField();
			getOutFieldMap().put(var.toLowerCase(), field);
		}
		return getOutFieldMap().get(var.toLowerCase());
	}

	/**
	 * Rows for the report's "printStr" dataset, in print order.
	 */
	protected abstract List<PrintStr> formCalcPage();

	protected String reportTitle = ""; //$NON-NLS-1$

	private JPopupMenu printMenu;

	private MethodicsBaseAction printPojectAction;

	/**
	 * Turns the methodics class name into a classpath path: class a.b.C gives "/a/b/C.jdbr".
	 */
	protected String getReportPath() {
		String className = getMethodics().getClass().getCanonicalName();
		className = className.replace('.', '/');
		return "/" + className + ".jdbr";
	}

	public JButton getPrintButton() {
		if (printButton == null) {
			// The button is a JMenuButton built around the print action.
			printButton = new JMenuButton(getPrintAction());
			printButton
					.setHorizontalTextPosition(SwingConstants.CENTER);
			printButton
					.setVerticalTextPosition(SwingConstants.BOTTOM);
		}
		return printButton;
	}

	private JPopupMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JPopupMenu();
			printMenu.add(getPrintAction());
			printMenu.add(getPrintProjectAction());
		}
		return printMenu;
	}

	public Action getPrintProjectAction() {
		if (printPojectAction == null) {
			printPojectAction = new MethodicsBaseAction("print_project") { //$NON-NLS-1$
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// The project report runs only when neither blocking flag is set; otherwise an
					// error message is shown.
					if (expire) {
						showError("\u0421\u0440\u043e\u043a \u0440\u0430\u0431\u043e\u0442\u044b \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0438\u0441\u0442\u0435\u043a."); //$NON-NLS-1$
					} else if (nocalc) {
						showError("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439 \u043a\u043b\u044e\u0447"); //$NON-NLS-1$
					} else
						print(1);

				}
			};
		}
		return printPojectAction;
	}

	protected void print() {
		print(0);
	}

	/**
	 * Mode 0 prints the plain report and mode 1 the project variant.
	 */
	protected void print(int mode) {
		try {
			// Whether save was enabled is read before calc(). If nothing was pending, the freshly
			// calculated results are saved at once. If edits were already pending, they stay
			// unsaved.
			boolean p = getSaveAction().isEnabled();
			calc();
			if (!p)
				save();
			// With no pollutants there is nothing to report, so printing stops silently.
			if (getMethodics().getPollutants().size() == 0)
				return;
			String fileName = getReportPath();
			if (mode == 1) {
				// Mode 1 inserts "_p" before the extension: "/a/b/C.jdbr" becomes "/a/b/C_p.jdbr".
				int pInd = fileName.indexOf(".jdbr"); //$NON-NLS-1$
				fileName = fileName.substring(0, pInd) + "_p" + //$NON-NLS-1$
						fileName.substring(pInd, fileName.length());
			}
			URL url = getClass().getResource(fileName);
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			dataSetList.add(new IterableDataSet("printStr", formCalcPage())); //$NON-NLS-1$
			vars.put(
					"reportTitle", "<html>" + reportTitle + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	/**
	 * One report row: number, text, symbol, unit and value. Each setter wraps a non-null value in
	 * html tags unless it already contains "<html>", and null is stored as null.
	 */
	public class PrintStr {
		String num;
		String text;
		String dim;
		String val;

		private String symbol;

		public PrintStr() {
		}

		public PrintStr(int num, String text, String symbol, String dim,
				String val) {
			this(num + "", text, symbol, dim, val); //$NON-NLS-1$
		}

		public PrintStr(String num, String text, String symbol, String dim,
				String val) {
			super();
			setNum(num);
			// With no symbol given, a comma in the text splits it. The part after the comma
			// becomes the symbol, and the character just before the comma is dropped as well:
			// "Flow rate ,G" gives text "Flow rate" and symbol "G". With no comma, the text is
			// kept whole.
			if ("".equals(symbol) || symbol == null) { //$NON-NLS-1$
				int p = text.indexOf(',');
				if (p != -1) {
					setText(text.substring(0, p - 1));
					setSymbol(text.substring(p + 1, text.length()));
				} else {
					setText(text);
					setSymbol(symbol);
				}
			} else {
				setText(text);
				setSymbol(symbol);
			}
			setDim(dim);
			setVal(val);
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			if (text != null && !text.contains("<html>"))
				this.text = "<html>" + text + "</html>";
			else
				this.text = text;

		}

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			if (symbol != null && !symbol.contains("<html>"))
				this.symbol = "<html>" + symbol + "</html>";
			else
				this.symbol = symbol;
		}

		public String getDim() {
			return dim;
		}

		public void setDim(String dim) {
			if (dim != null && !dim.contains("<html>"))
				this.dim = "<html>" + dim + "</html>";
			else
				this.dim = dim;

		}

		public String getVal() {
			return val;
		}

		public void setVal(String val) {
			if (val != null && !val.contains("<html>"))
				this.val = "<html>" + val + "</html>";
			else
				this.val = val;
		}
	}

	/**
	 * After the superclass saves, the header pane's sum panel is refreshed when the task view's
	 * panel is a MethodicsHeaderPane. The result is true whatever the superclass returned.
	 */
	@Override
	public boolean save() {
		super.save();
		Object panel = ((CalcTaskView) getTaskView()).getMethodicsTaskView()
				.getPanel();
		if (panel instanceof MethodicsHeaderPane)
			((MethodicsHeaderPane) panel).updateSumPanel();
		return true;
	}

	/**
	 * Reloads the methodics. A DaoException is only printed, so the panel keeps its current data.
	 */
	public void reset() {
		try {
			loadMethodics();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Read-only, right-aligned output field that shares the text focus listener.
	 */
	public class OutField extends JTextField {
		public OutField() {
			setEditable(false);
			setHorizontalAlignment(JTextField.RIGHT);
			addFocusListener(getTextFocusListener());
		}
	}
	/**
	 * Input field bound to one methodics variable by name. The format chooses the key listener;
	 * any other format value adds none.
	 */
	public class VarField extends JTextField {
		public static final int F_STRING = 0;
		public static final int F_DOUBLE = 1;
		public static final int F_INT = 2;
		private final String vName;
		public VarField(String name, int format) {
			this(name, format, true);
		}
		public VarField(String name, int format, boolean editable) {
			super();
			this.vName = name;
			setHorizontalAlignment(JTextField.RIGHT);
			addFocusListener(getTextFocusListener());


			switch (format) {
			case F_DOUBLE: {
				// The listener is built with the field's current border and a red line border. On
				// each key release, the parsed value is stored under vName, the methodics is
				// marked dirty and the calculation reruns.
				addKeyListener(new NumericFieldListener(getBorder(),
						new LineBorder(Color.RED)) {
					@Override
					public void keyReleased(KeyEvent e) {
						((AbstractPGMethodics) getMethodics()).setVar(vName,
								getDouble(e));
						getMethodics().setDirty();
						calc();
					}
				});
			}
				break;
			case F_INT: {
				addKeyListener(new NumericFieldListener(getBorder(),
						new LineBorder(Color.RED)) {
					@Override
					public void keyReleased(KeyEvent e) {
						((AbstractPGMethodics) getMethodics()).setVar(vName,
								getInteger(e));
						getMethodics().setDirty();
						calc();
					}
				});
			}
				break;
			case F_STRING: {
				// Text fields store the raw text and mark the methodics dirty, but do not rerun
				// the calculation.
				addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						JTextComponent field = (JTextComponent) e.getSource();
						String t = field.getText();
						((AbstractPGMethodics) getMethodics()).setVar(vName,
								t);
						getMethodics().setDirty();
					}
				});
			}
				break;
			}


		}

	}

	/**
	 * Subclasses can override this to supply a different pollutant table model.
	 */
	protected TableModel createPollutantModel() {
		return new PollutantModel();
	}

	/**
	 * Column widths and titles of the pollutant table. PollutantModel reads its titles through
	 * getColumnTitles, so a subclass can rename them by overriding that method.
	 */
	public static final int[] COLUMN_WIDTHS = { 80, -1, 120, 120, 120 };

	public static final String[] COLUMN_TITLES = { "\u041a\u043e\u0434 \u0417\u0412", "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0417\u0412",
			"\u0412\u044b\u0431\u0440\u043e\u0441, \u0442/\u0433\u043e\u0434", "<html>GWP</html>", "<html>\u0412\u044b\u0431\u0440\u043e\u0441, CO<sub>2e</sub>\u0442/\u0433\u043e\u0434</html>" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	public int[] getColumnWidths(){
		return COLUMN_WIDTHS;
	}
	protected String[] getColumnTitles(){
		return COLUMN_TITLES;
	}

	/**
	 * Rows are the methodics' pollutants. A code of -1 shows as an empty cell. The coefficient and
	 * the CO2-equivalent come from the PG_ZV entry for the code, as coefficient times yearly
	 * emission: 25 and 2.0 give 50.0. A code without an entry leaves both cells empty.
	 */
	private class PollutantModel extends AbstractSortedModel<IPollutantAir> {
		public static final int COLUMN_CODE = 0;
		public static final int COLUMN_NAME = 1;
		public static final int COLUMN_TY = 2;
		public static final int COLUMN_CO2_KOEF = 3;
		public static final int COLUMN_CO2ECV_TY = 4;
		public static final int COLUMN_COUNT = 5;
		private static final long serialVersionUID = 1L;

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			IPollutantAir pollutant = getMethodics().getPollutants().get(
					rowIndex);
			switch (columnIndex) {
			case COLUMN_CODE:
				return pollutant.getCode() != -1 ? pollutant.getCode() : null;
			case COLUMN_NAME:
				return pollutant.getName();
			case COLUMN_TY:
				return pollutant.getEmissionY();
			case COLUMN_CO2_KOEF: {
				PG_ZV zv = PG_ZV.getFromCode(pollutant.getCode());
				return zv != null ? zv.getKoef() : null;
			}
			case COLUMN_CO2ECV_TY: {
				PG_ZV zv = PG_ZV.getFromCode(pollutant.getCode());
				return zv != null ? zv.getKoef() * pollutant.getEmissionY()
						: null;
			}
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return PngTaskPanel.this.getColumnTitles()[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CODE:
				return Integer.class;
			case COLUMN_TY:
			case COLUMN_CO2_KOEF:
			case COLUMN_CO2ECV_TY:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public List<IPollutantAir> getList() {
			// Returns null before a methodics is set.
			return getMethodics() != null? getMethodics().getPollutants() : null;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
	}
	/**
	 * Base for tables over DopInfo lists. The row count is the list size, or 0 when the list is
	 * null. Every value passes checkValue, and getResizeProp returns null.
	 */
	public abstract class AbstractPGTableModel extends AbstractTableModel implements JTableExt.CheckValueModel, JResizeProp{
		public abstract String[] getColumnTips();
		public abstract int[] getColumnWidths();
		@Override
		public int[] getResizeProp() {
			return null;
		}
		@Override
		public int getRowCount() {
			return getList() != null ? getList().size() : 0;
		}
		public abstract List<DopInfo> getList();
		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}
	/**
	 * Same base as AbstractPGTableModel, for DopInfoM lists.
	 */
	public abstract class AbstractPGMTableModel extends AbstractTableModel implements JTableExt.CheckValueModel, JResizeProp{
		public abstract String[] getColumnTips();
		public abstract int[] getColumnWidths();
		@Override
		public int[] getResizeProp() {
			return null;
		}
		@Override
		public int getRowCount() {
			return getList() != null ? getList().size() : 0;
		}
		public abstract List<DopInfoM> getList();
		@Override
		public boolean checkValue(int row, int column, Object value) {
			return true;
		}
	}

	/**
	 * Packs whichever window currently has focus, which may be a different window from the one
	 * holding this panel.
	 */
	protected void pack() {
		Window activeWindow = FocusManager.getCurrentManager()
				.getActiveWindow();
		activeWindow.pack();
	}
	/**
	 * Gray-bordered block whose preferred height is size; a width of 0 leaves the width to the
	 * layout. The title sits on top, indented by two spaces. The optional toolbar sits above the
	 * component.
	 */
	protected JPanel createTablePanel(String title, int size, JToolBar toolBar, Component component){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(0, size));
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		JLabel titleLabel = new JLabel("  " + title);
		panel.add(titleLabel, BorderLayout.NORTH);
		JPanel cPanel = new JPanel(new BorderLayout());
		if(toolBar != null)
			cPanel.add(toolBar, BorderLayout.NORTH);
		cPanel.add(component, BorderLayout.CENTER);
		panel.add(cPanel, BorderLayout.CENTER);
		return panel;
	}

}
