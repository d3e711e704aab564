// Stand-in for OpenMap's com.bbn.openmap.InformationDelegator: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.event.InfoDisplayEvent;
import com.bbn.openmap.event.InfoDisplayListener;
import com.bbn.openmap.gui.OMComponentPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The information line under the map: the coordinates under the mouse on the left, what layers
 * and modes want to say on the right.
 */
public class InformationDelegator extends OMComponentPanel implements InfoDisplayListener {

	private static final long serialVersionUID = 1L;

	protected final JLabel coordLabel = new JLabel(" ");
	protected final JLabel infoLabel = new JLabel(" ");
	protected transient MapBean map;

	public InformationDelegator() {
		super(new BorderLayout(8, 0));
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(coordLabel, BorderLayout.WEST);
		add(infoLabel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(200, coordLabel.getPreferredSize().height + 6));
	}

	public void displayInfoLine(String info) {
		infoLabel.setText(info == null || info.isEmpty() ? " " : info);
	}

	public void displayCoordinates(String info) {
		coordLabel.setText(info == null || info.isEmpty() ? " " : info);
	}

	public String getInfoLine() {
		return infoLabel.getText().trim();
	}

	public void infoLineRequest(InfoDisplayEvent event) {
		displayInfoLine(event.getInformation());
	}

	public void requestShowToolTip(InfoDisplayEvent event) {
		if (map != null) {
			map.setToolTipText(event.getInformation());
		}
	}

	public void requestHideToolTip() {
		if (map != null) {
			map.setToolTipText(null);
		}
	}

	public void requestCursor(Cursor cursor) {
		if (map != null) {
			map.setCursor(cursor);
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			map = (MapBean) someObj;
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == map) {
			map = null;
		}
	}
}
