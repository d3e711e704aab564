/*
 * Builds a titled reference dialog listing Subject items through a SubjectsPane, from either a
 * Dialog or a Frame owner. Both constructors share initialize(list), which restricts the pane's
 * table to one selected row.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.Subject;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.ListSelectionModel;

public class SubjectsDlg extends ReferenceDlg<Subject>{

	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Объекты, участки";
	SubjectsPane referencePane;
	
	public SubjectsDlg(Dialog own, List<Subject> list) {
		super(own, TITLE); 
		initialize(list);
	}

	public SubjectsDlg(Frame own, List<Subject> list) {
		super(own, TITLE); 
		initialize(list);
	}

	private void initialize(List<Subject> list){
		// getReferencePane() returns this field, so it stays null until this line creates the pane
		// from the given list.
		referencePane = new SubjectsPane(list);
		setSelected(true);
		initialize();
		referencePane.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	@Override
	protected ReferencePanel<Subject> getReferencePane() {
		return referencePane;
	}

}
