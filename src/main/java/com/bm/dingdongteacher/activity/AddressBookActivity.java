/*
 * Shows a two-tab contacts screen where a row of tab views is kept in step with a ViewPager
 * holding a friends page and a groups page. Clicking a tab moves the pager, and swiping the pager
 * re-highlights the tab; both routes go through onTabSelected, which tracks mSelectedTab. Each tab
 * view carries a TabHolder tag with its index and child views. The pager adapter creates the two
 * fragments and records them in subPages. The top-right icon opens the search screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.fragment.FriendFragment;
import com.bm.dingdongteacher.fragment.GroupFragment;

public class AddressBookActivity extends BaseActivity {

	private RelativeLayout[] mTabs;
	/**
	 * Starts at 0, so the first tab is highlighted when the tabs are built.
	 */
	private int mSelectedTab;
	private ViewPager mViewPager;
	private Fragment[] subPages;
	static final String[] TAB_NAMES = { "好友", "群组"};
	static final int NOF_TABS = 2; // Number of tabs.
	//新增好友的按钮
	private ImageView iv_right_operate;

	/**
	 * Both arrays are sized here so they exist before addListeners fills them.
	 */
	public AddressBookActivity() {
		mTabs = new RelativeLayout[NOF_TABS];
		subPages = new Fragment[NOF_TABS];
	}

	@Override
	public int inflateContentView() {
		return R.layout.activity_address_book;
	}

	@Override
	public void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.carpool_viewpager);
		iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
	}

	@Override
	public void init() {
		setTitleText("通讯录");
		setRightOperateIcon(R.mipmap.a6_4_a);
		iv_right_operate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
	}
	
	@Override
	public void addListeners() {
		
		iv_right_operate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AddressBookActivity.this, SearchAddressBookActivity.class));
				
			}
		});

		// A limit of 2 keeps both pages alive, so switching tabs does not recreate either
		// fragment.
		mViewPager.setOffscreenPageLimit(NOF_TABS);
		// ids of Tabs; must be in same order as TAB_NAMES
		// You can have maximum NOF_TABS tabs
		int tabReses[] = { R.id.carpool_tab0, R.id.carpool_tab1 };
        int i = 0;
		for (; i < mTabs.length; i++) {
			System.out.println(i);
			// tabReses, TAB_NAMES and the adapter positions must share one order; adding a tab
			// means growing NOF_TABS and both arrays together, or this index goes out of bounds.
			mTabs[i] = (RelativeLayout) findViewById(tabReses[i]);
			TextView txt = (TextView) mTabs[i].findViewById(R.id.tab_text);
			ImageView icon = (ImageView) mTabs[i].findViewById(R.id.tab_img);
			TabHolder tabHolder = new TabHolder();
			tabHolder.mTab = mTabs[i];
			tabHolder.mIndex = i;
			tabHolder.mTabTxt = txt;
			tabHolder.mTabImg = icon;
			tabHolder.mTabTxt.setText(TAB_NAMES[i]);
			// The selected tab gets the title colour and a visible indicator; the others get black
			// text and an INVISIBLE indicator, which still keeps its space in the layout.
			if (i == mSelectedTab) {
				tabHolder.mTabTxt.setTextColor(getResources().getColor(
						R.color.general_title_background));
				tabHolder.mTabImg.setVisibility(View.VISIBLE);
				tabHolder.mTab.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				tabHolder.mTab.setBackgroundColor(getResources().getColor(
						R.color.white));
				tabHolder.mTabImg.setVisibility(View.INVISIBLE);
				tabHolder.mTabTxt.setTextColor(getResources().getColor(
						R.color.black));
			}
			// The tag lets both listeners recover the tab's index from the clicked view alone.
			mTabs[i].setTag(tabHolder);
			mTabs[i].setOnClickListener(new TabOnClickListener());
		}

		mViewPager.setAdapter(new CarpoolFragmentPageAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Called when a new Tab has been selected. Performs required actions to change
	 * the Tab.
	 * 
	 * @param tabIndex
	 *            The Index of the new Tab.
	 */
	private void onTabSelected(int tabIndex) {
		// Going from tab 0 to tab 1 highlights tab 1, then resets tab 0 through the old
		// mSelectedTab, and only then stores 1; re-selecting the current tab changes nothing.
		TabHolder holder = (TabHolder) mTabs[tabIndex].getTag();
		if (holder.mIndex != mSelectedTab) {
			holder.mTabImg.setVisibility(View.VISIBLE);
			holder.mTabTxt.setTextColor(getResources().getColor(
					R.color.general_title_background));
			holder.mTab.setBackgroundColor(getResources().getColor(
					R.color.white));
			((TabHolder) mTabs[mSelectedTab].getTag()).mTab
					.setBackgroundColor(getResources().getColor(R.color.white));
			((TabHolder) mTabs[mSelectedTab].getTag()).mTabImg
					.setVisibility(View.INVISIBLE);
			((TabHolder) mTabs[mSelectedTab].getTag()).mTabTxt
					.setTextColor(getResources().getColor(R.color.black));
			mSelectedTab = holder.mIndex;
		}
	}

	/**
	 * Inner class holding references to the Tab data
	 */
	private class TabHolder {
		RelativeLayout mTab;
		ImageView mTabImg;
		TextView mTabTxt;
		int mIndex;
	}

	/**
	 * OnClickListener implementation. Responds to Tab clicks.
	 */
	private class TabOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int clickedTab = ((TabHolder) v.getTag()).mIndex;
			onTabSelected(clickedTab);
			// false switches pages without animation; the pager's resulting page-selected callback
			// calls onTabSelected again, which does nothing because mSelectedTab already matches.
			mViewPager.setCurrentItem(clickedTab, false);
		}

	}

	/**
	 * Keeps the selected tab in step with the current page.
	 */
	private class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// mIndex equals position because each holder's index was set from the same loop
			// counter.
			onTabSelected(((TabHolder) mTabs[position].getTag()).mIndex);
		}

	}

	class CarpoolFragmentPageAdapter extends FragmentPagerAdapter {

		public CarpoolFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Only positions 0 and 1 produce a fragment; getCount keeps the pager from asking for
			// any others.
			Fragment fragmentPage = null;
			switch (i) {
			case 0: 
				fragmentPage = new FriendFragment();
				break;
			case 1:
				fragmentPage = new GroupFragment();
				break;
			}

			subPages[i] = fragmentPage;
			return fragmentPage;
		}

		@Override
		public int getCount() {
			return NOF_TABS;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment the FragmentManager already holds instead of
			// calling getItem, so subPages is refreshed here too.
			Object fragment = super.instantiateItem(container, position);
			subPages[position] = (Fragment) fragment;
			return fragment;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
