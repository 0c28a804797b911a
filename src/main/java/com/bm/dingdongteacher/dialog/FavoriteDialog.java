/*
 * Themed two-choice dialog from dialog_favorite in which tv_one and tv_two simply forward taps to
 * listeners from the caller. Nothing here calls dismiss, so those listeners must close the dialog,
 * and they must be set after show() has run onCreate, because until then both view fields are
 * null.
 */
package com.bm.dingdongteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

public class FavoriteDialog extends Dialog {
    private Context context ;
    private TextView  mTextViewOne,mTextviewTwo;
    public  String msg;
    public FavoriteDialog(Context context, int theme) {
        super(context, theme);
        this.context = context ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_favorite);
        findById();
    }
    private void findById(){
        mTextViewOne = (TextView)findViewById(R.id.tv_one);
        mTextviewTwo = (TextView)findViewById(R.id.tv_two);

    }


    public void oneOnClick(View.OnClickListener v) {
        mTextViewOne.setOnClickListener(v);
    }
    public void twoOnClick(View.OnClickListener v) {
        mTextviewTwo.setOnClickListener(v);
    }

}
