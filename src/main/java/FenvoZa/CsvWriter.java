/*
 * Serialises row changes as delimited text: each row is built in a StringBuilder, then handed to a
 * TextEncoder, which calls back writeBytes to pass the encoded bytes to the OutputSink. Properties
 * choose the charset, header output, an optional leading newline, the quote and escape characters,
 * and the field and row delimiters. The first skipCount columns are left out of both header and
 * value rows.
 */
package FenvoZa;

public class CsvWriter implements ByteConsumer {

    private final OutputSink writer;
    private final TextEncoder encoder;

    private final char[] delimiter;
    private final char[] newline;
    private final char[] rowDelimiter;
    private final char quoteChar;
    private final char quoteEscape;

    private boolean writeHeader;
    private boolean startWithNewLine;
    private final StringBuilder buffer = new StringBuilder();

    private int columnIndex;
    private int columnCount; // real count minus skipped

    public CsvWriter(OutputSink writer, PropertyMap settings) throws HttpException {
        // Encoding wins over Charset, and UTF-8 is used when neither is set.
        final String charsetName = Settings.valueOrDefault(settings.getProperty("Encoding"), Settings.valueOrDefault(settings.getProperty("Charset"), "UTF-8"));

        // Passing this as the consumer routes the encoder's output back through writeBytes.
        this.encoder = new TextEncoder(4096, CharsetLookup.forName(charsetName), this);

        this.writeHeader = Settings.toBoolean(settings.getProperty("HDR"), false);
        this.startWithNewLine = Settings.toBoolean(settings.getProperty("StartWithNewLine"), false);

        // "NONE" in any case turns quoting off; a zero char then means no quote.
        if (!Settings.isNullOrEmpty(settings.getProperty("QuoteCharacter")) && Settings.equalsIgnoreCase(settings.getProperty("QuoteCharacter"), "NONE")) {
            this.quoteChar = 0;
            this.quoteEscape = 0;
        } else {
            // Only the first character of each property is used.
            this.quoteChar = Settings.valueOrDefault(settings.getProperty("QuoteCharacter"), "\"").charAt(0);
            this.quoteEscape = Settings.valueOrDefault(settings.getProperty("QuoteEscapeCharacter"), "\"").charAt(0);
        }

        this.writer = writer;
        this.delimiter = Settings.valueOrDefault(settings.getProperty("Delimiter"), ",").toCharArray();
        // Fixed CRLF, used only for the single leading newline; rows end with rowDelimiter.
        this.newline = "\r\n".toCharArray();
        this.rowDelimiter = Settings.valueOrDefault(settings.getProperty("RowDelimiter"), "\r\n").toCharArray();
    }

    /**
     * The branches never both match, so each call writes at most one row. A DELETE that uses new
     * values matches neither, so nothing is written for it.
     */
    public void write(RowChange tuple) throws HttpException {
        // rows written with their current values
        if (tuple.getOperation() == RowChange.Operation.INSERT || (tuple.usesNewValues() && tuple.getOperation() == RowChange.Operation.UPDATE)) {
            writeRow(tuple, false);
        }
        // rows written with their previous values
        if ((!tuple.usesNewValues() && tuple.getOperation() == RowChange.Operation.DELETE) || (!tuple.usesNewValues() && tuple.getOperation() == RowChange.Operation.UPDATE)) {
            writeRow(tuple, true);
        }
    }

    private void clearBuffer() {
        buffer.setLength(0);
    }

    private void flush() throws HttpException {
        flushTo(writer, buffer);
        clearBuffer();
    }

    private void writeRow(RowChange tuple, boolean previous) throws HttpException {
        // Reset for every row because writeHeaderRow decrements it for skipped columns.
        columnCount = tuple.getColumnNames().size();
        // The leading newline goes out once, only before an INSERT, and is flushed together with
        // that row's header or values.
        if (startWithNewLine && tuple.getOperation() == RowChange.Operation.INSERT) {
            buffer.append(newline);
            startWithNewLine = false;
        }
        // The header is written once for the first row when HDR is set, and again for every
        // header-only change.
        if (writeHeader || tuple.isHeaderOnly()) {
            writeHeaderRow(tuple);
            writeHeader = false;
        }
        if (!tuple.isHeaderOnly()) {
            writeValues(tuple, previous);
        }
    }

    private void writeHeaderRow(RowChange tuple) throws HttpException {
        int index = 0;
        for (String name : tuple.getColumnNames()) {
            // Example: five names with skipCount 2 give columnCount 3, and only the last three
            // names are written. Header names are not quoted.
            if (index++ < tuple.getSkipCount()) {
                columnCount--;
                continue;
            }
            writeField(name);
        }
        flush();
    }

    private void writeValues(RowChange tuple, boolean prev) throws HttpException {
        int index = 0;
        // The first written field gets no leading delimiter, even when earlier columns were
        // skipped.
        boolean firstValue = true;
        if (prev) {
            for (String value : tuple.getPreviousValues()) {
                if (index >= tuple.getSkipCount()) {
                    writeValue(value, firstValue);
                    firstValue = false;
                }
                index++;
            }
        } else {
            for (String value : tuple.getValues()) {
                if (index >= tuple.getSkipCount()) {
                    writeValue(value, firstValue);
                    firstValue = false;
                }
                index++;
            }
        }
        buffer.append(rowDelimiter);
        flush();
    }

    private void writeValue(String value, boolean first) throws HttpException {
        if (!first) {
            buffer.append(delimiter);
        }
        // A null value becomes an empty, unquoted field.
        if (value != null) {
            if (quoteChar != 0) {
                buffer.append(quoteChar);
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // Each quote character is preceded by the escape: with both set to a double quote,
                // a"b is written as "a""b".
                if (c == quoteChar) {
                    buffer.append(quoteEscape).append(c);
                } else {
                    buffer.append(c);
                }
            }

            if (quoteChar != 0) {
                buffer.append(quoteChar);
            }
        }
    }

    private void writeField(String value) throws HttpException {
        buffer.append(value);
        advanceColumn();
    }

    private void advanceColumn() throws HttpException {
        // columnIndex carries over between header fields and wraps to 0 after the last column,
        // which gets the row delimiter instead of a field delimiter.
        if (++columnIndex >= columnCount) {
            columnIndex = 0;
            buffer.append(rowDelimiter);
        } else {
            buffer.append(delimiter);
        }
    }

    private void flushTo(OutputSink out, StringBuilder textBuffer) throws HttpException {
        try {
            // An empty buffer skips the encoder. HttpException passes through unchanged; any other
            // exception is wrapped with an encoding error message.
            if (textBuffer.length() > 0) {
                encoder.encode(textBuffer);
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e, new ErrorInfo.Builder().setMessage("Error encoding data: " + Settings.errorMessage(e)).setCode(327684).build());
        }
    }

    @Override
    public void writeBytes(byte[] values, int offset, int length) throws Exception {
        writer.write(values, offset, length);
    }
}
