/*
 * Wraps an InputStream with a fixed-size read-ahead buffer. The valid bytes sit from pos up to
 * count, and reads take from them first, refilling from the wrapped stream only when they run out.
 * eof is set when the wrapped stream ends, when fill fails or on close, and from then on reads
 * return -1, even if buffered bytes remain after close.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class PrefetchInputStream extends InputStream
{
	public final byte[] buffer;
	public int pos;
	public int count;
	public boolean eof;
	public InputStream is;

	public PrefetchInputStream(InputStream is, int size){
		this.is = is;
		this.buffer = new byte[size];
	}

	public final int available() throws IOException
	{
		return this.count - this.pos + this.is.available();
	}

	public final int read() throws IOException
	{
		if (this.eof)
		{
			return -1;
		}
		int i;
		if ((i = this.count - this.pos) > 0)
		{
			return this.buffer[(this.pos++)] & 0xFF;
		}
		fill();
		// After a refill the recursive call reads the new bytes; if fill hit the end, eof is set
		// and the call returns -1.
		return read();
	}

	public final int read(byte[] b, int off, int len) throws IOException
	{
		if (this.eof)
		{
			return -1;
		}
		int i;
		// A call with len 0 reads nothing and leaves the buffered bytes for the next read.
		if ((i = readFromBuffer(b, off, len)) > 0 || len == 0)
		{
			return i;
		}
		fill();
		return read(b, off, len);
	}

	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	public final long skip(long n) throws IOException
	{
		if (n < 1L)
		{
			return 0L;
		}
		int i = this.count - this.pos;
		if (n <= i)
		{
			this.pos += (int)n;
			return n;
		}
		long l = n - i;
		this.pos = this.count;
		// Example: 10 buffered bytes and n=25 move pos to count and ask the wrapped stream to skip
		// the other 15.
		return i + this.is.skip(l);
	}

	private void readFully(byte b[], int off, int len) throws EOFException, IOException{
		if ((off < 0) || (len < 0) || (off + len > b.length))
		{
			throw new IndexOutOfBoundsException();
		}
		if (len < 1)
		{
			return;
		}
		if (this.eof)
		{
			throw new EOFException();
		}
		int buffered = readFromBuffer(b, off, len);
		len -= buffered;
		off += buffered;
		while (len > 0)
		{
			int i;
			// Past the buffered bytes, readFully reads straight into b from the wrapped stream
			// without refilling the buffer.
			if ((i = this.is.read(b, off, len)) == -1)
			{
				this.eof = true;
				throw new EOFException();
			}
			len -= i;
			off += i;
		}
	}

	public final void readFully(byte[] b)
		throws EOFException, IOException
	{
		readFully(b, 0, b.length);
	}

	public final boolean markSupported()
	{
		return false;
	}

	public final void close()
		throws IOException
	{
		this.eof = true;
		this.is.close();
	}

	private int fill()
		throws IOException
	{
		try
		{
			int i;
			if ((i = this.is.read(this.buffer)) == -1)
			{
				this.eof = true;
			}
			else
			{
				this.pos = 0;
				// read(buffer) may fill less than the whole buffer, so count records how many
				// bytes are valid.
				this.count = i;
			}
			return i;
		}
		catch (IOException localIOException)
		{
			this.eof = true;
			throw localIOException;
		}
	}

	private int readFromBuffer(byte[] b, int off, int len)
	{
		int i;
		if ((i = this.count - this.pos) > 0)
		{
			if (len > i)
			{
				len = i;
			}
			System.arraycopy(this.buffer, this.pos, b, off, len);
			this.pos += len;
			return len;
		}
		return 0;
	}
}
