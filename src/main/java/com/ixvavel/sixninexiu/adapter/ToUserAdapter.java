/*
 * Shows each UserBase's nickname in a simple list row, reusing a recycled row when one is given.
 * The adapter keeps the list passed to the constructor, and getUsers returns that same list.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;

public class ToUserAdapter extends BaseAdapter {
	
	private ArrayList<UserBase> users;
	private Context context;

	@Override
	public Object getItem(int position) {
		// Returns the nickname String rather than the UserBase object.
		return getNickname(position);
	}
	public ToUserAdapter(Context context , ArrayList<UserBase> users){
	    this.users = users;
	    this.context = context;
	}
	
	@Override
	public int getCount() {
		// The users list must not be null, since size() is called on it directly.
		return users.size();
	}
	
	public String getNickname(int i){
		return users.get(i).getNickname();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBase userBase = users.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.room_pop_chat_to_item, null);
		}
		// The row layout must contain a TextView with the platform id text1.
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		nameView.setText(userBase.getNickname());
		return convertView;
	}
	
	public ArrayList<UserBase> getUsers(){
		return users;
	}

}
