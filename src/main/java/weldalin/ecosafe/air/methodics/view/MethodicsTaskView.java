/*
 * Acts as an abstract task view for a methodics. It builds a header pane as its panel and keeps at
 * most one CalcTaskView per header ID, reusing that view when the same header is shown again.
 * setCallParams rebuilds the pane and preselects a node. showCalcView(Object) and getCalc then
 * look up the requested header through the controller, cast to IMethodicsDAO, and open its calc
 * view. A list of selected header IDs can be filled from the open calc views, toggled per ID or
 * cleared. Classifier and reference panels open in their own frame, made modal over the window
 * that holds this view's panel.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.TaskView;
import weldalin.common.view.ClassifierPane;
import weldalin.common.view.ReferenceViewPanel;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.swing.ModalFrameUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class MethodicsTaskView extends AbstractTaskView implements MethodicsTask{
	/**
	 * FILL_ACTIV and FILL_ALL are the modes for fillSelectIDList; only FILL_ALL changes the list.
	 */
	static final int FILL_ACTIV = 0;
	static final int FILL_ALL = 1;
	/** Выбрать несколько заданий */
	static final int SELECT_MULTI = 0;
	/** Выбрать только одно задание */
	static final int SELECT_SINGLE = 1;

	private JPopupMenu qualifiersMenu;

	/**
	 * Open calc views. getCalcTaskView adds one only when no view with the same header ID is
	 * present, and removeCalc takes one out again.
	 */
	private List<CalcTaskView> taskList = new ArrayList<CalcTaskView>();
	/**
	 * Header IDs marked for selection. While IDs are added only through changeSelectID, each ID
	 * appears at most once.
	 */
	private List<Long> selectIDList = new ArrayList<Long>();
	/**
	 * True only while showView runs, so getTitle appends the user name only to the title read
	 * during that call.
	 */
	private boolean showView;
  /**
   * Set by setCallParams and dropped in panelClosed when this view's own panel closes.
   */
  private ICallParam callParams;

	private int selectType;

	private MethodicsHeaderPane headerPane ;

	/**
	 * A failure is shown through the task shell and null is returned instead of an exception;
	 * headerPane then keeps whatever it held before.
	 */
	protected Object createPanel() {
		try {
			headerPane =  new MethodicsHeaderPane(this);
			return headerPane;
		} catch (Throwable e) {
			getTaskShell().showError(e);
			return null;
		}
	}

	protected abstract Object createCalcPanel(CalcTaskView calcTaskView) throws WeldalinException;

  /**
   * Only closing this view's own panel resets state. Panel and call parameters are dropped
   * together, so the next setCallParams builds a fresh pane.
   */
  public void panelClosed(Object panel) {
    if (panel == this.panel) {
    	this.panel = null;
      this.callParams = null;
    }
  }

  public void showCalcView(Object owner) throws WeldalinException {
		try {
			// Only a positive ID is looked up. With no params, ID 0, or no header found, the view
			// is shown modally with no calc view added.
			if (callParams != null && callParams.getId() > 0) {
				IMethodicsHeader header = ((IMethodicsDAO)getController()).findMethodicsHeader(callParams.getId());
				if (header != null) {
					showCalcView(header);
				}
			}
			getTaskShell().showModal(owner, this);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
  }

	/**
	 * When the call parameters name an existing header, its calc view is opened and its ID
	 * returned without a modal show; e.g. ID 42 found returns 42. Otherwise the view is shown
	 * modally and 0 is returned.
	 */
	public Long getCalc(Object owner) throws WeldalinException {
		try {
			if (callParams != null && callParams.getId() > 0) {
				IMethodicsHeader header = ((IMethodicsDAO)getController()).findMethodicsHeader(callParams.getId());
				if (header != null) {
					showCalcView(header);
					return new Long(header.getID());
				}
			}
			getTaskShell().showModal(owner, this);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return new Long(0);
	}

	private CalcTaskView createCalcTaskView(IMethodicsHeader header) throws WeldalinException {
		CalcTaskView calcTaskView = new CalcTaskView(header, this);
		// Uses the base title, so the user name that getTitle appends during showView is never
		// copied into the calc view.
		calcTaskView.setTitle(super.getTitle());
		return calcTaskView;
	}

  public void removeCalc(CalcTaskView calcTaskView) {
  	taskList.remove(calcTaskView);
	}

  /**
   * Linear search by header ID. A new view is created and remembered only when none matches, so
   * repeated calls for one header return the same instance.
   */
  public TaskView getCalcTaskView(IMethodicsHeader header) throws WeldalinException {
		for (CalcTaskView view : taskList) {
			if (view.getHeader().getID() == header.getID()) {
				return view;
			}
		}
		CalcTaskView calcTaskView = createCalcTaskView(header);
		taskList.add(calcTaskView);
		return calcTaskView;
  }

  /**
   * Adds the view into the header pane's work area; getPanel must return a MethodicsHeaderPane
   * here.
   */
  public void showCalcView(IMethodicsHeader header) throws WeldalinException {
  	((MethodicsHeaderPane)getPanel()).addToWorkPane(getCalcTaskView(header));
  }

  /**
   * Unlike the overload above, places the view in the task shell at the given position rather than
   * inside the header pane.
   */
  public void showCalcView(IMethodicsHeader header, int position) throws WeldalinException {
  	getTaskShell().addView(getCalcTaskView(header), position);
  }

  /**
   * The code is the number of the task controller, which must be an AbstractMethodicsTask or the
   * cast fails.
   */
  public int getMethodicsCode() {
	  return ((AbstractMethodicsTask)getTaskController()).getNumber();
  }

	@Override
	public String getTitle() {
		if (showView) {
			return super.getTitle() + " " + this.getTaskShell().getNatureUser().getName();
		}
		return super.getTitle();
  }

	@Override
	public void showView() throws WeldalinException {
		// Resetting in finally keeps the flag from staying true when super.showView throws.
		showView = true;
		try {
			super.showView();
		} finally {
			showView = false;
		}
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	/**
	 * Created once on first use; subclasses supply the content by overriding createQualifiersMenu.
	 */
	protected JPopupMenu getQualifiersMenu() {
  	if (qualifiersMenu == null) {
  		qualifiersMenu = createQualifiersMenu();
  	}
		return qualifiersMenu;
	}

	protected JPopupMenu createQualifiersMenu() {
		return new JPopupMenu();
	}

	protected static Icon getReferenceIcon() {
		return EcoResources.getReferenceIcon();
	}

	protected static Icon getMenuReferenceIcon() {
		return EcoResources.getMenuReferenceIcon();
}

	/**
	 * Uses getPanel when no panel is held yet, then shows the classifier modally over the window
	 * containing that panel.
	 */
	protected void showClassifier(ClassifierPane cp) {
		JPanel panel = (JPanel) this.panel ;
		if (panel == null) {
			panel = (JPanel) this.getPanel();
  	}

		Window w = SwingUtilities.getWindowAncestor(panel );
		viewAsModal(w, cp);
	}

	public void showClassifier1(ReferenceViewPanel cp) {
		JPanel panel = (JPanel) this.panel ;
		if (panel == null) {
			panel = (JPanel) this.getPanel();
  	}

		Window w = SwingUtilities.getWindowAncestor(panel );
		viewAsModal(w, cp);
	}



	/**
	 * Switches the process-wide look and feel to the system one before building the frame; a
	 * failure there is printed and the frame is still shown. The owner must be a Frame and a
	 * Component for the casts. The frame is 800x600, centred on the owner, and disposed on close.
	 */
	public  void viewAsModal (Object owner, ClassifierPane pane) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame gui = new JFrame();
		gui.getContentPane().add(pane);

		gui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		gui.setTitle(pane.getTitle());
		gui.setSize(800,600);
		gui.setLocationRelativeTo((Component)owner);
		gui.toFront();
		ModalFrameUtil.showAsModal(gui, (Frame)owner);
	}

	/**
	 * Same steps as the classifier variant, for a reference panel.
	 */
	public  void viewAsModal (Object owner, ReferenceViewPanel pane) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame gui = new JFrame();
		gui.getContentPane().add(pane);
		gui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		gui.setTitle(pane.getTitle());
		gui.setSize(800,600);
		gui.setLocationRelativeTo((Component)owner);
		gui.toFront();
		ModalFrameUtil.showAsModal(gui, (Frame)owner);
	}

	/**
	 * Rebuilds the header pane on every call, as the panel the view shows next, then selects the
	 * node for the call's ID. callParams must not be null here.
	 */
	public void setCallParams(ICallParam callParams) {
    this.callParams = callParams;
    panel = createPanel();
    // headerPane is still null only if no pane has ever been built successfully.
    if(headerPane!=null){
        headerPane.selectNode(null, callParams.getId());
    }
	}

  public ICallParam getCallParams() {
    return callParams;
  }

  public String getAuthor() {
    return null;
  }

  public String getAuthorAddress() {
    return null;
  }

  public Date getEndDate() {
    return null;
  }

  public String getFullName() {
    return null;
  }

  public Date getStartDate() {
    return null;
  }

  public String getWarrant() {
    return null;
  }

 public List<Long> getSelectIDList() {
	return selectIDList;
  }

  /**
   * FILL_ALL replaces the list with the header IDs of all open calc views, in taskList order;
   * FILL_ACTIV or any other value leaves the list untouched.
   */
  public void fillSelectIDList(int type) {
		switch (type) {
		case FILL_ALL:
			selectIDList.clear() ;
			for (CalcTaskView item : taskList) {
				selectIDList.add(item.getHeader().getID()) ;
			}
			break;
		default:
			break;
		}
  }

  /**
   * Toggles membership. For example, with list [5], ID 5 gives [] and ID 7 gives [5, 7]. Because a
   * Long is passed, remove takes the object, not an index.
   */
  public void changeSelectID(long id) {
	  Long l = new Long(id);
	  if (selectIDList.contains(l)) {
		  selectIDList.remove(l);
	  } else {
		  selectIDList.add(l);
	  }
  }

  public void clearSelectIDList() {
		selectIDList.clear() ;
  }

    /**
     * Allowed only when the task shell has a current user.
     */
    public boolean isAllowed() {
        if(getTaskShell().getNatureUser()!=null)
            return true;
        return false;
    }

	public int getSelectType() {
		return selectType;
	}

	/**
	 * Expected to be SELECT_MULTI or SELECT_SINGLE; the value is stored unchecked.
	 */
	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

}
