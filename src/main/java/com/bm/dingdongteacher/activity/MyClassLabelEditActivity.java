/*
 * Shows the students attached to a class label, grouped by class with one checkbox per student,
 * and lets the teacher search by name and submit the checked set. init reads the label id and name
 * from the intent and the token from preferences, then fetches the list; every edit to the search
 * field fetches again with the typed name. Checked students are kept in selectList as
 * "studentId@classesId" keys that outlive each reload. The first response takes each student's
 * checked state from the server's status, while later responses rewrite status from selectList.
 * The confirm button joins selectList with commas and posts it.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.ClassLabelAddBean;
import com.bm.dingdongteacher.dialog.ChangeNameDialog;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyClassLabelEditActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView lvLabelAdd;
	private ImageView ivBack;
	private TextView tv_right_operate,tv_title;
	private myAdapter adapterClass;
	private DialogTeacherAdapter adapterDialog;
	private EditText etSearch;
    private String token;
	/**
	 * selectList holds "studentId@classesId" keys of checked students and is the source for both
	 * the submitted ids and the re-checking after a search.
	 */
	private ArrayList<String> list,selectList;
	private View topView;
	private Dialog builder;
	private ArrayList<ClassLabelAddBean.Data.ListEntity> labelAddList;
	private TextView albums, photograph, phone;
	private PopupWindow popWindow;
	private LinearLayout cancel;
    private String labelName,labelId,studentId,studentName;
    /**
     * Load phase: 0 before init, 1 once the first request is sent, 2 after any accepted response;
     * only at 2 does a response have its status rewritten from selectList.
     */
    private int loadOk;

	/**
	 * Keyed by studentId alone, so a student listed under two classes shares one entry.
	 */
	private SparseArray<Boolean> studentState;
    @Override
    public int inflateContentView() {
        return R.layout.activity_class_label_add;
    }
    @Override
    public void findViews() {
        lvLabelAdd = (PullToRefreshListView) findViewById(R.id.lv_label_add);
		tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        etSearch = (EditText) findViewById(R.id.et_search);

    }

    @Override
    public void init() {
        setTitleText("编辑标签");
        setRightOperateText("确认");
		studentId="";studentName="";loadOk=0;
		studentState = new SparseArray<Boolean>();
		selectList=new ArrayList<String>();

		labelId = getIntent().getStringExtra("labelId");
		labelName = getIntent().getStringExtra("labelName");
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("UserToken", "");
		getLabelAddPost();
		// The request is asynchronous, so this runs before its callback; the callback then sees 1,
		// keeps the server's status on the first load and moves to 2.
		loadOk = 1;
		etSearch.addTextChangedListener(watcher);

    }
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every character, so each keystroke sends its own request; stale replies are
			// dropped in the callback.
			studentName = etSearch.getText().toString().trim();
			getLabelAddPost();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private void getLabelAddPost() {
		RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/getStudentList");
		params.addBodyParameter("token", token);
		params.addBodyParameter("labelId", labelId);
		params.addBodyParameter("studentName", studentName);
		// Captures the query this request was sent with. Example: typing "ab" sends "a" then "ab";
		// if the "a" reply arrives last, "a" no longer equals studentName and it is ignored.
		final String name = studentName;
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===班级标签列表===", result);
				Gson gson = new Gson();
				ClassLabelAddBean info = gson.fromJson(result,ClassLabelAddBean.class);

				if (info != null) {
					// 只显示最后一次搜索的结果
					if(info.status==0 && name.equals(studentName)){
						// The whole list is replaced, not merged, and a new adapter is built from
						// it.
						labelAddList = info.data.object;
						if(loadOk==2){
							// 搜索后的勾选以selectList为准，不用服务器的status
							for (ClassLabelAddBean.Data.ListEntity entity : labelAddList) {
								for (ClassLabelAddBean.Data.ListEntity.ListEntity1 stu : entity.stuList) {
									// A student counts as checked only if its key is in
									// selectList, so choices made before the search survive even
									// if the server reports otherwise.
									stu.status = selectList.contains(stu.studentId + "@" + stu.classesId) ? 1 : 0;
								}
							}
						}
						loadOk=2;
						adapterClass=new myAdapter(MyClassLabelEditActivity.this,labelAddList);
						lvLabelAdd.setAdapter(adapterClass);
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
	}
	@Override
    public void addListeners() {
        tv_right_operate.setOnClickListener(this);
		lvLabelAdd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_right_operate:
				Log.e("=====selectList====",selectList.toString());
				studentId = "";
				// Builds a comma-terminated string, e.g. ["12@3","15@3"] gives "12@3,15@3,", and
				// the trailing comma is cut below.
				for (int i=0; i<selectList.size();i++){
					studentId += selectList.get(i)+",";
				}
				// This check must come before the substring, since an empty string would give an
				// end index of -1 and throw.
				if(selectList.size()==0){showToast("请选择标签");break;}
				studentId = studentId.substring(0,studentId.length()-1);
				submitPost();
				break;
			default:
				break;
		}
	}
	/**
	 * Opens a name-entry dialog with its input capped at 20 characters; on confirm, a blank
	 * trimmed entry only shows a prompt toast.
	 */
	private void showDialog() {
		final ChangeNameDialog dialog = new ChangeNameDialog(this, R.style.custom_dialog_style);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		((TextView) dialog.findViewById(R.id.change_name_dialog_dialog_title_tv)).setText("标签名");
		((TextView) dialog.findViewById(R.id.change_name_dialog_dialog_title_tv_ts)).setText("最多输入20个字符");
		((EditText) dialog.findViewById(R.id.change_name_dialog_nickname)).setHint("");
		((EditText) dialog.findViewById(R.id.change_name_dialog_nickname)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// 点击确定
		dialog.confirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String labelName = dialog.getmEditText().getText().toString().trim();
				if (!("").equals(labelName) && labelName.length() > 0) {

				} else {
					showToast("请输入标签名");
				}
			}
		});
	}
	/**
	 * Posts the label id, the comma-joined student keys, the label name and type "1". A "0" status
	 * shows a success toast and closes the activity, any other status shows a failure toast, and a
	 * reply that is not JSON only prints the stack trace.
	 */
	private void submitPost() {
		RequestParams params = new RequestParams(
				"https://service.example/dingdong-app//classLabel/submittedCheck");
		params.addParameter("token", token);
		params.addBodyParameter("labelId", labelId);
		params.addParameter("studentId", studentId);
		params.addParameter("labelName", labelName);
		params.addParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optString("status").equals("0")) {
						showToast("编辑标签成功");
						finish();
					}else {
						showToast("编辑标签失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();

			}
		});
	}

	/**
	 * Outer list with one row per class; each row holds an inner ListView fed by myAdapter1 with
	 * that class's students.
	 */
	public class myAdapter extends BaseAdapter  {
		private ArrayList<View> pageview;
		private List<ClassLabelAddBean.Data.ListEntity> list;
		private Context context;
		private LayoutInflater flater;
		private int mSelectedTab;
		private ViewHolder holder;

		private ViewPager mViewPager;
		public myAdapter(Context _context,List<ClassLabelAddBean.Data.ListEntity> _list) {
			context = _context;
			list = _list;
			flater = LayoutInflater.from(_context);

		}
		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return list==null? 0 : list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {

			// A new row is inflated on each call, ignoring convertView, so every redraw also
			// builds a new inner adapter.
			View convertView1 = LayoutInflater.from(context).inflate(R.layout.item_class_label, null);
			TextView tv_title = ViewHolder.get(convertView1, R.id.tv_title);
			ListView lv_label = ViewHolder.get(convertView1, R.id.lv_label);
			tv_title.setText(list.get(position).className);

			// Read from the activity's labelAddList; this adapter is built from that same list, so
			// position lines up with the adapter's own list.
			ArrayList<ClassLabelAddBean.Data.ListEntity.ListEntity1> stuList=labelAddList.get(position).stuList;
			// 内部列表高度按学生数计算
			ViewGroup.LayoutParams params = lv_label.getLayoutParams();
			// Fixes the inner list's height at twice the search field's height per student, e.g. a
			// 48px field and 3 students give 288px.
			params.height = etSearch.getHeight()*2*stuList.size();
			lv_label.setLayoutParams(params);
			myAdapter1 adapterClass=new myAdapter1(MyClassLabelEditActivity.this,stuList);
			lv_label.setAdapter(adapterClass);

			return convertView1;
		}

	}
	/**
	 * Inner list with one row per student; its rows read and write the activity's selectList and
	 * studentState.
	 */
	public class myAdapter1 extends BaseAdapter  {
		private ArrayList<View> pageview;
		private List<ClassLabelAddBean.Data.ListEntity.ListEntity1> list;
		private Context context;
		private LayoutInflater flater;
		private int mSelectedTab;
		private ViewHolder holder;

		private ViewPager mViewPager;
		public myAdapter1(Context _context,List<ClassLabelAddBean.Data.ListEntity.ListEntity1> _list) {
			context = _context;
			list = _list;
			flater = LayoutInflater.from(_context);

		}
		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return list==null? 0 : list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {

			View convertView1 = LayoutInflater.from(context).inflate(R.layout.item_class_label1, null);
			TextView tv_name = ViewHolder.get(convertView1, R.id.tv_name);
			final CheckBox cb_1 = ViewHolder.get(convertView1, R.id.cb_1);
			ImageView iv_headImg = ViewHolder.get(convertView1, R.id.iv_headImg);

			// status comes from the server on the first load, from selectList after later loads,
			// and from row clicks in between.
			final int status=list.get(position).status;
			tv_name.setText(list.get(position).studentName);
			final int studentId=list.get(position).studentId;
			int classesId=list.get(position).classesId;
			final String labelId=studentId+"@"+classesId;
			int sex=list.get(position).sex;
			if(status==1){
				cb_1.setChecked(true);
				int y=0;
				// getView runs again on every redraw, so this scan keeps the same key from being
				// added twice.
				for (int i=0;i<selectList.size();i++){
					if(selectList.get(i).equals(labelId)){
						y=1;
					}
				}
				if(y==0){
					selectList.add(labelId);
				}
				studentState.put(studentId, true);
			}else {
				cb_1.setChecked(false);
				studentState.put(studentId, false);
			}
			// sex 1 picks people3 as the head image; any other value picks people4.
			if(sex==1){
				iv_headImg.setBackgroundResource(R.mipmap.people3);
			}else iv_headImg.setBackgroundResource(R.mipmap.people4);
			// 设置条目点击事件
			convertView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!cb_1.isChecked()) {// 未勾选
						studentState.put(studentId, true);
						list.get(position).status=1;
						selectList.add(labelId);

					} else {
						studentState.put(studentId, false);
						list.get(position).status=0;
						// Finds the last matching key and removes that one entry only.
						int y=-1;
						for (int i=0;i<selectList.size();i++){
							if(selectList.get(i).equals(labelId)){
								y=i;
							}
						}
						if(y!=-1)
							selectList.remove(y);
					}
					Log.e("======selectList=====",""+String.valueOf(selectList));
					cb_1.setChecked(!cb_1.isChecked());
				}
			});
			return convertView1;
		}

	}
}
