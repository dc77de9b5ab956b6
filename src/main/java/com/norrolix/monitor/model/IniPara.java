package com.norrolix.monitor.model;

/**
 * Node object of the INI parameter editor.
 */
public class IniPara extends MonitorObject {

	public IniPara(String name) {
		super(name);
	}
}
