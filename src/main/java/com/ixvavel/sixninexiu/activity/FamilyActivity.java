/*
 * Shows the family list by hosting FamilyHallFragment in the shared fragment container layout.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.FamilyHallFragment;

/**
 * 家族列表
 */
public class FamilyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FamilyHallFragment())
                    .commit();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragmentactivity);
    }
}
