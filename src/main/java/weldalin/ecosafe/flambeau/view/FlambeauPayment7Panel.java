/*
 * Builds a Swing panel that loads or creates a Flambeau7Payment for the task parameters, lists its
 * pollutants in a read-only sorted table and shows the computed payment sums. The yearly norm map
 * pollNorms is loaded before any payment is set, because every recalc call takes it as input. Gas
 * yield and burn volumes come from the linked inventory panel; their ratio becomes the burn share
 * z, which is stored on the payment before it is recalculated. Toolbar buttons, menu items, the
 * coefficient button and the measure checkbox all carry command strings that actionPerformed
 * dispatches to the editing, forming, saving and printing methods. currentPayment is shared by all
 * of them and should be swapped only through setCurrentPayment, which moves the dirty listener and
 * refreshes the views.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.view.EcoFactorDlg;
import weldalin.ecosafe.air.payment.view.NormPollutantsDlg;
import weldalin.ecosafe.air.payment.view.NormativDlg;
import weldalin.ecosafe.air.payment.view.PaymentBaseAction;
import weldalin.ecosafe.flambeau.Flambeau7Payment;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauPayment7Pollutant;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class FlambeauPayment7Panel extends AbstractFlambeauPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Background colours used by the table renderer: moneyColor for the rate, coefficient and sum
	 * columns, and grayColor for the read-only quantity columns.
	 */
	private final Color moneyColor = new Color(0xc0dcc0);
	private final Color grayColor = new Color(236, 233, 216);

	/**
	 * Payment being edited; the table model, the sum fields and every action read it, and it is
	 * null only when no payment has been set.
	 */
	private Flambeau7Payment currentPayment;
	/**
	 * Norm rates for params.getYear(), keyed by pollutant code and norm number; loaded in loadData
	 * and passed to every recalc and norm-column lookup.
	 */
	private Map<NormPollKey, PaymentNormPollutant> pollNorms;

	private JSortedTable pollTable;
	private JToolBar toolBar;
	private Action selectAction;
	private Action delAction;
	private Action addAction;
	private Action normativAction;
	private Action recalcAction;
	private JPanel centerPanel;
	private JPanel bottomPanel;
	private NumField sumField;
	private Action formPaymentAction;
	private JTextField kfField;
	private JMenuItem printItem;
	private JMenuBar menuBar;
	private JMenu serviceMenu;
	private JMenu printMenu;
	private NumField k1Field;
	/**
	 * Pollutant picker built on first use and reused afterwards, so it keeps the norm list of the
	 * year it was first built for.
	 */
	private NormPollutantsDlg selectPollutantsDlg;
	private NumField sumOverLimField;
	private NumField yieldField;
	private NumField burnField;
	private JCheckBox measureBox;
	private Action delPaymentAction;
	private NumField sumPdvField;
	/**
	 * Inventory panel whose current inventory supplies the yield and burn volumes for the z
	 * calculation; may be null, in which case both volumes are zero.
	 */
	private FlambeauInvPanel invPanel;
	private NumField zField;

	public FlambeauPayment7Panel(TaskView taskView, FlambeauInvPanel invPanel) throws DaoException {
		super(taskView);
		this.invPanel = invPanel;
		// Runs after invPanel is assigned so the yield and burn figures come from the inventory;
		// any earlier call to updateCalcFields, with invPanel still null, would have used zeros.
		updateCalcFields();
	}

	@Override
	protected void initialize() {
		setSize(800, 600);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);

		// pollTable exists at this point only because getCenterPanel on the line above created it
		// through getPollTable; the first cell is selected when the payment already has
		// pollutants.
		if (pollTable.getRowCount() > 0) {
			pollTable.changeSelection(0, 0, false, false);
		}
	}

	@Override
	protected JPanel createDataPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createCalcKfPanel(), BorderLayout.NORTH);
		return panel;
	}

	@Override
	protected void loadData() throws DaoException {
		// Reads the stored payment for the current parameters; when none exists, a new empty one
		// is stamped with the same NU code, region, year and period so it can be saved later.
		Flambeau7Payment payment = (Flambeau7Payment) getController().getPayment(params);
		if (payment == null) {
			payment = new Flambeau7Payment();
			payment.setNuCode(params.getNuCode());
			payment.setRegion(params.getRegionCode());
			payment.setYear(params.getYear());
			payment.setPeriod(params.getPeriod());
			payment.setPollutants(new ArrayList<PaymentPollutant>());
		}
		// Loaded before setCurrentPayment because that method recalculates the new payment with
		// pollNorms.
		pollNorms = getController().getNormativMap(params.getYear());
		setCurrentPayment(payment);
	}

	/**
	 * Swaps the edited payment and returns false only when canClose refuses to let the current one
	 * go; passing the same instance does nothing and returns true. The dirty listener moves from
	 * the old payment to the new one so save-state events follow the payment on screen.
	 */
	private boolean setCurrentPayment(Payment payment) throws DaoException {
		if (payment != currentPayment) {
			if (currentPayment != null) {
				if (!canClose()) {
					return false;
				}
				currentPayment.removeDirtyListener(this);
			}
			// Clears the inherited summary data so it is rebuilt for the new payment.
			sumDataList = null;
			currentPayment = (Flambeau7Payment) payment;
			if (currentPayment != null) {
				currentPayment.addDirtyListener(this);
				// Recalculated on arrival so the table and sums show values consistent with the
				// current norms.
				currentPayment.recalc(pollNorms);
			}
			// The table and summary table may not exist yet when this runs during construction,
			// hence the null checks.
			if (pollTable != null) {
				pollTable.revalidate();
				pollTable.repaint();
				if (pollTable.getRowCount() > 0) {
					pollTable.changeSelection(0, 0, false, false);
				}
			}
			if(sumDataTable != null){
				sumDataTable.revalidate();
				sumDataTable.repaint();
			}
			updateFields();
			updateInfoPanel();
			// Enables Save only if the newly set payment already carries unsaved changes.
			getSaveAction().setEnabled(isDirty());
		}
		return true;
	}

	@Override
	public boolean isDirty() {
		// Only the payment's own dirty flag counts; with no payment the panel is never dirty.
		if (currentPayment != null && currentPayment.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the box for the raising coefficient: a read-only text field plus a reference button
	 * whose command "kf" reaches selectFactor through actionPerformed.
	 */
	protected JPanel createKfPanel() {
		JPanel kfPanel = new JPanel(new GridBagLayout());
		kfPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridwidth = 2;
		kfPanel.add(new JLabel("Повышающий коэффициент:"), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 2;
		constr.ipadx = 20;
		kfPanel.add(getKfField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 3;
		constr.weightx = 0.1;
		JButton kfButton = new JButton(EcoResources.getReferenceIcon());
		kfButton.setBorderPainted(false);
		kfButton.setPreferredSize(new Dimension(20, 20));
		kfButton.setActionCommand("kf");
		kfButton.addActionListener(this);
		kfButton.setToolTipText("Выбор коэффициента");
		kfPanel.add(kfButton, constr);

		// Empty label with non-zero weights in the last row and column absorbs spare space,
		// keeping the controls at the top left.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 4;
		constr.gridwidth = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		kfPanel.add(new JLabel(), constr);

		return kfPanel;
	}

	private JTextField getKfField() {
		if (kfField == null) {
			kfField = new JTextField(4);
			kfField.setEditable(false);
			// Shows the fes value of the payment's factor, or an empty text when no payment is set
			// yet.
			kfField.setText(currentPayment != null ? String.valueOf(currentPayment.getFactor()
					.getFes()) : "");
		}
		return kfField;
	}

	@Override
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			// The print menu is left out when TaskParams.KIND_PROG equals 2; the service and help
			// menus are always present.
			if (TaskParams.KIND_PROG != 2) {
				menuBar.add(getPrintMenu());
			}
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
			// Save, add, delete and replace entries appear only for editable panels; the norms
			// viewer is added in either case.
			if(isEditable()){
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getAddAction());
				serviceMenu.add(getDelAction());
				serviceMenu.add(getSelectAction());
				serviceMenu.addSeparator();
			}
			serviceMenu.add(getNormativAction());
			if(isEditable()){
				serviceMenu.add(getRecalcAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getFormPaymentAction());
			}
		}
		return serviceMenu;
	}

	protected JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrintItem());
		}
		return printMenu;
	}

	private JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(new PollTableModel()) {
				private static final long serialVersionUID = 1L;

				// Colours each cell by column. Since the model reports every cell as not editable,
				// columns 0 to 5 (code through over-limit) get grayColor and columns 6 to 9
				// (rates, coefficient, sum) get moneyColor; for example column 7, the over-limit
				// rate, is painted moneyColor. Selected cells use getSelectedEditedColor in both
				// cases.
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					int selRow = getSelectedRow();
					int selCol = getSelectedColumn();
					// A cell counts as selected when it is the lead selected cell or lies anywhere
					// in the current cell selection, since column selection is allowed.
					boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
					if (column < 6 && !isCellEditable(row, column)) {
						result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
					} else if (column >= 3) {
						result.setBackground(isSelected ? getSelectedEditedColor() : moneyColor);
					} else {
						result.setBackground(isSelected ? getSelectionBackground() : getBackground());
					}
					return result;
				}
			};
			// Tooltip and width arrays are indexed by the COLUMN_POLL_ constants, so their order
			// must match the model's columns.
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
			pollTable.setColumnSelectionAllowed(true);
		}
		return pollTable;
	}

	@Override
	protected JPanel createCalcKfPanel() {
		// Stacks three boxes vertically: the measuring-device checkbox, the gas yield and burn
		// volumes, and the calculated coefficient k1 and burn share z with the raising-coefficient
		// box to their right.
		JPanel calcKfPanel = new JPanel(new GridBagLayout());

		// ======= Панель с признаком наличия измерительных приборов ======

		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 200, 80, 180, 80 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridwidth = 4;
		panel.add(getMeasureBox(), constr);		

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		constr.gridwidth = 5;
		panel.add(new JLabel(), constr);
		
		// ===== Данные для расчета по объему добычи и сжигания ПНГ
		layout = new GridBagLayout();
		layout.columnWidths = new int[] { 200, 80 };
		JPanel panel4 = new JPanel(layout);
		panel4.setBorder(BorderFactory.createEtchedBorder());
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
		panel4.add(new JLabel("Общий объем добытого ПНГ"), constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		panel4.add(getYieldField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
		constr.gridx = 2;
		panel4.add(new JLabel("Общий объем сожженного ПНГ"), constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		panel4.add(getBurnField(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		constr.gridwidth = 5;
		panel4.add(new JLabel(), constr);

		// ===== Собственно расчеты =====

		JPanel panel3 = new JPanel(new BorderLayout());
		

		layout = new GridBagLayout();
		layout.columnWidths = new int[] { 200, 80, 150, 80 };
		JPanel panel2 = new JPanel(layout);
		panel2.setBorder(BorderFactory.createEtchedBorder());

		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
		panel2.add(new JLabel("Дополнительный коэффициент за сжигание ПНГ"), constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		panel2.add(getK1Field(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 4);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 2;
		panel2.add(new JLabel("Показатель сжигания ПНГ, %"), constr);

		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 3;
		panel2.add(getZField(), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		constr.gridwidth = 5;
		panel2.add(new JLabel(), constr);
		
		panel3.add(panel2, BorderLayout.CENTER);
		
		panel3.add(createKfPanel(),BorderLayout.EAST);

		// ==== Сборка панели ====
		constr.gridy = 2;
		calcKfPanel.add(panel, constr);
		constr.gridy = 3;
		calcKfPanel.add(panel4, constr);
		constr.gridy = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		calcKfPanel.add(panel3, constr);
		return calcKfPanel;
	}

	private NumField getBurnField() {
		if (burnField == null) {
			burnField = new NumField();
			burnField
					.setToolTipText("Объем ПНГ, сожженного по юридическому лицу на всех участках недр, тыс.м3");
			// Yield and burn fields share the inherited focus listener; their values are
			// overwritten from the inventory each time updateCalcFields runs.
			burnField.addFocusListener(getFocusListener());
		}
		return burnField;
	}

	@Override
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			// Toolbar above and the calculation boxes below; the panel is built once and cached in
			// the inherited topPanel field.
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createDataPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	protected JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// Without a controller the toolbar stays empty; otherwise the save, form and
			// delete-payment buttons appear only when the panel is editable.
			if (getController() != null) {
				if(isEditable()){
					toolBar.add(getSaveAction());
					toolBar.addSeparator();
					toolBar.add(getFormPaymentAction());
					toolBar.add(getDelPaymentAction());
				}
				toolBar.add(getNormativAction());
				if(isEditable()){
					toolBar.add(getRecalcAction());
				}
			}
		}
		return toolBar;
	}

	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			// Sum fields in the centre and the inherited status panel, which holds the pollutant
			// count label, along the bottom.
			bottomPanel.add(createPaymentSumPanel(), BorderLayout.CENTER);
			bottomPanel.add(createStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	/**
	 * Three labelled read-only lines: payment within the permitted limit, over-limit payment and
	 * the total.
	 */
	private JPanel createPaymentSumPanel() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] { 260, 120, 100 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 0;
		panel.add(new JLabel("Плата за выбросы в пределах ПДВ, руб."), constr);

		constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getSumPdvField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add(new JLabel("Плата за сверхлимит, руб."), constr);

		constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getSumOverLimField(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		panel.add(new JLabel("Плата за выбросы ЗВ всего, руб."), constr);

		constr.gridx = 1;
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		panel.add(getSumField(), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 3;
		constr.gridwidth = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);

		return panel;
	}

	/**
	 * Returns {yield, burn} from the linked inventory; both stay 0.0 when there is no inventory
	 * panel or it has no inventory loaded.
	 */
	private double[] getYieldBurn() throws DaoException {
		double[] result = new double[2];
		if (invPanel != null && invPanel.getInventory() != null) {
			FlambeauInventory inv = invPanel.getInventory();
			result[0] += inv.getYield();
			result[1] += inv.getBurn();
		}
		return result;
	}

	/**
	 * Package-visible refresh of every control from currentPayment. With a payment, editing
	 * actions follow isEditable and delete-payment additionally needs a saved payment (id not 0);
	 * with none, every action is disabled and every field is blanked.
	 */
	void updateFields() {
		if (currentPayment != null) {
			getAddAction().setEnabled(isEditable());
			getSelectAction().setEnabled(isEditable());
			getRecalcAction().setEnabled(isEditable());
			getFormPaymentAction().setEnabled(isEditable());
			getPrintItem().setEnabled(true);
			getDelPaymentAction().setEnabled(isEditable() && currentPayment.getId() != 0);
			getMeasureBox().setSelected(currentPayment.isMeasure());
			if (kfField != null) {
				kfField.setText(String.valueOf(currentPayment.getFactor().getFes()));
			}
			// Count of pollutant rows in the payment, shown in the status panel.
			getCountLabel().setText("Всего веществ: " + currentPayment.getPollutants().size());
			// Recomputes z and all sums last, so the sum fields always reflect the settings just
			// shown.
			updateCalcFields();
		} else {
			getAddAction().setEnabled(false);
			getSelectAction().setEnabled(false);
			getRecalcAction().setEnabled(false);
			getFormPaymentAction().setEnabled(false);
			getPrintItem().setEnabled(false);
			getSaveAction().setEnabled(false);
			getDelPaymentAction().setEnabled(false);
			getYieldField().setText("");
			getMeasureBox().setSelected(false);
			getZField().setText("");			
			getK1Field().setText("");
			getSumField().setText("");
			getSumOverLimField().setText("");
			getSumPdvField().setText("");
			getKfField().setText("");
			getCountLabel().setText("Всего веществ: 0");
		}
	}

	/**
	 * Recomputes the burn share and the payment sums. Yield is raised to at least burn, so z never
	 * exceeds 100: yield 800 and burn 1000 show yield 1000 and z 100.0, while yield 1000 and burn
	 * 37 give z = 3.7. With zero yield, z stays 0.0 instead of dividing by zero.
	 */
	private void updateCalcFields() {
		try {
			double[] yieldBurn = getYieldBurn();
			double allYield = yieldBurn[0];
			double allBurn = yieldBurn[1];
			if (allYield < allBurn) {
				allYield = allBurn;
			}
			getYieldField().setText(allYield);
			getBurnField().setText(allBurn);
			double z = 0.0;
			if(allYield > 0.0){
				z = Utilities.round(allBurn / allYield * 100, 2);
			}
			// z is stored on the payment before recalc runs, and k1 and the sums are read only
			// after it.
			currentPayment.setZ(z);
			currentPayment.recalc(pollNorms);
			// "%12.2f" right-pads into a 12-character field with two decimals, for example 1234.5
			// becomes "     1234.50"; the limit and over-limit sums are left blank when not
			// positive, while the total is always shown.
			String sumText = String.format("%12.2f", new Object[] { currentPayment.getSumAll()});
			String pdv = currentPayment.getSumPdv() > 0 ? String.format("%12.2f", new Object[] { currentPayment.getSumPdv()}) : "";
			String over = currentPayment.getSumOverLim() > 0 ? String.format("%12.2f", new Object[] { currentPayment.getSumOverLim()}) : "";
			double k1 = currentPayment.getK1();
			getK1Field().setText(k1);
			getZField().setText(z);
			getSumPdvField().setText(pdv);
			getSumOverLimField().setText(over);
			getSumField().setText(sumText);
			getSaveAction().setEnabled(isDirty());
		} catch (Exception e) {
			showError(e);
		}
	}

	protected JMenuItem getPrintItem() {
		if (printItem == null) {
			printItem = new JMenuItem("Расчет платы");
			// Command "printPayment" is routed by actionPerformed to printReport.
			printItem.setActionCommand("printPayment");
			printItem.addActionListener(this);
		}
		return printItem;
	}

	private NumField getSumField() {
		if (sumField == null) {
			sumField = new NumField();
		}
		return sumField;
	}

	private NumField getSumPdvField() {
		if (sumPdvField == null) {
			sumPdvField = new NumField();
		}
		return sumPdvField;
	}

	private NumField getSumOverLimField() {
		if (sumOverLimField == null) {
			sumOverLimField = new NumField();
		}
		return sumOverLimField;
	}

	private NumField getK1Field() {
		if (k1Field == null) {
			k1Field = new NumField();
			k1Field
					.setToolTipText("Дополнительный коэффициент за сжигание ПНГ превышающее значение целевого показателя");
		}
		return k1Field;
	}

	private NumField getZField() {
		if (zField == null) {
			zField = new NumField();
			zField.setToolTipText("Показатель сжигания ПНГ, %");
		}
		return zField;
	}

	private NumField getYieldField() {
		if (yieldField == null) {
			yieldField = new NumField();
			yieldField.setToolTipText("Объем добытого ПНГ, тыс.м3");
			yieldField.addFocusListener(getFocusListener());
		}
		return yieldField;
	}
	
	private JCheckBox getMeasureBox() {
		if (measureBox == null) {
			measureBox = new JCheckBox("Наличие измерительных приборов");
			measureBox.setActionCommand("measure");
			measureBox
			.setToolTipText("Наличие измерительных приборов по учету количества сжигаемого газа");
			measureBox.addActionListener(this);
			measureBox.addFocusListener(getFocusListener());
		}
		return measureBox;
	}


	/**
	 * Each action is created once and carries a command string that matches one branch of
	 * actionPerformed, so renaming a command needs the matching branch changed too.
	 */
	private Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new PaymentBaseAction("select_poll", this);
		}
		return selectAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new PaymentBaseAction("del_poll", this);
		}
		return delAction;
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new PaymentBaseAction("add_poll", this);
		}
		return addAction;
	}

	private Action getNormativAction() {
		if (normativAction == null) {
			normativAction = new PaymentBaseAction("normativ", this);
		}
		return normativAction;
	}

	private Action getRecalcAction() {
		if (recalcAction == null) {
			recalcAction = new PaymentBaseAction("recalc", this);
		}
		return recalcAction;
	}

	/**
	 * Forming and deleting a payment use FlambeauBaseAction, unlike the pollutant actions above.
	 */
	private Action getFormPaymentAction() {
		if (formPaymentAction == null) {
			formPaymentAction = new FlambeauBaseAction("form_payment", this);
		}
		return formPaymentAction;
	}

	private Action getDelPaymentAction() {
		if (delPaymentAction == null) {
			delPaymentAction = new FlambeauBaseAction("del_payment", this);
		}
		return delPaymentAction;
	}

	/**
	 * Live pollutant list of the current payment, so removing from it changes the payment
	 * directly; null when no payment is set.
	 */
	private List<? extends PaymentPollutant> getPollutantList() {
		return currentPayment != null ? currentPayment.getPollutants() : null;
	}

	/**
	 * Widths per column in COLUMN_POLL_ order; the name column carries -1 instead of a fixed
	 * width.
	 */
	private static final int[] COLUMN_POLLS_WIDTHS = { 60, 60, -1, 100, 100,
		100, 100, 100, 80, 100 };

	private final static String[] COLUMN_POLLS_NAMES = { "Код ЗВ", "Номер", "Наименование", "Факт. выброс",
			"В пределах ПДВ", "Сверх лимита", "Норматив", "Норм. сверхлимит",
			"Коэф. инд.", "Сумма" };

	private static final int COLUMN_POLL_CODE = 0;
	private static final int COLUMN_POLL_NORM_NUM = 1;
	private static final int COLUMN_POLL_NAME = 2;
	private static final int COLUMN_POLL_FACT = 3;
	private static final int COLUMN_POLL_PDV = 4;
	private static final int COLUMN_POLL_OVER = 5;
	private static final int COLUMN_POLL_NORMPDV = 6;
	private static final int COLUMN_POLL_NORMOVER = 7;
	private static final int COLUMN_POLL_KF = 8;
	private static final int COLUMN_POLL_SUM = 9;

	/**
	 * Ten columns, one past the last index COLUMN_POLL_SUM.
	 */
	private static final int COLUMNS_POLL_COUNT = COLUMN_POLL_SUM + 1;

	private static final String[] COLUMN_POLLS_HITS = { "Код загрязняющего вещества",
			"Номер из справочника нормативов", "Наименование источника выброса",
			"Фактический выброс загрязняющего вещества, т",
			"Выброс загрязняющего вещества в пределах нормативов, т",
			"Выброс загрязняющего вещества сверх нормативов, т",
			"Норматив платы за выбросы, руб/т",
			"Норматив платы за выбросы сверх лимита, руб/т", "Коэффициент индексации",
			"Сумма платы, руб." };

	/**
	 * Read-only table model over the current payment's pollutant list; each call fetches the list
	 * again, so it follows payment swaps without being rebuilt.
	 */
	private class PollTableModel extends AbstractSortedModel<PaymentPollutant> {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		@SuppressWarnings("unchecked")
		public List<PaymentPollutant> getList() {
			return (List<PaymentPollutant>) getPollutantList();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Zero or negative numbers and emissions are returned as null so the cell is shown
			// empty instead of as 0.
			PaymentPollutant poll = getList().get(rowIndex);
			if (poll != null) {
				switch (columnIndex) {
				case COLUMN_POLL_NORM_NUM: // Номер из справочника нормативов
					return poll.getNumber() > 0 ? poll.getNumber() : null;

				case COLUMN_POLL_CODE: // Код вещества
					return poll.getCode();

				case COLUMN_POLL_NAME: // Название вещества
					return poll.getNameAny();

				case COLUMN_POLL_FACT:
					return  poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;

				case COLUMN_POLL_PDV:
					return poll.getEmissionPdv() > 0 ? poll.getEmissionPdv() : null;
					
				case COLUMN_POLL_OVER:
					return poll.getEmissionOverLim() > 0 ? poll.getEmissionOverLim() : null;
					
				case COLUMN_POLL_NORMPDV:
					// Rate columns are not stored on the pollutant but looked up in pollNorms by
					// code and norm number; a pollutant without a matching norm shows empty rate
					// cells.
					PaymentNormPollutant norm = pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getPdv() : null;
					
				case COLUMN_POLL_NORMOVER:
					norm = pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber()));
					return norm != null ? norm.getOver() : null;
					
				case COLUMN_POLL_KF:
					return poll.getIndexKf();
					
				case COLUMN_POLL_SUM:
					return poll.getSumAll();
					
				}
			}
			return null;
		}

		/**
		 * Code and norm number sort as integers, the name as text and every other column as a
		 * double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {

			case COLUMN_POLL_NORM_NUM: // Номер
			case COLUMN_POLL_CODE: // Код вещества
				return Integer.class;

			case COLUMN_POLL_NAME: // Название вещества
				return String.class;

			case COLUMN_POLL_FACT: // Факт. выброс
			case COLUMN_POLL_PDV: // В пределах ПДВ
			case COLUMN_POLL_OVER: // Сверх лимита
			case COLUMN_POLL_NORMPDV: // Норматив
			case COLUMN_POLL_NORMOVER: // Норм. сверхлимит
			case COLUMN_POLL_KF: // Коэф. инд.
			case COLUMN_POLL_SUM: // Сумма
			default:
				return Double.class;

			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// No cell is editable, so all values change only through the dialogs and
			// recalculation.
			return false;
		}

	}
	
	/**
	 * Only a saved payment (id not 0) can be deleted, and only after the user confirms.
	 */
	protected void delPayment() {
		if (currentPayment != null && currentPayment.getId() != 0) {
			if (JOptionPane.showConfirmDialog(this,
					"Удалить расчет платы?", "Удаление расчета",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				try {
					getController().removePayment(currentPayment);
					// The dirty flag is cleared before reloading, because loadData switches
					// payments through setCurrentPayment, which first asks canClose about the one
					// being replaced.
					currentPayment.resetDirty();
					loadData();
				} catch (DaoException e) {
					showError(e);
				}
			}
		}
	}
	
	/**
	 * Appends every pollutant chosen in the multi-select picker and selects the last row; a
	 * cancelled or empty choice changes nothing.
	 */
	protected void addPolutants() {
		try {
			List<PaymentPollutant> polls = selectPollutant(true);
			if (polls != null && polls.size() > 0) {
				// When the list was empty, the payment is stamped with the current user, the
				// current time and form kind 2 before its first rows are added.
				if (currentPayment.getPollutants().size() == 0) {
					currentPayment.setCreator(getTaskView().getTaskShell().getUser());
					currentPayment.setTimeCreation(System.currentTimeMillis());
					currentPayment.setFormKind(2);
				}				
				for(PaymentPollutant p : polls){
					currentPayment.addPollutant(p);					
				}
				int row = getPollutantList().size() - 1;
				pollTable.revalidate();
				pollTable.changeSelection(row, 0, false, false);
			}
			
		} catch (DaoException e) {
			showError(e);
		}
	}


	/**
	 * Uses only the first picked pollutant. When a row is selected, it replaces that row, keeping
	 * the old actual emission and recalculating with its own norm and the payment's fes; with no
	 * selection it is appended like addPolutants.
	 */
	protected void selectPollutant() {
		try {
			List<PaymentPollutant> polls = selectPollutant(false);
			if (polls != null && polls.size() > 0) {
				PaymentPollutant poll = polls.get(0);
				int row = pollTable.getSelectedRow();
				if (row >= 0 && row < getPollutantList().size()) {
					PaymentPollutant old = getPollutantList().remove(row);
					// The list fetched again here is the one that just lost the old row, so the
					// new pollutant takes the same position.
					List<PaymentPollutant> list = (List<PaymentPollutant>) getPollutantList();
					list.add(row, poll);
					poll.setEmissionFact(old.getEmissionFact());
					poll.recalc(pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber())), currentPayment.getFactor().getFes());
					currentPayment.setDirty();
				} else {
					if (currentPayment.getPollutants().size() == 0) {
						currentPayment.setCreator(getTaskView().getTaskShell().getUser());
						currentPayment.setTimeCreation(System.currentTimeMillis());
						currentPayment.setFormKind(2);
					}				
					currentPayment.addPollutant(poll);
					row = getPollutantList().size() - 1;
				}
				pollTable.revalidate();
				pollTable.repaint();
				pollTable.changeSelection(row, 0, false, false);
				updateFields();
			}
		} catch (DaoException e) {
			showError(e);
		}
		
	}

	/**
	 * Shows the norm-pollutant picker and turns each selected norm into a
	 * FlambeauPayment7Pollutant with the norm's code, name, number, post name and indexation
	 * coefficient; returns null when the dialog is cancelled.
	 */
	private List<PaymentPollutant> selectPollutant(boolean multi) throws DaoException {
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			// The picker is owned by the enclosing Frame or, otherwise, by the enclosing Dialog.
			if (w instanceof Frame) {
				selectPollutantsDlg = new NormPollutantsDlg((Frame) w, getController()
						.getNormPollutants(params.getYear()));
			} else {
				selectPollutantsDlg = new NormPollutantsDlg((Dialog) w, getController()
						.getNormPollutants(params.getYear()));
			}
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			List<PaymentNormPollutant> list = selectPollutantsDlg.getSelectedList();
			List<PaymentPollutant> result = new ArrayList<PaymentPollutant>();
			for (PaymentNormPollutant p : list) {
				FlambeauPayment7Pollutant poll = new FlambeauPayment7Pollutant(p.getCode(), p
						.getName(), p.getNumber(), p.getNamePost());
				poll.setIndexKf(p.getKfInd());
				result.add(poll);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Removes the selected row and keeps a nearby row selected: with three rows, deleting row 2
	 * leaves two rows and selects row 1; deleting the only row leaves row -1.
	 */
	protected void delPollutant() {
		int row = pollTable.getSelectedRow();
		if (row >= 0 && row < getPollutantList().size()) {
			getPollutantList().remove(row);
			pollTable.revalidate();
			if (row >= getPollutantList().size()) {
				row--;
			}
			pollTable.changeSelection(row, 0, false, false);
			currentPayment.setDirty();
			updateFields();
		}
	}
	
	/**
	 * Recalculates every pollutant against pollNorms, marks the payment changed and selects the
	 * first row before refreshing the fields.
	 */
	protected void recalc() {
		if (currentPayment != null) {
			currentPayment.recalc(pollNorms);
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.changeSelection(0, 0, false, false);
			updateFields();
		}
	}

	/**
	 * Opens the norm-rate viewer for params.getYear(), owned by the enclosing Frame or Dialog; any
	 * failure is only shown as an error.
	 */
	protected void showNormativ() {
		Window w = SwingUtilities.getWindowAncestor(this);
		try {
			NormativDlg normativDlg;
			if (w instanceof Frame) {
				normativDlg = new NormativDlg((Frame) w, getController()
						.getPaymentController(), getTaskView().getTaskShell(), params
						.getYear());
			} else {
				normativDlg = new NormativDlg((Dialog) w, getController()
						.getPaymentController(), getTaskView().getTaskShell(), params
						.getYear());
			}
			normativDlg.setVisible(true);
		} catch (Exception e) {
			showError(e);
		}
	}

	@Override
	protected int getTableColumnCount() {
		return 3;
	}

	/**
	 * Rebuilds the whole pollutant list from the inventory of the same year, period and NU code,
	 * replacing any rows already present. Throws UserException when no payment is set and wraps
	 * data or lookup failures in WeldalinException.
	 */
	private void formPayment() throws WeldalinException {
		if (currentPayment == null) {
			throw new UserException("Не выбран расчет платы");
		}
		waitCursor();

		try {
			Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
			// TreeMap keyed by pollutant code merges emissions of the same code across all sources
			// and keeps the rows sorted by code.
			Map<Integer, PaymentPollutant> polls = new TreeMap<Integer, PaymentPollutant>();
			FlambeauInventory inv = (FlambeauInventory) getController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(), null);
			
			for(EmissionSource es : inv.getSources()){
				for(PollutantES p : es.getPollutants()){
					// Only pollutants with a positive yearly emission contribute; for example code
					// 301 emitted at 0.5 by one source and 1.2 by another yields one row with
					// actual emission 1.7.
					if(p.getEmissionY() > 0){
						PaymentPollutant poll = polls.get(p.getCode());
						if(poll == null){
							PaymentNormPollutant normPoll = normPolls.get(p.getCode());
							String namePost = null;
							int number = 0;
							// Defaults when the code has no norm entry: no post name, number 0 and
							// indexation coefficient 1.0.
							double kfInd = 1.0;
							if(normPoll != null){
								namePost = normPoll.getNamePost();
								number = normPoll.getNumber();
								kfInd = normPoll.getKfInd();
							}
							
							poll = new FlambeauPayment7Pollutant(p.getCode(), p.getName(), number, namePost);				
							((FlambeauPayment7Pollutant)poll).setIndexKf(kfInd);
							polls.put(poll.getCode(), poll);
						}						
						poll.setEmissionFact(poll.getEmissionFact() + p.getEmissionY());
					}
				}
			}
			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			list.addAll(polls.values());
			currentPayment.setPollutants(list);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			// Forming stamps creator, time and form kind 2 on every run, then recalculates and
			// marks the payment changed so Save becomes available.
			currentPayment.setFormKind(2);
			currentPayment.recalc(pollNorms);
			currentPayment.setDirty();
			pollTable.revalidate();
			pollTable.repaint();
			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (DaoException e) {
			// Data and lookup failures are wrapped in WeldalinException. The finally block restores
			// the cursor in every case.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}finally{
			defaultCursor();
		}

	}

	protected void selectFactor() {		
		Window w = SwingUtilities.getWindowAncestor(this);		
		// The owner is the nearest Frame above this panel, also when the panel sits in a Dialog.
		EcoFactorDlg dlg = new EcoFactorDlg(JOptionPane.getFrameForComponent(w), currentPayment.getFactor(), params.getYear());		
		dlg.setVisible(true);
		if (dlg.isOk()) {
			currentPayment.setFactor(dlg.getFactor());
			getKfField().setText(currentPayment.getFactor().getFes() + "");
			recalc();
		}
	}

	/**
	 * Saves through the controller and clears the dirty flag; returns false only when saving
	 * fails, after showing the error, and true when there is nothing to save.
	 */
	public boolean save() {
		if (currentPayment != null) {
			try {
				getController().update(currentPayment);
				currentPayment.resetDirty();
				getSaveAction().setEnabled(isDirty());
			} catch (Exception e) {
				showError(e);
				return false;
			}
		}
		return true;
	}

	private void printReport() {
		waitCursor();
		try {
			// The report template is loaded from the classpath; a missing template is reported as
			// a LoadReportException through showError.
			URL url = getClass().getResource("/weldalin/ecosafe/flambeau/templates/payment7.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон печати - payment7.jdbr");
			}
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The report receives the pollutant rows as dataset "polls" plus the default
			// variables, the nature user and the payment itself.
			dataSetList.add(new IterableDataSet("polls", currentPayment.getPollutants()));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("natureuser", getNatureUser());
			vars.put("payment", currentPayment);
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a Dialog the report opens modally over that window; otherwise it opens
			// through the task shell without an owner window.
			if(w instanceof Dialog){
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			}else{
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (Exception e) {
			showError(e);
		}finally{
			defaultCursor();
		}
	}

	/**
	 * Dispatches every command string used by this panel's actions, buttons and checkbox;
	 * unrecognised commands go to the superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("add_poll".equals(e.getActionCommand())) {
			addPolutants();
		} else if ("del_poll".equals(e.getActionCommand())) {
			delPollutant();
		} else if ("select_poll".equals(e.getActionCommand())) {
			selectPollutant();
		} else if ("recalc".equals(e.getActionCommand())) {
			recalc();
		} else if ("normativ".equals(e.getActionCommand())) {
			showNormativ();
		} else if ("form_payment".equals(e.getActionCommand())) {
			try {
				formPayment();
			} catch (Exception ex) {
				showError(ex);
			}
		} else if ("del_payment".equals(e.getActionCommand())) {
			delPayment();
		} else if ("kf".equals(e.getActionCommand())) {
			selectFactor();
		} else if ("printPayment".equals(e.getActionCommand())) {
			printReport();
		} else if("measure".equals(e.getActionCommand())){
			// The payment is marked changed and recalculated only when the checkbox state actually
			// differs from the stored measure flag.
			if( currentPayment.isMeasure() != measureBox.isSelected()){
				currentPayment.setMeasure(measureBox.isSelected());
				currentPayment.setDirty();
				updateCalcFields();
			}
		}
		else {
			super.actionPerformed(e);
		}
	}

}
