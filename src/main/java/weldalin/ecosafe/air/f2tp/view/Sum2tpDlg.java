/*
 * Builds a summary 2-tp air form from the forms of all child nature users of params' nature user,
 * for the task year and regions, and shows it in a Sum2tpPanel inside a modal dialog. The static
 * createSumForm does the summing and fills a caller-supplied list with the users whose forms were
 * added. The private overload creates nuList first, so the constructor can hand that list to the
 * panel. If a WeldalinException occurs, an error message is shown, the dialog opens without the
 * panel, and getSumForm returns null.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Суммарная форма 2-тп (воздух) по подразделениям природопользователя:
 * формы подразделений params.getNuCode() в регионах params за год params.getYear()
 */
public class Sum2tpDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private F2tpDetails sumForm;
	/**
	 * Each user whose forms were summed appears once, in the order their first form was met.
	 */
	private List<INatureUser> nuList;

	public Sum2tpDlg(Window owner, TaskView taskView, F2tpController controller, TaskParams params) {
		super(owner, "Суммарная форма по подразделениям", ModalityType.APPLICATION_MODAL);
		getContentPane().setLayout(new BorderLayout());
		try {
			sumForm = createSumForm(controller, params);
			Sum2tpPanel panel = new Sum2tpPanel(taskView, sumForm, nuList);
			// панель закрывает свое окно
			panel.addTaskPanelListener(panel);
			setJMenuBar(panel.getJMenuBar());
			getContentPane().add(panel, BorderLayout.CENTER);
		} catch (WeldalinException e) {
			JOptionPane.showMessageDialog(owner, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}
		setSize(900, 650);
		setLocationRelativeTo(owner);
	}

	/**
	 * Суммирует формы подразделений (всех уровней) природопользователя в регионах задачи
	 */
	static F2tpDetails createSumForm(F2tpController controller, TaskParams params,
			List<INatureUser> nuList) throws WeldalinException {
		// Regions from params, with child regions if requested; the same list labels the sum and
		// selects which forms of the year are read.
		RegionsList regions = controller.getRegionController().createRegionList(
				params.getRegionCodes(), params.isIncludeChildReg());
		F2tpDetails sum = new F2tpDetails(params.getYear(), regions);
		// Sections start from the standard row lists, with section 4 empty, before any form is
		// added to the sum.
		sum.setR1List(F2tpR1Details.createF2tpR1List());
		sum.setR2List(F2tpR2Details.createF2tpR2List());
		sum.setR3List(F2tpR3Details.createF2tpR3List());
		sum.setR4List(new ArrayList<>());
		sum.setR5List(F2tpR5Details.createF2tpR5List());
		sum.setF2tpSource(F2tpDetails.SOURCE_SUM);

		// Children indexed by id so each form is matched by its nu code; a later child with the
		// same id replaces an earlier one.
		Map<String, NatureUser> childs = new HashMap<>();
		for (NatureUser nu : controller.getNatureUserController().getAllNuChildList(
				params.getRegionCodes(), true, params.getNuCode())) {
			childs.put(nu.getId(), nu);
		}
		for (F2tpDetails f : controller.getForm2tp(params.getYear(), regions)) {
			NatureUser nu = childs.get(f.getNuCode());
			// Forms of users outside the child set are skipped even when they lie in the same
			// regions and year.
			if (nu != null) {
				sum.addForm(f);
				// A user with several forms is added once, since contains checks the list first.
				if (!nuList.contains(nu))
					nuList.add(nu);
			}
		}
		return sum;
	}

	private F2tpDetails createSumForm(F2tpController controller, TaskParams params) throws WeldalinException {
		// A fresh list is assigned before the static call so the constructor can pass the same
		// list to the panel.
		nuList = new ArrayList<>();
		return createSumForm(controller, params, nuList);
	}

	public F2tpDetails getSumForm() {
		return sumForm;
	}
}
