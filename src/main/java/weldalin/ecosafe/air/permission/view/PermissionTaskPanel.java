/*
 * Swing panel that edits one air-emission permission: it creates or loads the permission, supplies
 * a PermissionPanel for it, and builds a print menu whose items fill JDBReport templates with data
 * sets and variables taken from that permission. Every print method reads the shared permission
 * field and may write back into it, replacing a lightweight nature user with the full NatureUser
 * found by id, so later prints skip that lookup. WrapPollutant adapts each pollutant for the
 * quarter-based templates by shifting its quarter values to line up with the captions. Forming the
 * permission and showing non-normed pollutants are handed to InventoryPlugin, and a missing
 * inventory module is reported to the user rather than thrown.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.Sign;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.view.NormSPKvPane;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.model.TableTitle;
import weldalin.jdbreport.model.TableTitleValue;
import weldalin.jdbreport.view.ReportDialog;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jdbreport.design.model.TemplateBook;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class PermissionTaskPanel extends AbstractPermissionTaskPanel {
	/**
	 * Read-only view of one pollutant for the quarter templates; it forwards most getters to the
	 * wrapped details and keeps its own shifted, rounded copy of the quarter values.
	 */
	public class WrapPollutant implements Comparable<WrapPollutant> {
		private PermissionPollKvDetails poll;
		private double[] pdvKv;
		
		/**
		 * The cast means every pollutant passed in must be a PermissionPollKvDetails, or a
		 * ClassCastException is thrown. The source index is ind = i + 1 - startQ, so values move
		 * right by startQ - 1 slots. Example with startQ = 3: countFirstQ = 2, i = 0 gives ind -2
		 * and i = 1 gives -1, so both are skipped and stay 0.0; i = 2 takes source value 0. The
		 * last startQ - 1 source values are not copied. With startQ = 1 the copy is one to one.
		 */
		public WrapPollutant(IPermissionPollutant poll, int startQ) {
			this.poll = (PermissionPollKvDetails) poll;
			pdvKv = new double[this.poll.getPDV_KVCount()];
			int countFirstQ = 4 - startQ + 1;
			for (int i = 0; i < this.poll.getPDV_KVCount(); i++) {
				int ind = i + countFirstQ - 4;
				// Each copied value is rounded with Utilities.round to
				// PollutantAir.EMISSIONY_DECIMAL places, so the report shows the same precision as
				// the other emission figures.
				if (ind >= 0) pdvKv[i] = Utilities.round(this.poll.getPdvKv(ind), PollutantAir.EMISSIONY_DECIMAL);
			}
		}
		
		public int getCode() {
			return poll.getCode();
		}
		
		public String getName() {
			return poll.getName();
		}
		
		public boolean isHard() {
			return poll.isHard();
		}
		
		public int getDangerClass() {
			return poll.getDangerClass();
		}

		public double getPdvS() {
			return poll.getPdvS();
		}
		
		public double getPdvY() {
			return poll.getPdvY();
		}
		
		public double getVsvS() {
			return poll.getVsvS();
		}
		
		public double getVsvY() {
			return poll.getVsvY();
		}
		
		public double[] getVsv() {
			return poll.getVsv();
		}
		
		/**
		 * Массив ПДВ по годам
		 */
		public double[] getPdv() {
			return poll.getPdv();
		}
		
		/**
		 * Returns the shifted array built in the constructor, not the wrapped pollutant's own
		 * quarter values.
		 */
		public double[] getPdvKv() {
			return pdvKv;
		}

		/**
		 * Orders hard pollutants before the others, then by ascending code. For example, a hard
		 * pollutant with code 300 sorts before a non-hard one with code 5, and two non-hard
		 * pollutants with codes 12 and 7 give 12 - 7 = 5, so 7 comes first.
		 */
		public int compareTo(WrapPollutant o) {
			int result = 0;
			if (isHard() && !o.isHard()) result = -1;
			else if (!isHard() && o.isHard()) result = 1;
			if (result == 0) result = getCode() - o.getCode();
			return result;
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled by initPermission and read by every print and forming method.
	 */
	private Permission permission;

	public PermissionTaskPanel(TaskView taskView, PermissionShort p, PermissionController controller, boolean claim, boolean editable) {
		super(taskView, p, controller, claim, editable);
	}

	@Override
	protected void initPermission(PermissionShort p) {
		if (p == null) {
			// A new permission starts with the panel's current nature user and the region selected
			// in the regions list.
			PermissionDetails pd = new PermissionDetails();
			pd.setNatureUser(getNatureUser());
			pd.setRegion(getRegionsList().getSelectedRegion());
			permission = pd;
			try {
				// If numbering fails the stack trace is printed and the new permission stays
				// without a number.
				pd.setNumber(getController().getNextNumber(pd.getRegionCode(), pd.getNuCode()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
		} else {
			// A PermissionShort that is already a full Permission is used as is; any other is
			// reloaded by id.
			if (p instanceof Permission) permission = (Permission) p;
			else {
				try {
					permission = (Permission) getController().getPermission(p.getId());
				} catch (DaoException e) {
					// If reloading fails the error is shown and the method returns, so the field
					// keeps its previous value and none of the loading below runs.
					showError(e);
					return;
				}
			}
			// Pollutants and changes are loaded only when still null, so data already on the
			// object is kept; a failure is only printed and leaves them null.
			if (getPermission().getPollutants() == null) {
				try {
					getPermission().setPollutants(
							getController().getPollutants(getPermission().getId(), getPermission().getVersion()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			if (getPermission().getChanges() == null) {
				try {
					getPermission().setChanges(getController().getChanges(getPermission().getId()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			// Unlike pollutants and changes, signs are replaced with the controller's default
			// signs each time an existing permission is opened. A new permission does not get them
			// here.
			try {
				Sign[] signs = getController().getDefaultSign();
				getPermission().setSigns(signs);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}

	public Permission getPermission() {
		return permission;
	}

	PermissionController getController() {
		return super.getController();
	}

	protected PermissionPanel getPermissionPanel() {
		// The cast holds because createPermissionPanel below always creates a PermissionPanel.
		return (PermissionPanel) super.getPermissionPanel();
	}

	protected AbstractPermissionPanel createPermissionPanel() {
		return new PermissionPanel(getTaskView(), getPermission(), getController(), getInventoryController(), isEditable(), isClaim());
	}

	/**
	 * In claim mode only the quarter-based permission item and the item calling printPril229 are
	 * offered; every other print item is added only when isClaim() is false.
	 */
	protected JMenu createPrintMenu() {
		JMenu menu = new JMenu("Печать");
		if (!isClaim()) {
			menu.add(createPrintPermOldItem());
			menu.add(createPrintPermOldItem2());
			menu.add(createPrintBlankOldItem());
			menu.addSeparator();
			menu.add(createPrintPermItem());
			menu.add(createPrintPermItem2());
			menu.add(createPrintPrilItem());
			menu.add(createPrintNormItem());
			menu.add(createPrintBlankItem());
			menu.addSeparator();
		}
		menu.add(createPrintPermKvItem());
		menu.addSeparator();
		menu.add(createPrintNormSubItem());
		return menu;
	}
	
	private JMenuItem createPrintPermOldItem() {
		JMenuItem item = new JMenuItem("Разрешение (федеральный уровень. Пр.№56)");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPermissionOld(true);
			}
		});
		return item;
	}
	
	private JMenuItem createPrintPermOldItem2() {
		JMenuItem item = new JMenuItem("Разрешение (уровень субъекта РФ). Пр.№56");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPermissionOld(false);
			}
		});
		return item;
	}
	
	private JMenuItem createPrintBlankOldItem() {
		JMenuItem item = new JMenuItem("Разрешение на бланке. Пр.№56");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printBlankOld();
			}
		});
		return item;
	}

	private JMenuItem createPrintPermItem() {
		JMenuItem item = new JMenuItem("Разрешение (федеральный уровень)");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPermission(true);
			}
		});
		return item;
	}
	
	private JMenuItem createPrintPermItem2() {
		JMenuItem item = new JMenuItem("Разрешение (уровень субъекта РФ)");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPermission(false);
			}
		});
		return item;
	}
	
	private JMenuItem createPrintPrilItem() {
		JMenuItem item = new JMenuItem("Приложения к разрешению");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPril();
			}
		});
		return item;
	}
	
	protected JMenuItem createPrintNormSubItem() {
		JMenuItem item = new JMenuItem("ПП 229 от 14.04.2007 г.");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPril229();
			}
		});
		return item;
	}
	
	private JMenuItem createPrintNormItem() {
		JMenuItem item = new JMenuItem("Нормативы");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The normative printout gets the permission and, when the lookup succeeds, the
				// control organ of the permission's region. If the lookup fails the error is shown
				// and printing still goes on without "organ".
				Map<Object, Object> vars = new HashMap<Object, Object>();
				vars.put("permission", getPermission());
				try {
					ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
					vars.put("organ", co);						
				} catch (DaoException e1) {
					showError(e1);
				}
				getPermissionPanel().printNormativ(vars);
			}
		});
		return item;
	}
	
	protected JMenuItem createPrintBlankItem() {
		JMenuItem item = new JMenuItem("Разрешение на бланке");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printBlank();
			}
		});
		return item;
	}
	
	private JMenuItem createPrintPermKvItem() {
		JMenuItem item = new JMenuItem("Разрешение по приказу №173 (по кварталам)");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printPermissionKv(true);
			}
		});
		return item;
	}
	
	/**
	 * Fills the permission_old.jdbr template. The boolean chooses the federal heading; the
	 * template file is the same for both levels.
	 */
	protected void printPermissionOld(boolean federal) {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// Templates are loaded from the classpath, and a missing one is reported through the
			// LoadReportException handler below rather than as a null URL error.
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/permission_old.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - permission_old.jdbr");
			}
			INatureUser nu = getPermission().getNatureUser();
			// Templates need the full NatureUser. A lighter INatureUser is looked up by id and
			// stored back into the permission.
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			// Data-set names such as "natureuser", "permission", "pollutants" and "organ" are the
			// names the template refers to, so they must not be renamed on one side only.
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			ArrayList<IPermissionPollutant> list = createSortPolls();
			dataSetList.add(new IterableDataSet("pollutants", list));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			// Each date variable is put only when its date is set, so for an empty date the
			// template gets no key at all rather than a null value.
			if (getPermission().getOrderDate() != null) vars.put("orderDate", Utils.getFullDateFormat(getPermission().getOrderDate()));
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			// Both caption arrays are sized from the permission's start year through
			// PermissionPollDetails and filled from the permission, one caption per year or period
			// column.
			String[] yearCaption = new String[PermissionPollDetails.getPDVCount(getPermission().getStartYear())];
			String[] periodCaption = new String[PermissionPollDetails.getVSVCount(getPermission().getStartYear())];
			for (int i = 0; i < PermissionPollDetails.getVSVCount(getPermission().getStartYear()); i++) {
				periodCaption[i] = getPermission().getVsvCaption(i);
			}
			for (int i = 0; i < PermissionPollDetails.getPDVCount(getPermission().getStartYear()); i++) {
				yearCaption[i] = getPermission().getYearCaption(i);
			}
			vars.put("yearCaption", yearCaption);
			vars.put("periodCaption", periodCaption);
			// Only the federal variant sets "_СЛУЖБА"; the other level leaves the variable unset.
			if (federal) vars.put("_СЛУЖБА", "ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗОВАНИЯ"); 
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report is opened modal with that dialog as owner; otherwise
			// showReport is used.
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url,
						dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
						vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Same data as printPermissionOld, but it fills the permission.jdbr template.
	 */
	protected void printPermission(boolean federal) {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/permission.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - permission.jdbr");
			}
			INatureUser nu = permission.getNatureUser();
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			ArrayList<IPermissionPollutant> list = createSortPolls();
			dataSetList.add(new IterableDataSet(
					"pollutants", list));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			if (getPermission().getOrderDate() != null) vars.put("orderDate", Utils.getFullDateFormat(getPermission().getOrderDate()));
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			String[] yearCaption = new String[PermissionPollDetails.getPDVCount(getPermission().getStartYear())];
			String[] periodCaption = new String[PermissionPollDetails.getVSVCount(getPermission().getStartYear())];
			for (int i = 0; i < PermissionPollDetails.getVSVCount(getPermission().getStartYear()); i++) {
				periodCaption[i] = getPermission().getVsvCaption(i);
			}
			for (int i = 0; i < PermissionPollDetails.getPDVCount(getPermission().getStartYear()); i++) {
				yearCaption[i] = getPermission().getYearCaption(i);
			}
			vars.put("yearCaption", yearCaption);
			vars.put("periodCaption", periodCaption);
			if (federal) vars.put("_СЛУЖБА", "ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗОВАНИЯ"); 
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url,
						dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
						vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Builds the appendices from the permission.jdbr template directly instead of going through
	 * JDBReport.showReport, so that one sheet can be dropped first.
	 */
	protected void printPril() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/permission.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - permission.jdbr");
			}
			INatureUser nu = getPermission().getNatureUser();
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			ArrayList<IPermissionPollutant> list = createSortPolls();
			dataSetList.add(new IterableDataSet("pollutants", list));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			// Unlike printPermission, no "orderDate" and no "_СЛУЖБА" variable is set here.
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			String[] yearCaption = new String[PermissionPollDetails.getPDVCount(getPermission().getStartYear())];
			String[] periodCaption = new String[PermissionPollDetails.getVSVCount(getPermission().getStartYear())];
			for (int i = 0; i < PermissionPollDetails.getVSVCount(getPermission().getStartYear()); i++) {
				periodCaption[i] = getPermission().getVsvCaption(i);
			}
			for (int i = 0; i < PermissionPollDetails.getPDVCount(getPermission().getStartYear()); i++) {
				yearCaption[i] = getPermission().getYearCaption(i);
			}
			vars.put("yearCaption", yearCaption);
			vars.put("periodCaption", periodCaption);
			TemplateBook tbook = new AiTemplateBook();
			tbook.open(url);
			// Removes the template's first sheet, so the book holds only the sheets after it.
			tbook.remove(0);
			// Variables and data sets must be copied into the template before createReportBook,
			// which builds the book from them.
			for (Object key : vars.keySet()) {
				tbook.setVarValue(key, vars.get(key));
			}
			for (ReportDataSet ds : dataSetList) {
				tbook.addReportDataSet(ds);
			}
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog a ReportDialog owned by that dialog shows the book; otherwise a
			// ReportEditor on the task shell does.
			if (w instanceof Dialog) {
				ReportDialog re = new ReportDialog(getTaskView().getTaskShell(), (Dialog)w);
				ReportBook book = tbook.createReportBook(re);
				re.setReportBook(book);
				re.setVisible(true);
			} else {
				ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
				ReportBook book = tbook.createReportBook(re);
				re.setReportBook(book);
				re.setVisible(true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
	
	protected void printPril229() {
		// Uses the quarter-based report with the permission_pril_kv.jdbr template and always with
		// the federal heading.
		printPermissionKv(true, "permission_pril_kv.jdbr");
	}
	
	/**
	 * The blank form gets only the nature user, the permission, the organ and the date variables.
	 * No pollutant list and no caption arrays are passed.
	 */
	private void printBlank() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/perm_blank.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - perm_blank.jdbr");
			}
			INatureUser nu = getPermission().getNatureUser();
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			if (getPermission().getOrderDate() != null) vars.put("orderDate", Utils.getFullDateFormat(getPermission().getOrderDate()));
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url,
						dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
						vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Same as printBlank but with the perm_blank_old.jdbr template.
	 */
	private void printBlankOld() {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/perm_blank_old.jdbr");
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - perm_blank_old.jdbr");
			}
			INatureUser nu = getPermission().getNatureUser();
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			if (getPermission().getOrderDate() != null) vars.put("orderDate", Utils.getFullDateFormat(getPermission().getOrderDate()));
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url,
						dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
						vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	protected void printPermissionKv(boolean federal) {
		// Quarter-based permission with the default permission_kv.jdbr template.
		printPermissionKv(federal, "permission_kv.jdbr");
	}

	/**
	 * The template name is appended to the permission template folder on the classpath. The report
	 * combines non-normed pollutants, shifted and sorted WrapPollutant rows, caption arrays,
	 * normative rows from the panel and year variables.
	 */
	protected void printPermissionKv(boolean federal, String template) {
		waitCursor();
		try {
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource("/weldalin/ecosafe/air/permission/template/" + template);
			if (url == null) {
				throw new LoadReportException("Не найден шаблон разрешения - " + template);
			}
			INatureUser nu = getPermission().getNatureUser();
			if ( !(nu instanceof NatureUser)) {
				nu = getController().getNatureUserController().findNatureUser(nu.getId());
				getPermission().setNatureUser(nu);
			}
			// The cast relies on the nature user having just been replaced by the full NatureUser
			// above; its PDV year is the base for year1 through year6 below.
			int yearPdv = ((NatureUser) getPermission().getNatureUser()).getPdvYear();
			dataSetList.add(new ObjectDataSet("natureuser", nu));
			dataSetList.add(new ObjectDataSet("permission", getPermission()));
			// Non-normed pollutants come from the inventory controller for this permission's
			// nature-user and region codes.
			List<NotNormPoll> notNormPolls = getController().getInventoryController()
				.getNotNormPollutants(getPermission().getNuCode(), getPermission().getRegionCode());
			dataSetList.add(new IterableDataSet("notNormPoll", notNormPolls));
			// The start period is used as startQ, so each row's quarter values move right by
			// startQ - 1 slots. The first value then lands under the caption of the starting
			// quarter.
			int startQ = getPermission().getStartPeriod();
			ArrayList<WrapPollutant> list = new ArrayList<WrapPollutant>();
			for (IPermissionPollutant p : getPermission().getPollutants()) list.add(new WrapPollutant(p, startQ));
			// Sorting uses WrapPollutant.compareTo: hard pollutants first, then ascending code.
			Collections.sort(list);
			dataSetList.add(new IterableDataSet("pollutants", list));
			ControlOrgan co = getController().getControlOrgan(getPermission().getRegion().getCode());
			dataSetList.add(new ObjectDataSet("organ", co));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, getRegionsList());
			if (getPermission().getOrderDate() != null) vars.put("orderDate", Utils.getFullDateFormat(getPermission().getOrderDate()));
			if (getPermission().getDate() != null) vars.put("date", Utils.getFullDateFormat(getPermission().getDate()));
			if (getPermission().getStartDate() != null) vars.put("startDate", Utils.getFullDateFormat(getPermission().getStartDate()));
			if (getPermission().getEndDate() != null) vars.put("endDate", Utils.getFullDateFormat(getPermission().getEndDate()));
			// The title value type is registered before a TableTitle is put as "_tableHeader", so
			// it must stay in this order.
			TableTitleValue.registerValue();
			vars.put("_tableHeader", new TableTitle());
			String[] yearCaption = new String[PermissionPollDetails.getPDVCount(getPermission().getStartYear())];
			String[] periodCaption = new String[PermissionPollDetails.getVSVCount(getPermission().getStartYear())];
			// The quarter caption count comes from PermissionPollKvDetails for the start year, the
			// same source the WrapPollutant arrays are sized from.
			String[] quarterCaption = new String[PermissionPollKvDetails.getPDV_KVCount(getPermission().getStartYear())];
			for (int i = 0; i < PermissionPollDetails.getVSVCount(getPermission().getStartYear()); i++) {
				periodCaption[i] = getPermission().getVsvCaption(i);
			}
			int by = getPermission().getStartYear();
			int ey = getPermission().getEndYear();
			for (int i = 0; i < PermissionPollDetails.getPDVCount(getPermission().getStartYear()); i++) {
				yearCaption[i] = getPermission().getYearCaption(i);
			}
			// For each year from start to end year the captions "1 кв." to "4 кв." are written in
			// turn until the array is full. With two years and length 8 this gives "1 кв." to "4
			// кв." twice. A shorter array stops early, and slots beyond the years covered stay
			// null.
			for (int n = 0, y = by; y <= ey; y++) 
				for (int i = 1; i <= 4 && n < quarterCaption.length; i++) quarterCaption[n++] = i + " кв.";
			vars.put("yearCaption", yearCaption);
			vars.put("periodCaption", periodCaption);
			vars.put("qCaption", quarterCaption);
			if (federal) vars.put("_СЛУЖБА", "ФЕДЕРАЛЬНАЯ СЛУЖБА ПО НАДЗОРУ В СФЕРЕ ПРИРОДОПОЛЬЗОВАНИЯ");
			// Normative rows come from the permission panel, so they reflect what the panel
			// currently holds.
			List<NormSPKvPane.PrintItem> printValues = getPermissionPanel().createNormKvValues();
			dataSetList.add(new IterableDataSet("polls", printValues));
			// Sets year1 to year6 to yearPdv, yearPdv + 1, up to yearPdv + 5.
			for (int i = 0; i < 6; i++) vars.put("year" + (i+1), yearPdv + i);
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url,
						dataSetList, vars, true);
			} else {
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList,
						vars, true);
			}
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (LoadReportException e) {
			showError(e);
		} catch (DaoException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}

	@Override
	protected void formPermission() {
		waitCursor();
		try {
			// A start or end year of 0 means the validity period is not set; the UserException
			// stops forming before any dialog or plugin call.
			if (getPermission().getStartYear() == 0 || getPermission().getEndYear() == 0)
				throw new UserException("Не установлен период действия разрешения.");
			if (getPermissionPanel().isNormDirty()) {
				int option = JOptionPane.showConfirmDialog(this,
						"Нормативы выбросов изменены. Сохранить нормативы?");
				// Yes saves the norms first, cancel aborts forming, and no or a closed dialog goes
				// on without saving.
				switch (option) {
				case JOptionPane.YES_OPTION:
					// save() runs before either forming step, so forming starts only after the
					// edited norms have been saved.
					getPermissionPanel().save();
					break;
				case JOptionPane.CANCEL_OPTION:
					return;
				default:
					break;
				}
			}
			InventoryPlugin form = new InventoryPlugin();
			form.formPermission(this);
			form.formPermissionByKv(this);
			getPermissionPanel().updateTables();
			getPermission().setDirty();
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (java.lang.NoClassDefFoundError e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
		} catch (ServiceLocatorException e) {
			showError(e);
		} catch (WeldalinException e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
	
	@Override
	protected void showNotNorm() {
		waitCursor();
		try {
			InventoryPlugin form = new InventoryPlugin();
			form.showNotNorm(this);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Не установлен блок \"Инвентаризация источников выбросов\"");
		} catch (Exception e) {
			showError(e);
		} finally {
			defaultCursor();
		}
	}
}
