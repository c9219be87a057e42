/*
 * Supplies app tiles for a grid from a list of App objects. Each tile shows the name, a plain-text
 * description, an image, a rating and a price, and suggested apps get a featured background. The
 * list can be replaced, cleared or appended to. setListItems keeps the caller's list itself, so
 * later clears and appends change that list too.
 */
package com.talterel.greekandroidapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class GridViewAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<App> adapteritems = new ArrayList<App>();
	
	public GridViewAdapter(Context ctx){
		this.context=ctx;
		
	}

	@Override
	public int getCount() {
		return adapteritems.size();
	}

	@Override
	public Object getItem(int position) {
		return adapteritems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListItems(ArrayList<App> items) {
		this.adapteritems = items;
	}
	public ArrayList<App> getListItems() {
		return this.adapteritems;
	}
	
	/**
	 * A list set to null through setListItems is replaced with an empty one, so clearing and
	 * appending never fail on null.
	 */
	public void clearItems() {
		if (adapteritems == null)adapteritems = new ArrayList<App>();
		adapteritems.clear();
	}
	public void addListItems(ArrayList<App> newItems) {
		if (adapteritems == null)adapteritems = new ArrayList<App>();
		for (App app:newItems) adapteritems.add(app);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		App app=adapteritems.get(position);
		
		// A new view is inflated for every position and convertView is not reused. Because of
		// this, a featured background never carries over to a non-suggested app.
		View retval = LayoutInflater.from(context).inflate(R.layout.mainrecentapp, null);
		retval.setTag(app);
		RelativeLayout mainitemrelative=(RelativeLayout) retval.findViewById(R.id.mainitemrelative);
	if (app.isSuggested()){
		mainitemrelative.setBackgroundResource(R.drawable.mainitemfeatured);
	}
		
		
		
		
		
		
		TextView mainitemName=(TextView) retval.findViewById(R.id.mainitemName1);
		mainitemName.setText(app.getN());
		
		 TextView   mainitemDesc=(TextView) retval.findViewById(R.id.mainitemDesc1);
		// Jsoup strips any HTML in the description, so only its text is shown.
		mainitemDesc.setText(Jsoup.parse(app.getDesc()).text());
		
		ImageView imageView=(ImageView) retval.findViewById(R.id.mainitemphoto1);

		
		StaticTools.downloadImage(context, app.getImg(), imageView);
		
		
		RatingBar rateBar=(RatingBar) retval.findViewById(R.id.mainitemratingBar1);
		float rating=0;
		// A rating that cannot be parsed as a float, for example an empty string, leaves the bar
		// at 0.
		try{
			 rating=Float.parseFloat(app.getRating());
		}catch (Exception e){
			e.printStackTrace();
		}
		rateBar.setRating(rating);
		
	TextView	mainitemPrice=(TextView) retval.findViewById(R.id.mainitemPrice1);
	// The price "free" is matched ignoring case and surrounding spaces and is shown as the
	// localized string. Any other price is shown as stored.
	if (app.getPrice().trim().toLowerCase().equals("free")){
		mainitemPrice.setText(context.getString(R.string.free));
	}else{
		mainitemPrice.setText(app.getPrice());
		
	}
		
		
		return retval;
	}

}
