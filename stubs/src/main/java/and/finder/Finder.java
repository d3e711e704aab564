// Stand-in for the and library's Finder: something that can be searched for a text.
package and.finder;

public interface Finder {

	/** Searches by the parameters; true when something was found (and shown). */
	boolean find(FindParams findParams);

	/** Searches while the text is being typed; true when something was found (and shown). */
	boolean incrementalFind(FindParams findParams);
}
