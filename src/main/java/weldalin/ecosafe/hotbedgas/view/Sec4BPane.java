/*
 * Extends the animal pane with a climate combo box placed above the table, keeping a single
 * climate shared by every row. The constructor adds the panel from getClimatePanel, which is also
 * where climateBox is created, so selectItem depends on the constructor having run. Choosing a
 * climate rewrites it into all rows, marks the document dirty and repaints the table; newly chosen
 * animals become Hg4BSource rows stamped with the current climate. Each element of the inherited
 * list is cast to Hg4BSource, so the list passed in must hold only that subtype.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.Animal;
import weldalin.ecosafe.hotbedgas.Climate;
import weldalin.ecosafe.hotbedgas.Hg4ASource;
import weldalin.ecosafe.hotbedgas.Hg4BSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Sec4BPane extends Sec4APane {
	private static final long serialVersionUID = 1L;

	private JPanel climatePanel;
	private JComboBox climateBox;

    public Sec4BPane(String caption, List<Hg4ASource> list, HotbedGasController controller, HotbedGas hotbedGas){
    	super(caption, list, controller, hotbedGas);
    	getClientPanel().add(getClimatePanel(),  BorderLayout.NORTH);
	}

	/**
	 * Built lazily on the first call and cached, so later calls return the same panel and the same
	 * combo box.
	 */
	private JPanel getClimatePanel(){
		if (climatePanel == null){
			climatePanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
 			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			JLabel label = new JLabel("Климатический регион");
			label.setFont(getFont());
			climatePanel.add(label, constraints);
			constraints = new GridBagConstraints();
 			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(4, 4, 4, 4);
			// The combo sits in the second grid column and takes all spare width, while both cells
			// stay left-aligned with a 4-pixel margin.
			constraints.gridx = 1;
			constraints.weightx = 1;
			climateBox = new JComboBox();
			climateBox.setFont(getFont());
			for (Climate climate : Climate.values()){
				climateBox.addItem(climate);
			}
			// The box starts at the first row's climate, relying on all rows sharing one; with no
			// rows it falls back to Climate.Умеренный.
			if (getList().size() > 0){
				climateBox.setSelectedItem(((Hg4BSource)getList().get(0)).getClimate());
			} else {
				climateBox.setSelectedItem(Climate.Умеренный);
			}
			// The listener is attached only after the initial selection, so setting that selection
			// neither rewrites rows nor marks the document dirty.
			climateBox.addActionListener(new ActionListener() {
				// Applied whenever a climate is chosen, so the chosen climate is written to every row,
				// the document is marked dirty and the table redrawn.
				public void actionPerformed(ActionEvent arg0) {
					Climate climate = (Climate)climateBox.getSelectedItem();
					for (int i = 0; i< getList().size(); i++){
						Hg4BSource source = (Hg4BSource)getList().get(i);
						source.setClimate(climate);
					}
					getHotbedGas().setDirty();
					getTable().repaint();
				}			
			});
			climatePanel.add(climateBox, constraints);
		}
		return climatePanel;
	}
	
	@Override
	protected List<Hg4ASource> selectItem() throws DaoException {
		List<Animal> animalList = selectAnimalList();
		if (animalList != null){
			ArrayList<Hg4ASource> result = new ArrayList<Hg4ASource>();
			for (Animal a : animalList) {
				Hg4BSource source = new Hg4BSource(a);
				// New rows copy the box's current climate so they match the existing rows:
				// choosing two animals gives two rows that both carry the selected climate.
				source.setClimate((Climate)climateBox.getSelectedItem());
				result.add(source);
			}
			return result;
		} else	{
			return null;
		}
	}
}
