/*
 * Shows the page from the "url" extra inside a WebView with JavaScript enabled, under a title that
 * subclasses can change by overriding titleText.
 */
package com.bm.dingdongteacher.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.dingdongteacher.R;

/**
 * 广告详情：在网页中打开广告链接（extra "url"）
 */
public class AdvertActivity extends BaseActivity {

	private WebView webView;

	@Override
	public int inflateContentView() {
		return R.layout.activity_web;
	}

	@Override
	public void findViews() {
		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void init() {
		setTitleText(titleText());
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing or empty url leaves the web view blank instead of loading anything.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void addListeners() {
	}

	/** The title bar's text. */
	protected String titleText() {
		return "详情";
	}
}
