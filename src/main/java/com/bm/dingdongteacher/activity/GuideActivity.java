/*
 * Guide screen whose single button opens the login screen and finishes itself, so pressing back
 * from login does not return here.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bm.dingdongteacher.R;

/**
 * 首次启动的引导页，“立即体验”进入登录
 */
public class GuideActivity extends BaseActivity {

	private Button btExperience;

	@Override
	public int inflateContentView() {
		return R.layout.activity_guide;
	}

	@Override
	public void findViews() {
		btExperience = (Button) findViewById(R.id.bt_experience);
	}

	/**
	 * Nothing to set up; the title bar stays hidden because no title setter is called.
	 */
	@Override
	public void init() {
	}

	@Override
	public void addListeners() {
		btExperience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LodingInActivity.class));
				finish();
			}
		});
	}
}
