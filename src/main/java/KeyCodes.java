// 按键码转换
public final class KeyCodes {
	public static final byte MAX_SLOTS = 5;
	public static final byte MODE_NONE = 0;
	public static final byte MODE_ONE = 1;
	public static final byte MODE_TWO = 1;
	public static final boolean ENABLED = true;
	public static final boolean VISIBLE = true;
	public static final int ZERO = 0;
	public static final int ONE = 1;

	// 将Java键码转换为游戏内按键编号
	public static int mapKeyCode(int keyCode) {
		// Negative codes -1 to -8 map to fixed game numbers, digit keys 48 to 57 map to 10 to 19
		// (55 gives 17), and any other code passes through unchanged.
		int ret;
		switch (keyCode) {
			case -8:
				ret = 38;
				break;
			case -7:
				ret = 3;
				break;
			case -6:
				ret = 7;
				break;
			case -5:
				// Gives 5 only when GameCanvas.prevState is -5; otherwise it gives 7, the same as
				// -6.
				ret = (GameCanvas.prevState == -5 ? 5 : 7);
				break;
			case -4:
				ret = 6;
				break;
			case -3:
				ret = 4;
				break;
			case -2:
				ret = 8;
				break;
			case -1:
				ret = 2;
				break;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				ret = 10 + (keyCode - 48);
				break;
			default:
				ret = keyCode;
				break;
		}
		return ret;
	}

	// 1 映射为 0，其余值映射为 1
	public static int softKeySide(int b) {
		// Maps 1 to 0 and every other value to 1.
		if (b == 1) {
			return 0;
		}
		return 1;
	}
}
