/*
 * Hosts the system-message list screen. It sets the page title and shows the right-hand "clear
 * all" label, then adds an IMSystemMessageFragment into the rong_content container. Afterwards it
 * reads a "type" query parameter from the launching intent's data URI when one is present.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;

/**
 * 自定义的系统消息列表︿( ̄︶ ̄)︿ 
 */
public class SubConversationListActivity extends BaseActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.im_activity_rong);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText("系统消息");
        TextView rightTextView = (TextView) this.findViewById(R.id.rl_right_tv);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("清空全部");

        IMSystemMessageFragment systemMessageFragment = new IMSystemMessageFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.rong_content, systemMessageFragment);
        // commitAllowingStateLoss avoids an exception if the activity state has already been
        // saved, at the cost of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();

        Intent intent = getIntent();
        // Activities started without a data URI stop here, so getQueryParameter is only called on
        // a non-null Uri.
        if (intent.getData() == null) {
            return;
        }
        String systemType = intent.getData().getQueryParameter("type");
    }
}
