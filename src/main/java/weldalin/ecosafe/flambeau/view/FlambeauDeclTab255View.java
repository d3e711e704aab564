/*
 * Adapts the 255 payment tab to flambeau declarations. Its pollutant table reads the pollutants of
 * the permission payment held by the parent FlambeauPaymentPanel, instead of a payment set on the
 * model. Selecting a row tells a FlambeauDeclPaymentPanel parent to refresh its source fields, and
 * getSelectedPoll maps the selected row back to its pollutant.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.view.PaymentDeclTab255View;

import and.swing.JSortedTable;

import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FlambeauDeclTab255View extends PaymentDeclTab255View
{
	private static final long serialVersionUID = 1L;
	
	private weldalin.ecosafe.air.payment.view.PaymentTabView.PollTableModel pollModel;
	
	public FlambeauDeclTab255View(TaskPanel parent, boolean edit)
	{
		super(parent, edit);
	}
	
	public class FlambeauPoll255TableModel extends PaymentDeclTab255View.Poll255TableModel
	{
		private static final long serialVersionUID = 1L;

		public FlambeauPoll255TableModel()
		{
			super();
		}

		/**
		 * Left empty, so the model always reads through the enclosing view's getPayment.
		 */
		public void setCurrentPayment(Payment payment) { }
		
		@Override
		public List<PaymentPollutant> getList()
		{
			// Returns null when the parent is not a FlambeauPaymentPanel or when getPayment
			// returns null.
			return (FlambeauDeclTab255View.this.getPayment() != null ?
					(List<PaymentPollutant>) FlambeauDeclTab255View.this.getPayment().getPollutants() :
					null);
		} 
	}
	
	@Override
	public JTable getPollTable()
	{
		// The base table is built once, and the selection listener is added only on that first
		// call.
		if (this.pollTable == null)
		{
			this.pollTable = (JSortedTable) super.getPollTable();
			
			this.pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e) 
				{
					if (FlambeauDeclTab255View.this.getParentForm() instanceof FlambeauDeclPaymentPanel)
						((FlambeauDeclPaymentPanel)FlambeauDeclTab255View.this.getParentForm()).updateSourceFields();
				}
			});
		}
		
		return this.pollTable;
	}
	
	protected weldalin.ecosafe.air.payment.view.PaymentTabView.PollTableModel getPollModel()
	{
		if (this.pollModel == null)
			this.pollModel = new FlambeauPoll255TableModel();
		
		return this.pollModel;
	}
	
	public Payment getPayment()
	{
		if (this.getParentForm() instanceof FlambeauPaymentPanel)
			return ((FlambeauPaymentPanel)this.getParentForm()).getPermissionPayment();
		else return null;
	}
	
	/**
	 * Returns null when no row is selected or there is no list. The selected row index is used
	 * directly as an index into the model list.
	 */
	public PaymentNuSrcPollutant getSelectedPoll()
	{
		int ind = this.getPollTable().getSelectedRow();
		PaymentNuSrcPollutant poll = null;
		if (this.getPollModel().getList() != null && ind >= 0)
			poll = (PaymentNuSrcPollutant) this.getPollModel().getList().get(ind);
		return poll;
	}
}
