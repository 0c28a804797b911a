/*
 * Edits the payment description for the release screen: it prefills any earlier text from the
 * contentText extra and returns the trimmed text with RESULT_OK. The back icon asks for
 * confirmation before closing without a result. When a camera or gallery result arrives, the image
 * is scaled so its longer side is 720 pixels and written as a JPEG file. That file's path is
 * returned in the fItm extra.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.FastDialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 发布缴费的发布缴费说明页面
 */
public class PaymentReleaseContentActivity extends BaseActivity implements View.OnClickListener {

    private Button btSure;
    private EditText etContent;
    private ImageView ivBack;
    private ImageView ivImg;
    /**
     * Null until an image result has been saved. The confirm step sends it through + "", so a
     * missing file arrives as the text "null".
     */
    private File imageFile;

    @Override
    public int inflateContentView() {
        return R.layout.activity_payment_release_content;
    }

    @Override
    public void findViews() {
        etContent = (EditText) findViewById(R.id.et_content);
        btSure = (Button) findViewById(R.id.bt_sure);
        ivBack = (ImageView) findViewById(R.id.iv_back_operate);

    }

    @Override
    public void init() {
        setTitleText("缴费说明");
        Intent intent = getIntent();
        String contentText = intent.getStringExtra("contentText");
        if (contentText != null) {
            //响应传回来的值
            etContent.setText(contentText);
        }
    }

    @Override
    public void addListeners() {
        btSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Text made only of whitespace counts as empty and keeps the screen open.
                String contentText = etContent.getText().toString().trim();
                if (contentText.equals("")) {
                    showToast("请输入缴费说明");
                    return;
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("contentText", contentText);
                mIntent.putExtra("fItm", imageFile + "");
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.iv_back_operate:
                FastDialogUtils.getInstance().createCustomDialog(PaymentReleaseContentActivity.this, "保存提示", "当前内容未保存，确定返回内容将丢失", "取消", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Files are written to this fixed directory and named tmp, then the current milliseconds, then
     * .jpeg.
     */
    public static final String IMAGE_PATH = "/sdcard/com.bm.qingyiwang/data/image/";
    public static final String IMAGE_BASE_NAME = "tmp";
    public static final String IMAGE_BASE_TYPE = ".jpeg";
    /**
     * Request codes accepted by getBitmapFromActivityResult; both are handled the same way.
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;
    public static final int PHOTO_REQUEST_GALLERY = 2;

    public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Loads the full image through MediaStore when the result has a Uri, and otherwise uses
        // the bitmap in the "data" extra. A load error, another request code or a cancelled result
        // yields null.
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data");
                    return compressBitmap(photo, 720);
                }
            } else {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {
                        return compressBitmap(bitmap, 720);
                    }
                } catch (Exception e) {
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data");
                    return compressBitmap(photo, 720);
                }
            } else {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {
                        return compressBitmap(bitmap, 720);
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scaled bitmap is saved and recycled before the base class sees the result.
        Bitmap bitmap = getBitmapFromActivityResult(requestCode, resultCode, data);
        if (bitmap != null) {
            try {
                imageFile = bitmapTofile(bitmap);
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Uses one factor for both axes, taken from the longer side, so the aspect ratio holds. For
     * example, 1440x1080 is wider than tall, so the factor is 720/1440 = 0.5 and the result is
     * 720x540. Smaller images are scaled up because the factor then exceeds 1.
     */
    public Bitmap compressBitmap(Bitmap bitmap, int maxLenght) {
        Bitmap NewBitmap = null;
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();

        float scaleWidth = 0;
        float scaleHeight = 0;
        //保持宽高比
        if (mWidth <= mHeight) {
            scaleWidth = ((float) maxLenght / mWidth);
            scaleHeight = ((float) maxLenght / mHeight);
            scaleWidth = scaleHeight;
        } else {
            scaleWidth = ((float) maxLenght / mWidth);
            scaleHeight = ((float) maxLenght / mHeight);
            scaleHeight = scaleWidth;
        }

        matrix.postScale(scaleWidth, scaleHeight);
        NewBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
        return NewBitmap;
    }

    public File bitmapTofile(Bitmap bmp) throws IOException {
        String filename = IMAGE_BASE_NAME + System.currentTimeMillis() + IMAGE_BASE_TYPE;
        File file = new File(IMAGE_PATH + filename);
        // Creates the directory tree if needed before making the empty file.
        if (!file.exists()) {
            File file_path = new File(IMAGE_PATH);
            if (!file_path.exists()) {
                file_path.mkdirs();
            }
            file.createNewFile();
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(IMAGE_PATH + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Writes the JPEG at quality 100. On success the bitmap is recycled and the file is
        // returned; otherwise null is returned.
        boolean isok = bmp.compress(format, quality, stream);
        if (isok) {
            bmp.recycle();
        } else {
            file = null;
        }
        return file;
    }
}
