/*
 * Breaks a string into lines and pages by pixel width, measuring with BitmapFont and drawing
 * through GameCanvas. wrap scans one character at a time and measures runs of characters between
 * "A" and "z" as words. A word moves whole to the next line, unless it is wider than a line, in
 * which case it is split between characters. "/n" forces a line break and "/p" a page break. Each
 * line is stored as a start and end pair in wordBounds, and each page's first line number goes in
 * lineStarts. setSize and setFont rerun layout, which recomputes the limits and rewraps. The draw
 * methods slice each page's lines from text and draw lines that begin with "-|-" through
 * drawLabel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 文本排版与渲染，用 metrics 做字宽测量，用 renderer 做实际绘制
public class TextWrapper {
	// 原始文本字符串
	public String text;
	// 字体引用，用于字宽测量
	public BitmapFont metrics;
	// 渲染器，用于绘制文本
	public GameCanvas renderer;
	// 每页起始行号，第 i 页的行位于 [lineStarts[i], lineStarts[i+1])
	public int[] lineStarts;
	// 文本长度
	private int textLength;
	// 排版区域宽度（像素）
	private int width;
	// 排版区域高度（像素）
	private int height;
	// 当前排版使用的字体ID
	public int fontId = 0;
	// 每页最大行数
	private int maxLines;
	// 最大像素宽度（去掉两侧边距）
	private int maxWidth;
	// 总页数
	private int pageCount;
	// 每行起止字符位置标记，行i占[wordBounds[2i], wordBounds[2i+1]]
	private int[] wordBounds;
	// 当前行累计宽度
	private int lineWidth;
	// 当前单词字符数
	private int wordLength;
	// 当前单词像素宽度
	private int wordWidth;
	// 当前扫描字符位置
	private int position;
	// 当前页已填充行数
	private int pageLines;
	// 已排版行总数
	private int lineTotal;
	// wordBounds 当前写入索引
	private int boundIndex;
	// lineStarts 当前写入索引
	private int pageIndex;
	// 始终为 true
	private static final boolean enabled = true;
	// 普通文本渲染模式
	private static final int MODE_PLAIN = 0;
	// 标签文本渲染模式
	private static final int MODE_LINK = 1;

	// 构造并按给定尺寸排版
	public TextWrapper(GameCanvas renderer, int width, int height) {
		this.renderer = renderer;
		// The metrics come from the static GameCanvas.textRenderer, whose heights layout reads
		// once the area is large enough.
		this.metrics = GameCanvas.textRenderer;
		setSize(width, height);
	}

	// 释放所有数组与引用
	public void release() {
		this.text = null;
		this.metrics = null;
		this.lineStarts = null;
		this.renderer = null;
		this.text = null;
		this.lineStarts = null;
		this.wordBounds = null;
	}

	// 按当前尺寸计算行宽和每页行数，并重新排版已有文本
	private void layout() {
		// Areas under 24x22 keep the previous limits, zero at first, and are not rewrapped.
		if (this.width < 24 || this.height < 22) {
			return;
		}
		this.maxWidth = this.width - 4;
		// Each line takes the font height plus 2 pixels. Example: height 100 with font height 12
		// gives 98 / 14 = 7 lines.
		this.maxLines = (this.height - 2) / (this.metrics.heights[this.fontId] + 2);
		if (this.text != null) {
			wrap(this.text);
		}
	}

	/** 结束当前行并开启下一行，行数达到 maxLines 时换页 */
	private void breakLine(int wordReset) {
		// Writes the current line's inclusive end and the next line's start. With wordReset 1 at
		// "/n", position is on the "n": in "ab/nc" that is 3, so the line ends at 1 ("b") and the
		// next starts at 4 ("c").
		this.pageLines++;
		this.lineWidth = 0;
		this.wordBounds[++this.boundIndex] = this.position - (wordReset << 1);
		this.wordBounds[++this.boundIndex] = this.position + 1;
		// A full page records the running line total as the first line of the next page.
		if (this.pageLines == this.maxLines) {
			this.pageCount++;
			this.lineTotal += this.pageLines;
			this.lineStarts[++this.pageIndex] = this.lineTotal;
			this.pageLines = 0;
		}
	}

	// 排版文本并缓存分行结果
	public void wrap(String text) {
		this.text = text;
		this.textLength = text.length();
		// Empty text sets no pages and leaves the old arrays in place.
		if (this.textLength == 0) {
			this.pageCount = 0;
			return;
		}
		// One slot per character bounds both tables, since each break consumes at least one
		// character.
		this.lineStarts = new int[this.textLength + 1];
		this.wordBounds = new int[this.textLength << 1];
		// 重置扫描状态
		this.position = 0;
		this.wordLength = 0;
		this.wordWidth = 0;
		this.lineWidth = 0;
		this.pageLines = 0;
		this.lineTotal = 0;
		this.pageIndex = 0;
		this.boundIndex = 0;
		this.lineStarts[this.pageIndex] = 0;
		this.wordBounds[this.boundIndex] = 0;
		this.pageCount = 0;
		while (this.position < this.textLength) {
			String ch = text.substring(this.position, this.position + 1);
			// The comparison works on one-character strings, so the word range also covers the
			// symbols between "Z" and "a".
			if ((ch.compareTo("A") >= 0) && (ch.compareTo("z") <= 0)) {
				this.wordLength = 1;
				while (this.position + this.wordLength < this.textLength
						&& (text.substring(this.position + this.wordLength, this.position + this.wordLength + 1)
								.compareTo("A") >= 0)
						&& (text.substring(this.position + this.wordLength, this.position + this.wordLength + 1)
								.compareTo("z") <= 0)) {
					this.wordLength++;
				}
				this.wordWidth = this.metrics.charsWidth(text, this.position, this.wordLength, this.fontId);
				if (this.wordWidth > this.maxWidth) {
					// 单词比一行还宽，逐字强制折行
					for (int i = 0; i < this.wordLength; i++) {
						String single = text.substring(this.position, this.position + 1);
						this.wordWidth = this.metrics.stringWidth(single, this.fontId);
						if ((this.lineWidth + this.wordWidth) > this.maxWidth) {
							// the line ends before this character, which starts the next one
							this.position--;
							breakLine(0);
							this.position++;
							// This character opens the new line, so the width starts from it
							// alone.
							this.lineWidth = this.wordWidth;
						} else {
							this.lineWidth += this.wordWidth;
						}
						this.position++;
					}
				} else if ((this.lineWidth + this.wordWidth) > this.maxWidth) {
					// Step back so the line ends before the word and the next line begins at it.
					this.position--;
					breakLine(0);
					// position is back at the word's first character, so the next pass measures
					// the word again on the now empty line.
					this.position++;
				} else {
					this.position += this.wordLength;
					this.lineWidth += this.wordWidth;
				}
			} else if (ch.equals("/")) {
				this.position++;
				if (this.position < this.textLength) {
					String next = text.substring(this.position, this.position + 1);
					if (next.equals("n")) {
						// A trailing "/n" ends the scan without a break; stepping back to the "/"
						// makes the final line end just before it.
						if (this.position == this.textLength - 1) {
							this.position--;
							break;
						}
						breakLine(1);
					} else if (next.equals("p")) {
						if (this.position == this.textLength - 1) {
							this.position--;
							break;
						}
						// Same bookkeeping as breakLine(1), but the page is closed whatever its
						// line count.
						this.pageLines++;
						this.lineWidth = 0;
						this.wordBounds[++this.boundIndex] = this.position - 2;
						this.wordBounds[++this.boundIndex] = this.position + 1;
						this.pageCount++;
						this.lineTotal += this.pageLines;
						this.lineStarts[++this.pageIndex] = this.lineTotal;
						this.pageLines = 0;
					} else {
						// any other slash is measured like a plain character
						this.position--;
						this.lineWidth += this.metrics.stringWidth(ch, this.fontId);
						// Reaching maxWidth exactly ends the line after this character;
						// overshooting steps back so it starts the next line. Example: width 96
						// plus 6 against 100 gives 102, so the character is measured again on a
						// fresh line.
						if (this.lineWidth >= this.maxWidth) {
							if (this.lineWidth > this.maxWidth) {
								this.position--;
							}
							breakLine(0);
						}
					}
					this.position++;
				}
			} else {
				this.lineWidth += this.metrics.stringWidth(ch, this.fontId);
				if (this.lineWidth >= this.maxWidth) {
					if (this.lineWidth > this.maxWidth) {
						this.position--;
					}
					breakLine(0);
				}
				this.position++;
			}
		}
		// Closes the last page, counting the unfinished line as one more and ending it at the last
		// scanned character.
		if (this.pageLines != 0 || this.lineWidth != 0) {
			this.pageCount++;
			this.lineTotal += this.pageLines + 1;
			this.wordBounds[++this.boundIndex] = this.position - 1;
			this.lineStarts[++this.pageIndex] = this.lineTotal;
		}
	}

	public void setFont(Font font) {
		// The font argument is not used; layout runs again with the current fontId.
		layout();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		layout();
	}

	// 至少返回 1
	public int getPageCount() {
		return Math.max(1, this.pageCount);
	}

	// 按页居中绘制，以 -|- 开头的行按标签样式绘制
	public void drawPageCentered(Graphics g, int x, int y, int color, int page) {
		if (this.text == null) {
			return;
		}
		if (this.textLength == 0) {
			return;
		}
		// Pages at or past pageCount draw nothing, including page 0 when the text is empty.
		if (page >= this.pageCount) {
			return;
		}
		g.setColor(color);
		String lines = "";
		// Page lines run from lineStarts[page] to lineStarts[page + 1] - 1, and line k is sliced
		// from wordBounds[2k] to wordBounds[2k + 1] inclusive.
		for (int i = 0; i < this.lineStarts[page + 1] - this.lineStarts[page]; i++) {
			String str = this.text.substring(this.wordBounds[(i + this.lineStarts[page]) << 1],
					this.wordBounds[((i + this.lineStarts[page]) << 1) + 1] + 1);
			int numLines = this.lineStarts[page + 1] - this.lineStarts[page];
			int lineHeight = this.metrics.heights[this.fontId] + 2;
			if (str.startsWith("-|-")) {
				String linkText = str.substring("-|-".length());
				// The block is centred vertically. Example: height 100 with 3 lines of 14 starts
				// at y + 29; anchor 17 is HCENTER | TOP.
				this.renderer.drawLabel(g, linkText, x + (this.width >> 1),
						y + ((this.height - (numLines * lineHeight)) >> 1) + (i * lineHeight), 17, 1);
			} else {
				this.renderer.drawText(g, str, x + (this.width >> 1),
						y + ((this.height - (numLines * lineHeight)) >> 1) + (i * lineHeight), 17, 0);
			}
		}
	}

	// 按页左对齐绘制，以 -|- 开头的行按标签样式居中绘制
	public void drawPageLeft(Graphics g, int x, int y, int color, int page) {
		if (this.text == null) {
			return;
		}
		if (this.textLength == 0) {
			return;
		}
		if (page >= this.pageCount) {
			return;
		}
		// Lines start at y with no vertical centring, one line height apart.
		String lines = "";
		for (int i = 0; i < this.lineStarts[page + 1] - this.lineStarts[page]; i++) {
			String str = this.text.substring(this.wordBounds[(i + this.lineStarts[page]) << 1],
					this.wordBounds[((i + this.lineStarts[page]) << 1) + 1] + 1);
			int lineHeight = this.metrics.heights[this.fontId] + 2;
			if (str.startsWith("-|-")) {
				String linkText = str.substring("-|-".length());
				this.renderer.drawLabel(g, linkText, x + (this.width >> 1), y + (i * lineHeight), 17, 1);
			} else {
				// A line that begins right after a break can start with a space; one leading space
				// is dropped.
				if ((str.length() > 0) && (str.charAt(0) == ' ')) {
					str = str.substring(1);
				}
				// Anchor 20 is TOP | LEFT, so plain lines align to x while "-|-" lines stay
				// centred on the area.
				this.renderer.drawText(g, str, x, y + (i * lineHeight), 20, 0);
			}
		}
	}
}
