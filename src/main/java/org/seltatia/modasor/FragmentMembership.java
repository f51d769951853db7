/*
 * Collects an email address for membership. The user picks men or women, types an email and
 * presses Enter. The key listener then sends the email and chosen gender to the server.
 * httpRequestFinished shows a success or failure message and clears the email box in either case.
 * gender starts at 0, the value the women button also sets. The tab bar is hidden when the view is
 * created and whenever the fragment is shown again.
 */
package org.seltatia.modasor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class FragmentMembership extends Fragment implements HttpRequestInterface{
	
	private EditText emailBox;
	private TextView menBtn;
	private TextView womenBtn;
	private TextView about;
	private TextView errorText;
	/**
	 * Set in onCreateView and passed to HttpProcessor as the callback, so it is null until the
	 * view exists.
	 */
	private FragmentMembership instance;
	/**
	 * 1 for men, 0 for women, sent as the gender query value.
	 */
	private int gender=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView	 = inflater.inflate(R.layout.fragment_membership, container, false);
		ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
		
		instance = this;		
		
		emailBox = (EditText)fragmentView.findViewById(R.id.email);
		emailBox.setOnKeyListener(keyListener);
		menBtn    = (TextView)fragmentView.findViewById(R.id.men_btn);
		womenBtn  = (TextView)fragmentView.findViewById(R.id.women_btn);
		about    = (TextView)fragmentView.findViewById(R.id.about_modasor);
		
		menBtn.setOnClickListener(clickListener);
		womenBtn.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		
		errorText = (TextView)fragmentView.findViewById(R.id.error);
		return fragmentView;		
	} 
	
    public void onHiddenChanged( boolean hidden ) {
    	
    	if(hidden == false) {
			ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
    	}
    }  
	
	private View.OnKeyListener keyListener =  new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			boolean consumed = false;
			
			// Only the key-up of Enter sends, so one press sends once. The key-down is not
			// consumed.
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == event.ACTION_UP){
				
				String email = emailBox.getEditableText().toString();
				
				if(email != null){
					
					makeHttpRequestWithParams(email, gender);
					// The same membership event is sent to both analytics trackers.
					GATracker.getGaTrackerSeltatia().send(MapBuilder.createEvent("membership", "sendMailToServer", "send", null).build());
					GATracker.getGaTrackerModasor().send(MapBuilder.createEvent("membership", "sendMailToServer", "send", null).build());
				}
				consumed = true;
			}	
			return consumed;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		// The men and women buttons swap their on and off backgrounds and set gender. The about
		// view opens AboutActivity.
		public void onClick(View v) {
			
			int id = v.getId();
			
			if ( id == R.id.men_btn) {
				
				 menBtn.setBackgroundResource(R.drawable.member_men_on);
				 womenBtn.setBackgroundResource(R.drawable.member_women_off);
				 gender = 1;
				                            
			}else if ( id == R.id.women_btn) {
				 
				 menBtn.setBackgroundResource(R.drawable.member_men_off);
				 womenBtn.setBackgroundResource(R.drawable.member_women_on);
				 gender = 0;
				                        
			}else if ( id == R.id.about_modasor) {	
				
			    Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);				        
			}
		}
	};	
	
    /**
     * Gender and email are placed in the request URL's query, the email encoded so that characters
     * such as '+', '&' or a space reach the server as typed.
     */
    private void makeHttpRequestWithParams(String email, int gender){
    	
    	String url = AppConstants.SERVER_URL + AppConstants.INSERT_MEMBERSHIP +
    			AppConstants.GET_GENDER + gender + "&" + AppConstants.GET_EMAIL + Uri.encode(email);
    	
    	System.out.println(" ===MAKE REQUEST - (URL):" + url);
    	
    	// The request type is empty, so the reply is handled without checking its type.
    	HttpProcessor.getInstance(instance).sendHttpRequest(getActivity(), url, false, "", "-1");
	}
	
	/**
	 * Reads results.result. "Failure" is checked before "Success". Either way the message and the
	 * cleared email box are applied through runOnUiThread. Any other status changes nothing.
	 */
	public void httpRequestFinished(String requestType, String infoPos, final JSONObject result) {
		
		if(result != null){
			
			String resultInner;
			
			try {
					
					JSONObject jsonResults = result.getJSONObject("results");
					resultInner = jsonResults.getString("result");
					
					if(resultInner != null){
						
						if(resultInner.contains("Failure")){
	
							getActivity().runOnUiThread(new Runnable(){
								
				        		public void run() {
				        			errorText.setText(getString(R.string.email_failure));
				        			emailBox.setText("");
				        		}
							});						
						}
						else if(resultInner.contains("Success")){
											
							getActivity().runOnUiThread(new Runnable(){
								
				        		public void run() {
				        			errorText.setText(getString(R.string.email_success));
				        			emailBox.setText("");
				        		}
							});							
						}
					}
							
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}		
}
