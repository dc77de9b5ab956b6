package com.norrolix.monitor;

import com.norrolix.common.gui.util.ImageFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 架构监控插件的资源图片集中管理类,及插件生命周期控制
 * 
 */
public class MonitorActivator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.norrolix.monitor"; //$NON-NLS-1$

	// The shared instance
	private static MonitorActivator plugin;

	/**
	 * Sets the shared instance, then registers this bundle's image path and class loader with
	 * ImageFactory. The actions look up their icons through ImageFactory.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		// 添加图片加载包路径
		ImageFactory.addImagePackage("/com/norrolix/monitor/resource/image"); //$NON-NLS-1$
		ImageFactory.addClassLoader(MonitorActivator.class.getClassLoader());
		
	}

	/**
	 * Clears the shared instance before the bundle stops, so getDefault returns null from here on.
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static MonitorActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
