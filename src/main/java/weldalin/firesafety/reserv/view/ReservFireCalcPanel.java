/*
 * Swing panel for calculating the forces and means needed to put out a fire at reservoirs. It
 * edits the calculation's burning-reservoir list and neighbouring-reservoir list in two sortable
 * tables, reads foam and nozzle parameters from combo boxes and numeric fields, and shows results
 * computed by ReservFireCalc in read-only fields. Each edit handler here (table cell, add/delete
 * action, combo choice, numeric field) writes into the shared ReservFireCalc and then calls
 * recalc. recalc reruns calc(), refreshes the output fields and marks the panel dirty. printReport
 * passes the calculation and both lists to a JDBReport template.
 */
package weldalin.firesafety.reserv.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.reserv.Reservoir;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JSortedTable;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель для расчета сил и средств для тушения пожара на резервуарах
 */
public class ReservFireCalcPanel extends CalcPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Classpath folder of report templates. The leading slash makes getClass().getResource resolve
	 * it from the classpath root, and printReport appends getTemplate() to it.
	 */
	protected static final String TEMPLATES = "/weldalin/firesafety/template/";

	// название колонок
	private static final String[] COLUMN_NAMES = { "Марка", "Высота, м",
			"Диаметр, м", "Периметр, м", "Площадь, м2", "Нефтепродукт",
			"<html>Кольца<br>орошения</html>",
			"<html>Горение в<br>обваловании</html>", "Кол-во" };
	// подсказки к колонкам
	private static final String[] COLUMN_TOOL_TIPS = { "Марка резервуара",
			"Высота резервуара, м", "Диаметр резервуара, м",
			"Периметр стенки резервуара П, м",
			"Площадь зеркала жидкости в резервуаре F, м2",
			"Нефтепродукт в резервуаре", "Наличие колец орошения",
			"Горение в обваловании", "Количество резервуаров" };

	// заголовки таблицы соседних
	private static final String[] COLUMN_NAMES2 = { "Марка", "Высота, м",
			"Диаметр, м", "Периметр, м", "Кольца орошения", "Кол-во" };
	// подсказки к колонкам
	private static final String[] COLUMN_TOOL_TIPS2 = { "Марка резервуара",
			"Высота резервуара, м", "Диаметр резервуара, м",
			"Периметр стенки резервуара П, м", "Наличие колец орошения",
			"Количество резервуаров" };

	/**
	 * Container for the burning-reservoir table and its toolbar. getFireReservPanel builds it once
	 * and reuses it.
	 */
	private JPanel fireReservPanel;
	/**
	 * Table over the burning-reservoir list. getSelectedFireReserv reads this field directly, so
	 * getFireReservTable must have created it before any selection lookup.
	 */
	private JSortedTable fireReservTable;
	/**
	 * The same action instances go to both the toolbar and the table's addAction. Enabling or
	 * disabling one in updateFireReservActions therefore affects both places.
	 */
	private Action addAction;
	private Action delAction;
	/**
	 * Shell passed to JDBReport when the report is shown; the panel uses it for nothing else.
	 */
	private TaskShell taskShell;

	/**
	 * Counterpart of fireReservPanel for the neighbouring reservoirs.
	 */
	private JPanel reservPanel;
	/**
	 * Table over the neighbouring-reservoir list. getSelectedReserv reads this field directly, so
	 * the table has to exist before that lookup.
	 */
	private JSortedTable reservTable;
	/**
	 * Delete and add actions for the neighbouring table. Their command strings differ from the
	 * burning-table actions so actionPerformed can tell them apart.
	 */
	private Action del2Action;
	private Action add2Action;

	/**
	 * Panel holding the input block above the result block. getDataPanel creates it once, and
	 * initialize wraps it in a scroll pane.
	 */
	private JPanel dataPanel;
	/** вид пенообразователя */
	private JComboBox foamerBox;

	/** нормативная интенсивность подачи раствора пенообразователя */
	private JTextField foamNormField;

	/** нормативное количество раствора пенообразователя */
	private JTextField foamCountField;

	/** тип пеногенерирующего устройства */
	private JComboBox foamDeviceBox;

	/** производительность пеногенерирующего устройства по раствору */
	private NumericField devicePowerField;

	/** требуемое количество пеногенерирующих устройств */
	private JTextField deviceCountField;

	/** фактический расчетный расход раствора пенообразователя */
	private JTextField factFoamCountField;

	/**
	 * Total water flow for the fire. It is the one output field that updateCalcFields passes
	 * through Utilities.round(…, 2) before display.
	 */
	private JTextField waterAllField;

	/** расчетный расход воды при работе пенообразующего оборудования */
	private JTextField qwaterField;

	/** рабочая концентрация пенообразователя в растворе */
	private JTextField foamConcField;

	/** нормативный расход воды для охлаждения горящего резервуара */
	private JTextField qcoolingField;

	/** производительность стволов для подачи воды */
	private JTextField deviceWaterPowerField;

	/** нормативный расход воды для охлаждения горящего резервуара */
	private JTextField qcoolingRingField;

	/** нормативный расход воды для охлаждения соседнего резервуара */
	private JTextField qcoolingRingOtherField;

	/** нормативный расход воды для охлаждения соседнего резервуара */
	private JTextField qcoolingOtherField;

	/** потребное количество стволов для охлаждения горящего резервуара */
	private JTextField deviceWaterCountField;

	/** потребное количество стволов для охлаждения соседних резервуаров */
	private JTextField deviceWaterCountOtherField;

	/** фактический расчетный расход воды для охлаждения соседнего резервуара */
	private JTextField factQcoolingOtherField;

	/** фактический расчетный расход воды для охлаждения горящего резервуара */
	private JTextField factQcoolingField;

	/**
	 * The calculation and the editable flag go to CalcPanel before initialize runs. That is why
	 * getCalc() and isEditable() already answer while tables, actions and fields are being built.
	 * taskShell is kept only for printReport.
	 */
	public ReservFireCalcPanel(ReservFireCalc calc, boolean editable,
			TaskShell taskShell) {
		super(calc, editable);
		this.taskShell = taskShell;
		initialize();
	}

	/**
	 * Narrows the inherited calculation to ReservFireCalc. The cast relies on the base returning
	 * the object the constructor passed in, which is always a ReservFireCalc.
	 */
	@Override
	public ReservFireCalc getCalc() {
		return (ReservFireCalc) super.getCalc();
	}

	/**
	 * Order matters here. The grid of tables and fields is built first, then the first burning
	 * reservoir is selected, then the calculation runs. Only after that are the fields filled, so
	 * the first display already shows computed values.
	 */
	private void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		// The two table panels fill horizontally and get no weight. They keep the 150-pixel height
		// their panels ask for.
		panel.add(getFireReservPanel(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		panel.add(getReservPanel(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.BOTH;
		constr.gridy = 2;
		// Only the data block carries weightx/weighty, so it takes all spare space and its scroll
		// pane scrolls when the window is smaller than the content.
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JScrollPane(getDataPanel()), constr);

		add(panel, BorderLayout.CENTER);
		// Selecting row 0 fires the table's selection listener, which runs updateFireReservActions
		// and shows the foam norm for that reservoir. With an empty list nothing is selected and
		// the norm field stays blank.
		if (getCalc().getFireReservs().size() > 0) {
			getFireReservTable().changeSelection(0, 0, false, false);
		}
		// выполним расчет
		getCalc().calc();
		// скорректируем значения полей
		updateFields();
	}

	// ширина колонок
	protected static final int[] columnWidths = { 200, 500, 100, 80, 50 };

	/*
	 * заполнение верхних полей вида пенообразователя и пеногенерирующих
	 * устройств
	 */
	protected JPanel getTopDataPanel() {
		// Builds the input block: foam agent combo, foam device combo, device output per solution
		// and working concentration. Each row puts its label in column 0, its symbol in column 2
		// and its input in column 3.
		GridBagLayout layout = new GridBagLayout();
		// Shares the static columnWidths with getCalcDataPanel. The label, symbol and input
		// columns of the two stacked panels therefore start at the same x positions.
		layout.columnWidths = columnWidths;
		JPanel panel = new JPanel(layout);
		// Left inset for the label column; every other cell uses 4.
		int l = 10;
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		panel.add(new JLabel("Вид пенообразователя"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		// The combo spans columns 1 to 3 because these rows have no unit symbol.
		constr.gridwidth = 3;
		panel.add(getFoamerBox(), constr);

		// тип пеногенерирующих устройств
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		constr.insets = new Insets(4, l, 0, 4);
		panel.add(new JLabel("Пеногенерирующие устройства"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridx = 1;
		constr.gridwidth = 3;
		panel.add(getFoamDeviceBox(), constr);

		// производительность устройств по раствору
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = 2;
		// The long label spans columns 0 and 1 so its text is not squeezed into the width of
		// column 0.
		constr.gridwidth = 2;
		panel.add(new JLabel(
				"Производительностью по раствору пенообразователя"), constr);
		constr = new GridBagConstraints();
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = 2;
		constr.gridx = 2;
		panel.add(new JLabel(
				"<html><b>q<sub><small>ст.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
				constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = 2;
		constr.gridx = 3;
		panel.add(getDevicePowerField(), constr);

		// концентрация раствора
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = 3;
		constr.gridwidth = 2;
		panel.add(new JLabel(
				"Рабочая концентрация пенообразователя в растворе"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = 3;
		constr.gridx = 2;
		panel.add(new JLabel("<html><b>c</b>, %</html>"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridwidth = 1;
		constr.gridx = 3;
		panel.add(getFoamConcField(), constr);

		// Empty label with weights below the last row takes all spare space, keeping the rows
		// packed at the top left.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 5;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		return panel;
	}

	protected JPanel getDataPanel() {
		// Created only on first call, so initialize and any later caller get the same instance.
		if (dataPanel == null) {
			dataPanel = createDataPanel();
		}
		return dataPanel;
	}

	/*
	 * создание панели для ввода общих данных по расчету
	 */
	protected JPanel createDataPanel() {
		// Stacks the input block above the result block. Only the result block gets weight, so
		// extra height goes below the inputs.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getTopDataPanel(), constr);
		constr.gridy = 1;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(getCalcDataPanel(), constr);
		return panel;
	}

	/**
	 * Builds the result block: foam norm and counts, water for foam equipment, nozzle output,
	 * cooling water for burning and neighbouring reservoirs, and total water. The nozzle water
	 * output is the only input among these fields.
	 */
	protected JPanel getCalcDataPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = columnWidths;
		JPanel dataPanel = new JPanel(layout);
		int l = 10;
		// Row counter shared by all rows. Each label takes gridy = y, and the following symbol
		// takes gridy = y++, which puts it on the same row and then advances y.
		int y = 0;
		// нормативная интенсивность подачи рабочего раствора пенообразователя I
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативная интенсивность подачи раствора пенообразователя"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		// Post-increment: for the first row this gives gridy 0 to the symbol and leaves y at 1 for
		// the next label.
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>I<sub><small>норм</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"),
						constr);
		// The field reuses the symbol's constraint, so it keeps that gridy and lands on the same
		// row even though y has already moved on.
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridwidth = 1;
		constr.gridx = 3;
		dataPanel.add(getFoamNormField(), constr);

		// нормативное количество рабочего раствора Q
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативное (минимальное) количество раствора пенообразователя"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>раствора ПО</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getFoamCountField(), constr);

		// потребное количество генераторов
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Потребное количество устройств с указанной производительностью по раствору пенообразователя"), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>N<sub><small>ст. на туш. р-ра</small></sub></b></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getDeviceCountField(), constr);

		// фактический расчетный расход рабочего раствора q
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Фактический расчетный расход раствора пенообразователя при тушении пожара"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>р-ра ПО</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		dataPanel.add(getFactFoamCountField(), constr);

		// расчетный расход воды при работе пенообразующего оборудования
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Расчетный расход воды при работе пенообразующего оборудования"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>q<sub><small>воды</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getQwaterField(), constr);

		// производительность ств для подачи воды
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel("Производительность стволов для подачи воды"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel.add(new JLabel("<html>л с<sup><small>-1</small></sup></html>"),
				constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridwidth = 1;
		constr.gridx = 3;
		// The nozzle output field is editable; changeField reads it back into the calculation.
		dataPanel.add(getDeviceWaterPowerField(), constr);

		// нормативный расход воды для охлаждения горящего резервуара при
		// помощи колец орошения
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативный расход воды для охлаждения горящего резервуара с помощью колец орошения"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getQcoolingRingField(), constr);
		// нормативный расход воды для охлаждения горящего резервуара при
		// помощи передвижной техники
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативный расход воды для охлаждения горящего резервуара с помощью передвижной техники"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getQcoolingField(), constr);
		// требуемое количество стволов для охлаждения горящего резервуара
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Потребное количество стволов для охлаждения горящего резервуара"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>N<sub><small>ст. на охл. р-ра</small></sub></b></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getDeviceWaterCountField(), constr);
		// количество воды на охлаждение горящего резервуара
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Фактический расчетный расход воды на охлаждение горящего резервуара"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getFactQcoolingField(), constr);

		// нормативный расход воды для охлаждения соседнего резервуара при
		// помощи колец орошения
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативный расход воды для охлаждения соседних резервуаров с помощью колец орошения"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getQcoolingRingOtherField(), constr);

		// нормативный расход воды для охлаждения соседнего резервуара при
		// помощи передвижной техники
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Нормативный расход воды для охлаждения соседних резервуаров с помощью передвижной техники"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getQcoolingOtherField(), constr);
		// требуемое количество стволов для охлаждения соседних резервуаров
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Потребное количество стволов для охлаждения соседних резервуаров"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel.add(new JLabel("<html><b>N<sub><small>ст</small></sub></b> </html>"),
				constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getDeviceWaterCountOtherField(), constr);
		// количество воды на охлаждение соседних резервуаров
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel(
						"Фактический расчетный расход воды на охлаждение соседних резервуаров"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getFactQcoolingOtherField(), constr);

		// общее количество воды
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, l, 0, 4);
		constr.gridy = y;
		constr.gridwidth = 2;
		dataPanel
				.add(new JLabel("Общий расчетный расход воды на тушение пожара"),
						constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 0, 4);
		constr.gridy = y++;
		constr.gridx = 2;
		dataPanel
				.add(new JLabel(
						"<html><b>Q<sub><small>воды</small></sub></b>, л с<sup><small>-1</small></sup></html>"),
						constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		constr.gridwidth = 1;
		dataPanel.add(getWaterAllField(), constr);

		// Filler placed at the final value of y. Its weights absorb spare space so the rows stay
		// at the top.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = y;
		constr.gridwidth = 5;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		dataPanel.add(new JLabel(), constr);
		return dataPanel;
	}

	private JTextField getFoamNormField() {
		// Written only by updateFoamNorm. It follows the selected burning reservoir rather than
		// the calculation as a whole.
		if (foamNormField == null) {
			foamNormField = new JTextField(4);
			foamNormField.setEditable(false);
		}
		return foamNormField;
	}

	private JTextField getFoamCountField() {
		// Output fields like this one are created read-only. Their text is set only by
		// updateCalcFields.
		if (foamCountField == null) {
			foamCountField = new JTextField(4);
			foamCountField.setEditable(false);
		}
		return foamCountField;
	}

	private JTextField getFactFoamCountField() {
		if (factFoamCountField == null) {
			factFoamCountField = new JTextField(4);
			factFoamCountField.setEditable(false);
		}
		return factFoamCountField;
	}

	private JTextField getQwaterField() {
		if (qwaterField == null) {
			qwaterField = new JTextField(4);
			qwaterField.setEditable(false);
		}
		return qwaterField;
	}

	private JTextField getDeviceCountField() {
		if (deviceCountField == null) {
			deviceCountField = new JTextField(4);
			deviceCountField.setEditable(false);
		}
		return deviceCountField;
	}

	/*
	 * Поле для выбора вида пенообразователя
	 */
	private JComboBox getFoamerBox() {
		// The listener is added after the initial selection is copied from the calculation.
		// Building the combo therefore cannot trigger actionPerformed or mark the panel dirty.
		if (foamerBox == null) {
			foamerBox = new JComboBox(FoamerNorm.values());
			foamerBox.setSelectedItem(getCalc().getFoamerNorm());
			// "foamer" is the command string actionPerformed matches to apply a new foam agent.
			foamerBox.setActionCommand("foamer");
			foamerBox.addActionListener(this);
		}
		return foamerBox;
	}

	/*
	 * Поле для выбора вида пеногенерирующего устройства
	 */
	private JComboBox getFoamDeviceBox() {
		if (foamDeviceBox == null) {
			// Same construction order as the foamer combo, so the initial selection does not reach
			// actionPerformed. The command is "foamDevice".
			foamDeviceBox = new JComboBox(ReservFireCalc.FoamDevice.values());
			foamDeviceBox.setSelectedItem(getCalc().getFoamDevice());
			foamDeviceBox.setActionCommand("foamDevice");
			foamDeviceBox.addActionListener(this);
		}
		return foamDeviceBox;
	}

	/*
	 * Поле для ввода производительности ПГУ по раствору
	 */
	private JTextField getDevicePowerField() {
		if (devicePowerField == null) {
			// Created through the inherited createNumericField. changeField recognises this field
			// by identity to decide that the device output per solution changed.
			devicePowerField = createNumericField(5, 1);
		}
		return devicePowerField;
	}

	/*
	 * Поле для ввода рабочей концентрации пенообразователя в растворе
	 */
	private JTextField getFoamConcField() {
		if (foamConcField == null) {
			// Matched by identity in changeField to update the working concentration.
			foamConcField = createNumericField(4, 1);
		}
		return foamConcField;
	}

	/*
	 * Поле для ввода производительности стволов для подачи воды
	 */
	private JTextField getDeviceWaterPowerField() {
		if (deviceWaterPowerField == null) {
			// Matched by identity in changeField to update the nozzle water output.
			deviceWaterPowerField = createNumericField(5, 1);
		}
		return deviceWaterPowerField;
	}

	/*
	 * Поле для вывода нормативного расхода воды для охлаждения горящего
	 * резервуара при помощи передвижной техники
	 */
	private JTextField getQcoolingField() {
		if (qcoolingField == null) {
			qcoolingField = new JTextField(4);
			qcoolingField.setEditable(false);
		}
		return qcoolingField;
	}

	/*
	 * Поле для вывода нормативного расхода воды для охлаждения горящего
	 * резервуара при помощи колец орошения
	 */
	private JTextField getQcoolingRingField() {
		if (qcoolingRingField == null) {
			qcoolingRingField = new JTextField(4);
			qcoolingRingField.setEditable(false);
		}
		return qcoolingRingField;
	}

	/*
	 * Поле для вывода потребного количества стволов для охлаждения
	 * горящего резервуара
	 */
	private JTextField getDeviceWaterCountField() {
		if (deviceWaterCountField == null) {
			deviceWaterCountField = new JTextField(4);
			deviceWaterCountField.setEditable(false);
		}
		return deviceWaterCountField;
	}

	/*
	 * Поле для вывода фактического расчетного расхода воды на охлаждение
	 * горящего резервуара
	 */
	private JTextField getFactQcoolingField() {
		if (factQcoolingField == null) {
			factQcoolingField = new JTextField(4);
			factQcoolingField.setEditable(false);
		}
		return factQcoolingField;
	}

	/*
	 * Поле для вывода фактического расчетного расхода воды на охлаждение
	 * соседних резервуаров
	 */
	private JTextField getFactQcoolingOtherField() {
		if (factQcoolingOtherField == null) {
			factQcoolingOtherField = new JTextField(4);
			factQcoolingOtherField.setEditable(false);
		}
		return factQcoolingOtherField;
	}

	/*
	 * Поле для вывода потребного количества стволов для охлаждения
	 * соседних резервуаров
	 */
	private JTextField getDeviceWaterCountOtherField() {
		if (deviceWaterCountOtherField == null) {
			deviceWaterCountOtherField = new JTextField(4);
			deviceWaterCountOtherField.setEditable(false);
		}
		return deviceWaterCountOtherField;
	}

	/*
	 * Поле для вывода нормативного расхода воды для охлаждения соседних
	 * резервуаров при помощи передвижной техники
	 */
	private JTextField getQcoolingOtherField() {
		if (qcoolingOtherField == null) {
			qcoolingOtherField = new JTextField(4);
			qcoolingOtherField.setEditable(false);
		}
		return qcoolingOtherField;
	}

	/*
	 * Поле для вывода нормативного расхода воды для охлаждения соседних
	 * резервуаров при помощи колец орошения
	 */
	private JTextField getQcoolingRingOtherField() {
		if (qcoolingRingOtherField == null) {
			qcoolingRingOtherField = new JTextField(4);
			qcoolingRingOtherField.setEditable(false);
		}
		return qcoolingRingOtherField;
	}

	/*
	 * Поле для вывода общего расхода воды
	 */
	private JTextField getWaterAllField() {
		// Read-only like the other outputs. updateCalcFields rounds its value before display.
		if (waterAllField == null) {
			waterAllField = new JTextField(4);
			waterAllField.setEditable(false);
		}
		return waterAllField;
	}

	/*
	 * Панель горящих резервуаров
	 */
	private JPanel getFireReservPanel() {
		// Built once. getFireReservTable is called inside, before updateFireReservActions runs,
		// which is required because getSelectedFireReserv reads the table field directly.
		if (fireReservPanel == null) {
			fireReservPanel = new JPanel(new BorderLayout());
			// A fixed 150-pixel preferred and minimum height keeps the table area from collapsing.
			// The grid row holding it has no vertical weight.
			fireReservPanel.setPreferredSize(new Dimension(100, 150));
			fireReservPanel.setMinimumSize(new Dimension(100, 150));
			fireReservPanel.setBorder(BorderFactory
					.createTitledBorder("Горящие резервуары"));
			fireReservPanel.add(new JScrollPane(getFireReservTable()),
					BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddAction());
			toolBar.add(getDelAction());
			fireReservPanel.add(toolBar, BorderLayout.NORTH);
			updateFireReservActions();
		}
		return fireReservPanel;
	}

	private JTable getFireReservTable() {
		if (fireReservTable == null) {
			// The model wraps the list returned by getFireReservs. actionPerformed adds and
			// removes rows through the same getter and then revalidates and repaints this table.
			fireReservTable = new JSortedTable(new FireReservModel(getCalc()
					.getFireReservs()));
			// Column selection on top of row selection lets single cells be selected and edited.
			fireReservTable.setColumnSelectionAllowed(true);
			fireReservTable.setColumnToolTips(COLUMN_TOOL_TIPS);

			// One preferred width for each of the nine columns, in the order of COLUMN_NAMES.
			int[] w = { 150, 70, 80, 80, 80, 290, 80, 80, 50 };
			fireReservTable.setPreferredColumnWidths(w);
			// A 40-pixel header height leaves room for the two-line HTML titles in COLUMN_NAMES.
			fireReservTable.getTableHeader().setPreferredSize(
					new Dimension(100, 40));
			fireReservTable.addAction(getAddAction());
			fireReservTable.addAction(getDelAction());
			// FireReservModel.getColumnClass reports Petroleum.class for petroleum cells, so they
			// are edited with a combo of all Petroleum values.
			fireReservTable.setDefaultEditor(Petroleum.class,
					new ComboBoxCellEditor(Petroleum.values()));
			// Each selection change re-evaluates the delete action and the foam norm field, which
			// depends on the selected reservoir's petroleum.
			fireReservTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							updateFireReservActions();
						}
					});
		}
		return fireReservTable;
	}

	private Action getAddAction() {
		if (addAction == null) {
			// Shown on the toolbar and attached to the table. Its enabled state is managed only in
			// updateFireReservActions.
			addAction = new EcosafeBaseAction("add_item", this);
			addAction.putValue(Action.SHORT_DESCRIPTION,
					"Добавить резевуар (Insert)");
		}
		return addAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new EcosafeBaseAction("del_item", this);
			delAction.putValue(Action.SHORT_DESCRIPTION,
					"Удалить резевуар (Ctrl+Del)");
		}
		return delAction;
	}

	private void updateFireReservActions() {
		// Adding needs only an editable panel; deleting also needs a selected row. The foam norm
		// is refreshed here too, because this method runs on every selection change.
		Reservoir r = getSelectedFireReserv();
		getAddAction().setEnabled(isEditable());
		getDelAction().setEnabled(isEditable() && r != null);
		updateFoamNorm(r);
	}

	private Reservoir getSelectedFireReserv() {
		// Rejects -1 (no selection) and an index at or past the row count. A stale index like that
		// can remain after the last row is removed. The view row is used as the list index as it
		// stands.
		int row = fireReservTable.getSelectedRow();
		if (row >= 0 && row < fireReservTable.getRowCount()) {
			return getCalc().getFireReservs().get(row);
		}
		return null;
	}

	private JPanel getReservPanel() {
		// Same structure as getFireReservPanel. getReservTable runs inside before
		// updateReservActions reads reservTable.
		if (reservPanel == null) {
			reservPanel = new JPanel(new BorderLayout());
			reservPanel.setBorder(BorderFactory
					.createTitledBorder("Соседние резервуары"));
			reservPanel
					.add(new JScrollPane(getReservTable()), BorderLayout.CENTER);
			reservPanel.setPreferredSize(new Dimension(100, 150));
			reservPanel.setMinimumSize(new Dimension(100, 150));
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAdd2Action());
			toolBar.add(getDel2Action());
			reservPanel.add(toolBar, BorderLayout.NORTH);
			updateReservActions();
		}
		return reservPanel;
	}

	private JTable getReservTable() {
		if (reservTable == null) {
			// Model over the neighbouring-reservoir list. It has no petroleum or bunding column,
			// so no Petroleum editor is installed here.
			reservTable = new JSortedTable(new ReservModel(getCalc()
					.getNeighboringReservs()));
			reservTable.setColumnSelectionAllowed(true);
			reservTable.setColumnToolTips(COLUMN_TOOL_TIPS2);
			// Preferred widths for the neighbouring table, starting with the wider mark column.
			int[] w = { 200, 80, 80, 80, 80, 80, 80 };
			reservTable.setPreferredColumnWidths(w);

			reservTable.addAction(getAdd2Action());
			reservTable.addAction(getDel2Action());
			// Selection changes here only toggle the delete action. The foam norm depends on
			// burning reservoirs alone.
			reservTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							updateReservActions();
						}
					});
		}
		return reservTable;
	}

	private Action getAdd2Action() {
		if (add2Action == null) {
			add2Action = new EcosafeBaseAction("add_item", this);
			add2Action.putValue(Action.SHORT_DESCRIPTION,
					"Добавить резевуар (Insert)");
			// Keeps the "add_item" name but sets the command to "add2_item". actionPerformed
			// checks that string to append to the neighbouring list instead of the burning list.
			add2Action.putValue(Action.ACTION_COMMAND_KEY, "add2_item");
		}
		return add2Action;
	}

	private Action getDel2Action() {
		if (del2Action == null) {
			del2Action = new EcosafeBaseAction("del_item", this);
			del2Action.putValue(Action.SHORT_DESCRIPTION,
					"Удалить резевуар (Ctrl+Del)");
			// The command "del2_item" routes deletion to the neighbouring list in actionPerformed.
			del2Action.putValue(Action.ACTION_COMMAND_KEY, "del2_item");
		}
		return del2Action;
	}

	private void updateReservActions() {
		// Unlike updateFireReservActions, this does not touch the foam norm field.
		Reservoir m = getSelectedReserv();
		getAdd2Action().setEnabled(isEditable());
		getDel2Action().setEnabled(isEditable() && m != null);
	}

	private Reservoir getSelectedReserv() {
		// Same bounds guard as getSelectedFireReserv, here against reservTable and the
		// neighbouring list.
		int row = reservTable.getSelectedRow();
		if (row >= 0 && row < reservTable.getRowCount()) {
			return getCalc().getNeighboringReservs().get(row);
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ReservFireCalc calc = getCalc();
		if ("del_item".equals(e.getActionCommand())) {
			Reservoir m = getSelectedFireReserv();
			// With no selected row, delete does nothing and nothing is recalculated.
			if (m != null) {
				calc.getFireReservs().remove(m);
				getFireReservTable().revalidate();
				getFireReservTable().repaint();
				// After removing the last row, the selection still points at the removed index, so
				// it moves to the new last row. Example: three rows with row 2 selected; after
				// deletion the row count is 2, 2 >= 2, and row 1 is selected.
				if (getFireReservTable().getSelectedRow() >= getFireReservTable()
						.getRowCount()) {
					getFireReservTable().changeSelection(
							getFireReservTable().getRowCount() - 1, 0, false,
							false);
				}
				recalc();
			}
		} else if ("add_item".equals(e.getActionCommand())) {
			// The new reservoir is appended and selected as the last row, so its foam norm shows
			// at once and editing starts on it.
			calc.getFireReservs().add(createReservoir());
			getFireReservTable().revalidate();
			getFireReservTable().repaint();
			getFireReservTable().changeSelection(
					getFireReservTable().getRowCount() - 1, 0, false, false);
			recalc();
		} else if ("del2_item".equals(e.getActionCommand())) {
			Reservoir m = getSelectedReserv();
			if (m != null) {
				calc.getNeighboringReservs().remove(m);
				getReservTable().revalidate();
				getReservTable().repaint();
				if (getReservTable().getSelectedRow() >= getReservTable()
						.getRowCount()) {
					getReservTable().changeSelection(
							getReservTable().getRowCount() - 1, 0, false, false);
				}
				recalc();
			}
		} else if ("add2_item".equals(e.getActionCommand())) {
			// createReservoir is also used here, so a subclass's preset applies to both lists.
			calc.getNeighboringReservs().add(createReservoir());
			getReservTable().revalidate();
			getReservTable().repaint();
			getReservTable().changeSelection(
					getReservTable().getRowCount() - 1, 0, false, false);
			recalc();
		} else if ("foamer".equals(e.getActionCommand())) {
			// Enum values are compared by identity. Reselecting the current foamer fires the
			// combo's action but neither recalculates nor marks the panel dirty.
			if (getFoamerBox().getSelectedItem() != getCalc().getFoamerNorm()) {
				getCalc().setFoamerNorm((FoamerNorm) getFoamerBox().getSelectedItem());
				recalc();
			}
		} else if ("foamDevice".equals(e.getActionCommand())) {
			// Same guard for the foam device combo: only a different device is stored and
			// recalculated.
			if (getFoamDeviceBox().getSelectedItem() != getCalc()
					.getFoamDevice()) {
				getCalc().setFoamDevice(
						(ReservFireCalc.FoamDevice) getFoamDeviceBox()
								.getSelectedItem());
				recalc();
			}
		}
	}

	/**
	 * Protected factory used by both add branches. A subclass can return a preset reservoir.
	 */
	protected Reservoir createReservoir() {
		return new Reservoir();
	}

	/**
	 * Central refresh after every data change. calc must run before updateCalcFields reads the
	 * results, and setDirty records the unsaved change.
	 */
	protected void recalc() {
		getCalc().calc();
		updateCalcFields();
		setDirty();
	}

	/**
	 * Writes the three editable inputs back from the calculation, then all outputs. Within this
	 * class only initialize calls it. recalc calls updateCalcFields instead, leaving the input
	 * fields' text as typed.
	 */
	protected void updateFields() {
		// Concatenating with "" uses Java's default double text, so 20 stored as a double shows as
		// "20.0".
		getDevicePowerField().setText("" + getCalc().getDevicePower());
		getDeviceWaterPowerField()
				.setText("" + getCalc().getDeviceWaterPower());
		getFoamConcField().setText("" + getCalc().getFoamConc());
		updateCalcFields();
	}

	protected void updateCalcFields() {
		// The norm is filled first, from the selected burning reservoir. Then each result getter
		// goes into its field; every value except total water is shown unrounded.
		Reservoir r = getSelectedFireReserv();
		updateFoamNorm(r);
		getFoamCountField().setText("" + getCalc().getFoamCount());
		getDeviceCountField().setText("" + getCalc().getDeviceCount());
		getFactFoamCountField().setText("" + getCalc().getFactFoamCount());
		getQwaterField().setText("" + getCalc().getQwater());
		getQcoolingRingField().setText("" + getCalc().getQcoolingRing());
		getQcoolingField().setText("" + getCalc().getQcooling());
		getDeviceWaterCountField()
				.setText("" + getCalc().getDeviceWaterCount());
		getFactQcoolingField().setText("" + getCalc().getFactQcooling());
		getQcoolingRingOtherField().setText("" + getCalc().getQcoolingRingOther());
		getQcoolingOtherField().setText("" + getCalc().getQcoolingOther());
		getDeviceWaterCountOtherField().setText(
				"" + getCalc().getDeviceWaterCountOther());
		getFactQcoolingOtherField().setText(
				"" + getCalc().getFactQcoolingOther());
		// Only the total water flow is rounded, via Utilities.round with 2.
		getWaterAllField().setText("" + Utilities.round(getCalc().getWaterAll(), 2));
	}

	protected void updateFoamNorm(Reservoir r) {
		// The foamer's norms array is indexed by the petroleum's enum ordinal, so it needs an
		// entry for each Petroleum constant in declaration order. With no selection, or a norm of
		// 0 or less, the field is left empty instead of showing 0. Example: if the selected
		// reservoir's petroleum has ordinal 2, the field shows getNorms()[2] after
		// Utilities.round(…, 2).
		float norm = 0;
		if (r != null) {
			norm = getCalc().getFoamerNorm().getNorms()[r.getPetroleum().ordinal()];
		}
		if (norm > 0) {
			getFoamNormField().setText("" + Utilities.round(norm, 2));
		} else {
			getFoamNormField().setText("");
		}
	}

	/**
	 * Applies an edited input field to the calculation. Text that fails to parse becomes 0, and
	 * recalc runs only when the parsed value differs exactly from the stored one. Example: stored
	 * 12.0 with text "12" parses equal, so nothing happens. Text "abc" becomes 0, replaces 12.0
	 * and triggers recalc. Sources other than the three input fields are ignored.
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		if (source == devicePowerField) {
			double old = getCalc().getDevicePower();
			double newValue = 0;
			try {
				// Any exception from parsing is swallowed, so newValue keeps its initial 0.
				newValue = Utilities.parseDouble(s);
			} catch (Exception e) {

			}
			if (old != newValue) {
				getCalc().setDevicePower(newValue);
				recalc();
			}
		} else if (source == deviceWaterPowerField) {
			double old = getCalc().getDeviceWaterPower();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception e) {

			}
			if (old != newValue) {
				getCalc().setDeviceWaterPower(newValue);
				recalc();
			}
		} else if (source == foamConcField) {
			double old = getCalc().getFoamConc();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception e) {

			}
			if (old != newValue) {
				getCalc().setFoamConc(newValue);
				recalc();
			}
		}
	}

	/**
	 * File name looked up inside TEMPLATES. It is protected so a subclass can point printReport at
	 * another template.
	 */
	protected String getTemplate() {
		return "fire_reservoir.jdbr";
	}

	@Override
	public void printReport() throws LoadReportException {
		// The wait cursor is shown during report building. The finally block restores the default
		// cursor even when loading the template throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			URL url = getClass().getResource(
					TEMPLATES + getTemplate());
			ReservFireCalc calc = getCalc();
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			HashMap<Object, Object> vars = new HashMap<Object, Object>();
			// userName is added only when a user is known; otherwise the report gets no such
			// variable.
			if (getNatureUser() != null) {
				vars.put("userName", getNatureUser().getName());
			}
			// The whole calculation is passed under the key "calc", next to the optional user
			// name.
			vars.put("calc", calc);
			// Each burning reservoir receives the current foamer before the data set is built, so
			// the report rows carry the choice made in the combo box.
			for (Reservoir r : calc.getFireReservs()) {
				r.setFoamer(calc.getFoamerNorm());
			}
			// Two named data sets: "fr" over the burning reservoirs and "hr" over the neighbouring
			// ones.
			dataSetList.add(new IterableDataSet("fr", calc.getFireReservs()));
			dataSetList
					.add(new IterableDataSet("hr", calc.getNeighboringReservs()));
			Window w = SwingUtilities.getWindowAncestor(this);
			// A Frame ancestor gets the non-modal viewer. A dialog ancestor, or no window at all,
			// goes to the modal variant with w as owner.
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, vars,
						true);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	/*
	 * Модель таблицы горящих резервуаров
	 */
	private class FireReservModel extends AbstractSortedModel<Reservoir> {

		private static final long serialVersionUID = 1L;
		/**
		 * Column indexes match positions in COLUMN_NAMES and COLUMN_TOOL_TIPS. COLUMN_COUNT, 9,
		 * equals their length, and getColumnName indexes COLUMN_NAMES directly.
		 */
		private static final int COLUMN_MARK = 0;
		private static final int COLUMN_HEIGHT = 1;
		private static final int COLUMN_DIAM = 2;
		private static final int COLUMN_PERIMETR = 3;
		private static final int COLUMN_AREA = 4;
		private static final int COLUMN_PETR = 5;
		private static final int COLUMN_RING = 6;
		private static final int COLUMN_BUND = 7;
		private static final int COLUMN_RCOUNT = 8;
		private static final int COLUMN_COUNT = 9;
		/**
		 * List given at construction. The model reads and edits the reservoirs in it in place.
		 */
		private List<Reservoir> list;

		public FireReservModel(List<Reservoir> list) {
			this.list = list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows are taken from the list by index. Perimeter and area are only read here;
			// setValueAt has no case for them.
			Reservoir r = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_MARK:
				return r.getMark();

			case COLUMN_HEIGHT:
				return r.getHeight();

			case COLUMN_DIAM:
				return r.getDiam();

			case COLUMN_PERIMETR:
				return r.getPerimetr();

			case COLUMN_AREA:
				return r.getArea();

			case COLUMN_PETR:
				return r.getPetroleum();

			case COLUMN_RING:
				return r.isWaterRing();

			case COLUMN_BUND:
				return r.isFireBunding();

			case COLUMN_RCOUNT:
				return r.getCount();

			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Null numeric input becomes 0. Columns without a case leave the reservoir unchanged,
			// yet recalc still runs.
			Reservoir r = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_MARK:
				r.setMark((String) aValue);
				break;

			case COLUMN_HEIGHT:
				r.setHeight(aValue != null ? (Double) aValue : 0);
				break;

			case COLUMN_DIAM:
				r.setDiam(aValue != null ? (Double) aValue : 0);
				break;

			case COLUMN_PETR:
				r.setPetroleum((Petroleum) aValue);
				break;

			case COLUMN_RING:
				r.setWaterRing((Boolean) aValue);
				break;

			case COLUMN_BUND:
				r.setFireBunding((Boolean) aValue);
				break;

			case COLUMN_RCOUNT:
				r.setCount(aValue != null ? (Integer) aValue : 0);
				break;

			default:
				break;
			}
			// Each edit recalculates and repaints, so the read-only perimeter and area cells are
			// redrawn from the reservoir and the output fields follow the change.
			recalc();
			getFireReservTable().repaint();
		}

		@Override
		public List<Reservoir> getList() {
			return list;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Class-based JTable defaults give Double and Integer columns numeric editing and
			// Boolean columns checkboxes. Petroleum uses the combo editor set in
			// getFireReservTable, and the mark falls back to String.
			switch (columnIndex) {
			case COLUMN_HEIGHT:
			case COLUMN_DIAM:
			case COLUMN_AREA:
			case COLUMN_PERIMETR:
				return Double.class;

			case COLUMN_PETR:
				return Petroleum.class;

			case COLUMN_RING:
			case COLUMN_BUND:
				return Boolean.class;

			case COLUMN_RCOUNT:
				return Integer.class;

			default:
				return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Editing follows the panel's editable flag. Perimeter and area stay read-only in
			// every mode.
			return ReservFireCalcPanel.this.isEditable() && columnIndex != COLUMN_AREA
					&& columnIndex != COLUMN_PERIMETR;
		}

	}

	/*
	 * Модель таблицы соседних резервуаров
	 */
	private class ReservModel extends AbstractSortedModel<Reservoir> {

		private static final long serialVersionUID = 1L;
		/**
		 * Same scheme as FireReservModel with six columns. COLUMN_COUNT equals the length of
		 * COLUMN_NAMES2, which getColumnName indexes.
		 */
		private static final int COLUMN_MARK = 0;
		private static final int COLUMN_HEIGHT = 1;
		private static final int COLUMN_DIAM = 2;
		private static final int COLUMN_PERIMETR = 3;
		private static final int COLUMN_RING = 4;
		private static final int COLUMN_RCOUNT = 5;
		private static final int COLUMN_COUNT = 6;
		private List<Reservoir> list;

		public ReservModel(List<Reservoir> list) {
			this.list = list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Reservoir r = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_MARK:
				return r.getMark();

			case COLUMN_HEIGHT:
				return r.getHeight();

			case COLUMN_DIAM:
				return r.getDiam();

			case COLUMN_PERIMETR:
				return r.getPerimetr();

			case COLUMN_RING:
				return r.isWaterRing();

			case COLUMN_RCOUNT:
				return r.getCount();

			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Null numeric input becomes 0, as in the burning-reservoir model. There is no
			// petroleum or bunding case here.
			Reservoir r = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_MARK:
				r.setMark((String) aValue);
				break;

			case COLUMN_HEIGHT:
				r.setHeight(aValue != null ? (Double) aValue : 0);
				break;

			case COLUMN_DIAM:
				r.setDiam(aValue != null ? (Double) aValue : 0);
				break;

			case COLUMN_RING:
				r.setWaterRing((Boolean) aValue);
				break;

			case COLUMN_RCOUNT:
				r.setCount(aValue != null ? (Integer) aValue : 0);
				break;

			default:
				break;
			}
			// Repaints before recalc, the reverse of FireReservModel; both end with the table and
			// output fields refreshed.
			getReservTable().repaint();
			recalc();
		}

		@Override
		public List<Reservoir> getList() {
			return list;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES2[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Numeric columns report Double or Integer and the ring flag reports Boolean, so the
			// table picks matching default editors.
			switch (columnIndex) {
			case COLUMN_HEIGHT:
			case COLUMN_DIAM:
			case COLUMN_PERIMETR:
				return Double.class;

			case COLUMN_RING:
				return Boolean.class;

			case COLUMN_RCOUNT:
				return Integer.class;

			default:
				return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only perimeter is locked here; this model has no area column.
			return ReservFireCalcPanel.this.isEditable() && columnIndex != COLUMN_PERIMETR;
		}

	}

}
