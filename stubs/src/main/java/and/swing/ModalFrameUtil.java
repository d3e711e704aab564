// Stand-in for the and library's Swing component ModalFrameUtil: shows a frame as if it were modal over its owner.
package and.swing;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

public class ModalFrameUtil {

	private ModalFrameUtil() {
	}

	/**
	 * Shows the frame, disables the owner, and returns only when the frame is closed or hidden;
	 * then the owner is enabled again and brought to the front.
	 */
	public static void showAsModal(final Frame frame, final Frame owner) {
		final boolean onEdt = EventQueue.isDispatchThread();
		final SecondaryLoop loop = onEdt ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
		final CountDownLatch latch = new CountDownLatch(1);
		final Runnable done = new Runnable() {
			private boolean finished;

			public void run() {
				if (finished) {
					return;
				}
				finished = true;
				if (owner != null) {
					owner.setEnabled(true);
					owner.toFront();
				}
				if (loop != null) {
					loop.exit();
				}
				latch.countDown();
			}
		};
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				frame.removeWindowListener(this);
				done.run();
			}
		});
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				frame.removeComponentListener(this);
				done.run();
			}
		});
		Runnable show = new Runnable() {
			public void run() {
				if (owner != null) {
					owner.setEnabled(false);
				}
				frame.setVisible(true);
				frame.toFront();
			}
		};
		if (onEdt) {
			show.run();
			loop.enter();
		} else {
			EventQueue.invokeLater(show);
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
