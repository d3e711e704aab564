/*
 * Shows the inputs, formulas and results for the combustion energy of vapour formed from a liquid
 * spilled on a solid surface and heated by its surroundings, set out as formula rows in a
 * four-column grid. All data lives in the TechBlockCalc returned by getCalc(). Edited text reaches
 * changeField, which parses it, stores it in the calc and calls recalc(). The two combo boxes
 * write their value when their popup closes. updateFields copies every stored value into the
 * widgets and then calls updateCalcFields, which refreshes only the derived results and the Pn
 * controls.
 */
package weldalin.firesafety.techblock.view;

import weldalin.ecosafe.failure.CalcHead;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.TechBlockCalc;

import and.swing.JFormulaPanel;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Панель расчета энергии сгорания ПГФ, образующейся из пролитой на твердую поверхность ЛВЖ
 * за счет теплоотдачи от окружающей среды.
 */
public class Ej4Panel extends FormulPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Speed and temperature choices come from fixed string lists. The value is written to the calc
	 * when the popup closes, not on each selection change.
	 */
	private JComboBox airSpeedField;
	private JComboBox airTempField;


	/**
	 * Input fields are created by their lazy getters during the constructor. changeField tells
	 * them apart by reference (src == fhField), so these references must be the same objects that
	 * were added to the panel.
	 */
	private NumericField fhField;
	private NumericField fjField;
	private NumericField timecField;
	private NumericField tempHField;
	private NumericField chField;
	private NumericField rohField;
	private NumericField lambdaField;
	private NumericField tempGasField;
	/**
	 * Filled from the selected GasPhase in updateFields and not editable here.
	 */
	private NumericField molField;
	private NumericField qPgfField;
	/**
	 * Поле расчета Ej4, кДж
	 */
	private JTextField ej4Field;


	/**
	 * Поле расчета R kDj/kg Удельная теплота парообразования горючей жидкости
	 */
	private NumericField rField;
	/**
	 * Поле расчета Tkev, °K
	 * Температура кипения ЖФ при атмосферном давлении
	 */
	private NumericField tempBoilField;
	/**
	 * Поле расчета nu - безразмерный коэффициент ,
	 */
	private JTextField nuField;
	/**
	 * Поле расчета eps - коэффициент тепловой активности поверхности ,
	 */
	private JTextField eField;
	/**
	 * Поле расчета G4 kg масса жидкой фазы, испарившейся за счет теплоприхода от твердой поверхности
	 */
	private JTextField g4Field;
	/**
	 * Поле расчета G5 kg масса жидкой фазы, испарившейся за счет теплопередачи от окружающего воздуха к пролитой жидкости,
	 */
	private JTextField g5Field;
	/**
	 * Поле расчета Pn - давление насыщенного пара при расчетной температуре, МПа
	 */
	private JTextField pnField;
	/**
	 * Поле расчета Mi - интенсивность испарения
	 */
	private JTextField miField;
	/**
	 * Поле расчета Sum G kg суммарная масса жидкой фазы, испарившейся за счет теплоприхода из окружающей среды
	 */
	private JTextField sumg45Field;
	/**
	 * Поле расчета R0 J/(kg*K) индивидуальная газовая постоянная
	 */
	private JTextField r0Field;
	/**
	 * When selected, the calc computes saturated vapour pressure and pnField is read-only; when
	 * cleared, the user types Pn.
	 */
	private JCheckBox pnCalcBox;
	private JButton normLinkButton;
	private FireBaseAction normLinkAction;
	/**
	 * Passed to the norm-link action, so the button's clicks reach the owner of this panel.
	 */
	private ActionListener parentListener;

	/**
	 * parentListener must be assigned before the layout code runs, because getNormLinkButton
	 * builds its action from it. Each formula row takes the current row index and then increments
	 * it, so inserting or moving a row needs its own row++ to keep later rows from overlapping.
	 */
	public Ej4Panel(CalcHead calc, boolean a_editable, ActionListener l) {
		super(calc, a_editable);
		parentListener = l;
		GridBagLayout gbl = new GridBagLayout();
		// Four columns: the "где" label, the formula with its description, the value field, and an
		// extra control (only the Pn checkbox uses it).
		gbl.columnWidths = new int[]{40, 200, 80, 100};
		setLayout(gbl);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		int row = 0;
		// The heading row gets a span of 4, the same as the filler label below that spans
		// gridwidth 4.
		add(new JFormulaPanel(new String[]{"~14-\\mathbf{E\"_4}", " - энергия сгорания ПГФ, образующейся из пролитой на твердую поверхность ЖФ за счет теплоотдачи от окружающей среды, кДж:"}), getConstr(0, 0, row, 4, 1));
		row++;

		// The main formula takes the first two columns, and the norm-link button goes in column 2
		// of the same row.
		add(new JFormulaPanel(new String[]{"   ", "~14-\\mathbf{E\"_4=G\"_{\\Sigma}q'}"}), getConstr(0, 0, row, 2, 1));
		GridBagConstraints c = getConstr(2, 2, row, 1, 1);
		// WEST keeps the button at the left edge of its cell instead of letting it float inside
		// the cell.
		c.anchor=GridBagConstraints.WEST;
		add(getNormLinkButton(), c);

		row++;

		// "где" appears only on the first row of a block of symbol definitions; later rows leave
		// column 0 empty.
		add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, row, 1, 1));
		add(new JFormulaPanel(new String[]{"~14-\\mathbf{q'}", " - удельная теплота сгорания ПГФ, кДж/кг"}), getConstr(0, 1, row, 1, 1));
		add(getQPgfField(), getConstr(1, 2, row, 1, 1));
		row++;


		// Section headings span all four columns and have no value field.
		add(new JFormulaPanel(new String[]{"Суммарная масса ЖФ, испарившейся за счет теплопритока из окружающей среды рассчитывается по формуле:  ", "~14-\\mathbf{G\"_{\\Sigma}=G\"_4+G\"_5}"}), getConstr(0, 0, row, 4, 1));
		row++;

		add(new JFormulaPanel(new String[]{"Масса ЖФ, испарившейся за счет теплопритока от твердой поверхности рассчитывается по формуле: ", "~14-\\mathbf{G\"_4=2\\frac{T_0-T_k}{r}\\frac{\\sigma}{\\sqrt{\\pi}}F_n\\sqrt{\\tau_и}}"}), getConstr(0, 0, row, 4, 1));
		row++;

		add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, row, 1, 1));
		add(new JFormulaPanel(new String[]{"~14-\\mathbf{T_0}", " - температура твердой поверхности, \u00b0\u041a"}), getConstr(0, 1, row, 1, 1));
		add(getTempHField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{T_k}", " - температура кипения ЖФ при атмосферном давлении, \u00b0K"}), getConstr(0, 1, row, 1, 1));
		add(getTempBoilField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{r}", " - удельная теплота парообразования горючей жидкости, кДж/кг"}), getConstr(0, 1, row, 1, 1));
		add(getRField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{F_П}", " - площадь контакта жидкости с твердой поверхностью розлива, м²"}), getConstr(0, 1, row, 1, 1));
		add(getFhField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\tau_и}", " - время контакта жидкости с поверхностью пролива, принимаемое в расчет, с"}), getConstr(0, 1, row, 1, 1));
		add(getTimecField(), getConstr(1, 2, row, 1, 1));
		row++;

		// σ is computed from c, ρ and λ by the calc, so its field is a read-only text field rather
		// than a NumericField.
		add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\sigma}", " - коэффициент тепловой активности поверхности"}), getConstr(0, 1, row, 1, 1));
		add(getEpsilonField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{c}", " - удельная теплоемкость материала твердой поверхности, кДж/(кг * \u00b0\u041a)"}), getConstr(0, 1, row, 1, 1));
		add(getChField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\rho}", " - плотность материала твердой поверхности, кг/м³"}), getConstr(0, 1, row, 1, 1));
		add(getRohField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\lambda}", " - коэффициент теплопроводности твердой поверхности"}), getConstr(0, 1, row, 1, 1));
		add(getLambdaField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_4}", " - масса ЖФ, испарившейся за счет теплопритока от твердой поверхности, кг"}), getConstr(0, 1, row, 1, 1));
		add(getG4Field(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{F_и}", " - площадь поверхности зеркала жидкости, м²"}), getConstr(0, 1, row, 1, 1));
		add(getFjField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{U}", " - скорость воздушного потока над зеркалом испарения, м/с"}), getConstr(0, 1, row, 1, 1));
		add(getAirSpeedField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{t_в}", " - температура воздуха в помещении, \u00b0\u0421"}), getConstr(0, 1, row, 1, 1));
		add(getAirTempField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{T}", " - абсолютная температура среды ПГФ или ЖФ, \u00b0\u041a"}), getConstr(0, 1, row, 1, 1));
		add(getTempGasField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{M}", " - молекулярная масса"}), getConstr(0, 1, row, 1, 1));
		add(getMolField(), getConstr(1, 2, row, 1, 1));
		row++;

		// The Pn row is the only row with a control in the fourth column: the checkbox that
		// switches between typed and computed pressure.
		add(new JFormulaPanel(new String[]{"~14-\\mathbf{P_н}", " - давление насыщенного пара при расчетной температуре, МПа"}), getConstr(0, 1, row, 1, 1));
		add(getPnField(), getConstr(1, 2, row, 1, 1));
		add(getPnCalcBox(), getConstr(2, 3, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{R_0}", " - индивидуальная газовая постоянная"}), getConstr(0, 1, row, 1, 1));
		add(getR0Field(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\eta}", " - безразмерный коэффициент"}), getConstr(0, 1, row, 1, 1));
		add(getNuField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{m}", " - интенсивность испарения, кг/(с· м²)"}), getConstr(0, 1, row, 1, 1));
		add(getMiField(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_5}", " - масса ЖФ, испарившейся за счет теплопередачи от окружающего воздуха к пролитой жидкости, кг"}), getConstr(0, 1, row, 1, 1));
		add(getG5Field(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_{\\Sigma}}", " - суммарная масса ЖФ, испарившейся за счет теплопритока из окружающей среды, кг"}), getConstr(0, 1, row, 1, 1));
		add(getSumG45Field(), getConstr(1, 2, row, 1, 1));
		row++;

		add(new JFormulaPanel(new String[]{"~14-\\mathbf{E\"_4}", " - энергия сгорания ПГФ, кДж"}), getConstr(0, 1, row, 1, 1));
		add(getEj4Field(), getConstr(1, 2, row, 1, 1));
		row++;


		// This empty label takes all spare width and height (weights 1) at a row below every other
		// row. That keeps the rows packed at the top-left instead of centred. It takes the next
		// free row, so it always stays below the rows added above it.
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1;
		constraint.weighty = 1;
		constraint.gridy = row;
		constraint.gridwidth = 4;
		add(new JLabel(), constraint);
	}

	/**
	 * Created once and reused. Its label is empty because the action's caption is set to "".
	 */
	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			// Uses parentListener, which is why the constructor stores that listener before adding
			// the button.
			normLinkAction = new FireBaseAction("norm_link", parentListener, "norm_link_Ej4");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}


	/**
	 * Возвращается контрол ввода поля r
	 */
	private NumericField getRField() {
		if (rField == null) {
			rField = createNumericField(6, 0);
			// Read-only because updateFields fills it from the selected GasPhase component.
			rField.setEditable(false);
			rField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
		}
		return rField;

	}

	/**
	 * Heat of combustion of the vapour phase, also filled from GasPhase and not editable.
	 */
	private NumericField getQPgfField() {
		if (qPgfField == null) {
			qPgfField = createNumericField(6, 0);
			qPgfField.setEditable(false);
			qPgfField.setToolTipText("Удельная теплота сгорания газовой фазы, кДж/кг");
		}
		return qPgfField;
	}


	/**
	 * Возвращается контрол ввода поля fh
	 */
	private NumericField getFhField() {
		if (fhField == null) {
			// A field read as a double in changeField. An unparseable entry is stored as 0.
			fhField = createNumericField(8, 1);
			fhField.setToolTipText("Площадь контакта жидкости с твердой поверхностью розлива, м³");
		}
		return fhField;
	}

	/**
	 * Возвращается контрол ввода поля fj
	 */
	private NumericField getFjField() {
		if (fjField == null) {
			fjField = createNumericField(8, 1);
			fjField.setToolTipText("Площадь поверхности зеркала жидкости, м³");
		}
		return fjField;
	}

	/**
	 * Возвращается контрол ввода поля time
	 */
	private NumericField getTimecField() {
		if (timecField == null) {
			// Read as an int in changeField through Utilities.parseInt.
			timecField = createNumericField(6, 0);
			timecField.setToolTipText("Время контакта жидкости с поверхностью пролива, принимаемое в расчет, с");
		}
		return timecField;
	}

	/**
	 * Возвращается контрол ввода поля temp
	 */
	private NumericField getTempGasField() {
		if (tempGasField == null) {
			// Read with Integer.parseInt in changeField, so text with a decimal point such as
			// "293.5" fails to parse and is stored as 0.
			tempGasField = createNumericField(3, 0);
			tempGasField.setToolTipText("Абсолютная температура среды ПГФ или ЖФ, \u00b0\u041a");
		}
		return tempGasField;
	}

	private NumericField getMolField() {
		if (molField == null) {
			// Read-only molecular mass taken from GasPhase. A value of 0 or less is shown as an
			// empty field.
			molField = createNumericField(15, 9);
			molField.setToolTipText("Молекулярная масса");
			molField.setEditable(false);
		}
		return molField;
	}


	/**
	 * Возвращается контрол ввода поля tempH
	 */
	private NumericField getTempHField() {
		if (tempHField == null) {
			// Parsed with Integer.parseInt like the gas temperature, so only whole kelvins are
			// accepted; anything else becomes 0.
			tempHField = createNumericField(3, 0);
			tempHField.setToolTipText("Температура твердой поверхности, \u00b0\u041a");
		}
		return tempHField;
	}

	/**
	 * Возвращается контрол ввода поля Tkev
	 */
	private NumericField getTempBoilField() {
		if (tempBoilField == null) {
			tempBoilField = createNumericField(3, 0);
			// Boiling point comes from GasPhase. changeField writes any change back into that
			// component, not into the calc itself.
			tempBoilField.setEditable(false);
			tempBoilField.setToolTipText("Температура кипения ЖФ при атмосферном давлении, \u00b0K");
		}
		return tempBoilField;
	}

	/**
	 * Возвращается контрол ввода поля Ch
	 */
	private NumericField getChField() {
		if (chField == null) {
			// Parsed as a double in changeField. An empty or invalid entry becomes 0.
			chField = createNumericField(9, 3);
			chField.setToolTipText("Удельная теплоемкость материала твердой поверхности, кДж/(кг * \u00b0\u041a)");
		}
		return chField;
	}

	private NumericField getRohField() {
		if (rohField == null) {
			rohField = createNumericField(6, 3);
			rohField.setToolTipText("Плотность материала твердой поверхности, кг/м³");
		}
		return rohField;
	}

	private NumericField getLambdaField() {
		if (lambdaField == null) {
			lambdaField = createNumericField(6, 3);
			lambdaField.setToolTipText("Коэффициент теплопроводности твердой поверхности");
		}
		return lambdaField;
	}

	/**
	 * Items are plain strings. updateFields selects one by comparing it with the calc's speed
	 * turned to text, so a stored 0.5 selects "0.5" only because Double's string form matches the
	 * item exactly.
	 */
	private JComboBox getAirSpeedField() {
		if (airSpeedField == null) {
			airSpeedField = new JComboBox();
			airSpeedField.addItem("0");
			airSpeedField.addItem("0.1");
			airSpeedField.addItem("0.2");
			airSpeedField.addItem("0.5");
			airSpeedField.addItem("1.0");

			airSpeedField.setToolTipText("Скорость воздушного потока над зеркалом испарения, м/с");
			airSpeedField.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				// Runs whenever the popup closes. It parses the shown item, for example "0.5"
				// gives setAirSpeed(0.5), and recalculates even if the value has not changed.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getCalc().setAirSpeed(Utilities.parseDouble(airSpeedField.getSelectedItem().toString()));
					recalc();
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});

		}
		return airSpeedField;
	}


	/**
	 * Temperatures are whole degrees Celsius, so the items parse with Integer.parseInt.
	 * updateFields selects the item whose text equals the stored int, for example 20 selects "20".
	 */
	private JComboBox getAirTempField() {
		if (airTempField == null) {
			airTempField = new JComboBox();
			airTempField.addItem("10");
			airTempField.addItem("15");
			airTempField.addItem("20");
			airTempField.addItem("30");
			airTempField.addItem("35");
			airTempField.setToolTipText("Температура воздуха в помещении, \u00b0\u0421");
			airTempField.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Closing the popup stores the selected temperature, for example "30" gives
					// setAirTemp(30), then recalculates.
					getCalc().setAirTemp(Integer.parseInt(airTempField.getSelectedItem().toString()));
					recalc();
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return airTempField;
	}

	/**
	 * Возвращается контрол поля nu
	 */
	private JTextField getNuField() {
		// Output only. It shows the calc's η, or nothing when that value is 0 or less.
		if (nuField == null) {
			nuField = new JTextField();
			nuField.setToolTipText("Безразмерный коэффициент");
			nuField.setEditable(false);
		}
		return nuField;
	}

	/**
	 * Возвращается контрол поля epsilon
	 */
	private JTextField getEpsilonField() {
		if (eField == null) {
			eField = new JTextField();
			eField.setToolTipText("Коэффициент тепловой активности поверхности");
			eField.setEditable(false);
		}
		return eField;
	}

	/**
	 * Возвращается контрол ввода поля Pn
	 */
	private JTextField getPnField() {
		// The only editable text field among the results. It uses the panel's key and focus
		// listeners from getKeyListener/getFocusListener, and its edits are handled by the pnField
		// branch of changeField.
		if (pnField == null) {
			pnField = new JTextField();
			pnField.setToolTipText("Давление насыщенного пара при расчетной температуре, МПа");
			pnField.addKeyListener(getKeyListener());
			pnField.addFocusListener(getFocusListener());
		}
		return pnField;
	}

	/**
	 * Возвращается флажок расчета давления насыщенного пара
	 */
	private JCheckBox getPnCalcBox() {
		if (pnCalcBox == null) {
			pnCalcBox = new JCheckBox("Рассчитать");
			pnCalcBox.addActionListener(new ActionListener() {
				// The flag is inverted: a checked box means the pressure is not editable. The
				// field's editability is then read back from the calc, so the calc stays the
				// single source of truth, and recalc refreshes the computed Pn.
				public void actionPerformed(ActionEvent e) {
					getCalc().setPnpEditable(!pnCalcBox.isSelected());
					getPnField().setEditable(getCalc().isPnpEditable());
					recalc();
				}
			});
		}
		return pnCalcBox;
	}

	/**
	 * Возвращается контрол поля r0
	 */
	private JTextField getR0Field() {
		if (r0Field == null) {
			r0Field = new JTextField();
			r0Field.setToolTipText("Индивидуальная газовая постоянная");
			r0Field.setEditable(false);
		}
		return r0Field;
	}


	/**
	 * Возвращается контрол поля Mi
	 */
	private JTextField getMiField() {
		// Evaporation rate m, shown only when positive.
		if (miField == null) {
			miField = new JTextField();
			miField.setToolTipText("Интенсивность испарения, кг/(с· м²)");
			miField.setEditable(false);
		}
		return miField;
	}

	/**
	 * Возвращается контрол поля G4
	 */
	private JTextField getG4Field() {
		// G4 is the only result rounded before display, to 3 decimals in updateCalcFields.
		if (g4Field == null) {
			g4Field = new JTextField();
			g4Field.setToolTipText("Масса ЖФ, испарившейся за счет теплопритока от твердой поверхности, кг");
			g4Field.setEditable(false);
		}
		return g4Field;
	}

	/**
	 * Возвращается контрол поля G5
	 */
	private JTextField getG5Field() {
		if (g5Field == null) {
			g5Field = new JTextField();
			g5Field.setToolTipText("Масса ЖФ, испарившейся за счет теплопередачи от окружающего воздуха к пролитой жидкости, кг");
			g5Field.setEditable(false);
		}
		return g5Field;
	}

	/**
	 * Возвращается контрол поля суммы G4 и G5
	 */
	private JTextField getSumG45Field() {
		// Shows G4 + G5 as computed by the calc. The panel does not add them itself.
		if (sumg45Field == null) {
			sumg45Field = new JTextField();
			sumg45Field.setToolTipText("Суммарная масса ЖФ, испарившейся за счет теплопритока из окружающей среды, кг");
			sumg45Field.setEditable(false);
		}
		return sumg45Field;
	}

	/**
	 * Возвращается контрол поля Ej4
	 */
	private JTextField getEj4Field() {
		// The final result E4 in kJ, shown only when greater than zero.
		if (ej4Field == null) {
			ej4Field = new JTextField();
			ej4Field.setToolTipText("Энергия сгорания ПГФ, образующейся из пролитой на твердую поверхность ЖФ за счет теплоотдачи от окружающей среды, кДж");
			ej4Field.setEditable(false);
		}
		return ej4Field;
	}


	/**
	 * Размещаются данные калькулятора на панели проекта
	 */
	public void updateFields() {
		// A value of 0 or less shows as an empty field rather than "0". For example, Fh 12.5 shows
		// "12.5", while an unset Fh of 0 leaves the field blank. Concatenating with "" uses Java's
		// default number text, so an int shows as "3" and a double as "3.0".
		getFhField().setText(getCalc().getFh() > 0 ? getCalc().getFh() + "" : "");
		getFjField().setText(getCalc().getFj() > 0 ? getCalc().getFj() + "" : "");
		getTimecField().setText(getCalc().getTimec() > 0 ? getCalc().getTimec() + "" : "");
		getTempGasField().setText(getCalc().getT() > 0 ? getCalc().getT() + "" : "");
		getTempHField().setText(getCalc().getTempH() > 0 ? getCalc().getTempH() + "" : "");
		getChField().setText(getCalc().getCh() > 0 ? getCalc().getCh() + "" : "");
		getRohField().setText(getCalc().getRoh() > 0 ? getCalc().getRoh() + "" : "");
		getLambdaField().setText(getCalc().getLambda() > 0 ? getCalc().getLambda() + "" : "");
		// setSelectedItem only selects when the text equals one of the items in the list.
		getAirSpeedField().setSelectedItem(getCalc().getAirSpeed() + "");
		getAirTempField().setSelectedItem(getCalc().getAirTemp() + "");

		// Substance data comes from the calc's GasPhase. When none is chosen, all four fields are
		// cleared so values from an earlier substance do not remain.
		GasPhase gf = getCalc().getComponent();
		if (gf != null) {
			// Unlike the other fields, qg, r and the boiling point are shown even when they are 0;
			// only the molecular mass is blanked when it is 0 or less.
			getQPgfField().setText(gf.getQg() + "");
			getRField().setText(gf.getR() + "");
			getTempBoilField().setText(gf.getTempBoil() + "");
			getMolField().setText(gf.getMol() > 0 ? gf.getMol() + "" : "");
		} else {
			getQPgfField().setText("");
			getRField().setText("");
			getTempBoilField().setText("");
			getMolField().setText("");
		}
		// Runs last so the derived results match the inputs just shown.
		updateCalcFields();
	}


	/**
	 * Refreshes only the computed values and the Pn controls, leaving the user's input fields
	 * untouched. Each result shows as empty when it is 0 or less.
	 */
	protected void updateCalcFields() {
		getEj4Field().setText(getCalc().getEj4() > 0 ? getCalc().getEj4() + "" : "");
		getNuField().setText(getCalc().getNu() > 0 ? getCalc().getNu() + "" : "");
		getR0Field().setText(getCalc().getR0() > 0 ? getCalc().getR0() + "" : "");
		getPnField().setText(getCalc().getPnp() > 0 ? getCalc().getPnp() + "" : "");
		// Pn's editability and the checkbox are set together from isPnpEditable, with the checkbox
		// as its inverse, so both match whatever the calc decided.
		getPnField().setEditable(getCalc().isPnpEditable());
		getPnCalcBox().setSelected(!getCalc().isPnpEditable());
		getMiField().setText(getCalc().getMi() > 0 ? getCalc().getMi() + "" : "");
		getEpsilonField().setText(getCalc().getEpsilon() > 0 ? getCalc().getEpsilon() + "" : "");
		// Rounded to 3 decimal places with Utilities.round; for example a G4 of 1.23456 shows as
		// "1.235". Other results show their full value.
		getG4Field().setText(getCalc().getGj4() > 0 ? Utilities.round(getCalc().getGj4(), 3) + "" : "");
		getG5Field().setText(getCalc().getGj5() > 0 ? getCalc().getGj5() + "" : "");
		getSumG45Field().setText(getCalc().getSumG45() > 0 ? getCalc().getSumG45() + "" : "");
	}


	/**
	 * Finds the edited field by reference and handles it in one branch. Each branch parses the
	 * text, falling back to 0 when parsing throws, and writes and recalculates only when the
	 * parsed value differs from the stored one. So clearing a field whose stored value is 12.5
	 * stores 0 and recalculates, while retyping the same value does nothing. A source that matches
	 * no branch is ignored.
	 */
	protected void changeField(JTextComponent src) {
		String ss = src.getText();
		TechBlockCalc c = getCalc();
		if (src == fhField) {
			double old = c.getFh();
			double d = 0;
			try {
				d = Double.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setFh(d);
				recalc();
			}
		} else if (src == fjField) {
			double old = c.getFj();
			double d = 0;
			try {
				d = Double.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setFj(d);
				recalc();
			}
		} else if (src == timecField) {
			// Exposure time is an int, read with Utilities.parseInt rather than Integer.parseInt
			// as the temperatures below are.
			int old = c.getTimec();
			int d = 0;
			try {
				d = Utilities.parseInt(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setTimec(d);
				recalc();
			}
		} else if (src == tempGasField) {
			int old = c.getT();
			int d = 0;
			try {
				d = Integer.parseInt(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setT(d);
				recalc();
			}
		} else if (src == tempHField) {
			int old = c.getTempH();
			int d = 0;
			try {
				d = Integer.parseInt(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setTempH(d);
				recalc();
			}
		} else if (src == chField) {
			double old = c.getCh();
			double d = 0;
			try {
				d = Double.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setCh(d);
				recalc();
			}
		} else if (src == rohField) {
			double old = c.getRoh();
			double d = 0;
			try {
				d = Double.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setRoh(d);
				recalc();
			}
		} else if (src == lambdaField) {
			double old = c.getLambda();
			double d = 0;
			try {
				d = Double.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setLambda(d);
				recalc();
			}
		} else if (src == rField) {
			// r and the boiling point belong to the shared GasPhase component, so the change is
			// written there. With no component selected, the typed text is neither stored nor
			// recalculated.
			if (c.getComponent() != null) {
				double old = c.getComponent().getR();
				double d = 0;
				try {
					d = Double.parseDouble(ss);
				} catch (Exception e) {
				}
				if (old != d) {
					c.getComponent().setR(d);
					recalc();
				}
			}
		} else if (src == tempBoilField) {
			if (c.getComponent() != null) {
				int old = c.getComponent().getTempBoil();
				int d = 0;
				try {
					d = Utilities.parseInt(ss);
				} catch (Exception e) {
				}
				if (old != d) {
					c.getComponent().setTempBoil(d);
					recalc();
				}

			}
		} else if (src == pnField) {
			// Reached only while the user can edit the pressure. It uses Utilities.parseDouble,
			// and a failure stores 0 as in the other branches.
			double old = c.getPnp();
			double d = 0;
			try {
				d = Utilities.parseDouble(ss);
			} catch (Exception e) {
			}
			if (old != d) {
				c.setPnp(d);
				recalc();
			}
		}
	}

}
