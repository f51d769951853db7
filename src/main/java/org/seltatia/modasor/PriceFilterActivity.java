/*
 * Lets the user choose a price range, either by tapping one of four preset rows or by typing
 * minimum and maximum values. The selected preset is held as an index in priceCheckPosition. That
 * index is read from and written back to MainFilterActivity's shared mainFilter. A layout listener
 * tracks whether the soft keyboard is open, and the text watcher combines that flag with
 * checkBoxClicked to tell manual typing apart from text set by a preset tap. onPressed returns a
 * summary string as the activity result and finishes, while back is refused with a toast whenever
 * min exceeds max.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class PriceFilterActivity extends Activity {

    private EditText minValue;
    private EditText maxValue;

    /**
     * Only receive the starting values from the intent extras; later edits live in the EditTexts,
     * and onBackPressed reads those instead.
     */
    private double maxPrice;
    private double minPrice;

    private InputMethodManager inputMethodManager;

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;

    /**
     * Set by the global layout listener in onCreate; the text watcher treats edits as manual only
     * while this is true.
     */
    private boolean isKeyboardShown = false;
    /**
     * True only while onClicked runs, so the watcher ignores the setText calls a preset tap makes.
     */
    private boolean checkBoxClicked = false;
    /**
     * One toast is kept and its text replaced, so repeated errors reuse the same toast instead of
     * creating new ones.
     */
    private Toast mToast = null;

    /**
     * -1 means no preset; 0 to 3 select image1 to image4 and the ranges set in onClicked.
     */
    private int priceCheckPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_filter);
        GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
        GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        image1 = (ImageView) findViewById(R.id.first_image);
        image2 = (ImageView) findViewById(R.id.second_image);
        image3 = (ImageView) findViewById(R.id.third_image);
        image4 = (ImageView) findViewById(R.id.fourth_image);

        // Must be read before initializeChecks, which draws the check mark from this index.
        priceCheckPosition = MainFilterActivity.getInstance().mainFilter.getPriceCheckPosition();

        initializeChecks();

        minPrice = getIntent().getExtras().getDouble("minPrice");
        maxPrice = getIntent().getExtras().getDouble("maxPrice");

        minValue = (EditText) findViewById(R.id.min_price);
        maxValue = (EditText) findViewById(R.id.max_price);

        // The watcher is attached before the initial setText calls, so it fires for them, but
        // isKeyboardShown is still false then, so the restored preset survives.
        minValue.addTextChangedListener(watcher);
        maxValue.addTextChangedListener(watcher);

        minValue.setText(Double.toString(minPrice));
        maxValue.setText(Double.toString(maxPrice));

        ((GradientDrawable) image1.getBackground()).setColor(Color.TRANSPARENT);
        ((GradientDrawable) image2.getBackground()).setColor(Color.TRANSPARENT);
        ((GradientDrawable) image3.getBackground()).setColor(Color.TRANSPARENT);
        ((GradientDrawable) image4.getBackground()).setColor(Color.TRANSPARENT);

        final View activityRootView = findViewById(R.id.activity_root);

        // Detects whether the soft keyboard is shown from the root view's visible height
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                activityRootView.getWindowVisibleDisplayFrame(r);

                // Root height minus visible frame height. For example, with a 1920 root and a
                // visible frame from 75 to 1075, the difference is 920, which is over 100, so the
                // keyboard counts as open. With the keyboard gone, the difference drops to just
                // the top inset, so it equals r.top and counts as closed. Any other value leaves
                // the flag unchanged.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) {

                    System.out.println(" === TEXT CHANGED /KEYBOARD OPEN ===");
                    isKeyboardShown = true;
                } else if (heightDiff == r.top) {
                    System.out.println(" === TEXT CHANGED /KEYBOARD CLOSE ===");
                    isKeyboardShown = false;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
        GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
    }

    /**
     * Shows the check on the image matching priceCheckPosition and clears the other three; -1 and
     * any out-of-range value clear all four.
     */
    private void initializeChecks() {

        switch (priceCheckPosition) {
            case -1:
                image1.setImageDrawable(null);
                image2.setImageDrawable(null);
                image3.setImageDrawable(null);
                image4.setImageDrawable(null);
                break;
            case 0:
                image1.setImageResource(R.drawable.checked);
                image2.setImageDrawable(null);
                image3.setImageDrawable(null);
                image4.setImageDrawable(null);
                break;
            case 1:
                image2.setImageResource(R.drawable.checked);
                image1.setImageDrawable(null);
                image3.setImageDrawable(null);
                image4.setImageDrawable(null);
                break;
            case 2:
                image3.setImageResource(R.drawable.checked);
                image1.setImageDrawable(null);
                image2.setImageDrawable(null);
                image4.setImageDrawable(null);
                break;
            case 3:
                image4.setImageResource(R.drawable.checked);
                image1.setImageDrawable(null);
                image2.setImageDrawable(null);
                image3.setImageDrawable(null);
                break;
            default:
                image1.setImageDrawable(null);
                image2.setImageDrawable(null);
                image3.setImageDrawable(null);
                image4.setImageDrawable(null);
                break;

        }


    }

    // price boxes' click listener
    public void onClicked(View v) {
        // Raised before the setText calls below, because the watcher runs during setText and would
        // otherwise clear the selection just made.
        checkBoxClicked = true;
        // Hiding is only requested when the layout listener has recorded the keyboard as open.
        if (isKeyboardShown) {
            inputMethodManager.hideSoftInputFromWindow(minValue.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(maxValue.getWindowToken(), 0);
        }

        int id = v.getId();

        switch (id) {

            case R.id.first_price:
                // Tapping a row that is already checked changes nothing; there is no way to
                // uncheck a preset by tapping it again.
                if (image1.getDrawable() == null) {
                    image1.setImageResource(R.drawable.checked);
                    image2.setImageDrawable(null);
                    image3.setImageDrawable(null);
                    image4.setImageDrawable(null);
                    // The presets map 0 to 1–50, 1 to 50–100, 2 to 100–250 and 3 to 250–500,
                    // matching the summary strings in onPressed.
                    minValue.setText("1");
                    maxValue.setText("50");
                    priceCheckPosition = 0;
                }


                break;

            case R.id.second_price:
                if (image2.getDrawable() == null) {
                    image2.setImageResource(R.drawable.checked);
                    image1.setImageDrawable(null);
                    image3.setImageDrawable(null);
                    image4.setImageDrawable(null);
                    minValue.setText("50");
                    maxValue.setText("100");
                    priceCheckPosition = 1;
                }

                break;

            case R.id.third_price:
                if (image3.getDrawable() == null) {
                    image3.setImageResource(R.drawable.checked);
                    image1.setImageDrawable(null);
                    image2.setImageDrawable(null);
                    image4.setImageDrawable(null);
                    minValue.setText("100");
                    maxValue.setText("250");
                    priceCheckPosition = 2;
                }

                break;

            case R.id.fourth_price:
                if (image4.getDrawable() == null) {
                    image4.setImageResource(R.drawable.checked);
                    image1.setImageDrawable(null);
                    image2.setImageDrawable(null);
                    image3.setImageDrawable(null);
                    minValue.setText("250");
                    maxValue.setText("500");
                    priceCheckPosition = 3;
                }
                break;
        }
        // Lowered again so that any later typing counts as a manual edit.
        checkBoxClicked = false;
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println(" === TEXT CHANGED 1===");
            // Only changes made while the keyboard is open clear the preset; text set from code
            // while it is closed, as in onCreate, keeps it.
            if (isKeyboardShown) {

                // manual typing clears the preset price range selection
                if (!checkBoxClicked) {
                    image1.setImageDrawable(null);
                    image2.setImageDrawable(null);
                    image3.setImageDrawable(null);
                    image4.setImageDrawable(null);
                    priceCheckPosition = -1;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };


    @Override
    public void onBackPressed() {

        double min, max;
        try {
            // Parses the fields' current text, so manual edits are checked too.
            min = Double.parseDouble(minValue.getText().toString());
            max = Double.parseDouble(maxValue.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unreadable field gives no range to check.
            super.onBackPressed();
            return;
        }

        // With min 100 and max 50 the toast is shown and the activity stays open; equal values
        // pass. Leaving this way sets no result and does not save priceCheckPosition.
        if (min > max) {
            makeToast(this, R.string.error_price);
        } else {
            super.onBackPressed();
        }
    }

    public void onPressed(View v) {
        String summary;
        // Turns the index into the summary returned to the caller; -1 or any unknown index gives
        // the "all" string.
        switch (priceCheckPosition) {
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

        // Stored in the shared filter so the next time this screen opens, onCreate restores the
        // same check.
        MainFilterActivity.getInstance().mainFilter.setPriceCheckPosition(priceCheckPosition);

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("summary", summary);

        resultIntent.putExtras(bundle);

        // When this activity runs inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultIntent);
        }

        finish();
    }


    /**
     * Shows resID in a long toast, creating it on first use and changing only its text afterwards.
     */
    private void makeToast(Context context, int resID) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resID, Toast.LENGTH_LONG);
        } else {
            mToast.setText(resID);
        }

        // Requires the toast's default view to be a LinearLayout whose first child is a TextView;
        // the casts throw if it is not. The text is then centred horizontally.
        LinearLayout toastLayout = (LinearLayout) mToast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER_HORIZONTAL);

        mToast.show();
    }
}
