package com.bm.dingdongteacher.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.dingdongteacher.R;

/**
 * 常用工具：标题为工具名称（extra "title"），在网页中打开工具链接（extra "url"）
 */
public class ToolActivity extends BaseActivity {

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
		String title = getIntent().getStringExtra("title");
		setTitleText(title == null ? "" : title);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void addListeners() {
	}
}
