/*
 * Shows one of five noble-feature description pages, chosen by the "nobel_feature" string in the
 * fragment arguments, with a back button and an open button. inflate maps that key to a layout
 * without regard to case. onCreateView wires the two buttons and sets the title. onClick either
 * just finishes the host activity or hands back result code 101 with pay_tag set before finishing.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

public class NobelFeatureFragment extends BaseFragment implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view returned by the base class must contain mynoble_open, left_btn and title,
        // because these lookups are used without null checks.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.mynoble_open).setOnClickListener(this);
        view.findViewById(R.id.left_btn).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getActivity().getString(R.string.title_my_noble));
        return view;
    }

    /**
     * Each comparison calls equalsIgnoreCase on the literal, so a null key falls through to the
     * else branch instead of throwing. "GOD_MODE" matches god_mode because case is ignored. An
     * unmatched value such as "god_mode2" gets the identify layout, the same one "identify" gets.
     */
    @Override
    protected View inflate(LayoutInflater inflater) {
        Bundle args = getArguments();
        String key = args.getString("nobel_feature");
        int resId = 0;

        if ("identify".equalsIgnoreCase(key)) {
            resId = R.layout.fragment_nobel_identify;
        } else if ("exclusive_car".equalsIgnoreCase(key)) {
            resId = R.layout.fragment_nobel_exclusive_car;
        } else if ("exclusive_color".equalsIgnoreCase(key)) {
            resId = R.layout.fragment_nobel_exclusive_color;
        } else if ("god_mode".equalsIgnoreCase(key)) {
            resId = R.layout.fragment_nobel_god_mode;
        } else if ("growup".equalsIgnoreCase(key)) {
            resId = R.layout.fragment_nobel_growup;
        } else {
            return inflater.inflate(R.layout.fragment_nobel_identify, null);
        }

        return inflater.inflate(resId, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            if (getActivity() != null) {
                getActivity().finish();
            }
            break;
        // Returns the activity's own launch intent as the result data, with pay_tag = true added,
        // under result code 101 before finishing. The left_btn branch above finishes without
        // setting any result.
        case R.id.mynoble_open:
            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                intent.putExtra("pay_tag", true);
                getActivity().setResult(101, intent);
                getActivity().finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public String getFragmentTag() {
        return "NobelFeatureFragment";
    }
}
