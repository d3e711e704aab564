/*
 * Shows the volumes (TomPDV records) of the current nature user in a sortable table, with a form
 * below it for the selected record's text details. All views share one in-memory list: table cell
 * edits and form typing change records in it and mark them dirty, while add and delete change the
 * list itself and queue removed records in a second list. Nothing reaches the controller until
 * save(), which sends the queued deletes first and then every new or dirty record. Selection
 * changes copy the selected record into the form through updateFields, and a nature user change
 * reloads everything through synchronizeShell once canClose() allows it.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionDetails;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.pdv.TomPDV;
import weldalin.ecosafe.air.pdv.TomPDVController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.DateCellEditor;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class TomPDVListPanel extends TaskPanel implements DocumentListener {
	private static final long serialVersionUID = 1L;
	
	private JPanel topPanel;
	private JPanel bottomPanel;
	private JTextField developerField;
	/**
	 * Backing list for the table model, getSelectedPdv, isDirty and save; the table's selected row
	 * is used directly as an index into it.
	 */
	private List<TomPDV> list;
	/**
	 * Null until the first delete; holds records already removed from list until save() sends
	 * their deletes, and a non-empty list alone makes isDirty() true.
	 */
	private List<TomPDV> deletedList;
	private JTextField numSanField;
	private JTextField nameSanField;
	private JTextField numLicField;
	private JToolBar toolBar;
	private Action addAction;
	private Action delAction;
	private Action viewAction;
	private Action printAction;
	private JPanel centerPanel;
	private JTable table;
	private TableModel tableModel;
	private JMenuBar menuBar;
	private JMenu printMenu;
	private JMenu serviceMenu;
	private JTextField numPermField;
	private JTextField numDecisField;

	/**
	 * The list is loaded before initialize() builds the table, because the table model reads this
	 * field.
	 */
	public TomPDVListPanel(TaskView taskView) throws DaoException {
		super(taskView);
		list = getController().getList(getTaskParams().getNuCode());
		initialize();
	}
	
	public TomPDVController getController(){
		return (TomPDVController)getTaskView().getController();
	}

	/**
	 * Ids are compared with null mapped to "", so going from no user to no user does nothing; a
	 * real change only goes through if canClose() agrees, otherwise the panel keeps its current
	 * user and data.
	 */
	public void natureUserChange(NatureUserEvent e) {
		String nuCode = (natureUser != null ? natureUser.getId() : "");
		String nuCode2 = (e.getNewNu() != null ? e.getNewNu().getId() : "");
		if (!nuCode.equals(nuCode2)){
			if (canClose()){
				// A NatureUser instance is used as is; any other user type is looked up again by
				// its id through the shell's nature user controller.
				if (e.getNewNu() == null)
					natureUser = null;
				else if (e.getNewNu() instanceof NatureUser)
					natureUser = (NatureUser)e.getNewNu();
				else
					natureUser = getTaskView().getTaskShell().getNatureUserController().findNatureUser(e.getNewNu().getId());
				// The region, child-region flag, year and period are copied from the current task
				// parameters, and only the nature user id (null when there is no user) is
				// replaced, so the reload below lists the new user's volumes.
				params = new TaskParams(
						getTaskParams().getRegionCodes(), getTaskParams().isIncludeChildReg(),
						getTaskParams().getYear(), getTaskParams().getPeriod(),
						(getNatureUser() != null ? getNatureUser().getId() : null));
				synchronizeShell();
			}
		}
	}

	/**
	 * Clears the selection before swapping the list, so the selection listener never reads the new
	 * list with a stale row; then selects row 0 (or nothing when the list is empty) and refreshes
	 * the form and the actions.
	 */
	protected void synchronizeShell() {
		try{
			getTable().changeSelection(-1, -1, false, false);
			list = getController().getList(getTaskParams().getNuCode());
			update(0);
			updateFields();
			updateActions();
		} catch (DaoException e){
			showError(e);
		}
	}
	
	/**
	 * Returns null both when nothing is selected (row -1) and when the row lies beyond the end of
	 * list.
	 */
	private TomPDV getSelectedPdv(){
		int row = getTable().getSelectedRow();
		if (row >= 0 && row < list.size())
			return list.get(row);
		return null;
	}

	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new java.awt.BorderLayout());
		// top panel
		this.add(getTopPanel(), BorderLayout.NORTH);
		// center panel
		this.add(getCenterPanel(), BorderLayout.CENTER);
		// bottom panel
		this.add(getBottomPanel(), BorderLayout.SOUTH);
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(createInfoPanel(2), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	private JPanel getCenterPanel(){
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		}
		return centerPanel;
	}
	
	/**
	 * Built once; the four widths match the four model columns in order. The column class chooses
	 * the editor: Date columns get a date editor, and the region column gets a combo box of all
	 * regions of the nature user. If loading those regions fails, the error is shown and that
	 * column keeps the default editor.
	 */
	private JTable getTable(){
		if(table == null){
			table = new JSortedTable(getTableModel());
			int[] w = {80, 500, 100, 100};
		    ((JSortedTable)table).setPreferredColumnWidths(w);
		    table.setDefaultEditor(Date.class, new DateCellEditor());
		    try {
				RegionsList regList = getController().getNatureUserController().getRegionsList(getNatureUser().getId()); 
			    table.setDefaultEditor(RegionDetails.class, new ComboBoxCellEditor(regList.getAllRegions()));
			} catch (WeldalinException e1) {
				showError(e1);
			} catch (ServiceLocatorException e1) {
				showError(e1);
			}
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events are skipped, so the form is refreshed once per finished
					// selection change.
					if (!e.getValueIsAdjusting())
						updateFields();
				}
			});
		}
		return table;
	}
	
	public JMenuBar getJMenuBar() {
		if(menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServiceMenu());
			menuBar.add(getPrintMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * Save, add and delete are offered only when the task is editable; view is always present.
	 */
	private JMenu getServiceMenu() {
	  if(serviceMenu == null) {
		serviceMenu = new JMenu("Сервис");
		// create the menu and add actions
		if (isEditable()){
			serviceMenu.add(getSaveAction());
			serviceMenu.addSeparator();
			serviceMenu.add(getAddAction());
			serviceMenu.add(getDelAction());
			serviceMenu.addSeparator();
		}
		serviceMenu.add(getViewAction());
	  }
	  return serviceMenu;
	}
	
	protected JMenu getPrintMenu() {
		if(printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrintAction()).setText("Список томов ПДВ");
		}
		return printMenu;
	}

	private JToolBar getToolBar() {
		if (toolBar == null){
			toolBar = new ToolBar();
			((ToolBar)toolBar).setTextVisible(true);
			toolBar.setFloatable(false);
			// Without a controller the toolbar stays empty.
			if(getController() != null){
				toolBar.add(getLinkShellButton());
				toolBar.addSeparator();
				if (isEditable()){
					toolBar.add(getSaveAction());
					toolBar.addSeparator();		
					toolBar.add(getAddAction());
					toolBar.add(getDelAction());
					toolBar.addSeparator();
				}
				toolBar.add(getViewAction());
				toolBar.add(getPrintAction());
			}
		}
		return toolBar;
	}
	
	/**
	 * Each action is created once and the same instance is put in both the menu and the toolbar,
	 * so updateActions enables or disables both places at once.
	 */
	public Action getAddAction() {
		if (addAction == null) {
			addAction = new TomPDVBaseAction("add_pdv") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					addTomPDV();
				}
			};
		}
		return addAction;
	}

	public Action getDelAction() {
		if (delAction == null) {
			delAction = new TomPDVBaseAction("del_pdv") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					delTomPDV();
				}
			};
		}
		return delAction;
	}
	
	public Action getViewAction() {
		if (viewAction == null) {
			viewAction = new TomPDVBaseAction("view_pdv") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					viewTomPDV();
				}
			};
		}
		return viewAction;
	}
	
	public Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					printTomPDV();
				}
			};
		}
		return printAction;
	}

	/**
	 * The new id is one more than the largest id in the list, and 1 when the list is empty; for
	 * ids 3 and 7 the new record gets 8. The record takes the current user and the selected
	 * region, is marked new, is appended and becomes the selection.
	 */
	protected void addTomPDV() {
		int num = 0;
		for(TomPDV pdv : list)
			num = Math.max(num, pdv.getId());
		TomPDV pdv = new TomPDV(num + 1);
		pdv.setNatureUser(getNatureUser());
		pdv.setRegion(getRegionsList().getSelectedRegion());
		pdv.setNew();
		list.add(pdv);
		int row = list.size() - 1;			
		update(row);
		updateActions();
	}
	
	/**
	 * The row is read before removal so that the selection can stay in place afterwards: with 3
	 * rows and row 2 deleted, the size drops to 2 and row is clamped to 1; deleting the only row
	 * gives -1, and update clears the selection.
	 */
	protected void delTomPDV() {
		int row = getTable().getSelectedRow();
		TomPDV pdv = getSelectedPdv();
		if(pdv != null){
			// Any answer but yes, or closing the dialog, leaves the list unchanged.
			if(JOptionPane.showConfirmDialog(this, 
					"<html><b>Внимание!!!</b> Будут удалены все данные тома ПДВ.<br>Удалить том ПДВ?</html>", 
					"Внимание", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
				// The record leaves the table at once but is only queued here; the controller
				// delete runs in save().
				list.remove(pdv);
				pdv.setDeleted();
				if(deletedList == null)
					deletedList = new ArrayList<TomPDV>();
				deletedList.add(pdv);
				if(row >= list.size())
					row = list.size() - 1;
				
				update(row);
				updateActions();
			}
		}
	}
	
	protected void viewTomPDV() {
	}
	
	@SuppressWarnings("unchecked")
	protected void printTomPDV() {
		try{
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The report template is read from the classpath next to these classes.
			URL url = getClass().getResource("/weldalin/ecosafe/air/pdv/template/tompdvlist.jdbr");
			List<TomPDV> pdvList = new ArrayList<TomPDV>();
			List<INatureUser> nuList = (getNatureUser() != null ? getController().getNatureUserController().getAllChildList(getRegionsList().getSelectedRegions(), true, getNatureUser().getId()) : new ArrayList<INatureUser>());
			pdvList.addAll(getController().getList(getNatureUser() != null ? getNatureUser().getId() : null));
			for(INatureUser nu : nuList)
				pdvList.addAll(getController().getList(nu.getId()));
			dataSetList.add(new IterableDataSet("pdv", pdvList));
			JDBReport.showReport(getTaskView().getTaskShell(), 
					url, 
					dataSetList, 
					JDBReport.getDefaultVars(getTaskParams(),getNatureUser(),getRegionsList()), 
					true);
		} catch (DaoException e){
			showError(e);
		} catch (WeldalinException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		}
	}
	
	/**
	 * Null record values are shown as empty text. With a selection, editability follows
	 * isEditable(); without one, every field is cleared and locked.
	 */
	private void updateFields(){
		TomPDV pdv = getSelectedPdv();
		if (pdv != null){
			// These setText calls fire document events, but changedUpdate only writes back from
			// the field that has focus, so filling the form does not mark the record dirty.
			getNumLicField().setText((pdv.getNumLic() != null ? pdv.getNumLic() : ""));
			getNumSanField().setText((pdv.getNumSan() != null ? pdv.getNumSan() : ""));
			getNameSanField().setText((pdv.getNameSan() != null ? pdv.getNameSan() : ""));
			getDeveloperField().setText(pdv.getDeveloper() != null ? pdv.getDeveloper() : "");
			getNumPermField().setText(pdv.getNumPermission() != null ? pdv.getNumPermission() : "");
			getNumDecisField().setText(pdv.getNumDecision() != null ? pdv.getNumDecision() : "");
			
			getNumLicField().setEditable(isEditable());
			getNumSanField().setEditable(isEditable());
			getNameSanField().setEditable(isEditable());
			getDeveloperField().setEditable(isEditable());
			getNumDecisField().setEditable(isEditable());
			getNumPermField().setEditable(isEditable());
		}
		else{
			getNumLicField().setEditable(false);
			getNumLicField().setText("");
			getNumSanField().setEditable(false);
			getNumSanField().setText("");
			getNameSanField().setEditable(false);
			getNameSanField().setText("");
			getDeveloperField().setEditable(false);
			getDeveloperField().setText("");
			getNumDecisField().setEditable(false);
			getNumDecisField().setText("");
			getNumPermField().setEditable(false);
			getNumPermField().setText("");
		}
	}
	
	/**
	 * Revalidate and repaint make the table pick up list changes; a row inside the list is
	 * selected at the number column, any other value clears the selection.
	 */
	private void update(int row){
		getTable().revalidate();
		getTable().repaint();
		if(row < list.size() && row >= 0)
			getTable().changeSelection(row, COLUMN_NUM, false, false);
		else
			getTable().changeSelection(-1, -1, false, false);
	}
	
	/**
	 * View is enabled only while a valid row is selected; delete and save are managed only when
	 * editable, with save following isDirty().
	 */
	private void updateActions(){
		int row = getTable().getSelectedRow();
		boolean enable = (row >= 0 && row < list.size());
		getViewAction().setEnabled(enable);
		if(isEditable()){
			getDelAction().setEnabled(enable);
			getSaveAction().setEnabled(isDirty());
		}
	}

	/**
	 * True when deletes are queued or when any record in list is new or dirty; an empty list with
	 * nothing queued gives false.
	 */
	public boolean isDirty() {
		boolean result = (deletedList != null && deletedList.size() > 0);
		if(!result){
			for(TomPDV pdv : list)
				if(pdv.isDirty() || pdv.isNew()){
					result = true;
					break;
				}
		}
		return result;
	}

	/**
	 * Deletes go first, then the queue is dropped once all of them are done; then each new or
	 * dirty record is updated and its flags reset only after its own update returns. A
	 * DaoException shows the error and returns false, and records not yet reached stay flagged.
	 */
	public boolean save() {
		try {
			if (deletedList != null && deletedList.size() > 0){
				for(TomPDV pdv : deletedList)
					getController().delete(pdv.getNatureUser().getId(), pdv.getId());
				deletedList = null;
			}				
			for(TomPDV pdv : list)
				if (pdv.isDirty() || pdv.isNew()){
					getController().update(pdv);
					pdv.resetNew();
					pdv.resetDirty();
				}
			updateActions();
		} catch (DaoException e) {
			showError(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Labels sit in column 0 and fields in column 1, one row each; the developer field spans three
	 * columns. Only the last row has weights, so it takes the extra space, and only it has a
	 * bottom inset. The status panel goes below the form.
	 */
	private JPanel getBottomPanel(){
		if(bottomPanel == null){
			bottomPanel = new JPanel(new BorderLayout());
			JPanel fieldPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.WEST;
			fieldPanel.add(new JLabel("Разработчик проекта нормативов ПДВ"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = 3;
			constraints.gridx = 1;
			fieldPanel.add(getDeveloperField(), constraints);
			// number license
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridy = 1;
			fieldPanel.add(new JLabel("Номер лицензии разработчика"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridy = 1;
			fieldPanel.add(getNumLicField(), constraints);
			// name san
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridy = 2;
			fieldPanel.add(new JLabel("Наименование ЦГСЭН"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridy = 2;
			fieldPanel.add(getNameSanField(), constraints);
			// number san
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridy = 3;
			fieldPanel.add(new JLabel("Номер заключения ЦГСЭН"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridy = 3;
			fieldPanel.add(getNumSanField(), constraints);
			// number decision
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridy = 4;
			fieldPanel.add(new JLabel("Номер заключения"),constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridy = 4;
			fieldPanel.add(getNumDecisField(), constraints);
			// number permission
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridy = 5;
			fieldPanel.add(new JLabel("Номер разрешения"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridy = 5;
			constraints.weighty = 0.1;
			constraints.weightx = 0.1;
			fieldPanel.add(getNumPermField(), constraints);

			bottomPanel.add(fieldPanel, BorderLayout.CENTER);
			final JPanel statusPanel = createStatusPanel();
			bottomPanel.add(statusPanel, BorderLayout.SOUTH);
		}
		return bottomPanel;
	}
	
	/**
	 * Each form field registers this panel as its document listener once, when it is first
	 * created.
	 */
	private JTextField getDeveloperField(){
		if(developerField == null){
			developerField = new JTextField();
			developerField.getDocument().addDocumentListener(this);
		}
		return developerField;
	}

	private JTextField getNumSanField(){
		if(numSanField == null){
			numSanField = new JTextField();
			numSanField.getDocument().addDocumentListener(this);
		}
		return numSanField;
	}

	private JTextField getNameSanField(){
		if(nameSanField == null){
			nameSanField = new JTextField();
			nameSanField.getDocument().addDocumentListener(this);
		}
		return nameSanField;
	}

	private JTextField getNumLicField(){
		if(numLicField == null){
			numLicField = new JTextField();
			numLicField.getDocument().addDocumentListener(this);
		}
		return numLicField;
	}

	private JTextField getNumPermField() {
		if(numPermField == null){
			numPermField = new JTextField();
			numPermField.getDocument().addDocumentListener(this);
		}
		return numPermField;
	}

	private JTextField getNumDecisField(){
		if(numDecisField == null){
			numDecisField = new JTextField();
			numDecisField.getDocument().addDocumentListener(this);
		}
		return numDecisField;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		TomPDV pdv = getSelectedPdv();
		if (pdv != null && (e.getType() == DocumentEvent.EventType.CHANGE || 
				e.getType() == DocumentEvent.EventType.INSERT || 
				e.getType() == DocumentEvent.EventType.REMOVE)){
			if(e.getDocument() == getDeveloperField().getDocument() && getDeveloperField().isFocusOwner()){
				String s1 = getDeveloperField().getText();
				String s2 = pdv.getDeveloper();
				if(!s1.equals(s2)){
					pdv.setDeveloper(s1);
					pdv.setDirty();
				}
			}
			else if(e.getDocument() == getNumLicField().getDocument() && getNumLicField().isFocusOwner()){
				String s1 = getNumLicField().getText();
				String s2 = pdv.getNumLic();
				if(!s1.equals(s2)){
					pdv.setNumLic(s1);
					pdv.setDirty();
				}
			}
			else if(e.getDocument() == getNumSanField().getDocument() && getNumSanField().isFocusOwner()){
				String s1 = getNumSanField().getText();
				String s2 = pdv.getNumSan();
				if(!s1.equals(s2)){
					pdv.setNumSan(s1);
					pdv.setDirty();
				}
			}
			else if(e.getDocument() == getNameSanField().getDocument() && getNameSanField().isFocusOwner()){
				String s1 = getNameSanField().getText();
				String s2 = pdv.getNameSan();
				if(!s1.equals(s2)){
					pdv.setNameSan(s1);
					pdv.setDirty();
				}
			}
			else if(e.getDocument() == getNumDecisField().getDocument() && getNumDecisField().isFocusOwner()){
				String s1 = getNumDecisField().getText();
				String s2 = pdv.getNumDecision();
				if(!s1.equals(s2)){
					pdv.setNumDecision(s1);
					pdv.setDirty();
				}
			}
			else if(e.getDocument() == getNumPermField().getDocument() && getNumPermField().isFocusOwner()){
				String s1 = getNumPermField().getText();
				String s2 = pdv.getNumPermission();
				if(!s1.equals(s2)){
					pdv.setNumPermission(s1);
					pdv.setDirty();
				}
			}
			// Refreshes the actions when the record is dirty, so that save becomes enabled.
			if(pdv.isDirty())
				updateActions();
		}
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

    /**
     * Column indexes shared by the model's getters, names and classes; COLUMN_COUNT gives 4
     * columns.
     */
    private final int COLUMN_NUM = 0;
    private final int COLUMN_REG = 1;
    private final int COLUMN_DATEB = 2;
    private final int COLUMN_DATEE = 3;
    private final int COLUMN_COUNT = 4;
    
    /**
     * The model reads the same list field as the rest of the panel, so changes made by add, delete
     * or a reload show after update() repaints the table.
     */
    private TableModel getTableModel() {
		if(tableModel == null){
			tableModel = new AbstractSortedModel<TomPDV>(){
				private static final long serialVersionUID = 1L;

				public List<TomPDV> getList() {
					return list;
				}

				public int getColumnCount() {
		        	return COLUMN_COUNT;
		        }
		        
				public Object getValueAt(int rowIndex, int columnIndex) {
					TomPDV pdv = list.get(rowIndex);
					if(pdv != null)
						switch (columnIndex) {
			              case COLUMN_NUM:
			                 return pdv.getNumber();
			              case COLUMN_REG:
			                 return pdv.getRegion();
			              case COLUMN_DATEB:
			                 return pdv.getStartDate();
			              case COLUMN_DATEE:
			                 return pdv.getEndDate();
			              default:
					}
					return null;
				}
				
				protected JTable getTable(){
					return table;
				}

				public Class<?> getColumnClass(int columnIndex) {
					switch (columnIndex) {
						case COLUMN_REG:
							return RegionDetails.class;
						case COLUMN_DATEB:
						case COLUMN_DATEE:
							return Date.class;
						default:
							return String.class;
					}
				}
				
				public String getColumnName(int column){
					switch (column){
						case COLUMN_NUM:
							return "Номер";
						case COLUMN_REG:
							return "Субъект РФ";
						case COLUMN_DATEB:
							return "Дата разработки";
						case COLUMN_DATEE:
							return "Дата окончания";
						default:
							return null;
					}
				}
				
			    // Every cell is editable, whether or not the task is editable.
			    public boolean isCellEditable(int rowIndex, int columnIndex) {
				    return true;
			    }
		        
			    public void setValueAt(Object aValue,
				                     int rowIndex,
				                     int columnIndex) {
					// When the slot is null and isNewRow() holds, a new record with id 0, the
					// current user and the selected region is put in that slot before the value is
					// applied.
					TomPDV pdv = list.get(rowIndex);
					if(pdv == null && isNewRow()){
						pdv = new TomPDV(0); 
						pdv.setNew();
						pdv.setNatureUser(getNatureUser());
						pdv.setRegion(getRegionsList().getSelectedRegion());
						list.remove(rowIndex);
						list.add(rowIndex, pdv);
					}
					// The value is cast to the column's type (String, Region or Date). The record
					// is then marked dirty and the actions refreshed even if the value did not
					// change.
					if (pdv != null) {
						switch (columnIndex) {
							case COLUMN_NUM:
								pdv.setNumber((String)aValue);
								break;
							case COLUMN_REG:
								pdv.setRegion((Region)aValue);
								break;
							case COLUMN_DATEB:
								pdv.setStartDate((Date)aValue);
			                    break;
							case COLUMN_DATEE:
								pdv.setEndDate((Date)aValue);
								break;
							default:
						}
						pdv.setDirty();
						updateActions();
					}
				}
		    };
		}
		return tableModel;
	}

}
