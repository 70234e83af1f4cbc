/*
 * Popup window for paying an order from the account balance with a six-digit password typed on an
 * in-window number keyboard. Keys append to or trim the password field. When the field reaches six
 * characters, the paying panel is hidden and a BalancePayPresenter is created with payCallback and
 * asked to pay. payCallback then shows the result panel with a success or failure icon and text.
 * The window closes on the commit button or on a tap above pop_layout, and the forgot-password
 * link opens SetPayPasswordActivity.
 */
package com.jalberen.jft.widget.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.SetPayPasswordActivity;
import com.jalberen.jft.presenter.BalancePresenter;
import com.jalberen.jft.presenter2.BalancePayPresenter;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.widget.JKNumberKeyBoard;
import com.jalberen.jft.widget.edittext.PasswordEditText;

public class PayPopWindow extends PopupWindow {

    private View contentView;
    private RelativeLayout payingLayout, payEndLayout;
    private TextView forgetPassText;
    private TextView orderNumberText, orderCountText;
    private ImageView resultImage;
    private TextView resultText;
    private Button commitButton;
    private PasswordEditText passwordEditText;
    private JKNumberKeyBoard keyboard;

    private Context context;
    private BalancePresenter presenter;
    private String password = null;
    private String respMsg = null;
    private String respCode = null;

    /**
     * The pay arguments come in as second, first, third, but payWithBalance receives them as first,
     * second, third.
     */
    public PayPopWindow(final Context context, final String orderNumber, final String orderCount,
                        final String secondPayArg, final String firstPayArg, final String thirdPayArg) {
        // Inflated with a null parent; the view is attached only once it becomes the popup's
        // content further down.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_pay_password, null);

        payingLayout = contentView.findViewById(R.id.layout_paying);
        payEndLayout = contentView.findViewById(R.id.layout_pay_end);
        forgetPassText = contentView.findViewById(R.id.text_forget_pay_pass);
        orderNumberText = contentView.findViewById(R.id.order_number);
        orderCountText = contentView.findViewById(R.id.order_count);
        resultImage = contentView.findViewById(R.id.image_result);
        resultText = contentView.findViewById(R.id.text_result);
        commitButton = contentView.findViewById(R.id.button_commit_pay);

        passwordEditText = contentView.findViewById(R.id.password_edit_text);


        keyboard = contentView.findViewById(R.id.pay_keyboard);

        orderNumberText.setText(orderNumber);
        orderCountText.setText(orderCount);

        //键盘监听事件
        keyboard.setPreviewEnabled(false);
        // Keys edit the field's text directly. Each edit triggers the TextWatcher below, and that
        // watcher is what starts payment.
        keyboard.setIOnKeyboardListener(new JKNumberKeyBoard.KeyboardListener() {
            @Override
            public void onInput(String str) {
                passwordEditText.append(str);
            }
            @Override
            public void onDelete() {
                int length = passwordEditText.length();
                // A delete on an empty field does nothing.
                if (length-1 >= 0) {
                    passwordEditText.getText().delete(length - 1, length);
                }
            }
        });

        //忘记支付密码，跳转页面
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the popup's context, and the popup is not dismissed here.
                Intent intent = new Intent(context, SetPayPasswordActivity.class);
                intent.putExtra("goSetPay", 1);
                context.startActivity(intent);
            }
        });
        passwordEditText.setInputType(InputType.TYPE_NULL);//禁止系统键盘弹出
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppLog.debug("PayPopWin [Editable]: " + editable.length());
                // Only an exact length of 6 starts payment. Deleting one digit and typing another
                // brings the length back to 6, which starts a further payment call with a fresh
                // presenter.
                if (editable.length() == 6) {
                    AppLog.debug("PayPopWin [Editable]:密码输入完毕！\n");
                    AppLog.debug("PayPopWin [Editable]:" + editable.length() + "\n");

                    password = editable.toString();
                    if(editable != null){
                        payingLayout.setVisibility(View.GONE);//关闭支付页
                        AppLog.debug("PayPopWin [Editable]:开始支付~~\n");
                        // payCallback is a field initializer, and Java runs it before this
                        // constructor body, so it is already set here.
                        presenter = new BalancePayPresenter(context,payCallback);
                        presenter.payWithBalance(orderNumber, password,
                                firstPayArg, secondPayArg, thirdPayArg);
                        AppLog.debug("PayPopWin [Editable]:支付完毕~~~\n");
                    }
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the window; no password or result state is cleared.
                dismiss();
            }
        });

        //点击弹窗外部区域关闭
        handleLogic();
        //设置PopupWindow的View
        setContentView(contentView);
        //设置PopupWindow弹出窗体的高
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow弹出窗体的宽
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体可点击
        setFocusable(true);
        //设置PopupWindow弹出窗体背景及动画效果
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setAnimationStyle(R.style.pay_order_anim);
    }


    private void handleLogic() {
        // Together with the background drawable set in the constructor, this lets touches outside
        // the window close it.
        setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of pop_layout inside contentView is read at touch time, in the same
                // coordinates as event.getY(). Example: if pop_layout starts at 400 px, a release
                // at y=120 dismisses the window and one at y=500 does not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches contentView itself.
                return true;
            }
        });
    }

    /**
     * The paying panel was hidden before the call, so each branch reveals payEndLayout to show the
     * outcome.
     */
    BalancePresenter.Listener payCallback = new BalancePresenter.Listener() {
        @Override
        public void onBalancePay(ResponseModel.BalancePay response) {
            if (response != null) {
                respMsg = response.getRespMsg();
                respCode = response.getRespCode();
                AppLog.debug("彩票支付: " + respMsg + "  " + respCode);
                payEndLayout.setVisibility(View.VISIBLE);//显示结果页
                // Any non-null response gets the success icon, whatever respCode holds. A null
                // response leaves payEndLayout as it was.
                resultImage.setImageResource(R.drawable.icon_success);
                resultText.setText(respMsg);
            }
        }
        @Override
        public void onError(String respCode, String respMsg) {
            // The parameters shadow the fields, so the respCode and respMsg fields are not updated
            // on errors. The code, not the message, becomes the result text, and nothing is shown
            // if either value is null.
            if (respMsg != null && respCode != null) {
                AppLog.debug("彩票支付: " + respCode + "  " + respMsg);
                payEndLayout.setVisibility(View.VISIBLE);//显示结果页
                resultImage.setImageResource(R.drawable.icon_pay_fail);
                resultText.setText(respCode);
            }
        }
    };



}
