/*
 * A modal AWT dialog placed off-screen at zero size. block and unblock show and hide it through a
 * counter, and hiding it brings the owner to the front.
 */
package weldalin.common.view;

import java.awt.Window;

public class ModalDialog extends java.awt.Dialog {

	private int cnt = 0;
	
	public ModalDialog(Window owner) {
		super(owner);
		setModal(true);
		setBounds(-1000,-1000,0,0);
	}
	
	@Override
	public void setVisible(boolean is)
	{
		if ( is )
		{
			// Showing never raises cnt above 1, so a single hide call closes the dialog.
			if (cnt<0)
				cnt = 0;
			if (cnt==0)
				cnt++;
			if (cnt==1)
				super.setVisible(true);
		} else {
			cnt--;
			if (cnt<=0)
			{
				super.setVisible(false);
				if ( getOwner() != null )
					getOwner().toFront();
			}
		}
	}

	public void block() {
		setVisible(true);
	}

	public void unblock() {
		setVisible(false);
	}

	public void fullUnblock() {
		cnt = 1;
		setVisible(false);
	}
}
