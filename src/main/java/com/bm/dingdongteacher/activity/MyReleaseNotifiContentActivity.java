/*
 * Edits the text of a notice being composed and returns it to the caller. The field starts with
 * the contentText0 extra. The confirm button returns the trimmed text as contentText with
 * RESULT_OK. The back icon asks for confirmation before leaving without a result.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.ReleaseAdapter;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 发布通知---填写通知内容
 */
public class MyReleaseNotifiContentActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContent;
    private Button btSure;
    private PullToRefreshListView lvRelease;
    private ReleaseAdapter adapterRelease;
    private ImageView iv_right_operate;
    private String contentText;
    private PopupWindow popWindow;
    private TextView photograph;
    private TextView albums;
    private TextView phone;
    private LinearLayout cancel;
    private ImageView ivBack;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_release_notifi_content;
    }

    @Override
    public void findViews() {
        etContent = (EditText) findViewById(R.id.et_content);
        btSure = (Button) findViewById(R.id.bt_sure);
        ivBack = (ImageView) findViewById(R.id.iv_back_operate);

    }

    @Override
    public void init() {
        setTitleText("通知内容");
        String contentText0 = getIntent().getStringExtra("contentText0");
        // If the contentText0 extra is missing, the field stays empty.
        etContent.setText(contentText0);

    }

    @Override
    public void addListeners() {
        btSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                contentText = etContent.getText().toString().trim();
                // Trimming first means input made only of spaces counts as empty and is rejected
                // with a toast rather than returned.
                if (contentText.equals("")) {
                    showToast("请输入通知内容");
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("contentText", contentText);
                    // The caller must have started this screen for a result in order to read
                    // contentText from the returned intent.
                    this.setResult(RESULT_OK, mIntent);
                    finish();
                }
                break;
            case R.id.iv_back_operate:
                // Going back discards the edit: the listener passed here calls finish without
                // setting a result, so the caller receives the default cancelled result.
                FastDialogUtils.getInstance().createCustomDialog(this, "保存提示", "当前内容未保存，确定返回内容将丢失", "取消", "确认", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }

               );
                break;
        }
    }
}
