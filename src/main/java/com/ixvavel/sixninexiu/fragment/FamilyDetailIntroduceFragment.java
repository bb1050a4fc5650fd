/*
 * Shows a family's notice text passed in the "content" argument, and a placeholder message when
 * the text is empty. The layout comes from the inflate override, and the title, shadow and divider
 * views are set up after the base onCreateView returns.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

/**
 * 家族公告界面
 */
public class FamilyDetailIntroduceFragment extends BaseFragment {

    private static final String TAG = "FamilyDetailIntroduceFragment";

    private TextView noticeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 始终隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Needs an arguments bundle; a missing "content" key yields null, which shows the
        // placeholder.
        String noticeStr = getArguments().getString("content");
        Log.i(TAG, "content" + noticeStr);
        showNotice(view, noticeStr);

        return view;
    }

    private void showNotice(View view, String content) {

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.family_notice));
        noticeView = (TextView) view.findViewById(R.id.family_notice);
        View lineShadow = view.findViewById(R.id.line_shadow);
        lineShadow.setVisibility(View.VISIBLE);
        View bottomLineView = view.findViewById(R.id.title_bottom_splite_view);
        bottomLineView.setVisibility(View.VISIBLE);

        // An empty or null notice shows the placeholder instead of a blank area.
        if(CommonUtils.isNotEmpty(content)) {
            noticeView.setText(content);
        } else {
            noticeView.setText("您还没有家族公告哦~");
        }
    }

    /**
     * Supplies this screen's layout to BaseFragment.
     */
    @Override
    protected View inflate(LayoutInflater inflater) {

        return inflater.inflate(R.layout.family_detail_introducel, null);

    }

}
