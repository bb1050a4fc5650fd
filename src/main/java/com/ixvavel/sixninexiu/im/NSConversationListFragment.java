/*
 * Loads messages through the shared IM context before the parent conversation list sets up, and
 * closes the hosting activity on Back.
 */
package com.ixvavel.sixninexiu.im;

import android.os.Bundle;
import android.view.KeyEvent;

import io.rong.imkit.fragment.ConversationListFragment;

public class NSConversationListFragment extends ConversationListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IMAppContext.getInstance().initMsg();
        super.onCreate(savedInstanceState);
    }

    /**
     * Back finishes the activity and returns false; every other key returns true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            value = false;
        }
        return value;
    }
}
