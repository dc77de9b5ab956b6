/*
 * Builds the children of the system information group from localized names and session values.
 * Five nodes are added first in every case. The rest depend on getSession(): the instance mode,
 * the archive type, and two keys whose presence alone matters. Primary and standby modes each add
 * their own nodes, and the ASM and cluster configuration nodes come last.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.model.DbEvent;
import com.norrolix.monitor.model.Dblink;
import com.norrolix.monitor.model.DeadLock;
import com.norrolix.monitor.model.KeepBuf;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.PreReturn;
import com.norrolix.monitor.model.RapplyLogTask;
import com.norrolix.monitor.model.RapplySys;
import com.norrolix.monitor.model.RecoverStatus;
import com.norrolix.monitor.model.RuntimeErr;

public class SystemInfoMonitorNode extends MonitorTreeNode {

	
	public SystemInfoMonitorNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	protected void doLoadChildren() {
		addChild(new RuntimeErrNode(this,new RuntimeErr(Messages.getMessage("node.monitor.system.runtimeerr.name"))));
		addChild(new DeadLockNode(this,new DeadLock(Messages.getMessage("node.monitor.system.deaklock.name"))));
		addChild(new PreReturnNode(this,new PreReturn(Messages.getMessage("node.monitor.system.prereturn.name"))));
		addChild(new DblinkNode(this,new Dblink(Messages.getMessage("node.monitor.dblink.name"))));
		addChild(new DbEventNode(this,new DbEvent(Messages.getMessage("node.monitor.dbevent.name"))));
		
		
		//按实例模式与归档类型显示主备相关节点
		String instanceMode = null;
		if (getSession().get("instance_mode") != null) {
			instanceMode = (String) getSession().get("instance_mode");
		}
		// With no instance mode only the five fixed children appear, and the ASM and cluster
		// checks further down are skipped as well.
		if(StringUtil.isEmpty(instanceMode)) {
			return;
		}
		// The mode is trimmed and compared ignoring case, while the archive type below is compared
		// exactly.
		if (instanceMode.trim().equalsIgnoreCase(Constant.INSTANCE_MODE_PRIMARY)) {
			String archType = null;
			if (getSession().get("arch_type_except_async") != null) {
				archType = (String) getSession().get("arch_type_except_async");
			}
			if(StringUtil.isNotEmpty(archType)) {
				// Only these two archive types add the recovery status node; any other or empty
				// archive type adds nothing for primary mode.
				if (archType.equals(Constant.ARCH_TYPE_MARCH) || archType.equals(Constant.ARCH_TYPE_REALTIME)) {
					addChild(new RecoverStatusNode(this,new RecoverStatus(Messages.getMessage("node.monitor.recoverStatus.name"))));
				}
			}
		}
		
		// Standby adds the keep buffer node only for the same two archive types, but adds both
		// Rapply nodes whatever the archive type.
		if (instanceMode.trim().equalsIgnoreCase(Constant.INSTANCE_MODE_STANDBY)) {
	
			String archType = null;
			if (getSession().get("arch_type_except_async") != null) {
				archType = (String) getSession().get("arch_type_except_async");
			}
			if(StringUtil.isNotEmpty(archType)) {
				if (archType.equals(Constant.ARCH_TYPE_MARCH) || archType.equals(Constant.ARCH_TYPE_REALTIME)) {
					addChild(new KeepBufNode(this,new KeepBuf(Messages.getMessage("node.monitor.keepBuf.name"))));
				}
			}
		
			addChild(new RapplySysNode(this,new RapplySys(Messages.getMessage("node.monitor.rapplySys.name"))));		
			addChild(new RapplyLogTaskNode(this,new RapplyLogTask(Messages.getMessage("node.monitor.rapplyLogTask.name"))));
		}
		
		//ASM磁盘组, 共享存储下可以显示
		if(getSession().get("dmrac_use_asm")!=null) {
			// Added whenever dmrac_use_asm holds any non-null value, whose content is never read;
			// the node's name is the fixed text ASM rather than a localized message.
			addChild(new AsmNode(this,new MonitorObject("ASM")));
		}
		
		//dmrac集群配置信息
		if(getSession().get("dmrac_dcr_cfg")!=null){
			// Like the ASM node, only the presence of dmrac_dcr_cfg in the session decides this.
			addChild(new DcrCfgNode(this,new MonitorObject(Messages.getMessage("monitor.node.dcrCfg"))));			
		}
		
		
	}
	
}
