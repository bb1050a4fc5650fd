/*
 * A SubPageActivity declared as a click listener, adding no members.
 */
package com.ixvavel.sixninexiu.activity;

import android.view.View;

public class TranslucentSubPageActivity extends SubPageActivity implements View.OnClickListener {
}
