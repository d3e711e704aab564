/*
 * Shows a fire-fighting calculation (GasdeviceCalc) as a scrollable form of labelled inputs and
 * read-only results, and keeps the form and the calculation in step. Combo boxes and checkboxes
 * report through actionPerformed, and edited text components through changeField. Each path writes
 * the new value into the calculation only when it differs, then recalc runs calc(), rewrites the
 * result fields and calls setDirty. The calculation object is the shared state: each getter builds
 * its component lazily and reads the starting value from it, and updateFields refills the form
 * from it. printReport hands the same object to a report template.
 */
package weldalin.firesafety.gasdevice.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;
import weldalin.firesafety.gasdevice.GasdeviceCalc;
import weldalin.jdbreport.JDBReport;

import and.swing.NumericField;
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

import javax.swing.JCheckBox;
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
 * Each component getter creates its component on the first call and returns the same instance
 * afterwards, so the layout code, the listeners and the update methods all work on one set of
 * components. changeField instead compares its argument against the fields directly by reference.
 */
public class GasdeviceCalcPanel extends CalcPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed on to the report viewer in printReport and used nowhere else in this class.
	 */
	private TaskShell taskShell;
	
	/**
	 * Grid that holds every label and field. getDataPanel builds it once, and initialize wraps it
	 * in a scroll pane.
	 */
	private JPanel dataPanel;

	/**
	 * Foaming agent choice, filled from FoamerNorm.values(). A change is written through
	 * setFoamerNorm.
	 */
	private JComboBox foamerBox;
	
	/**
	 * Read-only result from getNormFoam. It is blank while liquid burning is off.
	 */
	private JTextField foamNormField;
	
	/**
	 * Read-only result from getQfoam. It is blank while liquid burning is off.
	 */
	private JTextField foamCountField;
	
	/**
	 * Мощность ствола пожаротушения. л/с
	 */
	private NumericField devicePowerField;

	/**
	 * Read-only result from getDeviceFoamCount. It is blank while liquid burning is off.
	 */
	private JTextField deviceCountField;
	
	/**
	 * Read-only result from getFactQfoam. It is blank while liquid burning is off.
	 */
	private JTextField factFoamCountField;
	
	/**
	 * Мощность ствола пожаротушения. л/с
	 */
	private JTextField deviceWaterPowerField;
	
	/**
	 * Read-only result from getDeviceWaterCount. It is filled whether or not liquid burning is
	 * selected.
	 */
	private JTextField deviceWaterCountField;
	
	/**
	 * Read-only result from getQwaterFactCool. It is filled in both burning modes.
	 */
	private JTextField factQcoolingField;

	/**
	 * Input parsed as a double in changeField. It is editable only while liquid burning is
	 * selected.
	 */
	private JTextField foamConcField;
	
	/**
	 * Product choice, filled from Petroleum.values(). A change is written through setPetroleum.
	 */
	private JComboBox petroleumBox;

	/**
	 * Input parsed as a double. updateCalcFields never changes whether it is editable.
	 */
	private JTextField coolAreaField;
	
	/**
	 * Площадь пожара
	 */
	private JTextField fireAreaField;
	
	/**
	 * Read-only display of getK. Only updateFields writes it; recalc does not, so after a
	 * recalculation it keeps the value from the last updateFields call.
	 */
	private JTextField kField;
	
	/**
	 * Input parsed as an int in changeField. It is editable only while liquid burning is selected.
	 */
	private JTextField fireTimeField;
	
	/**
	 * Количество стволов, обеспечиваемое отделением для подачи воды
	 */
	private JTextField waterDeviceInDivField;
	
	/**
	 * Количество стволов, обеспечиваемое отделением для подачи пены
	 */
	private JTextField foamDeviceInDivField;
	
	/**
	 * Требуемое количество отделений для охлаждения
	 */
	private JTextField divisionWaterCountField;

	/**
	 * Требуемое количество отделений для тушения
	 */
	private JTextField divisionFoamCountField;

	/**
	 * Нормативная интенсивность подачи воды для охлаждения
	 */
	private JTextField waterNormField;
	
	/**
	 * Cooled equipment choice, filled from GasdeviceCalc.CoolingDevice.values(). A change is
	 * written through setCoolingDevice.
	 */
	private JComboBox devicesBox;
	
	/**
	 * Mirrors isBurningGas and sends the action command "fire_gas".
	 */
	private JCheckBox fireGasBox;
	/**
	 * Mirrors isBurningPetroleum. Through updateCalcFields it also switches the foam inputs
	 * between editable and read-only and blanks or fills the foam results.
	 */
	private JCheckBox firePetroleumBox;
	
	/**
	 * Конструктор
	 * @param calc расчет
	 * @param editable если <code>true</code>, то страница доступна для редактирования
	 * @param taskShell оболочка
	 */
	public GasdeviceCalcPanel(GasdeviceCalc calc, boolean editable, TaskShell taskShell) {
		// The superclass stores the calculation first, so getCalc() already returns it when
		// initialize builds the components from its values.
		super(calc, editable);
		this.taskShell = taskShell;
		initialize();
	}

	/**
	 * Получить расчет
	 * @return расчет
	 */
	@Override
	public GasdeviceCalc getCalc() {
		// Narrows the stored calculation to GasdeviceCalc. The cast relies on the GasdeviceCalc
		// that the constructor passes to the superclass.
		return (GasdeviceCalc)super.getCalc();
	}

	private void initialize() {
		setSize(1000,800);
		setLayout(new BorderLayout());
		// Building the panel creates every component, and the combo boxes and checkboxes take
		// their initial selection from the calculation at this point.
		add(new JScrollPane(getDataPanel()), BorderLayout.CENTER);
		// The calculation runs before updateFields, so the read-only result fields show the
		// results of the current inputs from the start.
		getCalc().calc();
		updateFields();
	}
	
	private JPanel getDataPanel() {
		// Built only on the first call; later calls return the same panel.
		if (dataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			// The column widths are 200, 300, 80, 80 and 300. Descriptions span columns 0 and 1,
			// the symbol and unit sit in column 2, and the value field in column 3. Column 4 is
			// reached only by the filler row at the bottom.
			layout.columnWidths = new int[]{200,300,80,80,300};
			dataPanel = new JPanel(layout);
			int leftInset = 10;
			// Each label starts with a fresh GridBagConstraints so settings do not leak from the
			// row above. Within a row the same object is reused for the field, and only anchor,
			// gridx and sometimes fill change, so the field inherits the row's gridy and insets.
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridwidth = 4;
			dataPanel.add(getFireGasBox(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridwidth = 4;
			constr.gridy = 1;
			dataPanel.add(getFirePetroleumBox(), constr);
			// Rows 2 to 4 put a label in column 0 and stretch a combo box over columns 1 to 3 with
			// a smaller left inset.
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 2;
			dataPanel.add(new JLabel("Охлаждаемое оборудование"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.insets = new Insets(4,4,0,4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 1;
				constr.gridwidth = 3;
				dataPanel.add(getDevicesBox(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 3;
			dataPanel.add(new JLabel("Вид продукта"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.insets = new Insets(4,4,0,4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 1;
				constr.gridwidth = 3;
				dataPanel.add(getPetroleumBox(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 4;
			dataPanel.add(new JLabel("Вид пенообразователя"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.insets = new Insets(4,4,0,4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 1;
				constr.gridwidth = 3;
				dataPanel.add(getFoamerBox(), constr);
			// From row 5 to row 22 each row follows one pattern. The description spans columns 0
			// and 1 with a left inset of 10, the symbol label is in column 2, and the value field
			// is in column 3.
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 5;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Расчетное время тушения"), constr);
			constr = new GridBagConstraints();
			// Here fill is set before the symbol label, so both the symbol cell and the field
			// stretch horizontally. In rows where fill is set after the label, only the field
			// stretches.
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 5;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>τ</b>, мин</html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.gridx = 3;
				dataPanel.add(getFireTimeField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 6;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Площадь пожара"), constr);
			constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 6;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>F</b>, м<sup><small>2</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.gridx = 3;
				dataPanel.add(getFireAreaField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 7;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Производительность по раствору пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 7;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>q<sub><small>ст.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.gridx = 3;
				dataPanel.add(getDevicePowerField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 8;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Рабочая концентрация пенообразователя в растворе"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 8;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>c</b>, %</html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.gridx = 3;
				dataPanel.add(getFoamConcField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 9;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Нормативная интенсивность подачи раствора пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 9;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>I<sub><small>норм</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getFoamNormField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 10;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Коэффициент увеличения интенсивности подачи раствора пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 10;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>k</b></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getKField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 11;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Нормативное (минимальное) количество раствора пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 11;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>раствора ПО</small></sub></b>, л с<sup><small>-1</small></sup></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getFoamCountField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 12;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Потребное количество устройств с указанной производительностью по раствору пенообразователя"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 12;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>ст. на туш. р-ра</small></sub></b></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getDeviceCountField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 13;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Фактический расчетный расход раствора пенообразователя при тушении пожара"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 13;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>р-ра ПО</small></sub></b>, л с<sup><small>-1</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getFactFoamCountField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 14;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Площадь орошения защищаемого оборудования"), constr);
			constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 14;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>F<sub><small>ор</small></sub></b>, м<sup><small>2</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.gridx = 3;
				dataPanel.add(getCoolAreaField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 15;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Производительность стволов для подачи воды"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 15;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html>л с<sup><small>-1</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getDeviceWaterPowerField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 16;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Нормативная интенсивность подачи воды для охлаждения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 16;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>I<sub><small>норм. воды</small></sub></b>, л с<sup><small>-1</small></sup>м<sup><small>-2</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getWaterNormField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 17;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Потребное количество стволов для охлаждения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 17;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>охл.</small></sub></b></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getDeviceWaterCountField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 18;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Фактический расчетный расход воды на охлаждение"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 18;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>Q<sub><small>воды на охл.</small></sub></b>, л с<sup><small>-1</small></sup></html>"), constr);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridx = 3;
				dataPanel.add(getFactQcoolingField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 19;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи пены"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 19;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд п</small></sub></b>, шт</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			// Foam devices per division is an input, editable only while liquid burning is
			// selected; the division count in the next row is a read-only result.
			dataPanel.add(getFoamDeviceInDivField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 20;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемое количество отделений тушения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 20;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>отд т.</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			dataPanel.add(getDivisionFoamCountField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 21;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Количество стволов, обеспечиваемое отделением для подачи воды"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 21;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>n<sub><small>ств.отд в</small></sub></b>, шт</html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			// Water devices per division is an input whose editability is never toggled by
			// updateCalcFields.
			dataPanel.add(getWaterDeviceInDivField(), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,leftInset,0,4);
			constr.gridy = 22;
			constr.gridwidth = 2;
			dataPanel.add(new JLabel("Требуемое количество отделений для охлаждения"), constr);
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(4,4,0,4);
			constr.gridy = 22;
			constr.gridx = 2;
			dataPanel.add(new JLabel("<html><b>N<sub><small>отд з</small></sub></b></html>"), constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			dataPanel.add(getDivisionWaterCountField(), constr);
			// GridBagLayout centres its content when all weights are zero. This empty label spans
			// all five columns with non-zero weights, takes up the spare space and keeps the rows
			// packed at the top left of the scroll pane.
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 23;
			constr.gridwidth = 5;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(new JLabel(), constr);
		}
		return dataPanel;
	}

	/**
	 * Each result field is four columns wide and set read-only once here. Only the update methods
	 * fill it, from the calculation.
	 */
	private JTextField getFoamNormField() {
		if (foamNormField == null) {
			foamNormField = new JTextField(4);
			foamNormField.setEditable(false);
		}
		return foamNormField;
	}

	private JTextField getWaterNormField() {
		if (waterNormField == null) {
			waterNormField = new JTextField(4);
			waterNormField.setEditable(false);
		}
		return waterNormField;
	}

	private JTextField getKField() {
		if (kField == null) {
			kField = new JTextField(4);
			kField.setEditable(false);
		}
		return kField;
	}

	private JTextField getFoamCountField() {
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

	private JTextField getDeviceCountField() {
		if (deviceCountField == null) {
			deviceCountField = new JTextField(4);
			deviceCountField.setEditable(false);
		}
		return deviceCountField;
	}

	private JCheckBox getFireGasBox() {
		if (fireGasBox == null) {
			fireGasBox = new JCheckBox("Факельное горение газа");
			// AbstractButton.setSelected does not fire an ActionEvent. Setting the state here and
			// in updateFields therefore never reaches actionPerformed.
			fireGasBox.setSelected(getCalc().isBurningGas());
			fireGasBox.setActionCommand("fire_gas");
			fireGasBox.addActionListener(this);
		}
		return fireGasBox;
	}

	private JCheckBox getFirePetroleumBox() {
		if (firePetroleumBox == null) {
			firePetroleumBox = new JCheckBox("Горение горючих жидкостей");
			firePetroleumBox.setSelected(getCalc().isBurningPetroleum());
			firePetroleumBox.setActionCommand("fire_petroleum");
			firePetroleumBox.addActionListener(this);
		}
		return firePetroleumBox;
	}

	private JComboBox getDevicesBox() {
		if (devicesBox == null) {
			devicesBox = new JComboBox(GasdeviceCalc.CoolingDevice.values());
			// The selection is set before the listener is added. JComboBox.setSelectedItem fires
			// an action event, so this order keeps panel construction from sending events to
			// actionPerformed.
			devicesBox.setSelectedItem(getCalc().getCoolingDevice());
			devicesBox.setActionCommand("devices");
			devicesBox.addActionListener(this);
		}
		return devicesBox;
	}

	private JComboBox getPetroleumBox() {
		if (petroleumBox == null) {
			petroleumBox = new JComboBox(Petroleum.values());
			petroleumBox.setSelectedItem(getCalc().getPetroleum());
			petroleumBox.setActionCommand("petroleum");
			petroleumBox.addActionListener(this);
		}
		return petroleumBox;
	}

	private JComboBox getFoamerBox() {
		if (foamerBox == null) {
			foamerBox = new JComboBox(FoamerNorm.values());
			foamerBox.setSelectedItem(getCalc().getFoamerNorm());
			foamerBox.setActionCommand("foamer");
			foamerBox.addActionListener(this);
		}
		return foamerBox;
	}

	
	/**
	 * Editable inputs come from the inherited createNumericField. Its second argument is 0 for the
	 * three inputs that changeField parses as ints and 1 for those it parses as doubles.
	 */
	private JTextField getDevicePowerField() {
		if (devicePowerField == null) {
			devicePowerField = createNumericField(5, 1);
		}
		return devicePowerField;
	}
	
	private JTextField getFireAreaField() {
		if (fireAreaField == null) {
			fireAreaField = createNumericField(8, 1);
		}
		return fireAreaField;
	}

	private JTextField getFireTimeField() {
		if (fireTimeField == null) {
			fireTimeField = createNumericField(3, 0);
		}
		return fireTimeField;
	}

	private JTextField getCoolAreaField() {
		if (coolAreaField == null) {
			coolAreaField = createNumericField(8, 1);
		}
		return coolAreaField;
	}
	
	private JTextField getFoamConcField() {
		if (foamConcField == null) {
			foamConcField = createNumericField(4, 1);
		}
		return foamConcField;
	}

	private JTextField getDeviceWaterPowerField() {
		if (deviceWaterPowerField == null) {
			deviceWaterPowerField = createNumericField(5, 1);
		}
		return deviceWaterPowerField;
	}

	
	private JTextField getDeviceWaterCountField() {
		if (deviceWaterCountField == null) {
			deviceWaterCountField = new JTextField(4);
			deviceWaterCountField.setEditable(false);
		}
		return deviceWaterCountField;
	}
	

	private JTextField getFactQcoolingField() {
		if (factQcoolingField == null) {
			factQcoolingField = new JTextField(4);
			factQcoolingField.setEditable(false);
		}
		return factQcoolingField;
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

	private JTextField getFoamDeviceInDivField() {
		if (foamDeviceInDivField == null) {
			// Integer input, so it uses 0 as the second argument, in line with the parseInt branch
			// for foamDeviceInDivField in changeField.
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

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each branch matches the action command set when its component was created. It compares
		// the component's value with the calculation, by reference for combo boxes and by boolean
		// value for checkboxes, and recalculates only on a real change, so an event that reselects
		// the same value does nothing. Unknown commands are ignored.
		if ("devices".equals(e.getActionCommand())) {
			if (getDevicesBox().getSelectedItem() != getCalc().getCoolingDevice()) {
				// The cast relies on the box holding only CoolingDevice values, as built in
				// getDevicesBox.
				getCalc().setCoolingDevice((GasdeviceCalc.CoolingDevice)getDevicesBox().getSelectedItem());
				recalc();
			}
		} else if ("foamer".equals(e.getActionCommand())) {
			if (getFoamerBox().getSelectedItem() != getCalc().getFoamerNorm()) {
				getCalc().setFoamerNorm((FoamerNorm)getFoamerBox().getSelectedItem());
				recalc();
			}
		} else if ("petroleum".equals(e.getActionCommand())) {
			if (getPetroleumBox().getSelectedItem() != getCalc().getPetroleum()) {
				getCalc().setPetroleum((Petroleum)getPetroleumBox().getSelectedItem());
				recalc();
			}
		} else if ("fire_gas".equals(e.getActionCommand())) {
			if (getFireGasBox().isSelected() != getCalc().isBurningGas()) {
				getCalc().setBurningGas(getFireGasBox().isSelected());
				recalc();
			}
		} else if ("fire_petroleum".equals(e.getActionCommand())) {
			if (getFirePetroleumBox().isSelected() != getCalc().isBurningPetroleum()) {
				getCalc().setBurningPetroleum(getFirePetroleumBox().isSelected());
				recalc();
			}
		}
	}
	
	/**
	 * Пересчитать расчет.
	 */
	private void recalc() {
		// Results must be computed before updateCalcFields reads them. Input fields are not
		// rewritten, so the text the user typed stays exactly as typed.
		getCalc().calc();
		updateCalcFields();
		// Runs after the new results are on screen, for every change that passed the equality
		// checks.
		setDirty();
	}
	
	/**
	 * Отразить значения расчета в полях ввода.
	 */
	protected void updateFields() {
		// Rewrites every input and both checkboxes from the calculation, then the results. The
		// combo boxes are not touched here; their selection is set only at creation and by the
		// user.
		getFireGasBox().setSelected(getCalc().isBurningGas());
		getFirePetroleumBox().setSelected(getCalc().isBurningPetroleum());
		getFireAreaField().setText(""+getCalc().getFireArea());
		getFireTimeField().setText(""+getCalc().getFireTime());
		getCoolAreaField().setText(""+getCalc().getCoolArea());
		getDevicePowerField().setText(""+getCalc().getDevicePower());
		getDeviceWaterPowerField().setText(""+getCalc().getDeviceWaterPower());
		getFoamConcField().setText(""+getCalc().getFoamConc());
		getWaterDeviceInDivField().setText(""+getCalc().getWaterDeviceInDiv());
		getFoamDeviceInDivField().setText(""+getCalc().getFoamDeviceInDiv());
		// k is shown but never edited here. If calc() changes it, the new value appears only after
		// the next call of this method.
		getKField().setText(""+getCalc().getK());
		updateCalcFields();
	}

	/**
	 * Отразить результаты расчета в полях редактирования.
	 */
	protected void updateCalcFields() {
		// Editability of the five foam-related inputs follows isBurningPetroleum. The cooling
		// area, water device power and water devices per division are left as they were created.
		getFireAreaField().setEditable(getCalc().isBurningPetroleum());
		getFireTimeField().setEditable(getCalc().isBurningPetroleum());
		getDevicePowerField().setEditable(getCalc().isBurningPetroleum());
		getFoamConcField().setEditable(getCalc().isBurningPetroleum());
		getFoamDeviceInDivField().setEditable(getCalc().isBurningPetroleum());
		// With liquid burning off, the five foam results are set to empty text, so only the
		// cooling results show numbers.
		if (getCalc().isBurningPetroleum()) {
			getFoamNormField().setText(""+getCalc().getNormFoam());
			getFoamCountField().setText(""+getCalc().getQfoam());
			getFactFoamCountField().setText(""+getCalc().getFactQfoam());
			getDeviceCountField().setText(""+getCalc().getDeviceFoamCount());
			getDivisionFoamCountField().setText(""+getCalc().getDivisionFoamCount());
		} else {
			getFoamNormField().setText("");
			getFoamCountField().setText("");
			getFactFoamCountField().setText("");
			getDeviceCountField().setText("");
			getDivisionFoamCountField().setText("");
		}
		// The water cooling results and the water norm are written in both branches.
		getDeviceWaterCountField().setText(""+getCalc().getDeviceWaterCount());
		getFactQcoolingField().setText(""+getCalc().getQwaterFactCool());
		getDivisionWaterCountField().setText(""+getCalc().getDivisionWaterCount());
		getWaterNormField().setText(""+getCalc().getNormWater());
	}

	/**
	 * Matches the edited component by reference against the eight input fields and handles at most
	 * one. If parsing throws, newValue stays 0. For example, with a fire time of 15 and the text
	 * "abc", newValue is 0, 0 != 15, so setFireTime(0) and recalc run; if the calculation already
	 * holds 0, nothing happens. A component that matches none of the fields is ignored.
	 */
	protected void changeField(JTextComponent source) {
		String text = source.getText();
		if (source == fireTimeField) {
			int old = getCalc().getFireTime();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setFireTime(newValue);
				recalc();
			}
		} else if (source == fireAreaField) {
			double old = getCalc().getFireArea();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(text);
			} catch (Exception ex) {}
			// Any text that parses to the stored value, such as "10.0" over a stored 10, passes
			// this check unchanged and skips recalc.
			if (old != newValue) {
				getCalc().setFireArea(newValue);
				recalc();
			}
		} else if (source == coolAreaField) {
			double old = getCalc().getCoolArea();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setCoolArea(newValue);
				recalc();
			}
		} else if (source == devicePowerField) {
			double old = getCalc().getDevicePower();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setDevicePower(newValue);
				recalc();
			}
		} else if (source == deviceWaterPowerField) {
			double old = getCalc().getDeviceWaterPower();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setDeviceWaterPower(newValue);
				recalc();
			}
		} else if (source == foamConcField) {
			double old = getCalc().getFoamConc();
			double newValue = 0;
			try {
				newValue = Utilities.parseDouble(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setFoamConc(newValue);
				recalc();
			}
		} else if (source == foamDeviceInDivField) {
			int old = getCalc().getFoamDeviceInDiv();
			int newValue = 0;
			try {
				// Integer inputs follow the same rule; text that does not parse, such as "2.5" if
				// parseInt rejects it, sets the value to 0 when the stored value is not already 0.
				newValue = Utilities.parseInt(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setFoamDeviceInDiv(newValue);
				recalc();
			}
		} else if (source == waterDeviceInDivField) {
			int old = getCalc().getWaterDeviceInDiv();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(text);
			} catch (Exception ex) {}
			if (old != newValue) {
				getCalc().setWaterDeviceInDiv(newValue);
				recalc();
			}
		}
	}
	
	/**
	 * Вывести расчет на печать в виде протокола.
	 * @exception LoadReportException при возникновении проблем 
	 * с загрузкой шаблона протокола
	 */
	@Override
	public void printReport() throws LoadReportException {
		// Shows the wait cursor while the report loads. The finally block restores the default
		// cursor even when loading the template throws LoadReportException.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The template is looked up on the class path. The data set list stays empty, so the
			// template gets its data only through vars: the calculation under "calc", and the
			// user's name under "userName" when getNatureUser returns a user.
			URL url = getClass().getResource("/weldalin/firesafety/template/fire_gasdevice.jdbr");
			GasdeviceCalc calc = getCalc();
			Collection<ReportDataSet> dataSetList = new ArrayList<>();
			HashMap<Object, Object> vars = new HashMap<>();
			if (getNatureUser() != null) {
				vars.put("userName", getNatureUser().getName());
			}
			vars.put("calc", calc);
			// Inside a Frame the report opens through showReport. In any other case, a dialog or
			// no window at all, it opens through showModalReport with w as owner, and w is null
			// when the panel has no window ancestor.
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
}
