package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the program, read from the bundle com/norrolix/common/i18n/messages.properties. A key that the
 * bundle lacks comes back as "!key!", so a missing text shows up instead of failing.
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.norrolix.common.i18n.messages");

	public static String getMessage(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments (java.text.MessageFormat).
	 */
	public static String getMessage(String key, Object... args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
