package com.melmerix.tank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmerix.tank.R;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.TankTextView;

/**
 * Backs a spinner with a fixed array of language labels, one text row per entry, reusing a row
 * view when one is offered.
 */
public class LanguageSpinnerAdapter extends BaseAdapter {

	private String[] languages;
	private Context context;

	
	public LanguageSpinnerAdapter(Context context,String[] languages) {
		super();
		this.context = context;
		this.languages=languages;
	}

	@Override
	public int getCount() {
		// Row count is the array length; the array is held as passed.
		return languages.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string itself, so a selection handler can read the language text
		// directly.
		return languages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if(convertView==null){
			// A row is inflated only when no recycled view is offered, and its text is reset on
			// every bind.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_spiner,null);
		}
		TankTextView content= ViewUtils.findView(convertView,R.id.item_lang_content);
		content.setText(languages[i]);
		return convertView;
	}

}
