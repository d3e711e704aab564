/*
 * Builds the Swing form for E'_1, the sum of adiabatic expansion energy and combustion energy of
 * the gas phase held in a technological block: rendered formulas sit beside input fields and
 * read-only result fields. updateFields copies inputs from the TechBlockCalc and its GasPhase
 * component into the fields, then calls updateCalcFields to show the computed results. changeField
 * goes the other way: it parses an edited field into the calc or component and calls recalc only
 * when the value actually changed. Every field is created lazily by its getter, so the
 * constructor's layout calls are what first create them.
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
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Rows run down a four-column GridBagLayout; each formula row gets a caption in column 1 and its
 * value field in column 2.
 */
public class Eg1Panel extends FormulPanel{

	private static final long serialVersionUID = 1L;
	private NumericField qPgfField;
	private NumericField adiabatField;
	private NumericField pressureField;
	private NumericField amountPgfField;
	private JTextField aeField;
	private NumericField tempField;
	private NumericField roPgfField;
	private JTextField vgField;
	private JTextField tField;
	private JTextField rog0Field;
	private JTextField gg1Field;
	private JTextField eg1Field;
	private JButton normLinkButton;
	private FireBaseAction normLinkAction;
	/**
	 * Listener handed to the norm link action, so clicks on that button are reported to the owner
	 * of this panel.
	 */
	private ActionListener parentListener;
	
	public Eg1Panel(CalcHead calc, boolean editable, ActionListener listener) {
		super(calc, editable);
		// Must be assigned before getNormLinkButton runs further down, because getNormLinkAction
		// passes parentListener into the FireBaseAction at creation time; a later assignment would
		// never reach the action.
		parentListener = listener;
		GridBagLayout layout = new GridBagLayout();
		// Minimum column widths: column 0 holds the "где" prefixes, 1 the formula captions, 2 the
		// value fields and the norm link button, and 3 is only covered by rows spanning all four
		// columns.
		layout.columnWidths = new int[] { 40, 200, 80, 100 };
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		int y = 0;
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{E'_1}"," - сумма энергий адиабатического расширения А и сгорания ПГФ, находящейся в блоке, кДж:"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"   ","~14-\\mathbf{E'_1=G'_1q'+A}"}), getConstr(0, 0, y, 2, 1));
		// The norm link button shares the E'_1 formula row, placed in the value column and pinned
		// to its left edge.
		GridBagConstraints c = getConstr(2, 2, y, 1, 1);
		c.anchor = GridBagConstraints.WEST;
		add(getNormLinkButton(), c);
		
		y++;
		
		add(new JFormulaPanel(new String[] {"где, "}), getConstr(0, 0, y, 1, 1));
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{q'}"," - удельная теплота сгорания ПГФ, кДж/кг"}),	getConstr(0, 1, y, 1, 1));
		add(getQPgfField(), getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"Энергия адиабатического расширения рассчитывается по формуле: ","~14-\\mathbf{A=\\frac{1}{k-1}PV\'\\bigg[1-\\bigg(\\frac{P_0}{P}\\bigg)^{\\frac{k-1}{k}}\\bigg]}"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"где, ","~14-\\mathbf{k}"," - показатель адиабаты"}), getConstr(0, 0, y, 2, 1));
		add(getAdiabatField(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{P}"," - давление в блоке, МПа"}), getConstr(0, 1, y, 1, 1));
		add(getPressureField(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{P_0}"," - атмосферное давление, МПа"}), getConstr(0, 1, y, 1, 1));
		// Atmospheric pressure P0 is shown as a fixed 0.1 MPa; this field has no member and is not
		// read back into the calc.
		JTextField p0Field = new JTextField();
		p0Field.setEditable(false);
		p0Field.setText("0.1");
		add(p0Field,	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{V'}"," - объем ПГФ, м³"}), getConstr(0, 1, y, 1, 1));
		add(getAmountPgfField(), getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{A}",", кДж"}), getConstr(0, 1, y, 1, 1));
		add(getAeField(),	getConstr(1, 2, y, 1, 1));
		y++;

        add(new JFormulaPanel(new String[] {"Масса ПГФ в блоке рассчитывается по формуле: ","~14-\\mathbf{G'_1=V'_0\\rho'_0}"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JLabel("где, "), getConstr(0, 0, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"Объем ПГФ приведенный к нормальным условиям рассчитывается по формуле: ","~14-\\mathbf{V'_0=\\frac{P}{P_0}\\frac{V'}{T_1}T}"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"Абсолютная температура среды рассчитывается по формуле: ","~14-\\mathbf{T=T_1\\bigg(\\frac{P_0}{P}\\bigg)^{\\frac{k-1}{k}}}"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"Плотность приведенная к нормальным условиям рассчитывается по формуле: ","~14-\\mathbf{\\rho'_0=\\rho\\bigg(\\frac{P_0}{P}\\bigg)^{\\frac{1}{k}}}"}), getConstr(0, 0, y, 4, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"где, "}), getConstr(0, 0, y, 1, 1));
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{T_1}"," - температура в блоке, °K"}), getConstr(0, 1, y, 1, 1));
		add(getTempField(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\rho}"," - плотность ПГФ при нормальных условиях, кг/м³"}), getConstr(0, 1, y, 1, 1));
		add(getRoPgfField(),	getConstr(1, 2, y, 1, 1));
		y++;

		add(new JFormulaPanel(new String[] {"~14-\\mathbf{V'_0}",", м³"}), getConstr(0, 1, y, 1, 1));
		add(getVgField(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{T}",", °K"}), getConstr(0, 1, y, 1, 1));
		add(getTField(), 	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\rho\'}",", кг/м³"}), getConstr(0, 1, y, 1, 1));
		add(getRog0Field(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{G\'_1}",", кг"}), getConstr(0, 1, y, 1, 1));
		add(getGg1Field(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		add(new JFormulaPanel(new String[] {"~14-\\mathbf{E\'_1}",", кДж"}), getConstr(0, 1, y, 1, 1));
		add(getEg1Field(),	getConstr(1, 2, y, 1, 1));
		y++;
		
		// Invisible filler with weight 1 in both directions takes up all spare space, keeping the
		// rows packed at the top left. Its gridy of 21 is the row after the last field row:
		// counting from y = 0, the E'_1 result sits on row 20. Adding rows above means raising
		// this literal.
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1;
		constraint.weighty = 1;
		constraint.gridy = 21;
		constraint.gridwidth = 4;
		add(new JLabel(), constraint);
	}
	
	/**
	 * Heat of combustion comes from the GasPhase component in updateFields, so the field is
	 * read-only and changeField has no branch for it.
	 */
	private NumericField getQPgfField() {
		if (qPgfField == null) {
			qPgfField = createNumericField(6, 0);
			qPgfField.setEditable(false);
			qPgfField.setToolTipText("Удельная теплота сгорания газовой фазы, кДж/кг");
		}
		return qPgfField;
	}

	private JButton getNormLinkButton() {
		if (normLinkButton == null) {			
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}
	
	/**
	 * Created once and cached; the caption is blanked, so the button shows no text label.
	 */
	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			normLinkAction = new FireBaseAction("norm_link", parentListener, "norm_link_Eg1");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	private NumericField getAdiabatField() {
		if (adiabatField == null) {
			adiabatField = createNumericField(5, 3);
			adiabatField.setEditable(false);
		}
		return adiabatField;
	}

	/**
	 * Editable input; changeField writes edits to calc.setP.
	 */
	private NumericField getPressureField() {
		if (pressureField == null) {
			pressureField = createNumericField(5, 2);
			pressureField.setToolTipText("Регламентированное абсолютное давление в блоке, МПа");
		}
		return pressureField;
	}

	/**
	 * Editable input for the gas phase volume V'; changeField writes edits to calc.setVg.
	 */
	private NumericField getAmountPgfField() {
		if (amountPgfField == null) {
			amountPgfField = createNumericField(6, 3);
			amountPgfField.setToolTipText("Объем ПГФ в блоке, м³");
		}
		return amountPgfField;
	}

	private JTextField getAeField() {
		if (aeField == null) {
			aeField = new JTextField();
			aeField.setToolTipText("Энергия адиабатического расширения, кДж");
			setBoldFont(aeField);
			aeField.setEditable(false);
		}
		return aeField;
	}

	/**
	 * T1 is held as an int in the calc, so changeField parses this field with Utilities.parseInt,
	 * not Double.parseDouble.
	 */
	private NumericField getTempField() {
		if (tempField == null) {
			tempField = createNumericField(3, 0);
			tempField.setToolTipText("Регламентированная абсолютная температура в блоке, °K");
		}
		return tempField;
	}

	/**
	 * Density comes from the GasPhase component; changeField writes it back only when a component
	 * exists.
	 */
	private NumericField getRoPgfField() {
		if (roPgfField == null) {
			roPgfField = createNumericField(6, 3);
			roPgfField.setEditable(false);
			roPgfField.setToolTipText("Плотность ПГФ при нормальных условиях, кг/м3");
		}
		return roPgfField;
	}

	/**
	 * Result fields are plain read-only text fields in bold, filled only by updateCalcFields.
	 */
	private JTextField getVgField() {
		if (vgField == null) {
			vgField = new JTextField();
			vgField.setToolTipText("Объем ПГФ приведенный к нормальным условиям, м³");
			vgField.setEditable(false);
			setBoldFont(vgField);
		}
		return vgField;
	}

	private JTextField getTField() {
		if (tField == null) {
			tField = new JTextField();
			tField.setToolTipText("Абсолютная температура среды, °K");
			tField.setEditable(false);
			setBoldFont(tField);
		}
		return tField;
	}

	private JTextField getRog0Field() {
		if (rog0Field == null) {
			rog0Field = new JTextField();
			rog0Field.setToolTipText("Плотность приведенная к нормальным условиям, кг/м³");
			rog0Field.setEditable(false);
			setBoldFont(rog0Field);
		}
		return rog0Field;
	}

	private JTextField getGg1Field() {
		if (gg1Field == null) {
			gg1Field = new JTextField();
			gg1Field.setToolTipText("Масса ПГФ в блоке, кг");
			gg1Field.setEditable(false);
			setBoldFont(gg1Field);
		}
		return gg1Field;
	}

	private JTextField getEg1Field() {
		if (eg1Field == null) {
			eg1Field = new JTextField();
			eg1Field.setToolTipText("Сумма энергий адиабатического расширения  и сгорания ПГФ, кДж");
			eg1Field.setEditable(false);
			setBoldFont(eg1Field);
		}
		return eg1Field;
	}
	
	/**
	 * Full refresh: fills the inputs first and then the derived results, so the results reflect
	 * the same calc state as the inputs.
	 */
	@Override
	public void updateFields()  {
		GasPhase component = getCalc().getComponent();
		// Without a component there is no q', k or density, so those three fields are emptied
		// rather than left with values from a previous component.
		if (component != null) {
			getQPgfField().setText(String.valueOf(component.getQg()));
			getAdiabatField().setText(String.valueOf(component.getK()));
			getRoPgfField().setText(String.valueOf(component.getRo()));
		} else {
			getQPgfField().setText("");
			getAdiabatField().setText("");
			getRoPgfField().setText("");			
		}
		// Block-level inputs live on the calc itself and are shown whether or not a component is
		// set.
		getPressureField().setText(String.valueOf(getCalc().getP()));
		getAmountPgfField().setText(String.valueOf(getCalc().getVg()));
		getTempField().setText(String.valueOf(getCalc().getT1()));
		updateCalcFields();
	}

	/**
	 * Shows each derived value only when it is positive. Before inputs are filled, A = 0 shows a
	 * blank instead of "0.0"; a negative result is blanked too.
	 */
	@Override
	protected void updateCalcFields() {
		getAeField().setText(getCalc().getA() > 0 ? String.valueOf(getCalc().getA()) : "");
		getVgField().setText(getCalc().getVg0() > 0 ? String.valueOf(getCalc().getVg0()) : "");
		getTField().setText(getCalc().getT() > 0 ? String.valueOf(getCalc().getT()) : "");
		getRog0Field().setText(getCalc().getRog0() > 0 ? String.valueOf(getCalc().getRog0()) : "");
		getGg1Field().setText(getCalc().getGg1() > 0 ? String.valueOf(getCalc().getGg1()) : "");
		getEg1Field().setText(getCalc().getEg1() > 0 ? String.valueOf(getCalc().getEg1()) : "");
	}
	
	/**
	 * Maps the edited field back to its setter by identity comparison. Every branch follows the
	 * same steps: read the old value, parse the text, and on a difference store it and call
	 * recalc.
	 */
	@Override
	protected void changeField(JTextComponent source) {
		// Text that fails to parse is swallowed and becomes 0. Clearing the pressure field while P
		// is 0.5 therefore sets P to 0 and recalculates; clearing it again when P is already 0
		// does nothing.
		String s = source.getText();
		TechBlockCalc calc = getCalc();
		if (source == adiabatField) {
			// k and density belong to the component, so without one the edit is ignored and the
			// calc stays unchanged.
			if (calc.getComponent() != null) {
				double old = calc.getComponent().getK();
				double newValue = 0;
				try { newValue = Double.parseDouble(s); } catch (Exception x) {}
				// Exact double comparison: typing "0.50" over a stored 0.5 parses equal and
				// triggers no recalc.
				if (old != newValue) {
					calc.getComponent().setK(newValue);
					recalc();
				}
			}
		} else if (source == pressureField) {
			double old = calc.getP();
			double newValue = 0;
			try { newValue = Double.parseDouble(s); } catch (Exception x) {}
			if (old != newValue) {
				calc.setP(newValue);
				recalc();
			}
		} else if (source == amountPgfField) {
			double old = calc.getVg();
			double newValue = 0;
			try { newValue = Double.parseDouble(s); } catch (Exception x) {}
			if (old != newValue) {
				calc.setVg(newValue);
				recalc();
			}
		} else if (source == tempField) {
			// Same flow as the double fields, but on ints; any exception from Utilities.parseInt
			// leaves newValue at 0.
			int old = calc.getT1();
			int newValue = 0;
			try { newValue = Utilities.parseInt(s); } catch (Exception x) {}
			if (old != newValue) {
				calc.setT1(newValue);
				recalc();
			}
		} else if (source == roPgfField) {
			// As with k, density is stored on the component and skipped when none is set.
			if (calc.getComponent() != null) {
				double old = calc.getComponent().getRo();
				double newValue = 0;
				try { newValue = Double.parseDouble(s); } catch (Exception x) {}
				if (old != newValue) {
					calc.getComponent().setRo(newValue);
					recalc();
				}
			}
		}
	}
}
