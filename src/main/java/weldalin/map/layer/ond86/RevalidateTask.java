/*
 * Revalidates the center panel of the given progress window each time it runs.
 */
package weldalin.map.layer.ond86;

class RevalidateTask implements Runnable {
	final Ond86Layer.ProgressWnd progressWnd;

	RevalidateTask(Ond86Layer.ProgressWnd wnd) {
		progressWnd = wnd;
	}

	public void run() {
		progressWnd.getCenterPanel().revalidate();
	}
}
