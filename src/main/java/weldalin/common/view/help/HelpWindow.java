/*
 * Shows help pages in a split window, with a contents tree on the left and a read-only HTML pane
 * on the right. Pages open four ways, all ending in setUrl: setFile opens a local file with an
 * optional anchor, setHelpIndex parses an XML index into the tree and opens a starting page, and
 * clicks on links or tree nodes open their targets. Tree hrefs resolve against the URL kept in
 * indexUrl, and load errors from clicks are passed to the shell.
 */
package weldalin.common.view.help;

import weldalin.common.TaskShell;
import weldalin.common.WeldalinException;

import and.util.xml.XMLReaderHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Окно справки: оглавление (дерево {@link HelpItem}) и страница справки.
 */
public class HelpWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, and showError then drops the error.
	 */
	private final TaskShell shell;

	private JTree indexTree;

	private JEditorPane page;

	/**
	 * Base for relative hrefs of tree items. setHelpIndex sets it before parsing, so it changes
	 * even when the index then fails.
	 */
	private URL indexUrl;

	public HelpWindow(TaskShell shell) {
		super("Помощь");
		this.shell = shell;
		initialize();
	}

	public HelpWindow(TaskShell shell, String topic, String razdel) {
		this(shell);
		setFile(topic, razdel);
	}

	private void initialize() {
		// Closing only hides the frame, so the same window and its loaded index can be shown
		// again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		page = new JEditorPane();
		page.setEditable(false);
		page.addHyperlinkListener(e -> {
			// Only clicks count. Hover events are ignored, and links the pane could not turn into
			// a URL are skipped.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				try {
					setUrl(e.getURL());
				} catch (IOException ex) {
					showError(ex);
				}
			}
		});
		indexTree = new JTree(new DefaultTreeModel(new HelpItem("Содержание")));
		indexTree.addTreeSelectionListener(e -> {
			Object node = indexTree.getLastSelectedPathComponent();
			if (node instanceof HelpItem && ((HelpItem) node).getUrl() != null) {
				try {
					// Relative hrefs resolve against indexUrl. For example, base
					// .../help/index.xml with href air.html gives .../help/air.html.
					setUrl(new URL(indexUrl, ((HelpItem) node).getUrl()));
				} catch (IOException ex) {
					showError(ex);
				}
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(indexTree), new JScrollPane(page));
		split.setDividerLocation(250);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(new Dimension(900, 650));
		setLocationRelativeTo(null);
	}

	private void showError(Throwable e) {
		if (shell != null)
			shell.showError(e);
	}

	/**
	 * Shows a help file; a section is looked up as the anchor of the page.
	 */
	public void setFile(String topic, String razdel) {
		try {
			URL url = new File(topic).toURI().toURL();
			// The section becomes a fragment of the file URL: topic help/f2tp.html with razdel r3
			// gives file:.../help/f2tp.html#r3. MalformedURLException is also an IOException, so a
			// bad path ends in the message below.
			if (razdel != null && razdel.length() > 0)
				url = new URL(url, "#" + razdel);
			setUrl(url);
		} catch (IOException e) {
			// Switching to text/plain makes the pane show the message literally instead of as
			// HTML.
			page.setContentType("text/plain");
			page.setText("Файл справки " + topic + " не найден");
		}
	}

	public void setUrl(URL url) throws IOException {
		page.setPage(url);
	}

	/**
	 * Reads the index (topic elements with label and href) and opens the section's page, or the
	 * first page of the index.
	 */
	public void setHelpIndex(URL indexUrl, String razdel) throws WeldalinException, IOException {
		this.indexUrl = indexUrl;
		HelpItem root = new HelpItem("Содержание");
		XMLReaderHandler handler = new XMLReaderHandler(root);
		root.setHandler(handler);
		try (InputStream in = indexUrl.openStream()) {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(in, handler);
		} catch (IOException e) {
			// IOException passes through unchanged, while parser setup and SAX errors are wrapped
			// in WeldalinException.
			throw e;
		} catch (Exception e) {
			throw new WeldalinException(e);
		}
		// The model is replaced only after a successful parse, so a failed index leaves the
		// previous tree in place.
		indexTree.setModel(new DefaultTreeModel(root));
		String first = null;
		if (root.getChildCount() > 0)
			first = ((HelpItem) root.getFirstChild()).getUrl();
		// Unlike setFile, razdel here is a page href relative to the index, not an anchor. With
		// neither razdel nor a first item that has a URL, the current page stays.
		String target = razdel != null && razdel.length() > 0 ? razdel : first;
		if (target != null) {
			try {
				setUrl(new URL(indexUrl, target));
			} catch (MalformedURLException e) {
				throw new WeldalinException(e);
			}
		}
	}
}
