// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.Inspector: a plain replacement with the members this program calls.
package com.bbn.openmap.util.propertyEditor;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.gui.WindowSupport;
import com.bbn.openmap.util.PropUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the settings of a property consumer: one text field per setting under its prefix; OK
 * gives the edited settings back to the consumer.
 */
public class Inspector implements ActionListener {

	protected WindowSupport windowSupport;
	protected boolean print;
	protected PropertyConsumer propertyConsumer;
	protected ActionListener actionListener;
	protected final Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	protected String prefix;

	public Inspector() {
	}

	public Inspector(ActionListener al) {
		actionListener = al;
	}

	public void inspectPropertyConsumer(PropertyConsumer pc) {
		if (windowSupport != null) {
			windowSupport.killWindow();
		}
		windowSupport = new WindowSupport(createPropertyGUI(pc), "Inspector - " + pc.getPropertyPrefix());
		windowSupport.displayInWindow();
	}

	public JComponent createPropertyGUI(PropertyConsumer pc) {
		propertyConsumer = pc;
		Properties props = pc.getProperties(new Properties());
		Properties info = pc.getPropertyInfo(new Properties());
		return createPropertyGUI(pc.getPropertyPrefix(), props, info);
	}

	public JComponent createPropertyGUI(String prefix, Properties props, Properties info) {
		JComponent c = createEmbeddedPropertyGUI(prefix, props, info);
		JPanel buttons = new JPanel();
		JButton done = new JButton("OK");
		done.setActionCommand("doneCommand");
		done.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancelCommand");
		cancel.addActionListener(this);
		buttons.add(done);
		buttons.add(cancel);
		c.add(buttons, BorderLayout.SOUTH);
		return c;
	}

	public JComponent createEmbeddedPropertyGUI(String prefix, Properties props, Properties info) {
		this.prefix = prefix;
		fields.clear();
		String scoped = PropUtils.getScopedPropertyPrefix(prefix);
		JPanel grid = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		int row = 0;
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			if (!key.startsWith(scoped) || key.endsWith(".class")) {
				continue;
			}
			String name = key.substring(scoped.length());
			// Every setting is edited here as plain text. OpenMap's Inspector instead builds a
			// property editor for each setting, named by the "<name>.editor" entry of the property
			// info, and this stub ignores that entry.
			JTextField tf = new JTextField(props.getProperty(key), 20);
			fields.put(key, tf);
			c.gridy = row++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			// The label is the info's entry under the bare setting name. In OpenMap that entry is
			// the description shown as a tooltip, and the label comes from the "<name>.label"
			// entry, which this stub does not read.
			grid.add(new JLabel(info != null && info.getProperty(name) != null ? info.getProperty(name) : name), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			grid.add(tf, c);
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(grid, BorderLayout.CENTER);
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("doneCommand".equals(cmd) && propertyConsumer != null) {
			Properties props = new Properties();
			for (Map.Entry<String, JTextField> en : fields.entrySet()) {
				props.setProperty(en.getKey(), en.getValue().getText());
			}
			propertyConsumer.setProperties(prefix, props);
		}
		if ("doneCommand".equals(cmd) || "cancelCommand".equals(cmd)) {
			if (windowSupport != null) {
				windowSupport.killWindow();
				windowSupport = null;
			}
			if (actionListener != null) {
				actionListener.actionPerformed(e);
			}
		}
	}
}
