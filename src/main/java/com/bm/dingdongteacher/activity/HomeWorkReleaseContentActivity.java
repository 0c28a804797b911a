/*
 * Edits the homework text. The editor opens prefilled from the "contentText0" extra. On confirm,
 * non-empty trimmed text is returned as "contentText" with RESULT_OK and the screen closes. Empty
 * text shows a toast and the screen stays open.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.dingdongteacher.R;

public class HomeWorkReleaseContentActivity extends BaseActivity implements View.OnClickListener {

    private Button btSure;
    private EditText etContent;

    @Override
    public int inflateContentView() {
        return R.layout.activity_home_work_release_content;
    }

    @Override
    public void findViews() {
        etContent = (EditText) findViewById(R.id.et_content);
        btSure = (Button) findViewById(R.id.bt_sure);
    }

    @Override
    public void init() {

        setTitleText("作业内容");
        String contentText0 = getIntent().getStringExtra("contentText0");
        etContent.setText(contentText0);

    }

    @Override
    public void addListeners() {
        btSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_sure:
                // Trimming makes whitespace-only input count as empty, and the caller gets the
                // trimmed text.
                String contentText = etContent.getText().toString().trim();
                if(contentText.equals("")){
                    showToast("请输入作业内容");
                }else{
                    Intent mIntent = new Intent();
                    mIntent.putExtra("contentText", contentText);
                    // 设置结果，并进行传送
                    this.setResult(RESULT_OK, mIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
