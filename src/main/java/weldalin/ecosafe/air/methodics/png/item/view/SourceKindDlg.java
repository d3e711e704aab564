/*
 * A dialog that lists source kinds from SourceKindDAO in a sortable, editable table of name and
 * carbon content. initialize loads the list, minus any codes given in existsList, before it builds
 * the inner panel, whose table model reads that list field directly. Adding a row asks the DAO for
 * a new source kind and appends it to the list, and each cell edit is written back through the DAO
 * at once. Rows flagged as const cannot be edited.
 */
package weldalin.ecosafe.air.methodics.png.item.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.methodics.png.item.SourceKind;
import weldalin.ecosafe.air.methodics.png.item.dao.SourceKindDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

public class SourceKindDlg extends ReferenceDlg<SourceKind>
{

	private static final long serialVersionUID = 1L;
	
	private SourceKindPane tablePanel;
	private SourceKindDAO sourceKindDAO;
	private List<SourceKind> list;
	/**
	 * Codes of source kinds to hide; null hides nothing, as in the two constructors that take no
	 * list.
	 */
	private List<Integer> existsList = null;
	
	public SourceKindDlg(Frame owner)
	{
		super(owner, "Выбор топлива");
		initialize();
	}
	
	public SourceKindDlg(Dialog owner)
	{
		super(owner, "Выбор топлива");
		initialize();
	}
	
	public SourceKindDlg(Frame owner, List<Integer> existsList, String title )
	{
		super(owner, title);
		this.existsList = existsList;
		initialize();
	}

	public SourceKindDlg(Dialog owner, List<Integer> existsList, String title )
	{
		super(owner, title);
		this.existsList = existsList;
		initialize();
	}

	

	private SourceKindDAO getSourceKindDAO()
	{
		if ( sourceKindDAO == null )
		{
			sourceKindDAO = new SourceKindDAO();
		}
		return sourceKindDAO;
	}
	
	/**
	 * The list is loaded once and cached, with an empty list on a DAO failure. Each code in
	 * existsList removes at most the first matching entry; for example, codes 1,2,3 with
	 * existsList 3 leave 1,2.
	 */
	private List<SourceKind> getList()
	{
		if ( list == null )
		{
			try
			{
				list = getSourceKindDAO().list();
				if ( existsList != null )
				{
					nextExisting: for (Integer num: existsList )
					{
						for ( SourceKind comp : list )
						{
							if ( comp.getCode() == num )
							{
								list.remove(comp);
								// Continuing the outer loop right after remove stops the inner
								// for-each from stepping over the changed list.
								continue nextExisting;
							}
						}
						
					}
				}
			}
			catch (DaoException e)
			{
				list = new ArrayList<SourceKind>();
				e.printStackTrace();
			}
		}
		return list;
	}
	@Override
	protected void initialize()
	{
		// Besides filling the list field that SourceKindTableModel returns, this call creates
		// sourceKindDAO, which add and setValueAt reach through the field and not through the
		// getter.
		getList();
		getReferencePane( );
		setSelected(true);
		super.initialize();
	}
	
	
	@Override
	protected SourceKindPane getReferencePane()
	{
		if ( tablePanel == null )
		{
			tablePanel = new SourceKindPane();
		}
		return tablePanel;
	}


	public class SourceKindPane extends ReferencePanel<SourceKind>
	{
		
		private static final long serialVersionUID = 1L;
		private SourceKindTableModel sourceKindTableModel;
		
		public  SourceKindPane()
		{
			super();
			initialize( );
		}

		@Override
		protected AbstractSortedModel<SourceKind> getTableModel()
		{
			if ( sourceKindTableModel == null )
			{
				sourceKindTableModel = new SourceKindTableModel() ;
			}
			return sourceKindTableModel;
		}

		@Override
		protected int[] getColumnWidths()
		{
			return new int[]{-1, 60 };

		}

		@Override
		protected boolean isEditable()
		{
			return true;
		}

		@Override
		protected void add() throws DaoException
		{
			SourceKind item = sourceKindDAO.createSourceKind();
			// The new item goes into the same list the table model reads, so the model sees it as
			// the last element.
			list.add( item );
		}

		@Override
		protected void delete( int row ) throws DaoException
		{
		}

		@Override
		protected void doSave() throws DaoException
		{
		}

	}

	public  class SourceKindTableModel extends AbstractSortedModel<SourceKind>
	{
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_WC = 1;

		private static final int COLUMN_COUNT = 2;
		
		public SourceKindTableModel ( )
		{
			super();
		}
		
		@Override
		public List<SourceKind> getList()
		{
			return SourceKindDlg.this.list;
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			SourceKind item = getList().get(rowIndex);

			switch (columnIndex)
			{
				case COLUMN_NAME:
					return item.getName();
				case COLUMN_WC:
					return item.getWC();
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) 
		{
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return String.class;
				case COLUMN_WC:
					// Reporting Double lets JTable pick its numeric renderer and editor, which is
					// why setValueAt can cast the edited value to Double.
					return Double.class;
			}
			
			return null;
		}

		public String getColumnName(int column)
		{
			if ( column == COLUMN_NAME )
			{
				return "Наименование источника";
			}
			return "Содержание углерода";
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Const rows are read-only in every column, and all other rows are editable in every
			// column.
			SourceKind item = getList().get(rowIndex);
			return !item.isConst();
		}

		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			SourceKind item = getList().get(rowIndex);
			if ( item != null )
			{ 
				switch( columnIndex )
				{
				case COLUMN_NAME:
					item.setName( (String) aValue );
					try
					{
						sourceKindDAO.update( item );
					}
					catch (DaoException e)
					{
						e.printStackTrace();
					}
					break;
				case COLUMN_WC:
					item.setWC(( Double) aValue) ;
					try
					{
						sourceKindDAO.update( item );
					}
					catch (DaoException e)
					{
						e.printStackTrace();
					}

					break;

				}
			}
		}

	}

}
