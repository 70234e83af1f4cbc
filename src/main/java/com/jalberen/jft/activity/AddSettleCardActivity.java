/*
 * Collects the details of a settlement bank card (card number, bank, province and city, branch,
 * and a card photo) and passes them as a RequestModel.BankCardAdd bundle to
 * BankCardAddConfirmActivity. initViews loads the province, city and bank lists, reusing copies
 * cached as WalletApplication attributes and calling the presenters only when a cache entry is
 * missing. The two inner callback classes fill those lists and write the caches back. Picker
 * windows report through onClick and onProvinceSelected, which copy the chosen codes and names
 * into fields. Branches can be queried only after a city and a bank are chosen, and submit
 * proceeds only when validateInput finds every field filled.
 */
package com.jalberen.jft.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.AddressPresenter;
import com.jalberen.jft.presenter.BankSearchPresenter;
import com.jalberen.jft.presenter2.BankListPresenter;
import com.jalberen.jft.presenter2.CityPresenter;
import com.jalberen.jft.model.NameCodePair;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.ActivityStack;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.BitmapUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.DateUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.FileUtils;
import com.jalberen.jft.utils.LuhnUtils;
import com.jalberen.jft.feature.BankCardRecognizer;
import com.jalberen.jft.widget.dialog.SelectDialog;
import com.jalberen.jft.widget.datapicker.BankPickerWindow;
import com.jalberen.jft.widget.datapicker.CityPicker;
import com.jalberen.jft.widget.datapicker.CityPickerWindow;
import com.jalberen.jft.widget.edittext.BankCardEditText;
import com.torrofen.devicelibrary.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is the click listener for its own views and for the picker windows' finish buttons,
 * and the city picker's selection listener, so every picker result comes back through onClick or
 * onProvinceSelected.
 */
public class AddSettleCardActivity extends BaseActivity implements View.OnClickListener,
    CityPicker.OnSelectingListener {


  private ImageView imageBack;
  private TextView tvAccountName;
  private BankCardEditText etBankCardNo;

  private ImageView imageAddCard, imageBankCard;
  private TextView tvBankName, tvBankProvince, tvBankBranch;
  private TextView btnSubmit;
  private AlertDialog.Builder alertBuilder;

  private BankPickerWindow bankPicker;
  private BankPickerWindow branchPicker;
  private CityPickerWindow cityPicker;

  private BankSearchPresenter bankPresenter;
  /**
   * Receives bank and branch list replies; as an inner class it writes straight into bankList and
   * subBankList and opens the branch picker.
   */
  private BankListCallback bankListCallback = new BankListCallback();

  private AddressPresenter cityPresenter;
  /**
   * Receives province and city replies; whether a reply is read as provinces or cities depends on
   * selectedProvinceCode at the time it arrives.
   */
  private CityListCallback cityListCallback = new CityListCallback();
  private LinearLayout llBankCardTakePhoto;
  /**
   * Holds the first item of the province reply; once it is set, later items in that loop no longer
   * start a city query.
   */
  private ResponseModel.CityInfo cityInfo;

  // 省份代码
  private String selectedProvinceCode = "";

  /**
   * Both lists feed the city picker; cityList is replaced by cached or freshly built lists rather
   * than edited in place.
   */
  private List<NameCodePair> provinceList = new ArrayList<>();
  private List<NameCodePair> cityList = new ArrayList<>();

  private List<NameCodePair> bankList = new ArrayList<>();
  private List<NameCodePair> subBankList = new ArrayList<>();
  /**
   * Stays true until the user picks a province; while true, city replies only refresh the cache
   * and leave the picker alone.
   */
  private boolean provinceNotPicked = true;
  /**
   * The bank picker and the branch picker share the R.id.bank_finish button, so this flag tells
   * onClick which picker was closed. The bank label click sets it false and the branch label click
   * sets it true.
   */
  private boolean isBranchPicking = false;

  private TextView tvTitle;

  private ResponseModel.AuthStatus authStatus;

  /**
   * Empty string means nothing is chosen yet; validateInput and the branch query both check these
   * for emptiness.
   */
  private String bankName = "";
  private String bankCode = "";

  private String subBankCode = "";
  private String subBankName = "";

  private String provinceCode = "";
  private String provinceName = "";
  private String cityCode = "";
  private String cityName = "";

  /**
   * Set by validateInput from the edit text with spaces removed, then compared with ocrCardNo at
   * submit.
   */
  private String cardNo;
  private boolean setDefault = false;

  /**
   * Request codes that tell onActivityResult whether a result came from the plain camera intent or
   * from the OCR camera screen.
   */
  private static final int REQUEST_IMAGE_CAPTURE = 1;
  private static final int REQUEST_OCR_CAPTURE = 111;
  private SelectDialog photoChoiceDialog;
  private File photoFile;
  private Uri photoUri;
  /**
   * Becomes true only in initOcrSdk's success callback; checkOcrReady reads it before the camera
   * may open.
   */
  private boolean ocrReady = false;
  /**
   * Empty until a photo is encoded; either capture path writes it and validateInput rejects submit
   * while it is empty.
   */
  private String bankCardImageBase64 = "";
  private RelativeLayout.LayoutParams imageLayoutParams = null;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_settle_card;
  }

  @Override
  protected void initViews() {
    // Starts the OCR token request first, so it can finish while the lists load.
    initOcrSdk();

    // Without an auth status no list is loaded and a login dialog is shown instead.
    authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
    if (authStatus != null) {
      if (WalletApplication.getInstance().getAttribute("bankCardNumEmpty") != null) {
        // The attribute holds a Boolean that is unboxed into setDefault and later sent with the
        // card.
        setDefault = (Boolean) WalletApplication.getInstance().getAttribute("bankCardNumEmpty");
      }
      cityPresenter = new CityPresenter(context, cityListCallback);
      // With selectedProvinceCode still empty this call fetches the province list, and the reply
      // is read as provinces.
      if (WalletApplication.getInstance().getAttribute("Province_List") == null) {
        cityPresenter.loadProvinces(selectedProvinceCode);
      } else {
        provinceList = WalletApplication.getInstance().getAttribute("Province_List");
        // Cached path: the first province becomes the selected one, and its cities are looked up
        // under that province's code.
        selectedProvinceCode = provinceList.get(0).getCode();
        cityList = WalletApplication.getInstance().getAttribute(selectedProvinceCode);
        if (cityList == null) {
          cityList = new ArrayList<>();
          // Cities for the first province are not cached, so they are fetched; the code is
          // non-empty now, so the reply is read as cities.
          cityPresenter.loadProvinces(selectedProvinceCode);
        }
      }

      // 加载可用银行列表
      bankPresenter = new BankListPresenter(context, bankListCallback);
      if (WalletApplication.getInstance().getAttribute("SETTLE_BANK_LIST") == null){
        // All-null arguments request the full bank list; the reply is cached under
        // "SETTLE_BANK_LIST" for later visits.
        bankPresenter.queryBankList(null, null, null, false);
      } else {
        bankList = WalletApplication.getInstance().getAttribute("SETTLE_BANK_LIST");
      }

    } else {
      showLoginDialog();
    }
    // Views are looked up here so initData can attach the click listeners to them.
    findViews();
  }

  private void findViews() {
    imageBack = findViewById(R.id.image_back);
    tvTitle = findViewById(R.id.text_title);
    tvTitle.setText("添加结算账户");

    tvAccountName = findViewById(R.id.tv_account_name);
    // Placeholder shown until authStatus supplies a non-empty name.
    tvAccountName.setText("xx");
    if (authStatus != null && !TextUtils.isEmpty(authStatus.getName())) {
      tvAccountName.setText(authStatus.getName());
    }
    etBankCardNo = findViewById(R.id.et_bankcard_no);
    // The card number field stays disabled until OCR returns a number or an error; both callbacks
    // enable it.
    CommonUtils.setEditTextEnabled(etBankCardNo, false);
    imageAddCard = findViewById(R.id.image_add_card);
    imageBankCard = findViewById(R.id.image_bank_card);

    tvBankName = findViewById(R.id.tv_bankname);
    tvBankProvince = findViewById(R.id.tv_bankname_province);
    tvBankBranch = findViewById(R.id.tv_bankname_branch);

    btnSubmit = findViewById(R.id.btn_submit);
    llBankCardTakePhoto = findViewById(R.id.ll_bankcard_takephoto);
  }

  @Override
  protected void initData() {
    imageBack.setOnClickListener(this);
    imageAddCard.setOnClickListener(this);
    tvBankName.setOnClickListener(this);
    tvBankProvince.setOnClickListener(this);
    tvBankBranch.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);
    llBankCardTakePhoto.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    Bundle bundle;
    switch (v.getId()) {
      // If the picker has no inner bank picker, the stored code and name keep their earlier values
      // and the label shows those.
      case R.id.bank_finish:
        if (isBranchPicking) {   // 分行选择事件
          if (branchPicker != null) {
            String s = "";
            if (branchPicker.bankPicker != null) {
              s = branchPicker.bankPicker.getBank_code_string() + branchPicker.bankPicker.getBank_string();
              subBankCode = branchPicker.bankPicker.getBank_code_string();
              subBankName = branchPicker.bankPicker.getBank_string();
            }
            branchPicker.dismiss();
            tvBankBranch.setText(subBankName);
          }
        } else {
          if (bankPicker != null) {
            bankPicker.dismiss();
            if (bankPicker.bankPicker != null) {
              String s = bankPicker.bankPicker.getBank_code_string() + bankPicker.bankPicker.getBank_string();
              bankCode = bankPicker.bankPicker.getBank_code_string();
              bankName = bankPicker.bankPicker.getBank_string();
            }
            bankPicker.dismiss();
            tvBankName.setText(bankName);

          }
        }
        break;
      case R.id.btn_city_finish:
        if (cityPicker != null) {
          cityPicker.dismiss();
          // Only the names and the city code from the picker are kept; the province code is
          // replaced on the next line.
          provinceCode = cityPicker.cityPicker.getProvince_code_string();
          provinceName = cityPicker.cityPicker.getProvince_name_string();
          cityCode = cityPicker.cityPicker.getCity_code_string();
          cityName = cityPicker.cityPicker.getCity_name_string();
          // The submitted province code is taken from selectedProvinceCode, the code last chosen through
          // onProvinceSelected (or the first province loaded), not from the picker's own province
          // code read above.
          provinceCode = selectedProvinceCode;
          String s = provinceCode + provinceName + cityCode + cityName;
          tvBankProvince.setText(provinceName + "     " + cityName);
        }
        break;

      case R.id.btn_submit:
        // All fields are filled here only after validateInput has also set cardNo from the edit
        // text.
        if (validateInput()) {
          RequestModel.BankCardAdd add = new RequestModel.BankCardAdd();
          add.setBankCode(bankCode);
          add.setBankName(bankName);
          add.setCardNo(cardNo);
          add.setCityCode(cityCode);
          add.setCityName(cityName);
          add.setProvinceCode(provinceCode);
          add.setProviceName(provinceName);
          add.setSubBankCode(subBankCode);
          add.setSubBankName(subBankName);
          add.setRadioSetDefault(setDefault);
          add.setBankCardImageStr(bankCardImageBase64);
          add.setName(authStatus.getName());
          add.setIdCardNo(authStatus.getIdCardNo());
          // If OCR never ran, ocrCardNo is "", so any typed number gives "1"; an OCR number such
          // as "6222 0000 1111 2222" edited by one digit also gives "1".
          add.setOcr(ocrCardNo.equals(cardNo) ? "0" : "1");    // 卡号与ocr识别结果一致为0，否则为1
          bundle = new Bundle();
          bundle.putParcelable("SettleBankAdd", add);
          ActivityStack.getInstance().startActivityWithBundle(BankCardAddConfirmActivity.class, bundle, false);
        }
        break;
      case R.id.image_add_card:
        // The add-card image and the photo area open the same OCR camera.
        openBankCardCamera();
        break;
      case R.id.image_back:
        finish();
        break;
      case R.id.ll_bankcard_takephoto:
        openBankCardCamera();
        break;

      case R.id.tv_bankname:
        isBranchPicking = false;
        // The picker opens only when the bank list has entries; while it is still loading or empty
        // the tap does nothing.
        if (bankList.size() > 0 && bankList.size() > 0) {
          if (bankPicker == null) {
            // Created once and reused; its data is reset on every opening so it reflects a list
            // refreshed by a later reply.
            bankPicker = new BankPickerWindow(this, this, null, false);
          }
          bankPicker.setDataSource(bankList);

          if (!bankPicker.isShowing()) {
            // Hides the soft keyboard so it does not cover the popup at the bottom of the root
            // layout.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            bankPicker.showAtLocation((View) findViewById(R.id.root_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          }
        }
        break;
      case R.id.tv_bankname_province:     // 开户银行所在省份
        // Opens only when both provinces and cities of the first province are loaded.
        if (this.provinceList != null && this.cityList != null && this.provinceList.size() > 0 && this.cityList.size() > 0) {
          if (cityPicker == null) {
            cityPicker = new CityPickerWindow(this, this, this);
          }
          // 显示第一个省份的城市列表
          cityList = WalletApplication.getInstance().getAttribute(provinceList.get(0).getCode());
          cityPicker.setProvinceCityData(provinceList, cityList);  //设置省份以及城市
          if (!cityPicker.isShowing()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            cityPicker.showAtLocation((View) findViewById(R.id.root_ll), Gravity
                .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          }
        }
        break;
      case R.id.tv_bankname_branch:
        // Set before the checks, so a later bank_finish is handled as a branch choice even if a
        // dialog redirected the user.
        isBranchPicking = true;
        if (TextUtils.isEmpty(cityCode)) {      // 没有选择城市
          // The dialog action clicks the province label, which opens the city picker for the
          // missing choice.
          DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_provice_notice), "确定", true, false, dialog -> tvBankProvince.performClick());
          return;
        }

        if (TextUtils.isEmpty(bankCode)) {      // 没有选择开户银行
          DialogUtils.showConfirmDialog(context, getString(R.string.no_bank_notice), dialog -> tvBankName.performClick());
          return;
        }

        // The reply arrives in onSubBankListLoaded, which opens the branch picker.
        bankPresenter.queryBranchList(cityCode, bankCode);    // 查询此银行在当前城市的支行
        break;
    }
  }

// ---------------------------------------------- OCR功能 --------------------------------------------------------

  /**
   * 打开银行卡拍照窗口
   */
  private void openBankCardCamera() {
    /*判断是否识别服务准备好*/
    if (!checkOcrReady()) {
      return;
    }
    // CameraActivity writes the photo to the file from getPicFile; the recognizer later reads that
    // same path.
    Intent intent = new Intent(context, CameraActivity.class);
    intent.putExtra("outputFilePath",
        AuthUserInfoActivity.getPicFile(context).getAbsolutePath());
    intent.putExtra("contentType",
        "bankCard");
    // The result is handled under REQUEST_OCR_CAPTURE in onActivityResult.
    startActivityForResult(intent, REQUEST_OCR_CAPTURE);
  }

  /**
   * 检查ocr识别服务是否可用
   *
   * @return
   */
  private boolean checkOcrReady() {
    // When not ready, the user sees a network dialog, or a tip plus a retry of the SDK setup one
    // second later through mainHandler.
    if (!ocrReady) {
      if (!SecurityUtils.isNetworkAvailable()) {
        // 网络错误
        showNetworkErrorDialog();
      } else {
        // SDK未初始化
        showNetworkErrorTipDialog();

        // 尝试重新初始化SDK
        mainHandler.postDelayed(() -> initOcrSdk(), 1000L);
      }
    }
    // Returns the state before any retry completes, so after a failed check the user must tap
    // again.
    return ocrReady;
  }

  /**
   * 初始化ocr识别服务
   */
  private void initOcrSdk() {
    // With no network no token request is made and ocrReady stays false.
    if (!SecurityUtils.isNetworkAvailable()) {
      showNetworkErrorDialog();
      return;
    }
    com.baidu.ocr.sdk.OCR.getInstance().initAccessToken(new com.baidu.ocr.sdk.OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
      @Override
      public void onResult(com.baidu.ocr.sdk.model.AccessToken result) {
        result.getAccessToken();
        // Only a successful token sets the flag; on error it stays false and checkOcrReady will
        // schedule another attempt.
        ocrReady = true;
      }

      @Override
      public void onError(com.baidu.ocr.sdk.exception.OCRError error) {
        error.printStackTrace();
      }
    }, getApplicationContext());
  }

  @Override
  public void onProvinceSelected(boolean selected, NameCodePair nameCodePair) {
    // Choosing a province makes it selectedProvinceCode and starts a city query. The reply updates the
    // picker because provinceNotPicked is now false.
    if (selected) {
      // Choosing a province lets later city replies refresh the open picker.
      provinceNotPicked = false;
      selectedProvinceCode = nameCodePair.getCode();
      cityPresenter.loadProvinces(selectedProvinceCode);
    }
  }

  /**
   * Nothing is stored here; the city is read from the picker when its finish button is pressed.
   */
  @Override
  public void onCitySelected(boolean selected, NameCodePair nameCodePair) {

  }

  /**
   * 显示消息提示对话框
   *
   * @param title
   * @param message
   */
  private void showMessageDialog(final String title, final String message) {
    AppLog.debug("Message: " + message);
    // Posts to the UI thread so it can be called from callbacks that run elsewhere.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        alertBuilder.setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", null)
            .show();
      }
    });
  }

  /**
   * 显示拍照功能菜单
   */
  private void showPhotoChoiceDialog() {
    // The menu has one entry, so position 0 is the only choice and starts the camera.
    List<String> stringList = new ArrayList<>();
    stringList.add("拍照");
    photoChoiceDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
        (parent, view, position, id) -> {
          if (position == 0) {
            ToastUtils.showToast(context, "拍照");
            takePhoto();
          }
        }, stringList);
    // Skips showing while the activity is finishing, when its window can no longer host a dialog.
    if (!isFinishing()) {
      photoChoiceDialog.show();
    }
  }

  /**
   * 打开相机拍照
   */
  private void takePhoto() {
    // A timestamp in the name gives each capture its own file under "jft/images".
    photoFile = BitmapUtils.getStorageFile("output_image" +
        DateUtils.formatDate(new Date(),
            DateUtils.COMPACT_DATETIME_PATTERN) + ".png", "jft/images");
    if (photoFile != null) {
      // Removes a leftover file of the same name so the camera writes a fresh one.
      if (photoFile.exists()) {
        photoFile.delete();
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        photoUri = FileProvider.getUriForFile(context, "com.jalberen.jft.fileprovider", photoFile);
      } else {
        photoUri = Uri.fromFile(photoFile);
      }
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // Lets the camera app access the content URI it is given as output.
      takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      // The result is handled under REQUEST_IMAGE_CAPTURE in onActivityResult.
      startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

  }

  /**
   * Last OCR card number with spaces removed; stays "" until recognition returns a non-empty
   * number.
   */
  private String ocrCardNo = "";

  //-------------------------------------------- 数据校验 ---------------------------------------------

  /**
   * 校验输入数据
   *
   * @return
   */
  private boolean validateInput() {
    // The field shows grouped digits, so spaces are removed: "6222 0212 3456 7890" becomes a
    // 16-digit number.
    cardNo = etBankCardNo.getText().toString().replace(" ", "");

    if (TextUtils.isEmpty(cardNo)) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_card_number_notice), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    } else if (cardNo.length() > 19 || cardNo.length() < 16) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.card_number_wrong), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }

    // Checks run in this order, so the user sees the first missing item only.
    if (TextUtils.isEmpty(bankCode)) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_bank_notice), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }
    // provinceCode is set only when the city picker's finish button is pressed.
    if (TextUtils.isEmpty(provinceCode)) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_provice_notice), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }
    if (TextUtils.isEmpty(cityCode)) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_city_notice), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }
    if (TextUtils.isEmpty(subBankCode)) {
      DialogUtils.showSingleButtonDialog(context, "提示", getString(R.string.no_bank_Branch_notice), "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }
    // A card photo is required, from either the plain camera or the OCR camera.
    if (TextUtils.isEmpty(bankCardImageBase64)) {
      DialogUtils.showSingleButtonDialog(context, "提示", "请上传银行卡照片", "确定", true, false, dialog -> dialog.dismiss());
      return false;
    }




    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled capture returns a result other than RESULT_OK and leaves everything unchanged.
    if (REQUEST_IMAGE_CAPTURE == requestCode && resultCode == RESULT_OK) {
      String bankCardPath = "";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        bankCardPath = toFilePath(photoFile.toString());
      } else {
        bankCardPath = toFilePath(photoUri.toString());
      }

      try {
        // 将图片文件转为Bitmap对象，然后进行压缩处理
        Bitmap bitmap = BitmapUtils.decodeThumbnail(bankCardPath);
        bitmap = BitmapUtils.compressBitmapToLimit(bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          llBankCardTakePhoto.setBackground(new BitmapDrawable(bitmap));
          llBankCardTakePhoto.setLayoutParams(imageLayoutParams);

        }

        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        byte[] fileTmp = BitmapUtils.bitmapToJpegBytes(bitmap);
        bankCardImageBase64 = new String(Base64.encode(fileTmp, Base64.NO_WRAP));
      } catch (Exception e) {
        // On failure bankCardImageBase64 keeps its earlier value, empty or from a previous photo.
        e.printStackTrace();
        AppLog.debug("base64", "文件转base64异常");
      }

    }
    // 处理ocr拍照结果
    else if (requestCode == REQUEST_OCR_CAPTURE && resultCode == RESULT_OK) {


      // CameraActivity returns the saved photo path in the "ocr_path" extra; without it the user
      // is asked to shoot again.
      String ocrPhotoPath = data.getStringExtra("ocr_path");

      if (TextUtils.isEmpty(ocrPhotoPath)) {
        ToastUtils.showToast(context, "操作失败请重新拍照识别");
        return;
      }

      // Shows the captured card as a preview before recognition finishes.
      Bitmap bitmap = BitmapUtils.decodeThumbnail(ocrPhotoPath);
      imageBankCard.setImageBitmap(bitmap);

      // 进行银行卡识别
      BankCardRecognizer.recognizeBankCard(AuthUserInfoActivity.getPicFile(getApplicationContext()).getAbsolutePath(), new BankCardRecognizer.OcrUploadCallback() {
        @Override
        public void onResult(String cardNumber) {
          // 图片生成base64编码
          if (!TextUtils.isEmpty(ocrPhotoPath)) {
            // Compression and encoding run on a pool thread; until that task ends,
            // bankCardImageBase64 keeps its earlier value, so a quick submit can still be rejected
            // for a missing photo.
            ThreadPoolUtils.getExecutor().execute(() -> {
              try {
                File file = new File(ocrPhotoPath);
                // 将图片压缩至300K
                BitmapUtils.compressFileToTargetSize(file, 300 * 1024);
                byte[] fileTmp = FileUtils.readFileBytes(file);
                bankCardImageBase64 = new String(Base64.encode(fileTmp, Base64.NO_WRAP));
              } catch (Exception e) {
                e.printStackTrace();
                AppLog.debug("base64", "文件转base64异常");
                AppLog.error("图片保存失败");
              }
            });
          }


          // 更新卡号记录
          if (!TextUtils.isEmpty(cardNumber)) {
            // An empty result leaves the earlier ocrCardNo in place.
            ocrCardNo = cardNumber.replaceAll(" ", "");
          }

          // 设置银行卡号
          etBankCardNo.setText(cardNumber);
          // After a result the user may correct the recognised number by hand.
          CommonUtils.setEditTextEnabled(etBankCardNo, true);
          // 经过ocr识别的卡号也尝试验证一下，如果不正确则提示用户是否重新识别
          String recognisedCardNo = cardNumber.replaceAll(" ", "");
          // An empty or invalid recognised number leads to a dialog offering a new photo.
          if (!TextUtils.isEmpty(recognisedCardNo) && LuhnUtils.isValidCardNumber(recognisedCardNo)) {
          } else {
            // 提示重新识别
            DialogUtils.showTwoButtonDialog(context, CommonUtils.getStringResource(context, R.string
                    .error),
                CommonUtils.getStringResource(context, R.string.please_input_correct_bankcard_number),
                CommonUtils.getStringResource(context, R.string.re_takephoto),
                CommonUtils.getStringResource(context, R.string.not_re_takephoto), true, true,
                dialog -> {   // 重新识别
                  dialog.dismiss();
                  // Reopening the camera checks OCR readiness again.
                  openBankCardCamera();
                }, dialog -> {
                  // 不重新识别，则取消对话框
                  dialog.dismiss();
                });
          }
        }

        @Override
        public void onError(String message) {
          // On a recognition error the field is enabled on the UI thread so the number can be
          // typed instead.
          ToastUtils.showToast(context, message);

          // 提示手动输入
          runOnUiThread(() -> {
            CommonUtils.setEditTextEnabled(etBankCardNo, true);
          });
        }
      });

    }

  }

  private String toFilePath(String fileUriString) {
    String filePath = fileUriString;
    if (!TextUtils.isEmpty(filePath) && filePath.contains("file://")) {
      filePath = filePath.replace("file://", "");
    }
    Log.i("filePath", filePath);
    return filePath;
  }


//-------------------------------------------- BANK LIST CALLBACK -----------------------------------------------------

  /**
   * 银行卡基本信息接口回调
   */
  private class BankListCallback implements BankSearchPresenter.Listener {

    @Override
    public void onBankListLoaded(ResponseModel.LoadBankList loadBankList) {
      // Cleared first so a repeated reply does not duplicate banks; the cache is written only when
      // the reply holds at least one bank.
      bankList.clear();
      List<ResponseModel.BankInfo> bankInfoList = loadBankList.getBankList();
      if (bankInfoList != null && bankInfoList.size() > 0) {
        for (ResponseModel.BankInfo bankInfo : bankInfoList) {
          NameCodePair nameCodePair = new NameCodePair();
          nameCodePair.setCode(bankInfo.getBnkCd());
          nameCodePair.setName(bankInfo.getBnkNm());
          bankList.add(nameCodePair);
        }
        // The cache keeps this same list object, so later changes to bankList also change the
        // cached copy.
        WalletApplication.getInstance().setAttribute("SETTLE_BANK_LIST", bankList);
      }

    }

    @Override
    public void onError(String error) {
      ToastUtils.showToastWithDuration(context, error, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSubBankListLoaded(ResponseModel.LoadSubBankList loadSubBankList) {
      // Cached under the city and bank codes joined by "_", for example "C1_B2"; the branch click
      // still queries the presenter every time.
      subBankList.clear();
      List<ResponseModel.SubBankInfo> bankInfoList = loadSubBankList.getBankList();
      if (bankInfoList != null && bankInfoList.size() > 0) {
        for (ResponseModel.SubBankInfo bankInfo : bankInfoList) {
          NameCodePair nameCodePair = new NameCodePair();
          nameCodePair.setCode(bankInfo.getLbnkNo());
          nameCodePair.setName(bankInfo.getLbnkNm());
          subBankList.add(nameCodePair);
        }
        WalletApplication.getInstance().setAttribute(cityCode+"_"+bankCode, subBankList);
      }

      // Opens the picker even for an empty reply, showing whatever subBankList holds.
      showBankBranchPicker();
    }

    @Override
    public void onSubError(String error) {
      ToastUtils.showToastWithDuration(context, error, Toast.LENGTH_SHORT);
    }
  }

  /**
   * 显示开户支行选择窗口
   */
  private void showBankBranchPicker() {
    if (branchPicker == null) {
      branchPicker = new BankPickerWindow(this, this, null, true);
    }
    // The branch picker is refreshed in place, while the bank picker gets a new data source.
    branchPicker.refreshBankList(subBankList);
    if (!branchPicker.isShowing()) {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
          .INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(tvBankBranch.getWindowToken(), 0);
      branchPicker.showAtLocation((View) findViewById(R.id.root_ll), Gravity
          .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

//-------------------------------------------- CITY LIST CALLBACK -----------------------------------------------------

  /**
   * 地址查询接口回调
   */
  private class CityListCallback implements AddressPresenter.Listener {


    @Override
    public void onProvinceCityLoaded(ResponseModel.ProvinceCityList provinceCityList) {
      // The reply type is not read from the data: an empty selectedProvinceCode means provinces,
      // anything else means cities.
      List<ResponseModel.CityInfo> cityInfoList = provinceCityList.getCityList();
      if (cityInfoList != null && cityInfoList.size() > 0) {
        // 查询省
        if (TextUtils.isEmpty(selectedProvinceCode)) {
          for (ResponseModel.CityInfo item : cityInfoList) {
            // cityInfo is set only once, so only the first province returned starts a city query,
            // and its code becomes selectedProvinceCode.
            if (cityInfo == null) {
              cityInfo = item;
              selectedProvinceCode = cityInfo.getProvCd();  // 取第一个省的编码
              cityPresenter.loadProvinces(cityInfo.getProvCd());    // 查询第一个省的城市
            }

            NameCodePair nameCodePair = new NameCodePair();
            nameCodePair.setCode(item.getProvCd());
            nameCodePair.setName(item.getProvNm());
            // Provinces are appended to the existing list, which is then cached under
            // "Province_List".
            provinceList.add(nameCodePair);
          }

          WalletApplication.getInstance().setAttribute("Province_List", provinceList);
        }
        // 查询城市
        else {
          // A new list is built each time so the lists already cached for other provinces are not
          // changed.
          cityList = new ArrayList<>();
          for (ResponseModel.CityInfo item : cityInfoList) {
            NameCodePair nameCodePair = new NameCodePair();
            nameCodePair.setCode(item.getCityCd());
            nameCodePair.setName(item.getCityNm());
            cityList.add(nameCodePair);
          }
          // Caches only when the first city code contains the selected province code, such as
          // province "P1" with city "P1-03"; a reply for another province is not cached under this
          // code.
          if (cityInfoList.get(0).getCityCd().contains(selectedProvinceCode)) {
            WalletApplication.getInstance().setAttribute(selectedProvinceCode, cityList);
          }
          // The picker is refreshed only after the user has chosen a province and the picker
          // exists.
          if (!provinceNotPicked && cityPicker != null) {
            cityPicker.setDataSource(cityList);
          }
        }

      }
    }

    @Override
    public void onAddressPageResult(boolean success, String error, String provCode, String cityCode, String regionCode, String districtCode) {

    }

    @Override
    public void onError(String error) {
      // Address errors are shown as a short toast.
      ToastUtils.showToastWithDuration(context, error, Toast.LENGTH_SHORT);
    }
  }

}
