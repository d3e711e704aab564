/*
 * Dialog listing the officials of one nature user, with the user's name in parentheses after the
 * title when a user is given. Both constructors call the same initialize step, which builds an
 * OfficialPane. The base dialog gets this pane through getReferencePane, and the dialog's dirty
 * state is taken from it.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.INatureUser;
import weldalin.common.Official;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.ListSelectionModel;

public class OfficialDlg extends ReferenceDlg<Official> {

	private static final long serialVersionUID = 1L;
	private static final String TITLE="Ответственные лица";

	public OfficialDlg(Frame owner, INatureUser nu, boolean selected) throws DaoException {
		super(owner, TITLE + (nu==null ? "" : " (" + nu.getName() + ")"));
		initialize(nu, selected);
	}

	public OfficialDlg(Dialog owner, INatureUser nu, boolean selected) throws DaoException {
		super(owner, TITLE + (nu==null ? "" : " (" + nu.getName() + ")"));
		initialize(nu, selected);
	}

	private void initialize(INatureUser nu, boolean selected) throws DaoException {
		// The pane is created before the base initialize() runs, because getReferencePane returns
		// this field. Its table exists only after that call, so the single-selection mode is set
		// last.
		officialPane = new OfficialPane(nu,true);
		setSelected(selected);
		initialize();
		getReferencePane().getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	private OfficialPane officialPane;

	protected ReferencePanel<Official> getReferencePane() {
		return officialPane;
	}
	
	public boolean isDirty() {
		return officialPane.isDirty();
	}
}
