/*
 * Shows a drill-down list of categories, starting with those whose code is "parent" and refilling
 * the same list with child categories when a tapped row has any. A row without children opens the
 * app list for that category instead. The current level is held in the static catId, so it
 * outlives this activity instance and onResume rebuilds the list at that level. CatAdapter renders
 * rows from a list it shares by reference with the activity's items field.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.Category;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.util.ArrayList;

public class ActShowCategories extends Activity {
	/**
	 * Empty means top level; otherwise it holds the id of the category whose children are shown.
	 */
	public static String catId = "";
	private ListView listView;
	private CatAdapter adapter;
	private ArrayList<Category> items = new ArrayList<Category>();
	private LayoutAnimationController animController;
	private ImageView homeB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act2categories);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		listView=(ListView)findViewById(R.id.listView);
		
		

		// Passing true makes both animations share one interpolator. Each row fades in over 50 ms
		// while sliding in from one full row width to the left.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
		     Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
		     0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(Splash.getAnimLength());
		set.addAnimation(animation);

		// The 0.5 delay starts each row's animation half an animation length after the previous
		// row's.
		animController = new LayoutAnimationController(set, 0.5f);
		
		
		
		homeB=(ImageView) findViewById(R.id.mainHHome);
		homeB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				StaticTools.goHome(ActShowCategories.this);
				
			}
		});
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index,
                    long arg3) {
            	// The tag is the Category that getView stored on the row, so the view and its data
            	// always match.
            	Category cat=(Category)view.getTag();
            	
            	// A category with children replaces the list contents in place, with no new
            	// activity, so this drill-down has no back stack of its own.
            	if (checkIfHasChildren(cat.getId())){
            		catId=cat.getId();
            		setUpListView();
            		
            	}else{
            		ActShowApps.startShowAppsCategory(ActShowCategories.this, cat.getId());
            				
            	}
            	
            	
                
         

            }
        });
		
	}
	
	/**
	 * Returns true as soon as any category's code equals the given id, meaning that category has
	 * at least one child. The full category list is fetched again on every call.
	 */
	private boolean checkIfHasChildren(String id ){
		ArrayList<Category> categories = DataHandler.getInitXML(this).getCategories();
		for (Category category:categories){
			if (category.getCd().equals(id)){
				return true;
			}
			
		}
		return false;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter is built on each resume, and setUpListView then attaches it to the list.
		adapter = new CatAdapter();
		setUpListView();



	}

	private void setUpListView() {
		// The adapter holds this same list object after setListItems, so clearing it also empties
		// the adapter's data until it is refilled below.
		items.clear();

		if (catId.length() == 0) {
			ArrayList<Category> categories = DataHandler.getInitXML(this).getCategories();
			for (Category category : categories) {
				if (category.getCd().equals("parent")) {
					items.add(category);
				}

			}

		} else {
			ArrayList<Category> categories = DataHandler.getInitXML(this).getCategories();
			for (Category category : categories) {
				if (category.getCd().equals(catId)) {
					items.add(category);
				}

			}
		}
		adapter.setListItems(items);
		// Setting the adapter again resets the list and replays the layout animation, so every
		// level change animates in.
		this.runOnUiThread(new Runnable() {
			public void run() {
				listView.setAdapter(adapter);
				listView.setLayoutAnimation(animController);
			}
		});

	}

	class CatAdapter extends BaseAdapter {
		private ArrayList<Category> items = new ArrayList<Category>();

		public CatAdapter() {}

		@Override
		public int getCount() {

			return items.size();
		}

		public void setListItems(ArrayList<Category> cats) {
			this.items = cats;

		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ActShowCategories.this).inflate(R.layout.itemcategory, null);
			}
			TextView lable = (TextView) view.findViewById(R.id.itemTitle);
			lable.setText(items.get(position).getName());

			TextView count = (TextView) view.findViewById(R.id.itemCount);
			// A count of "0" or an empty string shows nothing. A count of, for example, "12" shows
			// as "(12)".
			if (items.get(position).getAppcount().equals("0") || items.get(position).getAppcount().length() == 0) {
				count.setText("");
			} else {
				count.setText("(" + items.get(position).getAppcount() + ")");

			}

			ImageView image = (ImageView) view.findViewById(R.id.itemphoto);
			// Image strings of 4 characters or fewer show no image, also in a recycled row.
			if (items.get(position).getImage()!=null && items.get(position).getImage().length()>4){
				StaticTools.downloadImage(ActShowCategories.this, items.get(position).getImage(), image);
				
			}else{
				image.setImageDrawable(null);
			}
			

			// onItemClick reads this tag to find the tapped category.
			view.setTag(items.get(position));

			return view;
		}

	}

}
