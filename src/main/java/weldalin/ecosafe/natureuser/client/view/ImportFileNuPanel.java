/*
 * Shows, for the import row selected in the table, a window comparing the stored nature user with
 * the imported one. viewData fetches both by the row's id and reuses the side panels when it can.
 * It rebuilds the CompareDataView whenever a side panel is created or dropped, and marks the
 * fields that differ on both sides.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.view.CompareDataView;
import weldalin.common.view.ImportFilePanel;
import weldalin.common.view.ImportTaskView;

import java.util.ArrayList;
import java.util.List;

public class ImportFileNuPanel extends ImportFilePanel {

	private static final long serialVersionUID = 1L;
	
	private CompareDataView dataView;
	private NuDataPanel oldData;
	private NuDataPanel newData;


	public ImportFileNuPanel(ImportTaskView taskView) {
		super(taskView);
	}

	@Override
	protected void viewData() throws WeldalinException
	{
		ImportInfo info = (ImportInfo) getTable().getSelectedInfo();
		NatureUser newNu = (NatureUser)getImporter().getNew(info.getId());
		NatureUser oldNu = (NatureUser)getImporter().getOld(info.getId());
		// An existing record updates its panel in place; creating a new panel forces a new
		// comparison window.
		if (oldNu != null) { // существующий
			if (oldData != null) {
				oldData.setNatureUser(oldNu);
			} else {
				oldData = (NuDataPanel)getImportTaskView().getDataPanel(info.getKind(), oldNu);
				dataView = null;
			}
		} else {
			if (oldData != null) {
				oldData = null;
			}
			dataView = null;
		}
		
		// The imported record is handled the same way as the stored one.
		if (newNu != null) { // новый
			if (newData != null) {
				newData.setNatureUser(newNu);
			} else {
				newData = (NuDataPanel)getImportTaskView().getDataPanel(info.getKind(), newNu);
				dataView = null;
			}
		} else {
			if (newData != null) {
				newData = null;
				dataView = null;
			}
		}
		List<String> compareList;
		// Differing field names come from getDifferFields only when both sides exist; otherwise an
		// empty list clears the marks.
		if (oldNu != null && newNu != null) {
			compareList = oldNu.getDifferFields(newNu);
		} else {
			compareList = new ArrayList<String>();
		}
		if (oldData != null) {
			oldData.markField(compareList);
		}
		if (newData != null) {
			newData.markField(compareList);
		}
		if (dataView == null) {
			dataView = new CompareDataView(getOwner(), oldData, newData, CompareDataView.ViewOrientation.VERTICAL);
		}
		// The title is the row caption followed by its parent's caption, if any.
		String title = info.getCaption();
		if (info.getParent() != null) {
			title += " " + info.getParent().getCaption();
		}
		dataView.setTitle(title);
		dataView.setVisible(true);
	}

}
