/*
 * Abstract Swing panel that lists the enterprises' submissions of one report form in a sortable
 * three-column table, with a print button, a year selector, a read-only region field and a
 * submitted/not-submitted filter. Subclasses supply the available years and the rows through
 * getYears and getFormList, reading currentYear and currentFiltr to decide what to return. A
 * change in either combo box stores the new value and calls updateTable, which re-fetches the
 * list. The table model reads formList directly, so the table reflects whatever list updateTable
 * last stored. Printing passes that same list and a few variables to a jdbreport template.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.ScrollPane;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * The panel is its own TaskView and the ActionListener for its print button and combo boxes;
 * commands it does not handle go to the superclass.
 */
public abstract class FormReestrPanel extends TaskPanel implements TaskView, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Label shown in the year box for year 0; getSelectedYear maps it back to 0.
     */
    private final String ПРОЕКТНЫЙ = "Проектный";
    private JPanel topPanel = null;
    private TaskShell taskShell;
    private JSortedTable table = null;
    private JTextField regionField = null;
    private JComboBox yearBox = null;

    protected FormInfo formInfo = null;
    private List<FormData> formList = null;
    protected int currentYear;
    private JToolBar toolBar = null;
    private JComboBox filtrBox = null;
    /**
     * Filter index matching the combo items: 0 all, 1 submitted, 2 not submitted, also used by
     * getTitle.
     */
    protected int currentFiltr;
    protected TaskView ownerTaskView = null; // TaskView-владелец
    /**
     * Cache for getHashCode; 0 means not yet computed.
     */
    private int hashCode;

    public FormReestrPanel(TaskView taskView, TaskParams params,
	    FormInfo formInfo) {
	super();
	this.ownerTaskView = taskView;
	this.formInfo = formInfo;

	// Shell and params must be set before initRegions and initialize, because the year box reads
	// params and the region field reads the regions list.
	setTaskShell(taskView.getTaskShell());
	setTaskParams(params);
	initRegions(taskShell);
	// initialize calls updateTable, so the subclass's getFormList and getYears run before the
	// subclass constructor body has set any of its own fields.
	initialize();
    }

    @Override
    public String getTitle() {
	String s = "Реестр сдачи - " + formInfo.getFormTitle();
	if (currentFiltr == 1)
	    s += " (сдавшие)";
	else if (currentFiltr == 2)
	    s += " (не сдавшие)";
	return s;
    }

    @Override
    public TaskView getTaskView() {
	return this;
    }

    @Override
    public void setCloseAction(Action action) {
	super.setCloseAction(action);
	// toolBar already exists here because the constructor built the top panel.
	toolBar.add(action);
    }

    private void initialize() {
	this.setSize(800, 600);
	this.setLayout(new BorderLayout());
	this.add(getTopPanel(), BorderLayout.NORTH);
	this.add(new ScrollPane(getTable()), BorderLayout.CENTER);
	this.add(createStatusPanel(), BorderLayout.SOUTH);
	// Loads the first rows using the year and filter the combo boxes were just set to.
	updateTable();
    }

    /**
     * Возвращает список форм, подлежащих отображению в таблице
     * 
     * @return List
     */
    public abstract List<FormData> getFormList();

    /**
     * Обновление таблицы.
     */
    protected void updateTable() {
	// Subclasses must not return null here, since size() is read below.
	formList = getFormList();
	// No model event is fired; the model returns the new formList on its next read, so a
	// revalidate and repaint are enough to show it.
	getTable().revalidate();
	getTable().repaint();
	getCountLabel().setText("Кол-во записей: " + formList.size());
    }

    private JPanel getTopPanel() {
	if (topPanel == null) {
	    topPanel = new JPanel(new BorderLayout());

	    toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	    JButton button = new JButton(EcoResources.getPrintIcon());
	    button.setText("Печать");
	    button.setActionCommand("print");
	    button.addActionListener(this);
	    toolBar.add(button);
	    topPanel.add(toolBar, BorderLayout.NORTH);

	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
	    panel.add(getYearBox());
	    panel.add(getRegionField());
	    panel.add(getFiltrBox());
	    topPanel.add(panel, BorderLayout.SOUTH);
	}
	return topPanel;
    }

    private JComboBox getFiltrBox() {
	if (filtrBox == null) {
	    filtrBox = new JComboBox();
	    filtrBox.setMinimumSize(new Dimension(100, 17));
	    filtrBox.setToolTipText("Отбор предприятий");
	    filtrBox.addItem("Все");
	    filtrBox.addItem("Сдавшие форму");
	    filtrBox.addItem("Не сдавшие форму");
	    // Selection is made before the listener is added, so it fires no "filtr" event.
	    filtrBox.setSelectedIndex(0);
	    currentFiltr = 0;
	    filtrBox.addActionListener(this);
	    filtrBox.setActionCommand("filtr");
	}
	return filtrBox;
    }

    private JComboBox getYearBox() {
	if (yearBox == null) {
	    yearBox = new JComboBox();
	    int years[] = getYears();
	    if (years != null && years.length > 0) {
		// A leading 0 in the year list is shown as the project label instead of a number.
		if (years[0] == 0)
		    yearBox.addItem(ПРОЕКТНЫЙ);
		else
		    yearBox.addItem(years[0]);

		for (int i = 1; i < years.length; i++)
		    yearBox.addItem(years[i]);

		// Year 0 in params selects the first item. For example, years {0, 2020} and params year 0
		// show the project label and give currentYear 0.
		if (params.getYear() == 0)
		    yearBox.setSelectedIndex(0);
		else
		    yearBox.setSelectedItem(params.getYear());
		// Set directly because the listener is added only afterwards and so misses this selection.
		currentYear = getSelectedYear();
	    }
	    yearBox.addActionListener(this);
	    yearBox.setActionCommand("year");
	}
	return yearBox;
    }

    /**
     * Возвращает список годов, за которые доступен формат отчета.
     */
    public abstract int[] getYears();

    /**
     * Возвращает выбранный год.
     */
    protected int getSelectedYear() {
	Object item = yearBox.getSelectedItem();
	// A null selection (empty year box) and the project label both give 0.
	if (item == null || ПРОЕКТНЫЙ.equals(item))
	    return 0;
	else
	    return (Integer) item;
    }

    private JTextField getRegionField() {
	if (regionField == null) {
	    regionField = new JTextField();
	    regionField.setBackground(getBackground());
	    regionField.setEditable(false);
	    String s = getRegionsList().getRegionsName(", ");
	    regionField.setText(s);
	}
	return regionField;
    }

    private JTable getTable() {
	if (table == null) {
	    table = new JSortedTable(createTableModel());
	    // One width per column of ReestrModel: code, name, summation.
	    int w[] = { 100, 300, 300 };
	    table.setPreferredColumnWidths(w);
	}
	return table;
    }

    public TableModel createTableModel() {
	return new ReestrModel();
    }

    @Override
    public List<TaskView> getChilds() {
	return null;
    }

    @Override
    public Object getController() {
	return null;
    }

    @Override
    public Icon getIcon() {
	return EcoResources.getInstance().getIcon("reestr_form.png");
    }

    @Override
    public Object getPanel() {
	return this;
    }

    @Override
    public List<TaskController> getSubTasks() {
	return null;
    }

    @Override
    public TaskController getTaskController() {
	return null;
    }

    @Override
    public TaskShell getTaskShell() {
	return taskShell;
    }

    @Override
    public boolean isAllowed() throws WeldalinException {
	return true;
    }

    @Override
    public boolean isChildAllowed() throws WeldalinException {
	return false;
    }

    @Override
    public boolean isReadOnly() {
	return true;
    }

    @Override
    public void panelClosed(Object panel) {
    }

    @Override
    public void setTaskController(TaskController controller)
	    throws WeldalinException {
    }

    @Override
    public void setTaskParams(TaskParams params) {
	this.params = params;
    }

    @Override
    public void setTaskShell(TaskShell taskShell) {
	this.taskShell = taskShell;
    }

    @Override
    public void showView() throws WeldalinException {
    }

    @Override
    public void showView(int position) throws WeldalinException {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	if ("print".equals(e.getActionCommand())) {
	    printReport();
	} else if ("year".equals(e.getActionCommand())) {
	    int y = getSelectedYear();
	    // The update runs only when the value really changes, so reselecting the same year or
	    // filter does not reload the list.
	    if (y != currentYear) {
		currentYear = y;
		updateTable();
	    }
	} else if ("filtr".equals(e.getActionCommand())) {
	    int filtr = getFiltrBox().getSelectedIndex();
	    if (currentFiltr != filtr) {
		currentFiltr = filtr;
		updateTable();
	    }
	} else {
	    super.actionPerformed(e);
	}
    }

    private void printReport() {
	waitCursor();
	try {
	    // The dataset named "1" wraps the rows currently shown, so the report follows the active
	    // year and filter.
	    java.util.Collection<ReportDataSet> dataSetList = new ArrayList<>();
	    java.net.URL url = getClass().getResource(
		    "/weldalin/template/formreestr.jdbr");
	    dataSetList.add(new IterableDataSet("1", formList));
	    Map<Object, Object> vars = JDBReport.getDefaultVars(params,
		    null, getRegionsList());
	    // _YEAR is 0 when the project item is selected.
	    vars.put("_YEAR", getSelectedYear());
	    vars.put("_VAL", formInfo.getNamegr());
	    vars.put("_TITLE", getTitle());

	    Window w = SwingUtilities.getWindowAncestor(this);

	    // Inside a dialog the report opens modally over that window; otherwise it opens through
	    // the shell without a parent window.
	    if (w instanceof Dialog) {
		JDBReport.showModalReport(getTaskView().getTaskShell(),
			w, url, dataSetList, vars,
			true);
	    } else
		JDBReport.showReport(getTaskView().getTaskShell(),
			url, dataSetList, vars, true);
	} catch (LoadReportException e) {
	    // Only a template load failure is shown to the user; other exceptions propagate after the
	    // cursor is restored.
	    showError(e);
	} finally {
	    // Runs on every path, so the wait cursor never stays set.
	    defaultCursor();
	}
    }

    public class ReestrModel extends AbstractSortedModel<FormData> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<FormData> getList() {
	    // Reads the outer panel's field on every call, which keeps the model in step with
	    // updateTable.
	    return formList;
	}

	@Override
	public int getColumnCount() {
	    return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
	    // Column 0 requires every form owner to be an INatureUser, since the owner is cast to read
	    // its id.
	    if (columnIndex == 0)
		return ((INatureUser) getList().get(rowIndex).getFormOwner())
			.getId();
	    else if (columnIndex == 1)
		return getList().get(rowIndex).getFormOwner();
	    else
		return getList().get(rowIndex).getFormSummation();
	}

	@Override
	public String getColumnName(int column) {
	    // The third header is the form's group name, the same value printed as _VAL.
	    if (column == 0)
		return "Код предприятия";
	    else if (column == 1)
		return "Наименование предприятия";
	    else
		return formInfo.getNamegr();
	}

    }

    @Override
    public TaskView clone() {
	try {
	    // super.clone gives a shallow copy sharing the table, list and shell; if cloning is
	    // refused, null is returned instead of an exception.
	    return (TaskView) super.clone();
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }

    @Override
    public String getMPXML(Map<String, String> params) {
	return null;
    }

    public String getInfoTask() {
	return toString();
    }

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public int getHashId() {
	// A computed hash of exactly 0 is never cached and is recomputed on each call.
	if (hashCode == 0)
	    hashCode = getHashCode();
	return hashCode;
    }

    public int getHashCode() {
	// Built from form title followed by form code, so panels for the same form share one id
	// whatever year or filter is selected.
	return new StringBuilder().append(formInfo.getFormTitle()).append(formInfo.getCode()).toString()
		.hashCode();
    }

}
