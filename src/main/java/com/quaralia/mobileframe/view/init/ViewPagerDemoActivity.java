/*
 * Shows four full-screen guide images in a ViewPager. Tapping the last one saves ShowViewPager as
 * "1" in the stored config, opens EpointLoginActivity and finishes this activity, so the back key
 * does not return to the guide.
 */
package com.quaralia.mobileframe.view.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.login.EpointLoginActivity;

/**
 * 
 * 首次启动引导页面，最后一页点击进入登录界面
 * 
 */
public class ViewPagerDemoActivity extends Activity {

	/**
	 * The pages follow this array's order, and its last entry is the page that gets the click
	 * handler.
	 */
	int[] imgs = { R.drawable.img_lead_1, R.drawable.img_lead_2, R.drawable.img_lead_3, R.drawable.img_lead_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ead_viewpager_activity);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ViewPagerDemoActivity.this);
				// FIT_XY stretches each image to fill the page, whatever its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(imgs[position]);
				// Only the final page responds to taps; the earlier pages can only be swiped.
				if (position == imgs.length - 1) {
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DBFrameUtil.setConfigValue("ShowViewPager", "1");
							startActivity(new Intent(ViewPagerDemoActivity.this, EpointLoginActivity.class));
							finish();
						}
					});
				}
				// instantiateItem must add the view to the container itself, and destroyItem
				// removes the same object.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
