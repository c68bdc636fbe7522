package app.io;

import java.io.IOException;
import java.io.Reader;

/** Reads a Reader line by line, as CLDC has no BufferedReader. */
public class LineReader {
  Reader reader;

  public LineReader (Reader reader) {
    this.reader = reader;
  }
  /** Returns the next line without its line end, null at the end of the input. */
  public String readLine () throws IOException {
    StringBuffer line = new StringBuffer ();
    int c;
    while ((c = reader.read ()) != -1 && c != '\n') {
      if (c != '\r')
        line.append ((char) c);
    }
    if (c == -1 && line.length () == 0)
      return null;
    return line.toString ();
  }
}
