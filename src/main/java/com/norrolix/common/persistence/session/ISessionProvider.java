package com.norrolix.common.persistence.session;

/**
 * Something that works on one database session, e.g. a monitor editor.
 */
public interface ISessionProvider {

	Session getSession();
}
