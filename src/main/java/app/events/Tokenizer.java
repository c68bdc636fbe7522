package app.events;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string on single-character delimiters. With retDelims set, each delimiter is returned
 * as a one-character token.
 */
public class Tokenizer implements Enumeration {
 private int currentPosition;
 private int newPosition;
 private int maxPosition;
 private String str;
 private String delimiters;
 private boolean retDelims;
 private boolean delimsChanged;
 private char maxDelimChar;

/**
 * The largest delimiter char lets the scans skip indexOf for any character above it.
 */
private void computeMaxDelimChar() {
	if (delimiters == null) {
	    maxDelimChar = 0;
	    return;
	}
	char m = 0;
	for (int i = 0; i < delimiters.length(); i++) {
	    char c = delimiters.charAt(i);
	    if (m < c)
		m = c;
	}
	maxDelimChar = m;
 }
/**
 * A null str throws here; a null delim throws only at the first scan.
 */
public Tokenizer(String str, String delim, boolean returnDelims) {
 currentPosition = 0;
 newPosition = -1;
 delimsChanged = false;
	this.str = str;
	maxPosition = str.length();
	delimiters = delim;
	retDelims = returnDelims;
	computeMaxDelimChar();
}

public Tokenizer(String str, String delim) {
 this(str, delim, false);
}

/**
 * Constructs a Tokenizer for the specified string, using the
 * whitespace characters " \t\n\r\f" as delimiters. Delimiter
 * characters themselves will not be treated as tokens.
 * @param   str     a string to be parsed.
 */
public Tokenizer(String str) {
 this(str, " \t\n\r\f", false);
}

/**
 * Skips delimiters starting from the specified position. If retDelims
 * is false, returns the index of the first non-delimiter character at or
 * after startPos. If retDelims is true, startPos is returned.
 */
 private int skipDelimiters(int startPos) {
	if (delimiters == null)
	    throw new NullPointerException();

	int position = startPos;
	while (!retDelims && position < maxPosition) {
	    char c = str.charAt(position);
	    if ((c > maxDelimChar) || (delimiters.indexOf(c) < 0))
		break;
	    position++;
	}
	return position;
 }

/**
 * Skips ahead from startPos and returns the index of the next delimiter
 * character encountered, or maxPosition if no such delimiter is found.
 */
 private int scanToken(int startPos) {
	int position = startPos;
	while (position < maxPosition) {
	    char c = str.charAt(position);
	    if ((c <= maxDelimChar) && (delimiters.indexOf(c) >= 0))
		break;
	    position++;
	}
	// With retDelims set, a delimiter at startPos becomes a token of its own.
	if (retDelims && (startPos == position)) {
	    char c = str.charAt(position);
	    if ((c <= maxDelimChar) && (delimiters.indexOf(c) >= 0))
		position++;
	}
	return position;
 }

public boolean hasMoreTokens() {

	// Caches the skipped-to position so the next nextToken need not scan again.
	newPosition = skipDelimiters (currentPosition);
	return (newPosition < maxPosition);
}


public String nextToken() {

	// The cached position is reused unless the delimiters changed after it was found.
	currentPosition = (newPosition >= 0 && !delimsChanged) ?
	    newPosition : skipDelimiters(currentPosition);
	delimsChanged = false;

	newPosition = -1;

	if (currentPosition >= maxPosition)
	  throw new NoSuchElementException ();
	int start = currentPosition;
	currentPosition = scanToken (currentPosition);
	return str.substring (start, currentPosition); 
}

/**
 * The new delimiters stay in effect for later calls. The flag forces a fresh skip with the new
 * set.
 */
public String nextToken(String delim) {
	delimiters = delim;
	delimsChanged = true;
	computeMaxDelimChar();
	return nextToken();
}

public boolean hasMoreElements() {

	return hasMoreTokens();
}
public Object nextElement() {

	return nextToken();
}

/**
 * Counts from the current position without moving it; for example, "a  b" with whitespace
 * delimiters gives 2.
 */
public int countTokens() {

	int count = 0;
	int currpos = currentPosition;
	while (currpos < maxPosition) {
	  currpos = skipDelimiters (currpos);
	  if (currpos >= maxPosition)
	    break;
	  currpos = scanToken (currpos);
	  count++;
	}
	return count;
}
}
