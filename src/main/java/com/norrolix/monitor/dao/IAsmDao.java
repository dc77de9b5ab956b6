package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.AsmDisk;
import com.norrolix.monitor.model.AsmGroup;

/**
 * ASM disk groups, disks and files of a cluster database.
 */
public interface IAsmDao {

	/** The ASM attributes, or null when the server uses no ASM. */
	AsmAttr getAsmAttr();

	List<AsmDisk> getAsmDisks(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	/** Rows of column set 50. */
	List<SQLRow> getAsmFiles(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	List<AsmGroup> getAsmGroups(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}
