/*
 * Modal dialog, titled for the enterprise structure, that shows a TreeNuPanel built from the task
 * shell, the parent nature user and the list. It opens at 600 by 600, centred on screen, and is
 * disposed when closed.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.INatureUser;
import weldalin.common.TaskShell;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class TreeNuDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	public TreeNuDlg(JFrame owner,TaskShell taskShell,INatureUser parentNu,List<INatureUser> list){
		super(owner,"Структура предприятий",true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		TreeNuPanel panel = new TreeNuPanel(taskShell, parentNu, list);
		add(panel, BorderLayout.CENTER);
		setSize(600, 600);
		Utils.screenCenter(this);
	}
}
