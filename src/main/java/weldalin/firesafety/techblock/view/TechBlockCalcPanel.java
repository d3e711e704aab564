/*
 * Provides the Swing editor for one technological block's explosion-hazard calculation (a
 * TechBlockCalc). It shows the block name, the properties of the chosen combustible substance, one
 * tab for each of the six energy terms, and a bottom bar with the totals, mass, potential and
 * category. Field edits go through changeField and the update* helpers. Each ends in recalc, which
 * runs calc(), refreshes the result fields and marks the panel dirty, and then the affected
 * sub-panels are refreshed. Menu and button actions all arrive in actionPerformed, keyed by
 * command string, while sub-panel edits arrive in changeDirty. The constructor resolves the
 * substance before initialize builds the tabs, and updateFields needs those tabs to exist.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.NatureUser;
import weldalin.common.SprEI;
import weldalin.common.TaskShell;
import weldalin.common.ToxicAction;
import weldalin.common.ToxicButton;
import weldalin.common.ToxicTask;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.help.HelpWindow;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.air.qualifiers.SubstanceParam;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.qualifiers.SubstanceDetails;
import weldalin.ecosafe.qualifiers.SubstanceSPR;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.techblock.AdjBlock;
import weldalin.firesafety.techblock.GasPhase;
import weldalin.firesafety.techblock.TechBlockCalc;
import weldalin.firesafety.techblock.TechBlockController;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.JMenuButton;
import and.swing.NumericField;
import and.util.Debug;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the single ActionListener for its own buttons and for the action listeners handed to
 * the sub-panels, and as the DirtyListener for every tab panel. All user input therefore meets in
 * actionPerformed, changeField and changeDirty.
 */
public class TechBlockCalcPanel extends CalcPanel implements
		ActionListener, DirtyListener {
	
	/**
	 * Written to only once, in the finally block of selectGas, to log that a reference lookup has
	 * finished.
	 */
	private static final Logger log = LoggerFactory.getLogger(TechBlockCalcPanel.class);

	private static final long serialVersionUID = 1L;

	private TechBlockController controller;

	/**
	 * Supplies the task parameters (user code, region code) and opens help pages, DLL tasks and
	 * report windows. It must be non-null whenever the constructor has to fall back to its user
	 * code.
	 */
	private TaskShell taskShell;

	/**
	 * Holds the substance name. changeField writes edits straight to the current component's name.
	 */
	private JTextField namePgfField;

	private JTextField nameBlockField;

	private SubstanceDlg selectPollutantsDlg;

	/**
	 * The category, Qv and mass fields are read-only outputs. Only updateCalcFields writes them,
	 * and it leaves them blank unless the value is positive.
	 */
	private JTextField categoryField;

	private JTextField massField;

	private JTextField qvField;

	/**
	 * Read-only outputs for E'1, E'2, E"1 through E"4 and their sum E. updateCalcFields fills them
	 * and leaves a field blank when its value is exactly zero.
	 */
	private JTextField eg1Field;
	private JTextField eg2Field;
	private JTextField ej1Field;
	private JTextField ej2Field;
	private JTextField ej3Field;
	private JTextField ej4Field;
	private JTextField eField;

	/**
	 * Built lazily by getCenterPane. selectComponent also reads its selected tab to find which
	 * FormulPanel shows the blocks table that was just edited.
	 */
	private JTabbedPane centerPane;

	/**
	 * Declared as FormulPanel but created as an Eg1Panel. The six tab panels share the calc object
	 * held by this panel, so an edit made in one tab changes the data the others show.
	 */
	private FormulPanel eg1Panel;

	private Ej1Panel ej1Panel;

	private Eg2Panel eg2Panel;

	private Ej2Panel ej2Panel;

	private Ej3Panel ej3Panel;

	/**
	 * Protected and created by the protected createEj4Panel, so a subclass can supply its own E"4
	 * tab.
	 */
	protected FormulPanel ej4Panel;

	/**
	 * The substance property fields below are NumericFields. updateFields fills them from the
	 * current GasPhase and makes them editable only while a component is set.
	 */
	private JTextField molMassField;

	private JTextField tempBoilingField;

	private JTextField warmthField;

	private JTextField thermalField;

	private JTextField gasDensityField;

	private JTextField gasFireField;

	private JTextField adiabatField;

	/**
	 * Created lazily by getResultPanel while getCenterPane adds the category tab. updateCalcFields
	 * calls it without a null check, so the tabs must be built before the first refresh.
	 */
	private FormulPanel resultPanel;
	
	/**
	 * The constructor sets the user code, resolves the substance component and only then builds
	 * the UI, because initialize runs calc() and displays the component.
	 */
	public TechBlockCalcPanel(CalcHead calc, boolean editable, NatureUser natureUser, TechBlockController controller, TaskShell taskShell) {
		super(calc, editable);
		// A calculation without a user code takes it from the given user, or from the task shell's
		// parameters when no user is passed. getGasPhase below reads this code, so it must be set
		// first.
		if(calc.getNuCode()==null){
			if(natureUser!=null){
				calc.setNuCode(natureUser.getId());				
			}else{
				calc.setNuCode(taskShell.getTaskParams().getNuCode());
			}
		}
		this.controller = controller;
		setNatureUser(natureUser);
		this.taskShell = taskShell;
		// The substance is looked up again only when a pollutant code is stored and the component
		// is missing or carries a different code. If the lookup finds nothing, the old component
		// is kept.
		if(getCalc().getPollCode()>0 && (getCalc().getComponent()==null || getCalc().getComponent().getCode()!=getCalc().getPollCode())) {
			final GasPhase gas = getGasPhase(getCalc().getPollCode(),getCalc().getCodeSource());
			if(gas!=null){
				getCalc().setComponent(gas);
			}
		}
		initialize();		
	}

	/**
	 * Narrows the base class calculation. The panel assumes it was constructed with a
	 * TechBlockCalc.
	 */
	public TechBlockCalc getCalc(){
		return (TechBlockCalc)super.getCalc();
	}
	
	/**
	 * Places the block-name panel in row 0 and the tabs with the result bar in row 1, and only row
	 * 1 takes the extra space.
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new GridBagLayout());
		// calc() runs before any field exists, so the first updateFields shows computed results
		// rather than stale stored ones.
		getCalc().calc();
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 0;
		add(createBlockPanel(), constr);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getCenterPane(),BorderLayout.CENTER);
		panel.add(createBottomResultPanel(),BorderLayout.SOUTH);
		constr.fill = GridBagConstraints.BOTH;
		constr.gridy = 1;
		constr.weightx = 1;
		constr.weighty = 1;
		add(panel, constr);
		// This must come after getCenterPane, because updateFields calls the six tab panels and
		// the result panel that the tab building creates.
		updateFields();
	}

	/*
	 * BLOCK FIELDS
	 */

	private JPanel createBlockPanel() {
		GridBagLayout layout = new GridBagLayout();
		// Fixes minimum widths for the five columns of the block parameters row. The label sits in
		// column 0 and the name field in column 1.
		layout.columnWidths = new int[] {100, 250, 80, 200, 50};
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Параметры блока"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(0,2,2,2);
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Наименование"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(0,2,2,2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		panel.add(getNameBlockField(), constr);
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		constr.gridy = 1;
		// An empty label with nonzero weights in row 1 takes the spare space, which pins the
		// visible controls to the top-left.
		constr.gridwidth = 6;
		panel.add(new JLabel(), constr);
		
		return panel;
	}

	/*
	 * POLLUTANTS AND VALUES TABS
	 */

	private JTabbedPane getCenterPane() {
		// Built once. Every tab is created here, so the panel fields it assigns (eg1Panel and the
		// others) are null until the first call.
		if (centerPane == null) {
			centerPane = new JTabbedPane();
			centerPane.setPreferredSize(new Dimension(400, 400));
			Icon icon = FireResources.getInstance().getIcon("calc.png");
			centerPane.addTab("Характеристики вещества",
						                    icon, createSubstancePanel());
			// The E'1 tab is wrapped in a scroll pane with the horizontal bar removed, so only
			// vertical scrolling is offered.
			JScrollPane pane1 = new JScrollPane(createEg1Panel());
			pane1.setHorizontalScrollBar(null);
			centerPane.addTab("<html>Расчет E'<sub><small>1</small></sub></html>",
					icon,pane1,
			               "<html>Расчет суммы энергий адиабатического расширения A и<br>сгорания ПГФ находящейся в блоке</html>");

			centerPane.addTab("<html>Расчет E'<sub><small>2</small></sub></html>",
					icon, createEg2Panel(),
			               "<html>Расчет энергии сгорания ПГФ, поступившей<br>"
									+ " к разгерметизированному участку от смежных блоков</html>");
			centerPane.addTab("<html>Расчет E\""
									+ "<sub><small>1</small></sub></html>",
					icon, createEj1Panel(),
			               "<html>Расчет энергии сгорания ПГФ, образующейся за счет<br>перегретой ЖФ поступившей от смежных блоков</html>");
			centerPane.addTab("<html>Расчет E\"<sub><small>2</small></sub></html>",
					icon, createEj2Panel(),
			               "<html>Расчет энергии сгорания ПГФ,"
									+ " образующейся за счет тепла экзотермических реакций</html>");
			centerPane.addTab("<html>Расчет E\"<sub><small>3</small></sub></html>",
					icon, createEj3Panel(),
			               "<html>Расчет энергии сгорания ПГФ, образующейся за счет "
									+ "теплопритока от внешних теплоносителей</html>");
			centerPane.addTab("<html>Расчет E\""
									+ "<sub><small>4</small></sub></html>",
					icon, createEj4Panel(),
							 "<html>Расчет энергии сгорания ПГФ, образующейся<br>"
									+ "из пролитой на твердую поверхность ЖФ</html>");
			if(getResultPanel()!=null){
				centerPane.addTab("<html>Определение  категории</html>", icon, getResultPanel(),
			               "<html>Определение категории взрывоопасности на"
									+ " основе расчитанных данных</html>");
			}
		}
		return centerPane;
	}

	private FormulPanel getResultPanel() {
		if(resultPanel==null){
			resultPanel = createResultPanel();
		}
		return resultPanel;
	}
	
	/**
	 * The result panel reports its edits to this panel as a DirtyListener. In changeDirty such
	 * events only trigger a recalc, because their source matches none of the branches listed
	 * there.
	 */
	private FormulPanel createResultPanel(){
		FormulPanel resultPanel = new TechBlockResultPanel(getCalc());
		((TechBlockResultPanel)resultPanel).addDirtyListener(this);
		return resultPanel;
	}

	/*
	 * SUBSTANCE FIELDS
	 */

	final int LABEL = 0;
	final int FIELD = 1;
	final int BUTTON = 2;

	/**
	 * Shows the substance formula. createGasPhase wraps the reference formula in html tags so that
	 * sub- and superscripts render.
	 */
	private JLabel formulaLabel;

	private JButton f3Button;

	private PollutantsDlg selectPollutantsNDlg;

	private JMenuButton adiabatButton;

	private JMenuButton gasFireButton;

	private JMenuButton warmthButton;

	/**
	 * Created lazily and reused for every reference lookup, and for the error text shown when a
	 * lookup returns nothing.
	 */
	private SubstanceSPR substanceSpr;

	private JMenuButton inputSubstanceButton;
	
	private FireBaseAction selectSubstanceAction;
	
	private FireBaseAction selectFilterSubstanceAction;
	
	private FireBaseAction manualSubstanceAction;
	
	private FireBaseAction gasFireSprAction;

	private FireBaseAction warmthSprAction;

	private JMenuButton molMassButton;

	private FireBaseAction molMassSprAction;

	private FireBaseAction normLinkAction;

	private JButton normLinkButton;

	private HelpWindow helpWindow;

	/**
	 * Builds constraints for one cell at (x, y), spanning wx columns and wy rows. For example,
	 * getConstr(FIELD, 1, 0, 2, 1) gives a horizontally stretched cell at column 1 that spans two
	 * columns.
	 */
	private GridBagConstraints getConstr(int mode, int x, int y, int wx, int wy) {
		GridBagConstraints constr = new GridBagConstraints();
		switch (mode) {
		case LABEL:
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			break;
		case FIELD:
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			break;
		case BUTTON:
			constr.insets = new Insets(0, 0, 0, 18);
			constr.anchor = GridBagConstraints.NORTHWEST;
			break;
		}
		constr.gridx = x;
		constr.gridy = y;
		constr.gridwidth = wx;
		constr.gridheight = wy;
		return constr;
	}

	/**
	 * Lays out one substance property per row: a label in column 0, its field in column 1, and
	 * optional calculation or help buttons in columns 2 and 3.
	 */
	private JPanel createSubstancePanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 200, 80, 100, 20 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		int x = 0, y = 0;

		panel.add(new JLabel("Наименование вещества"), getConstr(LABEL, x++, y,
				1, 1));
		// The name field spans columns 1 and 2, so x is advanced once more and the selection
		// button lands in column 3.
		panel.add(getNamePgfField(), getConstr(FIELD, x++, y, 2, 1));
		x++;
		panel.add(getInputSubstanceButton(), getConstr(BUTTON, x, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("Формула"), getConstr(LABEL, x++, y, 1, 1));
		panel.add(getFormulaLabel(), getConstr(FIELD, x++, y, 3, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>"
								+ "<b>M</b> - "
								+ "молекулярная масса" + "</html>"),
				getConstr(LABEL, x++, y, 1, 1));
		panel.add(getMolMassField(), getConstr(FIELD, x++, y, 1, 1));
		panel.add(getMolMassButton(), getConstr(BUTTON, x++, y, 1, 1));
		// The help-link button shares the molar mass row and sits in column 3, after the molar
		// mass calculation button.
		panel.add(getNormLinkButton(), getConstr(BUTTON, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>"
								+ "<b>T<sub>k</sub></b> - "
								+ "температура кипения ЖФ, °K"
								+ "</html>"), getConstr(LABEL, x++, y, 1, 1));
		panel.add(getTempBoilingField(), getConstr(FIELD, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>"
								+ "<b>r</b> - "
								+ "удельная теплота"
								+ " парообразования," + " кДж/кг" + "</html>"),
				getConstr(LABEL, x++, y, 1, 1));
		panel.add(getWarmthField(), getConstr(FIELD, x++, y, 1, 1));
		panel.add(getWarmthButton(), getConstr(BUTTON, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>"
								+ "<b>c\"<sub>1</sub></b> - "
								+ "удельная теплоемкость"
								+ " ЖФ" + ", кДж/(кг * "
								+ "K" + ")" + "</html>"), getConstr(LABEL, x++,
				y, 1, 1));
		panel.add(getThermalField(), getConstr(FIELD, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>" + "<b>"
								+ "ρ" + "</b> - "
								+ "плотность ПГФ" + " при нормальных условиях,"
								+ " кг/" + "м" + "³" + "</html>"), getConstr(
				LABEL, x++, y, 1, 1));
		panel.add(getGasDensityField(), getConstr(FIELD, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html>" + "<b>"
								+ "q'" + "</b> - "
								+ "удельная теплота сгорания ПГФ,"
								+ " кДж/кг" + "</html>"), getConstr(LABEL, x++,
				y, 1, 1));
		panel.add(getGasFireField(), getConstr(FIELD, x++, y, 1, 1));
		panel.add(getGasFireButton(), getConstr(BUTTON, x++, y, 1, 1));

		x = 0;
		y++;
		panel.add(new JLabel("<html><b>k</b> - "
				+ "показатель адиабаты" + "</html>"),
				getConstr(LABEL, x++, y, 1, 1));
		panel.add(getAdiabatField(), getConstr(FIELD, x++, y, 1, 1));
		panel.add(getAdiabatButton(), getConstr(BUTTON, x++, y, 1, 1));

		x = 0;
		y++;
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = y;
		constr.gridwidth = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		// An empty filler row spanning all four columns takes the remaining space, so the rows
		// stay packed at the top.
		panel.add(new JLabel(), constr);
		return panel;
	}

	private JButton getNormLinkButton() {
		if (normLinkButton == null) {
			normLinkButton = new JButton(getNormLinkAction());
		}
		return normLinkButton;
	}

	/**
	 * The action's name, "norm_link", matches the branch in actionPerformed that opens the help
	 * page. The caption is set to an empty string.
	 */
	private Action getNormLinkAction() {
		if (normLinkAction == null) {
			normLinkAction = new FireBaseAction("norm_link");
			normLinkAction.setActionListener(this);
			normLinkAction.setCaption("");
		}
		return normLinkAction;
	}

	/**
	 * Offers the ToxicTask with code 1134 and a reference lookup for the molar mass M. The
	 * overridden getTask reads the calculation task last stored on the current component.
	 */
	private JMenuButton getMolMassButton() {
		if (molMassButton == null) {
			Action[] actionList = {
					getToxicAction(1134),
					getMolMassSprData()
			};
			molMassButton = new ToxicButton(actionList, this, FireResources
					.getInstance().getIcon("calc.png"),
					"<html>" + "<b>M</b> - "
							+ "молекулярная масса" + "</html>") {
				private static final long serialVersionUID = 1L;

				public ToxicTask getTask() {
					// This dereferences the current component, so the button expects a substance
					// to be set when it asks for its task.
					return TechBlockCalcPanel.this.getCalc().getComponent().getMolCalcTask();
				}
			};
		}
		return molMassButton;
	}

	private Action getMolMassSprData() {
		if (molMassSprAction == null) {
			molMassSprAction = new FireBaseAction("MolMassSpr");
			molMassSprAction
					.setCaption("Из справочника веществ");
			molMassSprAction.setActionListener(this);
		}
		return molMassSprAction;
	}

	/**
	 * A menu button whose popup offers three ways to set the substance: a reference pick, a
	 * reference pick filtered by category "126", and manual entry.
	 */
	private JButton getInputSubstanceButton() {
		if (inputSubstanceButton == null) {
			inputSubstanceButton = new JMenuButton();
			inputSubstanceButton.setMenuZone(1);
			inputSubstanceButton.setIcon(FireResources.getInstance().getIcon(
					"select_ref.gif"));
			
			JPopupMenu menu = new JPopupMenu();
			menu.add(getSelectSubstanceAction());
			menu.add(getFilterSelectSubstanceAction());
			menu.add(getManualSubstanceAction());
			inputSubstanceButton.setMenu(menu);
		}
		return inputSubstanceButton;
	}
	
	private Action getSelectSubstanceAction(){
		if(selectSubstanceAction==null){
			selectSubstanceAction = new FireBaseAction("select_substance");
			selectSubstanceAction.setCaption("Выбор вещества из справочника веществ");
			selectSubstanceAction.setActionListener(this);
		}
		return selectSubstanceAction;
	}

	/**
	 * Behaves like the plain selection action, but actionPerformed passes category "126" to
	 * selectGas, which narrows the reference list.
	 */
	private Action getFilterSelectSubstanceAction(){
		if(selectFilterSubstanceAction==null){
			selectFilterSubstanceAction = new FireBaseAction("select_filter_substance");
			selectFilterSubstanceAction.putValue(Action.SHORT_DESCRIPTION, "Выбор вещества из справочника веществ для расчета взрывоопасности");
			selectFilterSubstanceAction.setCaption("Выбор вещества из справочника веществ для расчета взрывоопасности");
			selectFilterSubstanceAction.setActionListener(this);
		}
		return selectFilterSubstanceAction;
	}
	
	private Action getManualSubstanceAction(){
		if(manualSubstanceAction==null){
			manualSubstanceAction = new FireBaseAction("manual_substance");
			manualSubstanceAction.setCaption("Ручной ввод");
			manualSubstanceAction.setActionListener(this);
		}
		return manualSubstanceAction;
	}
	
	/**
	 * Offers three ToxicTask methods (1129, 1130, 1132) and a reference lookup for q'.
	 * actionPerformed maps all three codes to the component's Qg task.
	 */
	private JMenuButton getGasFireButton() {
		if (gasFireButton == null) {
			Action[] actionList = {
					getToxicAction(1129),
					getToxicAction(1130),
					getToxicAction(1132),
					getGasFireSprData()
			};
			gasFireButton = new ToxicButton(actionList, this,
					FireResources.getInstance().getIcon("calc.png"),
					"<html>" + "<b>q'</b> - "
							+ "удельная теплота сгорания ПГФ," + " кДж/кг"
							+ "</html>") {
				private static final long serialVersionUID = 1L;

				public ToxicTask getTask() {
					return TechBlockCalcPanel.this.getCalc().getComponent().getQgCalcTask();
				}
			};
		}
		return gasFireButton;
	}

	private Action getGasFireSprData() {
		if (gasFireSprAction == null) {
			gasFireSprAction = new FireBaseAction("QgSpr");
			gasFireSprAction
					.setCaption("Из справочника веществ");
			gasFireSprAction.setActionListener(this);
		}
		return gasFireSprAction;
	}

	/**
	 * Offers the ToxicTask methods 1135 and 1136 for the adiabatic index k. Both results are
	 * applied through updateK.
	 */
	private JMenuButton getAdiabatButton() {
		if (adiabatButton == null) {
			Action[] actionList = {
					getToxicAction(1135),
					getToxicAction(1136)
			};
			adiabatButton = new ToxicButton(actionList, this, FireResources
					.getInstance().getIcon("calc.png"),
					"<html>" + "<b>k</b> - "
							+ "показатель адиабаты" + "</html>") {
				private static final long serialVersionUID = 1L;

				public ToxicTask getTask() {
					return TechBlockCalcPanel.this.getCalc().getComponent().getKCalcTask();
				}
			};
		}
		return adiabatButton;
	}

	/**
	 * Wraps the registry task for code i in an action routed back to actionPerformed. It returns
	 * null when ToxicTask has no task for the code, and the button getters put that null into
	 * their action arrays as is.
	 */
	private Action getToxicAction(int i) {
		ToxicTask tt = ToxicTask.getToxicTask(i);
		if(tt!=null){
			ToxicAction action = new ToxicAction(tt);
			action.setActionListener(this);
			return action;
		}
		return null;
	}

	/**
	 * Offers the ToxicTask with code 1025 and a reference lookup for the heat of vaporization r.
	 * Both kinds of result end up in updateR.
	 */
	private JMenuButton getWarmthButton() {
		if (warmthButton == null) {
			Action[] actionList = {
					getToxicAction(1025),
					getWarmthSprData()
			};
			warmthButton = new ToxicButton(actionList, this, FireResources.getInstance().getIcon("calc.png"), "Расчет массы выбрасываемого газ") {
				private static final long serialVersionUID = 1L;

				public ToxicTask getTask() {
					return TechBlockCalcPanel.this.getCalc().getComponent().getRCalcTask();
				}
			};
		}
		return warmthButton;
	}
	
	private Action getWarmthSprData(){
		if(warmthSprAction==null){
			warmthSprAction = new FireBaseAction("RSpr");
			warmthSprAction.setCaption("Из справочника веществ");
			warmthSprAction.setActionListener(this);
		}
		return warmthSprAction;
	}

	/**
	 * Runs a DLL task through the task shell with a parameter string built from the user code,
	 * region code and function number. It returns the id that showDllTask gives back, or "0" if
	 * that call throws.
	 */
	protected String getKl(String dll, int numFunc, boolean modal, String pos) throws WeldalinException  {
		String id = "0";
		Window w = SwingUtilities.getWindowAncestor(this);
		try{
			// собираем строку фиксированных параметров
			String params = 
				taskShell.getTaskParams().getNuCode() + ";" +
				taskShell.getTaskParams().getRegionCode() + ";"+";;"+		   
				"(KIND="+numFunc+")"; // шаблон вызова функции
			// For numFunc 5, user code U and region R, params becomes "U;R;;;(KIND=5)".
			id = taskShell.showDllTask(dll, "TOXIC_FAILURE_P", false, true, params, pos);
		} finally{
			// The finally block brings the owning window back into focus and shows it again,
			// whether the external task succeeded or threw.
			w.requestFocusInWindow();
			w.setVisible(true);
		}
		return id;
	}

	private JLabel getFormulaLabel() {
		if (formulaLabel == null) {
			formulaLabel = new JLabel("");
		}
		return formulaLabel;
	}

	/*
	 * CALC TABS
	 */

	private JPanel createEg1Panel() {
		// Each tab panel gets the shared calc, the editable flag and this panel as its action
		// listener. Registering as a dirty listener makes its edits reach changeDirty.
		eg1Panel = new Eg1Panel(getCalc(), isEditable(), this);
		eg1Panel.addDirtyListener(this);
		return eg1Panel;
	}

	private JPanel createEg2Panel() {
		eg2Panel = new Eg2Panel(getCalc(), isEditable(), this);
		eg2Panel.addDirtyListener(this);
		return eg2Panel;
	}

	private JPanel createEj1Panel() {
		ej1Panel = new Ej1Panel(getCalc(), isEditable(), this);
		ej1Panel.addDirtyListener(this);
		return ej1Panel;
	}

	private JPanel createEj2Panel() {
		ej2Panel = new Ej2Panel(getCalc(), isEditable(), this);
		ej2Panel.addDirtyListener(this);
		return ej2Panel;
	}

	private JPanel createEj3Panel() {
		ej3Panel = new Ej3Panel(getCalc(), isEditable(), this);
		ej3Panel.addDirtyListener(this);
		return ej3Panel;
	}

	/**
	 * Protected so a subclass can replace the E"4 panel. The result is kept in ej4Panel, which
	 * updateFields and changeDirty refresh.
	 */
	protected JPanel createEj4Panel() {
		ej4Panel = new Ej4Panel(getCalc(), isEditable(), this);
		ej4Panel.addDirtyListener(this);
		return ej4Panel;
	}

	/*
	 * RESULT FIELDS
	 */

	private JPanel createBottomResultPanel() {
		// Fourteen columns alternate wider value columns with 20-pixel label columns. Row 0 holds
		// the six energy terms and E, and row 1 holds mass, Qv and category.
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {140, 80, 20, 80, 20, 80, 20, 80, 20, 80, 20,
				80, 20, 80};
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Результаты расчета"));
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(new JLabel(
						"<html>E = E'<sub><small>1</small></sub>"
								+ " + E'<sub><small>2</small></sub>"
								+ " + E\"<sub><small>1</small></sub>"
								+ " + E\"<sub><small>2</small></sub>"
								+ " + E\"<sub><small>3</small></sub>"
								+ " + E\"<sub><small>4</small></sub>,&nbsp;" + "кДж"
								+ "&nbsp;&nbsp;&nbsp; E'<sub><small>1</small></sub></html>"), constr);
		constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		// One bold font is derived from the E'1 field's font and applied to every result field, so
		// they all share the same bold style.
		Font boldFont = getEg1Field().getFont().deriveFont(Font.BOLD);
		getEg1Field().setFont(boldFont);
		panel.add(getEg1Field(), constr);
		constr.gridx = 2;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("<html>E'<sub><small>2</small></sub></html>"), constr);
		constr.gridx = 3;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEg2Field().setFont(boldFont);
		panel.add(getEg2Field(), constr);
		constr.gridx = 4;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("<html>E\"<sub><small>1</small></sub></html>"), constr);
		constr.gridx = 5;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEj1Field().setFont(boldFont);
		panel.add(getEj1Field(), constr);
		constr.gridx = 6;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("<html>E\"<sub><small>2</small></sub></html>"),
				constr);
		constr.gridx = 7;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEj2Field().setFont(boldFont);
		panel.add(getEj2Field(), constr);
		constr.gridx = 8;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("<html>E\"<sub><small>3</small></sub></html>"), constr);
		constr.gridx = 9;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEj3Field().setFont(boldFont);
		panel.add(getEj3Field(), constr);
		constr.gridx = 10;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("<html>E\"<sub><small>4</small></sub></html>"),
				constr);
		constr.gridx = 11;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEj4Field().setFont(boldFont);
		panel.add(getEj4Field(), constr);

		constr.gridx = 12;
		constr.anchor = GridBagConstraints.CENTER;
		panel.add(new JLabel("E"), constr);
		constr.gridx = 13;
		constr.anchor = GridBagConstraints.NORTHWEST;
		getEField().setFont(boldFont);
		panel.add(getEField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		// Row 1 starts again from fresh constraints, because the row 0 constraints still carry
		// gridx and anchor values from the last cell.
		panel.add(new JLabel("Общая масса горючих паров"
				+ ", " + "кг"), constr);
		constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		getMassField().setFont(boldFont);
		panel.add(getMassField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridwidth = 5;
		constr.gridy = 1;
		constr.gridx = 2;
		panel.add(new JLabel("Энергетический потенциал взрывоопасности"),
				constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 7;
		getQvField().setFont(boldFont);
		panel.add(getQvField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 1;
		constr.gridx = 8;
		constr.gridwidth = 5;
		constr.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Категория взрывоопасности блока"),
				constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.gridy = 1;
		constr.gridx = 13;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		getCategoryField().setFont(boldFont);
		panel.add(getCategoryField(), constr);
		// A filler label spanning 15 columns in row 2 takes the spare space below the results.
		constr.gridy = 2;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridwidth = 15;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		return panel;

	}

	/**
	 * The key and focus listeners come from the base class getters. All editable fields register
	 * them the same way.
	 */
	private JTextField getNameBlockField() {
		if (nameBlockField == null) {
			nameBlockField = new JTextField();
			nameBlockField.addKeyListener(getKeyListener());
			nameBlockField.addFocusListener(getFocusListener());
		}
		return nameBlockField;
	}

	private JTextField getNamePgfField() {
		if (namePgfField == null) {
			namePgfField = new JTextField();
			namePgfField.addKeyListener(getKeyListener());
			namePgfField.addFocusListener(getFocusListener());
		}
		return namePgfField;
	}

	/**
	 * Each numeric property field is a new NumericField with the same base class listeners as the
	 * text fields.
	 */
	private NumericField createNumericField() {
		NumericField field = new NumericField();
		field.addKeyListener(getKeyListener());
		field.addFocusListener(getFocusListener());
		return field;
	}

	private JTextField getMolMassField() {
		if (molMassField == null) {
			molMassField = createNumericField();
		}
		return molMassField;
	}

	private JTextField getTempBoilingField() {
		if (tempBoilingField == null) {
			tempBoilingField = createNumericField();
		}
		return tempBoilingField;
	}

	private JTextField getWarmthField() {
		if (warmthField == null) {
			warmthField = createNumericField();
		}
		return warmthField;
	}

	private JTextField getThermalField() {
		if (thermalField == null) {
			thermalField = createNumericField();
		}
		return thermalField;
	}

	private JTextField getGasDensityField() {
		if (gasDensityField == null) {
			gasDensityField = createNumericField();
		}
		return gasDensityField;
	}

	private JTextField getGasFireField() {
		if (gasFireField == null) {
			gasFireField = createNumericField();
		}
		return gasFireField;
	}

	private JTextField getAdiabatField() {
		if (adiabatField == null) {
			adiabatField = createNumericField();
		}
		return adiabatField;
	}

	/**
	 * The result fields are never editable. Their text is rewritten on every updateCalcFields
	 * call.
	 */
	private JTextField getEg1Field() {
		if (eg1Field == null) {
			eg1Field = new JTextField();
			eg1Field.setEditable(false);
		}
		return eg1Field;
	}

	private JTextField getEg2Field() {
		if (eg2Field == null) {
			eg2Field = new JTextField();
			eg2Field.setEditable(false);
		}
		return eg2Field;
	}

	private JTextField getEj1Field() {
		if (ej1Field == null) {
			ej1Field = new JTextField();
			ej1Field.setEditable(false);
		}
		return ej1Field;
	}

	private JTextField getEj2Field() {
		if (ej2Field == null) {
			ej2Field = new JTextField();
			ej2Field.setEditable(false);
		}
		return ej2Field;
	}

	private JTextField getEj3Field() {
		if (ej3Field == null) {
			ej3Field = new JTextField();
			ej3Field.setEditable(false);
		}
		return ej3Field;
	}

	private JTextField getEj4Field() {
		if (ej4Field == null) {
			ej4Field = new JTextField();
			ej4Field.setEditable(false);
		}
		return ej4Field;
	}

	private JTextField getEField() {
		if (eField == null) {
			eField = new JTextField();
			eField.setEditable(false);
		}
		return eField;
	}

	private JTextField getMassField() {
		if (massField == null) {
			massField = new JTextField();
			massField.setEditable(false);
			massField.setToolTipText("Общая масса горючих паров взрывоопасного парогазового облака");
		}
		return massField;
	}

	private JTextField getQvField() {
		if (qvField == null) {
			qvField = new JTextField();
			qvField.setEditable(false);
			qvField.setToolTipText("Относительный энергетический потенциал взрывоопасности технологического блока");
		}
		return qvField;
	}

	private JTextField getCategoryField() {
		if (categoryField == null) {
			categoryField = new JTextField();
			categoryField.setEditable(false);
		}
		return categoryField;
	}

	/**
	 * Refreshes every tab, then the block name and substance fields, then the results. It reads
	 * everything from the calc and writes nothing back to it.
	 */
	private void updateFields() {
		eg1Panel.updateFields();
		eg2Panel.updateFields();
		ej1Panel.updateFields();
		ej2Panel.updateFields();
		ej3Panel.updateFields();
		ej4Panel.updateFields();
		getNameBlockField().setText(getCalc().getBlockName());
		GasPhase component = getCalc().getComponent();
		// With a component, numbers are shown with Java's default double formatting (4.0 shows as
		// "4.0"). Without one, every field is cleared.
		if(component!=null){
			if(component.getName()!=null){
				getNamePgfField().setText(component.getName());
			}else{
				getNamePgfField().setText("");
			}
			getFormulaLabel().setText(component.getFormula());
			getAdiabatField().setText(component.getK() + "");
			getGasDensityField().setText(component.getRo() + "");
			getGasFireField().setText(component.getQg() + "");
			getTempBoilingField().setText(
					component.getTempBoil() + "");
			getThermalField().setText(component.getCj() + "");
			getWarmthField().setText(component.getR() + "");
			getMolMassField().setText(component.getMol() + "");
		}else{
			getNamePgfField().setText("");
			getAdiabatField().setText("");
			getFormulaLabel().setText("");
			getGasDensityField().setText("");
			getGasFireField().setText("");
			getTempBoilingField().setText("");
			getThermalField().setText("");
			getWarmthField().setText("");
			getMolMassField().setText("");
		}
		// Property fields accept input only while a component exists, which keeps changeField from
		// reaching a null component through these fields.
		getNamePgfField().setEditable(component!=null);
		getAdiabatField().setEditable(component!=null);
		getGasDensityField().setEditable(component!=null);
		getGasFireField().setEditable(component!=null);
		getTempBoilingField().setEditable(component!=null);
		getThermalField().setEditable(component!=null);
		getWarmthField().setEditable(component!=null);
		getMolMassField().setEditable(component!=null);
		// Reference lookups for q' and r need a reference code, so they are disabled for a manual
		// substance, which has code 0.
		getGasFireSprData().setEnabled(component!=null && component.getCode()!=0);
		getWarmthSprData().setEnabled(component!=null && component.getCode()!=0);
		updateCalcFields();
	}

	/**
	 * Writes each result from the calc. The energy terms and E are blank when exactly zero, while
	 * Qv, mass and category are blank unless positive, so a Qv of -1 also shows blank.
	 */
	private void updateCalcFields() {
		getEg1Field().setText(
				getCalc().getEg1() != 0 ? getCalc().getEg1()
						+ "" : "");
		getEg2Field().setText(
				getCalc().getEg2() != 0 ? getCalc().getEg2()
						+ "" : "");
		getEj1Field().setText(
				getCalc().getEj1() != 0 ? getCalc().getEj1()
						+ "" : "");
		getEj2Field().setText(
				getCalc().getEj2() != 0 ? getCalc().getEj2()
						+ "" : "");
		getEj3Field().setText(
				getCalc().getEj3() != 0 ? getCalc().getEj3()
						+ "" : "");
		getEj4Field().setText(
				getCalc().getEj4() != 0 ? getCalc().getEj4()
						+ "" : "");
		getEField().setText(
				getCalc().getSumE() != 0 ? getCalc().getSumE()
						+ "" : "");
		getQvField().setText(
				getCalc().getQv() > 0 ? getCalc().getQv() + "" : "");
		getMassField().setText(
				getCalc().getMass() > 0 ? getCalc().getMass() + "" : "");
		getCategoryField().setText(
				getCalc().getCategory() > 0 ? getCalc().getCategory()
						+ "" : "");
		// The category tab is refreshed last so it sees the same calc results as the bottom bar.
		resultPanel.updateCalcFields();
	}

	/*
	 * CONTROLLER INTERFACE
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		double d = 0;
		if (s.length() > 0) {
			try {
				d = Double.parseDouble(s);
			} catch (NumberFormatException e) {
			}
		}
		// The source is matched against the field objects themselves. A value that equals the
		// stored one changes nothing and does not mark the panel dirty.
		if (source == nameBlockField) {
			String old = getCalc().getBlockName();
			if (!s.equals(old)) {
				getCalc().setBlockName(s);
				setDirty();
			}
		} else if (source == namePgfField) {
			// The substance branches call getComponent() without a check and rely on updateFields
			// making these fields read-only when no component is set.
			String old = getCalc().getComponent().getName();
			if (!s.equals(old)) {
				this.getCalc().getComponent().setName(s);
				setDirty();
			}
		} else if (source == adiabatField) {
			double old = getCalc().getComponent().getK();
			if (d != old) {
				updateK(d,null);
			}
		} else if (source == gasDensityField) {
			double old = getCalc().getComponent().getRo();
			// Density changes recalc the whole block but refresh only the E'1 tab.
			if (d != old) {								
				getCalc().getComponent().setRo(d);
				recalc();
				eg1Panel.updateFields();
			}
		} else if (source == gasFireField) {
			double old = getCalc().getComponent().getQg();
			if (d != old) {
				updateQg(d,null);
			}
		} else if (source == molMassField) {
			double old = getCalc().getComponent().getMol();
			if (d != old) {
				updateMolMass(d,null);
			}
		} else if (source == tempBoilingField) {
			double old = getCalc().getComponent().getTempBoil();
			if (d != old) {
				// Boiling temperature is stored as an int, so 353.7 becomes 353. The saved 353 no
				// longer equals the displayed 353.7, so the next focus change sees a difference
				// again.
				getCalc().getComponent().setTempBoil((int)d);
				recalc();
				ej1Panel.updateFields();
				ej4Panel.updateFields();
			}
		} else if (source == thermalField) {
			double old = getCalc().getComponent().getCj();
			if (d != old) {
				getCalc().getComponent().setCj(d);
				recalc();
				ej1Panel.updateFields();
			}
		} else if (source == warmthField) {
			double old = getCalc().getComponent().getR();
			if (d != old) {
				updateR(d,null);
			}
		}
	}

	/**
	 * Stores k and the task that produced it, with null for a typed value, then recalcs. Unlike
	 * the other updaters, it calls the full updateFields, which rebuilds every field and tab.
	 */
	private void updateK(double d,ToxicTask tt) {
		getCalc().getComponent().setK(d);
		getCalc().getComponent().setKCalcTask(tt);
		getAdiabatField().setText(getCalc().getComponent().getK() + "");
		recalc();
		updateFields();
		setDirty();
	}

	/**
	 * Stores r with its source task, recalcs, rewrites the field in the stored format and
	 * refreshes every tab except E'1 and E'2.
	 */
	private void updateR(double d,ToxicTask tt) {
		getCalc().getComponent().setR(d);
		getCalc().getComponent().setRCalcTask(tt);
		recalc();
		getWarmthField().setText(getCalc().getComponent().getR() + "");
		ej1Panel.updateFields();
		ej2Panel.updateFields();
		ej3Panel.updateFields();
		ej4Panel.updateFields();
		setDirty();
	}
	
	/**
	 * Same sequence as updateR for the molar mass. The tt argument records which calculation
	 * produced the value, or null for a reference or typed value.
	 */
	private void updateMolMass(double d,ToxicTask tt) {
		getCalc().getComponent().setMol(d);
		getCalc().getComponent().setMolCalcTask(tt);
		recalc();
		getMolMassField().setText(getCalc().getComponent().getMol() + "");
		ej1Panel.updateFields();
		ej2Panel.updateFields();
		ej3Panel.updateFields();
		ej4Panel.updateFields();
		setDirty();
	}

	/**
	 * Stores q' with its source task and refreshes the E'1 and E"1 to E"4 tabs. The Double
	 * argument is unboxed by setQg.
	 */
	private void updateQg(Double param,ToxicTask tt) {
		getCalc().getComponent().setQg(param);
		getCalc().getComponent().setQgCalcTask(tt);
		recalc();
		getGasFireField().setText(getCalc().getComponent().getQg() + "");
		eg1Panel.updateFields();
		eg1Panel.updateFields();
		ej1Panel.updateFields();
		ej2Panel.updateFields();
		ej3Panel.updateFields();
		ej4Panel.updateFields();
		setDirty();
	}

	/**
	 * Recalc comes first, so every tab refreshed below shows fresh results. The tab that raised
	 * the event is skipped because it already shows its own edit.
	 */
	public void changeDirty(DirtyEvent e) {
		recalc();
		if (e.getSource() == eg1Panel) {
			ej1Panel.updateFields();
			ej2Panel.updateFields();
			ej3Panel.updateFields();
			ej4Panel.updateFields();
		} else if(e.getSource() == ej1Panel){
			eg1Panel.updateFields();
			ej2Panel.updateFields();
			ej3Panel.updateFields();
			ej4Panel.updateFields();
		} else if(e.getSource() == ej2Panel){
			eg1Panel.updateFields();
			ej1Panel.updateFields();
			ej3Panel.updateFields();
			ej4Panel.updateFields();
		} else if(e.getSource() == ej3Panel){
			eg1Panel.updateFields();
			ej1Panel.updateFields();
			ej2Panel.updateFields();
			ej4Panel.updateFields();
		} else if(e.getSource() == ej4Panel){
			eg1Panel.updateFields();
			ej1Panel.updateFields();
			ej2Panel.updateFields();
			ej3Panel.updateFields();
		}
	}

	/**
	 * Dispatches on the action command. Each branch returns once handled, and the finally block
	 * restores the cursor on every path, including exceptions.
	 */
	public void actionPerformed(ActionEvent e) {
		Debug.show("actionPerformed ");
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			// Picks a substance from the reference, builds a GasPhase from it, and stores it with
			// its code and source on the calc before recalculating and refreshing.
			if ("select_pgf".equals(e.getActionCommand())) {
				Substance substance = getSubstanceSPR().selectSubstance();
				if (substance!=null) {
					GasPhase gas = createGasPhase(substance);
					getCalc().setComponent(gas);
					getCalc().setPollCode(gas.getCode());
					getCalc().setCodeSource(gas.getCodeSource());
					getCalc().calc();
					updateFields();
					setDirty();
				}
				return;
			}
			if ("select_substance".equals(e.getActionCommand())) {
				// The current pollutant code and source are passed so the reference can open on
				// the current substance. An empty category means no filter.
				GasPhase gas = selectGas(getCalc().getPollCode(),getCalc().getCodeSource(), "");
				if (gas != null) {
					getCalc().setComponent(gas);
					getCalc().setPollCode(gas.getCode());
					getCalc().setCodeSource(gas.getCodeSource());
					getCalc().calc();
					updateFields();
					setDirty();
				}
				return;
			}
			if ("select_filter_substance".equals(e.getActionCommand())) {
				GasPhase gas = selectGas(getCalc().getPollCode(),getCalc().getCodeSource(), "126");
				if (gas != null) {
					getCalc().setComponent(gas);
					getCalc().setPollCode(gas.getCode());
					getCalc().setCodeSource(gas.getCodeSource());
					getCalc().calc();
					updateFields();
					setDirty();
				}
				return;
			}
			if ("manual_substance".equals(e.getActionCommand())) {
				// Manual entry installs an empty GasPhase with code 0. That disables the reference
				// lookups in updateFields and leaves every property to be typed in.
				GasPhase gas = new GasPhase(0,"","");
				if (gas != null) {
					getCalc().setComponent(gas);
					getCalc().setPollCode(gas.getCode());
					getCalc().setCodeSource(gas.getCodeSource());
					getCalc().calc();
					updateFields();
					setDirty();
				}
				return;
			}
			if ("QgSpr".equals(e.getActionCommand())) {
				// Reads q' in kJ/kg for the current substance from the reference. A null result
				// shows the reference client's error text in a dialog instead of changing the
				// value.
				Double param = getSubstanceSPR().getDoubleSubstancePar(getCalc().getComponent().getSubstanceCode(), "", 570, SprEI.ei_kDj_kg);
				if (param != null) {
					updateQg(param,null);
				} else {
					JOptionPane.showMessageDialog(null, getSubstanceSPR().getErrorMess(), "Сообщение", JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			if ("RSpr".equals(e.getActionCommand()))
			{
			   // Both r and M are requested with a space placed before the substance code, with
			   // units kJ/kg and AEM.
			   Double param = getSubstanceSPR().getDoubleSubstancePar(" "+getCalc().getComponent().getSubstanceCode(), "", 334, SprEI.ei_kDj_kg);
			   if(param!=null)
			   {
			      updateR(param,null);
			   }else{
			      JOptionPane.showMessageDialog(null,
			    		  getSubstanceSPR().getErrorMess() ,
			                                    "Сообщение",JOptionPane.INFORMATION_MESSAGE);
			   }
			   return;
			}
			if ("MolMassSpr".equals(e.getActionCommand()))
			{
				Double param = getSubstanceSPR().getDoubleSubstancePar(" "+getCalc().getComponent().getSubstanceCode(), "", 104, SprEI.ei_AEM);
				if(param!=null){
					updateMolMass(param,null);
				}else{
					JOptionPane.showMessageDialog(null,
							getSubstanceSPR().getErrorMess() ,
							"Сообщение",JOptionPane.INFORMATION_MESSAGE);
				}
				return;
			}
			if ("norm_link".equals(e.getActionCommand())){
				// Each help command opens the "toxic" help with its own anchor. The norm_link_*
				// commands carry a suffix naming the tab.
				taskShell.showHelp("toxic", "pr533.htm#sub_12000");
				return;
			}else if ("norm_link_Eg1".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12003");
				return;
			} else if ("norm_link_Eg2".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12312");
				return;
			} else if ("norm_link_Ej1".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12313");
				return;
			} else if ("norm_link_Ej2".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12314");
				return;
			} else if ("norm_link_Ej3".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12315");
				return;
			} else if ("norm_link_Ej4".equals(e.getActionCommand())){
				taskShell.showHelp("toxic", "pr533.htm#sub_12316");
				return;
			}
			// These commands add a new adjacent block row to the E'2 table (select_value…) or to
			// the E"1 table (…value2), then fill it from the reference. The filter variants pass
			// category "126".
			if ("select_value".equals(e.getActionCommand())){
				selectComponent(eg2Panel.getBlocksTable(), true,false,"");
				return;
			}
			if ("select_filter_value".equals(e.getActionCommand())){
				selectComponent(eg2Panel.getBlocksTable(), true,false,"126");
				return;
			}
			// The clone variants fill the new row with a copy of the current component rather than
			// a reference pick.
			if ("clone_value".equals(e.getActionCommand())){
				selectComponent(eg2Panel.getBlocksTable(), true,true,"");
				return;
			}
			if ("select_value2".equals(e.getActionCommand())){
				selectComponent(ej1Panel.getBlocksTable(), true,false,"");
				return;
			}
			if ("select_filter_value2".equals(e.getActionCommand())){
				selectComponent(ej1Panel.getBlocksTable(), true,false,"126");
				return;
			}
			if ("clone_value2".equals(e.getActionCommand())){
				selectComponent(ej1Panel.getBlocksTable(), true,true,"");
				return;
			}
			// Any command containing "toxic" is taken to come from a menu item whose action is a
			// ToxicAction, and its task is taken from there.
			if(e.getActionCommand().contains("toxic")){
				ToxicTask tm = ((ToxicAction)((JMenuItem)e.getSource()).getAction()).getTask();
				ToxicTask tt = null;
				// Finds the task already stored on the component for the property this method
				// computes. Codes outside the listed ones leave tt null, so a fresh copy is made.
				switch(tm.getCode()){
				case 1025:
					tt = getCalc().getComponent().getRCalcTask();
					break;
				case 1129:
				case 1130:
				case 1132:
					tt = getCalc().getComponent().getQgCalcTask();
					break;
				case 1134:
					tt = getCalc().getComponent().getMolCalcTask();
					break;
				case 1135:
				case 1136:
					tt = getCalc().getComponent().getKCalcTask();
					break;
				}
				// A task stored on the component is reused only when its method id matches the
				// chosen one. Otherwise a copy of the picked task, with its own parameters, is
				// set, with an empty calcId, to the current user code and substance.
				if(tt==null || tt.getMetId()!=tm.getMetId()){
					tt = tm.clone();
					tt.getParams().put("calcId","");
					tt.getParams().put("nuCode",taskShell.getTaskParams().getNuCode());
					tt.getParams().put("zv_code",getCalc().getPollCode());
					tt.getParams().put("zv_sign",getCalc().getCodeSource());
				}
				// These identifiers are set on every run, whether the task was reused or freshly
				// copied, so a reused task follows the current substance and calculation id.
				tt.setNuCode(taskShell.getTaskParams().getNuCode());
				tt.setZvCode(getCalc().getPollCode());
				tt.setCodeSource(Substance.getSourceIndex(getCalc().getCodeSource()));
				tt.setParentId(getCalc().getId()+"");
				// Holding Shift while choosing the menu item passes archive=true to
				// calcToxicFunction.
				boolean archive = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
				if(ToxicTask.calcToxicFunction(tt,archive)){
					String rstr;
					double val;
					switch(tt.getCode()){
					case 1025:
						// K5 is divided by 1000 and rounded to 3 decimals. For example, "2260500"
						// becomes 2260.5 and is stored as r together with the task.
						rstr = tt.getResult().get("K5");
						if(rstr!=null && !"".equals(rstr)){
							val = Double.parseDouble(rstr);
							val = Utilities.round(val/1000,3);
							updateR(val,tt);									
						}
						break;
					case 1134:
						// The molar mass comes from result key "T" and the q' value from key "V".
						// Empty or missing keys leave the property unchanged.
						String mstr = tt.getResult().get("T");
						if(mstr!=null && !"".equals(mstr)){
							val = Double.parseDouble(mstr);
							updateMolMass(val,tt);
						}
						break;
					case 1129:
					case 1130:
					case 1132:
						String qg = "0.0";
						qg = tt.getResult().get("V");
						if(qg!=null && !"".equals(qg)){
							val = Double.parseDouble(qg);
							updateQg(val,tt);
							getCalc().getComponent().setQgCalcTask(tt);
						}
						break;
					case 1135:
					case 1136:
						// The adiabatic index is read from result key "ANGLE_DELTA" for both
						// methods.
						String str = tt.getResult().get("ANGLE_DELTA");
						if(str!=null && !"".equals(str)){
							val = Double.parseDouble(str);
							updateK(val,tt);
						}
						break;
					default:
					}
				}
				return;
			}
		}finally{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private SubstanceSPR getSubstanceSPR() {
		if(substanceSpr==null){
			substanceSpr = new SubstanceSPR();
		}
		return substanceSpr;
	}

	/**
	 * Copies the reference parameters into a new GasPhase, using the same parameter codes that
	 * selectGas requests, and converts some units as it goes.
	 */
	private GasPhase createGasPhase(Substance substance) {
		GasPhase gas = new GasPhase(substance.getCode(),substance.getSubstanceSource(),substance
				.getName());
		SubstanceParam param;
		// The cast assumes the reference returns a SubstanceDetails. A null HTML formula leaves
		// the GasPhase formula untouched.
		if(((SubstanceDetails)substance).getHTMLFormula()!=null){
			gas.setFormula("<html>"+((SubstanceDetails)substance).getHTMLFormula()+"</html>");
		}
		param = substance.getParam(915);
		if (param != null) {
			// The boiling point is rounded and shifted by 273, so 80.4 becomes 80 + 273 = 353.
			gas.setTempBoil((int)Math.round(param.getDouble())+273);
		}
		param = substance.getParam(338);
		if (param != null) {
			gas.setK(param.getDouble());
		}
		param = substance.getParam(570);
		if (param != null) {
			// Both combustion heats are divided by 1000 (46000 becomes 46.0), and the liquid
			// density is multiplied by 1000.
			gas.setQg(param.getDouble() / 1000);
		}
		param = substance.getParam(541);
		if (param != null) {
			gas.setQj(param.getDouble() / 1000);
		}
		param = substance.getParam(26);
		if (param != null) {
			gas.setR(param.getDouble());
		}
		param = substance.getParam(312);
		if (param != null) {
			gas.setRo(param.getDouble());
		}
		param = substance.getParam(308);
		if (param != null) {
			gas.setRoj(param.getDouble() * 1000);
		}
		param = substance.getParam(104);
		if (param != null) {
			gas.setMol(param.getDouble());
		}
		return gas;
	}

	/**
	 * Edits the table's selected row rather than adding a new one, with no cloning and no category
	 * filter.
	 */
	private void selectComponent(JTable table) {
		selectComponent(table, false,false,"");
	}

	/**
	 * Either appends a new AdjBlock to the table model or takes the selected row. It then fills
	 * that block's gas phase by cloning the current component or by a reference pick, which starts
	 * from the block's existing gas.
	 */
	private void selectComponent(JTable table, boolean newBlock, boolean cloneSource, String cat) {
		GasPhase gas = null;
		AdjBlock block = null;
		if (newBlock) {
			block = new AdjBlock();
			((AbstractSortedModel)table.getModel()).getList().add(block);
		} else {
			// No selection (row -1) or a row outside the model leaves block null, so nothing is
			// chosen or changed.
			int row = table.getSelectedRow();
			if (row >= 0 && row < table.getRowCount()) {
				block = (AdjBlock)((AbstractSortedModel)table.getModel()).getList().get(row);
			}
		}
		// A new row stays in the list even if the reference pick is cancelled, because the add
		// above is not undone.
		if (block != null) {
			if(cloneSource){
				gas = getCalc().getComponent().clone();
			}else{
				gas = selectGas(block.getPgf(),cat);
			}
		}
		if (gas != null) {
			block.setPgf(gas);
			table.repaint();
			// Only the visible tab is told that its blocks table changed. The tab is found by
			// checking whether the selected component is a FormulPanel.
			if(centerPane.getSelectedComponent() instanceof FormulPanel){
				((FormulPanel)(centerPane.getSelectedComponent())).blocksTableUpdate();
				((FormulPanel)(centerPane.getSelectedComponent())).blocksTableChange();
			}
			// The calc is recalculated and marked dirty, but the result fields are not refreshed
			// here.
			getCalc().calc();
			setDirty();
		}
	}

	/**
	 * A block without a gas phase opens the reference with no preselected code.
	 */
	private GasPhase selectGas(GasPhase gas, String cat) {		
		if (gas == null) {
			return selectGas(0,"", cat);
		}
		return selectGas(gas.getCode(),gas.getCodeSource(),cat);
	}

	/**
	 * Opens the reference picker with an optional preselected code and category. It returns null
	 * when nothing is chosen, or else a GasPhase built from the substance, with the returned
	 * parameters applied over it.
	 */
	private GasPhase selectGas(int code, String codeSource, String cat) {
		try{
			String conditions = "";
			StringBuilder params = new StringBuilder();        
	
			// Each entry reads "paramCode,unitCode;". The k entry has no unit part, and the rest
			// request the units named by SprEI.
			params.append("570," + SprEI.ei_kDj_kg + ";");    //  - удельная теплота сгорания ПГФ
			params.append("541," + SprEI.ei_kDj_kg + ";");
			params.append("338;");    //  - показатель адиабаты
			params.append("312," + SprEI.ei_kg_m3 + ";");    //  - плотность
			params.append("308," + SprEI.ei_kg_m3 + ";");    //  - плотность жидкости
			params.append("915," + SprEI.ei_K + ";");    //  - температура кипения ЖФ, K
			params.append("334," + SprEI.ei_kDj_kg + ";");   //  - удельная теплота парообразования
			params.append("332," + SprEI.ei_kDj_kg_C + ";"); //  - удельная теплоемкость ЖФ
			params.append("104," + SprEI.ei_AEM + ";");      //  - молярная масса
			String paramStr = params.toString();
			String cod;
			// The lookup code is the source prefix (or a space) followed by the number, so source
			// "X" with code 42 gives "X42". Code 0 gives an empty string, which means no
			// preselection.
			if (code != 0) {
				cod = ((codeSource != "")? codeSource: " ") + code;
			} else {
				cod = "";
			}
			Map<Integer, SubstanceSPR.SprKlsvParam> paramData = new HashMap<Integer, SubstanceSPR.SprKlsvParam>();        
			String retCode = getSubstanceSPR().selectCodeSubstanceWithPar("KLSV_", cat, cod, conditions, paramStr, paramData, getCalc().getNuCode());
			// An empty code means the user made no selection.
			if (retCode.length() == 0) {
				return null;
			}
			Substance substance = getSubstanceSPR().getSubstance(retCode, getCalc().getNuCode());
			// Values returned in the requested units override those set by createGasPhase. That
			// includes its /1000 and *1000 conversions, so only parameters missing from paramData
			// keep the converted reference values.
			GasPhase gas = createGasPhase(substance);
			SubstanceSPR.SprKlsvParam param;
			param = paramData.get(570);
			if(param!=null){
				gas.setQg(param.getDouble());
			}
			param = paramData.get(541);
			if(param!=null){
				gas.setQj(param.getDouble());
			}
			param = paramData.get(338);
			if(param!=null){
				gas.setK(param.getDouble());
			}
			param = paramData.get(312);
			if(param!=null){
				gas.setRo(param.getDouble());
			}
			param = paramData.get(308);
			if(param!=null){
				gas.setRoj(param.getDouble());
			}
			param = paramData.get(915);
			if(param!=null){
				// Here the boiling point is truncated, not rounded and shifted: 353.9 becomes 353.
				gas.setTempBoil((int)param.getDouble());
			}
			param = paramData.get(334);
			if(param!=null){
				gas.setR(param.getDouble());
			}
			param = paramData.get(332);
			if(param!=null){
				gas.setCj(param.getDouble());
			}
			param = paramData.get(104);
			if(param!=null){
				gas.setMol(param.getDouble());
			}
			return gas;
		}finally{
			log.info(" TechBlockCalcPanel  selectGas("+code+") end");
		}
	}

	/**
	 * Loads a substance by code without a picker, for use in the constructor. It returns null when
	 * the substance is unknown or when getSubstanceParams does not return 1.
	 */
	private GasPhase getGasPhase(int code,String codeSource){
		Substance substance = getSubstanceSPR().getSubstance(codeSource+code, getCalc().getNuCode());
		if(substance==null) return null;		
		String conditions = "";
		StringBuilder params = new StringBuilder();        

		params.append("570," + SprEI.ei_kDj_kg + ";");    //  - удельная теплота сгорания ПГФ
		params.append("541," + SprEI.ei_kDj_kg + ";");
		params.append("338;");    //  - показатель адиабаты
		params.append("312," + SprEI.ei_kg_m3 + ";");    //  - плотность
		params.append("308," + SprEI.ei_kg_m3 + ";");    //  - плотность жидкости
		params.append("915," + SprEI.ei_K + ";");    //  - температура кипения ЖФ, K
		params.append("334," + SprEI.ei_kDj_kg + ";");   //  - удельная теплота парообразования
		params.append("332," + SprEI.ei_kDj_kg_C + ";"); //  - удельная теплоемкость ЖФ
		params.append("104," + SprEI.ei_AEM + ";");      //  - молярная масса
		String paramStr = params.toString();
		Map<Integer, SubstanceSPR.SprKlsvParam> paramData = new HashMap<Integer, SubstanceSPR.SprKlsvParam>();        
		// The category is always "126" here. The GasPhase is built directly rather than through
		// createGasPhase, so no formula is set.
		int retCode = getSubstanceSPR().getSubstanceParams("KLSV_", "126", codeSource+code , conditions, paramStr, paramData, getCalc().getNuCode());
		if (retCode == 1) {
			GasPhase gas = new GasPhase(substance.getCode(),codeSource,substance.getName());
			SubstanceSPR.SprKlsvParam param;
			param = paramData.get(570);
			if(param!=null){
				gas.setQg(param.getDouble());
			}
			param = paramData.get(541);
			if(param!=null){
				gas.setQj(param.getDouble());
			}
			param = paramData.get(338);
			if(param!=null){
				gas.setK(param.getDouble());
			}
			param = paramData.get(312);
			if(param!=null){
				gas.setRo(param.getDouble());
			}
			param = paramData.get(308);
			if(param!=null){
				gas.setRoj(param.getDouble());
			}
			param = paramData.get(915);
			if(param!=null){
				gas.setTempBoil((int)param.getDouble());
			}
			param = paramData.get(334);
			if(param!=null){
				gas.setR(param.getDouble());
			}
			param = paramData.get(332);
			if(param!=null){
				gas.setCj(param.getDouble());
			}
			param = paramData.get(104);
			if(param!=null){
				gas.setMol(param.getDouble());
			}
			return gas;
		}
		return null;
	}

	/**
	 * The shared step after every edit: calc() first, then the bottom results and category tab,
	 * then the dirty mark.
	 */
	protected void recalc() {
		getCalc().calc();
		updateCalcFields();
		setDirty();
	}

	/**
	 * Protected, so a subclass can point printReport at a different template file.
	 */
	protected String getTemplate() {
		return "techblock.jdbr";	
	}

	/**
	 * Builds the report data sets from the calc, its component and its block lists, and shows the
	 * report with a wait cursor that is reset in finally.
	 */
	public void printReport() throws LoadReportException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			TechBlockCalc calc = getCalc();
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The template is loaded as a classpath resource from the firesafety template folder.
			URL url = getClass().getResource("/weldalin/firesafety/template/"+getTemplate());
			dataSetList.add(new ObjectDataSet("calc",calc));
			// The "calc4" data set is added only when E"4 is positive, so the template can leave
			// out that section otherwise.
			if(calc.getEj4()>0){
				dataSetList.add(new ObjectDataSet("calc4",calc));
			}
			dataSetList.add(new ObjectDataSet("comp",calc.getComponent()));
			dataSetList.add(new IterableDataSet("coolants",calc.getCoolants()));
			dataSetList.add(new IterableDataSet("jfblock",calc.getJfBlock()));
			dataSetList.add(new IterableDataSet("pgfblock",calc.getPgfBlock()));
			dataSetList.add(new IterableDataSet("reactions",calc.getReactions()));
			HashMap<Object,Object> vars = new HashMap<Object,Object>();
			// The report variables need the current user's name, so printing requires a non-null
			// natureUser.
			vars.put("userName",getNatureUser().getName());
			Window w = SwingUtilities.getWindowAncestor(this); 
			// In a top-level Frame the report opens non-modally. Inside a dialog or other window,
			// it opens modal to that window.
			if(w instanceof Frame){
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			}else{
				JDBReport.showModalReport(taskShell, w,url, dataSetList, vars, true);
			}
		}finally{
			setCursor(Cursor.getDefaultCursor());
		}
	}

}
