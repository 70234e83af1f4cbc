/*
 * Collects a feedback form (a type picked from a fixed list, a contact phone number, free text and
 * an optional photo) and submits it through a presenter. initViews creates the result callback and
 * presenter, then binds the views; initData wires the click and text listeners. A photo comes from
 * the camera or the gallery via startActivityForResult. onActivityResult turns the result into a
 * file path, and loadPhoto decodes, compresses and shows it, then keeps it as Base64 for the
 * submit request. The camera target file and URI are saved across activity recreation, and the
 * callback closes the screen after a successful submit.
 */
package com.jalberen.jft.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.presenter2.FeedbackPresenter;
import com.jalberen.jft.presenter.FeedbackCenterPresenter;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.DialogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 类的描述：新增反馈界面
 */
public class AddFeedBackActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView titleView;
    private TextView typeView;
    private TextView contactView;
    private RelativeLayout contentLayout;
    private EditText contentEdit;
    private TextView contentTipView;
    private TextView contentCountView;
    private LinearLayout photoLayout;

    private TextView submitButton;

    /**
     * File the camera app writes into; on Android N and above, onActivityResult reads the photo
     * path from this field.
     */
    private File photoFile;
    /**
     * URI handed to the camera as EXTRA_OUTPUT; below Android N its string form is turned into the
     * photo path.
     */
    private Uri photoUri;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_PICK = 2;
    /**
     * Labels shown by the type selector; the picked label is written into typeView, and that text
     * is later submitted as the title.
     */
    private List<String> feedbackTypes = Arrays.asList("装机问题", "账务问题", "交易失败", "其他问题");
    //提交参数
    private String feedbackType;
    private String contact;
    private String content;


    private FeedbackCenterPresenter feedBackService;
    private FeedBackCallback callback;

    /**
     * Captured from the photo view on the first photo pick and reapplied after its background is
     * replaced with the chosen picture.
     */
    private RelativeLayout.LayoutParams photoLayoutParams;
    private Bitmap photoBitmap;
    private byte[] photoBytes;
    /**
     * Stays null until loadPhoto succeeds, so a submit without a photo passes null to setPhotoImg.
     */
    private String photoBase64;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_feed_back;
    }

    @Override
    protected void initViews() {
        // The callback must exist before the presenter is built, because the presenter receives it
        // in its constructor.
        callback = new FeedBackCallback();
        photoLayoutParams = null;
        photoBitmap = null;
        photoBase64 = null;
        feedBackService = new FeedbackPresenter(context, callback);
        initView();
    }

    private void initView() {
        backButton = findViewById(R.id.image_back);
        titleView = findViewById(R.id.text_title);
        titleView.setText("我的反馈");
        typeView = findViewById(R.id.tv_feedback_type);
        contactView = findViewById(R.id.et_contack_no);
        contentLayout = findViewById(R.id.layout_feedback_content);
        contentEdit = findViewById(R.id.et_feedback_content);
        contentTipView = findViewById(R.id.tv_feedback_content_tip);
        contentCountView = findViewById(R.id.tv_feedback_content_count);
        photoLayout = findViewById(R.id.ll_bankcard_takephoto);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {

        backButton.setOnClickListener(this);
        typeView.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        // Shows the hint overlay while the text is empty; otherwise hides it and shows the length
        // against 300, e.g. 12 characters gives "12/300".
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    contentTipView.setVisibility(View.VISIBLE);
                } else {
                    contentTipView.setVisibility(View.GONE);
                    String length = s.toString().length() + "/300";
                    contentCountView.setText(length);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back://返回键
                finish();
                break;

            case R.id.tv_feedback_type://反馈类型
                // The dialog reports the chosen row index, which maps straight into feedbackTypes,
                // e.g. index 2 puts the third label into typeView.
                showSelectDialog((parent, item, index, id) -> {
                    typeView.setText(feedbackTypes.get(index));
                }, feedbackTypes);
                break;

            case R.id.layout_feedback_content://反馈内容
                // Tapping the content area hides the hint, makes the edit focusable, puts the
                // cursor after the last character and toggles the soft keyboard.
                contentTipView.setVisibility(View.GONE);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                contentEdit.setSelection(contentEdit.getText().toString().length());
                InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            case R.id.ll_bankcard_takephoto://拍照
                // Index 0 opens the camera and index 1 the gallery; the clicked view's layout
                // params are kept once so the preview can reapply them, and the cast assumes its
                // parent is a RelativeLayout.
                showSelectDialog((parent, item, index, id) -> {
                    switch (index) {
                        case 0:
                            if (photoLayoutParams == null) {
                                photoLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            }
                            openCamera();
                            break;
                        case 1:
                            if (photoLayoutParams == null) {
                                photoLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            }
                            openGallery();
                            break;
                    }
                }, Arrays.asList("拍照", "相册"));
                break;


            case R.id.btn_submit://提交
                // validateInput also fills feedbackType, contact and content; the token, merchant
                // id and login name are read from SpManager in decrypted form, or as empty
                // strings.
                if (validateInput()) {
                    RequestModel.AddFeedBack m = new RequestModel.AddFeedBack();
                    m.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
                    m.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
                    m.setTitle(feedbackType);
                    m.setContract(contact);
                    m.setBackContext(content);
                    m.setPhotoImg(photoBase64);
                    m.setPhoneNo(SpManager.getDecryptedStringOrEmpty("LOGIN_NAME"));
                    feedBackService.submitFeedback(m);
                }
                break;
        }
    }

    /**
     * The file name carries a timestamp under jft/images, and any existing file of that name is
     * deleted so the camera writes a fresh one; if getStorageFile returns null, no camera is
     * started.
     */
    private void openCamera() {
        //创建file对象，用于存储拍照后的照片
        photoFile = BitmapUtils.getStorageFile("output_image" + DateUtils.formatDate(new Date(), DateUtils.COMPACT_DATETIME_PATTERN) + ".png",
                "jft/images");
        if (photoFile != null) {
            if (photoFile.exists()) {
                photoFile.delete();
            }
            //7.0及以上通过FileProvider生成uri，以下直接使用fromFile
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile cannot build the URI.
                photoUri = FileProvider.getUriForFile(context,
                        "com.jalberen.jft.fileprovider", photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Grants the camera app access to the content URI it has to write into.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void openGallery() {
        // The picked item's URI comes back in onActivityResult and is resolved to a path there.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * Checks run in order (type, then mobile number, then content); the first failure shows a
     * confirm dialog and returns false.
     */
    private boolean validateInput() {
        feedbackType = typeView.getText().toString();
        contact = contactView.getText().toString();
        content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(feedbackType)) {
            DialogUtils.showConfirmDialog(context, "请选择反馈类型", null);
            return false;
        }
        if (!CommonUtils.isMobileNumber(contact)) {
            DialogUtils.showConfirmDialog(context, getString(R.string.input_phone_no_error), null);
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            DialogUtils.showConfirmDialog(context, "请填写反馈内容", null);
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app may cause this activity to be destroyed, so the target file and URI are
        // stored for onActivityResult to use after recreation.
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String file = savedInstanceState.getString("photoFile");
        if (file != null) {
            photoFile = new File(file);
        }
        photoUri = savedInstanceState.getParcelable("photoUri");
        // Layout params captured in onClick are lost when the activity is recreated, so they are
        // taken again from the photo view.
        photoLayoutParams = (RelativeLayout.LayoutParams) photoLayout.getLayoutParams();
    }

    /**
     * 返回数据处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_IMAGE_CAPTURE == requestCode && resultCode == RESULT_OK) {
            //拍摄上传
            String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    normalizePath(photoFile.toString()) : normalizePath(photoUri.toString());
            loadPhoto(path);
        } else if (REQUEST_IMAGE_PICK == requestCode && resultCode == RESULT_OK) {
            //相册选择
            if (resultCode == RESULT_OK) {
                // KitKat and above may return document URIs that need their own resolution; older
                // versions query the URI directly.
                String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        getPathFromDocument(data) : getPathFromIntent(data);
                loadPhoto(path);
            }
        }
    }

    /**
     * Decodes a thumbnail, compresses it, shows it as the photo view's background (setBackground
     * needs API 16), then stores JPEG bytes as single-line Base64; on any exception photoBase64
     * keeps its previous value.
     */
    private void loadPhoto(String path) {

        try {
            Bitmap bitmap = BitmapUtils.decodeThumbnail(path);
            bitmap = BitmapUtils.compressBitmapToLimit(bitmap);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                photoLayout.setBackground(new BitmapDrawable(bitmap));
                photoLayout.setLayoutParams(photoLayoutParams);
            }
            byte[] bytes = BitmapUtils.bitmapToJpegBytes(bitmap);
            photoBase64 = new String(Base64.encode(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug("base64", "文件转base64异常");
        }


    }

    /**
     * 去掉路径中的 file:// 前缀
     */
    private String normalizePath(String filePath) {
        // Every occurrence of the prefix is removed; a null or empty path is returned unchanged.
        if (!TextUtils.isEmpty(filePath) && filePath.contains("file://")) {
            filePath = filePath.replace("file://", "");
        }
        Log.i("filePath", filePath);
        return filePath;
    }

    /**
     * 适配 KitKat 及以上版本获取图片的路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromDocument(Intent data) {
        // Resolves the picked URI to a file path; a URI type not covered below leaves the path
        // null, which showPhoto reports with a toast.
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {// DocumentProvider
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {// MediaProvider
                // Media document ids have the form type:number, e.g. "image:42" gives the
                // selection "_id=42" against external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {// DownloadsProvider
                // The downloads document id is used as a numeric row id. If it holds anything
                // else, the picked URI is queried directly.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    path = getDataColumn(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // Shows the preview here; the returned path is then loaded again by loadPhoto for the
        // upload.
        showPhoto(path);
        return path;
    }

    /**
     * 适配4.4以下版本获取图片的路径
     */
    private String getPathFromIntent(Intent data) {
        // Before KitKat the gallery returns a content or media URI whose data column holds the
        // path.
        String path = getDataColumn(data.getData(), null);
        showPhoto(path);
        return path;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param uri       The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private String getDataColumn(Uri uri, String selection) {
        // Reads only the first row; if the data column is absent, getColumnIndex returns -1 and
        // the result stays null.
        String path = null;
        Cursor cursor = getContentResolver().query(uri,
                null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the full-size file for an immediate preview; a null path means resolution failed,
     * and a toast is shown instead.
     */
    private void showPhoto(String path) {
        if (path != null) {
            Bitmap bit = BitmapFactory.decodeFile(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                photoLayout.setBackground(new BitmapDrawable(bit));
                photoLayout.setLayoutParams(photoLayoutParams);
            }
        } else {
            ToastUtils.showToast(context, "选择图片失败");
        }
    }


    /**
     * Receives the presenter's submit result: on success it shows a toast and closes the screen,
     * and on failure it shows the presenter's message.
     */
    private class FeedBackCallback implements DataCallback<ResponseModel.AddFeedBack> {

        @Override
        public void onSuccess(ResponseModel.AddFeedBack model) {
            ToastUtils.showToast(context, "反馈成功");
            finish();
        }

        @Override
        public void onFailure(String msg) {
            ToastUtils.showToast(context, msg);
        }
    }

}
