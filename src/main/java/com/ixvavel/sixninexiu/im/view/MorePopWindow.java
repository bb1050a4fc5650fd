/*
 * Builds a drop-down popup from the im_setting_popupwindow layout with two rows; each row starts
 * SubPageActivity with the fragment class to host passed in the "CLASSFRAMENT" extra, then closes
 * the popup. showPopupWindow toggles it: it shows the popup under the given anchor when hidden and
 * dismisses it when showing.
 */
package com.ixvavel.sixninexiu.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.FriendSettingFragment;
import com.ixvavel.sixninexiu.im.SearchFriendFragment;

public class MorePopWindow  extends PopupWindow{

    @SuppressLint("InflateParams")
	public MorePopWindow(final Activity context) {
    	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root size attributes are not applied, which is
		// why width and height are set to WRAP_CONTENT just below.
		View view = inflater.inflate(R.layout.im_setting_popupwindow, null);
		
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a tap outside the popup close it; on older Android
		// versions that dismissal also needs the background drawable set a few lines below.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A transparent drawable (color 0) keeps the layout's own look while giving the window a
		// background.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout addfriend = (RelativeLayout) view.findViewById(R.id.rl_im_addfriend);
		RelativeLayout setting = (RelativeLayout) view.findViewById(R.id.rl_im_setting);
		
		addfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SubPageActivity.class);
				// The extra holds the Class object itself, which is Serializable; SubPageActivity
				// reads this key to choose its fragment.
				intent.putExtra("CLASSFRAMENT", SearchFriendFragment.class);
				context.startActivity(intent);
				dismiss();
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FriendSettingFragment.class);
				context.startActivity(intent);
				dismiss();
			}
		});
	}

	public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Zero offsets put the popup's top-left corner at the anchor's bottom-left corner.
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

}
