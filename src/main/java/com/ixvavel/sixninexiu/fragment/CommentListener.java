package com.ixvavel.sixninexiu.fragment;

import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * What a replay video's comment list asks of its screen (VideoInfoFragment): delete one of the
 * comments, or start a reply to the user who wrote one.
 */
public interface CommentListener {

	/** Deletes the comment with this id (dynamic/comment/delComment) and refreshes the list. */
	void deleteComment(String id);

	/** Makes user the one the next comment answers, and opens the input for it. */
	void replyToUser(UserBase user);
}
