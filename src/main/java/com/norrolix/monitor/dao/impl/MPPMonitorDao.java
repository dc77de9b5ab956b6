package com.norrolix.monitor.dao.impl;

import com.norrolix.common.service.Service;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sites of an MPP system from SYS.V$MPP_SITES (empty on a single server), the mails between them
 * (SYS.V$MPP_MAILS) and the rows of a table on each site (SF_GET_SITE_TABLE_ROWS).
 */
@Service
public class MPPMonitorDao extends BaseDao implements IMPPMonitorDao {

	/** The hosts in the order of their first site, each with its sites; a host is known by its address. */
	@Override
	public List<MPPHost> getMppHosts() {
		Map<String, MPPHost> hosts = new LinkedHashMap<String, MPPHost>();
		for (MPPSite site : getSites()) {
			hosts.computeIfAbsent(site.getIp(), MPPHost::new).getMppSites().add(site);
		}
		return new ArrayList<MPPHost>(hosts.values());
	}

	/**
	 * Sets each counter whose category is a site id to the table's row count on that site; the others keep their
	 * value. Returns the same list.
	 */
	@Override
	public List<Counter> getRecordCountBySite(Table table, List<Counter> counters) {
		String sql = debug("SELECT SITE_ID, SF_GET_SITE_TABLE_ROWS(SITE_ID, ?, ?) FROM SYS.V$MPP_SITES");
		Map<String, Long> rows = select(sql, new Object[] { table.getSchema().getName(), table.getName() }, rs -> {
			Map<String, Long> counts = new HashMap<String, Long>();
			while (rs.next()) {
				counts.put(rs.getString(1), rs.getLong(2));
			}
			return counts;
		});
		for (Counter counter : counters) {
			Long count = rows.get(counter.getCategory());
			if (count != null) {
				counter.setValue(count);
			}
		}
		return counters;
	}

	/** Per site, in site order: the mails it has sent to each other site (by name) since the server started. */
	@Override
	public List<MPPSiteInfo> getSiteInfo() {
		String sql = "SELECT S.NAME, D.NAME, M.N_MAIL FROM SYS.V$MPP_MAILS M"
				+ " JOIN SYS.V$MPP_SITES S ON S.SITE_ID = M.FROM_SITE JOIN SYS.V$MPP_SITES D ON D.SITE_ID = M.TO_SITE"
				+ " ORDER BY M.FROM_SITE, M.TO_SITE";
		return select(debug(sql), rs -> {
			List<MPPSiteInfo> infos = new ArrayList<MPPSiteInfo>();
			MPPSiteInfo info = null;
			while (rs.next()) {
				if (info == null || !info.getSiteName().equals(rs.getString(1))) {
					info = new MPPSiteInfo(rs.getString(1));
					infos.add(info);
				}
				info.getMailMap().put(rs.getString(2), rs.getLong(3));
			}
			return infos;
		});
	}

	@Override
	public HashMap<String, String> getSiteState() {
		String sql = "SELECT NAME, STATE FROM SYS.V$MPP_SITES";
		return select(debug(sql), rs -> {
			HashMap<String, String> states = new HashMap<String, String>();
			while (rs.next()) {
				states.put(rs.getString(1), rs.getString(2));
			}
			return states;
		});
	}

	/** The sites by site number, with their state; empty on a single server. */
	@Override
	public List<MPPSite> getSites() {
		String sql = "SELECT SITE_ID, NAME, HOST, PORT, MAL_PORT, STATE FROM SYS.V$MPP_SITES ORDER BY SITE_ID";
		return select(debug(sql), rs -> {
			List<MPPSite> sites = new ArrayList<MPPSite>();
			while (rs.next()) {
				MPPSite site = new MPPSite(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5));
				site.setState(rs.getString(6));
				sites.add(site);
			}
			return sites;
		});
	}
}
