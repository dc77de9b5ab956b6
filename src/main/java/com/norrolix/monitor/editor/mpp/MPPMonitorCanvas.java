/*
 * Draws a scrollable diagram of mail sites on an offscreen image and animates site moves and
 * mail-flow dashes on that image. The constructor lays the sites out on a circle with the first
 * site at the top. It builds a tree with a hidden root at the circle's centre, sizes and paints
 * the image, then wires scroll, resize, hover and paint listeners that show the image at a shared
 * scroll origin. changeSourceSite slides the chosen site to the centre and the previous one back
 * to its place on the circle; drawDynamicLine moves short colored dashes from one site toward each
 * destination. Both run their frame loops and sleeps on the calling thread and push each drawing
 * step to the display thread with syncExec, queueing a repaint after every step.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

class MPPMonitorCanvas extends Canvas{
	/**背景图片*/
	private Image mppImage;
	/**画布宽度*/
	private int imageWidth;
	/**画布高度*/
	private int imageHeight;
	/**站点列表*/
	private List<MPPSite> siteList;
	/**根节点*/
	private MPPSiteTreeNode rootNode;
	/**站点节点-即根节点的子节点*/
	private MPPSiteTreeNode[] siteNodes;
	
	/**最小L对应的图片长度*/
	private int MIN_L_SIZE = 100;
	/**水平及垂直方向空白区域大小*/
	private final int HV_MARGIN = 30;
	/**默认扩充半径*/
	private final int EXT_R_SIZE = 50;
	/**默认箭头大小*/
	private final int EXT_ARRAW_SIZE = 5;
	/**默认邮件量级*/
	private final int EXT_MAIL_SIZE = 30;
	
	/**首站点坐标及半径*/
	private int[] x0y0r = null;
	
	/**图片刷新间隔 ms*/
	private final int IMAGE_REFRESH_INTERVAL = 50;
	/**图片刷新频率*/
	private int refreshTimes = 1000/IMAGE_REFRESH_INTERVAL;
	
	//系统颜色由Display管理，无需在dispose时释放
	/**白*/
	public Color COLOR_WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	/**黑*/
	public Color COLOR_BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	/**红*/
	public Color COLOR_RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	/**绿*/
	public Color COLOR_GREEN = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	/**蓝*/
	public Color COLOR_BLUE =  Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
	
	/**
	 * 构造方法
	 * @param parent
	 * @param siteList 站点列表
	 */
	public MPPMonitorCanvas(Composite parent, List<MPPSite> siteList){
		// DOUBLE_BUFFERED keeps the frequent animation repaints from flickering, and
		// NO_REDRAW_RESIZE stops a resize from repainting the whole client area, which is why the
		// resize listener calls redraw itself. The scroll styles make getHorizontalBar and
		// getVerticalBar return the bars used in init.
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE | SWT.H_SCROLL | SWT.V_SCROLL);
		this.siteList = siteList;
		// init must run after siteList is assigned because it reads the list to lay out every
		// node.
		init();
	}
	
	/**
	 * 初始化画布，画出站点图
	 */
	private void init(){
		// A null or empty list skips all layout, image and listener setup, so x0y0r, rootNode,
		// siteNodes and mppImage stay null and only the message paint listener is added.
		if (siteList != null && siteList.size() != 0){
			// Example: 4 sites give radius 200, so x0y0r is {230, 30, 200}, with the circle's top
			// point at (230, 30) and its centre at (230, 230).
			x0y0r = getX0Y0R(siteList.size());
			initTreeNode(x0y0r[0], x0y0r[1], x0y0r[2]);
			int[] maxXY = new int[2];
			// maxXY starts at {0, 0} and is raised to the largest node x and y in the tree, root
			// included.
			getTreeMaxXY(rootNode, maxXY);
			// Node coordinates are top-left corners, so the root node's width and height plus the
			// margin are added to leave room at the far edge.
			imageWidth = maxXY[0] + rootNode.width + HV_MARGIN;
			imageHeight = maxXY[1] + rootNode.height + HV_MARGIN;
			mppImage = new Image(getDisplay(), imageWidth, imageHeight);
			GC gc = new GC(mppImage);
			// The full diagram is drawn into the image once here; later animation steps change
			// this same image in place, and the paint listener only copies it to the screen.
			paint(gc);
			gc.dispose();
			addListener(SWT.Dispose, new Listener(){
				@Override
				public void handleEvent(Event e){
					if (mppImage != null && !mppImage.isDisposed()){
						mppImage.dispose();
					}
				}
			});
			this.setBackground(COLOR_WHITE);
			// origin holds the negated scroll offsets in pixels. The scroll, resize, hover and
			// paint listeners all share it: the image is drawn at origin, and mouse positions are
			// shifted by its negation.
			final Point origin = new Point(0, 0);
			final ScrollBar hBar = getHorizontalBar();
			hBar.addListener (SWT.Selection, new Listener () {
				@Override
				public void handleEvent (Event e) {
					int hSelection = hBar.getSelection ();
					// destX is how far the already drawn pixels must move. Going from selection 40
					// to 60 with origin.x at -40 gives -60 - (-40) = -20, a shift of 20 pixels
					// left, and origin.x becomes -60.
					int destX = -hSelection - origin.x;
					// scroll copies the existing pixels so only the exposed strip needs painting;
					// false leaves child controls where they are.
					scroll (destX, 0, 0, 0, imageWidth, imageHeight, false);
					origin.x = -hSelection;
				}
			});
			
			final ScrollBar vBar = getVerticalBar();
			vBar.addListener (SWT.Selection, new Listener (){
				@Override
				public void handleEvent (Event e) {
					int vSelection = vBar.getSelection ();
					// Same delta computation as for the horizontal bar, along y.
					int destY = -vSelection - origin.y;
					scroll (0, destY, 0, 0, imageWidth, imageHeight, false);
					origin.y = -vSelection;
				}
			});
			
			addListener (SWT.Resize, new Listener () {
				@Override
				public void handleEvent (Event e) {
					// Bar ranges and the origin depend on the client size, so they are recomputed
					// on every resize.
					resizeCanvas(hBar, vBar, origin);
				}
			});
			
			addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					// The canvas takes keyboard focus as soon as the pointer enters it, without
					// needing a click.
					setFocus();
				}			
			});

			
			this.addListener(SWT.MouseHover, new Listener(){
				@Override
				public void handleEvent(Event event) {
					// Event coordinates are relative to the visible area, and subtracting origin
					// turns them into image coordinates; a hover at x = 10 with origin.x = -100
					// tests image x = 110.
					showToolTip(rootNode, -origin.x + event.x, -origin.y + event.y);
				}
			});
			
			addPaintListener (new PaintListener () {
				public void paintControl (PaintEvent e) {
					GC gc = e.gc;
					Rectangle client = MPPMonitorCanvas.this.getClientArea ();
					// Without an image, only the client area is cleared with the background.
					if (mppImage == null) {
						gc.fillRectangle (client);
						return;
					}
					gc.drawImage (mppImage, origin.x, origin.y);
					Rectangle rect = mppImage.getBounds ();
					// Client areas beyond the image's width or height are filled with the
					// background, set to white above, so old pixels do not stay visible after a
					// resize.
					int marginWidth = client.width - rect.width;
					if (marginWidth > 0) {
						gc.fillRectangle (rect.width, 0, marginWidth, client.height);
					}
					int marginHeight = client.height - rect.height;
					if (marginHeight > 0) {
						gc.fillRectangle (0, rect.height, client.width, marginHeight);
					}
				}
			});

			// redraw queues a paint, and resizeCanvas sets up the bars for the client size the
			// control has now; the resize listener repeats this later.
			this.redraw();
			resizeCanvas(hBar, vBar, origin);

		}else{
			// With no sites, no image is created. The message is drawn by a paint listener,
			// straight onto the control.
			addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e){
					e.gc.setForeground(COLOR_WHITE);
					// The text comes from the "error.nosite" message key and is drawn at the
					// control's top-left corner.
					e.gc.drawText(Messages.getMessage("error.nosite"), 0, 0);
				}
			});
		}	
	}
	
	/**
	 * 重绘画布尺寸大小
	 * @param hBar 水平滚动条
	 * @param vBar 垂直滚动条
	 * @param origin 原点位置
	 */
	private void resizeCanvas(ScrollBar hBar, ScrollBar vBar, Point origin){
		Rectangle client = getClientArea ();
		hBar.setMaximum (imageWidth);
		vBar.setMaximum (imageHeight);
		// When the client is at least as large as the image, the thumb equals the maximum and the
		// bar cannot move.
		hBar.setThumb (Math.min (imageWidth, client.width));
		vBar.setThumb (Math.min (imageHeight, client.height));
		// hPage and vPage are the largest useful selections; they are zero or negative when the
		// whole image fits.
		int hPage = imageWidth - client.width;
		int vPage = imageHeight - client.height;
		int hSelection = hBar.getSelection ();
		int vSelection = vBar.getSelection ();
		// origin changes only when the selection is at or past the page limit. With an image 800
		// wide and a client 1000 wide, hPage is -200, so the selection is treated as 0 and
		// origin.x becomes 0, pinning the image to the left edge.
		if (hSelection >= hPage) {
			if (hPage <= 0) hSelection = 0;
			origin.x = -hSelection;
		}
		if (vSelection >= vPage) {
			if (vPage <= 0) vSelection = 0;
			origin.y = -vSelection;
		}
		// Repaints everything, because the origin may have jumped.
		redraw ();
	}
	
	/**
	 * 获取树状结构中的最大X，Y坐标值
	 * @param node
	 * @param maxXY
	 */
	private void getTreeMaxXY(MPPSiteTreeNode node, int[] maxXY){
		// A null node ends the recursion; children are cast to MPPSiteTreeNode, so the tree must
		// hold only that type.
		if (node != null){
			if (node.x > maxXY[0]){
				maxXY[0] = node.x;
			}
			if (node.y > maxXY[1]){
				maxXY[1] = node.y;
			}
			for (ITreeNode childNode : node.getChildren()){
				getTreeMaxXY((MPPSiteTreeNode)childNode, maxXY);
			}
		}
	}
	
	 
	/**
	 * 画出节点
	 * @param gc
	 */
	private void paint(GC gc){
		// Labels drawn with this GC, and anything else it draws, use black.
		gc.setForeground(COLOR_BLACK);
		drawTree(rootNode, gc);
	}
	
	/**
	 * 当鼠标放在对应图标上时，显示MPP站点信息，包括
	 * 1. 站点名称
	 * 2. 站点地址
	 * 3. 邮件服务端口号
	 * 4. 站点状态
	 * @param currentNode
	 * @param x
	 * @param y
	 */
	private void showToolTip(MPPSiteTreeNode currentNode, int x, int y){
		// The hidden root is never matched, only searched through.
		if (currentNode.getParent() != null){
			int node_x = currentNode.x;
			int node_y = currentNode.y;
			int node_width = currentNode.width;
			int node_height = currentNode.height;
			
			// The bounds are inclusive on all four sides, so a point on an icon's edge also
			// matches.
			if (x >= node_x && x <= node_x+node_width 
					&& y >= node_y && y <= node_y + node_height){
				MPPSite site = currentNode.getSite();
				String hint = "";
				String name = StringUtil.trimToEmpty(site.getName());
				String host = StringUtil.trimToEmpty(site.getIp());
				String malPort = StringUtil.trimToEmpty(String.valueOf(site.getMal_port()));
				// A site counts as active only when its state equals "OK"; any other value shows
				// the stopped text.
				boolean active = StringUtil.equals(site.getState(), "OK");
				// hint starts empty, so this first test always takes the else branch. Each later
				// line is appended after a CRLF only when earlier text exists, which gives name,
				// host, mail port and status in that order.
				if (StringUtil.isNotEmpty(hint)){
					hint += "\r\n" + Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.sitename", name);
				}else{
					hint = Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.sitename", name);
				}
				if (StringUtil.isNotEmpty(hint)){
					hint += "\r\n" + Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.host", host);
				}else{
					hint = Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.host", host);
				}
				if (StringUtil.isNotEmpty(hint)){
					hint += "\r\n" + Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.mail", malPort);
				}else{
					hint = Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.mail", malPort);
				}
				if (StringUtil.isNotEmpty(hint)){
					hint += "\r\n" + Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status")
					+ (active?Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status.active")
					: Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status.stop"));
				}else{
					hint = Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status")
					+ (active?Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status.active")
					: Messages.getMessage("editor.mppmonitor.item.msgdistribute.site.tip.status.stop"));
				}
				// If the trimmed text is empty, the tooltip already set stays in place.
				hint = hint.trim();
				if (!StringUtil.isEmpty(hint)){
					this.setToolTipText(hint);					
				}
				// Returning here skips the matched node's children, but the caller's loop still
				// goes on to the matched node's siblings.
				return;
			}
		}
		// Children are searched depth first in order, and a later match overwrites the tooltip set
		// by an earlier one.
		for (ITreeNode childNode : currentNode.getChildren()){
			showToolTip((MPPSiteTreeNode)childNode, x, y);
		}
		return;
	}
	
	/**
	 * 画树状节点
	 * @param node
	 * @param gc
	 */
	private void drawTree(MPPSiteTreeNode node, GC gc){
		if (node != null){
			// The root has no parent and stands for the circle's centre, so it is never drawn;
			// only its children appear.
			if (node.getParent() != null){
				gc.drawImage(node.getIcon(), node.x, node.y);
				// nodeNameBounds holds absolute image coordinates, and it is shifted together with
				// x and y whenever a node moves.
				gc.drawString(node.getName(), node.nodeNameBounds.x, node.nodeNameBounds.y);
			}
			for (ITreeNode childNode : node.getChildren()){
				drawTree((MPPSiteTreeNode)childNode, gc);
			}
		}
	}
	
	/**当前选中的源站点名称*/
	private String orgSrcSite = null;
	/**
	 * 改变划分中心-即改变源地址-新源图标与原源图标平滑移动
	 * @param newSrcSite
	 */
	public void changeSourceSite(String newSrcSite){
		// Names are compared ignoring case, so asking for the current source again does nothing.
		// On the first call orgSrcSite is null, so only the new node moves.
		if (!StringUtil.equalsIgnoreCase(newSrcSite, orgSrcSite)){
			MPPSiteTreeNode orgSrcNode = null;
			MPPSiteTreeNode newSrcNode = null;
			int[] curXYXY = null;
			int[] orgXYXY = null;
			int[] orgSrcOrgXY = null;
			int[] newSrcOrgXY = null;
			
			//分组1-画新的源地址站点
			newSrcNode = getSiteNode(newSrcSite);
			// The start position is kept because each frame's position is computed afresh from it,
			// not from where the node was last drawn.
			newSrcOrgXY = new int[2];
			newSrcOrgXY[0] = newSrcNode.x;
			newSrcOrgXY[1] = newSrcNode.y;
			
			//分组2-画旧地址站点
			if (orgSrcSite != null){
				orgSrcNode = getSiteNode(orgSrcSite);
				orgSrcOrgXY = new int[2];
				orgSrcOrgXY[0] = orgSrcNode.x;
				orgSrcOrgXY[1] = orgSrcNode.y;
			}
			
			//画移动的过程-分3步
			//第一步，擦除原始节点（以白色底色填充原有图标位置）
			//第二步，更改坐标，画出新的节点
			//第三步，刷新显示画布 
			for (int i=1; i <= refreshTimes; i++){
				if (i != 1){
					//画源结点 
					//1 恢复上一个节点
					newSrcNode.nodeNameBounds.x -= newSrcNode.x;
					newSrcNode.nodeNameBounds.y -= newSrcNode.y;
					// The target is the circle's centre (x0, y0 + r), where the hidden root sits.
					// Using i - 1 recomputes last frame's position so that spot can be covered.
					orgXYXY = getXYXY(newSrcOrgXY[0], newSrcOrgXY[1], x0y0r[0], x0y0r[1]+x0y0r[2], i-1, 0, false);
					newSrcNode.x = orgXYXY[0];
					newSrcNode.y = orgXYXY[1];				
					newSrcNode.nodeNameBounds.x += newSrcNode.x;
					newSrcNode.nodeNameBounds.y += newSrcNode.y;
					// With cover set to true, the previous frame's icon and label are painted over
					// before the node is drawn at step i.
					drawNode(newSrcNode, true);
					
					//2 画现在节点
					newSrcNode.nodeNameBounds.x -= newSrcNode.x;
					newSrcNode.nodeNameBounds.y -= newSrcNode.y;
					curXYXY = getXYXY(newSrcOrgXY[0], newSrcOrgXY[1], x0y0r[0], x0y0r[1]+x0y0r[2], i, 0, false);
					newSrcNode.x = curXYXY[0];
					newSrcNode.y = curXYXY[1];				
					newSrcNode.nodeNameBounds.x += newSrcNode.x;
					newSrcNode.nodeNameBounds.y += newSrcNode.y;
					drawNode(newSrcNode, false);
				}else{
					//擦除最初的点并画出第一步位置
					drawNode(newSrcNode, true);
					newSrcNode.nodeNameBounds.x -= newSrcNode.x;
					newSrcNode.nodeNameBounds.y -= newSrcNode.y;
					curXYXY = getXYXY(newSrcOrgXY[0], newSrcOrgXY[1], x0y0r[0], x0y0r[1]+x0y0r[2], i, 0, false);
					newSrcNode.x = curXYXY[0];
					newSrcNode.y = curXYXY[1];				
					newSrcNode.nodeNameBounds.x += newSrcNode.x;
					newSrcNode.nodeNameBounds.y += newSrcNode.y;
					drawNode(newSrcNode, false);						
				}
				
				//画旧的源站点，移回其原始位置
				if (orgSrcSite != null){
					// The old source's target is its own place on the circle, found from its index
					// in siteList.
					int[] orgXY = getXY(x0y0r[0], x0y0r[1], x0y0r[2], orgSrcSite);
					
					if (i != 1){
						//1 恢复上一个节点
						orgSrcNode.nodeNameBounds.x -= orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y -= orgSrcNode.y;
						// The same erase-then-draw pair as for the new source, moving from the
						// centre toward orgXY.
						orgXYXY = getXYXY(orgSrcOrgXY[0], orgSrcOrgXY[1], orgXY[0], orgXY[1], i-1, 0, false);
						orgSrcNode.x = orgXYXY[0];
						orgSrcNode.y = orgXYXY[1];				
						orgSrcNode.nodeNameBounds.x += orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y += orgSrcNode.y;
						drawNode(orgSrcNode, true);
						
						//2 画现在节点
						orgSrcNode.nodeNameBounds.x -= orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y -= orgSrcNode.y;
						curXYXY = getXYXY(orgSrcOrgXY[0], orgSrcOrgXY[1], orgXY[0], orgXY[1], i, 0, false);
						orgSrcNode.x = curXYXY[0];
						orgSrcNode.y = curXYXY[1];				
						orgSrcNode.nodeNameBounds.x += orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y += orgSrcNode.y;
						drawNode(orgSrcNode, false);						
					}else{
						//擦除最初的点并画出第一步位置
						drawNode(orgSrcNode, true);
						orgSrcNode.nodeNameBounds.x -= orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y -= orgSrcNode.y;
						curXYXY = getXYXY(orgSrcOrgXY[0], orgSrcOrgXY[1], orgXY[0], orgXY[1], i, 0, false);
						orgSrcNode.x = curXYXY[0];
						orgSrcNode.y = curXYXY[1];				
						orgSrcNode.nodeNameBounds.x += orgSrcNode.x;
						orgSrcNode.nodeNameBounds.y += orgSrcNode.y;
						drawNode(orgSrcNode, false);						
					}					
				}
				try{
					// The sleep runs on the caller's thread, so the animation blocks the caller
					// for about a second. On interrupt the flag is restored, which makes each
					// later sleep in this loop throw at once, so the remaining frames run without
					// pauses.
					Thread.sleep(IMAGE_REFRESH_INTERVAL);
				} catch (InterruptedException e){
					Thread.currentThread().interrupt();
				}
			}

			// The name is recorded only after the loop, so the next call knows which node now sits
			// at the centre.
			orgSrcSite = newSrcSite;
		}
	}
	
	/**
	 *  image 	绘图
	 *  redraw  刷新显示
	 * @param siteNode
	 * @param cover 是否以白色覆盖节点图标
	 */
	private void drawNode(final MPPSiteTreeNode siteNode, final boolean cover){
		// Null nodes and the parentless root are ignored.
		if (siteNode != null){
			if (siteNode.getParent() != null){
				(Display.getDefault()).syncExec(new Runnable(){
					@Override
					public void run() {
						// Any exception while drawing is caught and discarded.
						try{
							GC imageGC = new GC(mppImage);
							// With cover set, the icon's rectangle is filled and the name is drawn
							// in white at its label position, hiding the previous frame; otherwise
							// the icon and name are drawn normally.
							if (cover){
								imageGC.setForeground(COLOR_WHITE);
								imageGC.fillRectangle(siteNode.x, siteNode.y, siteNode.width, siteNode.height);
								imageGC.drawString(siteNode.getName(), siteNode.nodeNameBounds.x, siteNode.nodeNameBounds.y);
							}else{
								imageGC.drawImage(siteNode.getIcon(), siteNode.x, siteNode.y);
								imageGC.drawString(siteNode.getName(), siteNode.nodeNameBounds.x, siteNode.nodeNameBounds.y);
							}
							imageGC.dispose();
							// redraw only queues a repaint; the screen catches up when the display
							// thread next paints.
							MPPMonitorCanvas.this.redraw();
						}
						catch(Exception ex){
							
						}
					}
				});
			}	
		}
	}
	
	
	
	
	/**
	 * 根据名称寻找对应节点--若不存在则返回null
	 * @param siteName
	 * @return
	 */
	private MPPSiteTreeNode getSiteNode(String siteName){
		MPPSiteTreeNode siteNode = null;
		// The scan is linear and ignores case; with duplicate names the first node in array order
		// wins, and an unknown name yields null.
		for (MPPSiteTreeNode node : siteNodes){
			if (StringUtil.equalsIgnoreCase(node.getName(), siteName)){
				siteNode = node;
				break;
			}
		}
		return siteNode;
	}
	
	
	
	/**
	 * 画出动态连线-
	 * @param siteInfo	目前点
	 */
	public void drawDynamicLine(MPPSiteInfo freqSiteInfo, final MPPSiteInfo siteInfo){
		// freqSiteInfo supplies the source site and, through its mail map, the destinations and
		// dash lengths; siteInfo's mail map supplies the volumes that pick the colors.
		if (freqSiteInfo != null && siteInfo != null){
			MPPSiteTreeNode srcNode = null;
			MPPSiteTreeNode descNode = null;
			long vol = 0;
			int[] orgXYXY = null;
			int[] curXYXY = null;
			// 每次画的时间不能小于间隔时间
			boolean calUseTime = true;
			long startTime = 0;
			long useTime = 0;
			final HashMap<String,Long> mailMap = siteInfo.getMailMap();
			final HashMap<String,Long> freqMailMap = freqSiteInfo.getMailMap();
			Set<String> keySet = freqMailMap.keySet();
			srcNode = getSiteNode(freqSiteInfo.getSiteName());
			long freqVol = 0;
			
			//以图片为单位进行转屏
			for (int i = 1; i <= refreshTimes+1; i++){
				if (calUseTime){
					startTime = System.currentTimeMillis();
				}
				for (String descName : keySet){
					freqVol = freqMailMap.get(descName);
					// Destinations with a zero or negative count in freqMailMap get no dash.
					if (freqVol > 0){
						vol = mailMap.get(descName);
						descNode = getSiteNode(descName);
						
						if(i != refreshTimes+1){	//前refreshTimes个图片	
							// From the second pass on, last pass's dash is redrawn with the
							// negated volume; for a positive volume getColor turns that into
							// white, erasing the dash before the new one is drawn.
							if (i != 1 && srcNode != null && descNode != null){
								//画原图标-四点
								orgXYXY = getXYXY(srcNode, descNode, i-1, freqVol);
								drawArraw(mailMap, srcNode, descNode, orgXYXY[0], orgXYXY[1], orgXYXY[2], orgXYXY[3], -vol);
							}						
							//画现图标-四点
							if (srcNode != null && descNode != null){
								// The dash starts i steps along the centre-to-centre line and
								// reaches a few pixels further, its length set by freqVol.
								curXYXY = getXYXY(srcNode, descNode, i, freqVol);
								drawArraw(mailMap, srcNode, descNode, curXYXY[0], curXYXY[1], curXYXY[2], curXYXY[3], vol);
							}
						}else{	//最后一个图片,将上一次所画的线置为白色
							if(srcNode != null && descNode != null){
								// Pass 21 recomputes the position from pass 20 and only erases
								// that dash.
								orgXYXY = getXYXY(srcNode, descNode, i-1, freqVol);
								drawArraw(mailMap, srcNode, descNode, orgXYXY[0], orgXYXY[1], orgXYXY[2], orgXYXY[3], -vol);
							}
						}
						orgXYXY = curXYXY;
					}
				}
				//只在第一个图片时计算绘图耗时
				if (calUseTime){
					useTime = System.currentTimeMillis()-startTime;
					calUseTime = false;
				}
				try{
					if (useTime < IMAGE_REFRESH_INTERVAL){
						Thread.sleep(IMAGE_REFRESH_INTERVAL-useTime);			
					}
				} catch (InterruptedException e){
					// An interrupt ends the animation at once, leaving the current dashes on the
					// image and skipping the node restore below.
					return;
				}
			}
			
			// Restores every site's label and icon.
			reDrawNode(rootNode);
		}
	}
	
	
	/**
	 * 画出箭头线-(x1,y1)为起点,(x2,y2)为终点;线段落在源节点或目标节点内时不画
	 * @param mailMap 邮件流量列表
	 * @param srcNode 源节点
	 * @param descNode 目标节点
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param vol 流量大小,不大于0时以白色擦除
	 */
	private void drawArraw(final HashMap<String,Long> mailMap, final MPPSiteTreeNode srcNode, final MPPSiteTreeNode descNode,
			final int x1, final int y1, final int x2, final int y2, final long vol){
		//起点在源节点内则不画该线
		if (between(x1, srcNode.x, srcNode.x + srcNode.width, false) && between(y1, srcNode.y, srcNode.y + srcNode.height, false)){
			return;
		}
		else if ((between(x2, descNode.x, descNode.x + descNode.width, false) && between(y2, descNode.y, descNode.y + descNode.height, false))
				||(between(x1, descNode.x, descNode.x + descNode.width, false) && between(y1, descNode.y, descNode.y + descNode.height, false))){
			return;
		}else{
			// The color is chosen before syncExec, so the display thread only draws.
			final Color color = getColor(mailMap, vol);
			(Display.getDefault()).syncExec(new Runnable(){
				@Override
				public void run() {
					try{
						GC imageGC = new GC(mppImage);
						// Erasing redraws the same segment in white with the same 5-pixel width
						// and round caps, so it covers the colored dash exactly.
						imageGC.setLineCap(SWT.CAP_ROUND);
						imageGC.setLineWidth(EXT_ARRAW_SIZE);
						imageGC.setForeground(color);
						imageGC.drawLine(x1, y1, x2, y2);
						imageGC.dispose();
						MPPMonitorCanvas.this.redraw();
					}
					catch(Exception e){
					}
				}
			});
		}
	}
	
	/**
	 * 重画节点
	 * @param node
	 */
	private void reDrawNode(final MPPSiteTreeNode node){
		// Walks the whole tree; the root is skipped but every child is redrawn.
		if (node != null){
			if (node.getParent() != null){
				(Display.getDefault()).syncExec(new Runnable(){
					@Override
					public void run() {
						try{
							// Nothing is covered first, so the icon and name are painted over any
							// dashes that crossed them.
							GC imageGC = new GC(mppImage);
							imageGC.drawImage(node.getIcon(), node.x, node.y);
							imageGC.drawString(node.getName(), node.nodeNameBounds.x, node.nodeNameBounds.y);
							imageGC.dispose();
							MPPMonitorCanvas.this.redraw();
						}
						catch(Exception e){
							// Unlike drawNode and drawArraw, a failure here is printed rather than
							// dropped.
							e.printStackTrace();
						}
					}
				});
			}
			for (ITreeNode childNode : node.getChildren()){
				reDrawNode((MPPSiteTreeNode)childNode);
			}
		}
	}
	
	/**
	 * 判断x的值是否在start和end之间
	 * @param x
	 * @param start
	 * @param end
	 * @param borderInclude 是否包括边界-需要注意 当X在start和end边界的情况下
	 * @return
	 */
	private boolean between(int x, int start, int end, boolean borderInclude){
		// The order of start and end does not matter. between(5, 10, 0, false) is true;
		// between(10, 10, 0, false) is false but becomes true with borderInclude.
		if (borderInclude){
			if ((x >= start && x <= end) || (x <= start && x >= end)){
				return true;
			}			
		}else{
			if ((x > start && x < end) || (x < start && x > end)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据流量对应的情况显示不同颜色-低于流量范围1/3时为蓝色，低于2/3时为绿色，其余为红色；流量不大于0时为白色
	 * @param mailMap
	 * @param vol
	 * @return
	 */
	private Color getColor(HashMap<String, Long> mailMap, long vol){
		Color color = null;
		// A zero or negative volume always gives white, which is how dashes are erased.
		if (vol > 0){
			int unit = 0;	//流量范围的三分之一
			long mail = 0;
			// minMail starts at 0, so it stays 0 unless the map holds a negative value; the range
			// then runs from 0 to the largest count.
			long minMail = 0l;
			long maxMail = 0l;
			for (String siteName : mailMap.keySet()){
				mail = mailMap.get(siteName);
				if (mail > maxMail){
					maxMail = mail;
				}
				if (mail < minMail){
					minMail = mail;
				}
			}
			// Example: a largest count of 90 gives unit 30, so volumes below 30 are blue, below 60
			// green and the rest red. With an empty map unit is 0, and every positive volume is
			// red.
			unit = getIntValue((maxMail - minMail)/3d);
			
			if (vol < minMail+unit){
				color = COLOR_BLUE;
				
			}else if (vol < minMail+unit*2){
				color = COLOR_GREEN;
			}else{
				color = COLOR_RED;
			}
			
		}else{
			color = COLOR_WHITE; 
		}
		return color;
		
	}
	
	/**
	 * 取指定源图标在原始点和目标点的坐标
	 * @param srcNode	源节点
	 * @param descNode	目标点
	 * @param times 		图片序列
	 * @param vol		流量大小
	 * @return
	 */
	private int[] getXYXY(MPPSiteTreeNode srcNode, MPPSiteTreeNode descNode, int times, long vol){
		// Working from icon centres makes dashes run centre to centre; useVol is true, so all four
		// entries are filled.
		int srcX = srcNode.x+srcNode.width/2;
		int srcY = srcNode.y+srcNode.height/2;
		int descX = descNode.x+descNode.width/2;
		int descY = descNode.y+descNode.height/2;
		return getXYXY(srcX, srcY, descX, descY, times, vol, true);
	}
	
	/**
	 * 取指定图标在原始点和目标点的坐标
	 * @param srcX
	 * @param srcY
	 * @param descX
	 * @param descY
	 * @param times
	 * @param vol
	 * @param useVol 是否采用volume判断
	 * @return
	 */
	private int[] getXYXY(int srcX, int srcY, int descX, int descY, int times, long vol, boolean useVol){
		// Returns {x0, y0, x1, y1}: the point that lies times steps from src toward desc and, when
		// useVol is set, a point arraySize pixels further on; without useVol the last two entries
		// stay 0.
		int x = 0;
		int y = 0;
		int[] x0y0x1y1 = new int[4];
		int distance = getIntValue(Math.sqrt(Math.pow(descX-srcX, 2)+ Math.pow(descY-srcY, 2)));
		// The distance is split into refreshTimes (20) equal steps, so times = 20 lands at about
		// desc.
		double stepLength = distance*1.0/refreshTimes;
		double temp;
		double ktemp = 0;
		
		//x0,y0
		if (descX != srcX){
			// For slope k, a length L splits into dx = L / sqrt(k² + 1) and dy = k * dx. With src
			// (100, 100) and desc (40, 180), the distance is 100, the step is 5 and k = -4/3;
			// times 4 gives L = 20, dx = 12 and dy = -16.
			double k = (descY-srcY)*1.0/(descX-srcX);
			temp = times*stepLength/Math.sqrt(Math.pow(k, 2) + 1);
			ktemp = k*temp;
		}else{
			// A vertical line has no slope, so the whole length goes to y.
			temp = 0;
			ktemp = times*stepLength;
		}
		x = getIntValue(srcX+temp);
		y = getIntValue(srcY+ktemp);
		
		// The formulas always step toward larger x, so if that point is not between src and desc
		// on an axis that changes, the opposite sign is used. In the example, (112, 84) fails both
		// tests, so (88, 116) is returned, 20 pixels toward (40, 180).
		if ((srcX != descX && between(x, srcX, descX, true)) ||  (srcY != descY && between(y, srcY, descY, true))){
			x0y0x1y1[0] = x;
			x0y0x1y1[1] = y;
		}else{
			x0y0x1y1[0] = getIntValue(srcX-temp);
			x0y0x1y1[1] = getIntValue(srcY-ktemp);
		}
		
		//x1,y1
		if (useVol){
			int arraySize = 0;
			// The dash length follows the volume: below 30 it is 5 pixels, below 60 it is 10,
			// otherwise 15.
			if (vol < EXT_MAIL_SIZE) {
				arraySize = EXT_ARRAW_SIZE;
			} else if (vol < EXT_MAIL_SIZE*2){
				arraySize = EXT_ARRAW_SIZE*2;
			} else{
				arraySize = EXT_ARRAW_SIZE*3;
			}
			if (descX != srcX){
				double k = (descY-srcY)*1.0/(descX-srcX);
				temp = (times*stepLength+arraySize)/Math.sqrt(Math.pow(k, 2) + 1);
				ktemp = k*temp;
			}else{
				temp = 0;
				ktemp = times*stepLength + arraySize;
			}
			x = getIntValue(srcX+temp);
			y = getIntValue(srcY+ktemp);
			// The far end may pass desc as long as desc lies between the near end and it, which
			// keeps the dash pointing forward on the last steps instead of flipping back behind
			// src.
			if ((srcX != descX && (between(x, srcX, descX, true) || between(descX, x0y0x1y1[0], x, true)))
					 || (srcY != descY && ( between(y, srcY, descY, true) || between(descY, x0y0x1y1[1], y, true)))){
				x0y0x1y1[2] = x;
				x0y0x1y1[3] = y;
			}else{
				x0y0x1y1[2] = getIntValue(srcX-temp);
				x0y0x1y1[3] = getIntValue(srcY-ktemp);				
			}
		}
		return x0y0x1y1;
	}
	
	/**
	 * 初始化站点树
	 * @param x0
	 * @param y0
	 * @param r
	 */
	private void initTreeNode(int x0, int y0, int r){
		int[] xy = null;
		// One GC on the canvas is handed to every node constructor and disposed once all nodes
		// exist.
		GC gc = new GC(this);
		// The root wraps a placeholder site at the circle's centre; it is never drawn or matched
		// for tooltips.
		this.rootNode = new MPPSiteTreeNode(null, new MPPSite("MPP_SYS_ROOT"), x0, y0+r, gc);
		// The first site goes at the top of the circle, the same point getXY gives for index 0.
		this.rootNode.addChild(new MPPSiteTreeNode(rootNode, siteList.get(0), x0, y0, gc));
		for (int i=1; i<siteList.size(); i++){
			xy = getXY(x0, y0, r, i);
			this.rootNode.addChild(new MPPSiteTreeNode(rootNode, siteList.get(i), xy[0], xy[1], gc));
		}
		
		gc.dispose();
		
		// The root's children are copied into an array for lookups by name.
		ITreeNode[] childNodes = this.rootNode.getChildren();
		this.siteNodes = new MPPSiteTreeNode[childNodes.length]; 
		for (int i=0; i < childNodes.length; i++){
			this.siteNodes[i] = (MPPSiteTreeNode)childNodes[i];
		}
	}
	
	/**
	 * 根据站点名称获取xy坐标
	 * @param x0
	 * @param y0
	 * @param r
	 * @param siteName
	 * @return
	 */
	private int[] getXY(int x0, int y0, int r, String siteName){
		int[] xy = null;
		// The name match ignores case; the first match wins, and null is returned when none
		// matches.
		for (int i=0; i < siteList.size(); i++){
			if (StringUtil.equalsIgnoreCase(siteName, siteList.get(i).getName())){
				xy = getXY(x0, y0, r, i);
				break;
			}
		}
		return xy;
	}
	
	/**
	 * 根据索引值 返回x，y坐标
	 * @param x0 中心点X
	 * @param y0 圆顶点Y
	 * @param r 半径
	 * @param idx 序号
	 * @return
	 */
	private int[] getXY(int x0, int y0, int r, int idx){
		int[] xy = new int[2];
		// Sites are spaced evenly by angle, index 0 at the top, and higher indexes run clockwise
		// on screen because y grows downward. With 4 sites, r = 200, x0 = 230 and y0 = 30, index 1
		// is at (430, 230) and index 2 at (230, 430).
		Double angleStep = 2 * Math.PI / siteList.size();
		xy[0] = getIntValue(x0 + r * Math.sin(idx * angleStep));
		xy[1] = getIntValue(y0 + r * (1-Math.cos(idx * angleStep)));
		return xy;
	}
	
	/**
	 * 对double进行四舍五入-返回int
	 * @param val
	 * @return
	 */
	private int getIntValue(Double val){
		int intVal = val.intValue();
		// Truncates, then adds one when the dropped fraction is at least 0.5, so 2.5 becomes 3 and
		// 2.49 becomes 2.
		if (Math.abs(val - intVal) >= 0.5){
			return  (intVal + 1); 
		}
		return intVal;
	}
	
	
	/**
	 * 根据站点数获取首个站点坐标及半径
	 * @return
	 */
	private int[] getX0Y0R(int n){
		int r = 200;
		// The radius grows in 50-pixel steps from 200 until each site's share of the circumference
		// is at least 100 pixels. 20 sites need r = 350, about 110 pixels each, since 300 gives
		// only about 94.
		while (MIN_L_SIZE > 2 * Math.PI * r / n){
			r += EXT_R_SIZE;
		}
		// x0 is the margin plus r, so the circle's left edge meets the margin, and y0 is the
		// circle's top.
		return new int[]{HV_MARGIN + r , HV_MARGIN, r}; 
	}
	
	
	/**
	 * 释放背景图片
	 */
	@Override
	public void dispose(){
		super.dispose();
		// mppImage is null when the site list was empty, hence the check.
		if (mppImage != null){
			mppImage.dispose();
		}
	}
}
