/*
 * Builds ranking rows from a list of UserBase. The loveRank flag, fixed when the adapter is built,
 * picks one of two layouts and holder types. getView dispatches to getWealthView or getLoveView.
 * Each inflates its own layout on first use, keeps the views in its own holder in the row tag, and
 * marks positions 0 to 2 with medal drawables and later positions with the number position + 1.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * Fan ranking list. A row's position is its rank: position 0 is first place.
 * <p>
 * Two kinds of ranking use it. The true-love ranking (the default, {@link #FansRankAdapter(Context,
 * List)}) shows each fan's love score and love badge (love_fans_rank_item). The wealth ranking
 * ({@link #FansRankAdapter(Context, List, boolean)} with false) shows the fan's wealth level, family
 * badge and the coins given (mb_fans_rank_item).
 */
public class FansRankAdapter extends BaseAdapter {

	private Context context;
	private List<UserBase> users;
	/** True for the true-love ranking, false for the wealth ranking. */
	private boolean loveRank;

	public FansRankAdapter(Context context, List<UserBase> users) {
		this(context, users, true);
	}

	public FansRankAdapter(Context context, List<UserBase> users, boolean loveRank) {
		super();
		this.context = context;
		this.users = users;
		this.loveRank = loveRank;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. getItem and both row builders index the list directly, so
		// it must not shrink without a refresh.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// loveRank never changes after construction, so every recycled convertView was inflated by
		// the same builder and carries the holder type that builder casts its tag to.
		return loveRank ? getLoveView(position, convertView, arg2) : getWealthView(position, convertView, arg2);
	}

	/** A row of the wealth ranking. */
	private View getWealthView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		UserBase user = users.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mb_fans_rank_item, null);
			holder.rankView = (TextView)convertView.findViewById(R.id.mb_rank_count);
			holder.avatarView = (CircularImageView)convertView.findViewById(R.id.mb_rank_avatar);
			holder.nicknameView = (TextView)convertView.findViewById(R.id.mb_rank_nickname);
			holder.levelView = (ImageView)convertView.findViewById(R.id.mb_rank_level);
			holder.badgeView = (TextView)convertView.findViewById(R.id.mb_rank_badge);
			holder.coinView = (TextView)convertView.findViewById(R.id.mb_rank_coin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Medal rows clear the text so a recycled row shows no old number over the medal. Position
		// 3, for example, shows "4" on a transparent background.
		if (position == 0) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_1);
			holder.rankView.setText("");
		}else if(position == 1) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_2);
			holder.rankView.setText("");
		}else if(position == 2) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_3);
			holder.rankView.setText("");
		}else{
			holder.rankView.setText(position+1+"");
			// Setting the transparent background removes a medal left on a recycled row.
			holder.rankView.setBackgroundResource(R.drawable.transparent);
		}
		
		ZalvoTiaApplication.displayImage(holder.avatarView, user.getHeadimage120());
		CommonUtils.setWealthLevel(user.getWealth()+"", holder.levelView);
		
		// Member type 0 clears both text and background, so a recycled row drops the previous
		// user's badge; other types go to setMemberBadge with the family badge.
		if (user.getMemberType() == 0) {
			holder.badgeView.setText("");
			holder.badgeView.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.transparent));
		}else{
			CommonUtils.setMemberBadge(user.getMemberType(), holder.badgeView, user.getFamilyBadge());
		}
		
		holder.nicknameView.setText(user.getNickname());
		// In the wealth layout this column shows getTotalprice; in the love layout the same view
		// id shows getScore.
		holder.coinView.setText(user.getTotalprice()+"");
		
		return convertView;
	}

    /** A row of the true-love ranking. Fan ranking rows. The row's position is the displayed rank. */
    private View getLoveView(int i, View convertView, ViewGroup viewGroup) {
        FansRankHolder holder;
        UserBase user = users.get(i);

        if (convertView == null) {
            holder = new FansRankHolder();
            convertView = View.inflate(context, R.layout.love_fans_rank_item, null);
            holder.rank = (TextView) convertView.findViewById(R.id.mb_rank_count);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.mb_rank_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.mb_rank_nickname);
            holder.levelButton = (Button) convertView.findViewById(R.id.love_level_bt);
            holder.badge = (TextView) convertView.findViewById(R.id.mb_rank_badge);
            holder.coin = (TextView) convertView.findViewById(R.id.mb_rank_coin);
            convertView.setTag(holder);
        } else {
            holder = (FansRankHolder) convertView.getTag();
        }
        if (i == 0) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_1);
            holder.rank.setText("");
        } else if (i == 1) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_2);
            holder.rank.setText("");
        } else if (i == 2) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_3);
            holder.rank.setText("");
        } else {
            holder.rank.setText("" + (i + 1));
            holder.rank.setBackgroundResource(R.drawable.transparent);
        }
        // The love layout reuses the coin text view for the love score.
        holder.coin.setText("" + user.getScore());
        ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
        // An empty badge title hides the level button, so a recycled row shows no other fan's badge.
        if(!TextUtils.isEmpty(user.getBadgeTitle())) {
            holder.levelButton.setVisibility(View.VISIBLE);
            holder.levelButton.setText(user.getBadgeTitle());
            CommonUtils.setBadgeStyle(user.getBadgeTitle(), user.getLoveLevel(), holder.levelButton);
        } else {
            holder.levelButton.setVisibility(View.INVISIBLE);
        }
        holder.nickname.setText(user.getNickname());
        return convertView;
    }

	class ViewHolder{
		TextView rankView;
		CircularImageView avatarView;
		TextView nicknameView;
		ImageView levelView;
		TextView badgeView;
		TextView coinView;
	}

    /**
     * A separate holder from ViewHolder because the love layout shows the badge title on a Button,
     * which getLoveView shows or hides per row.
     */
    class FansRankHolder {
        TextView rank;
        CircularImageView avatar;
        TextView nickname;
        TextView coin;  //慧币
        Button levelButton; //爵位等级
        TextView badge;

    }
}
