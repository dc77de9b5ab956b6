package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IAsmDao;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.AsmDisk;
import com.norrolix.monitor.model.AsmGroup;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.List;

/**
 * ASM facts of a shared-storage cluster from SYS.V$ASMATTR, V$ASMGROUP, V$ASMDISK and V$ASMFILE. The storage is
 * shared by the whole cluster, so the rows carry no site and the queries no MPP hint.
 */
@Service
public class AsmDao extends BaseDao implements IAsmDao {

	/** The one row of V$ASMATTR; a server that uses no ASM has none. */
	@Override
	public AsmAttr getAsmAttr() {
		String sql = "SELECT AU_SIZE, EXTENT_SIZE, LOCAL_CODE, LOCAL_LANG, USE_SHM FROM SYS.V$ASMATTR";
		return select(debug(sql), rs -> rs.next()
				? new AsmAttr(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5))
				: null);
	}

	/**
	 * Every disk, with its group id as text ("-1" for a disk in no group). The form's row filter and order belong to
	 * the file columns (set 50), so they don't apply here.
	 */
	@Override
	public List<AsmDisk> getAsmDisks(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		String sql = ViewQuery.select(pageSize, pageNum) + " GROUP_ID, DISK_NAME, DISK_PATH, SIZE, FREE_AUNO,"
				+ " CREATE_TIME, MODIFY_TIME FROM SYS.V$ASMDISK ORDER BY GROUP_ID, DISK_ID";
		return select(debug(sql), rs -> {
			List<AsmDisk> disks = new ArrayList<AsmDisk>();
			while (rs.next()) {
				disks.add(new AsmDisk(rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4), rs.getLong(5),
						rs.getString(6), rs.getString(7)));
			}
			return disks;
		});
	}

	/** Rows of column set 50; AsmForm selects the files of one group with a condition on column 6 (GROUP_ID). */
	@Override
	public List<SQLRow> getAsmFiles(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(50, "SYS.V$ASMFILE", "GROUP_ID, FILE_ID", filterCondList, obj, pageSize,
				pageNum, ""), null);
	}

	/** Every disk group, its id as text. The filter and order don't apply, as for the disks. */
	@Override
	public List<AsmGroup> getAsmGroups(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		String sql = ViewQuery.select(pageSize, pageNum) + " GROUP_ID, GROUP_NAME, TOTAL_SIZE, FREE_SIZE"
				+ " FROM SYS.V$ASMGROUP ORDER BY GROUP_ID";
		return select(debug(sql), rs -> {
			List<AsmGroup> groups = new ArrayList<AsmGroup>();
			while (rs.next()) {
				groups.add(new AsmGroup(rs.getString(1), rs.getString(2), rs.getLong(3), rs.getLong(4)));
			}
			return groups;
		});
	}
}
