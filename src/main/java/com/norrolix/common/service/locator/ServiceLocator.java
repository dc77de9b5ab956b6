package com.norrolix.common.service.locator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.Service;
import com.norrolix.common.service.ServiceException;

/**
 * Hands out the implementation of a service interface: {@code x.service.IXxxService} is implemented by the
 * {@code @Service} class {@code x.service.impl.XxxService}, loaded through the interface's class loader. One instance
 * per interface.
 */
public class ServiceLocator {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	private ServiceLocator() {
	}

	/**
	 * The shared implementation of the given service interface.
	 *
	 * @throws ServiceException when no such implementation can be loaded and created
	 */
	public static <T> T getService(Class<T> serviceInterface) {
		Object service = SERVICES.get(serviceInterface);
		if (service == null) {
			// Created outside the map: an implementation may ask for other services while it is built.
			Object created = create(serviceInterface);
			service = SERVICES.putIfAbsent(serviceInterface, created);
			if (service == null) {
				service = created;
			}
		}
		return serviceInterface.cast(service);
	}

	private static Object create(Class<?> serviceInterface) {
		String name = serviceInterface.getName();
		int dot = name.lastIndexOf('.');
		String implName = name.substring(0, dot) + ".impl." + name.substring(dot + 2);
		try {
			Class<?> impl = Class.forName(implName, true, serviceInterface.getClassLoader());
			if (!impl.isAnnotationPresent(Service.class) || !serviceInterface.isAssignableFrom(impl)) {
				throw new ServiceException(Messages.getMessage("error.service.noimpl", name, implName));
			}
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServiceException(Messages.getMessage("error.service.noimpl", name, implName), e);
		}
	}
}
