package com.norrolix.common.persistence.dao;

import com.norrolix.common.service.ImplementationRegistry;

/**
 * Hands out the DAO implementation of a DAO interface: {@code x.dao.IXxxDao} is implemented by the {@code @Service}
 * class {@code x.dao.impl.XxxDao}, loaded through the interface's class loader. One instance per interface.
 */
public class DaoFactory {

	private static final ImplementationRegistry DAOS = new ImplementationRegistry("error.dao.noimpl",
			DataAccessException::new);

	private DaoFactory() {
	}

	/**
	 * The shared implementation of the given DAO interface.
	 *
	 * @throws DataAccessException when no such implementation can be loaded and created
	 */
	public static <T> T getDao(Class<T> daoInterface) {
		return DAOS.get(daoInterface);
	}
}
