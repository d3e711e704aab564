package weldalin.ecosafe.failure.sug.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.failure.sug.StabilityClass;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * <<UI Form>> <br>
 * Справочник, таблица и диалог
 */

public class StabilityDlg extends ReferenceDlg<StabilityClass> {

	/**
	 * Serial version fo class
	 */
	
	private static final long serialVersionUID = 1L;

	/**
	 * Pane
	 */
	
	private StabilityPane pane;

	/**
	 * @param owner владелец диалога
	 * @param selectedSC выбранный класс устойчивости
	 */
	
	public StabilityDlg(Frame owner, StabilityClass selectedSC) {
		super(owner, "Класс по Паскуиллу");
		// Selection is enabled before initialize, and the given class is selected only after it,
		// once the reference panel exists.
		setSelected(true);
		initialize();
		setSelected(selectedSC);
	}

	/**
	 * @param owner владелец диалога
	 * @param selectedSC выбранный класс устойчивости
	 */
	
	public StabilityDlg(Dialog owner, StabilityClass selectedSC) {
		super(owner, "Класс по Паскуиллу");
		setSelected(true);
		initialize();
		setSelected(selectedSC);
	}

	@Override
	protected ReferencePanel<StabilityClass> getReferencePane() {
		// The pane is created lazily because the base dialog may request it before this class's
		// fields are set.
		if(pane == null) {
			pane = new StabilityPane();
		}
		return pane;
	}
}
