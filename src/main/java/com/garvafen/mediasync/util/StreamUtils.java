package com.garvafen.mediasync.util;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils 
{
	/**
	 * Copies in 1024-byte chunks until end of stream, rethrows any failure as SystemException, and
	 * closes neither stream.
	 */
	public static void copy(InputStream is, OutputStream os)
	{
		try
		{
			final byte[] buffer = new byte[1024];
			int n = 0;
			while ( ( n = is.read( buffer, 0, buffer.length) ) != -1)
			{
			os.write(buffer, 0, n);
			}
		}
		catch (Exception e)
		{
			throw new SystemException(e);
		}
	}
}

// End of StreamUtils.java
