// Stand-in for OpenMap's com.bbn.openmap.OMComponent: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.util.PropUtils;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextChildSupport;
import java.util.Properties;

/** A non-visual map component with a property prefix. */
public class OMComponent implements PropertyConsumer, LightMapHandlerChild, BeanContextChild {

	protected String propertyPrefix;
	protected final transient BeanContextChildSupport beanContextChildSupport = new BeanContextChildSupport(this);

	public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
		beanContextChildSupport.setBeanContext(bc);
	}

	public BeanContext getBeanContext() {
		return beanContextChildSupport.getBeanContext();
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener pcl) {
		beanContextChildSupport.addPropertyChangeListener(name, pcl);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener pcl) {
		beanContextChildSupport.removePropertyChangeListener(name, pcl);
	}

	public void addVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.addVetoableChangeListener(name, vcl);
	}

	public void removeVetoableChangeListener(String name, VetoableChangeListener vcl) {
		beanContextChildSupport.removeVetoableChangeListener(name, vcl);
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
	}

	public Properties getProperties(Properties props) {
		if (props == null) {
			props = new Properties();
		}
		return props;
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

	protected String scopedPrefix() {
		return PropUtils.getScopedPropertyPrefix(this);
	}

	public void findAndInit(Object someObj) {
	}

	public void findAndUndo(Object someObj) {
	}
}
