/*
 * Shows one nature user's registration details in read-only fields and, below them, a grid of
 * report forms by year for a chosen block and set of regions. The grid has toolbar actions to open
 * a form, open its registry, delete it, and edit the user. setParams, or the first constructor,
 * calls updateFields, which fills the detail fields, rebuilds the region list and ends in
 * updateFormsTable. updateFormsTable reloads formInfoList and installs a new FormsTableModel,
 * whose year columns come from the loaded forms. Region selection, the "all regions" box and the
 * block combo all lead to updateFormsTable, while forms-table row selection leads to
 * updateActions.
 */
package weldalin.gias;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Okved;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NatureUserDlg;
import weldalin.shell.ShellBaseAction;
import weldalin.shell.ShellResources;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Uses natureUser and params without declaring them, so they come from TaskPanel. The task view
 * must be a CommonInfoTaskView, because getBlocksBox casts it while the panel is being built.
 */
public class FormsInfoPanel extends TaskPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Preferred pixel width of the form-title column, applied in updateFormsTable.
	 */
	private static final int TITLE_COLUMN_WIDTH = 170;

	private JMenuBar menuBar;
	private JToolBar toolBar;

	private JMenu  serviceMenu;

	private JPanel tablePanel;
	private JTableExt formsTable;

	private JPanel nuInfoPanel;

	private NatureUserController nuController;

	/**
	 * Holds three address slots that updateFields refills; index 0 feeds addressField, 1 feeds
	 * postAddressField and 2 feeds factAddressField.
	 */
	private Address[] address = new Address[3];

	/**
	 * Regions of the current user in display order. RegsTableModel reads this field directly, so
	 * row i of regsTable is regsList.get(i).
	 */
	private List<Region> regsList;
	/**
	 * Forms loaded for the current user, block and regions. FormsTableModel reads this field
	 * directly, so a forms-table row index is an index into this list.
	 */
	private List<FormInfo> formInfoList;

	private TextField okfsNameField;
	private LimitLengthField okfsField;

	private LimitLengthField okatoField;
	private LimitLengthField addressField;
	private LimitLengthField postAddressField;
	private LimitLengthField nameField;
	private LimitLengthField okopfField;
	private TextField okopfNameField;
	private LimitLengthField fullNameField;
	private LimitLengthField okvedField;
	private TextField okvedNameField;
	private LimitLengthField innField;

	private LimitLengthField codeField;
	private LimitLengthField okpoField;
	private LimitLengthField ogrnField;
	private TextField postOkatoField;
	private LimitLengthField factAddressField;
	private TextField factOkatoField;
	private TextField descrField;
	private JPanel regsByNuPanel;
	private JTable regsTable;
	private RegsTableModel regsTableModel;
	private JCheckBox allRegBox;
	private JComboBox blocksBox;
	private Action openFormAction;
	private Action reestrFormAction;

	private Action delFormAction;
	/**
	 * Block whose forms are shown. saveProperties persists its code, and actionPerformed compares
	 * it by identity with the combo selection.
	 */
	private Block currentBlock;
	private Action nuDataAction;

	/**
	 * Icon shown in a year cell when the form exists for that year.
	 */
	private ImageIcon trueImage;

	/**
	 * updateFields returns early on a null user, so the fields stay empty until a user is set.
	 */
	public FormsInfoPanel(TaskView taskView) {
        super(taskView);
        initialize();
        updateFields();
    }

	/**
	 * initialize must run before setParams, because setParams ends in updateFields, which writes
	 * to the fields and tables that initialize creates.
	 */
	public FormsInfoPanel(TaskView taskView, INatureUser nu, Region region) {
        super(taskView);
        initialize();
        setParams(nu, region);
	}

	/**
	 * The cast throws ClassCastException if the task view is of another type.
	 */
	CommonInfoTaskView getCommontTaskView() {
		return (CommonInfoTaskView)getTaskView();
	}

	/**
	 * Builds the details panel on top and the forms panel in the center. Building the forms panel
	 * also loads the block list, so the task view's blocks must be readable during construction.
	 */
	private void initialize() {
        nuController = getTaskView().getTaskShell().getNatureUserController();
        trueImage = (ImageIcon)ShellResources.getInstance().getIcon("check.png");

        setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(getNuInfoPanel(), BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);

        add(getTablePanel(), BorderLayout.CENTER);
	}

	/**
	 * Stores the block code so getBlocksBox can reselect the same block the next time this panel
	 * is built. Nothing is stored when no block was available.
	 */
	@Override
	public void saveProperties() {
		super.saveProperties();
		if (currentBlock != null)
			getTaskView().getTaskShell().setProperty("formsInfo.block", currentBlock.getCode());
	}

	/**
	 * Created once and reused; in the shown code it holds only an empty service menu.
	 */
	public JMenuBar getJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
		}
		return menuBar;
	}

	private JMenu getServiceMenu() {
		if (serviceMenu == null) {
			serviceMenu = new JMenu("Сервис");
		}
		return serviceMenu;
	}

	/**
	 * Builds every detail field once, all read-only, so updateFields only sets their text. The top
	 * strip holds four label/field pairs in an eight-column grid, and the center grid has one row
	 * per attribute, with the region list in the last row.
	 */
	private JPanel getNuInfoPanel() {
		if (nuInfoPanel == null) {
			nuInfoPanel = new JPanel();
			nuInfoPanel.setLayout(new BorderLayout());
			nuInfoPanel.setBorder(BorderFactory.createEtchedBorder());

			JPanel topPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			// columnWidths sets minimum widths for the eight columns, which alternate between
			// labels and fields.
			layout.columnWidths = new int[] {40, 80, 40, 80, 40, 80, 40, 80};
			topPanel.setLayout(layout);
			// The fixed preferred height keeps the identifier strip to one row.
			topPanel.setPreferredSize(new Dimension(100, 32));

			okfsField = new LimitLengthField(2); okfsField.setEditable(false);
			okfsNameField = new TextField(); okfsNameField.setEditable(false);
			okatoField = new LimitLengthField(11); okatoField.setEditable(false);
			addressField = new LimitLengthField(250); addressField.setEditable(false);
			postAddressField = new LimitLengthField(250); postAddressField.setEditable(false);
			nameField = new LimitLengthField(60); nameField.setEditable(false);
			okopfField = new LimitLengthField(2); okopfField.setEditable(false);
			okopfNameField = new TextField(); okopfNameField.setEditable(false);
			fullNameField = new LimitLengthField(500); fullNameField.setEditable(false);
			okvedField = new LimitLengthField(8); okvedField.setEditable(false);
			okvedNameField = new TextField(); okvedNameField.setEditable(false);
			innField = new LimitLengthField(12); innField.setEditable(false);
			codeField = new LimitLengthField(20); codeField.setEditable(false);
			okpoField = new LimitLengthField(10); okpoField.setEditable(false);
			ogrnField = new LimitLengthField(20); ogrnField.setEditable(false);

			JLabel codeLabel = new JLabel("Код");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			topPanel.add(codeLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			topPanel.add(codeField, gridBagConstraints);

			JLabel innLabel = new JLabel("ИНН");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			topPanel.add(innLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			// ipadx adds the given number of pixels to this field's width on top of its weightx
			// share; the two fields to its right get the same treatment.
			gridBagConstraints.ipadx = 58;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			topPanel.add(innField, gridBagConstraints);

			JLabel okpoLabel = new JLabel("ОКПО");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			topPanel.add(okpoLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 5;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.ipadx = 45;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			topPanel.add(okpoField, gridBagConstraints);

			JLabel ogrnLabel = new JLabel("ОГРН");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 6;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			topPanel.add(ogrnLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 7;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.ipadx = 70;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			topPanel.add(ogrnField, gridBagConstraints);

			nuInfoPanel.add(topPanel, BorderLayout.NORTH);

			JPanel centerPanel = new JPanel();
			GridBagLayout centerLayout = new GridBagLayout();
			// Five columns: labels, codes, the wide name or address column, a second label column
			// and the matching OKATO value.
			centerLayout.columnWidths = new int[] {80, 60, 400, 60, 80};
			centerPanel.setLayout(centerLayout);

			JLabel nameLabel = new JLabel();
			nameLabel.setText("Краткое наименование");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(nameLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(nameField, gridBagConstraints);

			JLabel fullNameLabel = new JLabel();
			fullNameLabel.setText("Полное наименование");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(fullNameLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(fullNameField, gridBagConstraints);

			JLabel okvedLabel = new JLabel();
			okvedLabel.setText("ОКВЭД 2 (ОК29)");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(okvedLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			// Each code takes one column and its name spans the other three, so code and name sit
			// side by side on every classifier row.
			centerPanel.add(okvedField, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(okvedNameField, gridBagConstraints);

			JLabel okfsLabel = new JLabel("ОКФС");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 3;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(okfsLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			centerPanel.add(okfsField, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(okfsNameField, gridBagConstraints);

			JLabel okopfLabel = new JLabel("ОКОПФ");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 4;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(okopfLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			centerPanel.add(okopfField, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(okopfNameField, gridBagConstraints);

			JLabel addressLabel = new JLabel();
			addressLabel.setText("Юридический адрес");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 5;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(addressLabel, gridBagConstraints);

			// Address fields span only two columns, which leaves the last two free for the
			// matching OKATO label and value on the same row.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 5;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(addressField, gridBagConstraints);

			JLabel okatoLabel = new JLabel("ОКАТО");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.gridy = 5;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			centerPanel.add(okatoLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 5;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(okatoField, gridBagConstraints);

			JLabel postAddressLabel = new JLabel();
			postAddressLabel.setText("Почтовый адрес");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 6;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			centerPanel.add(postAddressLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 6;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(postAddressField, gridBagConstraints);

			JLabel postOkatoLabel = new JLabel();
			postOkatoLabel.setText("ОКАТО");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.gridy = 6;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			centerPanel.add(postOkatoLabel, gridBagConstraints);

			postOkatoField = new TextField();
			postOkatoField.setEditable(false);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 6;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(postOkatoField, gridBagConstraints);

			JLabel factAddressLabel = new JLabel("Фактический адрес");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 7;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			centerPanel.add(factAddressLabel, gridBagConstraints);

			factAddressField = new LimitLengthField(250);
			factAddressField.setEditable(false);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 7;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			centerPanel.add(factAddressField, gridBagConstraints);

			JLabel okatoLabel3 = new JLabel("ОКАТО");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.gridy = 7;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			centerPanel.add(okatoLabel3, gridBagConstraints);

			factOkatoField = new TextField();
			factOkatoField.setEditable(false);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 7;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			gridBagConstraints.weightx = 0.1;
			centerPanel.add(factOkatoField, gridBagConstraints);

			JLabel descrLabel = new JLabel("Примечание");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 8;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			centerPanel.add(descrLabel, gridBagConstraints);

			descrField = new TextField();
			descrField.setEditable(false);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 8;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			centerPanel.add(descrField, gridBagConstraints);

			JLabel regLabel = new JLabel("Субъект(ы) РФ");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 9;
			gridBagConstraints.insets = new Insets(2, 6, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			centerPanel.add(regLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 9;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new Insets(2, 2, 4, 4);
			// Weights of 1 in both directions give the region list all the spare space in the
			// center grid.
			gridBagConstraints.weightx = 1;
			gridBagConstraints.weighty = 1;
			centerPanel.add(getRegsByNuPanel(), gridBagConstraints);

			nuInfoPanel.add(centerPanel, BorderLayout.CENTER);
		}
		return nuInfoPanel;
	}

	/**
	 * Builds the headerless region table with the "all regions" checkbox to its right. Every
	 * change of region selection reloads the forms table.
	 */
	private JPanel getRegsByNuPanel() {
		if (regsByNuPanel == null) {
			regsByNuPanel = new JPanel(new BorderLayout());

			regsTable = new JTable(getRegsTableModel());
			regsTable.setTableHeader(null);
			regsTable.setShowGrid(false);
			JScrollPane panel = new JScrollPane(regsTable);
			regsByNuPanel.add(panel, BorderLayout.CENTER);

			// Its action command is handled in actionPerformed, which reloads the forms and
			// disables the region table while the box is checked.
			allRegBox = new JCheckBox("По всем");
			allRegBox.setActionCommand("allReg");
			allRegBox.addActionListener(this);
			regsByNuPanel.add(allRegBox, BorderLayout.EAST);

			regsByNuPanel.setMinimumSize(new Dimension(200, 60));
			regsByNuPanel.setPreferredSize(new Dimension(200, 60));

			regsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateFormsTable();
				}
			});
		}
		return regsByNuPanel;
	}

	private TableModel getRegsTableModel() {
		if (regsTableModel == null) {
			regsTableModel = new RegsTableModel();
		}
		return regsTableModel;
	}

	/**
	 * Toolbar order is the block combo, then the open, registry and delete actions, then the
	 * user-edit action. The forms table sits in a scroll pane so wide year ranges can scroll.
	 */
	private JPanel getTablePanel() {
		if (tablePanel == null) {
			tablePanel = new JPanel(new BorderLayout());
			tablePanel.setBorder(BorderFactory.createEtchedBorder());

			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);

			toolBar.add(getBlocksBox());
			toolBar.addSeparator();
			toolBar.add(getOpenFormAction()).setHorizontalTextPosition(SwingConstants.RIGHT);
			toolBar.add(getReestrFormAction()).setHorizontalTextPosition(SwingConstants.RIGHT);
			toolBar.add(getDelFormAction()).setHorizontalTextPosition(SwingConstants.RIGHT);
			toolBar.addSeparator();
			toolBar.add(getNuDataAction()).setHorizontalTextPosition(SwingConstants.RIGHT);

			tablePanel.add(toolBar, BorderLayout.NORTH);
			tablePanel.add(new JScrollPane(getFormsTable()), BorderLayout.CENTER);
		}
		return tablePanel;
	}

	/**
	 * Uses the selected view row directly as an index into formInfoList; returns null when no row
	 * is selected.
	 */
	private FormInfo getSelectedFormInfo() {
		int row = getFormsTable().getSelectedRow();
		if (row >= 0)
			return formInfoList.get(row);
		return null;
	}

	/**
	 * Returns -1 for no column or the title column, 0 for the project column, and a calendar year
	 * otherwise. For example, with miny 2022, column 3 gives 2023.
	 */
	private int getSelectedYear() {
		int column = getFormsTable().getSelectedColumn();
		if (column > 0)
			return ((FormsTableModel)getFormsTable().getModel()).getYear(column);
		return -1;
	}

	/**
	 * Starts disabled; updateActions enables it once a form and a year or project cell are
	 * selected.
	 */
	private Action getOpenFormAction() {
		if (openFormAction == null) {
			openFormAction = new ShellBaseAction("open_form") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					openForm();
				}
			};
			openFormAction.setEnabled(false);
		}
		return openFormAction;
	}

	/**
	 * setEnabled(false) runs on every call, not only on creation, so any call to this getter
	 * disables the action until updateActions sets it again.
	 */
	private Action getReestrFormAction() {
		if (reestrFormAction == null) {
			reestrFormAction = new ShellBaseAction("reestr_form") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					openReestr();
				}
			};
		}
		reestrFormAction.setEnabled(false);
		return reestrFormAction;
	}

	private Action getDelFormAction() {
		if (delFormAction == null) {
			delFormAction = new ShellBaseAction("del_form") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// Deleting needs both a selected form and a selected year or project column; a
					// selection in the title column does nothing.
					FormInfo fi = getSelectedFormInfo();
					if (fi != null) {
						int y = getSelectedYear();
						if (y >= 0) {
							waitCursor();
							try {
								// If "all regions" is checked or no region row is selected, the
								// region selected in the shared regions list is used. Otherwise
								// the first selected region row is used, and if neither gives a
								// region, the empty string is passed.
								String reg = "";
								String regs[] = getSelectedRegs();
								if (regs == null || regs.length == 0) {
									Region region = getRegionsList().getSelectedRegion();
									if (region != null)
										reg = region.getCode();
								} else
									reg = regs[0];
								// showConfirmDialog offers yes, no and cancel, and only yes
								// deletes. The table is reloaded only when delete returns true.
								if (JOptionPane.showConfirmDialog(FormsInfoPanel.this, "Удалить форму "+fi.getFormTitle()+"?") == JOptionPane.YES_OPTION) {
									if (fi.delete(getTaskView(), y, reg))
										updateFormsTable();
								}
							} finally {
								// Runs in finally, so the cursor is restored even when the dialog
								// or delete throws.
								defaultCursor();
							}
						}
					}
				}
			};
			delFormAction.setEnabled(false);
		}
		return delFormAction;
	}

	/**
	 * Never disabled here, unlike the form actions; instead editNu does nothing when there is no
	 * current user.
	 */
	private Action getNuDataAction() {
		if (nuDataAction == null) {
			nuDataAction = new EcosafeBaseAction("nu_edit") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					editNu();
				}
			};
		}
		return nuDataAction;
	}

	/**
	 * Opens the user dialog owned by this panel's window, editable only when the panel is. After
	 * OK, updateFields refreshes the details and the forms from natureUser.
	 */
	protected void editNu() {
		if (getNatureUser() == null)
			return;
		NatureUserDlg dlg;
		Window w = SwingUtilities.getWindowAncestor(this);
		// Any ancestor that is not a Frame is cast to Dialog, so the panel must sit in a Frame or
		// a Dialog.
		if (w instanceof Frame)
			dlg = new NatureUserDlg((Frame)w, getNatureUser(), getTaskView().getTaskShell());
		else
			dlg = new NatureUserDlg((Dialog)w, getNatureUser(), getTaskView().getTaskShell());
		dlg.setEditable(isEditable());
		dlg.setVisible(true);
		if (dlg.isOk()) {
			updateFields();
		}
	}

	/**
	 * Fills the combo with the task view's blocks and preselects the block whose code was saved
	 * under "formsInfo.block", with 0 as the default code; if no block matches, the first is
	 * chosen. For example, saved code 3 with blocks 1, 3 and 5 selects block 3, while saved code 7
	 * selects block 1.
	 */
	private JComboBox getBlocksBox() {
		if (blocksBox == null) {
			blocksBox = new JComboBox();
			blocksBox.setMaximumSize(new Dimension(100, 20));
			try {
				int block = getTaskView().getTaskShell().getProperty("formsInfo.block", 0);
				for(Block b: getCommontTaskView().getBlocks()) {
					blocksBox.addItem(b);
					if (b.getCode() == block)
						currentBlock = b;
				}
				if (blocksBox.getItemCount() > 0) {
					if (currentBlock == null) {
						blocksBox.setSelectedIndex(0);
						currentBlock = (Block) blocksBox.getSelectedItem();
					} else {
						blocksBox.setSelectedItem(currentBlock);
					}
				}
			} catch (DaoException e) {
				// On a load failure the error is shown, the combo stays empty and currentBlock
				// stays null.
				showError(e);
			}
			// The listener is added only after the initial selection, so filling the combo fires
			// no changeBlock event and causes no reload.
			blocksBox.setActionCommand("changeBlock");
			blocksBox.addActionListener(this);
		}
		return blocksBox;
	}

	private JTableExt getFormsTable() {
		if (formsTable == null) {
			formsTable = new JTableExt(new FormsTableModel());
			// Turning auto-resize off keeps the widths set in updateFormsTable and lets the table
			// scroll horizontally.
			formsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Column selection lets the user pick a single form/year cell, which getSelectedYear
			// reads.
			formsTable.setColumnSelectionAllowed(true);
			formsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
			formsTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Any click count above one opens the selected form by the same path as the
					// open action.
					if (e.getClickCount() > 1) {
						openForm();
					}
				}
			});
			formsTable.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					// A hand cursor marks year and project cells. The title column and the space
					// below the last row get the default cursor, and when getMousePosition returns
					// null the cursor is left as it is.
					Point p = formsTable.getMousePosition();
					if (p != null) {
						int r = formsTable.rowAtPoint(p);
						if (r >= 0) {
							int c = formsTable.columnAtPoint(p);
							if (c > 0)
								formsTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							else
								formsTable.setCursor(Cursor.getDefaultCursor());
						} else
							formsTable.setCursor(Cursor.getDefaultCursor());
					}
				}
			});
		}
		return formsTable;
	}

	/**
	 * Skips the reload when the region code and user id equal the current params. A null region
	 * becomes the empty code and a null user becomes a null id.
	 */
	public void setParams(INatureUser nu, Region region) {
		TaskParams params = new TaskParams(region!=null?region.getCode():"", 0, 0, nu!=null?nu.getId():null);
		if (params.equals(this.params))
			return;
		// A plain INatureUser is replaced by the full NatureUser that the controller finds by id.
		if (nu == null)
			natureUser =  null;
		else if (nu instanceof NatureUser)
			natureUser = (NatureUser) nu;
		else
			natureUser = getTaskView().getTaskShell().getNatureUserController().findNatureUser(nu.getId());
		this.params = params;
		updateFields();
	}

	/**
	 * Does nothing while natureUser is null, so clearing the user through setParams leaves the
	 * previous details and forms on screen.
	 */
	protected void updateFields() {
		if (natureUser == null)
			return;
		codeField.setText(natureUser.getId());
		nameField.setText(natureUser.getName());

		fullNameField.setText(natureUser.getFullName());
		innField.setText(natureUser.getInn());
		ogrnField.setText(natureUser.getOgrn());
		okpoField.setText(natureUser.getOkpo());

		okopfField.setText(natureUser.getOkopf());
		okopfNameField.setText(getOkopfName(natureUser.getOkopf()));
		// Setting the selection to zero keeps the start of a long name in view.
		okopfNameField.setSelectionStart(0);
		okopfNameField.setSelectionEnd(0);

		okfsField.setText(natureUser.getOkfs());
		okfsNameField.setText(getOkfsName(natureUser.getOkfs()));
		okfsNameField.setSelectionStart(0);
		okfsNameField.setSelectionEnd(0);

		okvedField.setText(natureUser.getOkved());
		okvedNameField.setText(getOkvedName(natureUser.getOkved()));
		okvedField.setText(natureUser.getOk29());
		okvedNameField.setText(getOk29Name(natureUser.getOk29()));
		okvedNameField.setSelectionStart(0);
		okvedNameField.setSelectionEnd(0);

		// Slots 0, 1 and 2 feed the three address rows below, in that order.
		for (int i = 0; i <= 2; i++) {
			address[i] = natureUser.getAddress(i);
		}

		updateAddressFields(0, addressField, okatoField);
		updateAddressFields(1, postAddressField, postOkatoField);
		updateAddressFields(2, factAddressField, factOkatoField);
		descrField.setText(natureUser.getDescription()!=null?natureUser.getDescription():"");
		descrField.setSelectionStart(0);
		descrField.setSelectionEnd(0);

		// The list is created on first use and cleared in place afterwards; RegsTableModel always
		// reads the current field.
		if (regsList == null)
			regsList = new ArrayList<Region>();
		else
			regsList.clear();

		if (natureUser != null) {
			// Region codes are loaded from the controller only if the user has none yet. Codes
			// with no matching region in the shell's regions list are skipped.
			updateNuRegions(natureUser);
			for (String s : natureUser.getRegionCodes()) {
				Region r = getTaskView().getTaskShell().getRegionsList().getRegion(s);
				if (r != null)
					regsList.add(r);
			}
		}

		// No model event is fired for the rebuilt list, so the table is revalidated and repainted
		// directly.
		regsTable.revalidate();
		regsTable.repaint();
		// Selecting row 0 reloads the forms through the selection listener if the selection
		// actually changes. The explicit updateFormsTable below covers the case where row 0 was
		// already selected and no event fires.
		regsTable.getSelectionModel().setSelectionInterval(0, 0);

		updateFormsTable();
	}

	private void updateFormsTable() {
		if (natureUser == null)
			return;
		try {
			// If loading fails, the error is shown and formInfoList is emptied, so the rebuilt
			// table shows no rows from an earlier user or block.
			formInfoList = getCommontTaskView().getFormInfoList(currentBlock, natureUser.getId(), getSelectedRegs());
		} catch (DaoException e) {
			formInfoList = new ArrayList<FormInfo>();
			showError(e);
		}
		// A new model makes the table rebuild its columns from the year range that getColumnCount
		// computes.
		formsTable.setModel(new FormsTableModel());
		// Widths are 170 for the title, 50 for the project column and 40 for each year; for
		// example, five columns give {170, 50, 40, 40, 40}.
		int w[] = new int[formsTable.getModel().getColumnCount()];
		w[0] = TITLE_COLUMN_WIDTH;
		if (formsTable.getModel().getColumnCount() > 1) {
			w[1] = 50;
			if (formsTable.getModel().getColumnCount() > 2) {
				for (int i = 2; i < formsTable.getModel().getColumnCount(); i++) {
					w[i] = 40;
				}
			}
		}
		formsTable.setColumnWidths(w);
		formsTable.getColumnModel().getColumn(0).setPreferredWidth(TITLE_COLUMN_WIDTH);
		formsTable.revalidate();
		formsTable.repaint();
		// The new model drops the old selection, so the actions are recomputed.
		updateActions();
	}

	/**
	 * Delete needs canDelete and a year or project column. Open needs such a column plus an
	 * existing form or canInsert, and registry needs only the column. The project column yields
	 * year 0, which passes every y >= 0 test.
	 */
	protected void updateActions() {
		FormInfo fi = getSelectedFormInfo();
		if (fi != null) {
			int y = getSelectedYear();
			boolean existsForm = fi.isExistsForm(y);
			getDelFormAction().setEnabled(fi.canDelete() && y >= 0);
			getOpenFormAction().setEnabled(y >= 0 && (existsForm || fi.canInsert()));
			getReestrFormAction().setEnabled(y >= 0);
		} else {
			getDelFormAction().setEnabled(false);
			getOpenFormAction().setEnabled(false);
			getReestrFormAction().setEnabled(false);
		}
	}

	/**
	 * Returns null when "all regions" is checked, an empty array when no row is selected, and
	 * otherwise the codes of the selected rows. A selected index at or beyond regsList's size
	 * leaves null in that slot.
	 */
	private String[] getSelectedRegs() {
		if (allRegBox.isSelected())
			return null;
		int rows[] = regsTable.getSelectedRows();
		String regs[] = new String[rows.length];
		if (rows.length > 0) {
			for (int i = 0; i < rows.length; i++) {
				if(rows[i] < regsList.size())
					regs[i] = regsList.get(rows[i]).getCode();
			}
			return regs;
		}
		return regs;
	}

	/**
	 * Loads region codes at most once per user object. On failure the error is shown and the codes
	 * stay as they were.
	 */
	private void updateNuRegions(INatureUser nu) {
		try {
			if (nu.getRegionCodes() == null)
				nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
		} catch (WeldalinException e) {
			showError(e);
		}
	}

	/**
	 * aId picks the address slot; a missing address clears both the address and OKATO fields.
	 */
	private void updateAddressFields(int aId, JTextField addressField, JTextField okatoField) {
		if (address[aId] != null) {
			addressField.setText(address[aId].getAddress());
			addressField.setSelectionStart(0);
			addressField.setSelectionEnd(0);
			okatoField.setText(address[aId].getOkato());
		} else {
			addressField.setText("");
			okatoField.setText("");
		}
	}

	/**
	 * Parses the trimmed code as a Short and returns the empty string for a missing code, a
	 * non-numeric one, one outside the short range, or an unknown one.
	 */
	private String getOkfsName(String okfs) {
		if (nuController == null || okfs == null || okfs.trim().length() <= 0)
			return "";
		try{
			Okfs o = nuController.getOkfs(new Short(okfs.trim()));
			return o!= null?o.getName():"";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Like getOkfsName, the code is trimmed and an empty string is returned for a missing code
	 * and for a code that is not a valid number.
	 */
	private String getOkopfName(String okopf) {
		if (nuController == null || okopf == null || okopf.trim().length() <= 0)
			return "";
		try {
			Okopf o = nuController.getOkopf(new Integer(okopf.trim()));
			return o!= null?o.getName():"";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Unlike the other lookups, the code is passed untrimmed, and only null or a zero-length
	 * string counts as missing.
	 */
	private String getOkvedName(String okved) {
		if (nuController == null || okved == null || okved.length() <= 0)
			return "";
		Okved o = nuController.getOkved(okved);
		return o!= null?o.getName():"";
	}

	/**
	 * Passes the trimmed code as a string, with no numeric parsing.
	 */
	private String getOk29Name(String ok29) {
		if (nuController == null || ok29 == null || ok29.trim().length() <= 0)
			return "";
		Ok29 o = nuController.getOk29(ok29.trim());
		return o!= null?o.getName():"";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The forms are reloaded before the region table is disabled. While the box is checked,
		// getSelectedRegs returns null, and getFormInfoList receives that null.
		if ("allReg".equals(e.getActionCommand())) {
			updateFormsTable();
			regsTable.setEnabled(!allRegBox.isSelected());
		} else if ("changeBlock".equals(e.getActionCommand())) {
			// The identity comparison makes reselecting the current block a no-op.
			if (getBlocksBox().getSelectedItem() != currentBlock) {
				currentBlock = (Block) getBlocksBox().getSelectedItem();
				updateFormsTable();
			}
		} else
			super.actionPerformed(e);
	}

	/**
	 * Chooses the region the same way delete does: the first selected region row, or the shared
	 * regions list's selection when no row is selected or "all" is checked. The table is reloaded
	 * only when showForm returns true.
	 */
	private void openForm() {
		FormInfo fi = getSelectedFormInfo();
		if (fi != null) {
			int y = getSelectedYear();
			if (y >= 0) {
				Window w = SwingUtilities.getWindowAncestor(this);
				waitCursor();
				try {
					String reg = "";
					String regs[] = getSelectedRegs();
					if (regs == null || regs.length == 0) {
						Region region = getRegionsList().getSelectedRegion();
						if (region != null)
							reg = region.getCode();
					} else
						reg = regs[0];
					if (fi.showForm(getTaskView(), y, reg))
						updateFormsTable();
				} finally {
					defaultCursor();
					// Returns focus to this panel's window and shows it again once the form call
					// returns.
					w.requestFocusInWindow();
					w.setVisible(true);
				}
			}
		}
	}

	/**
	 * Unlike openForm and delete, passes every selected region code. It falls back to the shared
	 * selection only when none is selected or "all" is checked, and if that selection is also
	 * empty, regs stays null or empty.
	 */
	private void openReestr() {
		FormInfo fi = getSelectedFormInfo();
		if (fi != null) {
			int y = getSelectedYear();
			if (y >= 0) {
				Window w = SwingUtilities.getWindowAncestor(this);
				waitCursor();
				try {
					String regs[] = getSelectedRegs();
					if (regs == null || regs.length == 0) {
						Region region = getRegionsList().getSelectedRegion();
						if (region != null)
							regs = new String[] { region.getCode() };
					}
					fi.showReestr(getTaskView(), y, regs);
				} finally {
					defaultCursor();
					w.requestFocusInWindow();
					w.setVisible(true);
				}
			}
		}
	}

	/**
	 * Columns are the form title, a project column that maps to year 0, and one column for each
	 * year from miny to maxy.
	 */
	private class FormsTableModel extends AbstractSortedModel<FormInfo> {
 		private static final long serialVersionUID = 1L;

 		/**
 		 * Set as a side effect of getColumnCount, so getYear and getColumnName depend on
 		 * getColumnCount having run for the current list.
 		 */
 		private int maxy, miny;

		public List<FormInfo> getList() {
			return formInfoList;
		}

		@Override
		public int getColumnCount() {
			// With no forms there is only the title column, and miny and maxy stay 0 in a new
			// model.
			if (formInfoList == null || formInfoList.size() == 0)
				return 1;
			// The range always covers the current and previous year, and it widens to a form's
			// first and last year when the first year is above 2000. For example, in 2024 with one
			// form having years {2019, 2022}, miny is 2019 and maxy is 2024. That gives 2024 -
			// 2019 + 3 = 8 columns: title, project, then 2019 through 2024.
			maxy = Calendar.getInstance().get(Calendar.YEAR);
			miny = maxy - 1;
			for(FormInfo form: formInfoList) {
				int years[] = form.getYears();
				// Only the first and last elements are read, so each years array is taken to be in
				// ascending order.
				if (years != null && years.length > 0 && years[0] > 2000) {
					miny = Math.min(years[0], miny);
					maxy = Math.max(years[years.length - 1], maxy);
				}
			}
			return maxy - miny + 3;
		}

		/**
		 * Column 2 maps to miny, and each further column adds one year.
		 */
		public int getYear(int column) {
			if (column <= 0)
				return -1;
			if (column == 1)
				return 0;
			return miny + column - 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FormInfo form = getList().get(rowIndex);
			if (columnIndex == 0)
				return form.getFormTitle();
			// The project column asks isExistsForm(0); any cell whose form does not exist for its
			// year is left blank.
			if (form.isExistsForm(getYear(columnIndex)))
				return trueImage;
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0)
				return String.class;
			// Declaring ImageIcon makes the table draw trueImage as an icon.
			return ImageIcon.class;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0)
				return "Форма отчета";
			if (column == 1)
				return "Проект";
			return ""+getYear(column);
		}
	}

	/**
	 * Has a single column whose rows return the Region object itself, so the table's renderer
	 * decides how a region is shown.
	 */
	private class RegsTableModel extends AbstractSortedModel<Region> {

		private static final long serialVersionUID = 1L;

		public List<Region> getList() {
			return regsList;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return regsList.get(rowIndex);
		}

	}

}
