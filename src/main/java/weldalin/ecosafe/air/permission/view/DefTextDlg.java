/*
 * A modal dialog loads a text by id through DefaultTextDAO, lets the user edit it, and on Save
 * writes it back with update. The DAO is created and the text loaded inside initialize, so a
 * DaoException from getText leaves either constructor and no dialog is built.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.EcoResources;
import weldalin.ecosafe.air.permission.dao.DefaultTextDAO;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.swing.TextArea;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class DefTextDlg extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private DefaultTextDAO controller;
	/**
	 * The same key is passed to getText and update, so load and save address one record.
	 */
	private int id;
	private TextArea textArea;

	public DefTextDlg(Dialog owner, int id) throws DaoException
	{
		super(owner, true);
		this.id=id;
		initialize();
	}

	public DefTextDlg(Frame owner, int id) throws DaoException
	{
		super(owner, true);
		this.id=id;
		initialize();
	}

	private void initialize() throws DaoException
	{
		setTitle("Текст по умолчанию");
		
		controller = new DefaultTextDAO();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(500,300);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		setContentPane(panel);
		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton okButton = new JButton("Сохранить", EcoResources.getInstance().getIcon("save.gif"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		toolBar.add(okButton);
		JButton cancelButton = new JButton("Отмена", EcoResources.getInstance().getIcon("cancel.png"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		toolBar.add(cancelButton);
		panel.add(toolBar, BorderLayout.NORTH);
				
		textArea = new TextArea();
		textArea.setFont(getFont());
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setText(controller.getText(id));
		// Moves the caret to the start so the scroll pane opens at the top of a long text.
		textArea.setCaretPosition(0);
		
		panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		
		Utils.screenCenter(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if("ok".equals(e.getActionCommand()))
		{
			try
			{
				controller.update(id, textArea.getText());
				// After a successful save the dialog is only hidden, not disposed. If update
				// throws, the error is shown and the dialog stays open so the user can retry or
				// cancel.
				setVisible(false);
			}
			catch (DaoException e1)
			{
				DefaultErrorHandler.getInstance().showError(e1);
			}
		}
		else if("cancel".equals(e.getActionCommand()))
		{
			setVisible(false);
		}
	}

}
