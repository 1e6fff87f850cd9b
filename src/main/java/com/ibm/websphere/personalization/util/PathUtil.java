package com.ibm.websphere.personalization.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for repository paths ("/a/b/c") and prefixed type names ("icm:folder").
 */
public class PathUtil {
	/** The local part of a prefixed name: "folder" for "icm:folder". */
	public static String getGeneralType(String type) {
		return type == null ? null : type.substring(type.indexOf(':') + 1);
	}

	/** The prefix of a prefixed name, or null when it has none. */
	public static String getNamespace(String type) {
		return type == null || type.indexOf(':') < 0 ? null : type.substring(0, type.indexOf(':'));
	}

	/** The non-empty segments of a path. */
	public static String[] getSegments(String path) {
		List segments = new ArrayList();
		for (String segment : path.split("/")) {
			if (segment.length() > 0)
				segments.add(segment);
		}
		return (String[])segments.toArray(new String[segments.size()]);
	}

	/** An absolute path of the segments. */
	public static String combineSegments(String[] segments) {
		return "/" + String.join("/", segments);
	}

	public static String trimSlashes(String path) {
		return path.replaceAll("^/+|/+$", "");
	}

	public static String ensureTrailingSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	public static String ensureLeadingSlash(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	/** An absolute path with single slashes and none at its end; null stays null. */
	public static String normalizePath(String path) {
		return path == null ? null : combineSegments(getSegments(path));
	}

	public static String combinePaths(String parent, String child) {
		return normalizePath(parent + "/" + child);
	}

	public static String getAbsPath(String path) {
		return normalizePath(path);
	}

	/** The path of the parent, "/" for a top-level item, null for the root and for null. */
	public static String getParentPath(String path) {
		String[] segments = path == null ? new String[0] : getSegments(path);
		if (segments.length == 0)
			return null;
		String[] parent = new String[segments.length - 1];
		System.arraycopy(segments, 0, parent, 0, parent.length);
		return combineSegments(parent);
	}

	/** The last segment of a path. */
	public static String trimPath(String path) {
		String[] segments = path == null ? null : getSegments(path);
		return segments == null || segments.length == 0 ? path : segments[segments.length - 1];
	}

	/**
	 * Encodes a name for an XPath step as ISO 9075 does: a character that may not stand in an
	 * XML name becomes _xHHHH_, as does an underscore that would otherwise read as such an escape.
	 */
	public static String xmlEncodePath(String name) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean valid = Character.isLetter(c) || c == ':'
				|| (c == '_' && !name.substring(i).matches("_x\\p{XDigit}{4}_.*"))
				|| (i > 0 && (Character.isDigit(c) || c == '.' || c == '-'));
			encoded.append(valid ? String.valueOf(c) : String.format("_x%04X_", (int)c));
		}
		return encoded.toString();
	}
}
