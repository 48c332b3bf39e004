// Small working replacement for the BASIC runtime's line-oriented text file, with only the
// members that AutoRun calls: mode "r" reads lines, mode "w" replaces the file.
package com.mintoris.basiccore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class BasicFile {
	private BufferedReader reader;
	private PrintWriter writer;

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public void open(String path, String mode) {
		try {
			if (mode.equals("w")) {
				writer = new PrintWriter(new FileWriter(path, false));
			} else {
				reader = new BufferedReader(new FileReader(path));
			}
		} catch (IOException e) {
		}
	}

	public String readLine() {
		try {
			return reader == null ? null : reader.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	public void writeLine(String line) {
		if (writer != null) writer.println(line);
	}

	public void close() {
		try {
			if (reader != null) reader.close();
		} catch (IOException e) {
		}
		if (writer != null) writer.close();
	}
}
