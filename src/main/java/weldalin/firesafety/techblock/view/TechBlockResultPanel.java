/*
 * Read-only panel that shows the results of a calculation: the total mass m and the potential Q_В,
 * each with its formula, followed by a sentence giving the block's category. The constructor
 * builds the layout once and puts it in a scroll pane. Later, updateFields reads mass, Q_В and
 * category from the calculation and writes them into the fields and into the placeholders of the
 * result sentence.
 */
package weldalin.firesafety.techblock.view;

import weldalin.ecosafe.failure.CalcHead;

import and.swing.JFormulaPanel;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Панель результатов расчета.
 *
 */
public class TechBlockResultPanel extends FormulPanel {
	/** Поле для масс ГГ. */
	private NumericField mField;
	/** Поле для Qв. */
	private NumericField qbField;
	/** Панель с результатом определения категорий. */
	private JFormulaPanel resPanel;

	/**
	 * Конструктор.
	 * @param calc результаты расчета.
	 */
	public TechBlockResultPanel(CalcHead calc) {
		// The single-argument form always builds a non-editable panel.
		this(calc, false);
	}

	/**
	 * Конструктор.
	 * @param calc результаты расчета.
	 * @param editable true для возможности редактирования.
	 */
	public TechBlockResultPanel(CalcHead calc, boolean editable) {
		super(calc, editable);
		setLayout(new BorderLayout());
		// Building the panel here also creates resPanel, which updateCalcFields writes to, so no
		// update can succeed before construction finishes.
		JScrollPane scrollPane = new JScrollPane(getPanel());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Создает панель для вывода результатов.
	 * @return панель для вывода результатов.
	 */
	private JPanel getPanel() {
		GridBagLayout layout = new GridBagLayout();
		// Four fixed column widths: formula, description, value, and spare space.
		layout.columnWidths = new int[] { 40, 200, 80, 100 };
		JPanel panel = new JPanel(layout);
		int y = 0;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{m}", " - Общая масса горючих паров (газов) взрывоопасного парогазового облака, приведенная к единой удельной энергии сгорания" }),
				getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[] {"~14-\\mathbf{m=\\frac{E}{4,6\u00B710^4}", ", кг"}),
				getConstr(0, 0, y, 1, 1));
		panel.add(getMField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[] {"Относительный энергетический потенциал взрывоопасности", "~14-\\mathbf{Q_В}" }),
				getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[] {"~14-\\mathbf{Q_В=\\frac{1}{16,534}\\sqrt[3]E", " "}),
				getConstr(0, 0, y, 1, 1));
		panel.add(getQbField(), getConstr(1, 2, y, 1, 1));
		y++;
		//Пустая строка
		panel.add(new JLabel(" "), getConstr(0, 0, y, 1, 1));
		y++;
		//Результат
		resPanel = new JFormulaPanel(new String[]{" при ", " 1 ", " и ", " 2 ", " технологический блок относится к ", " 6 ", " категории"});
		panel.add(resPanel, getConstr(0, 0, y, 4, 1));
		y++;
		//Пустая строка
		panel.add(new JLabel(), getConstr(3, 0, y, 4, 1));
		return panel;
	}

	/**
	 * Создает поле для массы m.
	 * @return поле для массы m.
	 */
	private NumericField getMField() {
		// Created lazily, so every later call returns the same field and getPanel and
		// updateCalcFields share it.
		if (mField == null) {
			mField = createNumericField(6, 0);
			mField.setEditable(false);
			mField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
		}
		return mField;
	}

	/**
	 * Создает поле для Qв.
	 * @return поле для Qв.
	 */
	private NumericField getQbField() {
		if (qbField == null) {
			qbField = createNumericField(6, 0);
			qbField.setEditable(false);
			qbField.setToolTipText("Удельная теплота парообразования горючей жидкости, Дж/кмоль");
		}
		return qbField;
	}

	@Override
	public void updateFields() {
		// Both the public and the protected update paths run the same refresh.
		updateCalcFields();
	}

	@Override
	protected void updateCalcFields() {
		// Appending an empty string turns the numeric result into its text form for the field.
		getMField().setText(getCalc().getMass() + "");
		getQbField().setText(getCalc().getQv() + "");
		// Only categories 1, 2 and 3 change the sentence. For any other value the labels from the
		// previous update remain, or the initial placeholders if there was none. For example,
		// category 2 fills in "37 > Q_В > 27", "5000 > m > 2000" and "II".
		if (getCalc().getCategory() == 1) {
			resPanel.updateLabel(1, "~14-Q_В > 37");
			resPanel.updateLabel(3, "~14-m > 5000");
			resPanel.updateLabel(5, "~14-\\mathbf{I}");
		}
		if (getCalc().getCategory() == 2) {
			resPanel.updateLabel(1, "~14-37 > Q_В > 27");
			resPanel.updateLabel(3, "~14-5000 > m > 2000");
			resPanel.updateLabel(5, "~14-\\mathbf{II}");
		}
		if (getCalc().getCategory() == 3) {
			resPanel.updateLabel(1, "~14-Q_В < 27");
			resPanel.updateLabel(3, "~14-m < 2000");
			resPanel.updateLabel(5, "~14-\\mathbf{III}");
		}
	}
}
