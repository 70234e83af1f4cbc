/*
 * Keeps the settings for an identity-check session in static fields, builds a chain of components
 * and launches the flow or fires single remote calls. A constructor stores the callback and order
 * details, derives requestId and clears per-run state. addComponent links components into a chain
 * that starts at rootComponent. start clears run state again and opens SuperActivity in identify
 * mode. All state is static, so a new builder replaces the previous session's settings.
 */
package com.lorritor.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorritor.common.ApiConstants;
import com.lorritor.common.LivenessTypes;
import com.lorritor.common.Md5Util;
import com.lorritor.component.BaseComponent;
import com.lorritor.component.CompareComponent;
import com.lorritor.component.CompareFaceComponent;
import com.lorritor.component.CompareItem;
import com.lorritor.component.ConfirmComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.ui.SuperActivity;

public class AuthBuilder {

    /**
     * Codes passed to RemoteTask callbacks; each _ALT constant has the same value as its plain
     * counterpart.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_10_ALT = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_11_ALT = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_12_ALT = 12;
    public static final int CODE_13 = 13;
    public static final int RESULT_UNKNOWN = -99;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCELLED = 1;
    public static final int RESULT_PARTIAL = 2;
    public static final int RESULT_RETRY = 3;

    public static LivenessTypes.SecurityLevel faceSafeLevel = LivenessTypes.SecurityLevel.FVSafeHighMode;

    public static int mode = CODE_1;
    public static final String MODE_IDENTIFY = "mode_identify";
    public static float scale;
    public static ResultCallback callback;
    public static JsonCallback legacyCallback;
    public static Boolean working = false;
    public static String lastResult;
    public static String authToken;
    /**
     * Cleared by reset and exposed through isReady.
     */
    private static boolean ready;
    public static volatile String pendingTag;
    public static String merchantKey;
    public static String extraParam;
    public static String partnerOrderNo;
    public static String appKey;
    public static boolean enableTrace;
    public static String requestId;
    public static String sessionKey;
    public static String bizType;
    public static String extraData;
    /**
     * Set back to 20 by reset on every init and start; volatile so that a write from one thread is
     * seen by others.
     */
    public static volatile int timeoutSeconds = 20;
    /**
     * Head of the component chain; each component's parent link points to the component appended
     * after it.
     */
    public static BaseComponent rootComponent;
    public static String userId;
    public static String bizId;
    public static String notifyUrl;

    /**
     * Each constructor stores only its own callback type; the other static callback keeps whatever
     * an earlier builder set.
     */
    public AuthBuilder(String orderNo, String appKey, String merchantKey, String extraParam,
                       ResultCallback callback) {
        AuthBuilder.callback = callback;
        init(orderNo, appKey, merchantKey, extraParam);
    }

    public AuthBuilder(String orderNo, String appKey, String merchantKey, String extraParam, JsonCallback callback) {
        AuthBuilder.legacyCallback = callback;
        init(orderNo, appKey, merchantKey, extraParam);
    }

    /**
     * Stores the order details and clears the component chain, bizId and notifyUrl left from any
     * earlier session. requestId is the first five uppercase hex characters of the MD5 of appKey +
     * orderNo, an underscore, then the current time in milliseconds. md5 returns null for an empty
     * string, so appKey + orderNo must not be empty.
     */
    private void init(String orderNo, String appKey, String merchantKey, String extraParam) {
        AuthBuilder.appKey = appKey;
        AuthBuilder.partnerOrderNo = orderNo;
        AuthBuilder.merchantKey = merchantKey;
        AuthBuilder.extraParam = extraParam;
        AuthBuilder.rootComponent = null;
        AuthBuilder.bizId = null;
        AuthBuilder.notifyUrl = null;
        String md5 = Md5Util.md5(appKey + orderNo);
        AuthBuilder.requestId = md5.substring(0, 5) + "_" + System.currentTimeMillis();
        reset();
    }

    /**
     * Clears only per-run state; the order details and component chain are kept, so start can
     * reuse them.
     */
    private void reset() {
        AuthBuilder.ready = false;
        AuthBuilder.lastResult = null;
        AuthBuilder.pendingTag = null;
        AuthBuilder.authToken = null;
        AuthBuilder.timeoutSeconds = 20;
    }

    public void setBizId(String bizId) {
        AuthBuilder.bizId = bizId;
    }

    public void setupNotify(String notifyUrl) {
        AuthBuilder.notifyUrl = notifyUrl;
    }

    public static String getAuthUrl() {
        return ApiConstants.buildSdkPubKeyUrl("api/authkey");
    }

    public static BaseComponent getRootComponent() {
        return rootComponent;
    }

    /**
     * Returns true when a problem is found, logging the first one in this order: missing context,
     * empty appKey, blank partnerOrderNo. partnerOrderNo is trimmed before the check, so it must
     * not be null.
     */
    private boolean checkParams(Context context) {
        String msg = null;
        if (context == null) {
            msg = "Context is null!!!";
        } else if (TextUtils.isEmpty(appKey)) {
            msg = "AuthBuilder not init!!!";
        } else if (TextUtils.isEmpty(partnerOrderNo.trim())) {
            msg = "partnerOrderNumber not init!!!";
        }
        if (!TextUtils.isEmpty(msg)) {
            Log.e(AuthBuilder.class.getSimpleName(), msg);
            return true;
        }
        return false;
    }

    public void setUserId(String userId) {
        // Writes the static field through this, so userId changes for every builder.
        this.userId = userId;
    }

    /**
     * Appends to the end of the chain and returns this so calls can be chained. A cropped
     * OCRComponent also gets a ConfirmComponent right after it. The hint is shown when the OCR
     * component is detecting, and skipping is allowed when isOptionE is true.
     */
    public AuthBuilder addComponent(BaseComponent component) {
        if (rootComponent == null) {
            rootComponent = component;
        } else {
            appendComponent(rootComponent, component);
        }
        // component added!
        if(component instanceof OCRComponent) {
            OCRComponent c = (OCRComponent) component;
            if(c.isCropped()) {
                ConfirmComponent confirm = new ConfirmComponent();
                confirm.setShowHint(c.isDetecting());
                confirm.setAllowSkip(c.isOptionE());
                appendComponent(rootComponent, confirm);
            }
        }
        return this;
    }

    /**
     * Follows parent links recursively until a component has none, then links the new one there;
     * recursion depth grows with the chain length.
     */
    private void appendComponent(BaseComponent parent, BaseComponent component) {
        BaseComponent next = parent.getParent();
        if (next != null) {
            appendComponent(next, component);
        } else {
            parent.setParent(component);
        }
    }

    /**
     * Clears run state but keeps the chain and order details, then launches the flow screen in
     * identify mode; context must not be null.
     */
    public void start(Context context) {
        reset();
        context.startActivity(SuperActivity.createIntent(context, AuthBuilder.MODE_IDENTIFY));
    }

    /**
     * Each of these calls builds a fresh RemoteTask, so results arrive only through notify. Here
     * enableNetImage becomes "1" or "0" and is sent as the request's bizType.
     */
    public void identify(RemoteTask.Callback notify, Context context, String idNo, String name, boolean enableNetImage) {
        RemoteTask task = new RemoteTask(notify, context);
        task.identify(idNo, name, enableNetImage ? "1" : "0");
    }

    public void compare(RemoteTask.Callback notify, Context context, CompareComponent component) {
        RemoteTask task = new RemoteTask(notify, context);
        task.compareComponents(component);
    }

    public void compareFaces(RemoteTask.Callback notify, Context context, CompareFaceComponent component) {
        RemoteTask task = new RemoteTask(notify, context);
        task.compareWithImages(component);
    }

    public void authenticate(RemoteTask.Callback notify, Context context, String idNo, String name, CompareItem component) {
        RemoteTask task = new RemoteTask(notify, context);
        task.authenticate(name, idNo, component);
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isDemoMode() {
        return false;
    }

}
