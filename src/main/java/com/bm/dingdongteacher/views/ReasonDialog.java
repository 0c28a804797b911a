/*
 * Reason-entry dialog built the same way as the change-message one, but on the reason layout.
 * onCreate inflates it, finds the cancel, confirm and text views, and makes cancel dismiss.
 * Callers attach the confirm action and read the text through getmEditText.
 */
package com.bm.dingdongteacher.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

public class ReasonDialog extends Dialog {
   private Context context;
   private TextView mTextViewCancel,mTextviewConfirm;
   private EditText mEditText;
   public String msg;
   public ReasonDialog(Context context, int themeResId) {
      super(context, themeResId);
      this.context = context;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.dialog_reason);
      this.findById();
      this.addliner();
   }

   private void findById() {
	  mTextViewCancel=(TextView)this.findViewById(R.id.change_name_dialog_cancel);
	  mTextviewConfirm=(TextView) this.findViewById(R.id.change_name_dialog_confirm);
	  mEditText=(EditText) this.findViewById(R.id.et_dialog);
	  mEditText.requestFocus();
   }

   private void addliner() {
	  mTextViewCancel.setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	});
   }
   
 
   /**
    * Valid only once onCreate has run, that is, after the dialog is created or first shown; before
    * that the confirm field is null.
    */
   public void confirm(View.OnClickListener clickListener){
	   mTextviewConfirm.setOnClickListener(clickListener);
   }
public EditText getmEditText() {
	return mEditText;
}
	   

}
