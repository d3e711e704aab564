/*
 * Supplies the form-information task: it picks which panel to show for the shell's current nature
 * user and serves the data those panels and the registry dialog ask for. Form lists come from
 * FormsDAO for a block and are then overlaid with the shell's own entries that have an equal code.
 * Every entry gets one shared TaskParams, and each Form gets its years from FormYearsDAO. Both of
 * these DAOs are created on first use and kept for the life of the view, while BlocksDAO is made
 * anew on each call. getFormPresence joins the shell's nature-user list with the per-user values
 * stored for a form and year.
 */
package weldalin.gias;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.FormInfo;
import weldalin.common.INatureUser;
import weldalin.common.TaskParams;
import weldalin.common.view.FormData;
import weldalin.common.view.FormDataImpl;
import weldalin.gias.request.BlocksDAO;
import weldalin.gias.request.FormYearsDAO;
import weldalin.gias.request.FormsDAO;

import and.dbcomp.dao.DaoException;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class CommonInfoTaskView extends AbstractTaskView {

	/**
	 * Created lazily by getFormsDAO; read it only through that getter.
	 */
	private FormsDAO formsDAO;
	
	private FormYearsDAO formYearsDAO;

	public CommonInfoTaskView() {
		super();
	}

	/**
	 * @return the task icon
	 */
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/shell/resources/info_forms.gif"));
	}

	@Override
	protected Object createPanel() {
		try {
			// With no user, or with a user that has child users, the multi-user panel is shown;
			// only a user without children gets the single-user panel.
			if (getTaskShell().getNatureUser() != null) {
				if (getTaskShell().getNatureUser().isExistsChilds())
					return new FormsInfoManyPanel(this);
				else
					return new FormsInfoPanel(this);
			} else
				return new FormsInfoManyPanel(this);
		} catch (WeldalinException e) {
			// On failure the error is shown and null is returned as the panel.
			getTaskShell().showError(e);
			return null;
		}
	}

	public java.util.List<Block> getBlocks() throws DaoException {
		BlocksDAO dao = new BlocksDAO();
		return dao.getList();
	}

	public java.util.List<FormInfo> getFormInfoList(Block currentBlock, String nuCode, String[] regs) throws DaoException {
		// With no block selected there is nothing to list, so null rather than an empty list is
		// returned.
		if (currentBlock == null) return null;
		TaskParams params = new TaskParams(regs, true, 0,0,nuCode);
		java.util.List<FormInfo> list = getFormsDAO().getList(TaskParams.KIND_PROG,currentBlock.getCode());
		java.util.List<FormInfo> newList = getTaskShell().getFormInfoList(currentBlock.getCode());
		// Each shell entry replaces, at the same index, the DAO entry whose code equals its own,
		// so the order is kept; shell entries with no match are not added.
		if (newList != null)
			for (FormInfo nf:newList) {
				for (int i=0;i<list.size();i++) {
					FormInfo f = list.get(i);
					if (f.getCode() == nf.getCode()) {
						list.remove(i);
						list.add(i,nf);
					}
				}
			}
		// One TaskParams instance is shared by every entry, and only entries that are Form get a
		// years list loaded here.
		for (FormInfo f:list) {
			f.setParams(params);
			if (f instanceof Form) {
				java.util.List<YearInfo> yearsInfo = getFormYearsDAO().getList(((Form)f).getCode(), nuCode, regs);
				((Form)f).setYearsInfo(yearsInfo);
			}
		}
		return list;
	}

	private FormsDAO getFormsDAO() {
		if (formsDAO == null)
			formsDAO = new FormsDAO();
		return formsDAO;
	}

	private FormYearsDAO getFormYearsDAO() {
		if (formYearsDAO == null)
			formYearsDAO = new FormYearsDAO();
		return formYearsDAO;
	}

	public int[] getYears(long formId) throws DaoException {
		return getFormYearsDAO().getYears(formId);
	}

	/**
	 * kind: 0 - all nature users, 1 - only those having the form,
	 * 2 - only those without the form.
	 */
	public java.util.List<FormData> getFormPresence(long formId, int year,
			String[] regs, int kind) throws DaoException {
		java.util.List<FormData> list = new ArrayList<FormData>();
		try {
			java.util.List<INatureUser> nuList = getTaskShell()
					.getNatureUserController().getNatureUserByAll(regs, true,
							null);
			java.util.Map<String, Object> formValues = getFormYearsDAO()
					.getFormPresence(formId, year, regs);
			// Example: with users A, B and C and stored values for A and C, kind 0 gives A, B
			// (null value) and C, kind 1 gives A and C, and kind 2 gives B; any other kind yields
			// an empty list.
			if (kind == 0) {
				for (INatureUser nu : nuList) {
					FormDataImpl fd = new FormDataImpl(nu, formValues.get(nu
							.getId()));
					list.add(fd);
				}
			} else if (kind == 1) {
				for (INatureUser nu : nuList) {
					if (formValues.containsKey(nu.getId())) {
						FormDataImpl fd = new FormDataImpl(nu, formValues
								.get(nu.getId()));
						list.add(fd);
					}
				}
			} else if (kind == 2) {
				for (INatureUser nu : nuList) {
					if (!formValues.containsKey(nu.getId())) {
						FormDataImpl fd = new FormDataImpl(nu, null);
						list.add(fd);
					}
				}
			}
		} catch (WeldalinException e) {
			// Shell failures are rewrapped so callers only have to handle DaoException.
			throw new DaoException(e);
		}
		return list;
	}

	public boolean isAllowed() throws WeldalinException {
		return true;
	}
}
