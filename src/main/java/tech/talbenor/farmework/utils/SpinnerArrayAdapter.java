/*
 * Adapts a string array to a spinner and sizes its text and dropdown rows from the screen width.
 * The constructor works out the sizes once from the display metrics. getView styles the collapsed
 * spinner's label as right-aligned grey text, and getDropDownView styles each popup row as centred
 * grey text of fixed height on the spinner_text_style background. Both read the same array by
 * position, and both return their view even when styling threw.
 */
package tech.talbenor.farmework.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tech.talbenor.talbenor4pad.R;

public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private String[] mStringArray;
	private int densityDpi;
	private int screenWidth;
	private int text_size;
	private int text_size2;
	private int spinner_height;

	public SpinnerArrayAdapter(Context context, String[] string) {
		super(context, android.R.layout.simple_spinner_item, string);
		try {
			this.mContext = context;
			this.mStringArray = string;
			densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
			screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// Text is about one fortieth of the screen width, converted from pixels to density
			// units: a 1280 px screen at 320 dpi gives 1280 / 40 = 32, divided by 320 / 160 = 2,
			// so 16, which setTextSize reads as sp.
			text_size = (int) (screenWidth / 40.0 / (densityDpi / 160.0));
			text_size2 = (int) (screenWidth / 40.0 / (densityDpi / 160.0));
			// The row height is in pixels and is one twentieth of the screen width, so a 1280 px
			// screen gives 64.
			spinner_height = (int) (screenWidth / 20.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent,
					false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
		// A position outside the array throws here, and the unstyled view is still returned.
		tv.setText(mStringArray[position]);
		tv.setTextSize(text_size2);
		tv.setTextColor(0xFF757575);
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View cnvertView, ViewGroup parent) {
		try{
		if (cnvertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			cnvertView = inflater.inflate(android.R.layout.simple_spinner_item,
					parent, false);
		}
		TextView tv = (TextView) cnvertView.findViewById(android.R.id.text1);
		tv.setHeight(spinner_height);
		tv.setBackgroundResource(R.drawable.spinner_text_style);
		tv.setGravity(Gravity.CENTER);
		tv.setText(mStringArray[position]);
		tv.setTextSize(text_size);
		tv.setTextColor(0xFF757575);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cnvertView;
	}

}
