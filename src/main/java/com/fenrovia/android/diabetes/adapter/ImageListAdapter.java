/*
 * Feeds a list from two parallel arrays, one title and one image resource per position, inflating
 * a layout chosen by the caller and filling the text and image views whose ids the caller passes
 * in.
 */
package com.fenrovia.android.diabetes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Image Spezial List Adapter
 *
 */
public class ImageListAdapter extends BaseAdapter implements ListAdapter  {

	private String[] title = null;
	private int[] imageRessource = null;
	private Context context = null;
	private int ressource = 0, textView = 0, imageView = 0;
	
    /**
     * Constructor
     * 
     * @param context
     * @param title
     * @param imageRessource
     * @param ressource
     * @param textView
     * @param imageView
     */
    public ImageListAdapter(Context context, String[] title, int[] imageRessource, int ressource, int textView, int imageView) {
	    this.context = context;
	    this.title = title;
	    this.imageRessource = imageRessource;
	    this.ressource = ressource;
	    this.textView = textView;
	    this.imageView = imageView;
    }

	@Override
	public int getCount() {
		// The count comes from the image array, so title must have at least as many entries or
		// getView fails on the last positions.
		return this.imageRessource.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are provided; callers work with the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		 
		// A new row is inflated only when there is no view to reuse.
		if(view == null){
			LayoutInflater li = LayoutInflater.from(this.context);
			view = li.inflate(this.ressource, null);
		}

		// recycled views must be filled with the data of the current position as well
		TextView tv = (TextView) view.findViewById(this.textView);
		tv.setText(this.title[position]);
		
		ImageView iv = (ImageView) view.findViewById(this.imageView);
		iv.setImageResource(this.imageRessource[position]);
		return view;
	}

}
