package com.norrolix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Small file helpers; text is read and written as UTF-8.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Creates the file, and its missing parent folders, when it does not exist yet.
	 */
	public static void ensureFileExists(String path) throws IOException {
		File file = new File(path).getAbsoluteFile();
		if (!file.exists()) {
			Files.createDirectories(file.getParentFile().toPath());
			Files.createFile(file.toPath());
		}
	}

	public static List<String> readLines(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	/** Replaces the content of the file with the text. */
	public static void writeText(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
	}
}
