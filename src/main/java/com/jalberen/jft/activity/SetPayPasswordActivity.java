/*
 * Collects a six-digit payment password twice from the custom number keyboard and submits it when
 * both entries match. The "goSetPay" extra picks the mode: 0 shows the password layout at once,
 * while 1 first shows the phone and SMS-code layout and switches to the password layout only after
 * verifyCallback reports a checked code. Keyboard callbacks edit passwordEdit, and its TextWatcher
 * hands every change to handlePasswordInput. That method uses inputStep to tell the first entry
 * from the second, and stores each entry hashed by CommonUtils.md5 with phone. Both the back arrow
 * and the back key go through showExitDialog, which finishes only on confirm.
 */
package com.jalberen.jft.activity;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.PayPasswordAddPresenter;
import com.jalberen.jft.presenter.VerifyCodePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.jalberen.jft.utils.ToastUtils;
import com.jalberen.jft.widget.JKNumberKeyBoard;
import com.jalberen.jft.widget.dialog.ConfirmCancelDialog;
import com.jalberen.jft.widget.dialog.ConfirmDialog;
import com.jalberen.jft.widget.edittext.PasswordEditText;
import com.jalberen.jft.presenter2.PayPasswordAddPresenterImpl;

import java.util.Objects;

/**
 * 该页面为设置密码和忘记密码(找回密码)：
 * activity启动模式（getIntent() ）:
 * 1、goSetPay = 0，设置密码
 * 2、goSetPay = 1，忘记密码（找回密码）
 */
public class SetPayPasswordActivity extends BaseActivity implements JKNumberKeyBoard.KeyboardListener {

    private ResponseModel.AuthStatus authStatus;

    // 该参数表示activity的启动模式
    private int payType = 0;

    // 0表示第一次输入，1表示第二次输入
    private int inputStep = 0;
    /**
     * Holds the hashed first entry. On commit it is compared with secondPassword, and both are
     * sent to the presenter.
     */
    private String firstPassword = null;
    private String secondPassword = null;
    private String mercId = null;
    private String tokenId = null;
    private String loginName = null;
    private String respMsg = null;
    private String respCode = null;
    /**
     * Used as the SMS target and as the second argument to CommonUtils.md5. It is set in initViews
     * and replaced by the phoneEdit text on each send-code click.
     */
    private String phone = null;
    private String code = null;

    private VerifyCodePresenter verifyCodeManager;
    private PayPasswordAddPresenter payPasswordManager;
    private RelativeLayout setPassLayout;
    private RelativeLayout phoneCodeLayout;
    private ImageView backImage;
    private TextView titleText;
    private TextView passwordStatusText;
    private Button commitPasswordButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button commitCodeButton;
    private JKNumberKeyBoard keyboard;
    private PasswordEditText passwordEdit;
    private Context context2;

    @Override
    protected void initViews() {
        context2 = this;
        // 解决调起系统软键盘的问题
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        authStatus = WalletApplication.getInstance().getAttribute("UPDATE_AUTH_STATUS");
        mercId = SpManager.getDecryptedStringOrEmpty("MERC_ID");
        tokenId = SpManager.getDecryptedStringOrEmpty("TOKEN_ID");
        // The regex in replaceAll runs on the literal key, which has no digits, so the lookup key
        // stays "LOGIN_NAME". The same holds at the other two places that use this expression.
        phone = WalletApplication.getInstance().getAttribute("LOGIN_NAME".replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        loginName = SpManager.getDecryptedStringOrEmpty("LOGIN_NAME");

        // A missing extra gives 0, the set-password mode. Values other than 0 or 1 leave both
        // layouts as inflated, show no exit dialog and never reach handlePasswordInput.
        payType = getIntent().getIntExtra("goSetPay", 0);
        AppLog.debug("该页面类型(0：设置支付密码  1：忘记支付密码): " + payType);
        // Sets the result before any outcome, so the caller receives RESULT_OK whichever path
        // later calls finish.
        setResult(RESULT_OK);
        // Built before initView assigns the views, which works because its callbacks touch views
        // only after a user-triggered request.
        verifyCodeManager = new com.jalberen.jft.presenter2.VerifyCodePresenter(context2, verifyCallback);
        initView();
    }

    @Override
    protected void initData() {
        // Fires for keyboard appends and deletes and also for the clear() calls inside
        // handlePasswordInput, so each clear re-enters handlePasswordInput with length 0.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppLog.debug("SetPayPassword [Editable] length : " + editable.length() + "\n");
                if (payType == 0) {
                    handlePasswordInput(editable);
                }else if (1 == payType) {
                    handlePasswordInput(editable);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_set_pay_password;
    }

    public void initView() {
        setPassLayout = findViewById(R.id.layout_set_pass);
        phoneCodeLayout = findViewById(R.id.layout_phone_code);
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog(payType);
            }
        });

        // 支付流程
        if (payType == 0) {
            titleText.setText(R.string.set_pay_password_title);
            phoneCodeLayout.setVisibility(View.GONE);
            setPassLayout.setVisibility(View.VISIBLE);
        } else if (payType == 1) {
            titleText.setText(R.string.set_pay_password_title_forget);

            phoneCodeLayout.setVisibility(View.VISIBLE);
            setPassLayout.setVisibility(View.GONE);
        }

        keyboard = findViewById(R.id.pay_keyboard);
        keyboard.setIOnKeyboardListener(this);
        keyboard.setPreviewEnabled(false);
        passwordEdit = findViewById(R.id.password_edit_text);
        // TYPE_NULL keeps the system soft keyboard away, so digits arrive only through onInput and
        // onDelete.
        passwordEdit.setInputType(InputType.TYPE_NULL);

        passwordStatusText = findViewById(R.id.text_password_status);
        commitPasswordButton = findViewById(R.id.button_commit_new_password);
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        sendCodeButton = findViewById(R.id.button_code);
        commitCodeButton = findViewById(R.id.button_commit_code);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires exactly 11 characters that equal the stored login-name attribute.
                // Because phoneEdit is prefilled from that attribute and made non-focusable below,
                // the check normally passes unchanged.
                phone = phoneEdit.getText().toString();
                if (phone == null) {
                    ToastUtils.showToast(context2, "手机号不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (phone.length() != 11) {
                    ToastUtils.showToast(context2, "请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                } else if (!(WalletApplication.getInstance().getAttribute("LOGIN_NAME".replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")).equals(phone))) {
                    ToastUtils.showToast(context2, "手机号与注册手机号不一致", Toast.LENGTH_SHORT);
                    return;
                }

                // Sends with type "07" and action "02"; verifySmsCode passes the same pair.
                sendSmsCode(phone, "07", "02");
            }
        });

        commitCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is sent as typed, with no length check, to be verified against phone as
                // set in initViews or by the last send-code click.
                code = codeEdit.getText().toString();

                if (code != null) {
                    verifySmsCode(phone, "07", "02", code);
                }
            }
        });
        // Prefills the registered number and blocks focus, so the user cannot edit it.
        phoneEdit.setText((CharSequence) WalletApplication.getInstance().getAttribute("LOGIN_NAME".replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
    }

    @Override
    public void onInput(String number) {
        // There is no length cap here. handlePasswordInput reacts only when the length is exactly
        // 6.
        passwordEdit.append(number);
    }

    @Override
    public void onDelete() {
        // Removes the last character; on an empty field the index is -1 and nothing changes.
        int index = passwordEdit.length() - 1;
        if (index >= 0) {
            passwordEdit.getText().delete(index, index + 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Routed to the same confirmation as the back arrow, so the activity is not finished
        // unless the user confirms.
        showExitDialog(payType);
    }

    /**
     * Both branches show a one-button dialog and finish on confirm. If data is null, or msg or
     * code is null in onAddError, no dialog appears and the activity stays open.
     */
    PayPasswordAddPresenter.Listener payCallback = new PayPasswordAddPresenter.Listener() {
        @Override
        public void onPayPasswordAdded(ResponseModel.AddPayPassword data) {
            if (data != null) {
                respMsg = data.getRespMsg();
                respCode = data.getRespCode();
                AppLog.debug("PayPassword Result: " + respMsg + "  " + respCode);
                DialogUtils.showSingleButtonDialog(context2, "提示", respMsg, "确定", true, true,
                        new DialogUtils.SingleButtonConfirmListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                finish();
                            }
                        });
            }
        }

        @Override
        public void onAddError(String msg, String code) {
            if (code != null && msg != null) {
                AppLog.debug("PayPassword Result: " + msg + "  " + code);
                DialogUtils.showSingleButtonDialog(context2, "提示", msg, "确定", true, true,
                        new DialogUtils.SingleButtonConfirmListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                finish();
                            }
                        });
            }
        }
    };

    /**
     * A sent code is only logged. A checked code hides the SMS layout, shows the password layout
     * and dismisses any soft keyboard. Errors show the server message as a toast.
     */
    VerifyCodePresenter.Listener verifyCallback = new VerifyCodePresenter.Listener() {
        @Override
        public void onVerifyCodeSent(ResponseModel.SendVerifyCode data) {
            AppLog.debug("VerifyCode:[Success]");

        }

        @Override
        public void onVerifyCodeChecked(ResponseModel.VerifyCode data) {
            AppLog.debug("VerifyCode: 验证成功");

            // After a successful check the phone and code fields stop accepting typed input.
            codeEdit.setInputType(InputType.TYPE_NULL);
            phoneEdit.setInputType(InputType.TYPE_NULL);

            phoneCodeLayout.setVisibility(View.GONE);
            setPassLayout.setVisibility(View.VISIBLE);

            passwordEdit.setInputType(InputType.TYPE_NULL);

            // 隐藏系统软键盘
            InputMethodManager imm = (InputMethodManager) SetPayPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeEdit.getWindowToken(),0);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),0);
        }

        @Override
        public void onError(String message) {
            AppLog.debug("VerifyCode:[Error] " + message);
            ToastUtils.showToast(context2,message,Toast.LENGTH_SHORT);
        }
    };

    public void sendSmsCode(String phone, String type, String action) {
        verifyCodeManager.sendVerifyCode(phone, type, action);
    }

    public void verifySmsCode(String phone, String type, String action, String code) {
        verifyCodeManager.checkVerifyCode(phone, type, action, code);
    }

    /**
     * The mode only picks the message resource. Confirm finishes the activity, cancel leaves it
     * open, and any type other than 0 or 1 shows nothing.
     */
    public void showExitDialog(int type) {
        // 设置支付密码
        if (type == 0) {
            DialogUtils.showTwoButtonDialog(context2, CommonUtils.getStringResource(context2, R.string.set_pay_password_dialog_title), CommonUtils.getStringResource(
                    context2, R.string.set_pay_password_dialog_content_set),
                    CommonUtils.getStringResource(context2, R.string.dialog_button_confirm), CommonUtils.getStringResource(context2, R.string.dialog_button_cancle),
                    true, true, new DialogUtils.TwoButtonConfirmListener() {

                        @Override
                        public void onConfirm(ConfirmCancelDialog dialog) {
                            finish();
                        }
                    }, new DialogUtils.TwoButtonCancelListener() {

                        @Override
                        public void onCancel(ConfirmCancelDialog dialog) {

                        }
                    });
        } else if (type == 1) {
            // 找回支付密码
            DialogUtils.showTwoButtonDialog(context2, CommonUtils.getStringResource(context2, R.string.set_pay_password_dialog_title), CommonUtils.getStringResource(
                    context2, R.string.set_pay_password_dialog_content_forget),
                    CommonUtils.getStringResource(context2, R.string.dialog_button_confirm), CommonUtils.getStringResource(context2, R.string.dialog_button_cancle),
                    true, true, new DialogUtils.TwoButtonConfirmListener() {

                        @Override
                        public void onConfirm(ConfirmCancelDialog dialog) {
                            finish();
                        }
                    }, new DialogUtils.TwoButtonCancelListener() {

                        @Override
                        public void onCancel(ConfirmCancelDialog dialog) {

                        }
                    });
        }

    }

    /**
     * Trace: in step 0 the sixth digit stores md5(digits, phone), sets inputStep to 1 and clears
     * the field. The clear re-enters in step 1 with length 0, which shows the repeat prompt and
     * commit button but leaves the button unclickable. In step 1 the sixth digit stores the second
     * hash and arms the button. A seventh digit gives length 7 and makes the button unclickable
     * until a delete returns the length to 6.
     */
    public void handlePasswordInput(Editable editable) {

        if (inputStep == 0) {
            passwordStatusText.setText(CommonUtils.getStringResource(context2, R.string.set_pay_password_new_text));
            commitPasswordButton.setVisibility(View.GONE);
            if (editable.length() == 6) {
                AppLog.debug("SetPayPassword (Editable): 第一次输入密码完毕！\n");
                firstPassword = CommonUtils.md5(editable.toString(), phone);
                AppLog.debug("SetPayPassword (旧密码): ******\n");
                inputStep = 1;
                editable.clear();
            }
        } else if (1 == inputStep) {
            passwordStatusText.setText(CommonUtils.getStringResource(context2, R.string.set_pay_password_new_again_text));
            commitPasswordButton.setVisibility(View.VISIBLE);
            if (editable.length() == 6) {
                AppLog.debug("SetPayPassword (Editable): 第二次输入密码完毕！\n");
                secondPassword = CommonUtils.md5(editable.toString(), phone);
                AppLog.debug("SetPayPassword (新密码): ******\n");

                commitPasswordButton.setClickable(true);
                // The click listener is attached only once the second entry reaches six digits.
                // Before that the button has no listener.
                commitPasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onClick(View view) {
                        AppLog.debug("两次密码： " + "第一次输入--> ******" + "第二次输入--> ******");

                        // On a mismatch, resetting inputStep before clear() makes the re-entry run
                        // step 0 with length 0, restoring the first prompt and hiding the button.
                        if (!(Objects.equals(secondPassword, firstPassword))) {
                            ToastUtils.showToast(context2, "两次密码输入不一致", Toast.LENGTH_SHORT);
                            inputStep = 0;
                            editable.clear();
                        } else {
                            // A new presenter is created for each matching commit and receives
                            // tokenId and mercId as read in initViews.
                            payPasswordManager = new PayPasswordAddPresenterImpl(context2, payCallback);
                            payPasswordManager.addPayPassword(tokenId, mercId, firstPassword, secondPassword);
                        }

                    }
                });
            } else {
                commitPasswordButton.setClickable(false);
            }
        }

    }
}
