/*
 * Wraps another Writer and forwards each write, flush and close to it, discarding any IOException
 * so callers need no exception handling; the print methods go through write(String).
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public class QuietWriter extends Writer
{
	private Writer target;

	public QuietWriter(Writer target)
	{
		// Passing target to super makes the wrapped writer this writer's lock object.
		super(target);
		this.target=target;
	}

	public void close()
	{
		try
		{
			target.close();
		}
		catch (IOException e)
		{
		}
	}

	public void flush()
	{
		try
		{
			target.flush();
		}
		catch (IOException e)
		{
		}
	}

	public void write(int c)
	{
		try
		{
			target.write(c);
		}
		catch (IOException e)
		{
		}
	}

	public void write(char[] b, int off, int len)
	{
		try
		{
			target.write(b, off, len);
		}
		catch (IOException e)
		{
		}
	}

	public void write(String s)
	{
		try
		{
			target.write(s, 0, s.length());
		}
		catch (IOException e)
		{
		}
	}

	public void print(char c)
	{
		write(String.valueOf(c));
	}

	public void print(String s)
	{
		// A null string prints as the text null.
		if (s==null) s="null";
		write(s);
	}
}
