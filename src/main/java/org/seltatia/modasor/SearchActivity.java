/*
 * Android screen for typing a product search. A text watcher swaps the search icon for a delete
 * button while the box holds text. Releasing Enter builds a product list URL and a filter from the
 * typed words, opens ProductListActivity with both, then clears the box. Both analytics trackers
 * get the screen name in onCreate and a screen view in onStart. The listeners use views that
 * onCreate assigns, so they can only work after it has run.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class SearchActivity extends Activity {

    private EditText searchBox;
    private InputMethodManager inputMethodManager;
    private ImageView searchIcon;
    private Button deleteButton;
    /**
     * Holds the last filter sent to the list screen; it is only set when a non-empty search is
     * launched.
     */
    private String filterString = ""; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // The screen name is set before onStart sends its app view, so those hits carry the
        // class's simple name.
        GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
        GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
        
        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(watcher);
        searchBox.setOnKeyListener(keyListener);
        // Focusing the box and asking for a visible soft input opens the keyboard as soon as the
        // screen appears.
        searchBox.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        searchIcon = (ImageView) findViewById(R.id.search_icon);
        deleteButton = (Button)findViewById(R.id.delete_button);
    }

   
    @Override
  	public void onStart() {
  	  super.onStart();
  	  
  	  // Send a screen view when the Activity is displayed to the user.
  	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
  	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
  	  
    }
    
    public void onNavigatePressed(View view) {
        finish();
    }

    /**
     * Emptying the box makes the watcher restore the search icon and hide this button; the
     * keyboard is then shown again for new input.
     */
    public void onDeleteText(View view) {
        this.searchBox.setText("");
        this.inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP means one Enter press starts one search rather than one
            // each for key down and key up.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                String searchString = searchBox.getEditableText().toString();
                if (searchString != null){
                    // Hidden keyword: mails the collected stack trace instead of searching
                    if (searchString.contains("logadmin")) { 
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","developer@mail.example", null));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Modasor Log");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, HttpProcessor.getInstance(SearchActivity.this).getStackTrace());
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    } else { 
                        if (searchString.length() > 0) {
                            // Only spaces are replaced, so "red shoes" becomes "red+shoes" and the
                            // filter becomes SEARCH_PRODUCT followed by "red+shoes"; other
                            // characters pass through unchanged.
                            searchString = searchString.replaceAll(" ", "+");
                            filterString = AppConstants.SEARCH_PRODUCT + searchString;
                            String URL = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS +
                                            AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
                            startActivityWithType(URL, filterString);
                            // Clearing after the launch means the box is empty when the user comes
                            // back from the list.
                            searchBox.setText("");
                        }
                    }
                }
                // Enter release is consumed even when the box is empty; every other key returns
                // false so the EditText still handles normal typing.
                return true;
            }
            return false;
        }
    };
    
    private TextWatcher watcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        	System.out.println(" ==== SEARCH BOX TEXT:"+text);
            // INVISIBLE rather than GONE keeps both views' space in the layout, so the row does
            // not shift when they swap.
            if (text != null) {
                if (text.length() > 0) {
                    searchIcon.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable text) {
        }
    };
    
    /**
     * The bundle keys "url" and "filter" are the names the receiving activity must read these
     * values under.
     */
    private void startActivityWithType(String URL, String filter) {
        Intent intent = new Intent();
        intent.setClass(SearchActivity.this, ProductListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL);
        bundle.putString("filter", filter);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
