package com.ixvavel.sixninexiu.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.callback.ViewClickListener;

/**
 * Holder of one betting choice of the Cupid game (gm_cupid_bet_on_item): the choice's icon, the
 * gift it pays, its description, and the cell that takes the tap. A tap reports the cell (whose
 * tag the adapter sets to the choice) with the holder's position.
 */
public class CupidBetViewHolder extends RecyclerView.ViewHolder {

	public View itemLayout;
	public ImageView iconView;
	public ImageView giftView;
	public TextView descriptionView;

	public CupidBetViewHolder(View itemView, final ViewClickListener listener) {
		super(itemView);
		View layout = itemView.findViewById(R.id.ll_bet_item);
		itemLayout = layout != null ? layout : itemView;
		iconView = (ImageView) itemView.findViewById(R.id.iv_bet_icon);
		giftView = (ImageView) itemView.findViewById(R.id.iv_bet_gift);
		descriptionView = (TextView) itemView.findViewById(R.id.tv_bet_description);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick(getAdapterPosition(), v);
				}
			}
		});
	}
}
