/*
 * A preference screen for editing a product filter. It takes brand, store and category lists,
 * price bounds and two Filter objects from its launching intent, builds its own color list, and
 * shows each filter's current choice as a preference summary. Tapping a preference opens a
 * sub-activity for a result, passing the matching list and whether it may be edited;
 * onActivityResult copies the returned summary and list back. Clear resets mainFilter to a copy of
 * baseFilter and re-derives every summary, and OK returns mainFilter to the caller. onCreate must
 * look up the preferences before writing summaries and must load the lists before ticking items.
 */
package org.seltatia.modasor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.utils.GATracker;

public class MainFilterActivity extends PreferenceActivity {

	/**
	 * Set in onCreate and read through getInstance; it holds the most recently created activity
	 * and is never cleared here.
	 */
	private static MainFilterActivity instance;

	private ArrayList<CheckedListItem> brandList = new ArrayList<CheckedListItem>();
	private ArrayList<CheckedListItem> storeList = new ArrayList<CheckedListItem>();
	private ArrayList<CheckedListItem> categoryList = new ArrayList<CheckedListItem>();
	private ArrayList<CheckedListItem> colorList = new ArrayList<CheckedListItem>();

	/**
	 * All start true; setDisabledFilters turns off each one whose field is set in baseFilter, and
	 * the value goes to the matching sub-activity as its "enabled" extra.
	 */
	public boolean enableBrandList = true, enableCategoryList = true, enableColorList = true, enableStoreList = true;

	/**
	 * Fields that are set in baseFilter lock their list (see setDisabledFilters). Clear resets
	 * mainFilter to a copy of baseFilter.
	 */
	public Filter baseFilter, mainFilter;

	/**
	 * Read once from the intent and passed unchanged to PriceFilterActivity; getDouble yields 0.0
	 * when a key is absent.
	 */
	private double minPrice, maxPrice;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to find which
	 * preference to update, so they must stay distinct.
	 */
	private final int PRICE_FILTER_ACTIVITY = 0;
	private final int COLOR_FILTER_ACTIVITY = 1;
	private final int BRAND_FILTER_ACTIVITY = 2;
	private final int CATEGORY_FILTER_ACTIVITY = 3;
	private final int STORE_FILTER_ACTIVITY = 4;
	private final int GENDER_FILTER_ACTIVITY = 5;
	private final int SPECIAL_FILTER_ACTIVITY = 6;
	private final int ORDERING_FILTER_ACTIVITY = 7;

	/**
	 * Throws until some MainFilterActivity has run onCreate in this process; after that it returns
	 * the last one created, which may already be finished.
	 */
	public static final MainFilterActivity getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"MainFilterActivity not instantiated yet");
		return instance;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before initializePreferences looks them up, or
		// findPreference returns null and setting listeners throws.
		addPreferencesFromResource(R.xml.main_preferences);
		setContentView(R.layout.main_preferences_layout);

		instance = this;

		// Fields.SCREEN_NAME is the Analytics screen-name field. It is set here so the app-view hits sent in
		// onStart carry this class name.
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		// The preferences must be looked up before initializePrefSummaries writes summaries to
		// them.
		initializePreferences();

		// These replace the empty lists the fields start with. They must be assigned before
		// initializePrefSummaries marks items as checked.
		brandList = getIntent().getExtras().getParcelableArrayList("brandList");
		storeList = getIntent().getExtras().getParcelableArrayList("storeList");
		categoryList = getIntent().getExtras().getParcelableArrayList(
				"categoryList");

		// Colors are not read from the intent; this builds the fixed set of twelve with ids 1 to
		// 12, all unchecked, before summaries tick them.
		createColorList();

		// The intent must carry extras: getExtras returns null when there are none, and every call
		// here would then throw.
		minPrice = getIntent().getExtras().getDouble("minPrice");
		maxPrice = getIntent().getExtras().getDouble("maxPrice");

		mainFilter = getIntent().getExtras().getParcelable(
				"mainFilter");
		baseFilter = getIntent().getExtras().getParcelable(
				"baseFilter");

		// A missing filter becomes a default Filter, so setDisabledFilters,
		// initializePrefSummaries and Clear can use both without null checks.
		if (mainFilter == null)
			mainFilter = new Filter();

		if (baseFilter == null)
			baseFilter = new Filter();

		// Reads baseFilter, so it must come after the null checks above.
		setDisabledFilters();

		initializePrefSummaries();
	}
	
	/**
	 * Sends one app-view hit to each tracker every time the screen becomes visible, including each
	 * return from a sub-activity.
	 */
	@Override  
	public void onStart() {  
	    super.onStart();  
	    GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());  
	    GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());  
	}

	/**
	 * All nine preferences share one listener, which tells them apart by reference.
	 */
	private void initializePreferences() {

		pricePref = findPreference(R.string.pref_price_key);
		colorPref = findPreference(R.string.pref_color_key);
		brandPref = findPreference(R.string.pref_brand_key);
		categoryPref = findPreference(R.string.pref_category_key);
		storePref = findPreference(R.string.pref_store_key);
		genderPref = findPreference(R.string.pref_gender_key);
		specialPref = findPreference(R.string.pref_personal_key);
		orderingPref = findPreference(R.string.pref_ordering_key);
		clearPref = findPreference(R.string.pref_clear_key);

		pricePref.setOnPreferenceClickListener(prefClickListener);
		colorPref.setOnPreferenceClickListener(prefClickListener);
		brandPref.setOnPreferenceClickListener(prefClickListener);
		categoryPref.setOnPreferenceClickListener(prefClickListener);
		storePref.setOnPreferenceClickListener(prefClickListener);
		genderPref.setOnPreferenceClickListener(prefClickListener);
		orderingPref.setOnPreferenceClickListener(prefClickListener);
		specialPref.setOnPreferenceClickListener(prefClickListener);
		clearPref.setOnPreferenceClickListener(prefClickListener);
	}

	@SuppressWarnings("deprecation")
	private Preference findPreference(int resId) {
		return getPreferenceManager().findPreference(getString(resId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			String summary = data.getExtras().getString("summary");

			switch (requestCode) {
			case PRICE_FILTER_ACTIVITY:
				pricePref.setSummary(summary);
				break;
			case COLOR_FILTER_ACTIVITY:
				colorPref.setSummary(summary);
				colorList = data.getExtras().getParcelableArrayList("colorList");
				break;
			case BRAND_FILTER_ACTIVITY:
				brandPref.setSummary(summary);
				brandList = data.getExtras()
						.getParcelableArrayList("brandList");
				break;
			case CATEGORY_FILTER_ACTIVITY:
				categoryPref.setSummary(summary);
				categoryList = data.getExtras().getParcelableArrayList(
						"categoryList");
				break;
			case STORE_FILTER_ACTIVITY:
				storeList = data.getExtras().getParcelableArrayList("storeList");
				storePref.setSummary(summary);
				break;
			case GENDER_FILTER_ACTIVITY:
				genderPref.setSummary(summary);
				break;
			case SPECIAL_FILTER_ACTIVITY:
				specialPref.setSummary(summary);
				break;
			case ORDERING_FILTER_ACTIVITY:
				orderingPref.setSummary(summary);
				break;
			}

		}
	}

	/**
	 * Has the public void(View) form that a layout onClick attribute needs. When the activity is
	 * embedded in a parent, the result is set on the parent, since that is the activity whose
	 * result reaches the caller.
	 */
	public void onOkPressed(View v) {

		Intent resultIntent = new Intent();

		Bundle bundle = new Bundle();

		bundle.putParcelable("filter", mainFilter);
		resultIntent.putExtras(bundle);
		if (getParent() == null) {
			setResult(RESULT_OK, resultIntent);
		} else {
			getParent().setResult(RESULT_OK, resultIntent);
		}
		finish();
	}

	/**
	 * Null passes through as null; "3,7" gives {"3","7"}.
	 */
	private String[] splitByComma(String str) {
		return str != null ? str.split(",") : null;
	}

	/**
	 * Null gives null. An entry that fails to parse is skipped and its slot keeps the default 0,
	 * so "3,x,7" gives {3,0,7}.
	 */
	private int[] convertToIntArray(String[] arrStr) {
		int[] intArr = null;

		if (arrStr != null) {
			intArr = new int[arrStr.length];
			for (int i = 0; i < arrStr.length; i++) {
				try {
					intArr[i] = Integer.parseInt(arrStr[i]);
				} catch (NumberFormatException e) {

				}
			}
		}

		return intArr;
	}

	private void createColorList() {

		// Emptied first so a repeat call does not add the colors twice.
		colorList.clear();

		addColor(getString(R.string.color_black), 1, false);
		addColor(getString(R.string.color_white), 2, false);
		addColor(getString(R.string.color_gray), 3, false);
		addColor(getString(R.string.color_brown), 4, false);
		addColor(getString(R.string.color_dark_blue),
				5, false);
		addColor(getString(R.string.color_red), 6, false);
		addColor(getString(R.string.color_orange), 7,
				false);
		addColor(getString(R.string.color_yellow), 8, false);
		addColor(getString(R.string.color_green), 9, false);
		addColor(getString(R.string.color_blue), 10, false);
		addColor(getString(R.string.color_purple), 11, false);
		addColor(getString(R.string.color_pink), 12, false);

	}

	private void addColor(String color, int id, boolean checked) {
		CheckedListItem item = new CheckedListItem(color, id, checked);
		colorList.add(item);
	}

	/**
	 * Starts the joined string on first use: (null, "A") gives "A", then ("A", "B") gives "A,B".
	 */
	private String concatResult(String result, String str) {

		return (result == null) ? str : result + "," + str;
	}

	/**
	 * Returning false leaves the click unconsumed, so the preference's default click handling
	 * still runs after the sub-activity is started.
	 */
	private Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			if (preference == pricePref) {
				Intent intent = new Intent(MainFilterActivity.this,
						PriceFilterActivity.class);
				Bundle b = new Bundle();
				// Only the price bounds are passed; gender, special and ordering screens below
				// receive no extras.
				b.putDouble("minPrice", minPrice);
				b.putDouble("maxPrice", maxPrice);
				intent.putExtras(b);
				startActivityForResult(intent, PRICE_FILTER_ACTIVITY);

			} else if (preference == colorPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						ColorFilterActivity.class);
				Bundle b = new Bundle();
				// The current list, with its ticks, is sent along with the enabled flag so a
				// locked list can be shown but not changed.
				b.putParcelableArrayList("colorList", colorList);
				b.putBoolean("enabled", enableColorList);
				intent.putExtras(b);
				startActivityForResult(intent, COLOR_FILTER_ACTIVITY);

			} else if (preference == brandPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						BrandFilterActivity.class);
				Bundle b = new Bundle();
				b.putParcelableArrayList("brandList", brandList);
				b.putBoolean("enabled", enableBrandList);
				intent.putExtras(b);
				startActivityForResult(intent, BRAND_FILTER_ACTIVITY);

			} else if (preference == categoryPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						CategoryFilterActivity.class);
				Bundle b = new Bundle();
				b.putParcelableArrayList("categoryList", categoryList);
				b.putBoolean("enabled", enableCategoryList);
				intent.putExtras(b);
				startActivityForResult(intent, CATEGORY_FILTER_ACTIVITY);

			} else if (preference == storePref) {
				Intent intent = new Intent(MainFilterActivity.this,
						StoreFilterActivity.class);
				Bundle b = new Bundle();
				b.putParcelableArrayList("storeList", storeList);
				b.putBoolean("enabled", enableStoreList);
				intent.putExtras(b);
				startActivityForResult(intent, STORE_FILTER_ACTIVITY);

			} else if (preference == genderPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						GenderFilterActivity.class);
				startActivityForResult(intent, GENDER_FILTER_ACTIVITY);

			} else if (preference == specialPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						SpecialFilterActivity.class);
				startActivityForResult(intent, SPECIAL_FILTER_ACTIVITY);

			} else if (preference == orderingPref) {
				Intent intent = new Intent(MainFilterActivity.this,
						OrderingFilterActivity.class);
				startActivityForResult(intent, ORDERING_FILTER_ACTIVITY);
			} else if (preference == clearPref) {
				// mainFilter gets its own copy of baseFilter, so later choices leave baseFilter as it
				// is. The ticks are cleared; the refresh ticks baseFilter's items again.
				Parcel parcel = Parcel.obtain();
				// The Parcel round trip builds a separate Filter object; setDataPosition(0)
				// rewinds so reading starts at the data just written, and recycle returns the
				// Parcel to the pool.
				baseFilter.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				mainFilter = Filter.CREATOR.createFromParcel(parcel);
				parcel.recycle();
				// Needed because initializePrefSummaries only sets ticks to true; without this,
				// items chosen before Clear would stay ticked.
				for (ArrayList<CheckedListItem> list : Arrays.asList(brandList, categoryList, colorList, storeList))
					for (CheckedListItem item : list)
						item.setChecked(false);
				initializePrefSummaries();
			}
			return false;
		}
	};

	/**
	 * Only ever disables: a field set in baseFilter locks its list, and nothing here re-enables
	 * it.
	 */
	private void setDisabledFilters() {
		if (baseFilter.getBrandArr() != null)
			enableBrandList = false;
		if (baseFilter.getCategoryArr() != null)
			enableCategoryList = false;
		if (baseFilter.getColorArr() != null)
			enableColorList = false;
		if (baseFilter.getStoreArr() != null)
			enableStoreList = false;
	}

	/**
	 * For each list filter, the comma-separated id string is parsed, each list item whose id
	 * appears is ticked, and its name is appended to the summary. Names follow list order, not the
	 * order of the ids: with brand ids "4,9" and a list holding id 9 "X" then id 4 "Y", the
	 * summary is "X,Y". A repeated id appends the name again. A null field shows summary_all.
	 */
	private void initializePrefSummaries() {

		if (mainFilter.getBrandArr() != null) {
			String summary = null;
			int[] brandInt = convertToIntArray(splitByComma(mainFilter
					.getBrandArr()));
			for (int i = 0; i < brandList.size(); i++) {
				for (int j = 0; j < brandInt.length; j++) {
					if (brandList.get(i).getId() == brandInt[j]) {
						brandList.get(i).setChecked(true);
						summary = concatResult(summary, brandList.get(i)
								.getName());
					}
				}
			}
			// When no id matches an item, the summary keeps whatever it showed before.
			if (summary != null)
				brandPref.setSummary(summary);
		} else {
			brandPref.setSummary(R.string.summary_all);
		}

		if (mainFilter.getCategoryArr() != null) {
			String summary = null;
			int[] categoryInt = convertToIntArray(splitByComma(mainFilter
					.getCategoryArr()));
			for (int i = 0; i < categoryList.size(); i++) {
				for (int j = 0; j < categoryInt.length; j++) {
					if (categoryList.get(i).getId() == categoryInt[j]) {
						categoryList.get(i).setChecked(true);
						summary = concatResult(summary, categoryList.get(i)
								.getName());
					}
				}
			}
			if (summary != null)
				categoryPref.setSummary(summary);
		} else {
			categoryPref.setSummary(R.string.summary_all);
		}

		if (mainFilter.getColorArr() != null) {
			String summary = null;
			int[] colorInt = convertToIntArray(splitByComma(mainFilter
					.getColorArr()));
			for (int i = 0; i < colorList.size(); i++) {
				for (int j = 0; j < colorInt.length; j++) {
					if (colorList.get(i).getId() == colorInt[j]) {
						colorList.get(i).setChecked(true);
						summary = concatResult(summary, colorList.get(i)
								.getName());
					}
				}
			}
			if (summary != null)
				colorPref.setSummary(summary);
		} else {
			colorPref.setSummary(R.string.summary_all);
		}

		if (mainFilter.getStoreArr() != null) {
			String summary = null;
			int[] storeInt = convertToIntArray(splitByComma(mainFilter
					.getStoreArr()));
			for (int i = 0; i < storeList.size(); i++) {
				for (int j = 0; j < storeInt.length; j++) {
					if (storeList.get(i).getId() == storeInt[j]) {
						storeList.get(i).setChecked(true);
						summary = concatResult(summary, storeList.get(i)
								.getName());
					}
				}
			}
			if (summary != null)
				storePref.setSummary(summary);
		} else {
			storePref.setSummary(R.string.summary_all);
		}

		setOrderingPrefSummary();
		setGenderPrefSummary();
		setPricePrefSummary();
		setSpecialPrefSummary();
	}

	/**
	 * Ordering codes 0 to 5 map to fixed labels; any other value shows summary_all.
	 */
	private void setOrderingPrefSummary() {
		String summary;
		switch (mainFilter.getOrdering()) {
		case 0:
			summary = getString(R.string.most_liked_short);
			break;
		case 1:
			summary = getString(R.string.most_cheap);
			break;
		case 2:
			summary = getString(R.string.most_expensive);
			break;
		case 3:
			summary = getString(R.string.recently_added);
			break;
		case 4:
			summary = getString(R.string.most_discounted);
			break;
		case 5:
			summary = getString(R.string.top_seller);
			break;
		default:
			summary = getString(R.string.summary_all);
			break;
		}

		orderingPref.setSummary(summary);

	}

	/**
	 * Men takes precedence when both flags are set; neither set shows summary_all.
	 */
	private void setGenderPrefSummary() {
		String summary;
		if (!mainFilter.getGenderMan()) {
			if (!mainFilter.getGenderWoman())
				summary = getString(R.string.summary_all);
			else
				summary = getString(R.string.gender_women);
		} else {
			summary = getString(R.string.gender_men);
		}
		genderPref.setSummary(summary);
	}

	/**
	 * Positions 0 to 3 select fixed price-range labels; -1 and any other value show summary_all.
	 */
	private void setPricePrefSummary() {
		String summary;

		switch (mainFilter.getPriceCheckPosition()) {
		case -1:
			summary = getString(R.string.summary_all);
			break;
		case 0:
			summary = "1TL-50TL";
			break;
		case 1:
			summary = "50TL-100TL";
			break;
		case 2:
			summary = "100TL-250TL";
			break;
		case 3:
			summary = "250TL-500TL";
			break;
		default:
			summary = getString(R.string.summary_all);
			break;
		}

		pricePref.setSummary(summary);

	}

	/**
	 * The two flags combine into four cases; with both set the labels are joined by a comma.
	 */
	private void setSpecialPrefSummary() {
		String summary;
		if (!mainFilter.getComesToday()) {
			if (!mainFilter.getDiscountsOnly())
				summary = getString(R.string.summary_all);
			else
				summary = getString(R.string.discounts_only);
		} else {
			if (!mainFilter.getDiscountsOnly())
				summary = getString(R.string.comes_today);
			else
				summary = getString(R.string.comes_today) + ","
						+ getString(R.string.discounts_only);
		}
		specialPref.setSummary(summary);
	}

	/**
	 * Assigned in initializePreferences and compared by reference in the click listener.
	 */
	public Preference pricePref, colorPref, brandPref, categoryPref, storePref,
			genderPref, specialPref, orderingPref, clearPref;

}
