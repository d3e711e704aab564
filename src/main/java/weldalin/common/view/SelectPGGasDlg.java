/*
 * Shows a reference dialog for picking greenhouse gases from a SelectZVPanel, in single or list
 * mode, leaving out gases already in a given list. Each constructor stores mode, the optional
 * panel and the gas list before calling initialize, so the lazy getReferencePane can build its
 * panel from them.
 */
package weldalin.common.view;

import weldalin.common.data.PG_ZV;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

/**
 * Диалог выбора парникового газа
 *
 */
public class SelectPGGasDlg extends ReferenceDlg<PG_ZV> {
	/** Режим выбора одной записи */
	public static final int SINGLE_SELECT = 0;
	/** Режим выбора списка записей */
	public static final int LIST_SELECT = 1;
	
	private int mode;
	private ReferencePanel panel;
	private List<PG_ZV> zvList;

	/**
	 * Any mode other than SINGLE_SELECT gets the list title, so 1 and an unknown 7 both read as
	 * list selection.
	 */
	public static String getTitle(int mode) {
		if (mode == SINGLE_SELECT) {
			return "Выбор парникового газа";
		} else {
			return "Выбор списка парниковых газов";
		}
	}
	
	public SelectPGGasDlg(Dialog owner, List<PG_ZV> zvList, int mode) {
		super(owner, getTitle(mode));
		this.mode = mode;
		this.zvList = zvList;
		initialize();
	}
	
	public SelectPGGasDlg(Frame owner, List<PG_ZV> zvList, int mode) {
		super(owner, getTitle(mode));
		this.mode = mode;
		this.zvList = zvList;
		initialize();
	}
	
	public SelectPGGasDlg(Dialog owner, ReferencePanel panel, List<PG_ZV> zvList, int mode) {
		super(owner, getTitle(mode));
		this.mode = mode;
		this.panel = panel;
		this.zvList = zvList;
		initialize();
	}
	
	public SelectPGGasDlg(Frame owner, ReferencePanel panel, List<PG_ZV> zvList, int mode) {
		super(owner, getTitle(mode));
		this.mode = mode;
		this.panel = panel;
		this.zvList = zvList;
		initialize();
	}
	
	@Override
	protected ReferencePanel getReferencePane() {
		// Without a panel from the constructor, a SelectZVPanel is built once from mode and zvList
		// and then reused.
		if (panel == null) {
			panel = createReferencePane();
		}
		return panel;
	}

	@Override
	protected void initialize() {
		setSelected(true);
		super.initialize();
		setSize(860, 460);
		// Each time the dialog gains focus, the find panel is shown again.
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				getReferencePane().showFindPanel();
			}
		});
	}
	
	private ReferencePanel createReferencePane() {
		return new SelectZVPanel(mode, zvList);
	}

}
