/*
 * Shows a list of feed entries in a grid, using data placed in the static fields items and title
 * by other code before this activity starts. On each resume the title is shown and, when items is
 * set, the adapter is pointed at that list and the grid is animated in. Tapping a cell stores its
 * index in the static position field and opens ItemView with the extra "from" set to "rss", so the
 * opened screen must look the entry up through these shared statics.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.RssModel;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.util.ArrayList;

public class ActRssList extends Activity
{
	/**
	 * Shared by reference: setupGUI hands this very list to the adapter, so changes to it show up
	 * in the grid after the next notifyDataSetChanged.
	 */
	public static ArrayList<RssModel> items;
	public static String title;
	public static int position = 0;

	private TextView actrsslisttitle;	
	private ImageView homeB;	
	private GridView gridView;
	private GridRSSViewAdapter adapter;	
	private LayoutAnimationController animController;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actrsslist);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		gridView = (GridView) findViewById(R.id.act3grid);
		adapter = new GridRSSViewAdapter();
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  long arg3) {
				// The intent carries no item data, only the source marker, so this index is the
				// only link to the tapped entry.
				position=arg2;
				
				Intent in = new Intent(ActRssList.this,ItemView.class);
				in.putExtra("from", "rss");
				ActRssList.this.startActivity(in);				
			}
		});
	
		homeB = (ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	StaticTools.goHome(ActRssList.this);
			}
		});

		// Each cell fades in over 50 ms while sliding in from one cell width to the left over
		// Splash.getAnimLength(); the 0.5 delay makes each cell start half an animation length
		// after the previous one.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
		    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(Splash.getAnimLength());
		set.addAnimation(animation);

		animController = new LayoutAnimationController(set, 0.5f);
		
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		actrsslisttitle = (TextView) findViewById(R.id.actrsslisttitle);
		actrsslisttitle.setText(title);
		
		// With no items set the grid stays empty and only the title is updated.
		if(items!=null)
			setupGUI();	
		
	}	

	/**
	 * Setting the layout animation again after notifying makes the cells animate in on every
	 * resume, not only the first time.
	 */
	private void setupGUI(){
 		runOnUiThread(new Runnable() {
			public void run() {
					
				adapter.setListItems(items);
				adapter.notifyDataSetChanged();
				gridView.setLayoutAnimation(animController);
			}
		});	
	}
	
	public class GridRSSViewAdapter extends BaseAdapter {
		
		private ArrayList<RssModel> adapteritems = new ArrayList<RssModel>();	
			
		public int getCount() {
			return adapteritems.size();
		}

		public Object getItem(int position) {
			return adapteritems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void setListItems(ArrayList<RssModel> items)
		{
			// Keeps the caller's list itself, so the adapter and ActRssList.items refer to the
			// same object.
			this.adapteritems = items;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			RssModel model = adapteritems.get(position);
			
			// A fresh view is inflated for every cell and convertView is not reused; the model is
			// stored as the view's tag.
			View retval = LayoutInflater.from(ActRssList.this).inflate(R.layout.blogitem, null);
			retval.setTag(model);
			
			TextView mainitemName = (TextView) retval.findViewById(R.id.itemDesc);
			mainitemName.setText(model.getTitle());
			
			ImageView imageView = (ImageView) retval.findViewById(R.id.itemphoto);		
			StaticTools.downloadImage(ActRssList.this,model.getImageURL(), imageView);			
			
			return retval;
		}

	}


}
