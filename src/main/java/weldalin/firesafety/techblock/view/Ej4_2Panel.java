/*
 * Builds a scrollable form for the combustion energy E"4 of vapour from a liquid spill. It lays
 * out the formulas row by row, with a field for each input and intermediate result, all backed by
 * the calculation object held by the base panel. User changes flow one way into that object: text
 * edits go through changeField, list and checkbox choices through their listeners, and the
 * material picker through a database lookup, and each is followed by recalc. Values flow back
 * through updateFields, which fills the inputs and then calls updateCalcFields for the derived
 * results. The field widgets are created lazily once and are re-added each time the form is
 * rebuilt for a different evaluation-time option.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.lib.J2DLib;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.qualifiers.StroyMaterial;
import weldalin.ecosafe.qualifiers.dao.StroyMaterialDAO;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockCalc2;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaPanel;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class Ej4_2Panel extends FormulPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Lists fixed wind speeds in m/s as text; the chosen text is parsed to a double and stored in
	 * the calculation.
	 */
	private JComboBox<String> airSpeedField;
	/**
	 * Lists fixed room air temperatures in °C as whole-number text, parsed with Integer.parseInt
	 * when a choice is made.
	 */
	private JComboBox airTempField;
	private NumericField fhField;
	private NumericField fjField;
	private NumericField timeiField;
	private NumericField tempHField;
	private NumericField chField;
	private NumericField rohField;
	private NumericField lambdaField;
	private NumericField tempGasField;
	private NumericField molField;
	private NumericField qPgfField;
	private JTextField ej4Field;
	private NumericField rField;
	private NumericField tempBoilField;
	private JTextField nuField;
	private JTextField eField;
	private JTextField g4Field;
	private JTextField g5Field;
	private JTextField pnField;
	private JTextField miField;
	private JTextField sumg45Field;
	private JTextField r0Field;
	/**
	 * When ticked, P_H is calculated and its field is read-only; when clear, the user types P_H.
	 */
	private JCheckBox pnCalcBox;
	private NumericField lnkprField;
	private NumericField timecField;
	/**
	 * Layout variant from the constructor: 0 shows the τи formula containing √τ together with the
	 * τ input, and any other value shows the formula without them.
	 */
	private int mode;
	/**
	 * Formula row whose third label later receives the evaluated max(...) text; only the
	 * computed-τи layout creates it, so it stays null until that layout has been built once.
	 */
	private JFormulaPanel tiPanel;
	private JComboBox<String> PhEIBox;
	private JComboBox<String> calcTiMode;
	private JPanel panel;
	private JScrollPane scrollPane;
	private NumericField rmolField;
	private JButton materialButton;
	private JTextField materialField;
	/**
	 * Result rows whose third label carries a note when G4 or G5 comes out negative; both are
	 * recreated on every rebuild.
	 */
	private JFormulaPanel g4fieldPanel;
	private JFormulaPanel g5fieldPanel;
	private JButton normLinkButton;
	private FireBaseAction normLinkAction;
	/**
	 * Listener from the owner, handed to the norm-link action when it is created.
	 */
	private ActionListener parentListener;

	/**
	 * Passes the mode to the calculation before the form is built, so the first layout and later
	 * recalcs use the same variant; getCalc() must return a TechBlockCalc2, or the cast throws
	 * ClassCastException.
	 */
	public Ej4_2Panel(CalcHead calc, boolean editable, ActionListener listener, int mode) {
		super(calc, editable);
		this.parentListener = listener;
		this.mode = mode;
		setLayout(new BorderLayout());
		((TechBlockCalc2) getCalc()).setMode(mode);
		updateMainPanel();
	}

	/**
	 * Discards the current contents and builds a new grid inside a new scroll pane; revalidate
	 * makes the container lay out the replacement. Because the widgets are cached in fields, the
	 * same instances reappear in the new grid with their text and listeners.
	 */
	private void updateMainPanel() {
		removeAll();
		scrollPane = new JScrollPane(getPanel());
		add(scrollPane, BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Adds rows from top to bottom, with y as the grid row. Each y++ starts a new row, so adding a
	 * row means another pair of add calls followed by y++. columnWidths sets the minimum pixel
	 * width of the four grid columns.
	 */
	private JPanel getPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{40, 200, 80, 100};
		JPanel panel = new JPanel(layout);
		int y = 0;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{E\"_4}", " - энергия сгорания ПГФ, образующейся из пролитой на твердую поверхность ЖФ за счет теплоотдачи от окружающей среды, кДж:"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"   ", "~14-\\mathbf{E\"_4=G\"_{\\Sigma}q'}"}), getConstr(0, 0, y, 2, 1));
		// Places the norm-link button in the same row as the main formula, anchored to the left of
		// its cell.
		GridBagConstraints c = getConstr(2, 2, y, 1, 1);
		c.anchor = GridBagConstraints.WEST;
		panel.add(getNormLinkButton(), c);
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{q'}", " - удельная теплота сгорания ПГФ, кДж/кг"}), getConstr(0, 1, y, 1, 1));
		panel.add(getQPgfField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Суммарная масса ЖФ, испарившейся за счет теплопритока из окружающей среды рассчитывается по формуле:  ", "~14-\\mathbf{G\"_{\\Sigma}=G\"_4+G\"_5}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Масса ЖФ, испарившейся за счет теплопритока от твердой поверхности рассчитывается по формуле: ", "~14-\\mathbf{G\"_4=2\\frac{T_0-T_k}{r}\\frac{\\epsilon}{\\sqrt{\\pi}}F_n\\sqrt{\\tau_и}}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{T_0}", " - температура твердой поверхности, °К"}), getConstr(0, 1, y, 1, 1));
		panel.add(getTempHField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{T_k}", " - температура кипения ЖФ при атмосферном давлении, °K"}), getConstr(0, 1, y, 1, 1));
		panel.add(getTempBoilField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{r}", " - удельная теплота парообразования горючей жидкости, кДж/кг"}), getConstr(0, 1, y, 1, 1));
		panel.add(getRField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{F_n}", " - площадь контакта жидкости с твердой поверхностью розлива, м²"}), getConstr(0, 1, y, 1, 1));
		panel.add(getFhField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Определение времени испарения ", "~14-\\mathbf{\\tau_и}"}), getConstr(0, 0, y, 1, 1));
		panel.add(getCalcTiModeBox(), getConstr(1, 2, y, 1, 1));
		y++;
		// Index 0 of the evaluation-time list is the computed option: it shows the τи formula with
		// its inputs F_ж, L, U and, in mode 0, τ, and keeps τи read-only. Index 1 shows τи as a
		// typed input next to F_ж.
		if (getCalc().getCalcTiMode() == 0) {
		if (mode == 0) {
			panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\tau_и}", "<html>- время контакта жидкости с поверхностью пролива,<br>принимаемое в расчет, рассчитывается по формуле: </html>", "~14-\\mathbf{\\tau_и=max\\bigg(\\frac{L_{0,5НКПР}}{U_{ветра}}\\bigg(\\frac{3 \\cdot (T_0-T_k)}{r\\cdot\\sqrt{\\pi}}\\cdot\\epsilon\\cdot\\frac{F_n}{F_ж\\cdot\\sqrt{\\tau}}\\frac{1}{m_u}\\bigg)^2\\bigg)}"}), getConstr(0, 0, y, 4, 1));
		} else {
			panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\tau_и}", "<html>- время контакта жидкости с поверхностью пролива,<br>принимаемое в расчет, рассчитывается по формуле: </html>", "~14-\\mathbf{\\tau_и=max\\bigg(\\frac{L_{0,5НКПР}}{U_{ветра}};\\bigg(\\frac{3 \\cdot (T_0-T_k)}{r\\cdot\\sqrt{\\pi}}\\cdot\\epsilon\\cdot\\frac{F_n}{F_ж}\\frac{1}{m_u}\\bigg)^2\\bigg)}"}), getConstr(0, 0, y, 4, 1));
			
		}
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{F_ж}", " - площадь поверхности зеркала жидкости, м²"}), getConstr(0, 1, y, 1, 1));
		panel.add(getFjField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{L_{0,5НКПР}}", " - расстояние, на котором ПГФ, дрейфующая от пролива площадью", "~14-\\mathbf{F_ж}"}), getConstr(0, 1, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"                     ", "и скоростью эмиссии", "~14-\\mathbf{m_и}", "рассеивается до концентрации 0,5 НКПР, м"}), getConstr(0, 1, y, 1, 1));
		panel.add(getLnkprField(), getConstr(1, 2, y, 1, 2));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{U_{ветра}}", " - скорость воздушного потока над зеркалом испарения, м/с"}), getConstr(0, 1, y, 1, 1));
		panel.add(getAirSpeedField(), getConstr(1, 2, y, 1, 1));
		y++;
		// Only the mode 0 formula uses τ, so the τ input appears only there.
		if (mode == 0) {
			panel.add(new JFormulaPanel(new String[] {"~14-\\mathbf{\\tau}", "<html> - время контакта жидкости с поверхностью пролива,<br>принимаемое в расчет, с</html>" }), getConstr(0, 1, y, 1, 1));
			panel.add(getTimecField(), getConstr(1, 2, y, 1, 1));
			y++;
		}
		// Recreated on every rebuild; the blank third label is replaced in updateCalcFields by the
		// evaluated max expression.
		tiPanel = new JFormulaPanel(new String[] {"~14-\\mathbf{\\tau_и}", ", с", " "});
		panel.add(tiPanel, getConstr(0, 0, y, 2, 1));
		panel.add(getTimeiField(), getConstr(1, 2, y, 1, 1));
		y++;
		} else {
			panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\tau_и}", " - время испарения, с"}), getConstr(0, 0, y, 1, 1));
			panel.add(getTimeiField(), getConstr(1, 2, y, 1, 1));
			// The τи field is read-only when created; the manual option overrides that so the user
			// can type the evaluation time.
			timeiField.setEditable(true);
			y++;
			// F_ж is still needed for G5 = m_и F_ж τ_и, so the manual layout shows it too.
			panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{F_ж}", " - площадь поверхности зеркала жидкости, м²"}), getConstr(0, 0, y, 2, 1));
			panel.add(getFjField(), getConstr(1, 2, y, 1, 1));
			y++;
		}
		panel.add(new JFormulaPanel(new String[]{"Коэффициент тепловой активности поверхности рассчитывается по формуле: ", "~14-\\mathbf{\\epsilon=\\sqrt{\\lambda \\rho_т c_т}}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Материал поверхности разлива "}), getConstr(0, 0, y, 1, 1));
		panel.add(getMaterialField(), getConstr(1, 1, y, 1, 1));
		panel.add(getMaterialButton(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\lambda}", " - коэффициент теплопроводности твердой поверхности, кДж/(с·м·°К)"}), getConstr(0, 1, y, 1, 1));
		panel.add(getLambdaField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\rho_т}", " - плотность материала твердой поверхности, кг/м³"}), getConstr(0, 1, y, 1, 1));
		panel.add(getRohField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{c_т}", " - удельная теплоемкость материала твердой поверхности, кДж/(кг·°К)"}), getConstr(0, 1, y, 1, 1));
		panel.add(getChField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\epsilon}"}), getConstr(0, 0, y, 1, 1));
		panel.add(getEpsilonField(), getConstr(1, 2, y, 1, 1));
		y++;
		// Its third label starts blank and is filled by updateCalcFields when G4 is negative.
		g4fieldPanel = new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_4}", ", кг", " "});
		panel.add(g4fieldPanel, getConstr(0, 0, y, 1, 1));
		panel.add(getG4Field(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Масса ЖФ, испарившейся за счет теплопередачи от окружающего воздуха к пролитой жидкости рассчитывается по формуле: ", "~14-\\mathbf{G\"_5=m_и F_Ж \\tau_и}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Интенсивность испарения рассчитывается по формуле: ", "~14-\\mathbf{m_и=10^{-6}\\nu P_H \\sqrt{M}}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{M}", " - молекулярная масса"}), getConstr(0, 1, y, 1, 1));
		panel.add(getMolField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Температура воздуха в помещении, °С"}), getConstr(0, 1, y, 1, 1));
		panel.add(getAirTempField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\nu}", " - безразмерный коэффициент"}), getConstr(0, 1, y, 1, 1));
		panel.add(getNuField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"Давление насыщенного пара при расчетной температуре рассчитывается по формуле:  ", "~14-\\mathbf{P_H=P_0exp\\bigg[\\frac{r}{R}\\bigg(\\frac{1}{T_k}-\\frac{1}{T}\\bigg)\\bigg]}"}), getConstr(0, 0, y, 4, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{T}", " - расчетная температура, максимальная из температуры воздуха и температуры жидкости в проливе °К"}), getConstr(0, 1, y, 1, 1));
		panel.add(getTempGasField(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{P_0}", " - атмосферное давление, МПа"}), getConstr(0, 1, y, 1, 1));
		// P_0 is shown as a fixed 0.1 MPa in a read-only field that is not tied to the calculation
		// object.
		JTextField pfield = new JTextField("0.1");
		pfield.setEditable(false);
		panel.add(pfield, getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{R}", " - газовая постоянная ПГФ kДж/(кг·К) "}), getConstr(0, 1, y, 1, 1));
		panel.add(getR0Field(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{P_H}", ", кПа"}), getConstr(0, 1, y, 1, 1));
		panel.add(getPnField(), getConstr(1, 2, y, 1, 1));
		// The checkbox beside P_H chooses between typing P_H and having it calculated.
		panel.add(getPnCalcBox(), getConstr(2, 3, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{m_и}", ", кг/(м²·с)"}), getConstr(0, 1, y, 1, 1));
		panel.add(getMiField(), getConstr(1, 2, y, 1, 1));
		y++;
		g5fieldPanel = new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_5}", ", кг", " "});
		panel.add(g5fieldPanel, getConstr(0, 0, y, 1, 1));
		panel.add(getG5Field(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{G\"_{\\Sigma}}", ", кг"}), getConstr(0, 0, y, 1, 1));
		panel.add(getSumG45Field(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JFormulaPanel(new String[]{"~14-\\mathbf{E\"_4}", ", кДж"}), getConstr(0, 0, y, 1, 1));
		panel.add(getEj4Field(), getConstr(1, 2, y, 1, 1));
		y++;
		panel.add(new JLabel(), getConstr(3, 0, y, 4, 1));
		return panel;
	}

	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	/**
	 * Created once with the action key and the owner's listener; the empty caption leaves the
	 * button without text.
	 */
	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			normLinkAction = new FireBaseAction("norm_link", parentListener, "norm_link_Ej4");
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	private JTextField getMaterialField() {
		if (materialField == null) {
			materialField = new JTextField();
			materialField.setEditable(false);
		}
		return materialField;
	}

	private JButton getMaterialButton() {
		if (materialButton == null) {
			materialButton = new JButton();
			materialButton.setIcon(FireResources.getInstance().getIcon("calc.png"));
			materialButton.addActionListener(new ActionListener() {

				// Opens the material picker with the current material id preselected; an empty
				// return means nothing was chosen, and nothing changes.
				public void actionPerformed(ActionEvent e) {
					new J2DLib();
					String ret = J2DLib.showKl("kl.dll", "KLSMMAT", false, true, "", getCalc().getMaterialId() + "");
					if (!"".equals(ret)) {
						// The returned id is stored first; the material record is then read by
						// that id, and its name and thermal properties are copied into the
						// calculation.
						getCalc().setMaterialId(Utilities.parseInt(ret));
						StroyMaterialDAO smDAO = new StroyMaterialDAO();
						StroyMaterial sm;
						try {
							sm = smDAO.find(getCalc().getMaterialId());
							getCalc().setMaterialName(sm.getName());
							// Divides by 1000 and rounds to 6 decimals to match the kJ/(s·m·°K)
							// unit noted here: a stored value of 1.74 becomes 0.00174.
							getCalc().setLambda(Utilities.round(sm.getLambda() / 1000.0, 6));  // кДж/(с·м·°К)
							getCalc().setRoh(sm.getRho());
							getCalc().setCh(sm.getC0());
							// Refreshes every input from the calculation first, so λ, ρ and c on
							// screen match the values recalc then uses.
							updateFields();
							recalc();
						} catch (DaoException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
		return materialButton;
	}
	
	/**
	 * The selected index is the value stored in the calculation: 0 for computed, 1 for manual.
	 */
	private JComboBox<String> getCalcTiModeBox() {
		if (calcTiMode == null) {
			calcTiMode = new JComboBox<String>();
			calcTiMode.addItem("Расчетный");
			calcTiMode.addItem("Задание вручную");
			calcTiMode.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				
				// Runs whenever the list closes, whether or not the choice changed. The whole form
				// is rebuilt because the two options show different rows, and the results are then
				// recalculated.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getCalc().setCalcTiMode(calcTiMode.getSelectedIndex());
					updateMainPanel();
					recalc();
				}
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return calcTiMode;
	}

	/**
	 * Index 0 stands for kPa and 1 for Pa; the index is stored as the unit choice, and a recalc
	 * follows each time the list closes.
	 */
	private JComboBox<String> getPHEIBOX() {
		if (PhEIBox == null) {
			PhEIBox = new JComboBox<String>();
			PhEIBox.addItem("кПа");
			PhEIBox.addItem("Па");
			PhEIBox.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getCalc().setPhEI(PhEIBox.getSelectedIndex());
					recalc();
				}
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return PhEIBox;
	}

	private NumericField getRField() {
		if (rField == null) {
			rField = createNumericField(6, 0);
			rField.setEditable(false);
			rField.setToolTipText("Удельная теплота парообразования горючей жидкости, кДж/кг");
		}
		return rField;
	}
	
	private NumericField getRmField() {
		if (rmolField == null) {
			rmolField = createNumericField(6, 0);
			rmolField.setEditable(false);
			rmolField.setToolTipText("Удельная теплота парообразования горючей жидкости, Дж/кмоль");
		}
		return rmolField;
	}
	
	private NumericField getQPgfField() {
		if (qPgfField == null) {
			qPgfField = createNumericField(6, 0);
			qPgfField.setEditable(false);
			qPgfField.setToolTipText("Удельная теплота сгорания газовой фазы, кДж/кг");
		}
		return qPgfField;
	}

	private NumericField getFhField() {
		if (fhField == null) {
			fhField = createNumericField(8, 1);
			fhField.setToolTipText("Площадь контакта жидкости с твердой поверхностью розлива, м³");
		}
		return fhField;
	}
	
	private NumericField getFjField() {
		if (fjField == null) {
			fjField = createNumericField(8, 1);
			fjField.setToolTipText("Площадь поверхности зеркала жидкости, м³");
		}
		return fjField;
	}

	private NumericField getTimecField() {
		if (timecField == null) {
			timecField = createNumericField(6 , 0);
			timecField.setToolTipText("Время контакта жидкости с поверхностью пролива, принимаемое в расчет, с");
		}
		return timecField;
	}

	/**
	 * Read-only when created; only the manual layout makes it editable.
	 */
	private NumericField getTimeiField() {
		if (timeiField == null) {
			timeiField = createNumericField(6 , 0);
			timeiField.setEditable(false);
			timeiField.setToolTipText("Время испарения (время контакта жидкости с поверхностью пролива, принимаемое в расчет), с");
		}
		return timeiField;
	}

	private NumericField getTempGasField() {
		if (tempGasField == null) {
			tempGasField = createNumericField(3, 0);
			tempGasField.setToolTipText("Абсолютная температура среды ПГФ или ЖФ, °К");
		}
		return tempGasField;
	}

	private NumericField getMolField() {
		if (molField == null) {
			molField = createNumericField(15, 9);
			molField.setToolTipText("Молекулярная масса");
			molField.setEditable(false);
		}
		return molField;
	}

	private NumericField getTempHField() {
		if (tempHField == null) {
			tempHField = createNumericField(3, 0);
			tempHField.setToolTipText("Температура твердой поверхности, °К");
		}
		return tempHField;
	}
	
	private NumericField getTempBoilField() {
		if (tempBoilField == null) {
			tempBoilField = createNumericField(3, 0);
			tempBoilField.setEditable(false);
			tempBoilField.setToolTipText("Температура кипения ЖФ при атмосферном давлении, °K");
		}
		return tempBoilField;
	}

	private NumericField getChField() {
		if (chField == null) {
			chField = createNumericField(9, 3);
			chField.setToolTipText("Удельная теплоемкость материала твердой поверхности, кДж/(кг * °К)");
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

	private NumericField getLnkprField() {
		if (lnkprField == null) {
			lnkprField = createNumericField(8, 2);
			lnkprField.setToolTipText("Расстояние, на котором ПГФ, дрейфующая от пролива площадью  и скоростью эмиссии), рассеивается до концентрации 0,5 НКПР, отсчитывается от наветренной стороны), м");
		}
		return lnkprField;
	}

	private NumericField getLambdaField() {
		if (lambdaField == null) {
			lambdaField = createNumericField(6, 3);
			lambdaField.setToolTipText("Коэффициент теплопроводности твердой поверхности");
		}
		return lambdaField;
	}

	private JComboBox<String> getAirSpeedField() {
		if (airSpeedField == null) {
			airSpeedField = new JComboBox<String>();
			airSpeedField.addItem("0");
			airSpeedField.addItem("0.1");
			airSpeedField.addItem("0.2");
			airSpeedField.addItem("0.5");
			airSpeedField.addItem("1.0");
			airSpeedField.setToolTipText("Скорость воздушного потока над зеркалом испарения, м/с");
			airSpeedField.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// The item text is parsed as a double, so "0.5" gives 0.5 m/s.
					getCalc().setAirSpeed(Utilities.parseDouble(airSpeedField.getSelectedItem().toString()));
					recalc();
				}
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return airSpeedField;
	}

	private JComboBox getAirTempField() {
		if (airTempField == null) {
			airTempField = new JComboBox<String>();
			airTempField.addItem("10");
			airTempField.addItem("15");
			airTempField.addItem("20");
			airTempField.addItem("30");
			airTempField.addItem("35");
			airTempField.setToolTipText("Температура воздуха в помещении, °С");
			airTempField.addPopupMenuListener(new PopupMenuListener() {
				
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Every listed item is a whole number, so Integer.parseInt succeeds for each
					// choice.
					getCalc().setAirTemp(Integer.parseInt(airTempField.getSelectedItem().toString()));
					recalc();
				}
				
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return airTempField;
	}

	private JTextField getNuField() {
		if (nuField == null) {
			nuField = new JTextField();
			nuField.setToolTipText("Безразмерный коэффициент");
			nuField.setEditable(false);
			setBoldFont(nuField);
		}
		return nuField;
	}

	private JTextField getEpsilonField() {
		if (eField == null) {
			eField = new JTextField();
			eField.setToolTipText("Коэффициент тепловой активности поверхности");
			eField.setEditable(false);
		}
		return eField;
	}

	/**
	 * Editable by default, unlike the other result fields; its key and focus listeners come from
	 * the base panel, and its editability is later driven by the calculation flag.
	 */
	private JTextField getPnField() {
		if (pnField == null) {
			pnField = new JTextField();
			pnField.setToolTipText("Давление насыщенного пара при расчетной температуре, кПа");
			pnField.addKeyListener(getKeyListener());
			pnField.addFocusListener(getFocusListener());
			setBoldFont(pnField);
		}
		return pnField;
	}

	private JCheckBox getPnCalcBox() {
		if (pnCalcBox == null) {
			pnCalcBox = new JCheckBox("Рассчитать");
			pnCalcBox.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// A ticked box means calculated, so editability is set to the inverse of the
					// selection. The field then follows the calculation's flag rather than the box
					// directly.
					getCalc().setPnpEditable(!pnCalcBox.isSelected());
					getPnField().setEditable(getCalc().isPnpEditable());
					recalc();
				}
			});
		}
		return pnCalcBox;
	}
	
	private JTextField getR0Field() {
		if (r0Field == null) {
			r0Field = new JTextField();
			r0Field.setToolTipText("Индивидуальная газовая постоянная");
			r0Field.setEditable(false);
		}
		return r0Field;
	}

	private JTextField getMiField() {
		if (miField == null) {
			miField = new JTextField();
			miField.setToolTipText("Интенсивность испарения, кг/(м²·с)");
			miField.setEditable(false);
			setBoldFont(miField);
		}
		return miField;
	}

	private JTextField getG4Field() {
		if (g4Field == null) {
			g4Field = new JTextField();
			g4Field.setToolTipText("Масса ЖФ, испарившейся за счет теплопритока от твердой поверхности, кг");
			g4Field.setEditable(false);
			setBoldFont(g4Field);
		}
		return g4Field;
	}

	private JTextField getG5Field() {
		if (g5Field == null) {
			g5Field = new JTextField();
			g5Field.setToolTipText("Масса ЖФ, испарившейся за счет теплопередачи от окружающего воздуха к пролитой жидкости, кг");
			g5Field.setEditable(false);
			setBoldFont(g5Field);
		}
		return g5Field;
	}

	private JTextField getSumG45Field() {
		if (sumg45Field == null) {
			sumg45Field = new JTextField();
			sumg45Field.setToolTipText("Суммарная масса ЖФ, испарившейся за счет теплопритока из окружающей среды, кг");
			sumg45Field.setEditable(false);
			setBoldFont(sumg45Field);
		}
		return sumg45Field;
	}

	private JTextField getEj4Field() {
		if (ej4Field == null) {
			ej4Field = new JTextField();
			ej4Field.setToolTipText("Энергия сгорания ПГФ, образующейся из пролитой на твердую поверхность ЖФ за счет теплоотдачи от окружающей среды, кДж");
			ej4Field.setEditable(false);
			setBoldFont(ej4Field);
		}
		return ej4Field;
	}
	
	/**
	 * Copies every input from the calculation to its widget and leaves a field blank when the
	 * stored value is zero or negative, so an unset value shows as empty rather than 0. Liquid
	 * properties come from the selected gas-phase component and are all cleared when there is
	 * none. The method ends by refreshing the derived results.
	 */
	public void updateFields() {
		getFhField().setText(getCalc().getFh() > 0 ? getCalc().getFh() + "" : "");
		getFjField().setText(getCalc().getFj() > 0 ? getCalc().getFj() + "" : "");
		getTimecField().setText(getCalc().getTimec() > 0 ? getCalc().getTimec() + "" : "");
		getTempGasField().setText(getCalc().getTR() > 0 ? getCalc().getTR() + "" : "");
		getTempHField().setText(getCalc().getTempH() > 0 ? getCalc().getTempH() + "" : "");
		getChField().setText(getCalc().getCh() > 0 ? getCalc().getCh() + "" : "");
		getRohField().setText(getCalc().getRoh() > 0 ? getCalc().getRoh() + "" : "");
		getLambdaField().setText(getCalc().getLambda() > 0 ? Utilities.round(getCalc().getLambda(), 6) + "" : "");
		getLnkprField().setText(getCalc().getLnkpr() > 0 ? getCalc().getLnkpr() + "" : "");
		// A non-editable combo box changes its selection only when the given text matches a listed
		// item exactly, so the string form of the stored value must equal one of the items.
		getAirSpeedField().setSelectedItem(getCalc().getAirSpeed() + "");
		getAirTempField().setSelectedItem(getCalc().getAirTemp() + "");
		// Setting the index here does not fire the popup listener, so loading values does not
		// rebuild the form.
		getCalcTiModeBox().setSelectedIndex(getCalc().getCalcTiMode());
		
		GasPhase component = getCalc().getComponent();
		if (component != null) {
			getQPgfField().setText(component.getQg() + "");
			getRField().setText(component.getR() + "");
			getRmField().setText(component.getR() + "");
			getTempBoilField().setText(component.getTempBoil() + "");
			getMolField().setText(component.getMol() > 0 ? component.getMol() + "" : "");
		} else {
			getQPgfField().setText("");
			getRField().setText("");
			getRmField().setText("");
			getTempBoilField().setText("");
			getMolField().setText("");
		}
		
		updateCalcFields();
	}

	/**
	 * Fills the derived values. Most show blank when they are not positive, but G4, G5 and their
	 * sum show 0.0 instead. A negative G4 or G5 also puts a note into its row's third label.
	 */
	protected void updateCalcFields() {
		getTimeiField().setText(getCalc().getTimei() > 0 ? getCalc().getTimei() + "" : "");
		if (getCalc().getCalcTiMode() == 0) {
			// Shows both candidates of the max, each rounded by Utilities.round, together with the
			// 900–3600 s bounds text. The mode check also keeps this away from tiPanel, which only
			// the computed layout creates.
			tiPanel.updateLabel(2, "~14-max(" + Utilities.round(((TechBlockCalc2) getCalc()).getTI(0)) + ";" + Utilities.round(((TechBlockCalc2) getCalc()).getTI(1)) + ")\\text{  при ограничении } 900 с <= \\mathbf{\\tau_и} <= 3600 c");
		}
		getEj4Field().setText(getCalc().getEj4() > 0 ? getCalc().getEj4() + "" : "");
		getNuField().setText(getCalc().getNu() > 0 ? getCalc().getNu() + "" : "");
		getMaterialField().setText(getCalc().getMaterialName());
		getR0Field().setText(getCalc().getR0() + "");
		getPnField().setText(getCalc().getPnp() > 0 ? getCalc().getPnp() + "" : "");
		// Editability follows the calculation flag, and the checkbox shows its inverse, which
		// keeps the two in step after a load or a recalc.
		getPnField().setEditable(getCalc().isPnpEditable());
		getPnCalcBox().setSelected(!getCalc().isPnpEditable());
		getMiField().setText(getCalc().getMi() > 0 ? getCalc().getMi() + "" : "");
		getEpsilonField().setText(getCalc().getEpsilon() > 0 ? getCalc().getEpsilon() + "" : "");
		// A negative G4 is displayed as 0.0 with a note: for G4 = -0.3 the field reads 0.0 and the
		// label reads "Расчетная величина G4 = -0.3 < 0, принимаем равной 0". A zero G4 also shows
		// 0.0, but with a blank label.
		getG4Field().setText(getCalc().getGj4() > 0 ? getCalc().getGj4() + "" : "0.0");
		if (getCalc().getGj4() < 0) {
			g4fieldPanel.updateLabel(2, "Расчетная величина G4 = " + getCalc().getGj4() + " < 0, принимаем равной 0");
		} else {
			g4fieldPanel.updateLabel(2, " ");
		}
		getG5Field().setText(getCalc().getGj5() > 0 ? getCalc().getGj5() + "" : "0.0");
		if (getCalc().getGj5() < 0) {
			g5fieldPanel.updateLabel(2, "Расчетная величина G5 = " + getCalc().getGj5() + " < 0, принимаем равной 0");
		} else {
			g5fieldPanel.updateLabel(2, " ");
		}
		getSumG45Field().setText(getCalc().getSumG45() > 0 ? getCalc().getSumG45() + "" : "0.0");
	}

	/**
	 * Matches the edited widget by identity and writes its parsed value to the calculation.
	 * Unparsable or empty text becomes 0. recalc runs only when the new value differs from the
	 * stored one, so leaving a field without changing it does not recalculate.
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		TechBlockCalc calc = getCalc();
		double old;
		if (source == fhField) {
			old = calc.getFh();
			double newValue = 0.0;
			try {
				// Example: if F_n is stored as 12.5 and the field is cleared, parsing throws,
				// newValue stays 0.0, and 0.0 is stored before recalc runs.
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setFh(newValue);
				recalc();
			}
		} else if (source == fjField) {
			old = calc.getFj();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setFj(newValue);
				recalc();
			}
		} else if (source == timecField) {
			int old1 = calc.getTimec();
			int newValue = 0;
			try {
				newValue = Utilities.parseInt(s);
			} catch (Exception ex){}
			if (old1 != newValue) {
				calc.setTimec(newValue);
				recalc();
			}
		} else if (source == timeiField) {
			old = calc.getTimei();
			double newValue = 0.0;
			try {
				newValue = Utilities.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setTimei(newValue);
				recalc();
			}
		} else if (source == tempGasField) {
			int old2 = calc.getTR();
			int newValue = 0;
			try {
				// Temperatures are parsed as whole numbers, so text such as 293.5 fails to parse
				// and is stored as 0.
				newValue = Integer.parseInt(s);
			} catch (Exception ex){}
			if (old2 != newValue) {
				calc.setTR(newValue);
				recalc();
			}
		} else if (source == tempHField) {
			int old2 = calc.getTempH();
			int newValue = 0;
			try {
				newValue = Integer.parseInt(s);
			} catch (Exception ex){}
			if (old2 != newValue) {
				calc.setTempH(newValue);
				recalc();
			}
		} else if (source == chField) {
			old = calc.getCh();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setCh(newValue);
				recalc();
			}
		} else if (source == rohField) {
			old = calc.getRoh();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setRoh(newValue);
				recalc();
			}
		} else if (source == lnkprField) {
			old = calc.getLnkpr();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setLnkpr(newValue);
				recalc();
			}
		} else if (source == lambdaField) {
			old = calc.getLambda();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue) {
				calc.setLambda(newValue);
				recalc();
			}
		} else if (source == rField) {
			// r and T_k belong to the selected component, so an edit is dropped when no component
			// is set.
			if (calc.getComponent() != null) {
				old = calc.getComponent().getR();
				double newValue = 0.0;
				try {
					newValue = Double.parseDouble(s);
				} catch (Exception ex){}
				if (old != newValue) {
					calc.getComponent().setR(newValue);
					recalc();
				}
			}

		} else if (source == tempBoilField) {
			if (calc.getComponent() != null) {
				int old2 = calc.getComponent().getTempBoil();
				int newValue = 0;
				try {
					newValue = Utilities.parseInt(s);
				} catch (Exception ex){}
				if (old2 != newValue) {
					calc.getComponent().setTempBoil(newValue);
					recalc();
				}
			}
		} else if (source == pnField) {
			old = calc.getPnp();
			double newValue = 0.0;
			try {
				// Parsed with Utilities.parseDouble, as τи is; a changed P_H is stored and
				// recalculated.
				newValue = Utilities.parseDouble(s);
			} catch (Exception ex){}
			if (old != newValue){
				calc.setPnp(newValue);
				recalc(); 
			}
		} 
		
	}
}
