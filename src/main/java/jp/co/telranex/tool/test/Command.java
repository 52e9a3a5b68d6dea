/*
 * Holds one command split from a semicolon-separated line: input keeps the trimmed text as typed,
 * and command holds a possibly replaced form. parse splits on every ';' and trims each piece, so
 * "a ; b" gives "a" and "b". A trailing ';' adds no piece, because String.split drops trailing
 * empty strings, while "a;;b" keeps an empty middle command.
 */
package jp.co.telranex.tool.test;

import java.util.ArrayList;
import java.util.List;

public class Command {

	String input;
	String command;
	boolean replaced;

	public Command(String command) {
		String cmd = command.trim();
		this.input = cmd;
		this.command = cmd;
	}

	public static List<Command> parse(String line) {
		String[] arrCmd = line.split(";");
		List<Command> ret = new ArrayList<Command>();
		for (int i = 0; i < arrCmd.length; i++) {
			ret.add(new Command(arrCmd[i]));
		}
		return ret;
	}

	/**
	 * Unlike setCommand, this trims the text and marks the command as replaced.
	 */
	public void replace(String command) {
		this.command = command.trim();
		replaced = true;
	}

	public void setInput(String value) {
		this.input = value;
	}

	public String getInput() {
		return input;
	}

	public void setCommand(String value) {
		this.command = value;
	}

	public String getCommand() {
		return command;
	}

	public void setReplaced(boolean value) {
		this.replaced = value;
	}

	public boolean isReplaced() {
		return replaced;
	}

}
