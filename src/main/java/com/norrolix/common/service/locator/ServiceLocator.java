package com.norrolix.common.service.locator;

import com.norrolix.common.service.ImplementationRegistry;
import com.norrolix.common.service.ServiceException;

/**
 * Hands out the implementation of a service interface: {@code x.service.IXxxService} is implemented by the
 * {@code @Service} class {@code x.service.impl.XxxService}, loaded through the interface's class loader. One instance
 * per interface.
 */
public class ServiceLocator {

	private static final ImplementationRegistry SERVICES = new ImplementationRegistry("error.service.noimpl",
			ServiceException::new);

	private ServiceLocator() {
	}

	/**
	 * The shared implementation of the given service interface.
	 *
	 * @throws ServiceException when no such implementation can be loaded and created
	 */
	public static <T> T getService(Class<T> serviceInterface) {
		return SERVICES.get(serviceInterface);
	}
}
