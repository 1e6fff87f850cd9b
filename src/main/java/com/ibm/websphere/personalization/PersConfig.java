package com.ibm.websphere.personalization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the personalization runtime. A Java system property of the key's name wins,
 * else the entry of PersConfig.properties on the class path, else the caller's default.
 */
public class PersConfig {
	private static final Properties PROPERTIES = new Properties();
	static {
		try (InputStream in = PersConfig.class.getResourceAsStream("/PersConfig.properties")) {
			if (in != null)
				PROPERTIES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getString(String key, String defaultValue) {
		String value = System.getProperty(key, PROPERTIES.getProperty(key));
		return value == null ? defaultValue : value;
	}
}
