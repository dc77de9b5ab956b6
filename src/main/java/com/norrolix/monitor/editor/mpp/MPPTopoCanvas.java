/*
 * Draws the topology of an MPP system: one system node with one box per host in a row below it,
 * joined by red lines, each box listing its sites as icon and name. init lays out the tree, sizes
 * an offscreen image from the farthest node, renders the picture into it once, and then installs
 * listeners that blit that image at a shared scroll origin. The scroll bar, resize, hover and
 * paint listeners all read or update that same origin point. Hovering sets the tooltip to the name
 * of the node under the pointer. With no hosts, only a red message is painted and none of this is
 * built.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

class MPPTopoCanvas extends Canvas {

	/**
	 * Pixel gap around the whole drawing; also the left and top offset of the first host and of
	 * the root.
	 */
	public static final int VH_MARGIN = 30;

	/**
	 * Pixel padding between a host box's border and its site icons, and the vertical gap between
	 * stacked site rows.
	 */
	public static final int ITV_MARGIN = 10;

	/**
	 * Width and height of planImage; they also serve as the scroll bar maximums and as the area
	 * passed to scroll().
	 */
	private int imageWidth;

	private int imageHeight;

	/**
	 * Offscreen picture rendered once in init; later paints only copy it. It stays null when there
	 * are no hosts.
	 */
	private Image planImage;

	/**
	 * Root of a two-level tree whose children are one node per host, in hostList order.
	 */
	private MPPHostTreeNode rootNode;

	private List<MPPHost> hostList = new ArrayList<MPPHost>();

	public MPPTopoCanvas(Composite parent, List<MPPHost> hostList) {
		super(parent, SWT.NO_REDRAW_RESIZE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
		this.hostList = hostList;
		init();
	}

	private void init() {
		// With no hosts, only a paint listener for the message is set up, so rootNode and
		// planImage stay null.
		if (hostList == null || hostList.size() == 0) {
			// 当无MPP主机信息时画布显示“该MPP系统无站点”的信息
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
					e.gc.drawText(Messages.getMessage("error.nosite"), 10, 10);
				}
			});
			return;
		} else {
			initTreeNodeList();
		}

		// Example: 3 hosts, template width 80: the farthest host's x is 350, so with a root width
		// of 80 the image is 350+80+30 = 460 wide.
		int[] max_x_y = new int[2];
		getMaxXY(rootNode, max_x_y);
		imageWidth = max_x_y[0] + rootNode.width + VH_MARGIN;
		imageHeight = max_x_y[1] + VH_MARGIN;
		planImage = new Image(getDisplay(), imageWidth, imageHeight);
		GC gc = new GC(planImage);
		paint(gc);
		gc.dispose();

		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Offset at which the image's top-left corner is drawn; it is zero or negative, the
		// negated scroll selection.
		final Point origin = new Point(0, 0);
		final ScrollBar hBar = getHorizontalBar();
		hBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				int hSelection = hBar.getSelection();
				// Example: origin.x is 0 and the selection becomes 50, so the content moves by -50
				// and origin.x becomes -50.
				int destX = -hSelection - origin.x;
				scroll(destX, 0, 0, 0, imageWidth, imageHeight, false);
				origin.x = -hSelection;
			}
		});

		final ScrollBar vBar = getVerticalBar();
		vBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				int vSelection = vBar.getSelection();
				int destY = -vSelection - origin.y;
				scroll(0, destY, 0, 0, imageWidth, imageHeight, false);
				origin.y = -vSelection;
			}
		});

		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				resizeCanvas(hBar, vBar, origin);
			}
		});

		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				if (planImage != null && !planImage.isDisposed())
					planImage.dispose();
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseEnter(MouseEvent e) {
				setFocus();
			}

		});

		addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				// Clearing the tooltip first means no stale name remains when the pointer is over
				// no node. The hover point is converted to image coordinates by subtracting the
				// origin.
				setToolTipText(null);
				showToolTip(rootNode, -origin.x + event.x, -origin.y + event.y);
			}
		});

		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle client = getClientArea();
				if (planImage == null) {
					// no content
					gc.fillRectangle(client);
					return;
				}

				gc.drawImage(planImage, origin.x, origin.y);

				// The strips right of and below the image are filled with the background so that
				// old pixels do not show when the client area is larger than the image.
				Rectangle rect = planImage.getBounds();
				int marginWidth = client.width - rect.width;
				if (marginWidth > 0) {
					gc.fillRectangle(rect.width, 0, marginWidth, client.height);
				}
				int marginHeight = client.height - rect.height;
				if (marginHeight > 0) {
					gc.fillRectangle(0, rect.height, client.width, marginHeight);
				}
			}

		});

		redraw();

		// Sets the first scroll ranges before the canvas is shown, because no Resize event may
		// have fired yet.
		resizeCanvas(hBar, vBar, origin);
	}

	private void initTreeNodeList() {
		GC gc = new GC(this);

		// A throwaway node for a dummy host, measured only to get a standard node width for
		// spacing.
		MPPHostTreeNode tempNode = new MPPHostTreeNode(null, new MPPHost("TEMP"), 0, 0, gc);
		int hostCount = hostList.size();
		// Hosts are spaced twice a node width apart. With 3 hosts and width 80, the hosts sit at x
		// = 30, 190 and 350, and the root sits at 190, over the middle one.
		rootNode = new MPPHostTreeNode(null, new MPPHost("MPP SYSTEM"), (hostCount - 1) * tempNode.width + VH_MARGIN, VH_MARGIN, gc);
		int x, y;
		for (int i = 0; i < hostList.size(); i++) {
			x = 2 * i * tempNode.width + VH_MARGIN;
			// The extra 200 px leave room for the connecting lines: the bus drawn in drawLine lies
			// at root.y+root.height+100 = root.height+130, which equals this y minus 100.
			y = rootNode.height + VH_MARGIN + 200;
			rootNode.addChild(new MPPHostTreeNode(rootNode, hostList.get(i), x, y, gc));
		}
		gc.dispose();
	}

	/**
	 * 递归
	 * 得到节点树的最大x，y
	 * 
	 * @param node
	 * @param max_x_y
	 */
	private void getMaxXY(MPPHostTreeNode node, int[] max_x_y) {
		// Records the largest left x rather than the largest right edge, which is why the caller
		// adds the root's width. It also records the largest bottom edge (y plus height).
		if (node == null) {
			return;
		} else {
			if (node.x > max_x_y[0]) {
				max_x_y[0] = node.x;
			}
			if (node.y + node.height > max_x_y[1]) {
				max_x_y[1] = node.y + node.height;
			}
			for (ITreeNode childNode : node.getChildren()) {
				getMaxXY((MPPHostTreeNode) childNode, max_x_y);
			}
		}
	}

	/**
	 * 显示图元的tooltip
	 * 
	 * @param currentNode
	 * @param x
	 * @param y
	 */
	private void showToolTip(MPPHostTreeNode currentNode, int x, int y) {
		int node_x = currentNode.x;
		int node_y = currentNode.y;
		int node_width = currentNode.width;
		int node_height = currentNode.height;
		// Bounds are inclusive. Once a node matches, its children are not searched, and if several
		// siblings match, the last one visited sets the tooltip.
		if (x >= node_x && x <= node_x + node_width
				&& y >= node_y && y <= node_y + node_height) {
			String hint = currentNode.getName();
			this.setToolTipText(hint);
		} else {
			for (ITreeNode childNode : currentNode.getChildren()) {
				showToolTip((MPPHostTreeNode) childNode, x, y);
			}
		}
	}

	/**
	 * Rebuilds the scroll bars after any size change. The thumb covers the visible part of the
	 * image, or all of it when the image fits.
	 */
	private void resizeCanvas(ScrollBar hBar, ScrollBar vBar, Point origin) {
		Rectangle client = getClientArea();
		hBar.setMaximum(imageWidth);
		vBar.setMaximum(imageHeight);
		hBar.setThumb(Math.min(imageWidth, client.width));
		vBar.setThumb(Math.min(imageHeight, client.height));
		int hPage = imageWidth - client.width;
		int vPage = imageHeight - client.height;
		int hSelection = hBar.getSelection();
		int vSelection = vBar.getSelection();
		// Example: image 500 wide, client 400 wide, page 100, selection 100: origin.x becomes
		// -100. If the client widens to 600, the page is -100, so the selection is treated as 0
		// and the image snaps back to x 0.
		if (hSelection >= hPage) {
			if (hPage <= 0)
				hSelection = 0;
			origin.x = -hSelection;
		}
		if (vSelection >= vPage) {
			if (vPage <= 0)
				vSelection = 0;
			origin.y = -vSelection;
		}
		redraw();
	}

	private void paint(GC gc) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(2);
		// Lines are drawn before the boxes so that each host's white fill covers the part of its
		// line inside the box.
		drawLine(gc);
		drawTree(rootNode, gc);
	}

	private void drawTree(MPPHostTreeNode node, GC gc) {
		// Only host nodes have a parent; the root gets the system icon instead of a box.
		if (node.getParent() != null) {
			// 主机
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(node.x, node.y, node.width, node.height);

			gc.setLineStyle(4);
			gc.setLineWidth(1);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gc.drawRectangle(node.x, node.y, node.width, node.height);

			// A throwaway site node, measured to get the icon height and the name-text height that
			// set the row pitch.
			MPPSiteTreeNode siteNode = new MPPSiteTreeNode(null, new MPPSite("temp"), 0, 0, gc);
			List<MPPSite> mppSites = node.getHost().getMppSites();

			int iconY = 0;
			int nameY = 0;

			for (int i = 0; i < mppSites.size(); i++) {
				// Each site row is icon height + name height + 10 high. Example: with an icon
				// height of 32 and a text height of 15, rows start at node.y + 10, + 67, + 124,
				// and so on.
				iconY = node.y + ITV_MARGIN + ((siteNode.height + siteNode.nodeNameBounds.height + ITV_MARGIN)) * i;
				gc.drawImage(ImageFactory.getImage(Images.PREFIX + "mpp/mpp_site.png"), node.x + ITV_MARGIN, iconY);
				nameY = iconY + siteNode.height;
				gc.drawString(mppSites.get(i).getName(), node.x + ITV_MARGIN, nameY);
			}
		} else {
			gc.drawImage(ImageFactory.getImage(Images.PREFIX + "mpp/mpp_sys.png"), node.x + ITV_MARGIN, node.y);
		}
		for (ITreeNode childNode : node.getChildren()) {
			drawTree((MPPHostTreeNode) childNode, gc);
		}
	}

	private void drawLine(GC gc) {
		Color color = gc.getForeground();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
		// A vertical line runs from the root's center down to 100 px below the root. Because of
		// the layout in initTreeNodeList, each host's upward line ends at exactly that same
		// height.
		gc.drawLine(rootNode.x + rootNode.width / 2, rootNode.y + rootNode.height / 2,
				rootNode.x + rootNode.width / 2, rootNode.y + rootNode.height + 100);

		ITreeNode[] childNodes = rootNode.getChildren();
		// init only gets here with at least one host, so childNodes has at least one entry.
		MPPHostTreeNode first = (MPPHostTreeNode) childNodes[0];
		MPPHostTreeNode last = (MPPHostTreeNode) childNodes[childNodes.length - 1];

		gc.drawLine(first.x + first.width / 2, rootNode.y + rootNode.height + 100,
				last.x + last.width / 2, rootNode.y + rootNode.height + 100);

		for (ITreeNode child : childNodes) {
			MPPHostTreeNode childNode = (MPPHostTreeNode) child;
			gc.drawLine(childNode.x + childNode.width / 2, childNode.y + childNode.height / 2,
					childNode.x + childNode.width / 2, childNode.y - 100);
		}
		// Restores the caller's foreground color, because drawTree relies on it staying black.
		gc.setForeground(color);
	}

	/**
	 * The image is released both here and in the Dispose listener; the listener's isDisposed check
	 * covers the case where it runs first.
	 */
	public void dispose() {
		super.dispose();
		if (planImage != null)
			planImage.dispose();
	}

	/**
	 * Holds a root and answers how deep a given node sits below it.
	 */
	public class TopoTree {

		private MPPHostTreeNode root;

		private ITreeNode target;

		public TopoTree(MPPHostTreeNode root) {
			super();
			this.root = root;
		}

		/**
		 * @return the root
		 */
		public MPPHostTreeNode getRoot() {
			return root;
		}

		/**
		 * @param root the root to set
		 */
		public void setRoot(MPPHostTreeNode root) {
			this.root = root;
		}

		/**
		 * 获得某个节点在节点树中的深度
		 * root为0
		 * 
		 * @param node
		 * @return
		 */
		public int getNodeDeepth(ITreeNode node) {
			if (node == root) {
				return 0;
			}
			// The node searched for is kept in a field between calls, so two depth queries must
			// not overlap on one instance.
			target = node;
			return getNodeDeepth(root, 0);
		}

		/**
		 * Depth-first search where n is the depth of node. Returns -1 when target is not below
		 * node. Example: a host directly under the root gives 0 + 1 = 1.
		 */
		private int getNodeDeepth(ITreeNode node, int n) {
			// n为记录node深度的变量
			for (ITreeNode childNode : node.getChildren()) {
				// 递归不到子节点结束
				if (childNode == target) {
					return n + 1;
				}
				// 递归到子节点
				int k = getNodeDeepth(childNode, n + 1);
				if (k != -1) {
					return k;
				}
			}
			return -1;
		}

	}

}
