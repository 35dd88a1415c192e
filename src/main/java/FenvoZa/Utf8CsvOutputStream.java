/*
 * Decodes written bytes as UTF-8 through a writer with a 4096 size that feeds a comma-separated
 * parser with quoting on. Any failure is rethrown as an IOException.
 */
package FenvoZa;

import java.io.IOException;

/**
 * Converts a UTF-8 byte stream to comma-separated output.
 */
public class Utf8CsvOutputStream extends ExceptionMappingOutputStream
{
	private final CsvParser csvFormat;

	private final CharsetDecodingWriter stringEncoder;

	public Utf8CsvOutputStream(CsvOutput a_contentFormat)
	{
		csvFormat = new CsvParser(a_contentFormat, ",", CsvSettings.QuoteMode.TRUE);
		stringEncoder = new CharsetDecodingWriter(4096, "utf-8", null, csvFormat);
	}

	@Override
	public void write(byte[] a_bytes, int a_offset, int a_length) throws IOException
	{
		try
		{
			stringEncoder.write(a_bytes, a_offset, a_length);
		}
		catch (Exception ex_)
		{
			throw toIOException(ex_);
		}
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			// The parser is closed in the finally block even if finish fails; an exception from
			// that close replaces any earlier one.
			stringEncoder.finish(false);
		}
		catch (Exception ex_)
		{
			throw toIOException(ex_);
		}
		finally
		{
			try
			{
				csvFormat.close();
			}
			catch (Exception ex_)
			{
				throw toIOException(ex_);
			}
		}
	}
}
