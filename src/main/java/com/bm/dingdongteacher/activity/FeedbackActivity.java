/*
 * Collects free-text feedback of up to 500 characters and posts it to the server. While the user
 * types, a watcher updates a remaining-characters counter, shows the hint only when the box is
 * empty, and cuts input back once it passes 500. The finish button rejects empty input, then
 * sendMessage posts the saved token, the trimmed text and type "1" through xUtils. A progress
 * dialog covers the request. On success the screen closes; otherwise the server's message is
 * shown.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedbackActivity extends BaseActivity {
    private Button buttonFinish;
    private EditText editTextContent;
    private TextView textViewHint, textViewHintNumber;

    @Override
    public int inflateContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void findViews() {
        buttonFinish = (Button) findViewById(R.id.feed_back_finish);
        editTextContent = (EditText) findViewById(R.id.feed_back_content);
        textViewHint = (TextView) findViewById(R.id.feed_back_hint);
        textViewHintNumber = (TextView) findViewById(R.id.feed_back_hint_number);
    }

    @Override
    public void init() {
        setTitleText("意见反馈");
    }

    @Override
    public void addListeners() {
        editTextContent.addTextChangedListener(mTextWatcher);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length here is untrimmed, so input made only of spaces passes this check and is
                // sent trimmed.
                if (editTextContent.length() < 1) {
                    showToast("请输入您的意见");
                } else {
                    sendMessage();
                }
            }
        });

        editTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning true marks a hardware Enter key event as handled; every other action
            // returns false and gets the default handling.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions deliver a null event
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Shared by all three callbacks: onTextChanged stores the current text in temp, and
     * afterTextChanged reads its length to update the counter, the hint and the cap.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editTextContent.getSelectionStart();
            editEnd = editTextContent.getSelectionEnd();
            // The remaining count is 500 minus the current length; for example, 480 characters
            // shows "还剩20字". Above 500 the figure is briefly negative, until the trim below runs.
            textViewHintNumber.setText("还剩" + (500 - temp.length()) + "字");
            if (temp.length() == 0) {
                textViewHint.setVisibility(View.VISIBLE);
            }
            if (temp.length() >= 1) {
                textViewHint.setVisibility(View.GONE);
            }
            if (temp.length() > 500) {
                // Deletes from one position before the selection start to the selection end,
                // removing the character just typed. Calling setText runs this watcher again,
                // which recomputes the counter, and setText resets the cursor, so the saved start
                // is applied again afterwards.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                editTextContent.setText(s);
                editTextContent.setSelection(tempSelection);
            }
        }
    };

    /**
     * 发送消息
     */
    private <T> void sendMessage() {
        // The dialog started here is stopped in every callback below, so it is dismissed whether
        // the request succeeds, fails or is cancelled.
        mDialogHelper.startProgressDialog();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams("https://service.example/dingdong-app//setting/addFeedback");
        // The token is read from the "user_info" preferences under "UserToken", the same place the
        // group search screen reads it from.
        params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
        params.addBodyParameter("content", editTextContent.getText().toString().trim());
        params.addBodyParameter("type", "1");
        Callback.CommonCallback<String> mCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                // JsonUtil.isSuccess decides success. On failure the server's "msg" is shown, or
                // "-" when it is missing or empty.
                if (JsonUtil.isSuccess(result)) {
                    showToast("感谢您宝贵的意见，我们会尽快优化解决。");
                    FeedbackActivity.this.finish();
                } else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        };
        x.http().post(params, mCallback);
    }
}
