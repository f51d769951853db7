package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class JoinModasorActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_modasor);
	        
        // Fields.SCREEN_NAME sets the analytics screen name on both trackers, so the app view sent in onStart
        // is tagged with this class name.
        GATracker.getGaTrackerSeltatia().set( Fields.SCREEN_NAME, this.getClass().getSimpleName() );
        GATracker.getGaTrackerModasor().set( Fields.SCREEN_NAME, this.getClass().getSimpleName() );
	}
	
    @Override
    public void onStart()
    {
        super.onStart();
        GATracker.getGaTrackerSeltatia().send( MapBuilder.createAppView().build() );
        GATracker.getGaTrackerModasor().send( MapBuilder.createAppView().build() );
    }
}
