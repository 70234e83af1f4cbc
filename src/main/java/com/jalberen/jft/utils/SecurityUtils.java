/*
 * Runs startup environment checks and manages the login inactivity timer. enforceSecurity first
 * probes for root. If a probe succeeds, the user can continue, which runs verifyAppIntegrity, or
 * exit, which kills the process; if none succeeds, verifyAppIntegrity runs directly.
 * verifyAppIntegrity needs both the signing certificate hash and the dex CRCs to match values
 * built into the app, otherwise it shows a dialog whose only choice is to exit. The countdown
 * methods share one static timer; when it expires, it clears the token and in-memory state and
 * returns to the login screen.
 */
package com.jalberen.jft.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.LoginActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SecurityUtils {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000; the L suffix makes the product a long.
     */
    private static final long loginTimeoutMs = 10 * 60 * 1000L;

    /**
     * 环境安全性检查
     */
    public static void enforceSecurity(final Context context) {
        // Every path ends in verifyAppIntegrity, so the integrity check always runs after the root
        // decision, and on a rooted device only if the user chooses to continue.
        if (SecurityUtils.isDeviceRooted()) {
            DialogUtils.showConfirmCancelDialog(context, context.getString(R.string.security_title),
                    context.getString(R.string.security_rooted),
                    context.getString(R.string.security_continue),
                    context.getString(R.string.security_exit), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // 允许进入
                            SecurityUtils.verifyAppIntegrity(context);
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 退出
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        } else {
            // Continue with APP logic
            verifyAppIntegrity(context);
        }
    }

    /**
     * 完整性校验
     */
    public static void verifyAppIntegrity(Context context) {
        // The || short-circuits, so verifyDexCrc is skipped once the signature check fails; when
        // both checks pass, no dialog is shown and the method just returns.
        if (!SecurityUtils.verifySignature(context) || !verifyDexCrc(context)) {
            // 非法应用
            DialogUtils.showButtonConfirmDialog(context, context.getString(R.string.security_title),
                    context.getString(R.string.security_apk),
                    context.getString(R.string.security_exit), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // 退出
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

        }
    }

    /**
     * Each probe runs only while nothing has been found yet, so the order sets the cost:
     * file-existence checks first, then probes that start processes, and the /data write last.
     */
    public static boolean isDeviceRooted() {
        boolean isRooted = false;
        isRooted = isRooted || hasSuperuserApk(); // Superuser.apk found
        isRooted = isRooted || hasSuBinary(); // su binary found
        isRooted = isRooted || hasSuViaWhich(); // su found through using “which” command in shell
        isRooted = isRooted || canGainSuRoot(); // This device will allow apps to gain ROOT priviledge
        isRooted = isRooted || hasBusybox(); // With BusyBox installed
        isRooted = isRooted || canWriteSystemPath(); // With WRITE access to /data

        return isRooted;
    }

    /**
     * Reads Build.TAGS and returns false when the tags are null; isDeviceRooted does not call it.
     */
    public static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /**
     * 发现Superuser.apk
     */
    public static boolean hasSuperuserApk() {
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 找到su文件
     */
    public static boolean hasSuBinary() {
        // Returns true at the first of these five directories that contains an entry named su.
        String[] places = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String where : places) {
                File file = new File(where + "su");
                if (file != null && file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过which su 来寻找su工具
     */
    public static boolean hasSuViaWhich() {
        String[] cmd = {"/system/xbin/which", "su"};
        // Only a non-empty result counts, so which must have printed a location for su.
        ArrayList<String> whichResult = execCommand(cmd);
        if (whichResult != null && !whichResult.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行cmd返回内容，命令无法执行时返回null
     */
    public static ArrayList<String> execCommand(String[] command) {
        // Returns null only when the process cannot be started. A command that runs but prints
        // nothing gives an empty list, and a read error returns the lines collected so far. Only
        // standard output is read.
        Process process = null;
        BufferedReader in = null;
        BufferedWriter out = null;
        ArrayList<String> results = new ArrayList<String>();
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            return null;
        }
        out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                results.add(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * 执行系统命令，有root权限通过系统命令切换到su
     */
    public static synchronized boolean canGainSuRoot() {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Starts su and asks it to exit; only a process that starts and ends with exit code 0
            // counts as root, and any exception counts as not rooted.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // destroy runs on every path; if exec threw, process is null, and the resulting
                // exception is caught right below.
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 执行有关busybox系统命令
     */
    public static synchronized boolean hasBusybox() {
        String[] cmd = {"busybox", "df"};
        try {
            // This is true whenever "busybox" could be started at all.
            return (execCommand(cmd) != null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 尝试向/data目录写入文件
     */
    public static synchronized boolean canWriteSystemPath() {
        try {
            String testWrite = "test_ok";
            // Writes a marker to /data and reads it back; only an exact match counts. readTextFile
            // returns null when the file cannot be read, and null never equals the marker.
            writeTextFile("/data/su_test", testWrite);
            String testRead = readTextFile("/data/su_test");
            if (testWrite.equals(testRead)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建文件并写入文本内容
     */
    public static Boolean writeTextFile(String filePath, String content) {
        try {
            FileOutputStream fout = new FileOutputStream(filePath);
            // getBytes uses the platform default charset, as does the String built in
            // readTextFile, so a successful round trip in canWriteSystemPath compares equal.
            byte[] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 读文本返回String
     */
    public static String readTextFile(String filePath) {
        FileInputStream is = null;
        File file = new File(filePath);
        try {
            is = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int readLen = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The loop stops when a read returns 0 or -1; any exception returns null rather than
            // partial text.
            while ((readLen = is.read(buff)) > 0) {
                out.write(buff, 0, readLen);
            }
            return new String(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String debugSignatureHash = "F4:FB:88:3B:ED:A8:F9:AD:BB:F8:3A:DF:22:EF:80:DD:26:DD:62:82";
    private static final String releaseSignatureHash = "43:54:79:B3:96:01:6F:BD:4D:D1:BF:EF:83:F4:7A:EC:FA:BD:87:B4";

    /**
     * 签名校验
     */
    public static boolean verifySignature(Context context) {
        boolean ret = false;
        try {
            byte[] signatureBytes = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();
            MessageDigest md;

            md = MessageDigest.getInstance("SHA1");
            // SHA-1 of the first signing certificate, written as upper-case hex pairs joined by
            // colons; a byte 0x0A becomes "0A", so every pair has two characters.
            byte[] publicKey = md.digest(signatureBytes);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // This removes the trailing colon the loop leaves. Only releaseSignatureHash is
            // compared, so an APK signed with any other certificate returns false.
            result = result.substring(0, result.length() - 1);
            if (result.equals(releaseSignatureHash)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 检测程序Apk Sha1，非签名验证
     */
    public static boolean verifyApkSha1(Context context) {
        // Hashes the whole APK file and compares the result with the string resource apk_sha1.
        // BigInteger.toString(16) gives lower-case hex without leading zeros, so the resource has
        // to be in that same form.
        String oriSha1 = context.getString(R.string.apk_sha1);
        String originalSha1 = oriSha1;
        String packagePath = context.getPackageCodePath();
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024];
            int length;
            FileInputStream fis = new FileInputStream(new File(packagePath));
            while ((length = fis.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            sb.append(new BigInteger(1, messageDigest
                    .digest()).toString(16));
            fis.close();
            String currentSha1 = sb.toString();
            if (currentSha1.equals(originalSha1)) {     // 应用程序正常
                return true;
            } else {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean verifyDexCrc(Context context) {
        String dexCRC1;
        String dexCRC2;
        String dexCRC3;
        // Each expected CRC comes from a string resource and is compared with Long.toHexString of
        // the zip entry's CRC, which is lower-case hex with no leading zeros.
        String oriDex1 = context.getString(R.string.classes_dex_crc);
        String oriDex2 = context.getString(R.string.classes_dex_2_crc);
        String oriDex3 = context.getString(R.string.classes_dex_3_crc);

        try {
            ZipFile zf = new ZipFile(context.getPackageCodePath());

            ZipEntry ze = zf.getEntry("classes.dex");
            ZipEntry ze2 = zf.getEntry("classes2.dex");
            ZipEntry ze3 = zf.getEntry("classes3.dex");

            // Each flag starts true, so a dex entry absent from the APK is not checked; an APK
            // with only classes.dex is judged on that one entry.
            boolean isCheck1 = true;
            boolean isCheck2 = true;
            boolean isCheck3 = true;

            if (ze != null) {
                long dexCrc = ze.getCrc();
                dexCRC1 = oriDex1;
                isCheck1 = Long.toHexString(dexCrc).equals(dexCRC1);
                Log.d("test", "crcStr1 = " + Long.toHexString(dexCrc));
            }

            if (ze2 != null) {
                long dexCrc = ze2.getCrc();
                dexCRC2 = oriDex2;
                isCheck2 = Long.toHexString(dexCrc).equals(dexCRC2);
                Log.d("test", "crcStr2 = " + Long.toHexString(dexCrc));
            }
            if (ze3 != null) {
                long dexCrc = ze3.getCrc();
                dexCRC3 = oriDex3;
                isCheck3 = Long.toHexString(dexCrc).equals(dexCRC3);
                Log.d("test", "crcStr3 = " + Long.toHexString(dexCrc));
            }
            // Every dex entry present must match. Any I/O error while opening or reading the APK
            // returns false.
            return isCheck1 && isCheck2 && isCheck3;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 登录计时器，过10分钟自动退出
     */
    public volatile static CountdownHelper loginCountDownTimer;

    /**
     * 开始登录计时
     */
    public static void startLoginCountDown() {
        // Ticks every 1000 ms until loginTimeoutMs has passed; onTick2 does nothing, and all the
        // logout work happens in onFinish2.
        loginCountDownTimer = CountdownHelper.getInstance(loginTimeoutMs, 1000);
        loginCountDownTimer.setListener(new CountdownHelper.TickListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
            }

            @Override
            public void onFinish2() {
                AppLog.debug("resetLoginCountDownTimer ========== 倒计时结束");
                // The timer is cancelled and set to null first, so restartLoginCountDown does
                // nothing until startLoginCountDown runs again.
                cancelLoginCountDown();
                // 清除登录结果Token
                SpManager.saveEncryptedValue(AppConstants.PreferenceKeys.TOKEN_ID, "");
                // 清除已配置Pos Sn列表
                WalletApplication.getInstance().removeAttribute(AppConstants.PreferenceKeys.DEVICE_STATUS_CODE);
                // The bound POS list and the device status attribute are cleared before the rest
                // of the in-memory attributes.
                SpManager.clearPosBindList();

                // 清除内存数据
                WalletApplication.getInstance().clearAttributes();

                // 退出到登录界面
                ActivityStack.getInstance().startActivity(LoginActivity.class);
                // LoginActivity is started before finishAll is called on the activity stack.
                ActivityStack.getInstance().finishAll();
            }
        });
        loginCountDownTimer.start4();

        AppLog.debug("resetLoginCountDownTimer ========== 倒计时【" + loginTimeoutMs + "】毫秒开始");
    }

    /**
     * 重启登录计时器
     */
    public static void restartLoginCountDown() {
        // With no timer, this does nothing; otherwise it cancels the same timer and starts it
        // again, which is how user activity can push back the logout.
        if (loginCountDownTimer != null) {
            loginCountDownTimer.cancel2();
            loginCountDownTimer.start4();
            AppLog.debug("resetLoginCountDownTimer ========== 倒计时重新开始");
        }
    }

    /**
     * 获取网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) WalletApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, or one reported as unavailable, gives false; this does not test
        // whether any particular server can be reached.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable());
    }

    /**
     * 取消登录计时器
     */
    public static void cancelLoginCountDown() {
        // Calling this with no timer does nothing; afterwards loginCountDownTimer stays null until
        // startLoginCountDown runs.
        if (loginCountDownTimer != null) {
            loginCountDownTimer.cancel2();
            loginCountDownTimer = null;
            AppLog.debug("clearLoginCountDownTimer ========== 倒计时取消");
        }
    }


}
