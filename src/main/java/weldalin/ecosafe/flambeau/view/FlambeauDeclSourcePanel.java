/*
 * Extends the flare sources panel for declarations. It adds a Boolean privilege column and a field
 * for the privileged volume, both stored in each source's FlambeauKvParams. Two actions rebuild
 * the inventory's source list from the flare sources of every selected nature user for the year,
 * keyed by user and source number. selectSources offers flare sources not yet in the inventory
 * through a dialog, and setFilterES shrinks the list to one source. These work directly on the
 * inventory's own source list, and updateFields keeps the privilege field in step with the current
 * source.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.natureuser.SelectController;

import and.dbcomp.dao.DaoException;
import and.swing.LengthKeyListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FlambeauDeclSourcePanel extends FlambeauSourcePanel
{
	private static final long serialVersionUID = -7923428914550483207L;
	
	/**
	 * Field id passed to NumValueField for the privileged-volume field.
	 */
	protected static final int FIELD_LGOTA = 20;
	
	private FlambeauBaseAction formInvListAction;
	
	private NumValueField lgotaField;
	/**
	 * Source kept by setFilterES; filterSourceList keeps only the inventory entry with the same
	 * number.
	 */
	private EmissionSource selectEs;
	private FlambeauBaseAction formInvYearListAction;
	
	public FlambeauDeclSourcePanel(TaskShell taskShell, Inventory inventory, InventoryController controller)
	{
		super(taskShell, inventory, controller);
	}
	
	public void setFilterES(EmissionSource es)
	{
		selectEs = es;
		filterSourceList();
		revalidate();
		repaint();
	}
	
	/**
	 * Finds the first source whose number equals selectEs's number and replaces the whole list
	 * with it. With no match, or with no selectEs, the list is left as it is. The other entries
	 * are removed from the inventory's list itself, not just hidden.
	 */
	private void filterSourceList()
	{
		if (selectEs != null)
		{
			EmissionSource ss = null;
			Inventory inv = this.getInventory();
			if (inv.getSources() != null)
			{
				for (EmissionSource es : inv.getSources()) 
					if (es.getNumber() == selectEs.getNumber())
					{
						ss = es;
						break;
					}
				if (ss != null){
					inv.getSources().clear();
					inv.getSources().add(ss);
				}
			}
		}
	}
	
	@Override
	protected SourcesModel createSourcesModel()
	{
		return new FlambeauDeclSourcesModel();
	}
	
	@Override
	public synchronized void addFocusListener(FocusListener l){
		super.addFocusListener(l);
		// The privilege field gets the same listener and is created here if it does not exist yet.
		getLgotaField().addFocusListener(l);
	}
	
	protected JTextField getLgotaField(){
		if (lgotaField == null){
			lgotaField = new NumValueField(this, FIELD_LGOTA);
			lgotaField.addKeyListener(new LengthKeyListener(8));
			lgotaField.setToolTipText("Льготный объем сжигаемого попутного нефтяного газа за период");
		}
		return lgotaField;
	}
	
	@Override
	protected void updateFields()
	{
		super.updateFields();

		if (this.getCurrentSource() != null)
		{
			FlambeauKvParams fparams = getInventory().getFParams(this.getCurrentSource().getNumber());
			if (fparams != null)
			{
				// Editable only when the panel is editable and the source's privilege flag is on.
				// With no current source or no params, the field is cleared and locked.
				getLgotaField().setEditable(isEditable() && fparams.isLgota());
				getLgotaField().setText(fparams.getLgota() + "");
			}
			else {
				getLgotaField().setEditable(false);
				getLgotaField().setText("");
			}
		}
		else {
			getLgotaField().setEditable(false);
			getLgotaField().setText("");
		}
	}
	
	@Override
	protected List<EmissionSource> selectSources() 
	{
		List<EmissionSource> sources = null;
		List<EmissionSource> list;
		
		try {
			// On any error the message is shown, the dialog is skipped and null is returned.
			list = getController().getEmissionSources(getInventory().getYear(), getInventory().getNuCode());
		} catch (Exception e) {
			showError(e);
			return sources;
		}
		
		if (list != null){
			sources = new ArrayList<EmissionSource>();
			// Walks the list from the end. It keeps flare sources whose number is not already in
			// the inventory and that are not collected yet, so the candidates come out in reverse
			// order.
			for (int i = list.size()-1; i >=0; i--){
				EmissionSource es = list.get(i);
				
				if (es.isFlare()){
					boolean found = false;
					for (EmissionSource ss : getInventory().getSources())
						if (ss.getNumber() == es.getNumber()){
							found = true;
							break;
						}
					
					if (!found && sources.indexOf(es) < 0) sources.add(es);
				}
			}
		}
		
		if (sources != null && sources.size() > 0){
			SelectSourcesDlg dlg;
			
			Window w = SwingUtilities.getWindowAncestor(this);
			
			// With a Frame owner, the dialog filter accepts flare kinds and kinds with ordinal 1
			// or 6. With any other owner, the window is cast to Dialog and the dialog's own filter
			// applies.
			if (w instanceof Frame)
				dlg = new SelectSourcesDlg((Frame)w, sources){
					private static final long serialVersionUID = 1L;

					public boolean checkFilter(Object value){
						EmissionSource es = (EmissionSource) value;
						if (es.getKind().isFlare() || (es.getKind().ordinal() == 1) || (es.getKind().ordinal() == 6)) return true;
						else return false;
					}
				};
			else dlg = new SelectSourcesDlg((Dialog)w, sources);

			dlg.setVisible(true);
			return dlg.getSelectedList();
		}
		
		// Reached when the query returned nothing or every flare source is already present. null
		// tells the caller that nothing was chosen.
		JOptionPane.showMessageDialog(this, "<html>Не найдены источники для выбора!<br>Возможно не заполнена инвентаризация или все источники уже выбраны.</html>", "Выбор источников", JOptionPane.INFORMATION_MESSAGE);		
		
		return null;
	}
	
	/**
	 * Adds an eighth column, at index 7, for the privilege flag; columns 0 to 6 come from
	 * FlambeauSourcesModel.
	 */
	protected class FlambeauDeclSourcesModel extends FlambeauSourcesModel
	{
		private static final long serialVersionUID = -7871743702347302913L;

		protected FlambeauDeclSourcesModel(){
			super();
		}
		
		@Override
		public int getColumnCount() 
		{
			return 8;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex < 7)
				return super.getValueAt(rowIndex, columnIndex);
			else 
			{
				// 7 Lgota
				EmissionSource ss = getInventory().getSources().get(rowIndex);
				// A row without params shows false, and a null row shows null.
				if (ss != null)
				{
					FlambeauKvParams fparams = getInventory().getFParams(ss.getNumber());		
					if (fparams != null) return fparams.isLgota();
					else return false;
				}
				return null;
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) 
		{
			if (columnIndex < 7)
				return super.getColumnClass(columnIndex);
			else return Boolean.class;
		}

		@Override
		public String getColumnName(int column)
		{
			if (column < 7)
				return super.getColumnName(column);
			else return "Льгота";
		}
		
	    @Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	    {
	    	if (columnIndex < 7) 
	    		super.setValueAt(aValue, rowIndex, columnIndex);
	    	else 
	    	{
	    		EmissionSource ss = getInventory().getSources().get(rowIndex);	
	    		
	    		// Setting the flag on the empty new row first swaps in a fresh
	    		// EmissionSourceDetails through addSource and clears the new-row marker.
	    		if (ss == null && aValue != null && rowIndex == getNewRow())
	    		{
	    			ss = new EmissionSourceDetails();
	    			getInventory().getSources().remove(rowIndex);
					getInventory().addSource(ss);
					resetNewRow();
	    		}
	    		
	    		if (ss == null) return;
	    		
				FlambeauKvParams fparams = getInventory().getFParams(ss.getNumber());
				fparams.setLgota((Boolean)aValue);
				// Turning the privilege on while the stored volume is 0 seeds it with the source
				// amount; for example, amount 500 gives a volume of 500. A non-zero volume is
				// kept, and turning the privilege off leaves the volume unchanged.
				if ((Boolean)aValue)
				{
					if (fparams.getLgota() == 0) fparams.setLgota(ss.getAmount());
				}
				// Both the params and the inventory are marked dirty, then the actions and the
				// table are refreshed.
				fparams.setDirty();
		        getInventory().setDirty();
				updateActions();
		        getSourcesTable().repaint();
	    	}			

	    }
		
	}
	
	
	public Action getFormInvListAction()
	{
		if (formInvListAction == null)
		{
			formInvListAction = new FlambeauBaseAction("form_invlist")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					try {
						formInvList();
					} catch (DaoException e1) {
						// A DaoException is only printed. The list is cleared only after every
						// query succeeds, so it stays as it was.
						e1.printStackTrace();
					}
				}
			};
		}
		
		return formInvListAction;
	}
	
	public Action getFormInvYearListAction()
	{
		if (formInvYearListAction == null)
		{
			formInvYearListAction = new FlambeauBaseAction("form_invyearlist")
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e)
				{
					try {
						formInvYearList();
					} catch (DaoException e1) {
						e1.printStackTrace();
					}
				}
			};
		}
		
		return formInvYearListAction;
	}
	
	@Override
	public FlambeauDeclController getController()
	{
		return (FlambeauDeclController) super.getController();
	}
	private SelectController getSelectController()
	{
		return getController().getSelectController();
	}
	
	/**
	 * For each code in the base selection, flare sources go into a TreeMap keyed by nature-user id
	 * and source number, so the result is sorted by that key with one entry per key. The first
	 * flare entry for a key wins, and a later non-flare entry with the same key removes it.
	 */
	private void formInvList() throws DaoException
	{
		FlambeauInventory inv = getInventory();
		
		Map<NuSourceKey, EmissionSource> map = new TreeMap<NuSourceKey, EmissionSource>();
		
		for (String nuCode : getSelectController().getBaseSelectCodeList()) 
		{
			List<EmissionSource> list = getController().getEmissionSources(getInventory().getYear(), nuCode);
			if (list != null){
				for (EmissionSource es : list) 
				{
					NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
					
					if (es.isFlare())
					{
						// Pollutants with norms are fetched for period 0, and for period -1 if
						// that returns null. The source is then cloned, so the map holds copies.
						es.setPollutants(((InventoryController)getController()).getPollutantESWithNorm(inv.getYear(), 0, es.getNatureUser().getId(), es.getNumber()));
						if (es.getPollutants() == null) 
							es.setPollutants(((InventoryController)getController()).getPollutantESWithNorm(inv.getYear(), -1, es.getNatureUser().getId(), es.getNumber()));
						
						EmissionSource newEs = es.clone();
						
						if (!map.containsKey(key))
						{
							map.put(key, newEs);
							newEs.setNew();
							// For a period above 0, each pollutant's getEmissionY value is divided
							// by 4; for example, 100 becomes 25.
							if (newEs.getPollutants() != null && inv.getPeriod() > 0)
								for (PollutantES poll : newEs.getPollutants())
									poll.setEmissionY(poll.getEmissionY() / 4);
						}
					}
					else 
						if (map.containsKey(key)) map.remove(key);
				}
			}
		}
		
		// The inventory list is replaced as a whole and marked dirty, and the last row is then
		// shown as current.
		inv.getSources().clear();
        inv.getSources().addAll(map.values());
        inv.setDirty();
        int row = getInventory().getSources().size()-1;
        update(row);
        updateActions();
	}
	
	/**
	 * Same as formInvList, except that pollutants are fetched only for period 0 with no fallback
	 * to period -1. The division by 4 still applies when the period is above 0.
	 */
	private void formInvYearList() throws DaoException
	{
		FlambeauInventory inv = getInventory();

		Map<NuSourceKey, EmissionSource> map = new TreeMap<NuSourceKey, EmissionSource>();
		
		for (String nuCode : getSelectController().getBaseSelectCodeList()) 
		{
			List<EmissionSource> list = getController().getEmissionSources(getInventory().getYear(), nuCode);
			if (list != null){
				for (EmissionSource es : list) 
				{
					NuSourceKey key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
					
					if (es.isFlare())
					{
						es.setPollutants(((InventoryController)getController()).
								getPollutantESWithNorm(inv.getYear(), 0, es.getNatureUser().getId(), es.getNumber()));
						
						EmissionSource newEs = es.clone();
						if (!map.containsKey(key))
						{
							map.put(key, newEs);
							newEs.setNew();
							if (newEs.getPollutants() != null && inv.getPeriod() > 0)
								for (PollutantES poll : newEs.getPollutants())
									poll.setEmissionY(poll.getEmissionY() / 4);
						}
					}
					else 
						if (map.containsKey(key)) map.remove(key);
				}
			}
		}
		
		inv.getSources().clear();
        inv.getSources().addAll(map.values());
        inv.setDirty();
        int row = getInventory().getSources().size()-1;
        update(row);
        updateActions();
	}
	
}
