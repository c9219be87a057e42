/*
 * Drives the home screen of an app catalogue: a header with search, a featured banner, a
 * horizontal strip of blog feeds, three recent-app cards, top lists and category tiles. onCreate
 * binds every view to the single onClick dispatcher, checks connectivity, then draws cached
 * content through loadOld and starts FetchAndLoadNewTask. That task downloads the two RSS feeds
 * and the init XML in the background, then calls loadOld(true) to redraw with animation. Much of
 * the data passes through static fields of DataHandler and of the target activities, which are set
 * just before each startActivity call.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.parse.PushService;
import com.talterel.greekandroidapps.Tools.App;
import com.talterel.greekandroidapps.Tools.DataHandler;
import com.talterel.greekandroidapps.Tools.Dialogs;
import com.talterel.greekandroidapps.Tools.Flip3dAnimation;
import com.talterel.greekandroidapps.Tools.RssModel;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class Main extends Activity implements OnClickListener{

    private static final int waitAnim = 400;
    /**
     * Rebuilt on every loadHBlogView call: two fixed entries come first, then every model from
     * DataHandler.feedsALL, so indexes 0 and 1 always hold the two built-in feeds.
     */
    public static ArrayList<RssModel> blogListView = new ArrayList<RssModel>();
    /**
     * Read once in onCreate: when true, the background refresh is skipped and only cached content
     * is drawn.
     */
    public static boolean firstTime = false;
    /**
     * When true at onCreate, the new-version dialog is shown instead of any content being loaded.
     */
    public static boolean updateAvailable = false;

    private ImageView refreshB, homeB, mainHSearch, mainHSettings; //header
    private LinearLayout mainBlogHview;

    private RelativeLayout mainSearchMov;
    private EditText anazitisiEditText;
    private TextView headerTitle;

    private ImageView featuredImageView;
    private TextView mainFeaturedTitle;

    private RelativeLayout mainRecent1, mainRecent2, mainRecent3;

    private RelativeLayout topLiked, topDownloaded, topRated, topSuggested ; //top apps

    private LinearLayout mainrecentapps;
    private TextView mainitemName1, mainitemDesc1;
    private ImageView mainitemImg1;
    private RatingBar mainitemRateBar1;
    private TextView mainitemPrice1;

    private TextView mainitemName2, mainitemDesc2;
    private ImageView mainitemImg2;
    private RatingBar mainitemRateBar2;
    private TextView mainitemPrice2;

    private TextView mainitemName3, mainitemDesc3;
    private ImageView mainitemImg3;
    private RatingBar mainitemRateBar3;
    private TextView mainitemPrice3;

    private TextView mainRecentMore;

    private RelativeLayout mainCategories;
    private RelativeLayout catApps, catGames, catGreekDevs, catTranslated; //categories

    /**
     * Holds the view id of the last tapped blog-strip item, written by rssclickListener before it
     * starts the next activity.
     */
    public static int position = 2;

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1main);

        // Asks the window for a 32-bit RGBA surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);

		// DataHandler must be initialised before the preferences, feeds and init XML below are
		// read.
		DataHandler.init(this);
		DataHandler.initUserProfile(this);

        refreshB = (ImageView) findViewById(R.id.mainHRefresh);
        homeB = (ImageView)findViewById(R.id.mainHHome);
        homeB.setOnClickListener(this);

        // Subscribes to push notifications on a channel named after the country that SysLinks
        // reports.
        PushService.subscribe(this, SysLinks.getInst(this).countryName, Main.class); //Register to receive push notifications for the current country

        mainHSettings=(ImageView) findViewById(R.id.mainHSettings);
        mainHSettings.setOnClickListener(this);

        mainSearchMov = (RelativeLayout) findViewById(R.id.mainSearchMov);
        mainSearchMov.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.headerTitle);

        mainHSearch=(ImageView) findViewById(R.id.mainHSearch);
        mainHSearch.setVisibility(View.VISIBLE);
    	mainHSearch.setOnClickListener(this);

        anazitisiEditText= (EditText) findViewById(R.id.searchEditText);
        anazitisiEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action submits. The query must be at least three
				// characters, so "ab" does nothing and "abc" opens ActSearch.
				if(actionId== EditorInfo.IME_ACTION_SEARCH){
					ActSearch.searchQuery=anazitisiEditText.getText().toString();
					if(ActSearch.searchQuery.length() > 2) {
						Splash.localyticsSession.tagEvent("search: button at keyboard");
						startActivity(new Intent(Main.this, ActSearch.class));
					}

				}

				// Returning false lets the keyboard also run its default handling of the action.
				return false;
			}
		});

        if(!StaticTools.isCoarseEnabled(this)){
           //location services are disabled. If the user wants to he could enable them.

           long lastLogTime = DataHandler.getPreferences(this).getLong("lastGPSTime", 0);

           // 4*3600*1000 is 14,400,000 ms, so the location prompt appears at most once every four
           // hours. On first run the stored time defaults to 0, so it shows at once.
           if( (lastLogTime + 4*3600*1000) < System.currentTimeMillis() ){   //everything less than 4 hours
               //we don't want to inform user to enable location if we have just informed him.
               lastLogTime = System.currentTimeMillis();
               // The timestamp is saved before the dialog opens, so the prompt counts as shown
               // even if the user dismisses it.
               DataHandler.getEditor(this).putLong("lastGPSTime", lastLogTime).commit();

               Dialogs.openGPSDialog(this);
           }

        }

        featuredImageView = (ImageView) findViewById(R.id.mainFeatured);
        featuredImageView.setOnClickListener(this);
        mainBlogHview = (LinearLayout) findViewById(R.id.mainBlogHview);
        mainFeaturedTitle = (TextView) findViewById(R.id.mainFeaturedTitle);

        mainRecent1 = (RelativeLayout) findViewById(R.id.mainRecent1);
        mainRecent2 = (RelativeLayout) findViewById(R.id.mainRecent2);
        mainRecent3 = (RelativeLayout) findViewById(R.id.mainRecent3);
        mainRecentMore = (TextView) findViewById(R.id.mainRecentMore);
        mainRecent1.setOnClickListener(this);
        mainRecent2.setOnClickListener(this);
        mainRecent3.setOnClickListener(this);
        mainRecentMore.setOnClickListener(this);

        topLiked = (RelativeLayout) findViewById(R.id.maintopliked);
        topDownloaded = (RelativeLayout) findViewById(R.id.maintopdownloaded);
        topRated = (RelativeLayout) findViewById(R.id.maintoprated);
        topSuggested = (RelativeLayout) findViewById(R.id.maintopsuggested);
        topLiked.setOnClickListener(this);
        topDownloaded.setOnClickListener(this);
        topRated.setOnClickListener(this);
        topSuggested.setOnClickListener(this);

        mainCategories = (RelativeLayout) findViewById(R.id.mainCategories);
        mainCategories.setOnClickListener(this);

        catApps = (RelativeLayout) findViewById(R.id.mainCatApps);
        catApps.setOnClickListener(this);
        catGames = (RelativeLayout) findViewById(R.id.mainCatGames);
        catGames.setOnClickListener(this);
        catGreekDevs = (RelativeLayout) findViewById(R.id.mainCatGreekDevs);
        catGreekDevs.setOnClickListener(this);
        catTranslated = (RelativeLayout) findViewById(R.id.mainCatTranslated);
        catTranslated.setOnClickListener(this);

        mainrecentapps = (LinearLayout)findViewById(R.id.mainrecentapps);
        mainitemName1 = (TextView)findViewById(R.id.mainitemName1);
        mainitemDesc1 = (TextView)findViewById(R.id.mainitemDesc1);
        mainitemImg1 = (ImageView)findViewById(R.id.mainitemphoto1);
        mainitemRateBar1 = (RatingBar)findViewById(R.id.mainitemratingBar1);
        mainitemPrice1 = (TextView)findViewById(R.id.mainitemPrice1);

        mainitemName2 = (TextView)findViewById(R.id.mainitemName2);
        mainitemDesc2 = (TextView)findViewById(R.id.mainitemDesc2);
        mainitemImg2 = (ImageView)findViewById(R.id.mainitemphoto2);
        mainitemRateBar2 = (RatingBar)findViewById(R.id.mainitemratingBar2);
        mainitemPrice2 = (TextView)findViewById(R.id.mainitemPrice2);

        mainitemName3 = (TextView)findViewById(R.id.mainitemName3);
        mainitemDesc3 = (TextView)findViewById(R.id.mainitemDesc3);
        mainitemImg3 = (ImageView)findViewById(R.id.mainitemphoto3);
        mainitemRateBar3 = (RatingBar)findViewById(R.id.mainitemratingBar3);
        mainitemPrice3 = (TextView)findViewById(R.id.mainitemPrice3);

        // Without a connection control passes back to Splash. CLEAR_TOP removes any activities
        // stacked above an existing Splash.
        if(!StaticTools.isConnected(this)){
        	Intent intent = new Intent(this, Splash.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
        } else{
            DataHandler.init(this);
            DataHandler.getInitXML(this);

            // The init XML loaded above must exist for the screen to work; if it is still null
            // after the retry below, the activity closes itself.
            Dialogs.showTalteRelDialog(this);

            if(DataHandler.getInitXML(this) == null) { Splash.localyticsSession.tagEvent("Main initXML is STILL null");
                finish();
            }

            // A pending update replaces normal loading entirely. Otherwise cached content is drawn
            // first without animation, then refreshed from the network unless firstTime is set.
            if(updateAvailable){
                Dialogs.showNewVersion(this);
            } else {
                loadOld(false);
                if(firstTime == false){
                    fetchAndLoadNew();
                }
            }
        }

    }

    @Override
    public void onResume(){
    	super.onResume();

        // Connectivity is checked again on each return, since the user may have gone offline while
        // another screen was in front.
        if(!StaticTools.isConnected(this)){
            Intent intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if(Splash.localyticsSession == null){
            Splash.localyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
            Splash.localyticsSession.open();	// open the session
            Splash.localyticsSession.upload();  // upload any data
        }

        String pushURL = DataHandler.getPreferences(this).getString("pushURL", "");
        // A push payload stored in preferences is shown here. A pushURL of zero or one character
        // counts as nothing pending.
        if(pushURL.length()>1){
            String title = DataHandler.getPreferences(this).getString("title", "");
            String pushMESSAGE = DataHandler.getPreferences(this).getString("pushMESSAGE", "");
            String pushOPEN = DataHandler.getPreferences(this).getString("pushOPEN", "");

            // All four keys are blanked and committed before the push view opens, so the same
            // notification is not shown again on the next resume.
            DataHandler.getEditor(this).putString("title", "");
        	DataHandler.getEditor(this).putString("pushURL", "");
        	DataHandler.getEditor(this).putString("pushMESSAGE", "");
        	DataHandler.getEditor(this).putString("pushOPEN", "");
            DataHandler.getEditor(this).commit();

            ActPushView.startPushView(this, title, pushURL, pushMESSAGE, pushOPEN);
        }

        if(featuredImageView != null){
            featuredImageView.setEnabled(true);
        	featuredImageView.setVisibility(View.VISIBLE);
        	mainFeaturedTitle.setVisibility(View.VISIBLE);
        	
        	// A featured URL shorter than three characters counts as absent: the banner is hidden
        	// and a fresh featured entry is requested instead.
        	if(DataHandler.getFeatured().getUrl().length()<3){
        		featuredImageView.setVisibility(View.GONE);
    			mainFeaturedTitle.setVisibility(View.GONE);

                DataHandler.loadFeatured(this);

        	}else{
                StaticTools.downloadImage(this, DataHandler.getFeatured().getUrl(), featuredImageView);
        	}
        }
    }
	
	/**
	 * Holds the last started refresh so fetchAndLoadNew can cancel it before starting another.
	 */
	private FetchAndLoadNewTask fetchAndLoadNewTask;
	/**
	 * Runs the network refresh off the UI thread, then redraws the screen with the new data.
	 */
	private class FetchAndLoadNewTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... old) {
			System.gc();
			
			DataHandler.loadFeatured(Main.this);

            StaticTools.downloadFile(Main.this, SysLinks.getInst(Main.this).rssandroid,	"rss1.xml", false);
            StaticTools.downloadFile(Main.this, SysLinks.getInst(Main.this).rssgreekapps, "rss2.xml", false);
            StaticTools.loadFeeds(Main.this);
            StaticTools.downloadFile(Main.this, SysLinks.getInst(Main.this).getInitxml(), "init.xml", true);
            StaticTools.loadMainXML(Main.this);

			return "";
		}
		
		@Override
		protected void onPreExecute() {
	        
			StaticTools.cycleAnimStart(Main.this, refreshB);
	        homeB.setVisibility(View.GONE);
		
		}

	    @Override
	    protected void onPostExecute(String result) {
	        loadOld(true);
	    }

	}
	
	/**
	 * Redraws every section from whatever DataHandler currently holds. The spinner starts and the
	 * home button hides on entry; both are restored at the end. animate is true only after a
	 * network refresh.
	 */
	private void loadOld(boolean animate){
		StaticTools.cycleAnimStart(Main.this, refreshB);
	    homeB.setVisibility(View.GONE);
		
		featuredImageView.setVisibility(View.VISIBLE);
		mainFeaturedTitle.setVisibility(View.VISIBLE);
		// The banner is shown by default and hidden again when the featured URL has fewer than
		// three characters, for example "" or "ab".
		if(DataHandler.getFeatured().getUrl().length()<3){
			featuredImageView.setVisibility(View.GONE);
			mainFeaturedTitle.setVisibility(View.GONE);
		}else{
            StaticTools.downloadImage(Main.this, DataHandler.getFeatured().getUrl(), featuredImageView);
		}
		
        loadHBlogView();
        loadRecentApps();

        if(animate == true) applyAnimationToAll();
        
        StaticTools.cycleAnimStop(Main.this, refreshB);
        homeB.setVisibility(View.VISIBLE);

	}

    /**
     * Flips the banner and the recent-apps block (mode 0) and fades in the blog strip (mode 1).
     */
    private void applyAnimationToAll() {
        applyRotation(featuredImageView, 0);
        applyRotation(mainBlogHview, 1);
        applyRotation(mainrecentapps, 0);
    }
    
    /**
     * Fills the horizontal strip with one inflated item per non-null model. The view id set on
     * each item is what rssclickListener uses to tell the fixed feeds from the other entries.
     */
    private void loadHBlogView(){
    	if(blogListView == null){
    		blogListView = new ArrayList<RssModel>();
    	}
    	
    	// Clearing first keeps the list from growing with duplicates on every refresh.
    	blogListView.clear();
    	
    	RssModel androidgreece = new RssModel();
    	androidgreece.setImageURL("https://www.gstatic.com/android/market/com.talterel.AndroidGreece/hi-256-0-72cfb4c9168440118ebc42cc5cb2aa0aa211a500");
    	androidgreece.setTitle("AndroidGreece");
    	blogListView.add(androidgreece);
    	
    	RssModel greekanapps = new RssModel();
    	greekanapps.setImageURL("http://appsportal.example/logo.png");
    	greekanapps.setTitle("GreekAndroidApps");
    	blogListView.add(greekanapps);
    	
    	if(DataHandler.feedsALL != null){
			for(RssModel model : DataHandler.feedsALL){
				blogListView.add(model);
			}
    	}
    	
    	// Old item views are removed so that a refresh replaces the strip rather than appending to
    	// it.
    	mainBlogHview.removeAllViews();
    	
    	int ids=0;
    	
    	for(RssModel model : blogListView){
	    	if(model != null){
		    	LayoutInflater inflater = LayoutInflater.from(Main.this);
                View retval = inflater.inflate(R.layout.mainblogitem, null);
                
                // the view id is the item's position in blogListView
                retval.setId(ids++);
                retval.setOnClickListener(rssclickListener);
                
                TextView title = (TextView) retval.findViewById(R.id.itemDesc);
                title.setText(model.getTitle());
                ImageView imageView = (ImageView) retval.findViewById(R.id.itemphoto);
                StaticTools.downloadImage(Main.this, model.getImageURL(), imageView);
                mainBlogHview.addView(retval);
	    	}
    	}
    	
    }

	/**
	 * Uses the tapped view's id: 0 opens the first feed list, 1 opens the second, and any higher
	 * id opens ItemView. Each feed list gets its items and title through static fields set just
	 * before startActivity.
	 */
	private OnClickListener rssclickListener = new OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			Main.position = clickedView.getId();
			if(Main.position == 0){
				//rss1
				ActRssList.items = DataHandler.feeds1;
				ActRssList.title = "AndroidGreece.gr";
				startActivity(new Intent(Main.this, ActRssList.class));
			} else if(Main.position == 1){
				//rss2
				ActRssList.items = DataHandler.feeds2;
				ActRssList.title = "GreeAndroidApps.gr";
				startActivity(new Intent(Main.this, ActRssList.class));
			} else {
                Intent in = new Intent(Main.this, ItemView.class);
                in.putExtra("from", "main");
                startActivity(in);

			}

		}
		
	};

    /**
     * Fills the three fixed recent-app cards from the first three entries of the init XML's recent
     * list. With no XML, no list, or fewer than three entries, the whole block is hidden rather
     * than shown partly filled.
     */
    private void loadRecentApps(){
        runOnUiThread(new Runnable() {
            // runOnUiThread runs this at once when already on the UI thread, as it is from
            // onCreate and onPostExecute.
            public void run() {
                if(DataHandler.getInitXML(Main.this) != null && DataHandler.getInitXML(Main.this).getRecent() != null && DataHandler.getInitXML(Main.this).getRecent().size() >= 3) {
                    mainrecentapps.setVisibility(View.VISIBLE);

                    App item1 = DataHandler.getInitXML(Main.this).getRecent().get(0);

                    mainitemName1.setText(item1.getN());
                    // The description is parsed as HTML and only its text is kept, so markup does
                    // not show up in the card.
                    mainitemDesc1.setText(Jsoup.parse(item1.getDesc()).text());
                    StaticTools.downloadImage(Main.this, item1.getImg(), mainitemImg1);

                    // A rating that is missing or not a number falls back to 0, which shows an
                    // empty rating bar rather than stopping the whole draw.
                    float rating = 0.0f;
                    try {
                        rating = Float.parseFloat(item1.getRating());
                    } catch (Exception e) {
                    }
                    mainitemRateBar1.setRating(rating);

                    // The price is compared after trimming and lowercasing, so " FREE " also shows
                    // the app's own word for free. Any other price is shown unchanged.
                    if (item1.getPrice().trim().toLowerCase().equals("free")) {
                        mainitemPrice1.setText(getString(R.string.free));
                    } else {
                        mainitemPrice1.setText(item1.getPrice());
                    }

                    App item2 = DataHandler.getInitXML(Main.this).getRecent().get(1);

                    mainitemName2.setText(item2.getN());
                    mainitemDesc2.setText(Jsoup.parse(item2.getDesc()).text());
                    StaticTools.downloadImage(Main.this, item2.getImg(), mainitemImg2);

                    rating = 0.0f;
                    try {
                        rating = Float.parseFloat(item2.getRating());
                    } catch (Exception e) {
                    }
                    mainitemRateBar2.setRating(rating);

                    if (item2.getPrice().trim().toLowerCase().equals("free")) {
                        mainitemPrice2.setText(getString(R.string.free));
                    } else {
                        mainitemPrice2.setText(item2.getPrice());
                    }

                    App item3 = DataHandler.getInitXML(Main.this).getRecent().get(2);

                    mainitemName3.setText(item3.getN());
                    mainitemDesc3.setText(Jsoup.parse(item3.getDesc()).text());
                    StaticTools.downloadImage(Main.this, item3.getImg(), mainitemImg3);

                    rating = 0.0f;
                    try {
                        rating = Float.parseFloat(item3.getRating());
                    } catch (Exception e) {
                    }
                    mainitemRateBar3.setRating(rating);

                    if (item3.getPrice().trim().toLowerCase().equals("free")) {
                        mainitemPrice3.setText(getString(R.string.free));
                    } else {
                        mainitemPrice3.setText(item3.getPrice());
                    }

                } else {
                    mainrecentapps.setVisibility(View.GONE);
                }
            }
        });
	}

    @Override
	public void onStop() {
		// Closes and uploads the shared analytics session each time the screen leaves view;
		// onResume reopens it if it is null.
		Splash.localyticsSession.close();
		Splash.localyticsSession.upload();
        super.onStop();
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back first closes an open search field and consumes the key. Only when the field is
        // hidden does back fall through to the default, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	if(anazitisiEditText.getVisibility()== View.VISIBLE){
                anazitisiEditText.setVisibility(View.GONE);
                headerTitle.setVisibility(View.VISIBLE);
        	}else {
        		return super.onKeyDown(keyCode, event);
        	}
            return true;  
        }else if(keyCode == KeyEvent.KEYCODE_SEARCH){
        	clickedOnSearch();
        }
        return super.onKeyDown(keyCode, event);  
    }

	@Override
	public void onClick(final View v) {
		if (v == mainSearchMov) {
			Splash.localyticsSession.tagEvent("search: mainSearch MOV");
			clickedOnSearch();
		} else if (v == mainHSearch) {
			Splash.localyticsSession.tagEvent("search: mainSearch UP");
			clickedOnSearch();
        } else if (v == mainCategories) {
            Splash.localyticsSession.tagEvent("mainCategories");
            // An empty catId makes ActShowCategories open with no category chosen, while the apps
            // tile below passes "1".
            ActShowCategories.catId = "";
            startActivity(new Intent(this, ActShowCategories.class));
        } else if (v == featuredImageView) {
        
            // The banner is disabled at once so that repeated taps do not open the target twice; a
            // background thread turns it back on after 1000 ms.
            runOnUiThread(new Runnable() {
                public void run() {
                    featuredImageView.setEnabled(false);
                }
            });
            
            if(DataHandler.getFeatured().getPackageName().toLowerCase().startsWith("http://")
            		|| DataHandler.getFeatured().getPackageName().toLowerCase().startsWith("https://")){
                //case of url
                StaticTools.openURL(this, DataHandler.getFeatured().getPackageName());
            }else {
                //case of id
                ActPresentApp.appID = DataHandler.getFeatured().getPackageName();
                ActPresentApp.currentApp = null;
                startActivity(new Intent(this, ActPresentApp.class));
            	
            }
            
            DataHandler.logFeatured(this, DataHandler.getFeatured().getPackageName());
            Splash.localyticsSession.tagEvent("featured: "+DataHandler.getFeatured().getUrl());
            
            // re-enable the featured image after a short delay
            new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Sleeps on its own thread, and the view is only touched again back on the
						// UI thread.
						Thread.sleep(1000);
						
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
                                featuredImageView.setEnabled(true);
							}
						});
						
					} catch (Exception e) {
                        e.printStackTrace();
					}
					
				}
			}).start();
        } else if (v == mainHSettings){
        	ActSettings.startSettings(this);
        } else if (v == homeB){
        	// The home button starts a manual refresh; it is hidden while a refresh runs, so it
        	// can only start one when the screen is idle.
        	fetchAndLoadNew();
        } else if (v == catApps){
            // Category ids "1" to "4" and list modes 0 to 4 are the values the target screens
            // receive. Only the apps tile goes through ActShowCategories; the others open an app
            // list directly.
            ActShowCategories.catId = "1";
            startActivity(new Intent(this, ActShowCategories.class));
        } else if (v == catGames){
            Splash.localyticsSession.tagEvent("catGames");
            ActShowApps.startShowAppsCategory(this,"2" );
        } else if (v == catGreekDevs){
            ActShowApps.startShowAppsCategory(this,"3" );
        } else if (v == catTranslated){
            ActShowApps.startShowAppsCategory(this,"4" );
        } else if (v == topDownloaded){
            Splash.localyticsSession.tagEvent("topDownloaded");
            ActShowApps.startShowAppsModePRE(this,0);
        } else if (v == topLiked){
            Splash.localyticsSession.tagEvent("topLiked");
            ActShowApps.startShowAppsModePRE(this,1);
        } else if (v == topRated){
            Splash.localyticsSession.tagEvent("topRated");
            ActShowApps.startShowAppsModePRE(this, 2);
        } else if (v == topSuggested){
            Splash.localyticsSession.tagEvent("topSuggested");
            ActShowApps.startShowAppsModePRE(this, 3);
        } else if(v == mainRecent1){
            // appID is cleared and currentApp is set, so ActPresentApp shows the already loaded
            // record. If the init XML is missing or the list is too short, the exception is caught
            // and a waiting message is shown instead.
            ActPresentApp.appID="";
            try{
                ActPresentApp.currentApp = DataHandler.getInitXML(Main.this).getRecent().get(0);
                startActivity(new Intent(this, ActPresentApp.class));
            }catch(Exception e){
                Toast.makeText(this, R.string.waiting_message, Toast.LENGTH_SHORT).show();
            }
        } else if(v == mainRecent2){
            ActPresentApp.appID="";
            try{
                ActPresentApp.currentApp = DataHandler.getInitXML(Main.this).getRecent().get(1);
                startActivity(new Intent(this, ActPresentApp.class));
            }catch(Exception e){
                Toast.makeText(this, R.string.waiting_message, Toast.LENGTH_SHORT).show();
            }
        } else if(v == mainRecent3){
            ActPresentApp.appID="";
            try{
                ActPresentApp.currentApp = DataHandler.getInitXML(Main.this).getRecent().get(2);
                startActivity(new Intent(this, ActPresentApp.class));
            }catch(Exception e){
                Toast.makeText(this, R.string.waiting_message, Toast.LENGTH_SHORT).show();
            }
        } else if(v == mainRecentMore){
            Splash.localyticsSession.tagEvent("mainRecentMore");
            ActShowApps.startShowAppsModePRE(this,4);
        }
		
	}
	
	/**
	 * The first call reveals the search field with an animation and hides the title. A later call,
	 * while the field is open, submits the query, again only when it has more than two characters.
	 */
	private void clickedOnSearch(){
		if(anazitisiEditText.getVisibility()==View.GONE){
            anazitisiEditText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the title's space in the header, so the layout does
            // not shift while the field is shown.
            headerTitle.setVisibility(View.INVISIBLE);
			anazitisiEditText.startAnimation((StaticTools.getAnimationEditShow(this)));
        } else{
        	Splash.localyticsSession.tagEvent("mainSearch");
        	ActSearch.searchQuery=anazitisiEditText.getText().toString();
        	if(ActSearch.searchQuery.length() > 2)
        		startActivity(new Intent(this, ActSearch.class));
        }
	}
	
	/**
	 * Mode 0 builds a full 0 to 360 degree flip about the view's centre, lasting 300 ms and
	 * speeding up as it goes. Mode 1 uses the shared fade-in. For a view 480 px wide and 200 px
	 * high the pivot is (240, 100). The flip stays applied after it ends because fillAfter is set.
	 */
	private void applyRotation(final View view, int findAnimation) {
		// Returns early for a null view, so an unbound view is skipped rather than animated.
		if(view==null) return; //end the method
		final float start = 0.0f;
        final float end = 360.0f;
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        Flip3dAnimation rotation = null;
        
        Animation finAnim = null;
        
        switch(findAnimation){
        case 0:
			rotation =
                    new Flip3dAnimation(start, end, centerX, centerY);
	        rotation.setDuration(300);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        finAnim = rotation;
	        break;
        case 1:
        	finAnim = StaticTools.getFadeIn(this);
        	break;
        }
        
        // The chosen animation is copied into a final local so the Runnable below can use it.
        final Animation finalAnimation = finAnim;
		
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				view.startAnimation(finalAnimation);
			}
		});
    }

    /**
     * Starts a fresh background refresh. Any earlier task is cancelled first, with interruption
     * allowed, so its onPostExecute never runs and only the newest refresh redraws the screen.
     */
    private void fetchAndLoadNew(){
        if(fetchAndLoadNewTask != null) //fetchAndLoadNewTask holds a reference to "this" Activity
            fetchAndLoadNewTask.cancel(true);

        fetchAndLoadNewTask = new FetchAndLoadNewTask();
        fetchAndLoadNewTask.execute(new String[]{""});

    }

}
