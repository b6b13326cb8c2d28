package com.hp.sync.securityutil.io;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Line reader over a BufferedReader that bounds line count, line length and total characters read.
 * A limit of 0 means unbounded. Exceeding a limit throws IOException unless truncation or
 * splitting was chosen for that limit.
 */
public final class BoundedBufferedLineReader implements Closeable {

  private static final char CARRIAGE_RETURN = '\r';
  private static final char LINE_FEED = '\n';

  private final long maximumLineLength;
  private final long maximumLines;
  private final long maximumLength;

  private final boolean truncateOnTotalLength;
  private final boolean truncateOnLineCount;
  private final boolean splitOnLineLength;
  private final boolean truncateOnLineLength;

  private final BufferedReader bufferedReader;

  private long lineCount = 0;
  private boolean skipLineFeed = false;
  private long totalLength = 0L;
  private boolean alreadyTruncated = false;
  private boolean pendingSplitLineEnding = false;

  private BoundedBufferedLineReader(final Builder builder) {
    this.bufferedReader = new BufferedReader(builder.reader, builder.bufferSize);

    this.maximumLineLength =
        builder.maximumLineLength == 0 ? Long.MAX_VALUE : builder.maximumLineLength;
    this.maximumLines = builder.maximumLines == 0 ? Long.MAX_VALUE : builder.maximumLines;
    this.maximumLength = builder.maximumLength == 0 ? Long.MAX_VALUE : builder.maximumLength;

    this.truncateOnLineCount = builder.truncateOnLineCount;
    this.truncateOnLineLength = builder.truncateOnLineLength;
    this.truncateOnTotalLength = builder.truncateOnTotalLength;
    this.splitOnLineLength = builder.splitOnLineLength;
  }

  /*
   * Same as BufferedReader but protects against too many lines and
   * lines that are too long. If a limit is exceeded an IOException is thrown,
   * unless truncation or splitting was configured for that limit.
   */
  public String readLine() throws IOException {
    // The count rises on every call, including calls past the limit. With maximumLines 3, the
    // fourth call returns null at end of input, and otherwise returns null or throws.
    if (lineCount++ >= maximumLines) {
      if (!truncateOnLineCount && !atEndOfStream()) {
        throw new IOException("Too many lines ");
      } else {
        return null;
      }
    }

    // Plain readLine skips totalLength counting, which only matters when a length limit is set.
    if (maximumLineLength >= Long.MAX_VALUE && maximumLength >= Long.MAX_VALUE) {
      // No bounding is needed so just return the straight readLine
      // without any checking
      return bufferedReader.readLine();
    }

    return innerReadLine();
  }

  private boolean atEndOfStream() throws IOException {
    bufferedReader.mark(3);
    int next = bufferedReader.read();
    if (pendingSplitLineEnding && next == CARRIAGE_RETURN) {
      next = bufferedReader.read();
      if (next == LINE_FEED) {
        next = bufferedReader.read();
      }
    } else if ((skipLineFeed || pendingSplitLineEnding) && next == LINE_FEED) {
      next = bufferedReader.read();
    }
    bufferedReader.reset();
    return next == -1;
  }

  private String innerReadLine() throws IOException {
    StringBuffer sb = new StringBuffer();
    int linePosition = 1;
    boolean truncateRestOfLine = false;
    while (true) {
      final int nextCharacter = bufferedReader.read();
      // Counts every character read, including line endings but not the end-of-stream read. With
      // maximumLength 5, "ab\ncd" is read in full.
      if (nextCharacter != -1) {
        totalLength++;
      }
      if (totalLength > maximumLength) {
        if (truncateOnTotalLength) {
          // The first overrun returns the partial line; every later call returns null.
          if (alreadyTruncated) {
            return null;
          } else {
            alreadyTruncated = true;
            return sb.toString();
          }
        } else {
          throw new IOException("File too long");
        }
      }
      switch (nextCharacter) {
        case -1: // EOF, return a last line that has no line ending
          return sb.length() > 0 ? sb.toString() : null;
        case LINE_FEED:
          // An LF directly after a CR belongs to that CR, so CRLF yields one line rather than an
          // extra empty one.
          if (skipLineFeed) {
            skipLineFeed = false;
            continue;
          }
          if (pendingSplitLineEnding) {
            pendingSplitLineEnding = false;
            continue;
          }

          truncateRestOfLine = false;
          // We found a newline, EOL, return the current line;
          return sb.toString();
        case CARRIAGE_RETURN: // CR or CRLF line ending
          skipLineFeed = true;
          if (pendingSplitLineEnding) {
            pendingSplitLineEnding = false;
            continue;
          }
          return sb.toString();
        default:
          pendingSplitLineEnding = false;
          // The character at the limit is kept, so a line holds at most maximumLineLength
          // characters. Splitting "abcdef" with maximumLineLength 3 gives "abc" then "def".
          if (linePosition
                  == maximumLineLength + (splitOnLineLength || truncateOnLineLength ? 0 : 1)
              && !truncateRestOfLine) {
            sb.append((char) nextCharacter);
            if (splitOnLineLength) {
              pendingSplitLineEnding = true;
              return sb.toString();
            } else if (truncateOnLineLength) {
              // Later characters are read but dropped until the line ends, and the flag stops this
              // branch from firing again.
              truncateRestOfLine = true;
              continue; // Drop the rest of the line, just read until the EOL
            } else {
              // We are too long, throw
              throw new IOException(
                  String.format("Line length exceeded maximum length of %d", maximumLineLength));
            }
          }
          skipLineFeed = false;
          if (!truncateRestOfLine) {
            sb.append((char) nextCharacter);
          }
          linePosition++;
      }
    }
  }

  @Override
  public void close() throws IOException {
    bufferedReader.close();
  }

  public static class Builder {

    private final Reader reader;
    private long maximumLines = 0;
    private long maximumLineLength = 0L;
    private long maximumLength = 0L;
    private boolean truncateOnTotalLength = false;
    private boolean truncateOnLineCount = false;
    private boolean truncateOnLineLength = false;
    private boolean splitOnLineLength = false;
    private int bufferSize = 8 * 1024;

    public Builder(final Reader reader) {
      this.reader = reader;
    }

    public Builder maximumLines(final long value) {
      this.maximumLines = value;
      return this;
    }

    public Builder maximumLineLength(final long value) {
      this.maximumLineLength = value;
      return this;
    }

    public Builder maximumLength(final long value) {
      this.maximumLength = value;
      return this;
    }

    public Builder bufferSize(final int value) {
      this.bufferSize = value;
      return this;
    }

    public Builder truncateOverMaximumLineCount() {
      this.truncateOnLineCount = true;
      return this;
    }

    public Builder truncateOverMaximumLength() {
      this.truncateOnTotalLength = true;
      return this;
    }

    public Builder truncateOverMaximumLineLength() {
      this.truncateOnLineLength = true;
      return this;
    }

    public Builder splitOverMaximumLineLength() {
      this.splitOnLineLength = true;
      return this;
    }

    public BoundedBufferedLineReader build() {
      // Split and truncate are exclusive; with neither set, an over-long line throws.
      Preconditions.checkArgument(
          !splitOnLineLength || !truncateOnLineLength,
          "Cannot specify split and truncate when too many characters have been read");
      return new BoundedBufferedLineReader(this);
    }
  }
}
