package com.norrolix.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import com.norrolix.common.i18n.Messages;

/**
 * The shared implementations of a family of interfaces (DAOs, services): {@code x.y.IXxx} is implemented by the
 * {@code @Service} class {@code x.y.impl.Xxx}, loaded through the interface's class loader. One instance per
 * interface.
 */
public class ImplementationRegistry {

	private final Map<Class<?>, Object> instances = new ConcurrentHashMap<Class<?>, Object>();

	private final String noImplMessageKey;

	private final BiFunction<String, Throwable, ? extends ServiceException> failure;

	/**
	 * @param noImplMessageKey message of a missing implementation ({0} = interface, {1} = implementation class)
	 * @param failure makes the exception thrown for that message and its cause (null when there is none)
	 */
	public ImplementationRegistry(String noImplMessageKey,
			BiFunction<String, Throwable, ? extends ServiceException> failure) {
		this.noImplMessageKey = noImplMessageKey;
		this.failure = failure;
	}

	/**
	 * The shared implementation of the given interface.
	 *
	 * @throws ServiceException (as made by the failure function) when no such implementation can be loaded and
	 *             created
	 */
	public <T> T get(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			// Created outside the map: an implementation may ask for other implementations while it is built.
			Object created = create(type);
			instance = instances.putIfAbsent(type, created);
			if (instance == null) {
				instance = created;
			}
		}
		return type.cast(instance);
	}

	private Object create(Class<?> type) {
		String name = type.getName();
		int dot = name.lastIndexOf('.');
		String implName = name.substring(0, dot) + ".impl." + name.substring(dot + 2);
		try {
			Class<?> impl = Class.forName(implName, true, type.getClassLoader());
			if (!impl.isAnnotationPresent(Service.class) || !type.isAssignableFrom(impl)) {
				throw failure.apply(Messages.getMessage(noImplMessageKey, name, implName), null);
			}
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw failure.apply(Messages.getMessage(noImplMessageKey, name, implName), e);
		}
	}
}
