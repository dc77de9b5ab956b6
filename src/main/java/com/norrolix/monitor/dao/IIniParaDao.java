/*
 * Reads the parameter items through filter conditions and an order, and writes a new value, given
 * as text, to one item.
 */
package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.tool.model.IniItem;

/**
 * Server parameters (the dm.ini items).
 */
public interface IIniParaDao {

	List<IniItem> getDMIni(List<FilterCond> filterCondList, OrderByObject obj);

	void setParaValue(IniItem item, String newValue);
}
