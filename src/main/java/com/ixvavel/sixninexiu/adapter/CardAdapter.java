/*
 * Lists CARDInfo entries, binding each one to a recycled row that shows a one-based index with the
 * entry's content, time and name. Row views are found once per inflated row and kept in a
 * CardViewHolder stored in the view's tag.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.CARDInfo;

import java.util.List;

public class CardAdapter extends BaseAdapter{
	private Context context;
	private List<CARDInfo> cards;
	
	public CardAdapter(Context context,List<CARDInfo> cards){
		this.context=context;
		this.cards=cards;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here and in getView.
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CARDInfo mbean = cards.get(position);
		CardViewHolder mViewHolder=null;
		if(convertView==null){
			mViewHolder=new CardViewHolder();
			convertView=View.inflate(context, R.layout.ns_live_card_listitem, null);
			mViewHolder.indexView= (TextView) convertView.findViewById(R.id.card_index);
			mViewHolder.contentView= (TextView) convertView.findViewById(R.id.card_content);
			mViewHolder.timeView= (TextView) convertView.findViewById(R.id.card_time);
			mViewHolder.nameView= (TextView) convertView.findViewById(R.id.card_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(CardViewHolder) convertView.getTag();
		}
		// The index is position plus one, so position 0 reads "1".
		mViewHolder.indexView.setText(""+(position+1));
		mViewHolder.contentView.setText(mbean.getContent());
		mViewHolder.timeView.setText(mbean.getTime());
		mViewHolder.nameView.setText(mbean.getName());
		
		return convertView;
	}
	
	private class CardViewHolder {
		public TextView indexView;
		public TextView contentView;
		public TextView timeView;
		public TextView nameView;
	}

}
