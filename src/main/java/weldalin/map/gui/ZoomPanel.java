/*
 * Two toolbar buttons that zoom the MapBean found through findAndInit. Each click sends a relative
 * ZoomEvent with a fixed factor. When no MapBean is held, clicks do nothing.
 */
package weldalin.map.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.gui.OMToolComponent;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Кнопки панели инструментов карты для увеличения и уменьшения масштаба вдвое.
 */
public class ZoomPanel extends OMToolComponent {

	private static final long serialVersionUID = 1L;

	private transient MapBean mapBean;

	public ZoomPanel() {
		setKey("zoompanel");
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		// A relative factor of 0.5 halves the scale number, which zooms in. For example, 1:50000
		// becomes 1:25000.
		add(createButton("+", "Увеличить", 0.5f));
		// A factor of 2 doubles the scale number, so 1:50000 becomes 1:100000.
		add(createButton("\u2212", "Уменьшить", 2f));
	}

	private JButton createButton(String text, String tip, final float amount) {
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.setFocusPainted(false);
		b.setMargin(new Insets(1, 6, 1, 6));
		b.addActionListener(e -> {
			if (mapBean != null) {
				mapBean.zoom(new ZoomEvent(this, ZoomEvent.RELATIVE, amount));
			}
		});
		return b;
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			mapBean = (MapBean) someObj;
		}
	}

	public void findAndUndo(Object someObj) {
		// Released only if it is the very bean held here.
		if (someObj == mapBean) {
			mapBean = null;
		}
	}
}
