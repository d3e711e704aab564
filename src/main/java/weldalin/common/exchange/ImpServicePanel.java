/*
 * Swing form that edits a ServiceImporter's description, service name and property set. The
 * constructor first builds the components, then copies the importer's current values into them.
 * Nothing is written back until apply is called, which pushes the edited description, the service
 * name and the table's properties to the importer. The property table model is created once from
 * the importer's properties and then reused, so the table and apply work on the same model.
 */
package weldalin.common.exchange;

import and.swing.PropertiesTableModel;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ImpServicePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextField nameField;
    private JLabel nameLabel;
    private JTextField nameServiceField;
    private JLabel nameServiceLabel;
    private JLabel propLabel;
    private JTable propTable;
    private JScrollPane scrollPane;

	private ServiceImporter importer;

	/**
	 * Created on the first call to getTableModel, during initComponents, and shared by the table
	 * and apply.
	 */
	private PropertiesTableModel tableModel;
    /** Creates new form ImpServicePanel */
    public ImpServicePanel(ServiceImporter importer) {
        this.importer = importer;
        // Order matters: initValues writes into text fields that exist only after initComponents
        // has created them.
        initComponents();
        initValues();
    }

	public void apply() {
		// The description is set first; the service name and the table's entries are then handed
		// over together in one call.
		importer.setDescription(nameField.getText());
		importer.setProperties(nameServiceField.getText(), getTableModel().getProperties());
	}

	private void initValues() {
		nameField.setText(importer.getDescription());
        nameServiceField.setText(importer.getServiceName());
	}

	private PropertiesTableModel getTableModel() {
		if (tableModel == null) {
	        // Headers are renamed so that column 0 reads as the property name and every other
	        // column as its value.
	        tableModel = new PropertiesTableModel(importer.getProperties()) {
				private static final long serialVersionUID = 1L;
				@Override
	        	public String getColumnName(int columnIndex) {
	        		return columnIndex == 0 ? "Наименование" : "Значение";
	        	}
			};
		}
		return tableModel;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        nameLabel = new JLabel();
        propLabel = new JLabel();
        nameServiceLabel = new JLabel();
        nameField = new JTextField();
        nameServiceField = new JTextField();
        scrollPane = new JScrollPane();
        propTable = new JTable();

        setLayout(new java.awt.GridBagLayout());

        nameLabel.setText("Наименование");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 2, 2);
        add(nameLabel, gridBagConstraints);

        propLabel.setText("Свойства");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Explicit rows place the service name at row 1, the properties label at row 2 and the
        // table at row 3.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 6, 1, 2);
        add(propLabel, gridBagConstraints);

        nameServiceLabel.setText("Имя сервиса");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 6, 2, 2);
        add(nameServiceLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 2, 2, 6);
        add(nameField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // This is the only nonzero horizontal weight, so extra width goes to the field column.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        add(nameServiceField, gridBagConstraints);

        propTable.setModel(getTableModel());
        scrollPane.setViewportView(propTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // The table spans both columns, fills both directions and holds the only vertical weight,
        // so it absorbs extra height.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(1, 6, 6, 6);
        add(scrollPane, gridBagConstraints);
    }

}
