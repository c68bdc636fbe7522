package grammar.lexer;

import java.io.IOException;

/** The characters of one line of text, read by the Lexer; columns count from 1. */
public class CharStream {
	String text;
	/** Index of the last character read, and of the first of the current token. */
	int pos = -1, begin = 0;

	public CharStream(String text) {
		this.text = text;
	}

	public char beginToken() throws IOException {
		begin = pos + 1;
		return readChar();
	}

	public char readChar() throws IOException {
		if (pos + 1 >= text.length())
			throw new IOException();
		return text.charAt(++pos);
	}

	public void backup(int amount) {
		pos -= amount;
	}

	public String getImage() {
		return text.substring(begin, pos + 1);
	}

	public int getBeginLine() {
		return 1;
	}

	public int getBeginColumn() {
		return begin + 1;
	}

	public int getEndLine() {
		return 1;
	}

	public int getEndColumn() {
		return pos + 1;
	}
}
