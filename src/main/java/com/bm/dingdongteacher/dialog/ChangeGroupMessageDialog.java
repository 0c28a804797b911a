/*
 * Themed input dialog from dialog_change_group_message with a cancel view that dismisses, a
 * confirm view driven by a caller's listener, and the et_dialog text field. findById runs only in
 * onCreate, on the first show() or create(), so confirm and getmEditText work only after that
 * point.
 */
package com.bm.dingdongteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

public class ChangeGroupMessageDialog extends Dialog {
    private Context context ;
    private TextView mTextViewCancel,mTextviewConfirm;
    private EditText mEditText;
    public  String msg;

    public ChangeGroupMessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_group_message);
        findById();
        addliner();
    }

    private void findById(){
        mTextViewCancel = (TextView)findViewById(R.id.change_name_dialog_cancel);
        mTextviewConfirm = (TextView)findViewById(R.id.change_name_dialog_confirm);
        mEditText = (EditText) findViewById(R.id.et_dialog) ;
        mEditText.requestFocus();
    }
    private void addliner() {

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Setting a listener replaces any earlier one, and the confirm view does not dismiss on its
     * own; the listener decides whether to close the dialog and reads the text through
     * getmEditText.
     */
    public void confirm(View.OnClickListener v) {
        mTextviewConfirm.setOnClickListener(v);
    }
    public EditText getmEditText(){
        return mEditText;
    }
}
