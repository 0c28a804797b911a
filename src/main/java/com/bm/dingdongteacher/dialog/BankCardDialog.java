/*
 * Themed dialog built from dialog_bank_card with three tappable text views: tv_finish dismisses
 * it, while tv_one and tv_two run listeners the caller passes in. Views are looked up in onCreate,
 * which Dialog runs on the first show() or create(), so oneOnClick and twoOnClick must be called
 * after that.
 */
package com.bm.dingdongteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

public class BankCardDialog extends Dialog {
    private Context context ;
    private TextView  mTextViewOne,mTextviewTwo,mTextviewFinish;
    public  String msg;
    public BankCardDialog(Context context, int theme) {
        super(context, theme);
        this.context = context ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank_card);
        findById();
        addliner();
    }
    private void findById(){
        mTextViewOne = (TextView)findViewById(R.id.tv_one);
        mTextviewTwo = (TextView)findViewById(R.id.tv_two);
        mTextviewFinish = (TextView)findViewById(R.id.tv_finish);

    }

    private void addliner() {
        mTextviewFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    /**
     * Nothing in this class dismisses the dialog after tv_one or tv_two is tapped, so the listener
     * must call dismiss itself if the dialog should close.
     */
    public void oneOnClick(View.OnClickListener v) {
        mTextViewOne.setOnClickListener(v);
    }
    public void twoOnClick(View.OnClickListener v) {
        mTextviewTwo.setOnClickListener(v);
    }

}
