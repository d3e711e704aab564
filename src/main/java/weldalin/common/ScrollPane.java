package weldalin.common;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Панель прокрутки для таблиц и деревьев задач.
 */
public class ScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass straight to JScrollPane; no scroll policy or border is changed here.
	 */
	public ScrollPane() {
		super();
	}

	public ScrollPane(Component view) {
		super(view);
	}
}
