/*
 * Lets the user pick one of six product orderings and sends the choice back to the caller.
 * onCreate clears each check image's background fill, then reads the current ordering from
 * MainFilterActivity.getInstance().mainFilter and marks it. Row clicks move the check mark and
 * update selectedPosition. onOkPressed writes that position back into the same shared mainFilter,
 * returns a short label for it, and finishes. The ordering therefore lives in mainFilter, and this
 * activity only edits it.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class OrderingFilterActivity  extends Activity {

	/**
	 * One check image per ordering, indexed 0 most liked, 1 cheapest, 2 most expensive, 3 recently
	 * added, 4 most discounted, 5 top seller; each handler shows R.drawable.checked on one of them
	 * and clears the other five.
	 */
	private ImageView mostLikedImage, topSellerImage, mostExpensiveImage, mostCheapImage, recentlyAddedImage, mostDiscountedImage;
	/**
	 * Index into the table above; it holds -1 only until onCreate copies the stored ordering into
	 * it.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordering_filter);
		
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());

		// These are the check-mark images; the clickable rows are separate views, and onClicked
		// switches on their ids.
		mostExpensiveImage = (ImageView) findViewById(R.id.most_expensive_image);
		mostCheapImage = (ImageView) findViewById(R.id.most_cheap_image);		
		recentlyAddedImage  = (ImageView) findViewById(R.id.recently_added_image);
		mostDiscountedImage = (ImageView) findViewById(R.id.most_discounted_image);
		mostLikedImage  = (ImageView) findViewById(R.id.most_liked_image);
		topSellerImage  = (ImageView) findViewById(R.id.top_seller_image);
	
		
		((GradientDrawable)mostExpensiveImage.getBackground()).setColor(Color.TRANSPARENT);
		((GradientDrawable)mostCheapImage.getBackground()).setColor(Color.TRANSPARENT);
		((GradientDrawable)recentlyAddedImage.getBackground()).setColor(Color.TRANSPARENT);
		((GradientDrawable)mostDiscountedImage.getBackground()).setColor(Color.TRANSPARENT);
		((GradientDrawable)mostLikedImage.getBackground()).setColor(Color.TRANSPARENT);
		((GradientDrawable)topSellerImage.getBackground()).setColor(Color.TRANSPARENT);
	
		// Seeding from the stored ordering makes a reopened screen show the previous choice.
		selectedPosition  = MainFilterActivity.getInstance().mainFilter.getOrdering();
		checkSelectedItem(selectedPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Marks the image for selectedItem and clears the rest. Any value outside 0..5, such as -1,
	 * falls to default and marks most liked, but selectedPosition keeps that value.
	 */
	private void checkSelectedItem(int selectedItem){
		switch (selectedItem) {
		case 0:
			mostLikedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			break;
		case 1:
			mostCheapImage.setImageResource(R.drawable.checked);		
			topSellerImage.setImageDrawable(null);	
			mostExpensiveImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			break;
		case 2:
			mostExpensiveImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			break;
		case 3:
			recentlyAddedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			break;
		case 4:
			mostDiscountedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			break;
		case 5:
			topSellerImage.setImageResource(R.drawable.checked);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			break;
		default:
			mostLikedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			break;
		}
	}
	
	/**
	 * Click handler for the six rows. Each branch marks its image the same way checkSelectedItem
	 * does and stores the matching index, so the two switch tables must stay in the same order.
	 * Any other id changes neither the view nor the selection.
	 */
	public void onClicked(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.most_liked:
			mostLikedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			selectedPosition = 0;
			break;
		case R.id.most_cheap:
			mostCheapImage.setImageResource(R.drawable.checked);		
			topSellerImage.setImageDrawable(null);	
			mostExpensiveImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			selectedPosition = 1;
			break;
		case R.id.most_expensive:
			mostExpensiveImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			selectedPosition = 2;
			break;
		case R.id.recently_added:
			recentlyAddedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			selectedPosition = 3;
			break;
		case R.id.most_discounted:
			mostDiscountedImage.setImageResource(R.drawable.checked);
			topSellerImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			selectedPosition = 4;
			break;
		case R.id.top_seller:
			topSellerImage.setImageResource(R.drawable.checked);
			mostCheapImage.setImageDrawable(null);
			recentlyAddedImage.setImageDrawable(null);
			mostDiscountedImage.setImageDrawable(null);
			mostLikedImage.setImageDrawable(null);
			mostExpensiveImage.setImageDrawable(null);
			selectedPosition = 5;
			break;
		default:
			break;
		}		
	}

	/**
	 * The ordering is committed to the shared mainFilter before finishing, so the caller reads the
	 * new value there; the result intent only carries a display label.
	 */
	public void onOkPressed(View v) {
		MainFilterActivity.getInstance().mainFilter.setOrdering(selectedPosition);
		
		String subTitleSummary = null;
		
		// Maps the index to a short label; for example, 4 gives R.string.most_discounted. Outside
		// 0..5 the summary stays null and is still put under "summary".
		switch (selectedPosition) {
		case 0:
			subTitleSummary = getString(R.string.most_liked_short);
			break;
		case 1:
			subTitleSummary = getString(R.string.most_cheap);
			break;
		case 2:
			subTitleSummary = getString(R.string.most_expensive);
			break;
		case 3:
			subTitleSummary = getString(R.string.recently_added);
			break;
		case 4:
			subTitleSummary = getString(R.string.most_discounted);
			break;
		case 5:
			subTitleSummary = getString(R.string.top_seller);
			break;
		default:
			break;
		}
		
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("summary", subTitleSummary);
		resultIntent.putExtras(bundle);
		// When this activity runs inside a parent activity, the result must be set on the parent
		// so the caller receives it.
		if (this.getParent() == null) {
			this.setResult(RESULT_OK,resultIntent);
		} else {
		   this.getParent().setResult(RESULT_OK,resultIntent);
		}
		// finish comes after setResult, so the result set above is the one delivered.
		this.finish();		
	}
}
