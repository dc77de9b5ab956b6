package com.norrolix.tool.resource.image;

/**
 * Image keys of the suite's tool images (absolute class-path paths, see ImageFactory).
 */
public final class Images {

	public static final String PREFIX = "/com/norrolix/tool/resource/image/";

	public static final String COLUMN = PREFIX + "column.png";

	public static final String DELETE = PREFIX + "delete.png";

	public static final String STOP = PREFIX + "stop.png";

	public static final String MPP = PREFIX + "mpp/mpp.png";
}
