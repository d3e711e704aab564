/*
 * Swing editing panel for a Portage methodics object, which the panel reads through
 * getMethodics(). It has a form of scalar inputs above a table of Transport rows, both placed in
 * the panel returned by getTopPanel. Each widget is built lazily by its getter. Each user edit
 * writes straight into the Portage object and then calls calc(), so results follow every
 * keystroke, popup close, checkbox click or cell edit. updateFields runs the other way and copies
 * the Portage values back into the widgets. The table model reads the Portage transport list on
 * every call, and the add and delete actions change that same list. print() recalculates and feeds
 * the results to a jdbreport template.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.portage.AutoTransportKind;
import weldalin.ecosafe.air.methodics.coalmining.portage.Portage;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageController;
import weldalin.ecosafe.air.methodics.coalmining.portage.Transport;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель просмотра и редактирования данных методики расчета
 * выбросов при разработке автотранспортом.
 */
public class PortagePanel extends MethodicsTaskPanel {
	private static final long serialVersionUID = 1L;

	private JPanel topPanel;

	private JPanel jPanel;

	private JScrollPane jScrollPane;

	private JTableExt excTable;

	private JLabel jLabel;

	private JTextField wetnessField;

	private JTextField windSpeedField;

	/**
	 * Created once by getTableModel; it holds no data of its own and reads the current Portage on
	 * each call.
	 */
	private TableModel tableModel;

	private Action addAction;

	private Action delAction;

	private JComboBox pollBox;

	private JComboBox roadTypeBox;

	private JTextField sField;

	private JTextField fuelField;

	private JTextField fuelHField;

	private JComboBox dustTypeBox;

	private JTextField lTempField;

	private JTextField lPermField;

	private JComboBox roadTypeBox2;

	private JTextField snowField;

	private JTextField dustSupprField;

	/**
	 * Check box bound to Portage.isMore2Year / setMore2Year, despite the field name.
	 */
	private JCheckBox periodField;

	// Column indexes in model data table
	private static final int COLUMN_KIND = 0;
	/**
	 * Model column order of the transport table. COLUMN_WIDTHS, COLUMN_TITLES and COLUMN_TIPES are
	 * indexed by these same values, so reordering a column means reordering all those arrays too.
	 */
	private static final int COLUMN_HOURSALL = 1;
	private static final int COLUMN_COUNT = 2;
	private static final int COLUMN_FLIGHTTIME = 3;
	private static final int COLUMN_FLIGHT = 4;
	private static final int COLUMN_FLIGHTDAY = 5;
	private static final int COLUMN_FLIGHTHOUR = 6;
	private static final int COLUMN_SPEED = 7;
	/**
	 * Column count reported by ExcTableModel; it must equal the length of COLUMN_TITLES (8) or
	 * getColumnName will index past its end.
	 */
	private static final int COLUMNS_COUNT = 8;

	/**
	 * Создает панель просмотра и редактирования данных методики расчета
	 * выбросов при разработке автотранспортом.
	 *
	 * @param taskView представление задачи расчета выбросов
	 */
	public PortagePanel(CalcTaskView taskView) throws DaoException {
		// This constructor sets the inherited divider position to 500 and calls nothing else; the
		// no-argument constructor below calls initialize() instead.
		super(taskView);
		setDividerLocation(500);
	}

	/**
	 * Создает панель просмотра и редактирования данных методики расчета
	 * выбросов при разработке автотранспортом.
	 */
	public PortagePanel() {
		super();
		initialize();
	}

	/**
	 * Возвращает текущую методику расчета.
	 *
	 * @return методика расчета
	 */
	public Portage getPortage() {
		// Throws ClassCastException if the current methodics is not a Portage. It returns null
		// when getMethodics() does, and ExcTableModel.getList depends on that null.
		return (Portage) getMethodics();
	}

	@Override
	protected URL getHelpUrl() {
		// Resolved relative to this class's package, so portage.htm must sit next to the class on
		// the classpath; a missing file gives null.
		return getClass().getResource("portage.htm");
	}

	/**
	 * The form goes in NORTH at its preferred height, and the table's scroll pane in CENTER takes
	 * all remaining space.
	 */
	@Override protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setSize(new Dimension(371, 233));
			topPanel.add(getJPanel(), BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Вызываем стандартное окно печати.
	 */
	@Override
	protected void print() {
		try {
			// Выполняем расчет и формируем список переменных
			calc();
			// With no pollutants the method returns without showing a report, so the user gets no
			// dialog at all.
			if (getMethodics().getPollutants().size() == 0) {
				return;
			}

			// An absolute classpath path to the report template, unlike the relative help lookup
			// in getHelpUrl.
			URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/" +
					"coalmining/portage/coalm_portage.jdbr");

			Collection<ReportDataSet> dataSetList = createDataSetList();
			// The transport list is removed from vars, so it is passed only as a data set and not
			// also as a plain report variable.
			List<Portage.TransportForReport> bfrList = (List<Portage.TransportForReport>) vars
					.remove("transport");

			// One list backs three data sets named transport, transport2 and transport3, and each
			// can be iterated independently in the template.
			dataSetList.add(new IterableDataSet("transport", bfrList));
			dataSetList.add(new IterableDataSet("transport2", bfrList));
			dataSetList.add(new IterableDataSet("transport3", bfrList));

			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			// Only template loading failures are caught here and shown to the user; other runtime
			// exceptions from calc or showReport propagate.
			showError(e);
		}
	}

	/**
	 * Pushes model values into the widgets without recalculating. setText fires no key events, and
	 * setSelected on the check box fires no ActionEvent. The pop-up-close listeners on the index
	 * combos do not run. For pollBox, the item listener ignores a selection equal to the current
	 * pollutant.
	 */
	@Override protected void updateFields() {
		getWetnessField().setText(getPortage().getWetness() + "");
		getWindSpeedField().setText(getPortage().getWindSpeed() + "");
		getFuelField().setText(getPortage().getFuelYear() + "");
		getFuelHField().setText(getPortage().getFuelHour() + "");
		getSField().setText(getPortage().getSulfur() + "");
		getPollBox().setSelectedItem(getPortage().getPollutant());
		// Combo indexes are the stored codes: dust type 0 is rock dust and 1 is coal dust, in the
		// order the items were added.
		getDustTypeBox().setSelectedIndex(getPortage().getDustType());
		getLTempField().setText(getPortage().getLength1() + "");
		getLPermField().setText(getPortage().getLength2() + "");
		getRoadTypeBox1().setSelectedIndex(getPortage().getRoadType1());
		getRoadTypeBox2().setSelectedIndex(getPortage().getRoadType2());
		getSnowField().setText(getPortage().getSnowDay() + "");
		getDustSupprField().setText(getPortage().getDustSuppr() + "");
		getPeriodBox().setSelected(getPortage().isMore2Year());
		// Makes the table lay out again using the row count now read from the current transport
		// list.
		getExcTable().revalidate();
	}

	private JTextField getSnowField() {
		if (snowField == null) {
			snowField = new JTextField();
			snowField.setHorizontalAlignment(SwingConstants.RIGHT);
			snowField.addFocusListener(getTextFocusListener());
			snowField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Whole number of snow-cover days; getInteger is called with 0 as its default
					// argument, and the result goes straight to the model.
					getPortage().setSnowDay(getInteger(e, 0));
					calc();
				}
			});
		}
		return snowField;
	}

	/**
	 * Two-column form: labels in column 0 and inputs in column 1, one per row from gridy 0 to 13.
	 * Combo boxes span columns 1 and 2 with gridwidth 2 and no horizontal fill. Text fields fill
	 * column 1 only.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// средняя влажность, средняя скорость
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());

			jLabel = new JLabel("Влажность материала, %");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(8, 8, 2, 4);
			jPanel.add(jLabel, gridBagConstraints3);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(8, 4, 2, 8);
			jPanel.add(getWetnessField(), gridBagConstraints);

			// A blank label in column 2 gives that column a minimum width and extra horizontal
			// weight, which widens the span available to the combo boxes.
			JLabel jLabel3 = new JLabel("            ");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.weightx = 0.1D;
			jPanel.add(jLabel3, gridBagConstraints4);

			JLabel jLabel1 = new JLabel("Скорость ветра, м/с");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 1;
			jPanel.add(jLabel1, gridBagConstraints1);

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 1;
			jPanel.add(getWindSpeedField(), gridBagConstraints2);

			JLabel jLabel10 = new JLabel(
			"Наименование породы");
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridy = 2;
			gridBagConstraints10.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel10, gridBagConstraints10);
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.anchor = GridBagConstraints.WEST;
			gridBagConstraints20.gridx = 1;
			gridBagConstraints20.gridy = 2;
			gridBagConstraints20.gridwidth = 2;
			gridBagConstraints20.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints20.weightx = 0.1D;
			jPanel.add(getDustTypeBox(), gridBagConstraints20);

			JLabel jLabel5 = new JLabel("Вид пыли");
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridy = 3;
			gridBagConstraints15.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel5, gridBagConstraints15);
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.gridx = 1;
			gridBagConstraints25.gridy = 3;
			gridBagConstraints25.gridwidth = 2;
			gridBagConstraints25.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints25.weightx = 0.1D;
			jPanel.add(getPollBox(), gridBagConstraints25);

			JLabel jLabel6 = new JLabel("Годовой расход топлива, т");
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.gridy = 4;
			gridBagConstraints16.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel6, gridBagConstraints16);
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.gridy = 4;
			gridBagConstraints26.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints26.weightx = 0.1D;
			jPanel.add(getFuelField(), gridBagConstraints26);

			JLabel jLabel8 = new JLabel(
			"Часовой расход топлива, кг/ч");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.gridy = 5;
			gridBagConstraints18.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel8, gridBagConstraints18);
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.gridx = 1;
			gridBagConstraints28.gridy = 5;
			gridBagConstraints28.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints28.weightx = 0.1D;
			jPanel.add(getFuelHField(), gridBagConstraints28);

			JLabel jLabel7 = new JLabel(
					"Содержание серы в топливе, %");
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridy = 6;
			gridBagConstraints17.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel7, gridBagConstraints17);
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints27.gridx = 1;
			gridBagConstraints27.gridy = 6;
			gridBagConstraints27.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints27.weightx = 0.1D;
			jPanel.add(getSField(), gridBagConstraints27);

			JLabel jLabel11 = new JLabel(
			"Длина временных дорог, км");
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridy = 7;
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel11, gridBagConstraints22);
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.anchor = GridBagConstraints.WEST;
			gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints32.gridy = 7;
			gridBagConstraints32.gridx = 1;
			gridBagConstraints32.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints32.weightx = 0.1D;
			jPanel.add(getLTempField(), gridBagConstraints32);

			JLabel jLabel4 = new JLabel(
			"Тип покрытия временных дорог");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridy = 8;
			gridBagConstraints14.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel4, gridBagConstraints14);
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.gridx = 1;
			gridBagConstraints24.gridy = 8;
			gridBagConstraints24.gridwidth = 2;
			gridBagConstraints24.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24.weightx = 0.1D;
			jPanel.add(getRoadTypeBox1(), gridBagConstraints24);

			jLabel11 = new JLabel("Длина стационарных дорог, км");
			gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.gridy = 9;
			gridBagConstraints22.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel11, gridBagConstraints22);
			gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.anchor = GridBagConstraints.WEST;
			gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints32.gridx = 1;
			gridBagConstraints32.gridy = 9;
			gridBagConstraints32.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints32.weightx = 0.1D;
			jPanel.add(getLPermField(), gridBagConstraints32);

			jLabel4 = new JLabel(
			"Тип покрытия стационарных дорог");
			GridBagConstraints gridBagConstraints2211 = new GridBagConstraints();
			gridBagConstraints2211.anchor = GridBagConstraints.WEST;
			gridBagConstraints2211.gridy = 10;
			gridBagConstraints2211.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel4, gridBagConstraints2211);
			GridBagConstraints gridBagConstraints24411 = new GridBagConstraints();
			gridBagConstraints24411.anchor = GridBagConstraints.WEST;
			gridBagConstraints24411.gridx = 1;
			gridBagConstraints24411.gridy = 10;
			gridBagConstraints24411.gridwidth = 2;
			gridBagConstraints24411.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24411.weightx = 0.1D;
			jPanel.add(getRoadTypeBox2(), gridBagConstraints24411);

			// This local label shadows the jLabel field; from here on the field keeps the first
			// label only.
			JLabel jLabel = new JLabel(
			"Количество дней со снежным покровом");
			gridBagConstraints2211 = new GridBagConstraints();
			gridBagConstraints2211.anchor = GridBagConstraints.WEST;
			gridBagConstraints2211.gridy = 11;
			gridBagConstraints2211.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel, gridBagConstraints2211);
			gridBagConstraints24411 = new GridBagConstraints();
			gridBagConstraints24411.anchor = GridBagConstraints.WEST;
			gridBagConstraints24411.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24411.gridx = 1;
			gridBagConstraints24411.gridy = 11;
			gridBagConstraints24411.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24411.weightx = 0.1D;
			jPanel.add(getSnowField(), gridBagConstraints24411);

			jLabel = new JLabel(
			"Эффективность пылеподавления");
			gridBagConstraints2211 = new GridBagConstraints();
			gridBagConstraints2211.anchor = GridBagConstraints.WEST;
			gridBagConstraints2211.gridy = 12;
			gridBagConstraints2211.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel, gridBagConstraints2211);
			gridBagConstraints24411 = new GridBagConstraints();
			gridBagConstraints24411.anchor = GridBagConstraints.WEST;
			gridBagConstraints24411.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24411.gridx = 1;
			gridBagConstraints24411.gridy = 12;
			gridBagConstraints24411.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24411.weightx = 0.1D;
			jPanel.add(getDustSupprField(), gridBagConstraints24411);

			// The check box starts in column 0 and spans two columns. Its weighty of 0.1 lets the
			// last row absorb extra vertical space, keeping the rows above packed at the top.
			gridBagConstraints24411 = new GridBagConstraints();
			gridBagConstraints24411.anchor = GridBagConstraints.WEST;
			gridBagConstraints24411.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints24411.gridy = 13;
			gridBagConstraints24411.gridwidth = 2;
			gridBagConstraints24411.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints24411.weightx = 0.1D;
			gridBagConstraints24411.weighty = 0.1D;
			jPanel.add(getPeriodBox(), gridBagConstraints24411);
		}
		return jPanel;
	}

	private JTextField getDustSupprField() {
		if (dustSupprField == null) {
			dustSupprField = new JTextField();
			dustSupprField
					.setToolTipText("<html>Эффективность средств пылеподавления.<br>Гидрообеспыливание водой 0.65-0.9, вяжущими 0.9-0.98</html>");
			dustSupprField.setHorizontalAlignment(SwingConstants.RIGHT);
			dustSupprField.addFocusListener(getTextFocusListener());
			dustSupprField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Efficiency is passed to getDouble with bounds 0.0 and 1.0, matching the
					// fractional ranges given in the tooltip.
					getPortage().setDustSuppr(
							getDouble(e, 0.0D, 1.0D));
					calc();
				}
			});
		}
		return dustSupprField;
	}

	private JTextField getLTempField() {
		if (lTempField == null) {
			lTempField = new JTextField();
			lTempField.setHorizontalAlignment(SwingConstants.RIGHT);
			lTempField.addFocusListener(getTextFocusListener());
			lTempField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Length of temporary roads, read as a whole number of kilometres with
					// getInteger and stored as length1.
					getPortage().setLength1(getInteger(e, 0));
					calc();
				}
			});
		}
		return lTempField;
	}

	private JTextField getLPermField() {
		if (lPermField == null) {
			lPermField = new JTextField();
			lPermField.setHorizontalAlignment(SwingConstants.RIGHT);
			lPermField.addFocusListener(getTextFocusListener());
			lPermField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Length of permanent roads, stored as length2; it is read the same way as
					// length1.
					getPortage().setLength2(getInteger(e, 0));
					calc();
				}
			});
		}
		return lPermField;
	}

	/**
	 * Stores the selected index, not the item text, so index 0 (rock dust) and index 1 (coal dust)
	 * are the codes the model sees.
	 */
	private JComboBox getDustTypeBox() {
		if (dustTypeBox == null) {
			dustTypeBox = new JComboBox();
			dustTypeBox.addItem("Породная пыль");
			dustTypeBox.addItem("Угольная пыль");
			dustTypeBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				// Runs on every popup close, including a cancel, so calc() may repeat with an
				// unchanged index. A selection changed by keyboard without opening the popup is
				// not written here.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					int value = ((JComboBox) e.getSource()).getSelectedIndex();
					getPortage().setDustType(value);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return dustTypeBox;
	}

	private JCheckBox getPeriodBox() {
		if (periodField == null) {
			periodField = new JCheckBox();
			periodField.setText("Срок эксплуатации более 2 лет");
			// ActionListener fires only on user clicks, so setSelected in updateFields never
			// triggers a recalculation.
			periodField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getPortage().setMore2Year(
							((JCheckBox) e.getSource()).isSelected());
					calc();
				}
			});
		}
		return periodField;
	}

	/**
	 * Toolbar order: add and delete row actions, a separator, the qualifiers button from the
	 * superclass, then a closing separator.
	 */
	protected void addAdvancedButton(JToolBar toolBar) {
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				// Appends a Transport with its default values and marks the methodics dirty.
				// calc() is not called here; it runs once a cell of the new row is edited through
				// setValueAt.
				public void actionPerformed(ActionEvent e) {
					// Добавляем в конец
					getPortage().getTransportList().add(new Transport());
					getPortage().setDirty();
					getExcTable().revalidate();
				}
			};
		}
		return addAction;
	}

	/**
	 * Удаляет текущую строку в таблице об автотранспорте.
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// -1 means no selected row, and then nothing happens, not even the
					// confirmation dialog.
					int index = getExcTable().getSelectedRow();
					if (index >= 0) {
						Transport res = getPortage()
								.getTransportList().get(index);
						if (JOptionPane.showConfirmDialog(PortagePanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Removal goes through List.remove(Object) with the element fetched
							// for the selected index. The list is marked dirty and recalculated
							// before the table is laid out again.
							getPortage().getTransportList().remove(res);
							getPortage().setDirty();
							calc();
							getExcTable().revalidate();
							// Keeps the selection near the deleted row. With 3 rows, deleting
							// index 2 leaves size 2, and 2 >= 2 moves the selection to row 1 via
							// (--index, index) = (1, 1). Deleting index 0 of 3 leaves 0 < 2, which
							// clears the selection. Deleting the only row leaves size 0 and also
							// clears it.
							if (index >= getPortage().getTransportList().size()
									&& getPortage().getTransportList().size() > 0) {
								getExcTable().getSelectionModel()
										.setSelectionInterval(--index, index);
							} else {
								getExcTable().clearSelection();
							}
							// The delete action ends up disabled whenever the previous branch
							// cleared the selection.
							updateActions();
						}
					}
				}
			};
		}
		return delAction;
	}

	/**
	 * Устанавливает активность действий над записями
	 * в таблице автотранспорта.
	 */
	private void updateActions() {
		// Delete is enabled exactly when some row is selected; this runs from the table's
		// selection listener and after each deletion.
		int index = getExcTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}

	private JComboBox getPollBox() {
		if (pollBox == null) {
			pollBox = new JComboBox();
			// Items are IPollutant objects from DustPollutants, so the selection can be cast back
			// to IPollutant. Selection by setSelectedItem in updateFields matches on those
			// objects.
			for (IPollutant poll : DustPollutants.getPollutants()) {
				pollBox.addItem(poll);
			}
			// The pollutant is applied on each item change too, so a change made with the keyboard
			// without opening the popup is picked up.
			pollBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The equality check skips recalculation when the selected item already equals
					// the model's pollutant, for example while updateFields sets the box.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !e.getItem().equals(getPortage().getPollutant())) {
						getPortage().setPollutant((IPollutant) e.getItem());
						calc();
					}
				}
			});
			pollBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				// Also runs on a cancel, so the current selection is written again and calc()
				// repeats even when nothing changed.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					IPollutant poll = (IPollutant) ((JComboBox) e.getSource())
							.getSelectedItem();
					getPortage().setPollutant(poll);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return pollBox;
	}

	private JComboBox getRoadTypeBox1() {
		if (roadTypeBox == null) {
			roadTypeBox = new JComboBox();
			// Items come from Portage.ROAD_TYPE in array order, and the selected index is stored
			// as the road type, so that array's order defines the stored codes.
			for (String value : Portage.ROAD_TYPE) {
				roadTypeBox.addItem(value);
			}
			roadTypeBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					int index = ((JComboBox) e.getSource()).getSelectedIndex();
					// Stored as roadType1, the covering type of temporary roads that goes with
					// length1.
					getPortage().setRoadType1(index);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return roadTypeBox;
	}

	private JComboBox getRoadTypeBox2() {
		if (roadTypeBox2 == null) {
			roadTypeBox2 = new JComboBox();
			// Same ROAD_TYPE list and index coding as the first box, used for permanent roads.
			for (String value : Portage.ROAD_TYPE) {
				roadTypeBox2.addItem(value);
			}
			roadTypeBox2.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					int index = ((JComboBox) e.getSource()).getSelectedIndex();
					// Stored as roadType2, the covering type of permanent roads that goes with
					// length2.
					getPortage().setRoadType2(index);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return roadTypeBox2;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getExcTable());
		}
		return jScrollPane;
	}

	private JTable getExcTable() {
		if (excTable == null) {
			excTable = new JTableExt(getTableModel());
			// Список доступных марок автотранспорта
			try {
				// Cells whose column class is AutoTransportKind, which is only the first column,
				// are edited with a combo of all transport kinds. The controller lists those kinds
				// once, when the table is first built.
				excTable.setDefaultEditor(AutoTransportKind.class,
						new ComboBoxCellEditor(
								((PortageController) getMethodicsController())
										.getTransportKindController()
										.list()));
			} catch (DaoException e) {
				// If loading the kinds fails, the stack trace is printed and the table keeps its
				// default editor for that column.
				e.printStackTrace();
			}

			// Устанавливаем ширину столбцов и подсказки для заголовков
			excTable.setColumnWidths(COLUMN_WIDTHS);
			excTable.setColumnToolTips(COLUMN_TIPES);
			// A header height of 40 pixels fits the two-line HTML column titles.
			excTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			excTable.setFont(getFont());
			// Each selection change updates the enabled state of the delete action.
			excTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return excTable;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new ExcTableModel();
		}
		return tableModel;
	}

	/**
	 * Table model over the live transport list of the current Portage; it keeps no copy of its
	 * own. The code here never calls the fireTable methods, so the table shows list changes
	 * through revalidate calls and repaints.
	 */
	private class ExcTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Возвращает список автотранспорта или null, если методика
		 * не задана.
		 * 
		 * @return список автотранспорта
		 */
		@SuppressWarnings("unchecked")
		private List<Transport> getList() {
			// Re-evaluated on every call, so a methodics swapped in by the superclass shows up
			// immediately.
			return getPortage() == null ? null : getPortage()
					.getTransportList();
		}

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			// Zero rows when there is no methodics, which keeps the table from calling getValueAt
			// on a null list.
			return getList() == null ? 0 : getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Transport res = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_COUNT:
				return res.getCount();
			case COLUMN_FLIGHT:
				return res.getFlight();
			case COLUMN_FLIGHTDAY:
				return res.getFlightDay();
			case COLUMN_FLIGHTHOUR:
				return res.getFlightHour();
			case COLUMN_FLIGHTTIME:
				return res.getFlightTime();
			case COLUMN_HOURSALL:
				return res.getHoursAll();
			case COLUMN_KIND:
				return res.getKind();
			case COLUMN_SPEED:
				return res.getSpeed();
			}
			// Returned only for a column index outside 0 to 7.
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_COUNT:
			case COLUMN_FLIGHT:
			case COLUMN_FLIGHTDAY:
			case COLUMN_FLIGHTHOUR:
			case COLUMN_HOURSALL:
				return Integer.class;
			case COLUMN_FLIGHTTIME:
			case COLUMN_SPEED:
				return Double.class;
			case COLUMN_KIND:
				return AutoTransportKind.class;
			}
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			// COLUMN_TITLES holds 8 titles indexed by the column constants; an index of 8 or more
			// throws ArrayIndexOutOfBoundsException.
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every cell in every row is editable, including the transport kind.
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The casts depend on getColumnClass: the editors for Integer and Double columns hand
			// back values of those types, and the kind editor hands back an AutoTransportKind.
			Transport res = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_COUNT:
				res.setCount((Integer) aValue);
				break;
			case COLUMN_FLIGHT:
				res.setFlight((Integer) aValue);
				break;
			case COLUMN_FLIGHTDAY:
				res.setFlightDay((Integer) aValue);
				break;
			case COLUMN_FLIGHTHOUR:
				res.setFlightHour((Integer) aValue);
				break;
			case COLUMN_FLIGHTTIME:
				res.setFlightTime((Double) aValue);
				break;
			case COLUMN_HOURSALL:
				res.setHoursAll((Integer) aValue);
				break;
			case COLUMN_KIND:
				res.setKind((AutoTransportKind) aValue);
				break;
			case COLUMN_SPEED:
				res.setSpeed((Double) aValue);
				break;
			default:
				break;
			}
			// Each edit marks the methodics dirty and recalculates, even for an unmatched column
			// that changed nothing.
			getPortage().setDirty();
			calc();
		}
	}

	private JTextField getFuelField() {
		if (fuelField == null) {
			fuelField = new JTextField();
			fuelField.setHorizontalAlignment(SwingConstants.RIGHT);
			fuelField.addFocusListener(getTextFocusListener());
			fuelField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Annual fuel consumption in tonnes; getDouble is given only 0.0 here, with no
					// upper bound.
					getPortage().setFuelYear(getDouble(e, 0.0D));
					calc();
				}
			});
		}
		return fuelField;
	}

	private JTextField getFuelHField() {
		if (fuelHField == null) {
			fuelHField = new JTextField();
			fuelHField.setHorizontalAlignment(SwingConstants.RIGHT);
			fuelHField.addFocusListener(getTextFocusListener());
			fuelHField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Hourly fuel consumption in kg/h, read the same way as the annual figure.
					getPortage().setFuelHour(getDouble(e, 0.0D));
					calc();
				}
			});
		}
		return fuelHField;
	}

	private JTextField getSField() {
		if (sField == null) {
			sField = new JTextField();
			sField.setHorizontalAlignment(SwingConstants.RIGHT);
			sField.addFocusListener(getTextFocusListener());
			sField.setToolTipText("Среднее содержание серы в использованном топливе, %");
			sField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Sulfur content in percent, passed to getDouble with bounds 0.0 and 10.0.
					getPortage().setSulfur(
							getDouble(e, 0.0D, 10.0D));
					calc();
				}
			});
		}
		return sField;
	}

	/**
	 * Возвращает текстовое поле для ввода влажности материала.
	 * 
	 * @return текстовое поле для ввода влажности материала
	 */
	private JTextField getWetnessField() {
		if (wetnessField == null) {
			wetnessField = new JTextField();
			wetnessField.setHorizontalAlignment(SwingConstants.RIGHT);
			wetnessField.addFocusListener(getTextFocusListener());
			wetnessField
					.setToolTipText("<html>Влажность материала.<br>При влажности более 20 % выбросы пыли отсутствуют</html>");
			wetnessField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Moisture percentage, passed to getDouble with bounds 0.0 and 100.0.
					getPortage().setWetness(
							getDouble(e, 0.0D, 100.0D));
					calc();
				}
			});
		}
		return wetnessField;
	}

	/**
	 * Возвращает текстовое поле для ввода средней скорости ветра.
	 * 
	 * @return текстовое поле для ввода средней скорости ветра
	 */
	private JTextField getWindSpeedField() {
		if (windSpeedField == null) {
			windSpeedField = new JTextField();
			windSpeedField.setHorizontalAlignment(SwingConstants.RIGHT);
			windSpeedField.addFocusListener(getTextFocusListener());
			windSpeedField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Wind speed in m/s, passed to getDouble with bounds 0.0 and 16.0.
					getPortage().setWindSpeed(
							getDouble(e, 0.0D, 16.0D));
					calc();
				}
			});
		}
		return windSpeedField;
	}

	/**
	 * Widths indexed by column constant, 8 entries. The first column gets -1, and
	 * JTableExt.setColumnWidths decides what that means.
	 */
	private static final int[] COLUMN_WIDTHS = { -1, 90, 90, 90, 60, 60, 60, 90 };
	/**
	 * HTML titles with <br> split the headers over two lines; the 40-pixel header height is set in
	 * getExcTable to fit them.
	 */
	private static final String[] COLUMN_TITLES = { "Марка автосамосвала",
			"<html>Общее время<br>работы, ч/год</html>",
			"<html>Максимальное<br>кол-во в час</html>",
			"<html>Длительность<br>рейса, ч</html>", "<html>Рейсов<br>в год</html>",
			"<html>Рейсов<br>в сутки</html>", "<html>Рейсов<br>в час</html>",
			"<html>Средняя<br>скорость, км/ч</html>" };
	/**
	 * Tooltips exist only for columns 0 to 2: column 0 has null, and columns 1 and 2 explain total
	 * yearly hours and the hourly maximum number of trucks.
	 */
	private static final String[] COLUMN_TIPES = { null,
			"<html>Суммарное общее время работы<br>всех машин одной марки за год, ч</html>",
			"<html>Максимальное кол-во самосвалов данной марки<br>одновременно работающих в течение часа</html>" };

}
