/*
 * Builds the Swing editor for one steam curtain calculation: six editable collector inputs, eight
 * read-only results and a read-only atmospheric pressure field, all backed by the SteamVeilCalc
 * from getCalc. Data flows one way for each edit. changeField parses the edited text and stores it
 * through the matching setter, and when the stored value changed it refreshes the results and
 * marks the panel dirty. updateFields pushes the whole calculation into the fields during
 * construction. The value -1 means unset throughout, and show turns it into an empty field.
 * printReport hands the calculation and user name to a report template.
 */
package weldalin.firesafety.steamveil.view;

import weldalin.common.INatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.steamveil.SteamVeilCalc;
import weldalin.firesafety.steamveil.SteamVeilCalcController;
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
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public class SteamVeilCalcPanel extends CalcPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

    /**
     * Kept only to open the report window in printReport.
     */
    private TaskShell taskShell;
    
	private JPanel dataPanel;
	private JPanel resultPanel;
	private JPanel kolPanel;
	private JPanel atmPanel;

	private NumericField h0Field;
	private NumericField PField;
	private NumericField HField;
	private NumericField hField;
	private NumericField V1Field;
	private NumericField p1Field;

	// результаты: X, Lкол, l, n, ρ0w0, hогр, X1, Lогр; давление атмосферы Pb
	private final NumericField[] resultFields = new NumericField[8];
	/**
	 * Shows getPb and is never edited, so changeField ignores it.
	 */
	private NumericField pbField;

	/**
	 * The controller argument is not stored; the calculation comes through CalcPanel and is read
	 * back with getCalc.
	 */
	public SteamVeilCalcPanel(SteamVeilCalc calc, INatureUser nu, boolean edit, SteamVeilCalcController controller, TaskShell shell) {
		super(calc, edit);
		setNatureUser(nu);
		taskShell = shell;
		initialize();
	}

	@Override
	public SteamVeilCalc getCalc() {
		return (SteamVeilCalc) super.getCalc();
	}

	private void initialize() {
		setSize(1000, 800);
		setLayout(new BorderLayout());
		// The panels must be built before updateFields, because updateCalcFields writes into
		// resultFields and pbField, which stay null until getResultPanel and createAtmPanel run.
		add(getDataPanel(), BorderLayout.NORTH);
		add(getResultPanel(), BorderLayout.CENTER);
		updateFields();
	}

	/**
	 * Built once; the collector panel takes the first column and the atmosphere panel the second.
	 */
	private JPanel getDataPanel() {
		if (dataPanel == null) {
			dataPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.VERTICAL;
			dataPanel.add(createKolPanel(), constr);
			
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.VERTICAL;
			constr.gridx = 1;
			// Only the second column gets weight, so extra width goes to it and the collector
			// panel stays at its preferred size in the top left.
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(createAtmPanel(), constr);
		}
		return dataPanel;
	}

	private JPanel createAtmPanel() {
		final GridBagLayout layout = new GridBagLayout();
		final JPanel areaPanel = new JPanel(layout);
		areaPanel.setBorder(BorderFactory.createTitledBorder("Атмосферные условия"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Атмосферное давление, Па (P<sub>b</sub>)</html>"), constr);
		constr.gridx = 1;
		pbField = resultField();
		areaPanel.add(pbField, constr);
		atmPanel = areaPanel;
		return atmPanel;
	}

	/**
	 * Lays out a three-row grid with labels in columns 0 and 2 and fields in columns 1 and 3. One
	 * constraints object is reused, so each gridx value stays in force until the next assignment.
	 */
	private JPanel createKolPanel() {
		final GridBagLayout layout = new GridBagLayout();
		// Six columns at a minimum of 80 pixels, although only four are filled.
		layout.columnWidths  = new int[] { 80, 80, 80, 80, 80,80};
		final JPanel areaPanel = new JPanel(layout);
		areaPanel.setBorder(BorderFactory.createTitledBorder("Параметры коллектора паровой завесы"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Давление пара, Па (p<sup>1</sup>)</html>"), constr);
		constr.gridy = 1;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Удельный объем пара, м<sub>3</sub>/кг (V<sup>1</sup>)</html>"), constr);
		constr.gridy = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота верхней кромки ограждения над коллектором, м (h)</html>"), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 0;
		constr.gridx = 1;
		areaPanel.add(getp1Field(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		areaPanel.add(getV1Field(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		areaPanel.add(gethField(), constr);
		constr.gridy = 0;
		constr.gridx = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота защищаемой зоны коллектора, м (H)</html>"), constr);
		constr.gridy = 1;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Периметр защищаемой зоны коллектора, м (P)</html>"), constr);
		constr.gridy = 2;
		constr.anchor = GridBagConstraints.WEST;
		areaPanel.add(new JLabel("<html>Высота опоры коллектора, м (h<sub>0</sub>)</html>"), constr);
		constr.gridx = 3;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 0;
		areaPanel.add(getHField(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		areaPanel.add(getPField(), constr);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 2;
		areaPanel.add(geth0Field(), constr);
		kolPanel = areaPanel;
		return kolPanel;
	}
	/**
	 * Input fields are created lazily through the inherited createNumericField, while result
	 * fields come from resultField.
	 */
	private NumericField geth0Field() {
		if(h0Field == null){
			h0Field = createNumericField(6,3);
		}
		return h0Field;
	}

	private NumericField getPField() {
		if(PField == null){
			PField = createNumericField(6,3);
		}
		return PField;
	}
	private NumericField getHField() {
		if(HField == null){
			HField = createNumericField(6,3);
		}
		return HField;
	}
	private NumericField gethField() {
		if(hField == null){
			hField = createNumericField(6,3);
		}
		return hField;
	}
	private NumericField getV1Field() {
		if(V1Field == null){
			V1Field = createNumericField(6,3);
		}
		return V1Field;
	}

	private NumericField getp1Field() {
		if(p1Field == null){
			p1Field = createNumericField(10,3); // давление в Па: до 7 цифр целой части
		}
		return p1Field;
	}

	/**
	 * Each label sits in column 0 and its read-only field in column 1 on row i. A weighted empty
	 * label in the row below takes the spare space and keeps the rows packed at the top.
	 */
	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel(new GridBagLayout());
			resultPanel.setBorder(BorderFactory.createTitledBorder("Результаты расчета"));
			String[] labels = { "Расстояние от коллектора до защищаемой зоны, м (X)", "Длина коллектора, м (L<sub>кол</sub>)",
					"Шаг отверстий коллектора, м (l)", "Число отверстий коллектора (n)",
					"Плотность потока пара из отверстий, кг/(м<sup>2</sup>·с) (ρ<sub>0</sub>w<sub>0</sub>)",
					"Высота ограждения, м (h<sub>огр</sub>)", "Расстояние от коллектора до ограждения, м (X<sub>1</sub>)",
					"Длина ограждения, м (L<sub>огр</sub>)" };
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.insets = new Insets(2, 4, 2, 4);
			for (int i = 0; i < labels.length; i++) {
				constr.gridy = i;
				constr.gridx = 0;
				resultPanel.add(new JLabel("<html>" + labels[i] + "</html>"), constr);
				constr.gridx = 1;
				resultFields[i] = resultField();
				resultPanel.add(resultFields[i], constr);
			}
			// заполнитель оставшегося места
			constr.gridy = labels.length;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			resultPanel.add(new JLabel(), constr);
		}
		return resultPanel;
	}

	/**
	 * The same (10, 3) construction as p1Field, but not editable.
	 */
	private NumericField resultField() {
		NumericField field = new NumericField(10, 3);
		field.setEditable(false);
		return field;
	}

	/** Значение -1 - не задано: поле пустое. */
	private static void show(NumericField field, double value) {
		// Only an exact -1 is blanked; any other value, negative ones included, is displayed.
		if (value == -1)
			field.setText("");
		else
			field.setValue(value);
	}

	/**
	 * Copies the six stored inputs into their fields and then refreshes the derived results.
	 */
	private void updateFields(){
		SteamVeilCalc calc = getCalc();
		show(getp1Field(), calc.getP1());
		show(getV1Field(), calc.getV1());
		show(gethField(), calc.geth());
		show(getHField(), calc.getH());
		show(getPField(), calc.getP());
		show(geth0Field(), calc.geth0());
		updateCalcFields();
	}

	/** Результаты - когда заданы все шесть параметров коллектора. */
	private void updateCalcFields() {
		SteamVeilCalc c = getCalc();
		boolean ready = c.getP1() != -1 && c.getV1() != -1 && c.geth() != -1 && c.getH() != -1 && c.getP() != -1
				&& c.geth0() != -1;
		// All eight results are computed even when inputs are unset. These getters only do double
		// arithmetic, so -1 inputs yield meaningless, NaN or infinite values but no exception, and
		// ready then discards them.
		double[] values = { c.getX(), c.getLkol(), c.getl(), c.getn(), c.getro0W0(), c.gethogr(), c.getX1(), c.Lorg() };
		for (int i = 0; i < values.length; i++)
			show(resultFields[i], ready ? values[i] : -1);
		// Pb is shown directly and not through show, so it is never blanked; by default it reads
		// 101325.
		pbField.setValue(c.getPb());
	}

	/** Введенное значение передается в расчет; пустое или некорректное - не задано. */
	@Override
	protected void changeField(JTextComponent source) {
		// Blank text and any text whose parsing throws both become -1, so clearing p1Field unsets
		// P1 and blanks all results.
		double value = -1;
		try {
			if (source.getText().trim().length() > 0)
				value = Utilities.parseDouble(source.getText());
		} catch (Exception exc) {
			// некорректный ввод - значение не задано
		}
		SteamVeilCalc calc = getCalc();
		// The old value is read before the setter runs so that re-entering the same number neither
		// recomputes nor marks the panel dirty.
		double old;
		if (source == p1Field) {
			old = calc.getP1();
			calc.setP1(value);
		} else if (source == V1Field) {
			old = calc.getV1();
			calc.setV1(value);
		} else if (source == hField) {
			old = calc.geth();
			calc.seth(value);
		} else if (source == HField) {
			old = calc.getH();
			calc.setH(value);
		} else if (source == PField) {
			old = calc.getP();
			calc.setP(value);
		} else if (source == h0Field) {
			old = calc.geth0();
			calc.seth0(value);
		} else
			return;
		if (old != value) {
			updateCalcFields();
			setDirty();
		}
	}

	@Override
	public void printReport() throws LoadReportException {
		// The wait cursor is set before loading, and the finally block restores it even when the
		// report throws LoadReportException.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// шаблон
			java.net.URL url = getClass().getResource("/weldalin/firesafety/template/fire_steamveil.jdbr");
			// переменные
			HashMap<Object, Object> vars = new HashMap<Object, Object>();
			// userName is added only when a user is present; single-task views pass null here.
			if (getNatureUser() != null) {
				vars.put("userName", getNatureUser().getName());
			}
			vars.put("calc", getCalc());
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a Frame the report opens non-modally. For a dialog ancestor, or null when the
			// panel is not in a window, it opens modally with that owner.
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, new ArrayList<ReportDataSet>(), vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, new ArrayList<ReportDataSet>(), vars, true);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public void actionPerformed(ActionEvent e) {
		
	}
}
