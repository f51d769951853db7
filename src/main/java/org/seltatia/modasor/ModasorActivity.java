package org.seltatia.modasor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseInstallation;

import java.util.HashMap;

import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

/**
 * Hosts a TabHost whose tab content views are empty placeholders; each tab's real screen is a
 * fragment placed in R.id.realtabcontent and switched by onTabChanged. A static reference to the
 * latest created instance is kept for other classes.
 */
public class ModasorActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

	public TabHost mTabHost;
	private static ModasorActivity instance;
	public static int mRequestCode = -1;
	private final int ACTIVITY_PRODUCT_LIST = 100;
	private static final String SCREEN_LABEL = "Home Screen";
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private TabInfo mLastTab = null;

	/**
	 * Throws until onCreate has run once. The reference is never cleared, so it returns the most
	 * recently created activity.
	 */
	public static final ModasorActivity getInstance() {
		if (instance == null)
			throw new RuntimeException("ModasorActivity not instantiated yet");
		return instance;
	}

	/**
	 * Sets main application's layout
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());

		// Must be set before initialiseTabHost, because onTabChanged("main") calls getInstance()
		// to instantiate fragments and would throw on first launch otherwise.
		instance = this;

		// Start SplashScreen activity. A saved state means the activity is recreated, after a
		// rotation for example, and its launch intent was handled already.
		if (savedInstanceState == null)
			startSplashScreenIfNeeded();
		initialiseTabHost(savedInstanceState);

		if (savedInstanceState == null)
			checkForIntentData(getIntent());

		// Save the current Parse installation
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}

	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, SCREEN_LABEL);
	}

	/**
	 * Start the SplashScreenActivity if needed
	 * 
	 **/
	private void startSplashScreenIfNeeded() {
		// Only when the activity was not brought to front
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			// Start the dynamic SplashScreen
			Intent splashScreen = new Intent().setClass(ModasorActivity.this, SplashScreenActivity.class);
			// Runs only on a fresh launch; a launch that only brings an existing task to front
			// does not show the splash again.
			startActivity(splashScreen);
		}
	}

	/**
	 * Initialise TabHost
	 * 
	 * @param args
	 */
	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabInfo tabInfo = null;

		// "main" is added first so it sits at index 0, which the next lines hide; its indicator
		// has no icon.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("main").setIndicator(createIndicatorView(mTabHost, AppConstants.MAIN, null));
		tabInfo = new TabInfo("main", FragmentMain.class, args);

		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// Hides the main tab's indicator by index, so this depends on "main" being the first tab
		// added.
		mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		// Sets TabHost's TabSpec
		tabSpec = mTabHost.newTabSpec("categories").setIndicator(createIndicatorView(mTabHost, AppConstants.CATEGORIES, getResources().getDrawable(R.drawable.categories)));
		tabInfo = new TabInfo("categories", FragmentCategories.class, args);
		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = mTabHost.newTabSpec(AppConstants.MY_FAVORITES)
						  .setIndicator(createIndicatorView(mTabHost,AppConstants.MY_FAVORITES, getResources().getDrawable(R.drawable.favorites)));
		tabInfo = new TabInfo(AppConstants.MY_FAVORITES, FragmentFavorites.class, args);
		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = mTabHost.newTabSpec("blog").setIndicator(createIndicatorView(mTabHost, AppConstants.BLOG, getResources().getDrawable(R.drawable.blog)));
		tabInfo = new TabInfo("blog", FragmentBlog.class, args);
		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = mTabHost.newTabSpec("campaigns").setIndicator(createIndicatorView(mTabHost, getString(R.string.campaigns), getResources().getDrawable(R.drawable.campaigns)));
		tabInfo = new TabInfo("campaigns", FragmentCampaigns.class, args);
		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		tabSpec = mTabHost.newTabSpec("membership").setIndicator(createIndicatorView(mTabHost, AppConstants.MEMBERSHIP, getResources().getDrawable(R.drawable.membership)));
		tabInfo = new TabInfo("membership", FragmentMembership.class, args);
		addTab(ModasorActivity.this, this.mTabHost, tabSpec, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// The first added tab is already current, so no change event fires for it; calling
		// directly creates and shows the main fragment. The listener is registered afterwards, so
		// this is not run twice.
		onTabChanged("main");
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Creates custom view for tab's indicator
	 * 
	 * @param host
	 *            TabHost for which indicator view is to be created
	 * @param text
	 *            tab's indicator text
	 * @param icon
	 *            tab's indicator icon
	 * @return view for the tab's indicator
	 */
	private View createIndicatorView(final TabHost host, CharSequence text, final Drawable icon) {

		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View tabIndicator = inflater.inflate(R.layout.tab_indicator, host.getTabWidget(), // tab widget is
																								// the parent
				false);
		final TextView tv = (TextView) tabIndicator.findViewById(R.id.tab_title);
		tv.setText(text);

		final ImageView iv = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
		iv.setImageDrawable(icon);

		// Matched on the indicator text, so the membership tab, added last, drops its separator.
		if (text.equals(AppConstants.MEMBERSHIP)) tabIndicator.findViewById(R.id.seperator).setVisibility(View.GONE);

		return tabIndicator;
	}

	/**
	 * Stub implementation of TabContentFactory
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		/**
		 * Stub constructor
		 * 
		 * @param context
		 *            application's context
		 */
		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * Returns empty or default view
		 */
		@Override
		public View createTabContent(String tag) {

			// TabHost needs a content view per tab; the visible content is the fragment, so this
			// is an empty view of zero minimum size.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);

			return v;
		}
	}

	/**
	 * Any fragment already registered under the tab's tag is detached, so every tab starts hidden
	 * and onTabChanged attaches or shows it again.
	 */
	private static void addTab(ModasorActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state. If so, deactivate it, because our
		// initial state is that a tab isn't shown.
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			// Runs the detach now, so the isDetached checks in onTabChanged see the new state.
			activity.getSupportFragmentManager().executePendingTransactions();
		}

		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {

		System.out.println("FRAGMENT TAG:" + tabId);

		// An unknown tag gives null: the previous fragment is hidden and nothing is shown.
		TabInfo newTab = this.mapTabInfo.get(tabId);
		// Reselecting the current tab does nothing.
		if (mLastTab != newTab) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.hide(mLastTab.fragment);
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					// No fragment is stored in TabInfo, so a fragment registered under this tag is
					// reused before a new one is created.
					Fragment lastFragInstance = getSupportFragmentManager().findFragmentByTag(tabId);
					if (lastFragInstance != null) {
						if (lastFragInstance.isDetached()) {
							ft.attach(lastFragInstance);
						} else {
							ft.show(lastFragInstance);
						}
					} else {
						newTab.fragment = Fragment.instantiate(ModasorActivity.getInstance(), newTab.clss.getName(), newTab.args);
						ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
					}
				} else {
					// A fragment with no tag was never added under this tab's tag, so it is
					// replaced by a fresh instance.
					if (newTab.fragment.getTag() == null) {
						newTab.fragment = Fragment.instantiate(ModasorActivity.getInstance(), newTab.clss.getName(), newTab.args);
						ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
					} else if (newTab.fragment.isDetached()) {
						ft.attach(newTab.fragment);
					} else {
						ft.show(newTab.fragment);
					}
				}
			}

			mLastTab = newTab;
			ft.commit();
			// Runs the commit synchronously, so the fragment exists and is visible when this
			// method returns, for example for the "main" lookup in onBackPressed.
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Sets the requestCode to the mRequestCode field
	 * 
	 * @param requestCode
	 *            modified by called activity
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is kept, in a static field; resultCode and data are ignored.
		mRequestCode = requestCode;
	}

	/**
	 * Returns to the main tab when the intent carries a 'home' extra containing "pressed",
	 * then checks the intent for data
	 * 
	 * @param intent
	 *            new intent delivered to the activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String homeString = extras.getString("home");
			if (homeString != null) {
				if (homeString.contains("pressed")) {
					goBackToMainFragment();
				} 
			}

		}

		checkForIntentData(intent);
	}

	/**
	 * Switches to the categories tab whenever the options menu is prepared
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Called each time the options menu is about to be shown, so opening the menu also jumps
		// to the categories tab.
		mTabHost.setCurrentTabByTag("categories");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {

		super.onResume();

		System.out.println(" FRAGMENT ACTIVITY ON RESUME ");
	}

	/**
	 * Returns to the main tab if it is not visible, otherwise moves the task to the back
	 */
	@Override
	public void onBackPressed() {

		Fragment main = getSupportFragmentManager().findFragmentByTag("main");
		// Back from any other tab returns to "main"; on "main" the task goes to the background
		// instead of finishing, which keeps this activity and its static instance.
		if (!main.isVisible()) {
			goBackToMainFragment();
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Switches to the main tab and shows the tab widget
	 */
	public void goBackToMainFragment() {

		mTabHost.setCurrentTabByTag("main");
		mTabHost.getTabWidget().setVisibility(View.VISIBLE);
	}

	/**
	 * Search button's listener
	 * 
	 * @param view
	 *            clicked view
	 */
	public void onSearchClick(View view) {

		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks received intent for potential data and, if its path ends with a product id, opens that product
	 * 
	 * @param intent
	 *            received intent
	 */
	private void checkForIntentData(Intent intent) {

		if (intent.getData() != null) {
			String intentPath = intent.getData().getPath(); // gets path of the received intent's data

			System.out.println("INTENT DATA PATH:" + intentPath);

			if (intentPath != null) {
				// Example: path "/product/1234" gives "1234" and opens product 1234. A path ending
				// in "/" or with a non-numeric last segment fails parsing, is only logged, and
				// opens nothing.
				int lastSlashIndex = intentPath.lastIndexOf("/");
				if (lastSlashIndex != -1) {
					String intentId = intentPath.substring(lastSlashIndex + 1);

					System.out.println("INTENT DATA ID:" + intentId);

					try {
						int id = Integer.parseInt(intentId);

						Intent productIntent = new Intent(ModasorActivity.this, SingleProductActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						productIntent.putExtras(bundle);

						startActivity(productIntent);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Tag, fragment class and arguments for one tab. The fragment is created on first selection,
	 * or taken from the fragment manager.
	 */
	private class TabInfo {
        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }

        private String tag;
        private Class<?> clss;
        private Fragment fragment;
        private Bundle args;
    }
}
