// Stand-in for OpenMap's com.bbn.openmap.gui.ScaleTextPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** A field with the map's scale (1:N); a scale typed in is shown. */
public class ScaleTextPanel extends OMToolComponent implements ProjectionListener {

	private static final long serialVersionUID = 1L;

	protected transient MapBean mapBean;
	protected JTextField scaleField = new JTextField(8);

	public ScaleTextPanel() {
		setKey("scalepanel");
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		add(new JLabel("1:"));
		scaleField.setMinimumSize(scaleField.getPreferredSize());
		add(scaleField);
		scaleField.addActionListener(e -> {
			if (mapBean == null) {
				return;
			}
			try {
				mapBean.setScale(Float.parseFloat(scaleField.getText().replace(" ", "").replace(',', '.')));
			} catch (NumberFormatException ex) {
				show(mapBean.getScale());
			}
		});
	}

	private void show(float scale) {
		scaleField.setText(String.valueOf(Math.round(scale)));
	}

	public void projectionChanged(ProjectionEvent e) {
		if (e.getProjection() != null) {
			show(e.getProjection().getScale());
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			mapBean = (MapBean) someObj;
			mapBean.addProjectionListener(this);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mapBean) {
			mapBean.removeProjectionListener(this);
			mapBean = null;
		}
	}
}
