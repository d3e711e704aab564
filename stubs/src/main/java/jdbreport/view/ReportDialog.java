// Stand-in for the jdbreport library's ReportDialog: a modal window that shows a report book in a ReportEditorPane.
package jdbreport.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import and.properties.XMLProperties;

import jdbreport.model.ReportBook;
import jdbreport.util.Utils;

public class ReportDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** Settings handed to the pane. */
	protected XMLProperties properties;
	private ReportEditorPane reportPane;

	public ReportDialog(Dialog owner) {
		super(owner, Messages.getString("ReportPane.caption"), true);
		init();
	}

	public ReportDialog(Dialog owner, File file) {
		this(owner);
		open(file);
	}

	public ReportDialog(Dialog owner, String fileName) {
		this(owner, new File(fileName));
	}

	public ReportDialog(Frame owner) {
		super(owner, Messages.getString("ReportPane.caption"), true);
		init();
	}

	public ReportDialog(Frame owner, File file) {
		this(owner);
		open(file);
	}

	public ReportDialog(Frame owner, String fileName) {
		this(owner, new File(fileName));
	}

	private void init() {
		properties = new XMLProperties();
		reportPane = createClientPanel();
		getContentPane().add(reportPane, BorderLayout.CENTER);
		setJMenuBar(reportPane.createJMenuBar());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(1000, 700);
		Utils.screenCenter(this);
	}

	/** The pane of the window. */
	protected ReportEditorPane createClientPanel() {
		return new ReportEditorPane(properties);
	}

	public ReportEditorPane getReportPane() {
		return reportPane;
	}

	public ReportBook getReportBook() {
		return reportPane.getReportBook();
	}

	public void setReportBook(ReportBook book) {
		reportPane.setReportBook(book);
		setTitle(reportPane.getCaption());
	}

	public boolean open(File file) {
		boolean ok = reportPane.open(file);
		setTitle(reportPane.getCaption());
		return ok;
	}
}
