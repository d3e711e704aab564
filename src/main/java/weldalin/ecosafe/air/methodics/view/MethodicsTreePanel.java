/*
 * Shows a tree of methodics tasks beside an info panel for the selected one, with a toolbar button
 * that opens the selection. MethodicRootNode and MethodicTaskNode build the tree from the task
 * view's children. They skip tasks that are not allowed, titles starting with "-" in the user
 * version, and folders left without visible children. Each selection change passes the selected
 * MethodicsTask, or null, to the info panel. The open action either opens the selected task,
 * passing on call parameters first, or in select-only mode writes the chosen methodics to the
 * caller's listener and hides the window. The split pane's resize weight is saved to and read back
 * from shell properties.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.view.TaskViewNode;
import weldalin.common.view.TreeTaskPanel;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.MethodicsDetail;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.gias.GiasTask;
import weldalin.gias.tree.BaseTaskNode;
import weldalin.gias.tree.FolderTaskView;
import weldalin.gias.tree.MethodicsItemTaskView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MethodicsTreePanel extends TreeTaskPanel {

	private static final long serialVersionUID = 1L;
	private MethodicsInfoPanel methodicsInfoPanel;
	private JPanel infoPanel;
	private JToolBar toolBar;
	private JSplitPane splitPane;
	private EcosafeBaseAction openAction;
	private JButton button;
	private JButton closeButton;
	/**
	 * When true, tree labels are prefixed with the methodics code.
	 */
	private boolean showMetNum;

	public MethodicsTreePanel(AirMethodicsTask taskView) {
		super(taskView);
		showMetNum = false;
	}

  public MethodicsTreePanel(AirMethodicsTask taskView, boolean showMetNum) {
    super(taskView);
    this.showMetNum = showMetNum;
  }

  private ICallParam getCallParams() {
  	return ((AirMethodicsTask)getTaskView()).getCallParams();
  }

  private boolean isOnlySelectMethodics() {
  	return ((AirMethodicsTask)getTaskView()).isOnlySelectMethodics();
  }

  protected void initComponents() {
		setLayout(new BorderLayout());
		this.add(getToolBar(), BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout());
		center.add(getInfoPanel(), BorderLayout.NORTH);
		center.add(getJSplitPane(), BorderLayout.CENTER);
		this.add(center, BorderLayout.CENTER);
		// The listener is added once the tree has been placed; each lead-selection change
		// refreshes the info panel.
		getTaskTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				updateFields(e.getNewLeadSelectionPath());
			}
		});

  }

  @Override
  public void saveProperties() {
  	super.saveProperties();
  	// Stores the resize weight, not the divider location, under the same key that getJSplitPane
  	// reads back.
  	getTaskView().getTaskShell().setProperty("MethodicsTreePanel.divider", this.splitPane.getResizeWeight());
  }


private JSplitPane getJSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(new JScrollPane(getTaskTree()));
			splitPane.setRightComponent(getMethodicsInfoPanel());
      // Defaults to 0.3. A stored value above 1, e.g. 1.5, is replaced by 0.3, since
      // setResizeWeight rejects weights outside 0 to 1.
      double rw = getTaskView().getTaskShell().getProperty("MethodicsTreePanel.divider", 0.3D);
      if (rw > 1) {
        rw = 0.3 ;
      }
			splitPane.setResizeWeight(rw);
		}
		return splitPane;
	}


	/**
	 * Holds the open button; setCloseAction later appends a close button, so this toolbar must
	 * exist before that call.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			JButton button = new JButton(getOpenAction());
			button.setIcon(MethodicsResources.getInstance().getIcon("open_calc.gif"));
			button.setText("Выбор");
			button.setToolTipText("Открыть методику");
			toolBar.add(button);

		}
		return toolBar;
	}

  /**
   * Built once from the task view and cached in treeModel.
   */
  protected TreeModel getTreeModel() throws RemoteException {
    if (treeModel == null)
      treeModel = new DefaultTreeModel(createRootNode(getTaskView()));
    return treeModel;
  }

    public TreeNode createRootNode(TaskView taskView){
        return new MethodicRootNode(taskView);
    }


    protected Action getOpenAction() {
		if (openAction == null) {
			openAction = new EcosafeBaseAction("open_view") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Outside select-only mode the selected task is run. In select-only mode, no
					// selection returns without closing, while a selected node that is not a
					// MethodicsTask still closes the form with nothing written.
					if (!isOnlySelectMethodics()) {
						runSelectedTask(getTaskTree());
					} else {
						TreePath path = getTaskTree().getSelectionPath();
						if (path == null) {
							return;
						}
						Object node = path.getLastPathComponent();
						if (node != null && node instanceof BaseTaskNode
								&& ((BaseTaskNode)node).getTaskView() instanceof MethodicsTask) {
							BaseTaskNode btNode = (BaseTaskNode)node;
							// Only nodes that wrap a MethodicsTask are sent to the caller.
							MethodicsTask methodics = (MethodicsTask)btNode.getTaskView();
						 	MethodicsDetail met = new MethodicsDetail();
			 				met.setCode(methodics.getMethodicsCode());
			 				// ID 0 is written, so the caller receives only the methodics code and
			 				// name. Call parameters must be set in this mode, since their listener
			 				// is used unguarded.
			 				met.setID(0);
			 				met.setName(methodics.getFullName());
			 				CallerListener cl = getCallParams().getListener();
			 				// A CallerListenerExt receives the object itself; any other listener
			 				// receives it as XML built by AbstractMethodics.pollutantsToXML.
			 				if (cl instanceof CallerListenerExt) {
			 					((CallerListenerExt)cl).write(met);
			 				} else {
			 					cl.write(AbstractMethodics.pollutantsToXML(met));
			 				}
						}
						closeForm();
					}
				}

			};
		}
		return openAction;
	}


	/**
	 * Hides the enclosing window instead of disposing it; nothing happens when the panel has no
	 * window.
	 */
	public void closeForm() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null) {
		  w.setVisible(false);
		}
	}

	@Override
	public void setCloseAction(Action action) {
		// The first call creates one close button and appends it to the toolbar. Later calls only
		// swap its action, so the toolbar never holds more than one close button.
		if (closeButton == null) {
			this.closeButton = new JButton(action);
			closeButton.setIcon(EcoResources.getInstance().getIcon("back.png"));
		  toolBar.add(closeButton);
		} else {
			closeButton.setAction(action);
		}
		super.setCloseAction(action);
	}

	private static final Font FIELD_FONT = new Font("Tahoma", Font.PLAIN, 11);

	/**
	 * Built once. The first row shows the user text when a user is present. A second row shows the
	 * emission source when the call parameters give a source above 0; e.g. source 12 with no name
	 * shows " 12 ".
	 */
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new JPanel();
			infoPanel.setFont(getFont());
			infoPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			infoPanel.setLayout(new GridBagLayout());
			if (getNatureUser() != null) {
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridwidth = 2;
				gridBagConstraints.weighty = 0.1;
				gridBagConstraints.weightx = 0.1;
				gridBagConstraints.insets = new Insets(4, 8, 2, 4);
				JLabel label = new JLabel(getNuText());
				label.setFont(infoPanel.getFont());
				infoPanel.add(label, gridBagConstraints);
			}

			ICallParam params = ((AirMethodicsTask)getTaskView()).getCallParams();
			if (params != null && params.getSource() > 0) {
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.insets = new Insets(4, 8, 2, 4);
				gridBagConstraints.gridy = 1;
				JLabel label = new JLabel("Источник выброса ");
				label.setFont(infoPanel.getFont());
				infoPanel.add(label, gridBagConstraints);

				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
				gridBagConstraints.insets = new Insets(4, 4, 2, 4);
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 1;
				gridBagConstraints.weighty = 0.2;
				gridBagConstraints.weightx = 0.2;
				JTextField field = new JTextField(" " + params.getSource() + " " + (params.getNameSource() == null ? "" : params.getNameSource()));
				field.setEditable(false);
				field.setBackground(label.getBackground());
				field.setFont(infoPanel.getFont());
				infoPanel.add(field, gridBagConstraints);
			}
		}
		return infoPanel;
	}

	/**
	 * An empty path or a non-methodics node passes null to the info panel.
	 */
	private void updateFields(TreePath tp) {
		MethodicsTask tv = null;
		if (tp != null) {
			Object o = tp.getLastPathComponent();
			if (o instanceof BaseTaskNode) {
				TaskView taskView = ((BaseTaskNode)o).getTaskView();
				if (taskView instanceof MethodicsTask) {
					tv = (MethodicsTask)taskView;
				}
			}
		}
		getMethodicsInfoPanel().setMethodic(tv);
	}


	private MethodicsInfoPanel getMethodicsInfoPanel() {
		if (methodicsInfoPanel == null) {
			methodicsInfoPanel = new MethodicsInfoPanel();
		}
		return methodicsInfoPanel;
	}

  /**
   * A MethodicsTaskView is shown modally over this panel's window, with a wait cursor that is
   * restored in finally. Other nodes handle the index through actionPerform, and errors are shown
   * instead of thrown.
   */
  protected void openSelectedTask(JTree taskTree, int index) {
		TreePath tp = taskTree.getSelectionPath();
		if (tp == null) {
			return;
		}
		Object node = tp.getLastPathComponent();
		if (node != null && node instanceof BaseTaskNode) {
			BaseTaskNode btNode = (BaseTaskNode)node;
			try {
				// Call parameters, where the list was called with them, are passed on before the
				// view is shown, so that its header pane can preselect the requested ID.
				if(btNode.getTaskView() instanceof MethodicsTask && getCallParams() != null){
					((MethodicsTask)btNode.getTaskView()).setCallParams(getCallParams());
				}
				if (btNode.getTaskView() instanceof MethodicsTaskView) {
					Cursor old = taskTree.getCursor() ;
					try {
						taskTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						Component shell = SwingUtilities.getWindowAncestor(this);
						getTaskView().getTaskShell().showModal(shell, btNode.getTaskView());
					} finally {
						taskTree.setCursor(old) ;
					}
				} else {
					((BaseTaskNode)node).actionPerform(index);
				}
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	/**
	 * The root builds its children once, in the constructor, from the task view's child list. It
	 * has no parent and is never a leaf.
	 */
	public class MethodicRootNode implements TreeNode, TaskViewNode{
        // элементы поддеревьев
        private Vector<TreeNode> childs;
        private TaskView taskView;
        public MethodicRootNode(TaskView taskView) {
           this.taskView = taskView;
           childs = new Vector<TreeNode>();
           List<TaskView> subTasks = taskView == null ? null : taskView.getChilds();

           if (subTasks != null) {
              for (TaskView tV : subTasks) {
            	  // Titles starting with "-" are hidden when GiasTask.getUserVersion() is true.
            	  if (tV.getTitle().startsWith("-") && GiasTask.getUserVersion()) {
            		  continue;
            	  }
                try {
                    if(tV.isAllowed()){
                         // A folder is kept only if it ends up with visible children. Another task
                         // with children is kept when isChildAllowed holds, and a task without a
                         // child list is always kept. Any exception is printed and that task is
                         // skipped.
                         if(tV instanceof FolderTaskView) {
                             MethodicTaskNode node = new MethodicTaskNode(this, tV);
                             if (node.getChildCount() > 0) {
                                childs.add(node);
                             }
                         } else {
                             if (tV.getChilds() != null) {
                                 if(tV.isChildAllowed()){
                                     childs.add(new MethodicTaskNode(this, tV));
                                 }
                             } else {
                                 childs.add(new MethodicTaskNode(this, tV));
                             }
                         }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
              }
           }
        }

       public Enumeration<TreeNode> children() {
           return childs.elements();
           
       }
       public boolean getAllowsChildren() {
           return true;
       }
       public TreeNode getChildAt(int childIndex) {
           return childs.get(childIndex);
       }
       public int getChildCount() {
           return childs.size();
       }
       public int getIndex(TreeNode node) {
           return childs.indexOf(node);
       }
       public TreeNode getParent() {
           return null;
       }
       public boolean isLeaf() {
           return false;
       }
       public String toString() {
           return taskView != null ? taskView.toString() : "";
       }

		public void actionPerform(int index) throws WeldalinException {
		}

       public TaskView getTaskView() {
           return taskView;
       }
        
    }

    public class MethodicTaskNode extends BaseTaskNode{
        public MethodicTaskNode(TreeNode parent, TaskView taskView) {
            super(parent, taskView);
        }

        /**
         * Children are built lazily, on the first call, and only when the task has a child list.
         * Unlike the root, both FolderTaskView types count as folders, and a non-folder task with
         * children is kept only if it has visible children. Exceptions are ignored silently,
         * skipping that task.
         */
        protected void createChilds() {

            if (childs == null && getTaskView().getChilds() != null) {
                    childs = new Vector<TreeNode>();
                    for (TaskView tV : getTaskView().getChilds()){
                   	  if (tV.getTitle().startsWith("-") && GiasTask.getUserVersion()) {
                   		  continue;
                   	  }
                        try {
                            if(tV.isAllowed()){
                                if(tV instanceof FolderTaskView || tV instanceof weldalin.common.FolderTaskView) {
                                    MethodicTaskNode node = new MethodicTaskNode(this, tV);
                                    if (node.getChildCount() > 0) {
                                        childs.add(node);
                                    }
                                } else {
                                	if (tV.getChilds() != null) {
                                		MethodicTaskNode node = new MethodicTaskNode(this, tV);
                                		if (node.getChildCount() > 0) {
                                			childs.add(node);
                                		}
                                		
                                	} else {
                                		childs.add(new MethodicTaskNode(this, tV));
                                	}
                                }

                            }
                        } catch (Exception e){

                        }
                    }
            }
        }

        /**
         * With showMetNum on, a task coded 12 titled "X" shows as "12 X". The MethodicsTaskView
         * check runs second, so its code wins if both types match.
         */
        public String toString() {
        	String metNum = "";
        	if (showMetNum) {
	        	if (getTaskView() instanceof MethodicsItemTaskView) {
	        		metNum = ((MethodicsItemTaskView)getTaskView()).getMethodicsCode() + " ";
	      		}
	        	if (getTaskView() instanceof MethodicsTaskView) {
	        		metNum = ((MethodicsTaskView)getTaskView()).getMethodicsCode() + " ";
	      		}
        	}
            return getTaskView() != null ? metNum + getTaskView().toString() : "";
        }

    }
}
