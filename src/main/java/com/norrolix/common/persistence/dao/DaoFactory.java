package com.norrolix.common.persistence.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.Service;

/**
 * Hands out the DAO implementation of a DAO interface: {@code x.dao.IXxxDao} is implemented by the {@code @Service}
 * class {@code x.dao.impl.XxxDao}, loaded through the interface's class loader. One instance per interface.
 */
public class DaoFactory {

	private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<Class<?>, Object>();

	private DaoFactory() {
	}

	/**
	 * The shared implementation of the given DAO interface.
	 *
	 * @throws DataAccessException when no such implementation can be loaded and created
	 */
	public static <T> T getDao(Class<T> daoInterface) {
		Object dao = DAOS.get(daoInterface);
		if (dao == null) {
			// Created outside the map: an implementation may ask for other DAOs while it is built.
			Object created = create(daoInterface);
			dao = DAOS.putIfAbsent(daoInterface, created);
			if (dao == null) {
				dao = created;
			}
		}
		return daoInterface.cast(dao);
	}

	private static Object create(Class<?> daoInterface) {
		String name = daoInterface.getName();
		int dot = name.lastIndexOf('.');
		String implName = name.substring(0, dot) + ".impl." + name.substring(dot + 2);
		try {
			Class<?> impl = Class.forName(implName, true, daoInterface.getClassLoader());
			if (!impl.isAnnotationPresent(Service.class) || !daoInterface.isAssignableFrom(impl)) {
				throw new DataAccessException(Messages.getMessage("error.dao.noimpl", name, implName));
			}
			return impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DataAccessException(Messages.getMessage("error.dao.noimpl", name, implName), e);
		}
	}
}
