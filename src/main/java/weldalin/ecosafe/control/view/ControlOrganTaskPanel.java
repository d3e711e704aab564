/*
 * Edits the list of control organs for a task: a table of organ names at the top and, below it,
 * tabs for general data, officials, regions and payment details of the selected organ. Selecting a
 * row calls updateFields, which first commits any pending typed text to the organ the fields were
 * showing and then refills every tab from the new selection. Text fields write back through
 * setFieldValue when they lose focus or on Enter, and every change calls setDirty, which marks the
 * panel and the shown organ. Removed organs wait in deletedList until save sends them, followed by
 * the live organs, to the controller in one update call.
 */
package weldalin.ecosafe.control.view;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.DirtyEvent;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.IOfficial;
import weldalin.common.Region;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.RegionsTablePanel;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.control.ControlOrganDetails;
import weldalin.ecosafe.control.Officer;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.LengthKeyListener;
import and.swing.TextFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Handles its own "add-official" and "delete-official" button commands in actionPerformed and
 * passes any other command to the superclass.
 */
public class ControlOrganTaskPanel extends TaskPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private JPanel              topPanel;
	private JToolBar            toolBar;
	private JSplitPane          centerPanel;
	private JMenuBar            menuBar;
	private JMenu               serviceMenu;
	private Action              addAction;
	private Action              delAction;
	/**
	 * Live organs in table row order; getSelected turns the selected table row straight into an
	 * index here, and both table models read this list on every call.
	 */
	private List<ControlOrgan>  coList;
	/**
	 * Organs removed from the table but not yet persisted; while it is non-empty isDirty reports
	 * true even when the dirty flag is false.
	 */
	private List<ControlOrgan>  deletedList = new ArrayList<ControlOrgan>();
	private JSortedTable        coTable;
	private TableModel          controlOrganModel;
	/**
	 * Panel-level change flag raised by setDirty(true); deletions do not raise it and are tracked
	 * through deletedList instead.
	 */
	private boolean             dirty;

	private JTabbedPane         bottomPane;
	private JPanel              dataPanel;
	private JPanel              paymentPanel;
	private JPanel              officerPanel;
	private JTextField          headNameField;
	/** The organ whose values the detail fields show, and the field last typed into. */
	private ControlOrgan        fieldsOrgan;
	/**
	 * Set on every key release in a detail field and cleared when that field loses focus; non-null
	 * means the field may hold text that has not yet been written to an organ.
	 */
	private JTextField          editField;
	private TextFocusListener   textFocusListener;
	private KeyListener         keyListener;

	private JTextField          nameField;
	private JTextField          okpoField;
	private JTextField          ogrnField;
	private JTextField          addressField;
	private JTextField          postAddressField;
	private JTextField          phoneField;
	private JTextField          faxField;
	private JTextField          mailField;
	private JTextField          wwwField;

	private JTextField          innField;
	private JTextField          kppField;
	private JTextField          accountField;
	private JTextField          corAccField;
	private JTextField          bankField;
	private JTextField          bikField;
	/**
	 * Rebuilt from the selected organ's region codes on each selection change and handed to
	 * regionsPanel.
	 */
	private List<Region>        regionsList;
	private RegionsTablePanel   regionsPanel;

	private Action printAction;
	private JTable officialTable;
	private TableModel officialModel;
	private JButton delOfButton;

	/**
	 * Loads the organs for the task's regions before building any component, because initialize
	 * reads coList to decide whether to select the first row. A DaoException is shown to the user
	 * and construction continues.
	 */
	public ControlOrganTaskPanel(TaskView taskView)
	{
		super(taskView);
		try
		{
			coList = getController().getList(getRegionsList());
		}
		catch (DaoException e)
		{
			showError(e);
		}
		// Building the UI after the load lets the first-row selection fire updateFields with data
		// already present.
		initialize();
	}

	/**
	 * Returns null when the task controller throws WeldalinException. Callers dereference the result
	 * directly, so a failure there surfaces as a NullPointerException.
	 */
	private ControlOrganController getController()
	{
		try
		{
			return (ControlOrganController) getTaskView().getTaskController().getController();
		}
		catch (WeldalinException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing and returns true when nothing changed. Otherwise deleted organs go first, then
	 * the live ones, in a single update; with 2 deleted and 5 live the controller receives a list
	 * of 7. Only on success are deletedList cleared and the marks reset through setDirty(false);
	 * on a DaoException the marks stay, so a later save resends the same changes.
	 */
	@Override
	public boolean save()
	{
		if (isDirty())
		{
			try
			{
				List<ControlOrgan> list = new ArrayList<ControlOrgan>();
				list.addAll(deletedList);
				list.addAll(coList);
				getController().update(list);
				deletedList.clear();
				setDirty(false);
			}
			catch (DaoException e)
			{
				showError(e);
				return false;			// Ошибка при записи
			}
		}
		return true;					// Запись завершена успешно
	}

	/**
	 * True when the flag is set or at least one deletion is pending; for example, after one delete
	 * and no edits dirty is false but deletedList has size 1, so the result is true.
	 */
	@Override
	public boolean isDirty()
	{
		if (!dirty && deletedList.size() <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Clearing resets the new, dirty and deleted marks on every live organ, so call it with false
	 * only after they are persisted. Setting marks only the organ shown in the detail fields dirty,
	 * which is normally the selected one. An edit that
	 * reaches this while nothing is selected raises the panel flag but marks no organ.
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		if (!dirty)
		{
			for (ControlOrgan org : coList)
			{
				org.resetDirty();
				org.resetNew();
				org.resetDeleted();
			}
		}
		else
		{
			ControlOrgan org = fieldsOrgan != null ? fieldsOrgan : getSelected();
			if (org != null)
			{
				org.setDirty();
			}
		}
		// The save action follows the flag in both directions; delOrgan enables it directly
		// because a deletion leaves the flag alone.
		getSaveAction().setEnabled(dirty);
	}

	/**
	 * Only true events are handled. Any source marks the panel dirty; an event from the regions
	 * tab also copies that tab's region codes into the selected organ.
	 */
	@Override
	public void changeDirty(DirtyEvent e)
	{
		if (e.getDirty())
		{
			setDirty(true);
			if (e.getSource() == regionsPanel)
			{
				ControlOrgan org = getSelected();
				// Clearing before adding replaces the organ's codes, so a region removed in the
				// tab disappears from the organ as well.
				org.getRegions().clear();
				org.getRegions().addAll(regionsPanel.getRegionCodes());
			}
		}
	}

	/**
	 * The center panel must be added before the first row is selected: that builds regionsPanel
	 * through getBottomPane, and updateFields, fired by the selection, calls regionsPanel
	 * directly.
	 */
	private void initialize()
	{
		setSize(700, 550);
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(createStatusPanel(), BorderLayout.SOUTH);
		if (coList.size() > 0)
		{
			// Selecting row 0 fires the selection listener, so the detail tabs show the first
			// organ as soon as the panel opens.
			getTable().changeSelection(0, 0, false, false);
		}
	}

	/**
	 * Returns null when nothing is selected (row -1) or the row is past the table's row count;
	 * otherwise returns the organ at the same index in coList.
	 */
	private ControlOrgan getSelected()
	{
		int row = getTable().getSelectedRow();
		if (row < 0 || row >= getTable().getRowCount())
		{
			return null;			// Элемент не выбран
		}
		return coList.get(row);
	}

	private JComponent getCenterPanel()
	{
		if (centerPanel == null)
		{
			// The table sits above the tabs, with the divider placed 150 pixels from the top.
			centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			centerPanel.setDividerSize(4);
			centerPanel.setTopComponent( new JScrollPane(getTable()) );
			centerPanel.setBottomComponent( getBottomPane() );
			centerPanel.setDividerLocation(150);
		}
		return centerPanel;
	}

	private JTabbedPane getBottomPane()
	{
		if (bottomPane == null)
		{
			bottomPane = new JTabbedPane();
			bottomPane.addTab("Общие сведения", EcoResources.getReferenceIcon(), getDataPanel());
			bottomPane.addTab("Должностные лица", EcoResources.getReferenceIcon(), getOfficerPanel());
			// The regions tab is the panel that reports changes back through changeDirty.
			bottomPane.addTab("Районы", EcoResources.getReferenceIcon(), getRegionsPanel());
			bottomPane.addTab("Платежные реквизиты", EcoResources.getReferenceIcon(), getPaymentPanel());
		}
		return bottomPane;
	}

	private JPanel getRegionsPanel()
	{
		if (regionsPanel == null)
		{
			// Created once with whatever regionsList holds at this moment; later selections
			// replace its content through setRegions instead of rebuilding it.
			regionsPanel = new RegionsTablePanel(regionsList, getRegionController(), true);
			// Edits in this panel reach changeDirty, which copies its region codes into the
			// selected organ.
			regionsPanel.addDirtyListener( this );
		}
		return regionsPanel;
	}

	private RegionController getRegionController()
	{
		return getTaskView().getTaskShell().getRegionController();
	}

	/**
	 * Labels go in column 0 and fields start at column 1. A full-width field spans 4 columns. Rows
	 * holding two pairs put the second label in column 2, its field in column 3, and an empty
	 * label with weightx in column 4 that takes the spare width.
	 */
	private JPanel getDataPanel()
	{
		if (dataPanel == null)
		{
			dataPanel = new JPanel();
			dataPanel.setBorder( BorderFactory.createEtchedBorder());
			GridBagLayout fbl = new GridBagLayout();
			// Minimum widths in pixels for the first four grid columns.
			fbl.columnWidths = new int[] {100, 100, 60, 100};
			dataPanel.setLayout(fbl);

			GridBagConstraints labelConstraints;
			GridBagConstraints fieldConstraints;

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			// The HTML label splits a long caption over three lines so column 0 keeps its width.
			dataPanel.add(new JLabel("<html>Наименование<br>вышестоящей<br>организации</html>"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 4;
			dataPanel.add(getHeadNameField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 1;
			dataPanel.add(new JLabel("Наименование"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 1;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 4;
			dataPanel.add(getNameField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 2;
			dataPanel.add(new JLabel("ОКПО"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 2;
			fieldConstraints.gridx = 1;
			dataPanel.add(getOkpoField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 2;
			labelConstraints.gridx = 2;
			dataPanel.add(new JLabel("ОГРН"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 2;
			fieldConstraints.gridx = 3;
			dataPanel.add(getOgrnField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 2;
			fieldConstraints.gridx = 4;
			fieldConstraints.weightx = 0.1;
			dataPanel.add(new JLabel(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 3;
			dataPanel.add(new JLabel("Юридический адрес"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 3;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 4;
			dataPanel.add(getAddressField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 4;
			dataPanel.add(new JLabel("Почтовый адрес"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 4;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 4;
			dataPanel.add(getPostAddressField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 5;
			dataPanel.add(new JLabel("Телефон"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 5;
			fieldConstraints.gridx = 1;
			dataPanel.add(getPhoneField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 5;
			labelConstraints.gridx = 2;
			dataPanel.add(new JLabel("Факс"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 5;
			fieldConstraints.gridx = 3;
			dataPanel.add(getFaxField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 5;
			fieldConstraints.gridx = 4;
			fieldConstraints.weightx = 0.1;
			dataPanel.add(new JLabel(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 6;
			dataPanel.add(new JLabel("E-mail"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 6;
			fieldConstraints.gridx = 1;
			dataPanel.add(getMailField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 6;
			labelConstraints.gridx = 2;
			dataPanel.add(new JLabel("WWW"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 4);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 6;
			fieldConstraints.gridx = 3;
			dataPanel.add(getWwwField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 6;
			fieldConstraints.gridx = 4;
			fieldConstraints.weightx = 0.1;
			dataPanel.add(new JLabel(), fieldConstraints);

			// This empty cell on the last row has both weights set, so all extra height gathers
			// below the fields and the rows stay packed at the top.
			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 7;
			fieldConstraints.gridwidth = 4;
			fieldConstraints.weightx = 0.1;
			fieldConstraints.weighty = 0.1;
			dataPanel.add(new JLabel(), fieldConstraints);
		}
		return dataPanel;
	}

	/**
	 * Each field getter creates its field once, with a length limit passed to createTextField.
	 * setFieldValue tells fields apart by identity, so a field must never be replaced by a new
	 * instance.
	 */
	private JTextField getHeadNameField()
	{
		if (headNameField == null)
		{
			headNameField = createTextField(200);
		}
		return headNameField;
	}

	private JTextField getNameField()
	{
		if (nameField == null)
		{
			nameField = createTextField(200);
		}
		return nameField;
	}

	private JTextField getOkpoField()
	{
		if (okpoField == null)
		{
			okpoField = createTextField(10);
		}
		return okpoField;
	}

	private JTextField getOgrnField()
	{
		if (ogrnField == null)
		{
			ogrnField = createTextField(13);
		}
		return ogrnField;
	}

	private JTextField getAddressField()
	{
		if (addressField == null)
		{
			addressField = createTextField(200);
		}
		return addressField;
	}

	private JTextField getPostAddressField()
	{
		if (postAddressField == null)
		{
			postAddressField = createTextField(200);
		}
		return postAddressField;
	}

	private JTextField getPhoneField()
	{
		if (phoneField == null)
		{
			phoneField = createTextField(20);
		}
		return phoneField;
	}

	private JTextField getFaxField()
	{
		if (faxField == null)
		{
			faxField = createTextField(20);
		}
		return faxField;
	}

	private JTextField getMailField()
	{
		if (mailField == null)
		{
			mailField = createTextField(50);
		}
		return mailField;
	}

	private JTextField getWwwField()
	{
		if (wwwField == null)
		{
			wwwField = createTextField(50);
		}
		return wwwField;
	}

	/**
	 * Every field shares one focus listener (commit on focus loss) and one key listener (records
	 * editField and commits on Enter), and also gets its own LengthKeyListener built with the
	 * given limit.
	 */
	protected JTextField createTextField(int maxLength)
	{
		JTextField tf = new JTextField();
		tf.addFocusListener( getTextFocusListener() );
		tf.addKeyListener( new LengthKeyListener(maxLength) );
		tf.addKeyListener( getKeyFieldListener() );
		return tf;
	}

	/**
	 * Same grid scheme as the data tab across five preset columns: fields start at column 1 and
	 * empty labels with weightx take the spare width on the right.
	 */
	private JPanel getPaymentPanel()
	{
		if (paymentPanel == null)
		{
			paymentPanel = new JPanel();
			paymentPanel.setBorder( BorderFactory.createEtchedBorder());
			GridBagLayout fbl = new GridBagLayout();
			fbl.columnWidths = new int[] {120, 80, 50, 80, 300};
			paymentPanel.setLayout(fbl);

			GridBagConstraints labelConstraints;
			GridBagConstraints fieldConstraints;

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			paymentPanel.add(new JLabel("ИНН"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridx = 1;
			paymentPanel.add(getInnField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 8);
			// Right-aligned with a wider right inset so the label sits close to its field in
			// column 3.
			labelConstraints.anchor = GridBagConstraints.EAST;
			labelConstraints.gridx = 2;
			paymentPanel.add(new JLabel("КПП"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridx = 3;
			paymentPanel.add(getKppField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.weightx = 0.1;
			paymentPanel.add(new JLabel(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 1;
			paymentPanel.add(new JLabel("Расч. счет"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 1;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 3;
			paymentPanel.add(getAccountField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 1;
			fieldConstraints.gridx = 4;
			fieldConstraints.weightx = 0.1;
			paymentPanel.add(new JLabel(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 2;
			paymentPanel.add(new JLabel("Кор. счет"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 2;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 3;
			paymentPanel.add(getCorAccField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 1;
			fieldConstraints.gridx = 4;
			fieldConstraints.weightx = 0.1;
			paymentPanel.add(new JLabel(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 3;
			paymentPanel.add(new JLabel("Наименование банка"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 3;
			fieldConstraints.gridx = 1;
			fieldConstraints.gridwidth = 4;
			paymentPanel.add(getBankField(), fieldConstraints);

			labelConstraints = new GridBagConstraints();
			labelConstraints.insets = new Insets(2, 4, 2, 2);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 4;
			paymentPanel.add(new JLabel("БИК"), labelConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.insets = new Insets(2, 2, 2, 2);
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 4;
			fieldConstraints.gridx = 1;
			paymentPanel.add(getBikField(), fieldConstraints);

			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			fieldConstraints.gridy = 5;
			fieldConstraints.gridx = 2;
			fieldConstraints.weightx = 0.1;
			paymentPanel.add(new JLabel(), fieldConstraints);

			// Spans all five columns and carries weighty so the rows stay at the top of the tab.
			fieldConstraints = new GridBagConstraints();
			fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
			fieldConstraints.gridy = 5;
			fieldConstraints.gridwidth = 5;
			fieldConstraints.weightx = 0.1;
			fieldConstraints.weighty = 0.1;
			paymentPanel.add(new JLabel(), fieldConstraints);
		}
		return paymentPanel;
	}

	private JTextField getInnField()
	{
		if (innField == null)
		{
			innField = createTextField(10);
		}
		return innField;
	}

	private JTextField getKppField()
	{
		if (kppField == null)
		{
			kppField = createTextField(9);
		}
		return kppField;
	}

	private JTextField getAccountField()
	{
		if (accountField == null)
		{
			accountField = createTextField(20);
		}
		return accountField;
	}

	private JTextField getCorAccField()
	{
		if (corAccField == null)
		{
			corAccField = createTextField(20);
		}
		return corAccField;
	}

	private JTextField getBankField()
	{
		if (bankField == null)
		{
			bankField = createTextField(80);
		}
		return bankField;
	}

	private JTextField getBikField()
	{
		if (bikField == null)
		{
			bikField = createTextField(12);
		}
		return bikField;
	}

	/**
	 * Both buttons send their command string to this panel's actionPerformed. Delete starts
	 * disabled and is enabled only by the official table's selection listener.
	 */
	private JPanel getOfficerPanel()
	{
		if (officerPanel == null)
		{
			officerPanel = new JPanel(new BorderLayout());

			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);

			JButton addButton = new JButton(EcoResources.getAddItemIcon());
			addButton.setToolTipText("Добавить должностное лицо");
			addButton.setActionCommand("add-official");
			addButton.addActionListener( this );
			toolBar.add(addButton);

			delOfButton = new JButton(EcoResources.getDeleteItemIcon());
			delOfButton.setToolTipText("Удалить должностное лицо");
			delOfButton.setActionCommand("delete-official");
			delOfButton.addActionListener( this );
			delOfButton.setEnabled(false);
			toolBar.add(delOfButton);

			officerPanel.add(toolBar, BorderLayout.NORTH);
			officerPanel.add(new JScrollPane(getOfficialTable()), BorderLayout.CENTER);
		}
		return officerPanel;
	}

	/**
	 * The six preferred widths match the model's six columns in order.
	 */
	private JTable getOfficialTable()
	{
		if (officialTable == null)
		{
			officialTable = new JSortedTable(getOfficialModel());
			officialTable.setColumnSelectionAllowed(true);
			int[] witdh = new int[] {40, 300, 300, 80, 80, 80};
			((JSortedTable)officialTable).setPreferredColumnWidths(witdh);
			officialTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					int row = officialTable.getSelectedRow();
					// Delete is allowed only while a real row is selected; the check matches the
					// one in actionPerformed.
					delOfButton.setEnabled(row >= 0 && row < officialTable.getRowCount());
				}
			});
		}
		return officialTable;
	}

	/**
	 * The row source is the selected organ's officers, or null when no organ is selected.
	 * getValueAt and setValueAt fetch the list again on every call, so after a repaint the table
	 * shows whichever organ is now selected.
	 */
	private TableModel getOfficialModel()
	{
		if (officialModel == null)
		{
			officialModel = new AbstractSortedModel<IOfficial>()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public List<IOfficial> getList()
				{
					return getSelected() != null ?
							getSelected().getOfficers() : null;
				}

				@Override
				public int getColumnCount()
				{
					return 6;
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex)
				{
					IOfficial row = getList().get(rowIndex);
					switch (columnIndex)
					{
						case 0:
							return row.getCode();
						case 1:
							return row.getOffice();
						case 2:
							return row.getName();
						case 3:
							return row.getPhone();
						case 4:
							return row.getFax();
						case 5:
							return row.getEmail();
					}
					return null;
				}

				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex)
				{
					IOfficial row = getList().get(rowIndex);
					switch (columnIndex)
					{
						// Column 0 is treated as an Integer and written through the Officer
						// setter; a null value stores code 0.
						case 0:
							((Officer)row).setCode( aValue != null ? ((Integer)aValue).intValue() : 0 );
							break;
						case 1:
							row.setOffice( (String)aValue );
							break;
						case 2:
							row.setName( (String)aValue );
							break;
						case 3:
							row.setPhone( (String)aValue );
							break;
						case 4:
							row.setFax( (String)aValue );
							break;
						case 5:
							row.setEmail( (String)aValue );
							break;
					}
					// Every cell edit marks the panel dirty, and through setDirty also the organ
					// the detail fields show.
					setDirty(true);
				}

				@Override
				public Class<?> getColumnClass(int columnIndex)
				{
					// Declaring Integer for the code column lets the table edit it as a number,
					// which matches the Integer cast in setValueAt.
					if (columnIndex == 0)
					{
						return Integer.class;
					}
					return String.class;
				}

				@Override
				public String getColumnName(int column)
				{
					switch(column)
					{
						case 0:
							return "Код";
						case 1:
							return "Должность";
						case 2:
							return "Ф.И.О.";
						case 3:
							return "Телефон";
						case 4:
							return "Факс";
						case 5:
							return "Email";
					}
					return null;
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex)
				{
					return true;
				}
			};
		}
		return officialModel;
	}

	/**
	 * The toolbar goes above the info panel created by the superclass.
	 */
	private JPanel getTopPanel()
	{
		if (topPanel == null)
		{
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(1), BorderLayout.CENTER);
		}
		return topPanel;
	}

	public JMenuBar getJMenuBar()
	{
		if (menuBar == null)
		{
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	@Override
	protected void showHelp()
	{
		showHelp("lgd", null);
	}

	/**
	 * When the task is not editable the menu stays empty, and save, add and delete can be reached
	 * from neither the menu nor the toolbar.
	 */
	private JMenu getServiceMenu()
	{
		if (serviceMenu == null)
		{
			serviceMenu = new JMenu("Сервис");
			if (isEditable())
			{
				serviceMenu.add(getSaveAction());
				serviceMenu.addSeparator();
				serviceMenu.add(getAddAction());
				serviceMenu.add(getDelAction());
				serviceMenu.addSeparator();
			}
		}
		return serviceMenu;
	}

	/**
	 * Shows action text next to icons and holds the same editable-only actions as the service
	 * menu.
	 */
	private JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			if (isEditable())
			{
				toolBar.add(getSaveAction());
				toolBar.addSeparator();
				toolBar.add(getAddAction());
				toolBar.add(getDelAction());
				toolBar.addSeparator();
			}
		}
		return toolBar;
	}

	/**
	 * Created once and shared by the toolbar and the menu, so enabling or disabling it affects
	 * both.
	 */
	public Action getAddAction()
	{
		if (addAction == null)
		{
			addAction = new EcosafeBaseAction("add_item")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					addOgran();
				}
			};
		}
		return addAction;
	}

	public Action getDelAction()
	{
		if (delAction == null)
		{
			delAction = new EcosafeBaseAction("del_item")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					delOrgan();
				}
			};
		}
		return delAction;
	}

	/**
	 * Created on first request and calls print, which has no body here.
	 */
	public Action getPrintAction()
	{
		if (printAction == null)
		{
			printAction = new EcosafeBaseAction("print")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					print();
				}
			};
		}
		return printAction;
	}

	/**
	 * Appends a details object for the task's region with id 0 and marks it new. setDirty comes
	 * after changeSelection because the selection runs updateFields, which sets fieldsOrgan to the
	 * new organ, so that organ is the one marked dirty.
	 */
	private void addOgran()
	{
		ControlOrganDetails org = new ControlOrganDetails(getTaskParams().getRegionCode(), 0L);
		coList.add(org);
		org.setNew();
		getTable().revalidate();
		getTable().repaint();
		// The new organ is the last element of coList, so selecting the last row shows it in the
		// detail tabs.
		getTable().changeSelection(coList.size()-1, 0, false, false);
		setDirty(true);
	}

	/**
	 * Runs only when a row is selected and the user confirms. The organ moves from coList to
	 * deletedList with its deleted mark, and save sends it later. The dirty flag is not raised,
	 * since isDirty already reports pending deletions.
	 */
	private void delOrgan()
	{
		int selectedRow = getTable().getSelectedRow();
		if (selectedRow >= 0 && selectedRow < coList.size())
		{
			if (JOptionPane.showConfirmDialog(this, "Удалить данные по территориальному органу?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				ControlOrgan org = coList.remove(selectedRow);
				org.setDeleted();
				deletedList.add(org);
				getSaveAction().setEnabled(true);
				// Keeps the selection in range: with 3 organs, deleting row 2 leaves 2, so the
				// selection moves to row 1.
				if (selectedRow >= coList.size())
				{
					selectedRow = coList.size()-1;
				}
				getTable().revalidate();
				getTable().repaint();
				getTable().changeSelection(selectedRow, 0, false, false);
			}
		}
	}

	/**
	 * Every change of the organ selection runs updateFields, which commits pending text for the
	 * old organ and refills all tabs.
	 */
	private JTable getTable()
	{
		if (coTable == null)
		{
			coTable = new JSortedTable(getControlOrganModel());
			coTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					updateFields();
				}
			});
		}
		return coTable;
	}

	/**
	 * A single editable name column. Editing a name here writes to the organ and marks it dirty
	 * without passing through the detail fields.
	 */
	private TableModel getControlOrganModel()
	{
		if (controlOrganModel == null)
		{
			controlOrganModel = new AbstractSortedModel<ControlOrgan>()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public List<ControlOrgan> getList()
				{
					return coList;
				}

				@Override
				public int getColumnCount()
				{
					return 1;
				}

				@Override
				public Object getValueAt(int rowIndex, int columnIndex)
				{
					return getList().get(rowIndex).getName();
				}

				@Override
				public String getColumnName(int column)
				{
					return "Наименование";
				}

				@Override
				public boolean isCellEditable(int rowIndex, int columnIndex)
				{
					return true;
				}

				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex)
				{
					getList().get(rowIndex).setName((String)aValue);
					setDirty(true);
				}
			};
		}
		return controlOrganModel;
	}

	/**
	 * Rebuilds the regions list from the organ's codes, skipping any code the region controller
	 * returns null for or fails on, then refreshes the officials table and loads every text field.
	 * With no selection, the fields are emptied and the regions tab is cleared.
	 */
	protected void updateFields()
	{
		ControlOrgan org = getSelected();
		// Text typed into a field is committed to the organ the fields still show before they are
		// refilled, because focusLost may arrive only after the selection has changed.
		if (editField != null && fieldsOrgan != null)
		{
			setFieldValue( fieldsOrgan, editField );
		}
		// From this point on, setDirty marks the newly shown organ, not the one whose text was
		// just committed.
		fieldsOrgan = org;
		if (org != null)
		{
			regionsList = new ArrayList<Region>();
			Region r;
			// The organ's region entries are read as code strings and looked up one by one.
			for (String s : (List<String>) (List) org.getRegions())
			{
				try
				{
					r = getRegionController().getRegion( s );
					if (r != null)
					{
						regionsList.add( r );
					}
				}
				catch (WeldalinException e)
				{
					e.printStackTrace();
				}
			}
			regionsPanel.setRegions( regionsList );

			getOfficialTable().revalidate();
			getOfficialTable().repaint();
			// Selecting the first official keeps the delete button's state in step with the newly
			// shown list.
			if (getOfficialTable().getRowCount() > 0)
			{
				getOfficialTable().changeSelection(0, 0, false, false);
			}

			getNameField().setText( org.getName() );
			// Collapsing the selection to position 0 makes a long value show from its beginning.
			getNameField().setSelectionStart(0);
			getNameField().setSelectionEnd(0);

			getHeadNameField().setText( org.getNameHead() );
			getHeadNameField().setSelectionStart(0);
			getHeadNameField().setSelectionEnd(0);

			getAccountField().setText( org.getAccount() );
			getAddressField().setText( org.getAddress() );
			getAddressField().setSelectionStart(0);
			getAddressField().setSelectionEnd(0);

			getBankField().setText( org.getBank() );
			getBikField().setText( org.getBik() );
			getCorAccField().setText( org.getCorAccount() );
			getFaxField().setText( org.getFax() );
			getMailField().setText( org.getEmail() );
			getWwwField().setText( org.getWww() );
			getPostAddressField().setText( org.getPostAddress() );
			getPostAddressField().setSelectionStart(0);
			getPostAddressField().setSelectionEnd(0);

			getPhoneField().setText( org.getPhone() );
			getInnField().setText( org.getInn() );
			getOkpoField().setText( org.getOkpo() );
			getOgrnField().setText( org.getOgrn() );
			getKppField().setText( org.getKpp() );
		}
		else
		{
			regionsPanel.setRegions( null );

			getNameField().setText("");
			getHeadNameField().setText("");
			getAccountField().setText("");
			getAddressField().setText("");
			getBankField().setText("");
			getBikField().setText("");
			getCorAccField().setText("");
			getFaxField().setText("");
			getMailField().setText("");
			getWwwField().setText("");
			getPostAddressField().setText("");
			getPhoneField().setText("");
			getInnField().setText("");
			getOkpoField().setText("");
			getOgrnField().setText("");
			getKppField().setText("");
		}
	}

	protected void print()
	{
	}

	protected FocusListener getTextFocusListener()
	{
		if (textFocusListener == null )
		{
			// When focus leaves a field, its text is copied into the selected organ. If the
			// selection has already changed, updateFields has committed typed text to the previous
			// organ first.
			textFocusListener = new TextFocusListener()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					super.focusLost(e);
					// Clearing editField before committing means a later selection change will not
					// commit this field a second time.
					editField = null;

					// With no organ selected there is nothing to write to, and the typed text is
					// dropped.
					ControlOrgan org = getSelected();
					if (org == null)
					{
						return;
					}

					JTextField field = (JTextField)e.getSource();
					setFieldValue( org, field );
				}
			};
		}
		return textFocusListener;
	}

	/**
	 * Every key release records its field as editField, so a selection change made before focus
	 * leaves the field still commits the text. Enter commits at once to the selected organ.
	 */
	protected KeyListener getKeyFieldListener()
	{
		if (keyListener == null)
		{
			keyListener = new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					editField = (JTextField)e.getSource();
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						ControlOrgan org = getSelected();
						if (org == null)
						{
							return;
						}

						JTextField field = (JTextField)e.getSource();
						setFieldValue( org, field );
					}
				}
			};
		}
		return keyListener;
	}

	/**
	 * Finds the organ property by the field's identity and writes it only when the text differs
	 * from the stored value, so a commit on Enter followed by one on focus loss marks dirty only
	 * once. A null stored value always counts as a change: committing an empty field then stores
	 * an empty string and marks the organ dirty. A field that matches no branch is ignored.
	 */
	private void setFieldValue(ControlOrgan org, JTextField field)
	{
		// Поле "Наименование"
		if (field == nameField)
		{
			if (!field.getText().equals(org.getName()))
			{
				org.setName(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Наименование вышестоящей организации"
		if (field == headNameField)
		{
			if (!field.getText().equals(org.getNameHead()))
			{
				org.setNameHead(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Телефон"
		if (field == phoneField)
		{
			if (!field.getText().equals(org.getPhone()))
			{
				org.setPhone(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Факс"
		if (field == faxField)
		{
			if (!field.getText().equals(org.getFax()))
			{
				org.setFax(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Расчетный счет"
		if (field == accountField)
		{
			if (!field.getText().equals(org.getAccount()))
			{
				org.setAccount(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Корреспондентский счет"
		if (field == corAccField)
		{
			if (!field.getText().equals(org.getCorAccount()))
			{
				org.setCorAccount(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Юридический адрес"
		if (field == addressField)
		{
			if (!field.getText().equals(org.getAddress()))
			{
				org.setAddress(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Почтовый адрес"
		if (field == postAddressField)
		{
			if (!field.getText().equals(org.getPostAddress()))
			{
				org.setPostAddress(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Банк"
		if (field == bankField)
		{
			if (!field.getText().equals(org.getBank()))
			{
				org.setBank(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "БИК"
		if (field == bikField)
		{
			if (!field.getText().equals(org.getBik()))
			{
				org.setBik(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "ИНН"
		if (field == innField)
		{
			if (!field.getText().equals(org.getInn()))
			{
				org.setInn(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "КПП"
		if (field == kppField)
		{
			if (!field.getText().equals(org.getKpp()))
			{
				org.setKpp(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "Почта"
		if (field == mailField)
		{
			if (!field.getText().equals(org.getEmail()))
			{
				org.setEmail(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "ОГРН"
		if (field == ogrnField)
		{
			if (!field.getText().equals(org.getOgrn()))
			{
				org.setOgrn(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "ОКПО"
		if (field == okpoField)
		{
			if (!field.getText().equals(org.getOkpo()))
			{
				org.setOkpo(field.getText());
				setDirty(true);
			}
		}
		else
		// Поле "WWW"
		if (field == wwwField)
		{
			if (!field.getText().equals(org.getWww()))
			{
				org.setWww(field.getText());
				setDirty(true);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Uses the highest existing code plus one as the new official's code: codes 3 and 7 give
		// 8, and an empty list gives 1. The new official is appended and its row selected.
		if ("add-official".equals(e.getActionCommand()))
		{
			ControlOrgan org = getSelected();
			if (org != null)
			{
				int newId = 0;
				for (IOfficial off : (List<IOfficial>) (List) org.getOfficers())
				{
					newId = Math.max(off.getCode(), newId);
				}
				Officer newOfficer = new Officer(newId+1);
				org.getOfficers().add(newOfficer);
				setDirty(true);
				getOfficialTable().revalidate();
				getOfficialTable().repaint();
				getOfficialTable().changeSelection(org.getOfficers().size()-1, 0, false, false);
			}
		}
		else
		if ("delete-official".equals(e.getActionCommand()))
		{
			ControlOrgan org = getSelected();
			if (org != null)
			{
				int row = getOfficialTable().getSelectedRow();
				if (row >= 0 && row < getOfficialTable().getRowCount())
				{
					// The table's selected row is used directly as the index into the organ's
					// officer list.
					org.getOfficers().remove(row);
					// Keeps the selection in range: deleting row 2 of 3 moves it to row 1, and
					// deleting the only official leaves -1.
					if (row >= org.getOfficers().size())
					{
						row--;
					}
					setDirty(true);
					getOfficialTable().revalidate();
					getOfficialTable().repaint();
					getOfficialTable().changeSelection(row, 0, false, false);
				}
			}
		}
		else
		{
			// Commands not handled here go to TaskPanel's own handling.
			super.actionPerformed(e);
		}
	}
}
