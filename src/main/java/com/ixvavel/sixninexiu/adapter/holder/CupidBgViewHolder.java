package com.ixvavel.sixninexiu.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;

/**
 * Holder of one picture cell of the Cupid game's strips: the background strip
 * (gm_cupid_bg_item, picture R.id.iv_cupid_bg) and the banner (gm_cupid_item, picture
 * R.id.iv_cupid_item). Both fields name the cell's picture, whichever layout it came from; a cell
 * that is itself an ImageView is its own picture.
 */
public class CupidBgViewHolder extends RecyclerView.ViewHolder {

	/** The picture of a background cell. */
	public ImageView image;
	/** The picture of a banner cell. */
	public ImageView imageView;

	public CupidBgViewHolder(View itemView) {
		super(itemView);
		ImageView bg = (ImageView) itemView.findViewById(R.id.iv_cupid_bg);
		ImageView banner = (ImageView) itemView.findViewById(R.id.iv_cupid_item);
		ImageView self = itemView instanceof ImageView ? (ImageView) itemView : null;
		image = bg != null ? bg : (banner != null ? banner : self);
		imageView = banner != null ? banner : (bg != null ? bg : self);
	}
}
