/*
 * A dialog for choosing fuel kinds, loaded through FuelKindDAO and shown in a two-column sortable
 * table of name and unit. initialize loads and filters the dialog's list before it builds the
 * inner panel, because the panel's table model reads that list field directly. An optional type
 * narrows the query, and an optional list of codes hides entries that are already in use.
 */
package weldalin.ecosafe.air.methodics.png.item.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.dao.FuelKindDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

public class FuelKindDlg extends ReferenceDlg<FuelKind>
{

	private static final long serialVersionUID = 1L;
	
	private FuelKindPane tablePanel;
	private FuelKindDAO fuelKindDAO;
	private List<FuelKind> list;
	/**
	 * The value -1 means no type filter, so the two constructors without a type list every fuel
	 * kind.
	 */
	private int type = -1;
	private List<Integer> existsList = null;
	
	public FuelKindDlg(Frame owner)
	{
		super(owner, "Выбор топлива");
		initialize();
	}
	
	public FuelKindDlg(Dialog owner)
	{
		super(owner, "Выбор топлива");
		initialize();
	}
	
	/**
	 * type and existsList are set before initialize so that getList sees them when it loads.
	 */
	public FuelKindDlg(Frame owner, int type, List<Integer> existsList, String title )
	{
		super(owner, title);
		this.type = type;
		this.existsList = existsList;
		initialize();
	}

	public FuelKindDlg(Dialog owner, int type, List<Integer> existsList, String title )
	{
		super(owner, title);
		this.type = type;
		this.existsList = existsList;
		initialize();
	}

	

	private FuelKindDAO getFuelKindDAO()
	{
		if ( fuelKindDAO == null )
		{
			fuelKindDAO = new FuelKindDAO();
		}
		return fuelKindDAO;
	}
	
	/**
	 * The list is loaded once and cached, and a DaoException leaves an empty list so the dialog
	 * still opens. Each code in existsList removes at most the first matching entry; for example,
	 * loaded codes 1,2,3 with existsList 2,5 leave 1,3.
	 */
	private List<FuelKind> getList()
	{
		if ( list == null )
		{
			try
			{
				if ( type == -1 )
				{
					list = getFuelKindDAO().list();
				}
				else
				{
					list = getFuelKindDAO().list( type );
				}
				if ( existsList != null )
				{
					nextExisting: for (Integer num: existsList )
					{
						for ( FuelKind comp : list )
						{
							if ( comp.getCode() == num )
							{
								list.remove(comp);
								// Leaving the inner loop right after remove keeps the for-each
								// from advancing its iterator over the list it just changed.
								continue nextExisting;
							}
						}
						
					}
				}
			}
			catch (DaoException e)
			{
				list = new ArrayList<FuelKind>();
				e.printStackTrace();
			}
		}
		return list;
	}
	@Override
	protected void initialize()
	{
		// This must run before the panel is created, because FuelKindTableModel returns the list
		// field, which stays null until this call.
		getList();
		getReferencePane( );
		setSelected(true);
		super.initialize();
	}
	
	
	@Override
	protected FuelKindPane getReferencePane()
	{
		if ( tablePanel == null )
		{
			tablePanel = new FuelKindPane();
		}
		return tablePanel;
	}


	public class FuelKindPane extends ReferencePanel<FuelKind>
	{
		
		private static final long serialVersionUID = 1L;
		private FuelKindTableModel fuelKindTableModel;
		
		public  FuelKindPane()
		{
			super();
			initialize( );
		}

		@Override
		protected AbstractSortedModel<FuelKind> getTableModel()
		{
			if ( fuelKindTableModel == null )
			{
				fuelKindTableModel = new FuelKindTableModel() ;
			}
			return fuelKindTableModel;
		}

		@Override
		protected int[] getColumnWidths()
		{
			return new int[]{-1, 60 };

		}
		
	}

	public  class FuelKindTableModel extends AbstractSortedModel<FuelKind>
	{
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_KEI = 1;
		private static final int COLUMN_COUNT = 2;
		
		public FuelKindTableModel ( )
		{
			super();
		}
		
		@Override
		public List<FuelKind> getList()
		{
			return FuelKindDlg.this.list;
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			// Rows index straight into the dialog's list, so rowIndex must be below that list's
			// current size.
			FuelKind item = getList().get(rowIndex);

			switch (columnIndex)
			{
				case COLUMN_NAME:
					return item.getName();
				case COLUMN_KEI:
					return item.getKeiName();
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) 
		{
			return String.class;
		}

		public String getColumnName(int column)
		{
			// Every column other than the name column gets the unit header.
			if ( column == COLUMN_NAME )
			{
				return "Наименование источника";
			}
			return "Единицы измерения";
		}


		
	}

	
}
