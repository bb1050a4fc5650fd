package com.ixvavel.sixninexiu.constants;

/**
 * Dialog types passed to the confirm dialogs, the ids of the extra gift tabs, and the pay channels
 * the server enables.
 */
public class DialogConstants {

	// confirm dialog types
	public static final int TYPE_CONFIRM = 0;
	public static final int CONFIRM = TYPE_CONFIRM;
	public static final int CONFIRM_DIALOG = TYPE_CONFIRM;
	public static final int CONFIRM_TYPE = TYPE_CONFIRM;
	public static final int CONFIRM_DIALOG_TYPE = TYPE_CONFIRM;
	public static final int CONFIRM_STYLE = TYPE_CONFIRM;
	public static final int DIALOG_STYLE = TYPE_CONFIRM;
	public static final int DEFAULT_TITLE = TYPE_CONFIRM;
	public static final int TYPE_TIPS = 1;
	public static final int TYPE_EXIT = 2;
	public static final int DIALOG_OPTIONS = 3;
	public static final int VIP_PROMPT = 4;
	public static final int KICK_OUT_DIALOG = 5;
	public static final int TRANSFER_HONOR_DIALOG = 6;

	/** Tab id of the stock gifts page, after the numbered gift pages (0..n-1). */
	public static final int GIFT_STORE_PAGE = 99;
	public static final int STORE_TAB = GIFT_STORE_PAGE;
	/** Tab id of the backpack page. */
	public static final int BACKPACK_TAB = GIFT_STORE_PAGE;

	/** Pay channels switched on by the server (1 on, 0 off). */
	public static int aliPay = 1;
	public static int wxPay = 1;

	private DialogConstants() {
	}
}
