/*
 * Themed input dialog from dialog_tool_name: cancel dismisses, confirm runs a caller-supplied
 * listener, and the caller reads the EditText. The views are looked up in onCreate, on the first
 * show() or create(), so before that confirm throws NullPointerException and getmEditText returns
 * null.
 */
package com.bm.dingdongteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

public class ToolNameDialog extends Dialog {
    private Context context ;
    private TextView mTextViewCancel,mTextviewConfirm;
    private EditText mEditText;
    public  String msg;

    public ToolNameDialog(Context context, int theme) {
        super(context, theme);
        this.context = context ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tool_name);
        findById();
        addliner();
    }

    private void findById(){
        mTextViewCancel = (TextView)findViewById(R.id.change_name_dialog_cancel);
        mTextviewConfirm = (TextView)findViewById(R.id.change_name_dialog_confirm);
        mEditText = (EditText) findViewById(R.id.change_name_dialog_nickname) ;
        // Requests focus right after lookup so the text field, not the buttons, holds focus when
        // the dialog opens.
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

    public void confirm(View.OnClickListener v) {
        mTextviewConfirm.setOnClickListener(v);
    }
    public EditText getmEditText(){
        return mEditText;
    }
}
