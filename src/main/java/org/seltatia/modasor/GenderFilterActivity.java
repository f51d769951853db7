/*
 * Lets the user pick one gender (men, women or neither) for the shared filter held by
 * MainFilterActivity. onCreate tags both analytics trackers with the screen name, wires both rows
 * to one click listener and loads the stored choice. The check images are the only selection
 * state: a non-null drawable means checked, and checkGenders keeps at most one of them set.
 * onOkPressed writes that state back to the filter and returns a summary string as the activity
 * result.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class GenderFilterActivity extends Activity 
{
	
	private LinearLayout manLayout;
	/**
	 * The drawable of this image doubles as the men selection flag, and womanImage plays the same
	 * role for women.
	 */
	private ImageView manImage;

	private LinearLayout womanLayout;
	private ImageView womanImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender_filter);

        // Fields.SCREEN_NAME is the analytics screen name. It is set here so the app view sent from onStart
        // carries this class name on both trackers.
        GATracker.getGaTrackerSeltatia().set( Fields.SCREEN_NAME, this.getClass().getSimpleName() );
        GATracker.getGaTrackerModasor().set( Fields.SCREEN_NAME, this.getClass().getSimpleName() );
        
		manImage = (ImageView) findViewById( R.id.gender_men_image );
		womanImage = (ImageView) findViewById( R.id.gender_women_image );
		
		manLayout = (LinearLayout) findViewById( R.id.gender_men );
		womanLayout = (LinearLayout) findViewById( R.id.gender_women );
		
		manLayout.setOnClickListener( clickListener );
		womanLayout.setOnClickListener( clickListener );

		initializeGenderChecks();
	}
	
    @Override
    public void onStart()
    {
        super.onStart();
        GATracker.getGaTrackerSeltatia().send( MapBuilder.createAppView().build() );
        GATracker.getGaTrackerModasor().send( MapBuilder.createAppView().build() );
    }
    
	//*************************************** initializeGenderChecks - reads the current filter into manImage/womanImage ************************
	private void initializeGenderChecks()
	{
		// Starts from the flags stored in the filter owned by MainFilterActivity's instance, so
		// reopening the screen shows the last saved choice.
		boolean man = MainFilterActivity.getInstance().mainFilter.getGenderMan();
		boolean woman = MainFilterActivity.getInstance().mainFilter.getGenderWoman();		

		checkGenders( man, woman );
	}
	
	/**
	 * Shows at most one check, and men win when both flags are true. For example, (true, true)
	 * checks men only and clears women, while (false, false) clears both.
	 */
	private void checkGenders( boolean man, boolean woman )
	{
		if( man == true )
		{
			manImage.setImageResource( R.drawable.checked );		
			womanImage.setImageDrawable( null );
		}
		else 
		if( woman == true )
		{
			womanImage.setImageResource( R.drawable.checked );
			manImage.setImageDrawable( null );
		}
		else
		{
			manImage.setImageDrawable( null );
			womanImage.setImageDrawable( null );
		}
	}

	//*************************************** clickListener ****** toggles the clicked gender check ******************************
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick( View button ) 
		{
			// The initial values are overwritten at once, because the current state comes only
			// from which images hold a drawable.
			boolean manChecked = true;
			boolean womanChecked = true;

			Drawable manD = manImage.getDrawable();
			Drawable womanD = womanImage.getDrawable();

			if( manD != null )
				manChecked = true;
			else 
				manChecked = false;

			if( womanD != null )
				womanChecked = true;
			else 
				womanChecked = false;

			switch( button.getId() ) 
			{
				case R.id.gender_men:

					// Clicking men toggles men and always clears women. With women checked the
					// call becomes (true, false), with nothing checked it is also (true, false),
					// and with men checked it is (false, false).
					if( womanChecked == true )
						checkGenders( !manChecked, womanChecked == true ? false : true );
					else
						checkGenders( manChecked == true ? false : true, womanChecked );
					break;

				case R.id.gender_women:

					// Clicking women mirrors the men case. With men checked the call becomes
					// (false, true); otherwise women toggles, so with women checked it is (false,
					// false).
					if( manChecked == true )
						checkGenders( !manChecked, womanChecked == true ? false : true );
					else
						checkGenders( manChecked, womanChecked == true ? false : true );

					
				default: break;
			}
		}
	};
	
	
	//*************************************** onOkPressed ****** stores the selection and returns the summary
	public void onOkPressed( View view )
	{
		Drawable manD = manImage.getDrawable();
		Drawable womanD = womanImage.getDrawable();
		
		// Both flags are cleared first so the filter ends with at most one true. With no check,
		// the summary stays the "all" string.
		MainFilterActivity.getInstance().mainFilter.setGenderMan( false );
		MainFilterActivity.getInstance().mainFilter.setGenderWoman( false );
				
		String stringGender = getString( R.string.summary_all );
		
		if( manD != null )
		{
			MainFilterActivity.getInstance().mainFilter.setGenderMan( true );
			stringGender = getString( R.string.gender_men );
		}
		else if( womanD != null )
		{
			MainFilterActivity.getInstance().mainFilter.setGenderWoman( true );
			stringGender = getString( R.string.gender_women );
		}
				
		// The chosen label goes back under the key "summary" to whoever started this activity.
		Intent resultIntent = new Intent();
		Bundle resultBundle = new Bundle();
		resultBundle.putString( "summary", stringGender );
		resultIntent.putExtras( resultBundle );
		
		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead of on this one.
		if( getParent() == null )
		{
			setResult( RESULT_OK, resultIntent );
		}
		else
			getParent().setResult( RESULT_OK, resultIntent );
		
		finish();
	}
	
}
