package com.norrolix.tool.model;

/**
 * One server parameter (a dm.ini entry): its description from the catalogue and its values read
 * from the server.
 */
public class IniItem {

	public String name;
	/** Text describing the allowed values. */
	public String valueDef;
	public String desc;
	/**
	 * The cell editor for the value: 0, 1 and 7 plain text, 2 directory chooser, 3 file chooser,
	 * 4 choice 0/1, 5 choice 0-2, 6 choice 0-3, 8 choice 1/2, 9 choice 1/3, 10 choice 0/1/2/4/8.
	 */
	public int controlType;
	public String minValid;
	public String maxValid;
	/** The current value. */
	public String value;
	public String sys_value;
	public String file_value;
	public String default_value;
	public String mpp_chk;
	public String sync_flag;
	public String sync_level;
	/** Site (EP) number of the server the value belongs to. */
	public String siteId;

	private final int properties;
	private final String category;

	/**
	 * @param properties how a change takes effect: 0 in the file (static), 1 per session, 2 system
	 *            wide, 3 read only
	 */
	public IniItem(String name, String valueDef, String desc, int controlType, String minValid, String maxValid, String value,
			String file_value, int properties, String category) {
		this.name = name;
		this.valueDef = valueDef;
		this.desc = desc;
		this.controlType = controlType;
		this.minValid = minValid;
		this.maxValid = maxValid;
		this.value = value;
		this.file_value = file_value;
		this.properties = properties;
		this.category = category;
	}

	public int getProperties() {
		return properties;
	}

	public String getCategory() {
		return category;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
