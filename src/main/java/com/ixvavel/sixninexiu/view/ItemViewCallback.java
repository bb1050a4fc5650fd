/*
 * Declares a view supplier and a hook that is called each time an adapter position is bound.
 */
package com.ixvavel.sixninexiu.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemViewCallback {

    View getView();

    void onItemBound(boolean flying, int position, RecyclerView.ViewHolder holder, int viewType);

}
