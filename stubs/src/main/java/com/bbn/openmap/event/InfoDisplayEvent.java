// Stand-in for OpenMap's com.bbn.openmap.event.InfoDisplayEvent: a plain replacement with the members this program calls.
package com.bbn.openmap.event;

/** A line of information (or a tool tip) that a layer or mouse mode wants shown. */
public class InfoDisplayEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;
	private final String information;

	public InfoDisplayEvent(Object source, String information) {
		super(source);
		this.information = information;
	}

	public String getInformation() {
		return information;
	}
}
