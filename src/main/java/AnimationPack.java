/*
 * Loads animation data from ".anj" streams, one slot per requested id, and holds the images those
 * slots refer to. load and loadAndPrepare map each id to a resource name through the GameConstants
 * tables and open "<name>.anj" through the shared loader. They check the leading int against
 * MAGIC_NUMBER and let a FrameData parse the image-name, module, frame and sequence tables. Image
 * names from every slot are interned into one names array, so a name used by several slots maps to
 * one entry of images. loadAndPrepare loads all images at once, while load leaves them for
 * hasImage or mergeGroups to fetch. The lookup methods and drawFrame then read the parsed tables
 * by slot, sequence position and frame step.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 动画包：读取 .anj 帧数据，并管理帧数据引用的图片
public final class AnimationPack {
	// 当前加载的动画资源名
	private String currentName;
	// 每个动画槽位的资源 id
	private short[] spriteIds;
	// 帧数据
	private FrameData[] frames;
	// 已登记的图片名数量
	private int imageCount;
	// 所有图片名
	public String[] names;
	// 与 names 对应的图片
	private Image[] images;

	// 以下字段只被置零或置空，不参与加载与绘制
	private int lastIndex;
	private short[] bankIds;
	private FrameData[] altFrames;
	private int altCount;
	private String[] altNames;
	private Image[] altImages;
	// 最近一次读出的字符串
	private String lastReadName;

	// 绘制中当前帧的索引
	private int frameIndex;
	// 绘制中当前部件使用的模块索引
	private int partIndex;
	// 资源加载器
	private SpriteLoader loader = GameCanvas.resources;
	// 读取 .anj 时使用的输入流
	private DataInputStream input;
	// 动画槽位数量
	private int spriteCount;

	/**
	 * Returns whether the image at a shared name index can be drawn, loading it first if it is
	 * absent. With more than two slots loaded, only names used by slot 0 or slot 1 are fetched, so
	 * any other missing index stays null and gives false; with two or fewer slots, any in-range
	 * index is fetched.
	 */
	public boolean hasImage(int index) {
		// names can be longer than imageCount, because it starts with one entry per slot, so both
		// limits are checked.
		if ((index < 0) || (index >= this.imageCount) || (index >= this.names.length)) {
			return false;
		}
		if (this.images[index] == null) {
			if (this.frames.length > 2) {
				boolean contains = false;
				if (contains(this.frames[0].nameIndices, index)) {
					contains = true;
				}
				if (contains(this.frames[1].nameIndices, index)) {
					contains = true;
				}
				if (contains) {
					this.images[index] = null;
					this.images[index] = this.loader.loadImage(this.names[index]);
				}
			} else {
				this.images[index] = null;
				this.images[index] = this.loader.loadImage(this.names[index]);
			}
		}
		// A skipped load, or a load that yields null, leaves the entry null and the result false.
		if (this.images[index] == null) {
			return false;
		}
		return true;
	}

	/**
	 * Keeps only the images named by two slots, nulls every other entry of images and loads any
	 * kept one that is still missing. Example: set1 uses shared indices {0,2} and set2 uses {2,3};
	 * merged becomes [0,2,3,-1], entries 1 and 4 onward are dropped, and 0, 2 and 3 are loaded if
	 * null.
	 */
	public void mergeGroups(int set1, int set2) {
		if ((set1 < 0) || (set1 >= this.frames.length) || (set2 < 0) || (set2 >= this.frames.length)) {
			return;
		}
		// Sized for both tables together, so each duplicate leaves one trailing -1 after the
		// distinct entries.
		int[] merged = new int[this.frames[set1].nameIndices.length + this.frames[set2].nameIndices.length];
		// internName never returns a negative index, so -1 cannot clash with a real entry and
		// serves as the end marker.
		for (int i = 0; i < merged.length; i++) {
			merged[i] = -1;
		}
		int count = 0;
		for (int i = 0; i < this.frames[set1].nameIndices.length; i++) {
			if (!contains(merged, this.frames[set1].nameIndices[i])) {
				merged[count] = this.frames[set1].nameIndices[i];
				count++;
			}
		}
		for (int i = 0; i < this.frames[set2].nameIndices.length; i++) {
			if (!contains(merged, this.frames[set2].nameIndices[i])) {
				merged[count] = this.frames[set2].nameIndices[i];
				count++;
			}
		}
		for (int i = 0; i < this.images.length; i++) {
			if (!contains(merged, i)) {
				this.images[i] = null;
			}
		}
		// Stops at the first -1, or at the array end when no name was shared.
		for (int i = 0; i < merged.length && merged[i] > -1; i++) {
			int imageIndex = merged[i];
			if (this.images[imageIndex] == null) {
				this.images[imageIndex] = this.loader.loadImage(this.names[imageIndex]);
			}
		}
	}

	/**
	 * Plain linear search, used both on name tables and on the -1-padded merge buffer.
	 */
	private boolean contains(int[] ref, int index) {
		boolean contains = false;
		for (int i = 0; i < ref.length; i++) {
			if (ref[i] == index) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * 只加载帧数据；图片数组在尚未创建时按图片名数量创建，图片本身留给 hasImage/mergeGroups 按需加载。
	 */
	public void load(int count, short[] indices) {
		// reset zeroes imageCount, so names are interned from scratch; it drops the old images
		// only when frames was already set.
		reset();
		this.spriteCount = count;
		this.spriteIds = null;
		this.spriteIds = new short[count];
		this.frames = null;
		this.frames = new FrameData[count];
		this.names = null;
		// One entry per slot is only a starting size; internName grows the array by one for each
		// extra name.
		this.names = new String[count];
		for (int i = 0; i < count; i++) {
			this.spriteIds[i] = indices[i];
		}
		// loadFrameFiles reads only slots whose FrameData is null, which the fresh array
		// guarantees here.
		loadFrameFiles();
		// When images already exists it is kept at its old size; otherwise it gets one entry per
		// interned name, all null until hasImage or mergeGroups fills them.
		if (this.images == null) {
			this.images = new Image[this.imageCount];
		}
	}

	/**
	 * Same parsing as load, but every interned image is loaded at once into a new array before the
	 * unused fields are cleared.
	 */
	public void loadAndPrepare(int count, short[] indices) {
		reset();
		this.spriteCount = count;
		this.spriteIds = new short[count];
		this.frames = new FrameData[count];
		this.names = new String[count];
		for (int i = 0; i < count; i++) {
			this.spriteIds[i] = indices[i];
		}
		loadFrameFiles();
		createImages();
		clearFrames();
	}

	/**
	 * Drops the tables and images but keeps the loader and input references, so the instance can
	 * be loaded again.
	 */
	public void release() {
		// 直接置空数组字段，GC 自动回收数组对象
		this.lastIndex = 0;
		this.bankIds = null;
		this.altFrames = null;
		this.altCount = 0;
		this.altNames = null;
		this.altImages = null;
		this.currentName = null;
		this.spriteIds = null;
		this.frames = null;
		this.lastReadName = null;
		this.names = null;
		this.images = null;
	}

	/**
	 * Unlike release, also drops input and the loader reference taken when the instance was built.
	 */
	public void releaseAll() {
		// 直接置空数组字段，GC 自动回收数组对象
		this.lastIndex = 0;
		this.bankIds = null;
		this.altFrames = null;
		this.altCount = 0;
		this.altNames = null;
		this.altImages = null;
		this.input = null;
		this.currentName = null;
		this.spriteIds = null;
		this.frames = null;
		this.names = null;
		this.images = null;
		this.bankIds = null;
		this.altFrames = null;
		this.altNames = null;
		this.altImages = null;
		this.lastReadName = null;
		this.loader = null;
		this.frames = null;
		this.spriteIds = null;
		this.names = null;
		this.images = null;
	}

	/**
	 * Reads exactly len bytes and decodes them with the platform default charset; a stream that
	 * ends early throws to FrameData.load.
	 */
	private String readString(int len) throws Exception {
		byte[] strbyte = new byte[len];
		for (int i = 0; i < len; i++) {
			strbyte[i] = this.input.readByte();
		}
		this.lastReadName = new String(strbyte, 0, len);
		return this.lastReadName;
	}

	/**
	 * Linear search of GameConstants.animationIds, returning null when the id is absent. The first
	 * entry is read before any length check, so the table must not be empty.
	 */
	private String lookupName(short id) {
		int i = 0;
		while (id != GameConstants.animationIds[i]) {
			i++;
			if (i == GameConstants.animationIds.length) {
				return null;
			}
		}
		// animationNames is read at the same position as the matching id, so the two tables are
		// treated as parallel.
		return GameConstants.animationNames[i];
	}

	/**
	 * Returns the shared index of str, appending it when absent, so equal names from different
	 * slots share one image. Example: names ["a","b"], full at length 2; "c" scans to i = 2, the
	 * array grows to 3 and "c" lands at index 2; "a" returns 0.
	 */
	private int internName(String str) {
		int i = 0;
		// The first name goes straight into entry 0, which needs names to have at least one entry,
		// that is at least one slot.
		if (this.imageCount == 0) {
			this.names[0] = str;
			this.imageCount++;
		} else {
			while (!str.equals(this.names[i])) {
				i++;
				if (i == this.imageCount) {
					break;
				}
			}
			if (i == this.imageCount) {
				// Growth is one entry at a time and happens only once the array is full.
				if (this.imageCount == this.names.length) {
					String[] newNames = new String[this.names.length + 1];
					for (int j = 0; j < this.names.length; j++) {
						newNames[j] = this.names[j];
					}
					this.names = null;
					this.names = newNames;
				}
				this.names[i] = str;
				this.imageCount++;
			}
		}
		return i;
	}

	/**
	 * Prepares for a new load by zeroing the slot and name counts and releasing the arrays when
	 * any were loaded.
	 */
	void reset() {
		this.spriteCount = 0;
		this.imageCount = 0;
		if (this.frames == null) {
			return;
		}
		releaseImages();
	}

	// 清空只被置零或置空的字段
	public void clearFrames() {
		// 直接置空数组字段，GC 自动回收数组对象
		this.lastIndex = 0;
		this.bankIds = null;
		this.altFrames = null;
		this.altCount = 0;
		this.altNames = null;
		this.altImages = null;
	}

	/**
	 * Releases the slot ids, the frame tables and the names as well as the images, nulling each
	 * image entry before the array is dropped.
	 */
	public void releaseImages() {
		this.spriteIds = null;
		this.frames = null;
		this.names = null;
		if (this.images != null) {
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = null;
			}
			this.images = null;
		}
	}

	/**
	 * Parses every slot that still has no FrameData, one stream at a time, keeping the open stream
	 * in the input field that FrameData.load reads from.
	 */
	private void loadFrameFiles() {
		this.altFrames = null;
		for (int i = 0; i < this.spriteCount; i++) {
			if (this.frames[i] == null) {
				this.frames[i] = new FrameData();
				this.currentName = lookupName(this.spriteIds[i]);
				try {
					// A null name from lookupName concatenates to "null.anj".
					this.input = this.loader.openDataStream(this.currentName + ".anj");
				} catch (Exception e) {
					// With no stream the slot is left null, so the parse below is skipped.
					this.frames[i] = null;
				}
				try {
					int magic = this.input.readInt();
					// A mismatch ends the whole method: this slot keeps an empty FrameData and the
					// remaining slots are not read.
					if (magic != MAGIC_NUMBER) {
						return;
					}
				} catch (Exception e2) {
					// a missing file gives a stream over null, whose first read throws
				}
				if (this.frames[i] != null) {
					try {
						// Parse errors are swallowed, which can leave this FrameData only partly
						// filled.
						this.frames[i].load();
					} catch (Exception e3) {
					}
				}
				try {
					this.input.close();
				} catch (Exception e4) {
					this.input = null;
				} finally {
					// input is cleared whether or not close succeeded, so the next slot starts
					// with no stream.
					this.input = null;
				}
			}
		}
	}

	/**
	 * Always allocates a new array of imageCount entries, then loads each interned name in order.
	 */
	private void createImages() {
		this.images = new Image[this.imageCount];
		this.altImages = null;
		for (int i = 0; i < this.imageCount; i++) {
			if (this.images[i] == null) {
				this.images[i] = this.loader.loadImage(this.names[i]);
			}
		}
	}

	/**
	 * Linear search over the slot ids; an absent id returns 0, the same value as a match in slot
	 * 0, and entry 0 is read before any count check.
	 */
	public int findSpriteIndex(short spriteId) {
		int i = 0;
		while (spriteId != this.spriteIds[i]) {
			i++;
			if (i == this.spriteCount) {
				return 0;
			}
		}
		return i;
	}

	/**
	 * Maps a sequence id to its position in the slot's sequence table, returning 0 when it is
	 * absent.
	 */
	public int findPartIndex(int spriteSet, int seqId) {
		int i = 0;
		while (seqId != this.frames[spriteSet].sequenceIds[i]) {
			i++;
			if (i == this.frames[spriteSet].sequenceCount) {
				return 0;
			}
		}
		return i;
	}

	/**
	 * Number of steps in the sequence at the given position.
	 */
	public int getSequenceLength(int spriteSet, int partIndex) {
		return this.frames[spriteSet].sequenceLengths[partIndex];
	}

	/**
	 * Finds the hit box with id slotId in the frame that step frameIndex of the sequence points
	 * to, returning -1 when that frame has no boxes or none match; the result is the slotIndex the
	 * four getters below expect.
	 */
	public int findSlotIndex(int spriteSet, int partIndex, int frameIndex, int slotId) {
		if (this.frames[spriteSet].hitCount[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]] == 0) {
			return -1;
		}
		int i = 0;
		while (slotId != this.frames[spriteSet].hitKeys[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][i]) {
			i++;
			if (i == this.frames[spriteSet].hitCount[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]]) {
				return -1;
			}
		}
		return i;
	}

	/**
	 * hitValues minus half of hitX, where the shift floors. Example: 10 - (7 >> 1) = 7, and the
	 * result is cut to a byte.
	 */
	public byte getOffsetX(int spriteSet, int partIndex, int frameIndex, int slotIndex) {
		return (byte) (this.frames[spriteSet].hitValues[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex]
				- (this.frames[spriteSet].hitX[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex]
						>> 1));
	}

	/**
	 * The vertical counterpart: hitY minus hitW halved by the same floored shift.
	 */
	public byte getOffsetY(int spriteSet, int partIndex, int frameIndex, int slotIndex) {
		return (byte) (this.frames[spriteSet].hitY[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex]
				- (this.frames[spriteSet].hitW[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex]
						>> 1));
	}

	/**
	 * Returns the raw hitX byte, the value halved in getOffsetX.
	 */
	public short getBaseX(int spriteSet, int partIndex, int frameIndex, int slotIndex) {
		return (short) this.frames[spriteSet].hitX[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex];
	}

	/**
	 * Returns the raw hitW byte, the value halved in getOffsetY.
	 */
	public short getBaseY(int spriteSet, int partIndex, int frameIndex, int slotIndex) {
		return (short) this.frames[spriteSet].hitW[this.frames[spriteSet].sequenceSlots[partIndex][frameIndex]][slotIndex];
	}

	/**
	 * Returns the step whose start time is the last one not after tick, assuming start times
	 * ascend. Example: starts [0,4,9] with tick 5 stops at f = 2 and returns 1; tick 12 runs out
	 * and returns 2; a tick below the first start returns -1.
	 */
	public short findFrameAt(int spriteSet, int partIndex, int tick) {
		short f;
		for (f = 0; f < this.frames[spriteSet].sequenceLengths[partIndex]; f = (short) (f + 1)) {
			if (tick < this.frames[spriteSet].sequenceStarts[partIndex][f]) {
				return (short) (f - 1);
			}
		}
		return (short) (f - 1);
	}

	/**
	 * Every .anj stream must begin with this int for its slot to be parsed.
	 */
	public static final int MAGIC_NUMBER = 1634349568;

	/**
	 * Draws one step of a sequence at (x, y). For each part of the target frame, the clip is set
	 * to the module's size at the part's screen position, and the whole image is drawn shifted up
	 * and left by the module's source coordinates, so only the module shows. Example: a 16x16
	 * module at source (32,16), with the part at (100,50), clips to (100,50,16,16) and draws the
	 * image at (68,34).
	 */
	public void drawFrame(Graphics g, int x, int y, int set, int part, int frameNum) {
		boolean showHit = false;

		try {
			// A step past the sequence end falls back to step 0; a negative step draws nothing.
			if (frameNum >= this.frames[set].sequenceLengths[part]) {
				frameNum = 0;
			}
			if (frameNum < 0)
				return;

			// The frame and module indices are kept in fields while drawing, overwritten on every
			// call.
			this.frameIndex = this.frames[set].sequenceSlots[part][frameNum];

			// 保存原始裁剪
			int origClipX = g.getClipX();
			int origClipY = g.getClipY();
			int origClipW = g.getClipWidth();
			int origClipH = g.getClipHeight();

			for (int p = 0; p < this.frames[set].partCounts[this.frameIndex]; p++) {
				this.partIndex = this.frames[set].partSlots[this.frameIndex][p];
				// Module, then kind, then the slot's name table, then the shared image; a null
				// image skips the part, which happens when the lazy loaders left it unloaded.
				Image img = this.images[this.frames[set].nameIndices[this.frames[set].slotKinds[this.partIndex]]];
				if (img != null) {
					// The horizontal position adds partAnchor and the vertical one adds
					// partOffsetX, matching the order in which FrameData.load reads the part
					// bytes.
					int sx = x + this.frames[set].frameOffsetX[this.frameIndex] + this.frames[set].partAnchor[this.frameIndex][p];
					int sy = y + this.frames[set].frameOffsetY[this.frameIndex]
							+ this.frames[set].partOffsetX[this.frameIndex][p];
					int clipW = this.frames[set].slotClipW[this.partIndex];
					int clipH = this.frames[set].slotClipH[this.partIndex];

					g.setClip(sx, sy, clipW, clipH);

					// 绘制图片
					int drawX = x + this.frames[set].frameOffsetX[this.frameIndex] +
							this.frames[set].partAnchor[this.frameIndex][p] -
							this.frames[set].slotWidths[this.partIndex];
					int drawY = y + this.frames[set].frameOffsetY[this.frameIndex] +
							this.frames[set].partOffsetX[this.frameIndex][p] -
							this.frames[set].slotHeights[this.partIndex];

					if (img != null) {
						g.drawImage(img, drawX, drawY, Graphics.TOP | Graphics.LEFT);;
					}

					// 调试信息
					if (showHit) {
						debug("cur mod=" + this.partIndex +
								" x=" + sx + " y=" + sy +
								" w=" + clipW + " h=" + clipH);
						g.setClip(0, 0, 176, 220);
						g.setColor(0xFF0000);
						int hx = x + this.frames[set].frameOffsetX[this.frameIndex] +
								this.frames[set].partAnchor[this.frameIndex][p];
						int hy = y + this.frames[set].frameOffsetY[this.frameIndex] +
								this.frames[set].partOffsetX[this.frameIndex][p];
						g.drawRect(hx, hy, clipW, clipH);
					}
				}
				img = null;
			}
			// 恢复裁剪
			g.setClip(origClipX, origClipY, origClipW, origClipH);
		} catch (Exception e) {
		}
	}

	/**
	 * Number of distinct interned image names, which is also the size createImages uses.
	 */
	public int getCount() {
		return this.imageCount;
	}

	public static void debug(String s) {
	}

	// 单个动画文件的帧数据
	private final class FrameData {
		// 图片名的数量
		private byte slotCount;
		// 每个图片名在外层 names 中的索引
		private int[] nameIndices;
		// 图片名字数组
		public String[] names;
		// 模块总数
		private short spriteTotal;
		// 模块所用图片在 nameIndices 中的索引
		private byte[] slotKinds;
		// 模块在图片中的 x 坐标
		private short[] slotWidths;
		// 模块在图片中的 y 坐标
		private short[] slotHeights;
		// 模块宽度，绘制时用作裁剪宽度
		private short[] slotClipW;
		// 模块高度，绘制时用作裁剪高度
		private short[] slotClipH;
		// 帧的总数
		private short frameTotal;
		// 每帧的 x 偏移
		private byte[] frameOffsetX;
		// 每帧的 y 偏移
		private byte[] frameOffsetY;
		// 每帧包含的部件数
		private byte[] partCounts;
		// 每帧各部件使用的模块索引
		private short[][] partSlots;
		// 每个部件的 y 偏移
		private short[][] partOffsetX;
		// 每个部件的附加数据，读入后未使用
		private byte[][] partOffsetY;
		// 每个部件的 x 偏移
		private byte[][] partAnchor;
		// 每帧的碰撞框数量
		private byte[] hitCount;
		// 每个碰撞框的 id
		private byte[][] hitKeys;
		// 碰撞框的 x 坐标
		private byte[][] hitValues;
		// 碰撞框宽度
		private byte[][] hitX;
		// 碰撞框的 y 坐标
		private byte[][] hitY;
		// 碰撞框高度
		private byte[][] hitW;
		// 动作序列数量
		private int sequenceCount;
		// 每个序列的 id
		private short[] sequenceIds;
		// 每个序列的帧数
		private short[] sequenceLengths;
		// 每个序列中各帧的起始时刻
		private short[][] sequenceStarts;
		// 每个序列中各帧对应的帧数据索引
		private short[][] sequenceSlots;

		// 从输入流读取整个动画文件的数据
		private void load() throws Exception {
			// 图片名表
			this.slotCount = AnimationPack.this.input.readByte();
			// The name table is a signed count byte, then for each name a short whose value minus
			// 3 is the number of bytes read. Example: a stored 8 reads 5 bytes.
			this.nameIndices = new int[this.slotCount];
			this.names = new String[this.slotCount];
			String str = "";
			for (int i = 0; i < this.slotCount; i++) {
				str = readString(AnimationPack.this.input.readShort() - 3);
				// nameIndices maps the file's own name position to the shared index that drawFrame
				// uses for images.
				this.nameIndices[i] = internName(str);
				this.names[i] = str;
			}
			// The module count is unsigned (0 to 255); each module is a signed kind byte, then
			// four unsigned bytes stored as source x, source y, clip width and clip height.
			this.spriteTotal = (short) AnimationPack.this.input.readUnsignedByte();
			this.slotKinds = new byte[this.spriteTotal];
			this.slotWidths = new short[this.spriteTotal];
			this.slotHeights = new short[this.spriteTotal];
			this.slotClipW = new short[this.spriteTotal];
			this.slotClipH = new short[this.spriteTotal];
			for (int p = 0; p < this.spriteTotal; p++) {
				this.slotKinds[p] = AnimationPack.this.input.readByte();
				this.slotWidths[p] = (short) AnimationPack.this.input.readUnsignedByte();
				this.slotHeights[p] = (short) AnimationPack.this.input.readUnsignedByte();
				this.slotClipW[p] = (short) AnimationPack.this.input.readUnsignedByte();
				this.slotClipH[p] = (short) AnimationPack.this.input.readUnsignedByte();
			}
			// 帧表
			this.frameTotal = AnimationPack.this.input.readShort();
			this.frameOffsetX = new byte[this.frameTotal];
			this.frameOffsetY = new byte[this.frameTotal];
			this.hitCount = new byte[this.frameTotal];
			this.hitKeys = new byte[this.frameTotal][];
			this.hitValues = new byte[this.frameTotal][];
			this.hitY = new byte[this.frameTotal][];
			this.hitX = new byte[this.frameTotal][];
			this.hitW = new byte[this.frameTotal][];
			this.partCounts = new byte[this.frameTotal];
			this.partSlots = new short[this.frameTotal][];
			this.partAnchor = new byte[this.frameTotal][];
			this.partOffsetX = new short[this.frameTotal][];
			this.partOffsetY = new byte[this.frameTotal][];
			for (int i = 0; i < this.frameTotal; i++) {
				this.frameOffsetX[i] = AnimationPack.this.input.readByte();
				this.frameOffsetY[i] = AnimationPack.this.input.readByte();
				this.hitCount[i] = AnimationPack.this.input.readByte();
				// Frames without boxes keep null box arrays; findSlotIndex checks hitCount first,
				// so it never reads them.
				if (this.hitCount[i] > 0) {
					this.hitKeys[i] = new byte[this.hitCount[i]];
					this.hitValues[i] = new byte[this.hitCount[i]];
					this.hitY[i] = new byte[this.hitCount[i]];
					this.hitX[i] = new byte[this.hitCount[i]];
					this.hitW[i] = new byte[this.hitCount[i]];
					for (int k = 0; k < this.hitCount[i]; k++) {
						this.hitKeys[i][k] = AnimationPack.this.input.readByte();
						this.hitValues[i][k] = AnimationPack.this.input.readByte();
						this.hitY[i][k] = AnimationPack.this.input.readByte();
						this.hitX[i][k] = AnimationPack.this.input.readByte();
						this.hitW[i][k] = AnimationPack.this.input.readByte();
					}
				}
				// A count byte over 127 reads as negative and makes the array allocation throw,
				// which loadFrameFiles swallows.
				this.partCounts[i] = AnimationPack.this.input.readByte();
				this.partSlots[i] = new short[this.partCounts[i]];
				this.partAnchor[i] = new byte[this.partCounts[i]];
				this.partOffsetX[i] = new short[this.partCounts[i]];
				this.partOffsetY[i] = new byte[this.partCounts[i]];
				for (int k = 0; k < this.partCounts[i]; k++) {
					// The module index is read unsigned, so up to 255 modules can be addressed.
					this.partSlots[i][k] = (short) AnimationPack.this.input.readUnsignedByte();
					this.partAnchor[i][k] = AnimationPack.this.input.readByte();
					this.partOffsetX[i][k] = (short) AnimationPack.this.input.readByte();
					this.partOffsetY[i][k] = AnimationPack.this.input.readByte();
				}
			}
			// 动作序列表
			this.sequenceCount = AnimationPack.this.input.readByte();
			this.sequenceIds = new short[this.sequenceCount];
			this.sequenceLengths = new short[this.sequenceCount];
			this.sequenceStarts = new short[this.sequenceCount][];
			this.sequenceSlots = new short[this.sequenceCount][];
			for (int i = 0; i < this.sequenceCount; i++) {
				this.sequenceIds[i] = AnimationPack.this.input.readShort();
				this.sequenceLengths[i] = AnimationPack.this.input.readShort();
				this.sequenceStarts[i] = new short[this.sequenceLengths[i]];
				this.sequenceSlots[i] = new short[this.sequenceLengths[i]];
				for (int k = 0; k < this.sequenceLengths[i]; k++) {
					this.sequenceStarts[i][k] = AnimationPack.this.input.readShort();
					this.sequenceSlots[i][k] = AnimationPack.this.input.readShort();
				}
			}
		}
	}
}
