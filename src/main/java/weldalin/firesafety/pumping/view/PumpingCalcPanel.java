/*
 * Swing editor for a pumping fire-fighting calculation. It shows the inputs of a PumpingCalc model
 * as three combo boxes and nine numeric fields, and shows its results in eleven read-only fields,
 * all on one grid inside a scroll pane. Combo selections arrive through actionPerformed and field
 * edits arrive through changeField. Both handlers write a new value into the model only when it
 * differs from the current one, then call recalc, which reruns calc, refreshes only the result
 * fields and calls setDirty. Each combo box and field is created lazily by its getter, so the grid
 * build, the refresh methods and the event handlers all share the same instances. printReport
 * hands the model to a JDBReport template for display.
 */
package weldalin.firesafety.pumping.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FoamerNorm2;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.ProtectionDevice;
import weldalin.firesafety.pumping.PumpingCalc;
import weldalin.jdbreport.JDBReport;

import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

/**
 * Panel bound to the PumpingCalc held by the CalcPanel base. It registers itself as the
 * ActionListener of its own three combo boxes.
 */
public class PumpingCalcPanel extends CalcPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed unchanged to JDBReport when printReport opens the report window.
	 */
	private TaskShell taskShell;

	/**
	 * Built once by getDataPanel and wrapped in the scroll pane; it stays null until the first
	 * call.
	 */
	private JPanel dataPanel;

	/**
	 * Each of the three selectors below carries its own action command string, which
	 * actionPerformed uses to tell them apart.
	 */
	private JComboBox foamerBox; // тип пенообразователя
	private JComboBox petroleumBox; // вид продукта
	/**
	 * The user types into nine fields: device power, concentration, the three areas, the two times
	 * and the two per-division stand counts, and changeField reads them back. Every other text
	 * field here is a read-only result written by updateCalcFields.
	 */
	private JTextField devicePowerField; // производительность ствола по раствору пенообразователя
	private JTextField foamConcField; // рабочая концентрация
	private JTextField foamNormField; // интенсивность подачи раствора пенообразователя на тушение
	private JComboBox protectionDeviceBox; // огнетушащие средства и типы стволов
	private JTextField fireTimeField; // расчетное время тушения
	private JTextField coolTimeField; // расчетное время охлаждения
	private JTextField fireAreaField; // площадь тушения
	private JTextField coollingAreaField; // площадь поверхности охлаждения
	private JTextField qfightingField; // требуемый расход раствора пенообразователя на тушение
	private JTextField normFoamCoollingField; // интенсивность подачи раствора пенообразователя на охлаждение
	private JTextField qcoollingField; // требуемый расход раствора пенообразователя на охлаждение
	private JTextField protectionAreaField; // площадь поверхности защиты смежного оборудования
	private JTextField normWaterCoollingField; // интенсивность подачи воды для защиты смежного оборудования
	private JTextField qprotectionField; // требуемый расход воды для защиты
	private JTextField deviceFoamCountField; // общее требуемое количество пенных стволов
	private JTextField deviceWaterCountField; // количество стволов на защиту
	private JTextField foamAmountField; // требуемый запас пенообразователя
	private JTextField divisionFoamCountField; // количество отделений для тушения горючей жидкости
	private JTextField divisionWaterCountField; // количество отделений для защиты
	private JTextField foamDeviceInDivField; // количество стволов в отделении для пены
	private JTextField waterDeviceInDivField; // количество стволов в отделении для подачи воды

	/**
	 * super(calc, editable) has to run before initialize, because initialize reads the model
	 * through getCalc() to preselect the combo boxes and fill every field.
	 */
	public PumpingCalcPanel(PumpingCalc calc, boolean editable, TaskShell taskShell) {
		super(calc, editable);
		this.taskShell = taskShell;
		initialize();
	}

	/**
	 * Narrows the model returned by the base class to PumpingCalc, so the typed getters and
	 * setters used below need no cast at each call site.
	 */
	@Override
	public PumpingCalc getCalc() {
		return (PumpingCalc) super.getCalc();
	}

	private void initialize() {

		setSize(1000, 800);
		// Under BorderLayout the grid panel added to CENTER takes all the space this panel
		// receives.
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.BOTH;
		// The scroll pane is the only child of this grid, so the empty rows above gridy 2 collapse
		// to zero height. The non-zero weights and BOTH fill make the scroll pane stretch over the
		// whole panel.
		constr.gridy = 2;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		JScrollPane rscrollPane = new JScrollPane(getDataPanel());
		panel.add(rscrollPane, constr);

		add(panel, BorderLayout.CENTER);

		// добьем пустые поля
		getCalc().calc();
		// Runs after calc() so that, on first display, the result fields show values computed from
		// the model's current inputs rather than values left from before any calculation.
		updateFields();
	}

	/**
	 * Builds the form once: three selector rows, then twenty value rows of label, symbol and
	 * field, then one filler row. The row counter keeps all cells of a group on the same gridy.
	 * Later calls return the cached panel.
	 */
	private JPanel getDataPanel() {
		if (dataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			// These are minimum widths for the five columns. The value-row labels span columns 0
			// and 1 (200 + 300), the selectors span columns 1 to 3, symbols sit in column 2 and
			// fields in column 3. The last 300 belongs to a column that only the filler's
			// five-column span reaches.
			layout.columnWidths = new int[]{
					200,
					300,
					80,
					80,
					300};
			dataPanel = new JPanel(layout);
			int leftInset = 10;

			// row holds the next free grid row. Each value group uses it as gridy and advances it
			// with row++ once its last cell is placed.
			int row = 0;

			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);

			// This first label leaves gridx and gridy at RELATIVE. With nothing added yet, it
			// lands at the start of row 0, and the selector after it takes gridx 1 in that same
			// row.
			dataPanel.add(new JLabel("Вид продукта"), constr);

			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridwidth = 3;
			dataPanel.add(getPetroleumBox(), constr);
			// Moves past row 0 by hand, because the first group never took its gridy from the
			// counter.
			row++;

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			// Here row++ runs before the label is added. The label and the selector, which reuses
			// this constraints object, both get row 1, and row is already 2 for the next group.
			constr.gridy = row++;
			dataPanel.add(new JLabel("Вид пенообразователя"), constr);

			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridwidth = 3;
			dataPanel.add(getFoamerBox(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = row++;
			constr.insets = new Insets(4, leftInset, 0, 4);
			dataPanel.add(new JLabel("Огнетушащие средства и типы стволов"), constr);

			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridx = 1;
			constr.gridwidth = 3;
			dataPanel.add(getProtectionDeviceBox(), constr);

			// Each of the twenty value rows repeats this shape. A label spans columns 0 and 1 at
			// gridy row. A fresh constraints object places the HTML symbol in column 2, and that
			// same object is then moved to column 3 for the field, where gridy = row++ closes the
			// row.
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Производительность по раствору пенообразователя"), constr);

			constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			// Swing renders the html text of a label, which gives the sub- and superscripted
			// symbol and unit shown beside each value.
			dataPanel.add(new JLabel("<html><b>q<sub><small>ств р-р</small></sub></b>, л с<sup><small>-1</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getDevicePowerField(), constr);


			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Рабочая концентрация пенообразователя в растворе"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>C</b>, %</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFoamConcField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Площадь тушения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>F<sub>т</sub></b>, м<sup><small>2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFireAreaField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Площадь поверхности охлаждения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>F<sub>охл</sub></b>, м<sup><small>2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getCoollingAreaField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Площадь поверхности защиты"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>F<sub>з</sub></b>, м<sup><small>2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getProtectionAreaField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Расчетное время тушения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>τ<sub>т</sub></b>, мин.</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFireTimeField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Расчетное время охлаждения оборудования, в зоне пожара"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>τ<sub>охл</sub></b>, мин.</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getCoolTimeField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Интенсивность подачи раствора пенообразователя на тушение"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>I<sub><small>р-ра т</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFoamNormField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемый расход раствора пенообразователя на тушение разлитой жидкости"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>тр т</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getQfightingField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Интенсивность подачи раствора пенообразователя на охлаждение"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>I<sub><small>р-ра охл</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getNormFoamCoollingField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("<html>Требуемый расход раствора пенообразователя на охлаждение цистерн,<br>оборудования и металлоконструкций в зоне пожара</html>"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>тр охл</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getQcoollingField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Интенсивность подачи воды для защиты соседнего оборудования"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>I<sub><small>з</small></sub></b>, л с<sup><small>-1</small></sup> м<sup><small>-2</small></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getNormWaterCoollingField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемый расход воды для защиты"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>з</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getQprotectionField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Общее требуемое количество пенных стволов"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>тр.ствт.охл</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getDeviceFoamCountField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(
					new JLabel("<html>Общее требуемое количество стволов на защиту,<br>оборудования и металлических конструкций</html>"),
					constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>тр.ств.з</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getDeviceWaterCountField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемый запас пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>W<sub><small>по</small></sub></b>, л</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFoamAmountField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи пены"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд п</small></sub></b>, шт</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getFoamDeviceInDivField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемое количество отделений тушения разлитой горючей жидкости и охлаждения цистерн"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>отд т. охл</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getDivisionFoamCountField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи воды"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд в</small></sub></b>, шт</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getWaterDeviceInDivField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, leftInset, 0, 4);
			constr.gridy = row;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемое количество отделений для защиты оборудования и металлоконструкций"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4, 4, 0, 4);
			constr.gridy = row;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>отд з</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = row++;
			constr.gridx = 3;
			dataPanel.add(getDivisionWaterCountField(), constr);

			// заполнитель оставшегося места
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = row;
			// The filler sits below the last value row and spans all five columns. It is the only
			// cell in this grid with weights, so it absorbs all spare space and keeps the rows
			// packed at the top left when the panel is larger than the form.
			constr.gridwidth = 5;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(new JLabel(), constr);
		}

		return dataPanel;
	}

	private JComboBox getFoamerBox() {
		if (foamerBox == null) {
			// The model's current value is selected before the listener is attached. Building the
			// box therefore fires no action into actionPerformed, and no recalc or setDirty
			// happens during construction.
			foamerBox = new JComboBox(FoamerNorm2.values());
			foamerBox.setSelectedItem(getCalc().getFoamer());
			// actionPerformed dispatches on this exact string, so the command here must match the
			// literal checked there.
			foamerBox.setActionCommand("foamer");
			foamerBox.addActionListener(this);
		}
		return foamerBox;
	}

	private JComboBox getProtectionDeviceBox() {
		if (protectionDeviceBox == null) {
			// Same setup as the foamer box: preselect from the model, then register with the
			// command that actionPerformed expects.
			protectionDeviceBox = new JComboBox(ProtectionDevice.values());
			protectionDeviceBox.setSelectedItem(getCalc().getProtectionDevice());
			protectionDeviceBox.setActionCommand("protectionDevice");
			protectionDeviceBox.addActionListener(this);
		}
		return protectionDeviceBox;
	}

	private JComboBox getPetroleumBox() {
		if (petroleumBox == null) {
			// Same preselect-then-listen order as the other two selectors, for the product kind.
			petroleumBox = new JComboBox(Petroleum.values());
			petroleumBox.setSelectedItem(getCalc().getPetroleum());
			petroleumBox.setActionCommand("petroleum");
			petroleumBox.addActionListener(this);
		}
		return petroleumBox;
	}

	private JTextField getDevicePowerField() {
		if (devicePowerField == null) {
			// Input fields come from the base class's createNumericField. The arguments vary per
			// field: 5,1 here, 4,1 for concentration and the areas, and 2,0 for the times and
			// per-division counts.
			devicePowerField = createNumericField(5, 1);
		}
		return devicePowerField;
	}

	private JTextField getFoamConcField() {
		if (foamConcField == null) {
			foamConcField = createNumericField(4, 1);
		}
		return foamConcField;
	}

	private JTextField getFireTimeField() {
		if (fireTimeField == null) {
			// Fire time, cool time and the two per-division counts map to int properties, which
			// changeField parses with parseInt instead of parseDouble.
			fireTimeField = createNumericField(2, 0);
		}
		return fireTimeField;
	}

	private JTextField getCoolTimeField() {
		if (coolTimeField == null) {
			coolTimeField = createNumericField(2, 0);
		}
		return coolTimeField;
	}

	private JTextField getFoamDeviceInDivField() {
		if (foamDeviceInDivField == null) {
			foamDeviceInDivField = createNumericField(2, 0);
		}
		return foamDeviceInDivField;
	}

	private JTextField getWaterDeviceInDivField() {
		if (waterDeviceInDivField == null) {
			waterDeviceInDivField = createNumericField(2, 0);
		}
		return waterDeviceInDivField;
	}

	private JTextField getFireAreaField() {
		if (fireAreaField == null) {
			fireAreaField = createNumericField(4, 1);
		}
		return fireAreaField;
	}

	private JTextField getCoollingAreaField() {
		if (coollingAreaField == null) {
			coollingAreaField = createNumericField(4, 1);
		}
		return coollingAreaField;
	}

	private JTextField getProtectionAreaField() {
		if (protectionAreaField == null) {
			protectionAreaField = createNumericField(4, 1);
		}
		return protectionAreaField;
	}


	private JTextField getQfightingField() {
		if (qfightingField == null) {
			// Result fields are plain non-editable JTextFields. The user cannot type into them,
			// changeField has no branch for them, and their text comes only from updateCalcFields.
			qfightingField = new JTextField(4);
			qfightingField.setEditable(false);
		}
		return qfightingField;
	}

	private JTextField getQcoollingField() {
		if (qcoollingField == null) {
			qcoollingField = new JTextField(4);
			qcoollingField.setEditable(false);
		}
		return qcoollingField;
	}

	private JTextField getQprotectionField() {
		if (qprotectionField == null) {
			qprotectionField = new JTextField(4);
			qprotectionField.setEditable(false);
		}
		return qprotectionField;
	}

	private JTextField getFoamNormField() {
		if (foamNormField == null) {
			// The foam intensity for extinguishing is also a computed result. It is refreshed from
			// getNormFoamFighting and is not an input.
			foamNormField = new JTextField(4);
			foamNormField.setEditable(false);
		}
		return foamNormField;
	}

	private JTextField getNormFoamCoollingField() {
		if (normFoamCoollingField == null) {
			normFoamCoollingField = new JTextField(4);
			normFoamCoollingField.setEditable(false);
		}
		return normFoamCoollingField;
	}

	private JTextField getNormWaterCoollingField() {
		if (normWaterCoollingField == null) {
			normWaterCoollingField = new JTextField(4);
			normWaterCoollingField.setEditable(false);
		}
		return normWaterCoollingField;
	}

	private JTextField getDeviceFoamCountField() {
		if (deviceFoamCountField == null) {
			deviceFoamCountField = new JTextField(4);
			deviceFoamCountField.setEditable(false);
		}
		return deviceFoamCountField;
	}

	private JTextField getDeviceWaterCountField() {
		if (deviceWaterCountField == null) {
			deviceWaterCountField = new JTextField(4);
			deviceWaterCountField.setEditable(false);
		}
		return deviceWaterCountField;
	}

	private JTextField getFoamAmountField() {
		if (foamAmountField == null) {
			foamAmountField = new JTextField(4);
			foamAmountField.setEditable(false);
		}
		return foamAmountField;
	}

	private JTextField getDivisionFoamCountField() {
		if (divisionFoamCountField == null) {
			divisionFoamCountField = new JTextField(4);
			divisionFoamCountField.setEditable(false);
		}
		return divisionFoamCountField;
	}

	private JTextField getDivisionWaterCountField() {
		if (divisionWaterCountField == null) {
			divisionWaterCountField = new JTextField(4);
			divisionWaterCountField.setEditable(false);
		}
		return divisionWaterCountField;
	}

	/**
	 * Shared tail of every accepted change: recompute the model, show the results, then call the
	 * base class's setDirty. Only updateCalcFields runs here, so the text in input fields is not
	 * rewritten; for example, an entry of 12.50 stays as typed instead of becoming 12.5.
	 */
	private void recalc() {
		getCalc().calc();
		updateCalcFields();
		setDirty();
	}

	/**
	 * Copies all nine model inputs into their fields, then the results. Values become text by
	 * string concatenation, so a double such as 100 shows as 100.0, while ints appear without a
	 * decimal point.
	 */
	protected void updateFields() {
		getFireAreaField().setText("" + getCalc().getFireArea());
		getCoollingAreaField().setText(getCalc().getCoollingArea() + "");
		getProtectionAreaField().setText(getCalc().getProtectionArea() + "");
		getFireTimeField().setText("" + getCalc().getFireTime());
		getCoolTimeField().setText("" + getCalc().getCoolTime());
		getDevicePowerField().setText("" + getCalc().getDevicePower());
		getFoamConcField().setText("" + getCalc().getFoamConc());
		getWaterDeviceInDivField().setText("" + getCalc().getWaterDeviceInDiv());
		getFoamDeviceInDivField().setText("" + getCalc().getFoamDeviceInDiv());
		updateCalcFields();
	}

	/**
	 * Writes the eleven computed values and is the only writer of the read-only fields. It is
	 * called at the end of updateFields and after every recalc.
	 */
	protected void updateCalcFields() {
		getNormFoamCoollingField().setText(getCalc().getNormFoamCoolling() + "");
		getNormWaterCoollingField().setText(getCalc().getNormWaterCoolling() + "");
		getFoamNormField().setText("" + getCalc().getNormFoamFighting());
		getQcoollingField().setText("" + getCalc().getQcoolling());
		getQfightingField().setText("" + getCalc().getQfighting());
		getQprotectionField().setText("" + getCalc().getQprotection());
		getFoamAmountField().setText("" + getCalc().getFoamAmount());
		getDeviceFoamCountField().setText("" + getCalc().getDeviceFoamCount());
		getDeviceWaterCountField().setText("" + getCalc().getDeviceWaterCount());
		getDivisionFoamCountField().setText("" + getCalc().getDivisionFoamCount());
		getDivisionWaterCountField().setText("" + getCalc().getDivisionWaterCount());
	}

	/**
	 * Routes a selector event by its action command. Each branch copies the chosen item into the
	 * model and recalculates, but only if the item is a different object from the model's current
	 * value.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("foamer".equals(e.getActionCommand())) {
			// JComboBox also fires an action when the item already selected is picked again. This
			// reference check skips recalc and setDirty in that case.
			if (getFoamerBox().getSelectedItem() != getCalc().getFoamer()) {
				getCalc().setFoamer((FoamerNorm2) getFoamerBox().getSelectedItem());
				recalc();
			}
		} else if ("petroleum".equals(e.getActionCommand())) {
			if (getPetroleumBox().getSelectedItem() != getCalc().getPetroleum()) {
				getCalc().setPetroleum((Petroleum) getPetroleumBox().getSelectedItem());
				recalc();
			}
		} else if ("protectionDevice".equals(e.getActionCommand())) {
			if (getProtectionDeviceBox().getSelectedItem() != getCalc().getProtectionDevice()) {
				getCalc().setProtectionDevice((ProtectionDevice) getProtectionDeviceBox().getSelectedItem());
				recalc();
			}
		}
	}

	/**
	 * Applies an edit from one of the nine input fields, matched by identity against the cached
	 * instances; any other component passes through with no effect. Each branch parses the text,
	 * compares the result with the model's current value, and only on a difference calls the
	 * setter and then recalc.
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		if (source == foamConcField) {
			double old = getCalc().getFoamConc();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			// Example: the model holds 6.0 and the user types "x". Parsing fails, so newValue is
			// 0, which differs from 6.0, and the concentration becomes 0 and everything is
			// recomputed. If the model already held 0, nothing changes and the field keeps showing
			// "x".
			if (old != newValue) {
				getCalc().setFoamConc(newValue);
				recalc();
			}
		} else if (source == devicePowerField) {
			double old = getCalc().getDevicePower();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setDevicePower(newValue);
				recalc();
			}
		} else if (source == fireAreaField) {
			double old = getCalc().getFireArea();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			// The comparison is exact double inequality. Typing 25 when the model holds 25.0
			// counts as no change and skips the recalc.
			if (old != newValue) {
				getCalc().setFireArea(newValue);
				recalc();
			}
		} else if (source == coollingAreaField) {
			double old = getCalc().getCoollingArea();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setCoollingArea(newValue);
				recalc();
			}
		} else if (source == fireTimeField) {
			// The time and per-division branches use int values and parseInt. Their zero fallback
			// and change check work as in the double branches.
			int old = getCalc().getFireTime();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setFireTime(newValue);
				recalc();
			}
		} else if (source == coolTimeField) {
			int old = getCalc().getCoolTime();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setCoolTime(newValue);
				recalc();
			}
		} else if (source == protectionAreaField) {
			double old = getCalc().getProtectionArea();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setProtectionArea(newValue);
				recalc();
			}
		} else if(source == foamDeviceInDivField) {
			int old = getCalc().getFoamDeviceInDiv();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setFoamDeviceInDiv(newValue);
				recalc();
			}
		} else if(source == waterDeviceInDivField) {
			int old = getCalc().getWaterDeviceInDiv();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(s);
			} catch (Exception exc) {
				// некорректный ввод - считаем 0
			}
			if (old != newValue) {
				getCalc().setWaterDeviceInDiv(newValue);
				recalc();
			}
		}
	}

	/**
	 * Opens a report for the current model. It loads the fire_pumping.jdbr template from the
	 * classpath and passes an empty data set list, plus variables holding the model under "calc"
	 * and, when a user is known, the user's name under "userName".
	 */
	@Override
	public void printReport() throws LoadReportException {

		// The wait cursor covers template loading and report setup. The finally block restores the
		// default cursor even when a LoadReportException propagates to the caller.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// шаблон
			URL url = getClass().getResource("/weldalin/firesafety/template/fire_pumping.jdbr");
			// наборы данных
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// переменные
			HashMap<Object, Object> vars = new HashMap<Object, Object>();
			// userName is added only when getNatureUser returns a user; otherwise the variable map
			// has no such key.
			if (getNatureUser() != null) {
				vars.put("userName", getNatureUser().getName());
			}
			vars.put("calc", getCalc());

			// The window that holds this panel decides how the report opens.
			Window w = SwingUtilities.getWindowAncestor(this);

			// Under a Frame the report opens through showReport. Any other ancestor, such as a
			// dialog or no window at all (null), goes to showModalReport with that window as
			// owner.
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
			}
		} finally {
			// Runs on both normal and exceptional exit, so the panel never stays on the wait
			// cursor.
			setCursor(Cursor.getDefaultCursor());
		}

	}
}
