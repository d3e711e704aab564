// Stand-in for OpenMap's com.bbn.openmap.gui.OMComponentPanel: a plain replacement with the members this program calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;

import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.Properties;

import javax.swing.JPanel;

/** A visible map component: a panel with a property prefix that lives in a map handler. */
public class OMComponentPanel extends JPanel implements PropertyConsumer, LightMapHandlerChild, BeanContextChild {

	private static final long serialVersionUID = 1L;

	protected String propertyPrefix;
	protected final transient BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);

	public OMComponentPanel() {
	}

	public OMComponentPanel(LayoutManager layout) {
		super(layout);
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
	}

	public Properties getProperties(Properties props) {
		return props == null ? new Properties() : props;
	}

	public Properties getPropertyInfo(Properties list) {
		return list == null ? new Properties() : list;
	}

	public void setPropertyPrefix(String prefix) {
		propertyPrefix = prefix;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}

	public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
		beanContextChildSupport.setBeanContext(bc);
	}

	public BeanContext getBeanContext() {
		return beanContextChildSupport.getBeanContext();
	}

	public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.addVetoableChangeListener(name, vcl);
	}

	public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.removeVetoableChangeListener(name, vcl);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (beanContextChildSupport != null && "beanContext".equals(name)) {
			beanContextChildSupport.addPropertyChangeListener(name, pcl);
		} else {
			super.addPropertyChangeListener(name, pcl);
		}
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener pcl) {
		if (beanContextChildSupport != null && "beanContext".equals(name)) {
			beanContextChildSupport.removePropertyChangeListener(name, pcl);
		} else {
			super.removePropertyChangeListener(name, pcl);
		}
	}
}
