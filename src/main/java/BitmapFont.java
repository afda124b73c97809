/*
 * Draws text with fixed-width bitmap glyphs kept in three separate sets, chosen by a letterIndex
 * of 0 to 2. loadGlyphs fills a set and records its cell size. drawString maps each character to a
 * glyph slot and places it on an even grid. drawWrapped uppercases the text, splits it into lines
 * that fit the bounds stored by setClip, and calls drawString once per line. Width queries
 * multiply character count by the set's cell width, and dispose drops the images and the size
 * arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont 
{
	/**
	 * Indexed first by set, then by slot: letters take slots 0-25 in either case, digits 26-35,
	 * and punctuation starts at 36 in PUNCTUATION order.
	 */
	private Image[][] glyphs;
	
	public static final byte LETTER_OFFSET = 0;
	public static final byte DIGIT_OFFSET = 26;
	public static final byte PUNCT_OFFSET = 36;
	
	public static char[] PUNCTUATION = new char[] {
			'.', ',', '/', '?', '!', '@','[', ']', ':', '(', '-'
	};
	public int[] widths;
	public int[] heights;
	public int[] spacings;
	
	/**
	 * Bounds stored by setClip; drawWrapped reads clipWidth to break lines and the vertical range
	 * to decide when to stop drawing.
	 */
	int clipX = 0;
	int clipY = 0;
	int clipWidth = 0;
	int clipHeight = 0;

	public BitmapFont()
	{
		glyphs = new Image[3][];
		widths = new int[3];
		heights = new int[3];
		spacings = new int[3];
	}
			
	/**
	 * Names each image as prefix plus its slot number, e.g. prefix "f" and slot 3 give "f3", and
	 * records the cell size that all layout for this set uses.
	 */
	public void loadGlyphs(SpriteLoader loader, String prefix, int letters, int width, int height, int index, boolean usePalette)
	{
		this.widths[index] = (byte) width;
		this.heights[index] = (byte) height;
		this.glyphs[index] = new Image[letters];
		for (int i = 0; i < letters; ++i)
		{
			if (usePalette)
				glyphs[index][i] = loader.loadImageWithPalette(prefix + i + "", 0);
			else
				glyphs[index][i] = loader.loadImage(prefix + i + "");			
		}
	}
	
	/**
	 * Keeps only slots 4, 13, 14, 18 and 24 of set 2 and nulls the rest; it returns early when
	 * dispose has already cleared the glyphs.
	 */
	public void trimGlyphs()
	{
		int[] keep = new int[] {4, 13, 14, 18, 24 };
		if (glyphs == null)
			return;
		//words
		for (int i = 0; i < glyphs[2].length; ++i)
		{
			boolean found = false;
			for (int j = 0; j < keep.length; ++j)
			{
				if (i == keep[j])
					found = true;
			}
			
			if (!found)
				glyphs[2][i] = null;
		}
	}
	
	public void dispose()
	{
		if (glyphs != null)
		{
			for (int i = 0; i < glyphs.length; ++i)
			{
				if (glyphs[i] != null)
				{
					for (int j = 0; j < glyphs[i].length; ++j)
					{
						glyphs[i][j] = null;							
					}
				}
				
				glyphs[i] = null;
			}
			
			glyphs = null;
		}
		
		widths = null;
		heights = null;
		spacings = null;
	}
	
	public int lineCount(String data)
	{
		return 1;
	}
	
	public int drawString(Graphics g, String txt, int x, int y, int flags, int letterIndex)
	{
		// Alignment shifts the origin by the whole string's fixed width, e.g. 4 characters of
		// width 8 with HCENTER move x left by 16.
		if ((flags & Graphics.HCENTER)> 0)
			x -= (txt.length() * widths[letterIndex]) / 2;
		else if ((flags & Graphics.RIGHT)> 0)
			x -= (txt.length() * widths[letterIndex]); 
		
		if ((flags & Graphics.VCENTER)> 0)
			y -= heights[letterIndex] / 2;
		else if ((flags & Graphics.BOTTOM)> 0)
			y -= heights[letterIndex];			

		// Each character is placed at x plus the cell width times its position, so a character
		// with no glyph, such as a space, still leaves a gap.
		for (int i = 0; i < txt.length(); ++i)
		{
			int index = 0;
			if (txt.charAt(i) >= 'a' && txt.charAt(i) <= 'z' || txt.charAt(i) >= 'A' && txt.charAt(i) <= 'Z')
			{
				if (txt.charAt(i) >= 'a')
				{
					index = LETTER_OFFSET + (txt.charAt(i) - 'a');
					// Slots past the loaded set size are skipped, so a set loaded with fewer
					// images draws nothing for the later characters.
					if (index < glyphs[letterIndex].length)
					{
						g.drawImage(glyphs[letterIndex][index], x + widths[letterIndex]*i, y, Graphics.LEFT | Graphics.TOP);
					}
				}	
				else
				{
					index = LETTER_OFFSET + (txt.charAt(i) - 'A');
					if (index < glyphs[letterIndex].length)
					{
						g.drawImage(glyphs[letterIndex][index], x + widths[letterIndex]*i, y, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			else if (txt.charAt(i) >= '0' && txt.charAt(i) <= '9')
			{
				index = DIGIT_OFFSET + (txt.charAt(i) - '0');
				if (index < glyphs[letterIndex].length)
				{
					g.drawImage(glyphs[letterIndex][index], x + widths[letterIndex]*i, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			else
			{
				for (int j = 0; j < PUNCTUATION.length; ++j)
				{
					if (PUNCTUATION[j] == txt.charAt(i))
					{
						index = PUNCT_OFFSET + j;
						if (index < glyphs[letterIndex].length)
						{
							g.drawImage(glyphs[letterIndex][index], x + widths[letterIndex]*i, y, Graphics.LEFT | Graphics.TOP);
						}						
						break;
					}
				}
			}
		}
		
		// The returned width counts every character, whether or not it was drawn.
		return txt.length() * widths[letterIndex];
	}
	
	public static final int LINE_GAP = 2;
	public void drawWrapped(Graphics g, String data, int x, int y, int flags, int letterIndex, int width)
	{
		if (letterIndex < 0 || letterIndex >= 3)
			return;		
		
		int line = 0;
		int lineStart = 0;
		int printed = 0;
		int length = data.length();
		String leftover = data;
		leftover = leftover.toUpperCase();
		
		for (; printed < length; ++printed)
		{
			// A line breaks once one more character would pass clipWidth, e.g. width 8,
			// clipWidth 40: at printed 5, 48 > 40, so the first 5 characters are drawn.
			if ((printed + 1) * widths[letterIndex] > clipWidth)
			{
				String result = leftover.substring(0, printed);
				if (y + (heights[letterIndex] + LINE_GAP) * line + heights[letterIndex] > clipY + clipHeight)
					return;
				drawString(g, result, x, y + (heights[letterIndex] + LINE_GAP)*line, flags, letterIndex);
				leftover = leftover.substring(printed);
				// Leading spaces of the next line are dropped so that wrapped lines start flush at
				// x.
				while (leftover.length() > 0 && leftover.charAt(0) == ' ')
				{
					leftover = leftover.substring(1);
				}
				
				length = leftover.length();
				line += 1;
				// the loop increment brings the scan back to the start of the new line
				printed = -1;
			}			
			else if (printed >= length-1)
			{
				// The last character was reached without overflow, so the remaining text is drawn
				// as the final line.
				if (y + (heights[letterIndex] + LINE_GAP) * line + heights[letterIndex] > clipY + clipHeight)
					return;
				drawString(g, leftover, x, y + (heights[letterIndex] + LINE_GAP)*line, flags, letterIndex);
			}
		}
	}
	
	public int stringWidth(String data, int letterIndex)
	{
		if (letterIndex < 0 || letterIndex >= 3)
			return 0;
		
		// Fixed width: 5 characters at width 8 give 40, and a set index out of range gives 0.
		return data.length() * widths[letterIndex];
	}
	
	public int charsWidth(String data, int offset, int length, int letterIndex)
	{
		// Only length counts here; offset does not change the result.
		return length * widths[letterIndex];
	}
	
	public void setClip(int x, int y, int width, int height)
	{	
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}
	
	public static void logMessage(String message)
	{
	}
}
