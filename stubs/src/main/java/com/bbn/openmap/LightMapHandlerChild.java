// Stand-in for OpenMap's com.bbn.openmap.LightMapHandlerChild: a plain replacement with the members this program calls.
package com.bbn.openmap;

/** A member of a MapHandler: it is told of every other member that comes and goes. */
public interface LightMapHandlerChild {

	void findAndInit(Object someObj);

	void findAndUndo(Object someObj);
}
