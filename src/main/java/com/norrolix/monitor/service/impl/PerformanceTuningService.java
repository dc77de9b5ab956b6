package com.norrolix.monitor.service.impl;

import java.util.ArrayList;
import java.util.List;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.monitor.dao.IIniParaDao;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.SysInfo;
import com.norrolix.monitor.service.IPerformanceTuningService;
import com.norrolix.tool.model.IniItem;

/**
 * The figures of the memory and thread wizards, from the host facts and the parameters of the connected server.
 */
@Service
public class PerformanceTuningService implements IPerformanceTuningService {

	private final IPerformanceTuningDao performanceTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);

	private final IIniParaDao iniParaDao = DaoFactory.getDao(IIniParaDao.class);

	/** Two rows (name, total MB, free MB): the host's physical memory and its virtual memory. */
	@Override
	public SQLRow[] getSysInfo() {
		SysInfo sysInfo = performanceTuningDao.getSysInfo(null);
		return new SQLRow[] {
				new SQLRow(new Object[] { Messages.getMessage("performancetuning.sysinfo.physical"),
						Math.round(sysInfo.getTotal_phy_size()), Math.round(sysInfo.getFree_phy_size()) }),
				new SQLRow(new Object[] { Messages.getMessage("performancetuning.sysinfo.virtual"),
						Math.round(sysInfo.getTotal_vir_size()), Math.round(sysInfo.getFree_vir_size()) }) };
	}

	/**
	 * Rows (name, running value, recommended value) of WORKER_THREADS, recommended as many as the host has
	 * processors, and WORK_THRD_STACK_SIZE, recommended not below the server's default.
	 */
	@Override
	public List<SQLRow> getThreadPara() {
		List<SQLRow> rows = new ArrayList<SQLRow>();
		IniItem threads = iniItem("WORKER_THREADS");
		rows.add(new SQLRow(new Object[] { threads.name, threads.value, performanceTuningDao.getSysInfo(null).getN_cpu() }));
		IniItem stack = iniItem("WORK_THRD_STACK_SIZE");
		rows.add(new SQLRow(new Object[] { stack.name, stack.value,
				Math.max(Integer.parseInt(stack.value), Integer.parseInt(stack.default_value)) }));
		return rows;
	}

	/** The parameter of that name (the name filter finds every parameter containing it). */
	private IniItem iniItem(String name) {
		for (IniItem item : iniParaDao.getDMIni(List.of(new FilterCond(1, 4, name)), null)) {
			if (item.name.equalsIgnoreCase(name)) {
				return item;
			}
		}
		throw new IllegalStateException("Invalid parameter name: " + name);
	}
}
