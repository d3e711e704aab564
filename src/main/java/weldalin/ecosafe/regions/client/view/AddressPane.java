/*
 * Edits an address through a cascade of region, rayon, city and village combo boxes filled from
 * the RegionController, plus text fields for street, house, corpus, apartment, postcode, OKATO and
 * OKTMO and a text area with the composed address. setAddress wraps the given Address in an
 * AddressDetails working copy, selects its region and calls fillRayons, which calls fillCitys,
 * which calls fillVillages, so each list is rebuilt from the most specific selected parent.
 * Closing a combo popup, pressing Enter, or leaving a text field whose text changed runs apply,
 * which copies and truncates every widget into the working copy, then has it recompute the address
 * shown in the area. Lookup errors go to the shared error handler instead of propagating, except
 * from setAddress.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.common.qualifiers.region.RegionController;

import and.swing.DefaultErrorHandler;
import and.util.Utilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class AddressPane extends JPanel {
	private static final long serialVersionUID = 1L;

	private RegionController regionController;
	/**
	 * Working copy created in setAddress; apply and the listeners write to it and getAddress
	 * returns it.
	 */
	private AddressDetails address;
	private JTextField postCodeField;
	private JComboBox regionField;
	private JTextField okatoField;
	private JTextField oktmoField;
	private JComboBox rayonField;
	private JComboBox cityField;
	private JComboBox villageField;
	private JTextField streetField;
	private JTextField houseField;
	private JTextField corpusField;
	private JTextField apartField;
	private JTextArea addressField;

	/**
	 * Combo entry wrapping a Region; a null region is the blank first entry of every child list
	 * and shows as an empty string. equals and hashCode delegate to the region, so
	 * setSelectedItem(new RegionItem(r)) selects the existing list entry for r.
	 */
	private static class RegionItem {
		private Region region;

		public RegionItem(Region region) {
			this.region = region;
		}

		public String getCode() {
			return region != null ? region.getCode() : null;
		}

		@Override
		public String toString() {
			return region != null ? region.getSignName() : "";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((region == null) ? 0 : region.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RegionItem other = (RegionItem) obj;
			if (region == null) {
				if (other.region != null)
					return false;
			} else if (!region.equals(other.region))
				return false;
			return true;
		}
	};

	public AddressPane(RegionController regionController, Address address) {
		this.regionController = regionController;
		// initialize must run first, because setAddress selects combo items and fills widgets that
		// it creates.
		initialize();

		// A lookup failure is shown to the user; the constructor itself never throws
		// WeldalinException.
		try {
			setAddress(address);
		} catch (WeldalinException e) {
			showError(e);
		}
	}

	private void initialize() {
		// Preset size that AddressDialog reads to size itself; the six grid columns get minimum
		// widths below.
		setSize(480, 300);
		setBorder(BorderFactory.createEtchedBorder());
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		layout.columnWidths = new int[] { 80, 80, 60, 80, 60, 80 };
		// Enter in a text field recalculates the full address text
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					apply();
					address.updateAddress();
					addressField.setText(address.getAddress());
				}
			}
		};
		// One listener shared by all text fields; oldValue holds the text at focus gain, and the
		// address is recomputed on focus loss only when the text differs. A single oldValue
		// suffices because only one field has focus at a time.
		FocusListener focusListener = new FocusListener() {

			String oldValue = "";

			public void focusGained(FocusEvent e) {
				oldValue = ((JTextComponent) e.getSource()).getText();
			}

			public void focusLost(FocusEvent e) {
				if (!oldValue.equals(((JTextComponent) e.getSource()).getText())) {
					apply();
					address.updateAddress();
					addressField.setText(address.getAddress());
				}
			}
		};

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(8, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(new JLabel("Регион"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(8, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridwidth = 5;
		// Top regions load once here; after a lookup failure the box starts empty.
		regionField = new JComboBox(getTopRegions());
		regionField.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			// Fires whenever the popup closes, including dismissal without a choice. Only a
			// non-blank selection acts: a changed code is written to the address and the postcode
			// field is overwritten with the region's postcode, or cleared if it has none. Rayons
			// are refilled even when the code is unchanged.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				if (isSelected(regionField)) {
					Region region = ((RegionItem) regionField.getSelectedItem()).region;
					String code = region.getCode();
					if (!code.equals(address.getRegionCode())) {
						address.setCode(code);
						postCodeField.setText(region.getPostcode() == null ? "" : region.getPostcode());
					}
					fillRayons();
					updateAddress();
				}
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		add(regionField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		add(new JLabel("Район"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 5;
		rayonField = new JComboBox();
		rayonField.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			// Unlike the region box, a blank choice still refills the cities and recomputes the
			// address; fillCitys then takes the region as parent, so the city list is rebuilt from
			// the region.
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				Region region = null;
				if (isSelected(rayonField)) {
					region = getRegion(rayonField);
				}
				if (region != null) {
					String code = region.getCode();
					if (!code.equals(address.getRayonCode())) {
						address.setCode(code);
						postCodeField.setText(region.getPostcode() == null ? "" : region.getPostcode());
					}
				}
				fillCitys();
				updateAddress();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		add(rayonField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		add(new JLabel("Город"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 5;
		cityField = new JComboBox();
		cityField.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				Region region = null;
				if (isSelected(cityField)) {
					region = getRegion(cityField);
				}
				if (region != null) {
					String code = region.getCode();
					if (!code.equals(address.getCityCode())) {
						address.setCode(code);
						// Cities and villages only overwrite the postcode with a non-empty one,
						// whereas region and rayon also clear it when the region has none.
						if (region.getPostcode() != null && region.getPostcode().length() > 0) {
							postCodeField.setText(region.getPostcode());
						}
					}
				}
				fillVillages();
				updateAddress();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		add(cityField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 3;
		add(new JLabel("Населенный пункт"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 5;
		villageField = new JComboBox();
		villageField.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Bottom level, so nothing is refilled; a blank choice leaves the address
				// untouched.
				if (isSelected(villageField)) {
					Region region = getRegion(villageField);
					String code = region.getCode();
					if (!code.equals(address.getVillageCode())) {
						address.setCode(region.getCode());
						if (region.getPostcode() != null && region.getPostcode().length() > 0) {
							postCodeField.setText(region.getPostcode());
						}
					}
					updateAddress();
				}
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});
		add(villageField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 4;
		add(new JLabel("Улица"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridwidth = 5;
		streetField = new JTextField();
		streetField.addKeyListener(keyListener);
		streetField.addFocusListener(focusListener);
		add(streetField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 5;
		add(new JLabel("Дом"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 5;
		houseField = new JTextField();
		houseField.addKeyListener(keyListener);
		houseField.addFocusListener(focusListener);
		add(houseField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 2;
		constraints.gridy = 5;
		add(new JLabel("Корпус"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 3;
		constraints.gridy = 5;
		corpusField = new JTextField();
		corpusField.addKeyListener(keyListener);
		corpusField.addFocusListener(focusListener);
		add(corpusField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 4;
		constraints.gridy = 5;
		add(new JLabel("Квартира"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 5;
		constraints.gridy = 5;
		apartField = new JTextField();
		apartField.addKeyListener(keyListener);
		apartField.addFocusListener(focusListener);
		add(apartField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 8, 2, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 6;
		add(new JLabel("Индекс"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 6;
		postCodeField = new JTextField();
		postCodeField.addKeyListener(keyListener);
		postCodeField.addFocusListener(focusListener);
		add(postCodeField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 7;
		add(new JLabel("ОКАТО"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.gridwidth = 2;
		okatoField = new JTextField();
		okatoField.addKeyListener(keyListener);
		okatoField.addFocusListener(focusListener);
		add(okatoField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 3;
		constraints.gridy = 7;
		add(new JLabel("\u041e\u041a\u0422M\u041e"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 8, 4, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 4;
		constraints.gridy = 7;
		constraints.gridwidth = 2;
		oktmoField = new JTextField();
		oktmoField.addKeyListener(keyListener);
		oktmoField.addFocusListener(focusListener);
		add(oktmoField, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(8, 8, 8, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 8;
		add(new JLabel("Адрес"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(8, 8, 8, 8);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 8;
		constraints.gridwidth = 5;
		// Only the address area has weights, so it takes any extra space when the pane is larger
		// than its preferred size.
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;

		addressField = new JTextArea();
		addressField.setFont(okatoField.getFont());
		addressField.setFont(oktmoField.getFont());
		addressField.setBorder(BorderFactory.createLineBorder(Color.black));
		addressField.setLineWrap(true);
		add(addressField, constraints);
	}

	/**
	 * Rebuilds the rayon list as the blank entry plus the selected region's Rayon children, then
	 * reselects the rayon whose code the address holds. A found rayon writes its sign name into
	 * the address; none found sets it to an empty string. With no region selected only the blank
	 * entry remains and the city and village lists are not rebuilt.
	 */
	protected void fillRayons() {
		try {
			rayonField.removeAllItems();
			// Added to an empty model, the blank entry becomes the selection until a later
			// setSelectedItem finds a match.
			rayonField.addItem(new RegionItem(null));
			if (isSelected(regionField)) {
				Region region = getRegion(regionField);

				List<RegionItem> list = createRegionItems(getRegionController().getChildRegions(region, Region.RegionType.Rayon));
				for (RegionItem reg : list) {
					rayonField.addItem(reg);
				}

				Region r = getRegionController().getRegion(address.getRayonCode());
				if (r != null) {
					address.setRayon(r.getSignName());
					// A non-editable JComboBox ignores a value not in its list, so if r is not
					// among the children the blank entry stays selected.
					rayonField.setSelectedItem(new RegionItem(r));
					// If the selected entry holds a region other than r, its code is written to
					// the address so selection and address agree.
					if (rayonField.getSelectedItem() != null && ((RegionItem) rayonField.getSelectedItem()).region != null
							&& !((RegionItem) rayonField.getSelectedItem()).region.equals(r)) {
						address.setCode(((RegionItem) rayonField.getSelectedItem()).region.getCode());
					}
				} else {
					address.setRayon("");
				}

				fillCitys();
			}
		} catch (WeldalinException e) {
			showError(e);
		}
	}

	/**
	 * Same pattern as fillRayons for City children, taking the rayon as parent when one is
	 * selected, else the region; for example, with a region chosen and the rayon blank, the
	 * region's direct cities are listed. It always goes on to fillVillages, even when no parent is
	 * selected.
	 */
	protected void fillCitys() {
		try {
			cityField.removeAllItems();
			cityField.addItem(new RegionItem(null));

			Region region = null;
			if (isSelected(rayonField)) {
				region = getRegion(rayonField);
			} else if (isSelected(regionField)) {
				region = getRegion(regionField);
			}
			if (region != null) {
				List<RegionItem> list = createRegionItems(getRegionController().getChildRegions(region, Region.RegionType.City));
				for (RegionItem reg : list) {
					cityField.addItem(reg);
				}
				Region r = getRegionController().getRegion(address.getCityCode());
				if (r != null) {
					address.setCity(r.getSignName());
					cityField.setSelectedItem(new RegionItem(r));
					if (isSelected(cityField) && !getRegion(cityField).equals(r)) {
						address.setCode(((RegionItem) cityField.getSelectedItem()).getCode());
					}
				} else {
					address.setCity("");
				}
			}

			fillVillages();
		} catch (WeldalinException e) {
			showError(e);
		}

	}

	/**
	 * False for a null selection (as after setSelectedIndex(-1)) and for the blank entry; every
	 * item is assumed to be a RegionItem.
	 */
	private boolean isSelected(JComboBox box) {
		if (box.getSelectedItem() != null && ((RegionItem) box.getSelectedItem()).region != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Callers check isSelected first; this casts the selection directly and returns the blank
	 * entry's null region unchanged.
	 */
	private Region getRegion(JComboBox box) {
		return ((RegionItem) box.getSelectedItem()).region;
	}

	/**
	 * The parent is the most specific selected level, city, then rayon, then region, so villages
	 * can be listed under a region with no rayon or city chosen.
	 */
	private void fillVillages() {
		try {
			villageField.removeAllItems();
			villageField.addItem(new RegionItem(null));

			Region region = null;
			if (isSelected(cityField)) {
				region = getRegion(cityField);
			} else if (isSelected(rayonField)) {
				region = getRegion(rayonField);
			} else if (isSelected(regionField)) {
				region = getRegion(regionField);
			}
			if (region != null) {
				List<RegionItem> list = createRegionItems(getRegionController().getChildRegions(region, Region.RegionType.Village));
				for (RegionItem reg : list) {
					villageField.addItem(reg);
				}

				Region r = getRegionController().getRegion(address.getVillageCode());
				if (r != null) {
					address.setVillage(r.getSignName());
					villageField.setSelectedItem(new RegionItem(r));
					if (isSelected(villageField) && !getRegion(villageField).equals(r)) {
						address.setCode(((RegionItem) villageField.getSelectedItem()).getCode());
					}
				} else {
					address.setVillage("");
				}
			}
		} catch (WeldalinException e) {
			showError(e);
		}
	}

	/**
	 * A failure is reported and yields an empty list, so the pane is still built.
	 */
	private Vector<RegionItem> getTopRegions() {
		try {
			return createRegionItems(getRegionController().getTopRegions());
		} catch (WeldalinException e) {
			showError(e);
			return new Vector<RegionItem>();
		}
	}

	private Vector<RegionItem> createRegionItems(List<Region> list) {
		Vector<RegionItem> result = new Vector<RegionItem>();
		for (Region r : list) {
			result.add(new RegionItem(r));
		}
		return result;
	}

	/**
	 * Package-visible so AddressDialog reports errors from its setAddress through the same
	 * handler.
	 */
	void showError(WeldalinException e) {
		DefaultErrorHandler.getInstance().showError(e);
	}

	public RegionController getRegionController() {
		return regionController;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Replaces the working copy, selects the stored region or clears the region box when the code
	 * finds no region, and cascades the lists through fillRayons. Text fields are filled
	 * afterwards from the working copy, so the postcode shown comes from the address, not from
	 * region lookups. Failures inside the fill methods are shown there; only the region lookup
	 * here throws to the caller.
	 */
	public void setAddress(Address addr) throws WeldalinException {
		address = new AddressDetails(addr);
		Region region = getRegionController().getRegion(address.getRegionCode());
		if (region != null) {
			address.setRegion(region.getSignName());
			regionField.setSelectedItem(new RegionItem(region));
		} else {
			// With nothing selected isSelected is false, so fillRayons leaves only the blank rayon
			// entry.
			regionField.setSelectedIndex(-1);
		}
		fillRayons();

		streetField.setText(address.getStreet());
		houseField.setText(address.getHouse());
		corpusField.setText(address.getCorpus());
		apartField.setText(address.getApartment());
		postCodeField.setText(address.getPostCode());

		okatoField.setText(address.getOkato());
		oktmoField.setText(address.getOktmo());
		addressField.setText(address.getAddress());

	}

	/**
	 * Copies every widget into the working copy: combo boxes by their display text, a sign name or
	 * an empty string for the blank entry, and text fields after cutting them to their limits.
	 * Fields are truncated in place, so the shortened text also stays on screen. OK in
	 * AddressDialog and every edit listener call this before reading or recomputing the address.
	 */
	public void apply() {
		if (regionField.getSelectedItem() != null) {
			address.setRegion(regionField.getSelectedItem().toString());
		} else {
			address.setRegion("");
		}
		if (rayonField.getSelectedItem() != null) {
			address.setRayon(rayonField.getSelectedItem().toString());
		} else {
			address.setRayon("");
		}
		if (cityField.getSelectedItem() != null) {
			address.setCity(cityField.getSelectedItem().toString());
		} else {
			address.setCity("");
		}
		if (villageField.getSelectedItem() != null) {
			address.setVillage(villageField.getSelectedItem().toString());
		} else {
			address.setVillage("");
		}

		// Limits are in characters; a postcode longer than 6, for example, is replaced in the
		// field by Utilities.truncate(text, 6) before being stored.
		truncateField(streetField, 50);
		address.setStreet(streetField.getText());
		truncateField(houseField, 16);
		address.setHouse(houseField.getText());
		truncateField(corpusField, 10);
		address.setCorpus(corpusField.getText());
		truncateField(apartField, 10);
		address.setApartment(apartField.getText());
		truncateField(postCodeField, 6);
		address.setPostCode(postCodeField.getText());

		truncateField(okatoField, 11);
		address.setOkato(okatoField.getText());
		truncateField(oktmoField, 11);
		address.setOktmo(oktmoField.getText());
		truncateField(addressField, 250);
		address.setAddress(addressField.getText());
	}

	private void truncateField(JTextComponent field, int l) {
		if (field.getText().length() > l) {
			field.setText(Utilities.truncate(field.getText(), l));
		}
	}

	/**
	 * apply runs first so the working copy holds the current widgets, including the old area text;
	 * the text the working copy then recomputes is written back into the area.
	 */
	private void updateAddress() {
		apply();
		address.updateAddress();
		addressField.setText(address.getAddress());
	}

}
