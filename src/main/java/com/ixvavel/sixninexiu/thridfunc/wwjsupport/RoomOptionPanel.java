/*
 * Lazily inflates the claw control pad from its view stub and turns taps into machine commands
 * through the GameBoardManager singleton. Any tap while the round is not in Boarding only shows a
 * toast. The catch button calls grab, and the direction buttons are mapped by the camera mode, so
 * the same screen arrow sends a different machine move on the side camera.
 */
package com.ixvavel.sixninexiu.thridfunc.wwjsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.util.BoardState;

/**
 * The claw control pad of the claw-machine room (stub_vs_opt_layout): four direction buttons and the catch
 * button. Moves go to the machine through GameBoardManager while the player is on board. The mode is the
 * camera shown: 0 the front camera, 1 the side camera, where the screen's left/right are the machine's
 * backward/forward and up/down its left/right.
 */
public class RoomOptionPanel implements View.OnClickListener {

	public interface OptionCallback {
		void onCatch();
	}

	private final Activity activity;
	private final ViewStub stub;
	private View root;
	private TextView catchButton;
	private OptionCallback callback;
	/**
	 * Any value other than 0 takes the side-camera mapping in onClick.
	 */
	private int mode = 0;

	public RoomOptionPanel(Activity activity, ViewStub stub) {
		this.activity = activity;
		this.stub = stub;
	}

	public void setCallback(OptionCallback callback) {
		this.callback = callback;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Inflates at most once; with a null stub, show does nothing and isShowing stays false.
	 */
	private void ensureInflated() {
		if (root != null || stub == null) {
			return;
		}
		root = stub.inflate();
		root.findViewById(R.id.iv_opt_up).setOnClickListener(this);
		root.findViewById(R.id.iv_opt_down).setOnClickListener(this);
		root.findViewById(R.id.iv_opt_left).setOnClickListener(this);
		root.findViewById(R.id.iv_opt_right).setOnClickListener(this);
		catchButton = (TextView) root.findViewById(R.id.tv_opt_catch);
		catchButton.setOnClickListener(this);
	}

	public void show() {
		ensureInflated();
		if (root != null) {
			root.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (root != null) {
			root.setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		return root != null && root.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		GameBoardManager board = GameBoardManager.getInstance();
		if (board.getState() != BoardState.Boarding) {
			ToastUtils.showMiddleToast(activity, "还没轮到你上机");
			return;
		}
		int id = v.getId();
		if (id == R.id.tv_opt_catch) {
			// grab returns false when the round is not in Boarding or the command could not be
			// handed to the room, so onCatch follows only a drop that was sent.
			if (board.grab() && callback != null) {
				callback.onCatch();
			}
			return;
		}
		int cmd;
		// With mode 1, the up arrow sends CMD_MOVE_LEFT (528) rather than CMD_MOVE_FORWARD (530).
		if (id == R.id.iv_opt_up) {
			cmd = mode == 0 ? GameBoardManager.CMD_MOVE_FORWARD : GameBoardManager.CMD_MOVE_LEFT;
		} else if (id == R.id.iv_opt_down) {
			cmd = mode == 0 ? GameBoardManager.CMD_MOVE_BACKWARD : GameBoardManager.CMD_MOVE_RIGHT;
		} else if (id == R.id.iv_opt_left) {
			cmd = mode == 0 ? GameBoardManager.CMD_MOVE_LEFT : GameBoardManager.CMD_MOVE_BACKWARD;
		} else if (id == R.id.iv_opt_right) {
			cmd = mode == 0 ? GameBoardManager.CMD_MOVE_RIGHT : GameBoardManager.CMD_MOVE_FORWARD;
		} else {
			return;
		}
		board.move(cmd);
	}
}
