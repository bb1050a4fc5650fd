/*
 * Shows a user's profile fields in a lazily loaded fragment: sex, area, uid, account id,
 * wealth-level icon and the amount still needed for the next level. onCreateView inflates the
 * layout once and caches the views. bindUserInfo writes into those cached views, so it must be
 * called after the view exists. onDestroyView detaches the cached root so it can be returned again
 * when the view is recreated.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserPageInfoBean;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

/**
 * 用户信息
 */
public class UserPageInfoFragment extends BaseLazyFragment {
    /**
     * Value returned by getFragmentTag.
     */
    private String fragmentTag = "UserPageInfoFragment";
    private View rootView;
    private View loadingLayout;
    private TextView sexText;
    private TextView beautyText;
    private TextView uidText;
    private TextView areaText;
    private ImageView levelIcon;
    private TextView moneyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Views are looked up only on the first inflation; later calls return the same cached
            // root.
            rootView = inflater.inflate(R.layout.user_page_info_fragment_layout, container, false);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            sexText = (TextView) rootView.findViewById(R.id.tv_sex);
            beautyText = (TextView) rootView.findViewById(R.id.tv_beauty_number);
            uidText = (TextView) rootView.findViewById(R.id.tv_user_id);
            areaText = (TextView) rootView.findViewById(R.id.tv_area);
            levelIcon = (ImageView) rootView.findViewById(R.id.iv_userlevel_icon);
            moneyText = (TextView) rootView.findViewById(R.id.tv_user_money);
        }
        return rootView;
    }

    public void bindUserInfo(UserPageInfoBean.UserBean userInfo) {
        // A null user leaves whatever values were shown before.
        if (userInfo == null)
            return;
        String sex = userInfo.getSex();
        // The sex string is parsed as an integer: 1 shows the male label and any other number the
        // female label. An empty value leaves the field as it was, and a non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(sex)) {
            sexText.setText(Integer.parseInt(sex) == 1 ? "男" : "女");
        }

        areaText.setText(userInfo.getArea());
        uidText.setText(userInfo.getUid());
        beautyText.setText(userInfo.getAccountid());
        // The wealth level is turned into a string before being passed to the helper that sets the
        // icon.
        CommonUtils.setWealthLevelIcon("" + userInfo.getWealthlevel(), levelIcon);
        moneyText.setText("还差" + userInfo.getDiffNextWealth() + "九币升级");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to another container, so the cached root
        // is removed here for reuse by onCreateView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }
}
