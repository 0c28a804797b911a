/*
 * Same web screen as AdvertActivity, titled from the "title" extra, with empty text when that
 * extra is absent.
 */
package com.bm.dingdongteacher.activity;

/**
 * 常用工具：标题为工具名称（extra "title"），在网页中打开工具链接（extra "url"）
 */
public class ToolActivity extends AdvertActivity {

	@Override
	protected String titleText() {
		String title = getIntent().getStringExtra("title");
		return title == null ? "" : title;
	}
}
