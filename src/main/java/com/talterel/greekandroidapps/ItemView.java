/*
 * Shows feed articles one per page in a swipeable pager, each page a WebView loaded with the
 * article's HTML after rewriting it. The intent extra "from" picks the source: "rss" reads
 * ActRssList.items from ActRssList.position, and "main" reads Main.blogListView shifted by two
 * entries. onStart builds the header views, and onResume then fills myviews with placeholder
 * WebViews, sets clickedModel and focusedPage and attaches the adapter. The adapter swaps each
 * placeholder for the page's live WebView, so the back key and the title and date taps act on the
 * page on screen. The share and info menu items use clickedModel, which page changes keep current.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.RssModel;
import com.talterel.greekandroidapps.Tools.StaticTools;

import java.util.ArrayList;

public class ItemView extends Activity{
	private TextView title;
	private TextView date;
	private	WebView articleView;
	private ImageView homeB;
	private ProgressBar progressBar1;
	private TextView creatorTextV;
	private ImageView prog;
	/**
	 * Article whose title and date are shown and which is shared; it follows the selected page.
	 */
	private RssModel clickedModel = null;
	
	
	/**
	 * One WebView slot per pager page, indexed by page position; its size is the adapter's page
	 * count.
	 */
	private ArrayList<WebView> myviews;

	
	LayoutInflater inflater;
    private AwesomePagerAdapter awesomeAdapter;  
    private ViewPager awesomePager; 
    View layout;
    /**
     * Static, so every ItemView instance shares it; pager position of the page on screen, used to
     * index myviews.
     */
    private static int focusedPage;

   
    private final int SHARE = 1;
    private final int INFO  = 2;
    MenuItem share;
    MenuItem info;
    
    /**
     * The layout is set in onStart, not in a constructor or onCreate.
     */
    public ItemView(){
    	
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// The layout is rebuilt on every start, so onResume, which always runs after onStart,
		// finds fresh views to fill.
		setContentView(R.layout.itemview);  
		title = (TextView) findViewById(R.id.itemTitle);
		// Tapping the title or the date loads the article's guid into the focused page's WebView.
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				visitComments();
				
			}
		});
		
		
        homeB = (ImageView) findViewById(R.id.mainHHome);
        homeB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StaticTools.goHome(ItemView.this);
				
			}
		});
		date = (TextView) findViewById(R.id.itemDate);
		date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				visitComments();
				
			}
		});
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// Stays visible until the focused WebView reports progress 100 or a finished page.
		progressBar1.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The article of a pager page: the feed list's item, or the strip's past its two fixed entries.
	 */
	private RssModel modelAt(int position){
		// For "main", page 0 maps to blogListView index 2, page 1 to index 3, and so on.
		if(getIntent().getExtras().get("from").equals("rss")){
			return ActRssList.items.get(position);
		}
		return Main.blogListView.get(position+2);
	}

	/**
	 * myviews holds the live WebView only once the adapter has built that page; before that the
	 * entry is a placeholder.
	 */
	private void visitComments(){
		articleView = myviews.get(focusedPage);
		articleView.loadUrl(clickedModel.getGuid());
	}
	@Override
	public void onResume() {
		super.onResume();

        if(this.getIntent().getExtras().get("from").equals("rss")){
        	myviews = new ArrayList<WebView>(ActRssList.items.size());
        	clickedModel = ActRssList.items.get(ActRssList.position);
        	// With "rss", the pager position is the list index itself.
        	focusedPage = ActRssList.position;
        	for(int i=0;i<ActRssList.items.size();i++) {
            	myviews.add(new WebView(this));
            }
        }else 	if(this.getIntent().getExtras().get("from").equals("main")){
        	myviews = new ArrayList<WebView>(10);
        	clickedModel = Main.blogListView.get(Main.position);
        	// Pages skip blogListView's first two entries, so a tap on index 5 opens page 3.
        	focusedPage = Main.position-2;
        	// One placeholder per entry from index 2, so a list of 12 gives 10 pages, matching the
        	// offset in modelAt.
        	for(int i=2;i<Main.blogListView.size();i++) {
            	myviews.add(new WebView(this));
            }
        }
        replaceImagesWidth(clickedModel.getDescription().toString());
    
            title.setText(clickedModel.getTitle());
            date.setText(clickedModel.getPubDate());
            
            
    		awesomeAdapter = new AwesomePagerAdapter();
    		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
    		awesomePager.setOnPageChangeListener(new MyPageChangeListener());
    		awesomePager.setAdapter(awesomeAdapter);
    		// The adapter must be set before the current item, or the pager has no pages to move
    		// to.
    		awesomePager.setCurrentItem(focusedPage);
	}
	/**
	 *  Back key goes back in the focused page's webview history
	 *  when it can, otherwise it is handled as usual.
	 */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Uses the WebView stored for the focused page; a back press with no history is passed
		    // on as a normal back press.
		    articleView = myviews.get(focusedPage);
		 	    if ((keyCode == KeyEvent.KEYCODE_BACK) && articleView.canGoBack()) {
		 	    	articleView.goBack();
		    	return true;
		    }
		 	  return super.onKeyDown(keyCode, event);
		  }

	/**
	 * Sets the width of every jpg/png image to the screen width
	 * (dropping its height) and replaces the first object and iframe
	 * video with a clickable youtube thumbnail linking to the video.
	 * @param temp String of rss view
	 * @return the changed html, or the original one if image handling fails
	 */
	private String replaceImagesWidth(String temp) {
		// Kept so any failure in the image pass returns the input untouched.
		String result=temp;
		try{
			int findImagesCounter = 0;
			String istartImg = "<img src=";
			int  startImg = 0;
			String istartWidth = "width=";
			int startWidth = -1;
			int endWidth = -1;
			String newwidth;
			int endImg = -1;
			int startHeight = -1;
			String istartHeight = "height=\"";
			int endHeight = -1;
			String newHeight="";
			
			//Find every image in the rss string
			while(true){
			 // Searches from startImg each time, so one image is processed per loop round.
			 startImg = temp.indexOf(istartImg,startImg);
			 if (startImg==-1){break;}
			 endImg = temp.indexOf("/>",startImg);
			 int imgClose = temp.indexOf("</img>",startImg);
			 // If neither closer follows, both stay at Integer.MAX_VALUE and the +2 below wraps
			 // negative, so substring throws and the catch returns the input unchanged.
			 if (endImg==-1){endImg=Integer.MAX_VALUE;}
			 if (imgClose==-1){imgClose=Integer.MAX_VALUE;}
			 // Ends the tag at whichever closer comes first: six past "</img>" or two past "/>".
			 if(endImg>imgClose){
				 endImg = imgClose+6;
			 }else{
				 endImg = endImg +2;
			 }
			
			 //locate image string, from start to end
			 String singleImage = temp.substring(startImg, endImg);
			 // Only .jpg and .png images are rewritten; other tags are left as they are.
			 if(singleImage.contains("width=\"") &&(singleImage.contains(".jpg")||singleImage.contains(".png"))){
                  //Image with width, which may also have a height
			      findImagesCounter++;
			      if (singleImage.contains("height=")){
			    	  startHeight = singleImage.indexOf(istartHeight);
			    	  // Takes the whole height="…" attribute, quotes included: for height="200" it
			    	  // searches for the quote from eight chars in and ends one past it.
			    	  endHeight= singleImage.indexOf("\"",startHeight+8)+1;
			    	  String oldHeight = singleImage.substring(startHeight, endHeight);
			    	  newHeight = singleImage.replace(oldHeight, "");
			      }else {
			    	  newHeight = singleImage;  
			      }
			      //Now we must replace image width
			      startWidth = newHeight.indexOf(istartWidth)+7;
			      endWidth = newHeight.indexOf("\"",startWidth);
			      //replace image width, in the width attribute only
			      newwidth = newHeight.substring(0, startWidth) + String.valueOf(Splash.width) + newHeight.substring(endWidth);
			      //In this HTML string replace old image string with the new image string.
			      temp = temp.replace(singleImage, newwidth);
			 }else if((singleImage.contains(".jpg")||singleImage.contains(".png"))){
                 //Image without width, just add it
			     findImagesCounter++;
			     // An image with no width gets align, a width of Splash.width and then its
			     // original src.
			     String imageput = "<img align='center' " + "width='"+ String.valueOf(Splash.width) + "' "+ "src";
			     newwidth = singleImage.replace("<img src", imageput);
			     temp = temp.replace(singleImage, newwidth);
			 }
			 // Moves one past the tag start so the same tag is not found again, even after the
			 // rewrite.
			 startImg++;
			}
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}
		int startobj = -1;
		//Replace object video.
		try{
		// Only the first object element is replaced; its link is the quoted text after the first
		// "value" inside it.
		startobj = temp.indexOf("<object");
		int endobj = temp.indexOf("</object>");

		if(startobj!=-1){
			String temp1 = temp.substring(0, startobj);
			String link  = getLink(temp,startobj,endobj);
			// Nine is the length of "</object>", so the text resumes just after the closing tag.
			String temp2 = temp.substring(endobj + 9,temp.length());
			String temp3 = "<center>Video:<br /><a id=\"a\" href=\""+link+"\" >"
					+ "<img src=\""+ getYouTubePhotoThumb(link) + "\" alt=\"Youtube Video\"  /></center>";
			temp                = temp1 + temp3 + temp2;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		  //Replace iframe video.
		  try{
			// Runs on the HTML as already changed above, and likewise replaces only the first
			// iframe.
			startobj = temp.indexOf("<iframe");
			int endobj = temp.indexOf("</iframe>");

			if(startobj!=-1){
				String temp1 = temp.substring(0, startobj);
				String link  = getLinkIframe(temp,startobj,endobj);
				String temp2 = temp.substring(endobj + 9,temp.length());
				String temp3 = "<center>Video:<br /><a id=\"a\" href=\""+link+"\" >"
						+ "<img src=\""+ getYouTubePhotoThumb(link) + "\" alt=\"Youtube Video\"  /></center>";
				temp                = temp1 + temp3 + temp2;
			}
			}catch(Exception e){
				e.printStackTrace();
			}

		return temp;
	}
	/**
	 * Builds a YouTube thumbnail address from the video id in an embed link or a .com/v/ link; any
	 * other link, or a parse failure caught below, gives the fixed fallback image.
	 */
	String getYouTubePhotoThumb(String link){
		String result = "http://newssite.example/photos/youtube.png";
		try{
			if(link.contains("youtube.com/embed")){
			int startImgid = link.indexOf("embed/")+6;
			int endImgId = link.indexOf("?",startImgid);
			// An embed link with no query takes the id to the end, so "…/embed/abc123" gives id
			// abc123.
			if(endImgId==-1){
				endImgId=link.length();
			}
			String videoID = link.substring(startImgid,endImgId);
			result = "http://img.youtube.com/vi/"+videoID+"/1.jpg";
			}else if(link.contains(".com/v/")){
				 
			int startImgid = link.indexOf(".com/v/")+7;
			int endImgId = link.indexOf("?",startImgid);
			// This form needs a "?" after the id; without one, substring throws and the fallback
			// stays.
			String videoID = link.substring(startImgid,endImgId);
			result = "http://img.youtube.com/vi/"+videoID+"/1.jpg";
				
				
			}else{
				result = "http://newssite.example/photos/youtube.png";
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * Assumes the attribute reads value=" so the link starts seven chars after "value" and runs to
	 * the next quote.
	 */
	String getLink(String temp,int startobj,int endobj){
		int startvalue = temp.indexOf("value",startobj);
		int endvalue   = temp.indexOf("\"",startvalue+7);
		return temp.substring(startvalue+7, endvalue);
	}
	
	/**
	 * Starts five chars after "src", past src=" and reads to the next quote.
	 */
	String getLinkIframe(String temp,int startobj,int endobj){
		int startvalue = temp.indexOf("src",startobj);
		int endvalue   = temp.indexOf("\"",startvalue+6);
		return temp.substring(startvalue+5, endvalue);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		share=menu.add(0, SHARE, 0, "Share Article");
	        info=menu.add(0, INFO, 0, "Info");
        share.setIcon(android.R.drawable.ic_menu_share);
        info.setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;

		switch (item.getItemId()) {
		case SHARE:
			clickedOnShare();
			break;
		case INFO:
			customDialog(getString(R.string.helpText),getString(R.string.app_name));
			break;
		
	
		// Unknown item ids return false so other handlers may take them.
		default:
			result = false;
		}
		return result;
	}
	/**
	 * Built on the UI thread so it may be called from any thread; button taps open the browser and
	 * ignore any failure.
	 */
	public void customDialog(final String message, final String titleText) {
	    	this.runOnUiThread(new Runnable() {
	    	public void run() {
	    	    try {

                    TextView title = new TextView(ItemView.this);
                    title.setGravity(Gravity.CENTER_HORIZONTAL);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    title.setText(titleText);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItemView.this);
					builder.setIcon(R.drawable.ic_launcher).setMessage(message).setCustomTitle(title)
					       .setCancelable(false)
					       .setNegativeButton("AppStudio.example", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
							          try {
							        	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appstudio.example"));
						        		  startActivity(browserIntent);
						      		}catch (Exception e) {}
								}
						     })
						     
					       .setNeutralButton("NewsSite.example", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
							          try {
							        	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newssite.example"));
						        		  startActivity(browserIntent);
						      		}catch (Exception e) {}
								}
							});
					AlertDialog alert = builder.create();
					// Applied after create, this overrides the builder's setCancelable(false), so
					// the dialog can be dismissed with back.
					alert.setCancelable(true); 
					alert.show();
	    	    } catch (Exception e) {
	    		e.printStackTrace();
	    	   }
	    
	    	}
	     });
	 }

	 
	 
	 /**
	  * Shares the guid as plain text with the title in the subject; a failed start is ignored.
	  */
	 private void clickedOnShare() {
			String shortURL = clickedModel.getGuid();
			try {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "NewsSite.example: "+clickedModel.getTitle());
				i.putExtra(android.content.Intent.EXTRA_TEXT, shortURL);
				startActivity(Intent.createChooser(i, "Share Article"));
			} catch (Exception e) {
				

			}
		}
	 
		/**
		 * Builds pager pages on demand from the same model lookup as the page change listener.
		 */
		private class AwesomePagerAdapter extends  PagerAdapter { 
	
	        
			public int getCount() { 
				return myviews.size(); 
	        } 
			
			/**
			 * Inflates a fresh page, loads its article's HTML and adds it to the pager; the
			 * returned layout is the key that isViewFromObject compares.
			 */
			public Object instantiateItem(View collection, int position) {
	       
	            
	            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	            layout = inflater.inflate(R.layout.pager_layout, null);
	            
	            
	            // If the list has no entry at this position, the page shows clickedModel instead.
	            RssModel model = clickedModel;
	            try{
		        	model = modelAt(position);
	        	}catch(IndexOutOfBoundsException e){
	        		e.printStackTrace();
	        	}
	            
	    		articleView = (WebView) layout.findViewById(R.id.webview);
	    		
	    		articleView.getSettings().setJavaScriptEnabled(true);
	    		articleView.getSettings().setPluginsEnabled(true);
	            articleView.getSettings().setDefaultTextEncodingName("utf-8");
	            articleView.setWebViewClient(new HelloWebViewClient());
	    		articleView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

	    			// Feeds the rewritten HTML wrapped in white text with no base URL, so relative
	    			// links have nothing to resolve against.
	    			articleView.loadDataWithBaseURL(null, "<font color='white'>"+ replaceImagesWidth(model.getDescription().toString()) + "</font>" , "text/html", "UTF-8", null);
	    		
					// Every page drives the one shared progressBar1, so the page loaded most
					// recently sets its state.
					articleView.setWebChromeClient(new WebChromeClient() {
					    public void onProgressChanged(WebView view, int progress){
						progressBar1.setProgress(progress);
						if(progress == 100){
			          	   progressBar1.setVisibility(ProgressBar.GONE);
			               }else{
			               progressBar1.setVisibility(ProgressBar.VISIBLE);
			               }  		    
					    }
					});
	    			articleView.setBackgroundColor(getResources().getColor(R.color.greyback));	
	    			
	    			
	    			// Replaces the placeholder, so later myviews lookups reach the WebView
	    			// actually shown.
	    			myviews.set(position, articleView);
	
	    		
	            ((ViewPager) collection).addView(layout, 0);
	
	            
	            return layout;
	        } 
	
	       
			public void destroyItem(View collection, int position, Object view) {
	            ((ViewPager) collection).removeView((View) view);
	        } 
			
	        public boolean isViewFromObject(View view, Object object) { 
	            return view == object; 
	        } 
	
	        public void finishUpdate(View arg0) {} 
	
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {} 
	
	        /**
	         * Returns null, so no pager state is saved.
	         */
	        public Parcelable saveState() { 
	            return null; 
	        } 
	
	        public void startUpdate(View arg0) {} 
	        
	    } 
	 
	 
	 
		private class HelloWebViewClient extends WebViewClient { 
	        /**
	         * Opens every followed link inside the same WebView instead of handing it to another
	         * app.
	         */
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	        	view.loadUrl(url);
	            return true; 
	        } 
	       
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// Hides the shared bar whichever page finished loading.
	        	progressBar1.setVisibility(ProgressBar.GONE);
	        	
	        }
	        
		} 
		private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener { 
			   
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		       
			public void onPageScrollStateChanged(int arg0) {}
		       
			
			public void onPageSelected(final int position) {
		           focusedPage = position;
		           // Keeps clickedModel in step with the page so share and comments use the
		           // visible article; the header text is then updated on the UI thread.
		           clickedModel = modelAt(position);
		           
		          runOnUiThread(new Runnable() {
						public void run() {
							title.setText(clickedModel.getTitle());
							date.setText(clickedModel.getPubDate());
						}
	    	    	});
		            
		           
		        }
		       
		    }
	 
	 
}
