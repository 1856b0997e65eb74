/*
 * Formats and draws styled text inside a rectangle with the lcdui Graphics API. appendText splits
 * a string into styled segments, where %b, %i and %u toggle style bits, %% gives a literal percent
 * sign and a newline becomes its own segment. layout then measures them with Draw fonts and cuts
 * them into pieces that each carry a line number. Lines wrap at spaces unless wrapping is turned
 * off, and a space is trimmed where two lines meet. scroll and the page methods move a clamped
 * first visible line, and paint draws the visible lines, optionally centred, plus a scrollbar.
 * layout must run after the text changes and before paint, and it resets the scroll position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
	/**
	 * Raw output of appendText; lines holds layout's measured pieces and is rebuilt on each
	 * layout.
	 */
	private Vector   segments;
	public  Vector   lines;
  /**
   * Taken from layout's flags and used again by paint when it reloads fonts per piece.
   */
  private int      fontSize, fontStyle;
  public  int      lineHeight;
  /**
   * Index of the first line shown, kept by scroll between 0 and totalLines - visibleLines.
   */
  public  int      scrollOffset;
	public  int      totalLines;
	public  int      visibleLines;
  private int      areaLeft, areaTop, areaRight, areaBottom;
  /**
   * Half the height left over below the last whole line, so the text block is vertically centred.
   */
  private int      topPadding;
	/**
	 * Added to every draw position in paint; clear sets both back to 0.
	 */
	public  int      offsetX, offsetY;
	
	
	public TextPanel()
	{
		segments = new Vector(5, 3);
		lines = new Vector(5, 3);
	}
	
	/**
	 * Keeps only the three style bits and the 0x1000 continuation bit; width and line are set only
	 * on pieces that layout builds.
	 */
	private final void addSegment(final String text, final int flags)
	{
		if(text == null)
			return;

		final TextSegment segment = new TextSegment();
		segment.text = text;
		segment.flags = flags & 0x1007;							// Filtrar todo menos lo que tenga que ver con la fuente del segmento
		segment.width = 0;
		segment.line = 0;

		segments.addElement(segment);
	}

	/**
	 * Example: "a%bb" gives "a" with flags 0, then "b" with 0x1001, bold and continuing the same
	 * line. The first text segment of each call has no continuation bit, so layout starts it on a
	 * new line.
	 */
	public final void appendText(final String s)
	{
		int currentFlags = 0;
		int lastFlags = 0;
			
		boolean hasNewline = false;
		final StringBuffer segmentText = new StringBuffer();
			
		if(s == null)
			return;
				
		for(int i = 0; i < s.length(); ++i)
		{
			final char c;
						
			if((c = s.charAt(i)) == '\n')
				hasNewline = true;
			else if(c == '%' && i + 1 < s.length())
			{
				final char next;

				// An unknown escape is kept as written; a '%' at the very end falls through to the
				// else branch as a literal.
				switch(next = s.charAt(++i))
				{
					case 'b':
						currentFlags ^= 0x0001;
						break;
										
					case 'i':
						currentFlags ^= 0x0002;
						break;
	
					case 'u':
						currentFlags ^= 0x0004;
						break;
	
					case '%':
						segmentText.append('%');
						break;
										
					default:
						segmentText.append('%');
						segmentText.append(next);
						break;
				}										
			}
			else
				segmentText.append(c);
				
			if(currentFlags != lastFlags || hasNewline == true)
			{
				if(segmentText.length() > 0)
				{
					addSegment(segmentText.toString(), lastFlags);
					segmentText.setLength(0);
						
					// Once any text is emitted, every later segment from this call carries the
					// bit.
					currentFlags |= 0x1000;		// Los segmentos siguientes continúan la línea actual
				}
					
				lastFlags = currentFlags;
			}
				
			if(hasNewline == true)
			{
				addSegment("\n", 0);
				hasNewline = false;
			}
		}
			
		if(segmentText.length() > 0)
			addSegment(segmentText.toString(), currentFlags);
	}
	
	public final void clear()
	{
	  offsetX = 0;
	  offsetY = 0;
		segments.removeAllElements();
		lines.removeAllElements();
	}
	
	/**
	 * The 0x2000 flag turns off word wrap, and 0x0060 and 0x0018 choose style and size; values not
	 * on the accepted lists become 0. The scroll position goes back to the top.
	 */
	public final void layout(final int left, final int top, final int right, final int bottom, final int flags)
	{
		int w = right - left;
		int h = bottom - top;
		int currentLine = -1;
		int usedWidth = 0;
		int lastFlags = 0;
		Font font = null;
		boolean wordWrap = true;
			
		if((flags & 0x2000) != 0)		// Desactivar el ajuste por palabras
			wordWrap = false;
				
		areaLeft = left;
		areaTop = top;
		areaRight = right;
		areaBottom = bottom;
		scrollOffset = 0;
			
		if(Draw.isNoFontMode() == false)
		{
			fontStyle = flags & 0x0060;
			if(fontStyle != 0x0000 && fontStyle != 0x0020 && fontStyle != 0x0040)
				fontStyle = 0x0000;

			fontSize = flags & 0x0018;
			if(fontSize != 0x0008 && fontSize != 0x0000 && fontSize != 0x0010)
				fontSize = 0x0000;
		
			font = Draw.loadFont(fontStyle, 0, fontSize);
		}

		// In no-font mode font stays null for every metric call.
		lineHeight = Draw.fontHeight(font);
		visibleLines = h / lineHeight;
		// Example: height 100 and lineHeight 12 give 8 visible lines and padding (100 - 96) / 2 =
		// 2.
		topPadding = (areaBottom - areaTop - visibleLines * lineHeight) / 2;
			
		lines.removeAllElements();
			
		for(int i = 0; i < segments.size(); ++i)
		{
			final String segmentText = ((TextSegment)segments.elementAt(i)).text;
			int segmentFlags = ((TextSegment)segments.elementAt(i)).flags;
							
			// A newline segment only moves to the next line; it is never copied into lines.
			if(segmentText.compareTo("\n") == 0)
			{
				usedWidth = 0;
				currentLine++;
				continue;
			}
						
			if((segmentFlags & 0x1000) == 0)
			{
				usedWidth = 0;
				currentLine++;
			}
			else
				segmentFlags &= ~0x1000;		// Eliminar bit de continuación de línea
					
			if(lastFlags != segmentFlags && Draw.isNoFontMode() == false)
			{
				font = Draw.loadFont(fontStyle, segmentFlags, fontSize);
				lastFlags = segmentFlags;
			}
						
			int start, end;
			int lastWhiteSpaceW = 0;
			int lastSpaceIndex = 0;
			int lineW = 0;
			
			start = end = 0;
				
			// usedWidth carries the width already used on this line by earlier segments, while
			// lineW measures only the current piece. When the next character would overflow, the
			// piece is cut at the last space after start, or at that character when no such space
			// exists or wrapping is off.
			while(end < segmentText.length())
			{
				int charW;
									
				if(wordWrap == true)
				{
					if(segmentText.charAt(end) == ' ')
					{
						lastSpaceIndex = end;
						lastWhiteSpaceW = lineW;
					}
				}
									
				if(segmentText.charAt(end) != '\n')
					charW = Draw.charWidth(font, segmentText.charAt(end));
				else
					charW = 0;
									
				if(usedWidth + charW > w)
				{
					if(wordWrap == true)
					{
						if(lastSpaceIndex > start)
						{
							lineW = lastWhiteSpaceW;
							end = lastSpaceIndex;
						}
					}
										
					final TextSegment segment = new TextSegment();
					segment.text = segmentText.substring(start, end);
					segment.flags = segmentFlags;
					segment.width = lineW;
					segment.line = currentLine++;
						
					lines.addElement(segment);
						
					lineW = 0;
					start = end;
					usedWidth = 0;
											
					// A space at the cut is skipped so the next line does not begin with it.
					if(segmentText.charAt(end) == ' ')
					{
						start++;
						end++;
						continue;
					}
				}
									
				usedWidth += charW;
				lineW += charW;					
				end++;
							
			}
				
			// The remainder stays on currentLine without advancing it, so a following continuation
			// segment joins the same line.
			if(start < end)
			{
				final TextSegment segment = new TextSegment();
				segment.text = segmentText.substring(start, end);
				segment.flags = segmentFlags;
				segment.width = lineW;
				segment.line = currentLine;
							
				lines.addElement(segment);
			}
		}	
			
		// Comes out as 0 when there are no segments.
		totalLines = currentLine + 1;
			
		{
			// Where the line number changes, a trailing space is removed from the piece before and
			// a leading space from the piece after, but only for pieces longer than one character.
			int last = 0;
			for(int i = 0; i < lines.size(); ++i)
			{
				if(((TextSegment)lines.elementAt(i)).line != last)
				{
					if(i > 0)
					{
						final TextSegment segment;
											
						segment = (TextSegment)lines.elementAt(i - 1);
							
						if(segment.text.length() > 1)
						{
							if(segment.text.charAt(segment.text.length() - 1) == ' ')
							{
								segment.text = segment.text.substring(0, segment.text.length() - 1);
								lines.setElementAt(segment, i - 1);
							}
						}
					}
										
					last = ((TextSegment)lines.elementAt(i)).line;
										
					final TextSegment segment;
										
					segment = (TextSegment)lines.elementAt(i);
										
					if(segment.text.length() > 1)
					{
						if(segment.text.charAt(0) == ' ')
						{
							segment.text = segment.text.substring(1, segment.text.length());
							lines.setElementAt(segment, i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passing 0 jumps to the top. Example: 20 lines with 8 visible, scroll(15) from 0 is clamped
	 * to 12.
	 */
	public final void scroll(int lines)
	{
		if(lines == 0)
			scrollOffset = 0;
		else
			scrollOffset += lines;
		
		if(scrollOffset > totalLines - visibleLines)
			scrollOffset = totalLines - visibleLines;
		if(scrollOffset < 0)
			scrollOffset = 0;
	}

	public final void pageDown()
	{
		scroll(visibleLines);
	}

	public final void pageUp()
	{
		scroll(-visibleLines);
	}

	public final boolean isAtEnd()
	{
		return scrollOffset + visibleLines >= totalLines;
	}
	
	/**
	 * Drawing starts with the first piece on line scrollOffset and stops once a piece's line falls
	 * past the visible window.
	 */
	public final void paint(final Graphics g, final boolean centered, final boolean showScroll)
	{
		int startIndex = 0;
		int lastFlags = -1;
		Font font;
		int cursorX;
		int extraSpacing = 0;

		font = Draw.getFont(g);

		while(startIndex < lines.size() && ((TextSegment)lines.elementAt(startIndex)).line < scrollOffset)
			startIndex++;
		
		if(startIndex == lines.size())
			return;

		// Spreads short text over the area: 3 lines in 8 rows of height 12 add (5 * 12) / 4 = 15
		// pixels per gap.
		if(totalLines < visibleLines)
			extraSpacing = ((visibleLines - totalLines) * lineHeight) / (totalLines + 1);

		final int realHeight = lineHeight + extraSpacing;
		
		int last = -1;
		cursorX = 0;
		int firstLine = scrollOffset;
						
		for(int i = startIndex; i < lines.size(); ++i)
		{
			TextSegment segment = (TextSegment)lines.elementAt(i);
							
			if(last != segment.line)
			{
				if(segment.line - firstLine < visibleLines)
					last = segment.line;
				else
					break;
									
				if(centered == true)
				{
					// Adds the widths of the later pieces on the same line so the whole line is
					// centred, not just its first piece.
					int segmentTextW = segment.width;
										
					for(int k = i + 1; k < lines.size(); k++)
						if(((TextSegment)lines.elementAt(k)).line == last)
							segmentTextW += ((TextSegment)lines.elementAt(k)).width;
										
					cursorX = (areaRight - areaLeft - segmentTextW) / 2;	
					
					if(showScroll == true && visibleLines >= totalLines)
						cursorX += 3;
				}
				else
					cursorX = 0;
			}
							
			// The font is switched only when a piece's flags differ from the previous piece's.
			if(segment.flags != lastFlags && Draw.isNoFontMode() == false)
			{
				lastFlags = segment.flags;
				Draw.setFont(g, Draw.loadFont(fontStyle, lastFlags, fontSize));
			}
								
			if(segment.text.length() == 1 && segment.text.charAt(0) == '\n')
				continue;
								
			Draw.drawString(g, segment.text, offsetX + areaLeft + cursorX, offsetY + areaTop + topPadding + (segment.line - firstLine)* realHeight + extraSpacing, 0);
			cursorX += segment.width;
		}
						

		// Puts back the font the Graphics had on entry.
		Draw.setFont(g, font);

		if(showScroll == true && visibleLines < totalLines)
		{
			Draw.fillRect(g, areaRight + 1, areaTop, 6, areaBottom - areaTop + 1);
		
			int trackHeight = areaBottom - areaTop - 2;
			// Thumb size and offset are scaled by visible and scrolled lines: track 98 with 8 of
			// 20 lines gives a 39-pixel thumb, and offset 12 moves it down 58 pixels. The clamp
			// below keeps it inside the track.
			int thumbHeight = trackHeight * visibleLines / totalLines;
			int scrollPixels = trackHeight * scrollOffset / totalLines;
			if(thumbHeight + areaTop + 2 + scrollPixels >= areaBottom - 1)
				thumbHeight = areaBottom - 1 - areaTop - 2 - scrollPixels;
		 
			Draw.fillBar(g, areaRight + 3, areaTop + 2 + scrollPixels, 2, thumbHeight);
		}
	}
	
	
	/**
	 * Used both for raw segments, whose width and line stay 0, and for laid-out pieces.
	 */
	static class TextSegment
	{
		public String text;
		public int flags;
		public int width;
		public int line;
	}
	
}
