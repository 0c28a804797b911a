/*
 * Lets a teacher view and edit their profile: name, sex, teaching years, a short introduction, a
 * month picked on a date wheel, and an avatar. init loads the saved login token and calls
 * getMessage, which fills the screen from the server. Each row opens a dialog or popup and sends
 * one field with that token. Sex and teaching years go through the base-class httpPost with key 0,
 * the avatar goes through a form upload with key 2, and name and introduction are posted directly
 * with the xUtils HTTP client. Every successful edit calls getMessage again, so the views always
 * show what the server returns rather than what was typed.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.dialog.ChangeNameDialog;
import com.bm.dingdongteacher.dialog.ChangeSexDialog;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.views.wheelpicker.core.AbstractWheelPicker;
import com.bm.dingdongteacher.views.wheelpicker.widget.curved.WheelDatePicker;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Rows are wired to this activity in addListeners, and onClick dispatches on the row's view id.
 * Server replies for keys 0, 1 and 2 come back through onHttpOk.
 */
public class ChangeMessageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutTeacherYear, layoutMine, layoutName;
    private RelativeLayout layoutHead, layoutSex, changeMessageBir;
    private ImageView imageViewHead;
    private TextView tvSex, tvYear, tvMine, tvName, tvTime;
    /**
     * Holds the "user_info" preferences. Every request reads "UserToken" from it and sends an
     * empty string when no token is saved, so it must be set in init before the first request.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Last value reported by the date wheel. It is written by the wheel listener and shortened to
     * its part before the last dash when OK is pressed.
     */
    private String chooseDate;

    @Override
    public int inflateContentView() {
        return R.layout.activity_change_message;
    }

    @Override
    public void findViews() {
        tvSex = (TextView) findViewById(R.id.change_message_tv_sex);
        tvYear = (TextView) findViewById(R.id.change_message_tv_year);
        tvMine = (TextView) findViewById(R.id.change_message_tv_mine);
        tvName = (TextView) findViewById(R.id.change_message_tv_name);
        layoutTeacherYear = (RelativeLayout) findViewById(R.id.change_message_tearch_year);
        layoutMine = (RelativeLayout) findViewById(R.id.change_message_mine);
        imageViewHead = (ImageView) findViewById(R.id.change_message_head_img);
        layoutHead = (RelativeLayout) findViewById(R.id.change_message_head);
        layoutName = (RelativeLayout) findViewById(R.id.change_message_name);
        layoutSex = (RelativeLayout) findViewById(R.id.change_message_sex);
        changeMessageBir = (RelativeLayout) findViewById(R.id.change_message_bir);
        tvTime = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void init() {
        setTitleText("编辑信息");
        // The preferences must be opened before getMessage runs, because getMessage reads the
        // token from them.
        sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        getMessage();
    }

    @Override
    public void addListeners() {
        layoutTeacherYear.setOnClickListener(this);
        layoutMine.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutHead.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        changeMessageBir.setOnClickListener(this);
    }

    /**
     * Each case builds a fresh dialog or popup, so the isShowing checks below are always false on
     * a new instance and the dialog is always shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_message_head:
                // The first listener starts the camera and the second opens the gallery; both
                // results arrive in onActivityResult under their request codes.
                FastDialogUtils.getInstance().initHeadPopupWindow(this, imageViewHead, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                break;
            case R.id.change_message_name:
                final ChangeNameDialog dialog = new ChangeNameDialog(this, R.style.custom_dialog_style);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                dialog.confirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nickname = dialog.getmEditText().getText().toString().trim();
                        // An empty trimmed name shows "请输入姓名", a one-character name shows
                        // "姓名长度过短", and two or more characters are sent and close the dialog. For
                        // example, " A " trims to "A" and is rejected as too short.
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入姓名");
                        } else if (nickname.length() <= 1) {
                            showToast("姓名长度过短");
                        } else {
                            sendChangeNameMessage(nickname);
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.change_message_sex:
                final ChangeSexDialog dialogSex = new ChangeSexDialog(this, R.style.custom_dialog_style);
                if (!dialogSex.isShowing()) {
                    // Gravity is applied to the dialog window before show so the sex chooser
                    // appears at the bottom of the screen.
                    Window dialogWindow = dialogSex.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogSex.show();
                }
                dialogSex.oneOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 makes changeMessage send only the "sex" field. The code value is
                        // "1" for the first choice and "2" for the second.
                        changeMessage(1, "", "1", "", ""); //1男，2女
                        dialogSex.dismiss();
                    }
                });
                dialogSex.twoOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMessage(1, "", "2", "", "");
                        dialogSex.dismiss();
                    }
                });
                break;
            case R.id.change_message_bir:
                getDataPick(v);
                break;
            case R.id.change_message_tearch_year:
                // The name dialog is reused for teaching years by replacing its title, hint, input
                // type and length filter after it is shown.
                final ChangeNameDialog dialogYeay = new ChangeNameDialog(this, R.style.custom_dialog_style);
                if (!dialogYeay.isShowing()) {
                    dialogYeay.show();
                }
                TextView textViewTitle = (TextView) dialogYeay.findViewById(R.id.change_name_dialog_dialog_title_tv);
                TextView textViewTs = (TextView) dialogYeay.findViewById(R.id.change_name_dialog_dialog_title_tv_ts);
                EditText editTextContent = (EditText) dialogYeay.findViewById(R.id.change_name_dialog_nickname);
                textViewTitle.setText("教龄");
                textViewTs.setText("单位（年）");
                editTextContent.setHint("请输入教龄");
                editTextContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A numeric keyboard plus a two-character length filter keeps the entered teaching
                // years to at most two characters, so typed digits give 0 to 99.
                editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                dialogYeay.confirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nickname = dialogYeay.getmEditText().getText().toString().trim();
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入教龄");
                        } else {
                            // Type 2 puts the trimmed text into "schoolAge", and the reply is
                            // handled by key 0 in onHttpOk.
                            changeMessage(2, "", "", nickname, "");
                            dialogYeay.dismiss();
                        }
                    }
                });
                break;
            case R.id.change_message_mine:
                final ChangeNameDialog dialogMine = new ChangeNameDialog(this, R.style.custom_dialog_style);
                if (!dialogMine.isShowing()) {
                    dialogMine.show();
                }
                TextView mtextViewTitle = (TextView) dialogMine.findViewById(R.id.change_name_dialog_dialog_title_tv);
                TextView mtextViewTs = (TextView) dialogMine.findViewById(R.id.change_name_dialog_dialog_title_tv_ts);
                EditText meditTextContent = (EditText) dialogMine.findViewById(R.id.change_name_dialog_nickname);
                mtextViewTitle.setText("个人简介");
                mtextViewTs.setText("最长20字");
                meditTextContent.setHint("请输入简介");
                // The hint says at most 20 characters, and this filter enforces it on input; the
                // trimmed text is then posted as "teacherInfo".
                meditTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                dialogMine.confirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nickname = dialogMine.getmEditText().getText().toString().trim();
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入简介");
                        } else {
                            sendChangePersonMessage(nickname);
                            dialogMine.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 获取日历选择
     *
     * @param parent
     */
    private void getDataPick(View parent) {
        // Builds a month-level date wheel in a bottom popup, dims the activity while it is open,
        // and writes the chosen value into tvTime on OK without sending it to the server.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wheel_date_picker1, null);
        final WheelDatePicker wheelDatePicker = (WheelDatePicker) view.findViewById(R.id.wheelDatePicker);
        // The day column is hidden, so the wheel is used to choose a year and month only.
        wheelDatePicker.setDayInvisable();
        wheelDatePicker.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // chooseDate only changes when the wheel reports a selection, so OK uses the last
                // reported value.
                chooseDate = data;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
        setParams(wheelDatePicker);
        //设置弹窗
        final PopupWindow mHeadPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeadPopupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it, which in turn triggers the dismiss listener that restores the alpha.
        mHeadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopupWindow.setOutsideTouchable(true);
        if (!mHeadPopupWindow.isShowing()) {
            mHeadPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The activity window is dimmed to half alpha while the popup is showing. The dismiss
            // listener set below brings it back to 1, whether the popup closes through cancel, OK
            // or an outside tap.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        } else {
            mHeadPopupWindow.dismiss();
        }
        mHeadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopupWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the text after the last dash, so a value of the form "a-b-c" becomes
                // "a-b". The shortened value is also kept in chooseDate, so pressing OK again
                // shortens it once more.
                chooseDate = chooseDate.substring(0, chooseDate.lastIndexOf("-"));
                tvTime.setText(chooseDate);
                mHeadPopupWindow.dismiss();
            }
        });
    }

    /**
     * Styles the wheel from color and dimension resources, shows five rows, and starts it on
     * today's date.
     */
    private void setParams(WheelDatePicker wheelDatePicker) {
        wheelDatePicker.setItemCount(5);
        wheelDatePicker.setPadding(20, 10, 20, 10);
        wheelDatePicker.setBackgroundColor(getResources().getColor(
                R.color.light_grey));
        wheelDatePicker.setTextColor(getResources().getColor(
                R.color.general_text_color));
        wheelDatePicker.setCurrentTextColor(getResources().getColor(
                R.color.black));
        wheelDatePicker.setLabelColor(getResources().getColor(R.color.black));
        wheelDatePicker.setLabelTextSize(getResources().getDimensionPixelSize(
                R.dimen.LabelSizeLarge));
        wheelDatePicker.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.TextSizeLarge));
        wheelDatePicker.setItemSpace(getResources().getDimensionPixelSize(
                R.dimen.ItemSpaceLarge));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to pass a month in the range 1 to 12.
        wheelDatePicker.setCurrentDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }


    public static final String IMAGE_BASE_NAME = "tmp";
    public static final String IMAGE_BASE_TYPE = ".jpeg";
    /**
     * Avatar files are written to a folder under the external storage root, and bitmapTofile
     * creates that folder on first use.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/com.bm.qingyiwang/data/image/";

//    1拍照；2图库
    public static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * Request codes passed to startActivityForResult; getBitmapFromActivityResult only recognizes
     * these two values.
     */
    public static final int PHOTO_REQUEST_GALLERY = 2;

    /**
     * Both request codes are handled the same way. If the result carries a content Uri, the full
     * image is loaded from it; otherwise the bitmap in the "data" extra is used. In both cases the
     * image is scaled so its longer side is 720. Any other request code, a non-OK result, a null
     * intent or a loading exception returns null.
     */
    public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // With no Uri in the result, the camera result carries a bitmap in the
                            // "data" extra instead.
                            Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                            return compressBitmap(photo, 720);
                        }
                    } else {
                        try {
                            // This load can throw for a missing or unreadable Uri. The empty catch
                            // turns that case into the null return at the end.
                            Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (image != null) {
                                return compressBitmap(image, 720);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                            return compressBitmap(photo, 720);
                        }
                    } else {
                        try {
                            Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (image != null) {
                                return compressBitmap(image, 720);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        // Null tells onActivityResult that there is nothing to upload.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that produce no bitmap are ignored here but still passed on to the base class
        // below.
        Bitmap bitmap = getBitmapFromActivityResult(requestCode, resultCode, data);
        if (bitmap != null) {
            try {
                File fItm = bitmapTofile(bitmap);
                // The scaled bitmap is released once it has been written to a file, before the
                // upload starts.
                bitmap.recycle();
                uploadAvatar(fItm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The base class still receives every result, including the camera and gallery ones
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scales the bitmap by one factor so that its longer side equals maxSize, keeping the aspect
     * ratio; smaller images are enlarged as well. For example, 1080x1920 with maxSize 720 gives a
     * factor of 0.375 and a 405x720 result, while 360x480 gives a factor of 1.5 and 540x720.
     */
    public Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        float scaleHeight = 1;
        float scaleWidth = 1;
        Matrix matrix = new Matrix();
        // 按长边缩放，保持宽高比
        if (mWidth <= mHeight) {
            // Square images take this branch as well, so a 1000x1000 image becomes 720x720.
            scaleHeight = (float) maxSize / mHeight;
            scaleWidth = scaleHeight;
        } else {
            scaleWidth = (float) maxSize / mWidth;
            scaleHeight = scaleWidth;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        // Builds a new filtered bitmap from the whole source. The source bitmap is left as it is
        // for the caller.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
        return newBitmap;
    }

    public File bitmapTofile(Bitmap bmp) throws IOException {
        //生成临时文件名
        String filename = IMAGE_BASE_NAME + System.currentTimeMillis() + IMAGE_BASE_TYPE;
        // The file name is "tmp" plus the current milliseconds plus ".jpeg", so each upload writes
        // a new file instead of overwriting the previous one.
        File file = new File(IMAGE_PATH + filename);
        if (!file.exists()) {
            File fileDir = new File(IMAGE_PATH);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The parent directories are created before the file, because createNewFile throws if
            // its folder is missing.
            file.createNewFile();
        }
        boolean result;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(IMAGE_PATH + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Writes the image as JPEG at quality 100. The stream is closed afterwards only if it was
        // opened.
        result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        if (stream != null) {
            stream.close();
        }
        // On success the bitmap is recycled here and the file is returned. If compress reports
        // failure, null is returned instead of the file.
        if (result) bmp.recycle();
        else file = null;//不成功时返回null
        return file;

    }

    /**
     * Posts only the new "teacherName" with the token, straight to the server rather than through
     * httpPost, and reloads the profile on success. Otherwise it shows the server's "msg", or "-"
     * when that is empty.
     */
    private <T> void sendChangeNameMessage(String name) {
        mDialogHelper.startProgressDialog();
        // This is the same edit endpoint that changeMessage reaches through httpPost, but here the
        // full URL is given.
        RequestParams params = new RequestParams("https://service.example/dingdong-app//teacher/editTeacherInfoByToken");
        params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
        params.addBodyParameter("teacherName", name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                // A successful edit reloads the whole profile, so the name shown comes from the
                // server reply.
                if (JsonUtil.isSuccess(result)) {
                    getMessage();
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
                // onFinished stops the progress dialog again after success, error or cancel, so it
                // closes on every outcome.
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Same flow as sendChangeNameMessage, but the text is posted as "teacherInfo" for the
     * introduction.
     */
    private <T> void sendChangePersonMessage(String context) {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//teacher/editTeacherInfoByToken");
        params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
        params.addBodyParameter("teacherInfo", context);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    getMessage();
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
        });
    }

    /**
     * Sends the token plus one field chosen by type: 0 name, 1 sex, 2 schoolAge, 3 teacherInfo.
     * Any other type sends only the token. Because the request uses key 0, the reply is handled in
     * onHttpOk case 0.
     */
    private void changeMessage(int type, String name, String sex, String teacherYear, String context) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", sharedPreferences.getString("UserToken", ""));
        if (type == 0) {
            params.put("teacherName", name);
        } else if (type == 1) {
            params.put("sex", sex);
        } else if (type == 2) {
            params.put("schoolAge", teacherYear);
        } else if (type == 3) {
            params.put("teacherInfo", context);
        }
        // The third argument is the key that onHttpOk switches on; 0 here means "edit done,
        // reload".
        httpPost("/teacher/editTeacherInfoByToken", params, 0, false);
    }

    /**
     * Requests the current profile with key 1; onHttpOk case 1 fills every field on screen and
     * updates the RongIM user info.
     */
    private void getMessage() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", sharedPreferences.getString("UserToken", ""));
        httpPost("/teacher/getTeacherInfoByToken", params, 1, false);
    }

    @Override
    public void onHttpOk(ResponseEntity entity) {
        // Keys are matched to their requests: 0 comes from changeMessage, 1 from getMessage, and 2
        // from uploadAvatar. Cases 0 and 2 both reload the profile on success.
        switch (entity.getKey()) {
            case 0:
                String json = entity.getContentAsString();
                if (JsonUtil.isSuccess(json)) {
                    getMessage();
                } else {
                    String msg = JsonUtil.GetStringByLevel(json, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
                break;
            case 1:
                String mjson = entity.getContentAsString();
                if (JsonUtil.isSuccess(mjson)) {
                    // Every field is read from the "data" then "object" path of the reply.
                    tvName.setText(JsonUtil.GetStringByLevel(mjson, "data", "object", "teacherName"));
                    // Sex code "0" shows the prompt "请选择", "1" shows 男, and a code ending in "2"
                    // shows 女; any other code leaves the previous text.
                    if (JsonUtil.GetStringByLevel(mjson, "data", "object", "sex").equals("0")) {
                        tvSex.setText("请选择");
                    } else if (JsonUtil.GetStringByLevel(mjson, "data", "object", "sex").equals("1")) {
                        tvSex.setText("男");
                    } else if (JsonUtil.GetStringByLevel(mjson, "data", "object", "sex").endsWith("2")) {
                        tvSex.setText("女");
                    }
                    // The avatar is loaded only when "headImg" is non-empty. Picasso resizes it to
                    // 480x480, center-crops it and draws it as an oval.
                    if (!TextUtils.isEmpty(JsonUtil.GetStringByLevel(mjson, "data", "object", "headImg"))) {
                        Picasso.with(ChangeMessageActivity.this).load(JsonUtil.GetStringByLevel(mjson, "data", "object", "headImg")).resize(480, 480).centerCrop()
                                .transform(new RoundedTransformationBuilder()
                                        .oval(true)
                                        .build())
                                .into(imageViewHead);
                    }
                    // The teaching years are shown with the "年" unit appended.
                    tvYear.setText(JsonUtil.GetStringByLevel(mjson, "data", "object", "schoolAge") + "年");
                    tvMine.setText(JsonUtil.GetStringByLevel(mjson, "data", "object", "teacherInfo"));
                    // When the app holds a RongIM id, both the current user info and its cache are
                    // replaced with the name prefixed by "老师-" and the avatar URI, so chats show
                    // the updated profile.
                    if (!TextUtils.isEmpty(App.getInstance().rongId)) {
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(App.getInstance().rongId, "老师-" + JsonUtil.GetStringByLevel(mjson, "data", "object", "teacherName"),
                                Uri.parse(JsonUtil.GetStringByLevel(mjson, "data", "object", "headImg"))));
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(App.getInstance().rongId, "老师-" + JsonUtil.GetStringByLevel(mjson, "data", "object", "teacherName"),
                                Uri.parse(JsonUtil.GetStringByLevel(mjson, "data", "object", "headImg"))));
                    }
                } else {
                    String msg = JsonUtil.GetStringByLevel(mjson, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
                break;
            case 2:
                String ajson = entity.getContentAsString();
                if (JsonUtil.isSuccess(ajson)) {
                    getMessage();
                } else {
                    String msg = JsonUtil.GetStringByLevel(ajson, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
                break;
        }
    }

    /**
     * Sends the image file as the multipart field "file" together with the token. The reply comes
     * back to this activity's onHttpOk.
     */
    private void uploadAvatar(File file) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        LinkedHashMap<String, File> files = new LinkedHashMap<>();
        files.put("file", file);
        params.put("token", sharedPreferences.getString("UserToken", ""));
        InternetConfig config = new InternetConfig();
        // Key 2 routes the upload reply to the case in onHttpOk that reloads the profile on
        // success.
        config.setKey(2);
        // This activity is passed as the response handler, so the reply reaches its onHttpOk.
        FastHttpHander.ajaxForm("https://service.example/dingdong-app//teacher/uploadImg", params, files, config, this);
    }
}
