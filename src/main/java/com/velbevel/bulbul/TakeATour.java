/*
 * Five-page intro pager shown before the main stream screen. CircleFragmentAdapter inflates pages
 * on demand and a CirclePageIndicator follows the current page. Three actions leave the tour: the
 * first page's skip button, the last page's got-it button, or a right-to-left fling on the last
 * page. All of them go through MovetoHomeScreen, which saves whether the tour was finished to the
 * preferences SplashScreenActivity reads, then opens StreamActivity and closes this screen.
 */
package com.velbevel.bulbul;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.TCViewPager;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braletra.smacx.app.util.CirclePageIndicator;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.logging.Logger;

public class TakeATour extends Activity {

	private int currentImage = 1;
	
	private TCViewPager mPager = null;

	private LayoutInflater inflater;

	private GestureDetector gestureDetector;

    private View.OnTouchListener gestureListener;

	/**
	 * Fling thresholds in pixels: vertical drift over 250 cancels the gesture, while horizontal
	 * travel over 120 at an x speed over 200 px/s counts as a right-to-left swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pager);
		inflater = getLayoutInflater();

		mPager = (TCViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new CircleFragmentAdapter());
		
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
        mPager.setOnTouchListener(gestureListener);

		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Skip passes false and finishing passes true. A false value makes the next launch show the
	 * tour again.
	 */
	protected void MovetoHomeScreen(boolean watchedTour) {
		SharedPreferences mPrefs = getSharedPreferences("takeAtourSharedPreferences", 0);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean("is_user_watch_take_tour", watchedTour);
		// commit writes synchronously before the next screen starts, so the next launch's splash
		// reads the new value.
		prefsEditor.commit();
		Intent homeScreen = new Intent(this, StreamActivity.class);
		this.startActivity(homeScreen);
		finish();
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Worked case: a start at (400,300) and an end at (200,320) drift 20 vertically,
				// which is allowed, and travel 200 horizontally, which is over 120. With enough
				// speed on the last page this finishes the tour.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// getCurrentItem is zero-based, so the last page gives 4 + 1 = 5. Flings on
					// any other page do nothing.
					switch (mPager.getCurrentItem() + 1) {
					case 5:
						MovetoHomeScreen(true);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
			// Always returns false, including after a logged exception.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector goes on to report onFling only when onDown returns true.
			return true;
		}
	}

	class CircleFragmentAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View collection, int position) {
			RelativeLayout rl = null;
			switch (position) {

			case 0:
				rl = takeTour(R.layout.takeatour1, position);
				break;

			case 1:
				rl = takeTour(R.layout.takeatour2, position);
				break;

			case 2:
				rl = takeTour(R.layout.takeatour3, position);
				break;

			case 3:
				rl = takeTour(R.layout.takeatour4, position);
				break;

			case 4:
				rl = takeTour(R.layout.takeatour5, position);
				break;
			}

			((ViewPager) collection).addView(rl);
			return rl;

		}

		/**
		 * Inflates the layout with no parent. The skip handler is added on page 0 and the got-it
		 * handler on page 4; pages 1 to 3 get no handlers.
		 */
		private RelativeLayout takeTour(int layoutId, int position) {
			RelativeLayout rlInfopage = null;
			boolean isComplete = false;
			{
				if (!isComplete) {
					rlInfopage = (RelativeLayout) inflater.inflate(layoutId,
							null);
					switch (position) {
					case 0:
						((ImageView) rlInfopage.findViewById(R.id.imgSkipTour))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										MovetoHomeScreen(false);
									}
								});
						break;

					case 1:
						// no action required here
						break;
					case 2:
						// no action required here
						break;
					case 3:
						// no action required here
						break;

					case 4:
						((ImageView) rlInfopage.findViewById(R.id.imgGotIt))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										MovetoHomeScreen(true);
									}
								});
						break;

					default:
						break;
					}
					currentImage = (position + 1);
				}
			}
			return rlInfopage;
		}

		@Override
		public int getCount() {
			// Must stay at 5 to match the five cases in instantiateItem and the page-5 check in
			// onFling.
			return 5;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so identity comparison is enough.
			return view == ((View) object);
		}
	}
}
