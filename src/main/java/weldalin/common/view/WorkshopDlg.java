/*
 * Dialog for choosing a workshop, built on ReferenceDlg around a WorkshopPane for one nature user
 * and controller. The two constructors differ only in the owner type and share the same private
 * initialize.
 */
package weldalin.common.view;

import weldalin.common.INatureUser;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Выбор цеха (участка) предприятия из справочника цехов.
 */
public class WorkshopDlg extends ReferenceDlg<Workshop> {

	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Цеха (участки)";

	private WorkshopPane workshopPane;

	public WorkshopDlg(Frame owner, INatureUser nu, WorkshopController controller, boolean editable)
			throws DaoException {
		super(owner, TITLE);
		initialize(nu, controller, editable);
	}

	public WorkshopDlg(Dialog owner, INatureUser nu, WorkshopController controller, boolean editable)
			throws DaoException {
		super(owner, TITLE);
		initialize(nu, controller, editable);
	}

	private void initialize(INatureUser nu, WorkshopController controller, boolean editable) throws DaoException {
		// The pane is created before the base initialize() runs, so getReferencePane already has a
		// value if that setup asks for it.
		workshopPane = new WorkshopPane(nu, controller, editable);
		setSelected(true);
		initialize();
		// The 600 by 400 size is set last, after the base setup.
		setSize(600, 400);
	}

	@Override
	protected ReferencePanel<Workshop> getReferencePane() {
		return workshopPane;
	}
}
