/*
 * Shows a preference screen loaded from XML whose four entries each open a separate activity.
 * onCreate loads the preferences, tags both GATracker trackers with this class's simple name as
 * the screen name, and then looks up the four entries. onStart sends one app-view hit to each
 * tracker, which carries the screen name set earlier. All four entries share one click listener,
 * which tells them apart by object identity.
 */
package org.seltatia.modasor;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class AboutActivity extends PreferenceActivity{

	/**
	 * These are set once by initializePreferences; the click listener compares against these exact
	 * instances.
	 */
	private Preference aboutModasorPref, joinPref, privacyPref, termsPref;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about_preferences);
		setContentView(R.layout.about_preferences_layout);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		initializePreferences();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * This must run after addPreferencesFromResource, because before that the keys have no
	 * preferences to find.
	 */
	private void initializePreferences(){
		aboutModasorPref = findPreference(R.string.pref_about_key);
        joinPref = findPreference(R.string.pref_join_key);
        privacyPref = findPreference(R.string.pref_privacy_key);
		termsPref = findPreference(R.string.pref_terms_key);

		aboutModasorPref.setOnPreferenceClickListener(prefClickListener);
		joinPref.setOnPreferenceClickListener(prefClickListener);
		privacyPref.setOnPreferenceClickListener(prefClickListener);
		termsPref.setOnPreferenceClickListener(prefClickListener);
	}
	
	/**
	 * The listener matches the clicked preference by reference, so a preference not stored in the
	 * four fields starts nothing. It returns false in every case, so the click is reported as not
	 * consumed.
	 */
	private Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			 if (preference == aboutModasorPref) {
	        	 Intent intent = new Intent(AboutActivity.this, AboutModasorActivity.class);
        		 startActivity(intent);
	         } else if (preference == joinPref) {
	        	 Intent intent = new Intent(AboutActivity.this, JoinModasorActivity.class);
        		 startActivity(intent);
	         } else if (preference == privacyPref) {
	        	 Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
        		 startActivity(intent);
	         } else if (preference == termsPref) {
	        	 Intent intent = new Intent(AboutActivity.this, TermsActivity.class);
        		 startActivity(intent);
	         }
		return false;
		}
		
	};

	/**
	 * This turns a string-resource id into its key text and looks up that key. For example,
	 * R.string.pref_join_key resolves to its string, and the preference with that key is returned.
	 */
	private Preference findPreference(int key) {
	    return getPreferenceManager().findPreference(getString(key));
	}
	
}
