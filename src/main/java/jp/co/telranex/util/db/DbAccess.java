/*
 * Opens a JDBC connection from the driver, url, user and password values of a configuration;
 * getConnection returns null until connect has succeeded.
 */
package jp.co.telranex.util.db;

import java.sql.Connection;
import java.sql.DriverManager;

import jp.co.telranex.util.config.IConfiguration;

/**
 * JDBC接続。
 */
public class DbAccess {
	/**
	 * db要素。
	 */
	IConfiguration config;

	/**
	 * 接続。
	 */
	Connection con;

	/**
	 * コンストラクタ。
	 * @param config db要素（driver, url, user, password）
	 */
	public DbAccess(IConfiguration config) {
		this.config = config;
	}

	/**
	 * 接続する。
	 * @throws Exception Exception
	 */
	public void connect() throws Exception {
		String driver = config.get("driver");
		// An absent or empty driver skips Class.forName and leaves the driver lookup to
		// DriverManager.
		if (driver != null && driver.length() > 0) {
			Class.forName(driver);
		}
		con = DriverManager.getConnection(config.get("url"), config.get("user"), config.get("password"));
	}

	public Connection getConnection() {
		return con;
	}
}
