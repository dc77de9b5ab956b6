/*
 * Holds one registered connection and reads and writes the whole registry as a properties file.
 * Connection i is stored under keys prefixed "i.", for example "0.name" and "0.host". load reads
 * the indices from 0 upward until a name is missing, and save rewrites the file from the list in
 * its order. generateSession copies the fields into a new Session for connecting.
 */
package com.norrolix.tool.model;

import com.norrolix.common.persistence.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A registered server connection: where the server is and who logs in. The registered connections are kept in
 * the file ~/.norrolix/monitor/connections.properties (the password only when it is to be saved).
 */
public class ServerConnection {

	/**
	 * Set by the constructor, with only host, port and user changeable later through setAddress.
	 */
	private String name;
	private String group;
	private String host;
	private int port;
	private String user;
	private String password;
	private int authType;
	private boolean savePassword;
	private boolean productEnvironment;
	private String driverFile;
	private String connProps;

	/** True for an ad-hoc connection that is not registered. */
	public boolean tempory;

	public ServerConnection(String name, String group, String host, int port, String user, String password,
			int authType, boolean savePassword, boolean productEnvironment, String driverFile, String connProps) {
		this.name = name;
		this.group = group;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.authType = authType;
		this.savePassword = savePassword;
		this.productEnvironment = productEnvironment;
		this.driverFile = driverFile;
		this.connProps = connProps;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	/** Changes where the connection goes and who logs in (the connection's properties dialog). */
	public void setAddress(String host, int port, String user) {
		this.host = host;
		this.port = port;
		this.user = user;
	}

	/** A new, not yet connected session filled from this connection. */
	public Session generateSession() {
		// Every stored field is copied, including a password that is null when it was not saved.
		Session session = new Session();
		session.setName(name);
		session.setHost(host);
		session.setPort(port);
		session.setUserName(user);
		session.setPassword(password);
		session.setAuthType(authType);
		session.setSavePassword(savePassword);
		session.setProductEnvironment(productEnvironment);
		session.setDriverFile(driverFile);
		session.setConnProps(connProps);
		return session;
	}

	public String toString() {
		return name;
	}

	/** The file the registered connections are kept in. */
	public static File getRegistryFile() {
		// The path is resolved under the user's home directory on each call.
		return new File(System.getProperty("user.home"), ".norrolix/monitor/connections.properties");
	}

	/** The registered connections, in the order they were registered. */
	public static List<ServerConnection> load() {
		List<ServerConnection> connections = new ArrayList<ServerConnection>();
		File file = getRegistryFile();
		// A missing file means nothing is registered yet: an empty list, not an error.
		if (!file.exists()) {
			return connections;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Indices must run without gaps: with keys for 0 and 2 but none for 1, only connection 0
		// is loaded.
		for (int i = 0; p.getProperty(i + ".name") != null; i++) {
			String k = i + ".";
			// The port entry must hold an integer, or parseInt throws NumberFormatException; a
			// missing authType reads as 0 and missing flags read as false.
			connections.add(new ServerConnection(p.getProperty(k + "name"), p.getProperty(k + "group"),
					p.getProperty(k + "host"), Integer.parseInt(p.getProperty(k + "port")), p.getProperty(k + "user"),
					p.getProperty(k + "password"), Integer.parseInt(p.getProperty(k + "authType", "0")),
					Boolean.parseBoolean(p.getProperty(k + "savePassword")),
					Boolean.parseBoolean(p.getProperty(k + "productEnvironment")), p.getProperty(k + "driverFile"),
					p.getProperty(k + "connProps")));
		}
		return connections;
	}

	/** Replaces the registered connections with these. */
	public static void save(List<ServerConnection> connections) {
		Properties p = new Properties();
		for (int i = 0; i < connections.size(); i++) {
			ServerConnection c = connections.get(i);
			String k = i + ".";
			put(p, k + "name", c.name);
			put(p, k + "group", c.group);
			put(p, k + "host", c.host);
			put(p, k + "port", String.valueOf(c.port));
			put(p, k + "user", c.user);
			// The password is written only when it is to be saved; otherwise the key is left out
			// and load gives null.
			put(p, k + "password", c.savePassword ? c.password : null);
			put(p, k + "authType", String.valueOf(c.authType));
			put(p, k + "savePassword", String.valueOf(c.savePassword));
			put(p, k + "productEnvironment", String.valueOf(c.productEnvironment));
			put(p, k + "driverFile", c.driverFile);
			put(p, k + "connProps", c.connProps);
		}
		File file = getRegistryFile();
		// Creates the directory before the first save; if it already exists, mkdirs just returns
		// false.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Opening the stream truncates the file, so connections not in the list are dropped
			// from the registry.
			p.store(out, "Registered server connections");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Null values are left out, so load gets null back from getProperty instead of the text
	 * "null".
	 */
	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
