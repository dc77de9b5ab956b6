package com.norrolix.common.persistence.session;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.ServiceLoader;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.Globals;

/**
 * One login to a database server: the connection settings, the JDBC connection once connected, the facts read at
 * login and a bag of attributes that the program keeps per session.
 */
public class Session {

	/** System property naming a driver jar, used when the session names none. */
	private static final String DRIVER_FILE_PROPERTY = "norrolix.monitor.driverFile";

	private String name;
	private String host;
	private int port;
	private String userName;
	private String password;
	private int authType;
	private boolean savePassword;
	private boolean productEnvironment;
	private String driverFile;
	private String connProps;

	private volatile Connection connection;
	private final SessionMetaData sessionMetaData = new SessionMetaData();
	private boolean mpp;
	private boolean dcp;
	private boolean suspend;
	private boolean mount;
	private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * Opens the JDBC connection to {@code jdbc:norrolix://host:port} (closing an earlier one) and reads the login
	 * facts: the user type and whether the server is an MPP system.
	 */
	public void connect() throws SQLException {
		close();
		String url = "jdbc:norrolix://" + host + ":" + port;
		Properties props = new Properties();
		props.setProperty("user", Objects.toString(userName, ""));
		props.setProperty("password", Objects.toString(password, ""));
		if (StringUtil.isNotEmpty(connProps)) {
			for (String pair : connProps.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		String jar = StringUtil.isNotEmpty(driverFile) ? driverFile : System.getProperty(DRIVER_FILE_PROPERTY);
		Connection conn = StringUtil.isNotEmpty(jar) ? connect(jar, url, props) : DriverManager.getConnection(url, props);
		try {
			try (PreparedStatement ps = conn.prepareStatement(Globals.getToolPrefix(1) + "SELECT USER_TYPE FROM SYS.V$USERS WHERE USERNAME = UPPER(?)")) {
				ps.setString(1, userName);
				try (ResultSet rs = ps.executeQuery()) {
					sessionMetaData.setUserType(rs.next() ? rs.getInt(1) : 0);
				}
			}
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(Globals.getToolPrefix(1) + "SELECT COUNT(*) FROM SYS.V$MPP_SITES")) {
				mpp = rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			conn.close();
			throw e;
		}
		connection = conn;
	}

	/** Connects through the first driver of the given jar that accepts the URL. */
	private static Connection connect(String jar, String url, Properties props) throws SQLException {
		URL jarUrl;
		try {
			jarUrl = new File(jar).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new SQLException(Messages.getMessage("error.connect.nodriver", jar), e);
		}
		// The loader stays open: the driver's classes are needed as long as its connections live.
		ClassLoader loader = new URLClassLoader(new URL[] { jarUrl }, Session.class.getClassLoader());
		for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
			if (driver.acceptsURL(url)) {
				return driver.connect(url, props);
			}
		}
		throw new SQLException(Messages.getMessage("error.connect.nodriver", jar));
	}

	/** The open JDBC connection, or null when not connected. */
	public Connection getConnection() {
		return connection;
	}

	/** Closes the connection; errors while closing are ignored. */
	public void close() {
		Connection conn = connection;
		connection = null;
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// closing quietly
			}
		}
	}

	public boolean isConnect() {
		return connection != null;
	}

	/** Whether the server is an MPP system (several sites); read at login. */
	public boolean isMpp() {
		return mpp;
	}

	public boolean isDcp() {
		return dcp;
	}

	public void setDcp(boolean dcp) {
		this.dcp = dcp;
	}

	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}

	public void setMount(boolean mount) {
		this.mount = mount;
	}

	public SessionMetaData getSessionMetaData() {
		return sessionMetaData;
	}

	/** The attribute stored under the key, or null. */
	public Object get(String key) {
		return attributes.get(key);
	}

	public void set(String key, Object value) {
		attributes.put(key, value);
	}

	public Object remove(String key) {
		return attributes.remove(key);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isProductEnvironment() {
		return productEnvironment;
	}

	public void setProductEnvironment(boolean productEnvironment) {
		this.productEnvironment = productEnvironment;
	}

	/** Path of the JDBC driver jar, or empty for the driver on the class path. */
	public String getDriverFile() {
		return driverFile;
	}

	public void setDriverFile(String driverFile) {
		this.driverFile = driverFile;
	}

	/** Extra JDBC connection properties as {@code k=v;k=v}. */
	public String getConnProps() {
		return connProps;
	}

	public void setConnProps(String connProps) {
		this.connProps = connProps;
	}
}
