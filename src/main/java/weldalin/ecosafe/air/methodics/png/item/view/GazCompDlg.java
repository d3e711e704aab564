/*
 * A dialog for choosing fuel gas components, listed through GazCompDAO by task and type in a
 * one-column sortable table of names. initialize loads the list before it builds the inner panel,
 * because the panel's table model reads the dialog's list field directly. Names passed in
 * existsList are dropped from the loaded list, so components that are already chosen are not
 * offered again.
 */
package weldalin.ecosafe.air.methodics.png.item.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

public class GazCompDlg extends ReferenceDlg<GazComp>
{

	private static final long serialVersionUID = 1L;

	private GazCompPane tablePanel;
	private GazCompDAO gazCompDAO;
	private List<GazComp> list;
	private  int type;
	private  int task;
	/**
	 * Names here are compared with equals against each component's name, and null turns the
	 * filtering off.
	 */
	private List<String> existsList;
	
	public GazCompDlg( Dialog owner, int task, int type, List<String> existsList )
	{
		super(owner, "Выбор компонентов топлива");
		this.type = type;
		this.task = task;
		this.existsList = existsList;
		initialize();
	}
	
	public GazCompDlg(Frame owner, int task, int type, List<String> existsList )
	{
		super(owner, "Выбор компонентов топлива");
		this.type = type;
		this.task = task;
		this.existsList = existsList;
		initialize();
	}

	private GazCompDAO getGazCompDAO()
	{
		if ( gazCompDAO == null )
		{
			gazCompDAO = new GazCompDAO();
		}
		return gazCompDAO;
	}
	
	/**
	 * The list is loaded once and cached, and a DaoException leaves an empty list so the dialog
	 * still opens. Each name in existsList removes at most the first component with that name; for
	 * example, loaded A,B,C with existsList B,X gives A,C.
	 */
	private List<GazComp> getList()
	{
		if ( list == null )
		{
			try
			{
				list = getGazCompDAO().list( task, type );
				if ( existsList != null )
				{
					nextExisting: for (String name: existsList )
					{
						for ( GazComp comp : list )
						{
							if ( comp.getName().equals( name) )
							{
								list.remove(comp);
								// Jumping to the next name right after remove avoids resuming the
								// for-each over the changed list.
								continue nextExisting;
							}
						}
						
					}
				}
			}
			catch (DaoException e)
			{
				list = new ArrayList<GazComp>();
				e.printStackTrace();
			}
		}
		return list;
	}
	@Override
	protected void initialize()
	{
		// The list must exist before getReferencePane runs, since GazCompTableModel returns the
		// field without loading it.
		getList();
		getReferencePane( );
		setSelected(true);
		super.initialize();
	}
	
	
	@Override
	protected ReferencePanel<GazComp> getReferencePane()
	{
		if ( tablePanel == null )
		{
			tablePanel = new GazCompPane();
		}
		return tablePanel;
	}


	public class GazCompPane extends ReferencePanel<GazComp>
	{
		
		private static final long serialVersionUID = 1L;
		private GazCompTableModel gazCompTableModel;
		
		public GazCompPane()
		{
			super();
			initialize( );
		}

		@Override
		protected AbstractSortedModel<GazComp> getTableModel()
		{
			if ( gazCompTableModel == null )
			{
				gazCompTableModel = new GazCompTableModel() ;
			}
			return gazCompTableModel;
		}

		@Override
		protected int[] getColumnWidths()
		{
			return new int[]{-1 };

		}
		
	}

	public  class GazCompTableModel extends AbstractSortedModel<GazComp>
	{
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_COUNT = 1;
		
		public GazCompTableModel ( )
		{
			super();
		}
		
		@Override
		public List<GazComp> getList()
		{
			return GazCompDlg.this.list;
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			GazComp item = getList().get(rowIndex);

			// Only column 0 exists, and any other index returns null.
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return item.getName();
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) 
		{
			return String.class;
		}

		public String getColumnName(int column)
		{
			return "Наименование источника";
		}


		
	}

	
}
