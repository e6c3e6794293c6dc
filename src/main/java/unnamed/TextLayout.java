/*
 * Measures strings in the theme's default font and wraps text to a pixel width. initWidths must
 * run first: it clears the shared width cache, sets the bracket width that charWidth subtracts,
 * and pre-measures the charset, while charWidth caches any other character on first use. fitPrefix
 * and textWidth sum these widths, and wrapLines applies fitPrefix to each newline-separated line.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TextLayout
{
	public static String charset;

	private static int bracketWidth;
	private static int extraWidth;
	private static Hashtable widthCache;

	public static int lineHeight;

	static
	{
		charset=" 0123456789`'~!@#$%^&*()-_=+\\|/.,<>\";:?№АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯяҐґЄєІіЇїAaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
		widthCache=new Hashtable();
	}

	public static void initWidths()
	{
		widthCache.clear();

		// a character is measured between "]" and "[" so that side bearings are included
		bracketWidth=Theme.defaultFont.stringWidth("][");
		// Gap between measuring W twice and WW once; textWidth starts from it.
		extraWidth=Theme.defaultFont.stringWidth("W")*2-Theme.defaultFont.stringWidth("WW");

		for (int i=0; i<charset.length(); i++)
		{
			widthCache.put(new Character(charset.charAt(i)), new Integer(Theme.defaultFont.stringWidth("]"+charset.charAt(i)+"[")-bracketWidth));
		}

		lineHeight=Theme.defaultFont.getHeight();
	}

	public static String[] wrapLines(String s, int maxWidth)
	{
		Vector v=new Vector();

		int lastpos=-1;
		int len=s.length();

		while (lastpos+1<len)
		{
			int pos=s.indexOf('\n', lastpos+1);
			if (pos<0) pos=len;

			String str=s.substring(lastpos+1, pos);
			int wrappos=0;

			String part;

			while (true)
			{
				part=fitPrefix(str, wrappos, maxWidth);
				int partlen=part.length();

				// Text remains after this piece, so cut it just after its last space or
				// punctuation mark; with none, the piece stays cut at the width limit.
				if (str.length()>wrappos+partlen)
				{
					int idx=part.lastIndexOf(' ');
					idx=Math.max(idx, part.lastIndexOf('.'));
					idx=Math.max(idx, part.lastIndexOf(','));
					idx=Math.max(idx, part.lastIndexOf(';'));
					idx=Math.max(idx, part.lastIndexOf(':'));
					idx=Math.max(idx, part.lastIndexOf(')'));
					idx=Math.max(idx, part.lastIndexOf('('));
					idx=Math.max(idx, part.lastIndexOf('-'));
					idx=Math.max(idx, part.lastIndexOf('!'));
					idx=Math.max(idx, part.lastIndexOf('?'));

					if (idx>=0)
					{
						part=part.substring(0, idx+1);
						wrappos+=idx+1;
					}
					else wrappos+=part.length();
					v.addElement(part);
				}
				else break;
			}
			// Adds the final piece of each line; an empty line adds an empty string, but a
			// trailing newline adds none.
			v.addElement(part);

			lastpos=pos;
		}

		String[] ret=new String[v.size()];
		v.copyInto(ret);

		return ret;
	}

	public static String fitPrefix(String s, int start, int maxWidth)
	{
		if (s==null) return "";

		int len=s.length();
		if (len<=start) return "";

		int pos=start;
		// The first character is taken even if wider than maxWidth, so a call with text left
		// returns at least one character and wrapLines keeps advancing.
		int width=charWidth(s.charAt(pos));

		pos+=1;
		while (pos<len)
		{
			width+=charWidth(s.charAt(pos));
			if (width>maxWidth) break;

			pos++;
		}

		return s.substring(start, pos);
	}

	public static int charWidth(char c)
	{
		Integer it=(Integer)widthCache.get(new Character(c));

		if (it==null)
		{
			it=new Integer(Theme.defaultFont.stringWidth("]"+c+"[")-bracketWidth);
			widthCache.put(new Character(c), it);
		}

		return it.intValue();
	}

	public static int textWidth(String s)
	{
		if (s==null) return 0;

		int w=extraWidth;
		int len=s.length();

		for (int i=0; i<len; i++)
		{
			w+=charWidth(s.charAt(i));
		}

		return w;
	}

	public static String replaceToken(String text, String token, String by)
	{
		// Padding lets a token at the end match despite the strict loop bound: for text ab and
		// token b, s is " ab " and i=2 is still tested.
		String s=" "+text+" ";

		for (int i=0; i<s.length()-token.length(); i++) if (s.substring(i, i+token.length()).equals(token))
		{
			s=s.substring(0, i)+by+s.substring(i+token.length(), s.length());
			// The scan goes on after the replacement, so replaced text is not read again.
			i+=by.length()-1;
		}

		s=s.substring(1, s.length()-1);

		return s;
	}
}
