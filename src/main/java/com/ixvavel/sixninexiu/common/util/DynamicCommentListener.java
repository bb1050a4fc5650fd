/*
 * Callback for a tap on one comment of a dynamic post.
 */
package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;

public interface DynamicCommentListener {
    public void onCommentClick(Dynamic dy,DynamicCommentSimple comment);
}
