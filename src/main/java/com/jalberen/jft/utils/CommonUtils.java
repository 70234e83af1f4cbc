/*
 * Static helpers used across the app for input validation, masking of cards, names and phone
 * numbers, hex and byte conversion, amount formatting, cache and image files, and request signing.
 * Objects are persisted by Java-serializing them, hex-encoding the bytes with bytesToHex and
 * storing the text through SpManager's encrypted values; loadObject reverses this with
 * parseHexBytes. applyTradeSwitch writes "is_support", "no_pin_amount" and "no_print_amount",
 * which isAbovePinAmount and isAbovePrintLimit read back; until the switch is saved, both report
 * true. The only mutable shared state is lastClickTime, guarded by the class lock. Both signing
 * methods sort keys, join non-null values as key=value pairs with '&', and sign with an RSA key
 * loaded from a bundled asset through CryptoUtils.
 */
package com.jalberen.jft.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.torrofen.devicelibrary.model.CardType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static.
 */
public class CommonUtils {
    /**
     * 防止快速点击处理
     */
    private static long lastClickTime = 0;
    /**
     * 判断两次操作是否间隔大于500ms
     */
    private static final int CLICK_INTERVAL_MS = 500;

    /**
     * Returns true only for exactly 11 digits starting with 1, because String.matches must match
     * the whole string; "13800138000" passes, "+8613800138000" fails, and null or empty gives
     * false.
     */
    public static boolean isMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;

        String regexMobile = "[1]\\d{10}";

        return mobiles.matches(regexMobile);
    }

    /**
     * 判断所输入的是否包含空格
     *
     * @param content
     * @return
     */
    public static boolean hasNoSpaces(String content) {

        // Checks only the ASCII space character, so tabs and other whitespace pass; empty returns
        // true and null throws NullPointerException.
        for (int i = 0; i <= content.length() - 1; i++) {
            if (" ".equals(content.substring(i, i + 1)))
                return false;
        }
        return true;
    }

    //序列化对象并以16进制字符串保存
    public static void saveObject(Context context, String key, Object saveObj) {
        try {
            // 保存对象
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // saveObj and every object it references must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException, so the error is logged and nothing
            // is stored.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(saveObj);
            // The serialized bytes are hex-encoded so they fit a string store; serialization
            // always writes a stream header, so the text is never empty.
            SpManager.saveEncryptedValue(key, bytesToHex(baos.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }


    //读取保存的16进制字符串并反序列化为对象
    public static Object loadObject(Context context, String key) {
        try {
            // A missing or empty entry yields null without trying to deserialize.
            String Str = SpManager.getDecryptedStringWithDefault(key, "");
            if (TextUtils.isEmpty(Str)){
                return null;
            }
            // parseHexBytes returns null for odd-length or non-hex text, so the stored value must
            // be exactly what saveObject wrote.
            byte[] bytes = parseHexBytes(Str);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Every read or class-resolution failure is logged and collapses to null, so callers
        // cannot tell a corrupt entry from a missing one.
        return null;

    }

    /**
     * byte数组 转换为 16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        // Returns null, not an empty string, for a null or empty array; otherwise two lowercase
        // hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff".
        String uid = null;
        StringBuilder uidStringBuilder = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int idx = 0; idx < bytes.length; ++idx) {
                // Masking with 0xff turns a negative byte into 0..255 so toHexString does not
                // print the eight-digit two's-complement form; -1 becomes 255, "ff".
                int intValue = bytes[idx] & 0xff;
                String hex = Integer.toHexString(intValue);
                if (hex.length() < 2) {
                    uidStringBuilder.append(0);
                }
                uidStringBuilder.append(hex);
            }
            uid = uidStringBuilder.toString();
        }
        return uid;
    }


    /**
     * Accepts either case and surrounding whitespace; returns null for odd length or any character
     * outside 0-9 and A-F, and an empty string gives an empty array. "0aFF" gives {0x0A,
     * (byte)0xFF}. A null input throws NullPointerException.
     */
    public static byte[] parseHexBytes(String hexString) {
        int value = 0;

        hexString = hexString.toUpperCase().trim();

        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];

        // idx advances twice per pass inside the body, once per hex digit, while index advances
        // once per produced byte.
        for (int idx = 0, index = 0; idx < hexString.length(); index++) {

            char char1 = hexString.charAt(idx++);
            if (char1 >= '0' && char1 <= '9') {
                // The first digit is the high nibble, e.g. 'A' gives (10) * 16 = 160.
                value = (char1 - '0') * 16;
            } else if (char1 >= 'A' && char1 <= 'F') {
                value = (char1 - 'A' + 10) * 16;
            } else {
                return null;
            }

            char char2 = hexString.charAt(idx++);
            if (char2 >= '0' && char2 <= '9') {
                value += (char2 - '0');
            } else if (char2 >= 'A' && char2 <= 'F') {
                value += (char2 - 'A' + 10);
            } else {
                return null;
            }

            // Values 128..255 wrap to negative bytes in the cast, e.g. 0xFF becomes -1.
            bytes[index] = (byte) value;
        }

        return bytes;
    }


    /**
     * 同步获取字符资源
     *
     * @param context
     * @param resId
     * @return
     */
    public static String getStringResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 处理银行卡号显示
     *
     * @param cardID
     * @return
     */
    public static String maskBankCard(String cardID) {
        // Null or empty gives null.
        if (null == cardID || cardID.equals("")) {
            return null;
        }
        // Masks only numbers longer than 10 characters, keeping the first 6 and last 4;
        // "6222021234567890" (16 characters) becomes "622202******7890". Shorter numbers are
        // returned unchanged.
        if (6 < cardID.length() - 4) {
            String cardID_start = cardID.substring(0, 6);
            String cardID_end = cardID.substring(cardID.length() - 4);
            String cardID_middle = cardID.substring(6, cardID.length() - 4);
            int len = cardID_middle.length();
            String nsChar = "";
            for (int i = 0; i < len; i++) {
                nsChar = nsChar + "*";
            }
            cardID = cardID_start + nsChar + cardID_end;
        }
        return cardID;
    }

    /**
     * 任意长度的字符串从start到end用“*”代替
     *
     * @param content
     * @return
     */
    public static String maskRange(String content, int start, int end) {
        // Null or empty content is returned as is.
        if (null == content || content.equals("")) {
            return content;
        }
        // start is inclusive and end exclusive, so ("abcdef", 1, 4) gives "a***ef".
        int len = end - start;
        if (len <= 0) {
            return content;
        }
        // Callers must keep 0 <= start and end <= content.length(); this check only rejects spans
        // longer than the whole string, and out-of-range indices make substring throw
        // StringIndexOutOfBoundsException.
        if (len > 0 && len > content.length()) {
            return content;
        }
        String cardID_start = content.substring(0, start);
        String cardID_end = content.substring(end);
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(cardID_start);
        for (int i = 0; i < len; i++) {
            stringBuffer.append("*");
        }
        stringBuffer.append(cardID_end);
        return stringBuffer.toString();
    }

    /**
     * 姓名校验
     *
     * @return
     */
    public static boolean isChineseName(String name) {
        //定义汉字的正则表达式
        String reg_charset = "[\u4E00-\u9FA5]{1,18}(?:·[\u4E00-\u9FA5]{1,18})*";

        // Accepts one or more runs of 1 to 18 ideographs from U+4E00..U+9FA5 joined by the middle
        // dot '·'; the whole name must match, so spaces, Latin letters or a leading or trailing
        // dot fail, and a null name throws.
        Pattern pattern = Pattern.compile(reg_charset);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * 获取外部缓存目录
     *
     * @param context
     * @return 缓存目录
     */
    private static File getExternalCache(Context context) {
        // Can return null when external storage is unavailable; getCacheDirectory handles that
        // case.
        return context.getExternalCacheDir();
    }

    /**
     * 是否是9以后的版本
     *
     * @return
     */
    public static boolean isGingerbreadOrLater() {
        // Compares the running API level with Gingerbread, API 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 判断一个存储空间是否可以被移除
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isStorageRemovable() {
        // Below API 9 the removability query does not exist, so storage is treated as removable.
        if (CommonUtils.isGingerbreadOrLater())
            return Environment.isExternalStorageRemovable();
        return true;
    }

    /**
     * 获取缓存目录
     *
     * @param p_Path
     * @return 缓存目录下的子目录
     */
    public static File getCacheDirectory(String p_Path) {
        // Uses the application context so callers need no Context of their own.
        File appCacheDir = getExternalCache(WalletApplication.getAppContext());
        String appCacheDirPath = null;
        // Falls back to the internal cache dir when external storage is not mounted and is
        // removable, or when no external cache dir is available.
        if ((!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isStorageRemovable())
                || appCacheDir == null) {
            appCacheDir = WalletApplication.getInstance().getCacheDir();
            appCacheDirPath = appCacheDir.getPath() + File.separator;
        } else {
            appCacheDirPath = appCacheDir.getPath() + File.separator;
        }

        // p_Path is appended right after the separator, so it may hold nested segments such as
        // "a/b"; the directory is not created here.
        return new File(appCacheDirPath + p_Path);
    }

    /**
     * 创建缓存目录
     *
     * @param p_Path
     * @param bCreateNoMedia
     * @return 创建的目录
     */
    public static File createCacheDirectory(String p_Path, Boolean bCreateNoMedia) {
        // mkdirs also creates missing parents; the ".nomedia" marker, which makes the media
        // scanner skip the folder, is written only when the directory did not exist before.
        File cacheDir = getCacheDirectory(p_Path);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();

            // Comparing the Boolean with == unboxes it, so bCreateNoMedia must not be null.
            if (bCreateNoMedia == true)
                try {
                    new File(cacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return cacheDir;
    }


    public static String createImageFileName() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // The quoted 'IMG' is literal text, giving names like IMG_<yyyyMMdd>_<HHmmss>.png in the
        // device's default time zone; two captures in the same second get the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String timeStamp = simpleDateFormat.format(date);
        return timeStamp + ".png";
    }

    /**
     * Returns the absolute path the camera writes the photo to, or null when external storage is
     * not mounted; the caller must keep this path to find the image when the result for
     * cameraRequestCode arrives, since the image goes to that file.
     */
    public static String captureImage(Activity act, int cameraRequestCode) {
        String status = Environment.getExternalStorageState();
        String imagePath = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有存储卡
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // createCacheDirectory has already made the folder, so the exists check below matters
            // only if that creation failed.
            File cacheDir = createCacheDirectory("jk_upload", false);  //获得文件要保存的路径
            File outFile = new File(cacheDir, createImageFileName()); //用当前时间给图片取名

            if (!cacheDir.exists()) {  //判断是否存在目录路径
                try {
                    cacheDir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return imagePath;
                }
            }
            //将file转换成uri
            Uri fileUri = Uri.fromFile(outFile); //要将拍摄后的图片保存在本地
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            imagePath = outFile.getAbsolutePath();
            act.startActivityForResult(intent, cameraRequestCode);
        } else {
            Toast.makeText(act, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
        return imagePath;
    }


    /**
     * 选择图片
     */
    public static void pickImage(Activity act, int albumRequestCode) {
        //调用系统相册（选择系统图片）
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setType("image/*");
        // The picked image's URI arrives in onActivityResult under albumRequestCode; getImagePath
        // can map it to a file path.
        act.startActivityForResult(Intent.createChooser(intent, "选择图片"), albumRequestCode);
    }


    /**
     * Takes the part after ':' in the document id, e.g. "image:42" gives "42", and looks up
     * MediaStore's DATA column for that _ID; returns "" when no row matches.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getImagePath(Context context, Uri uri) {
        String imagePath = "";
        try {
            // getDocumentId throws for URIs that are not document URIs; the catch then returns the
            // path of a file URI, and any other scheme falls through to "".
            String wholeID = DocumentsContract.getDocumentId(uri);
            // An id without ':' throws ArrayIndexOutOfBoundsException, which goes to the same
            // catch.
            String id = wholeID.split(":")[1]; //通过":"拆分字符串
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }

            cursor.close();
        } catch (Exception e) {
            if (uri.getScheme().equals("file")) {
                return uri.getPath();
            }
        }
        return imagePath;
    }


    /**
     * 用户名处理
     *
     * @return
     */
    public static String maskUserName(String userName) {
        // Null or empty gives null; every character but the last becomes '*', so "alice" gives
        // "****e" and a one-character name comes back unchanged.
        if (null == userName || userName.equals("")) {
            return null;
        }
        String userName_start = userName.substring(0, userName.length() - 1);
        String userName_end = userName.substring(userName.length() - 1);
        Log.e("用户名**", "userName_start" + userName_start);
        Log.e("用户名***", "userName_end" + userName_end);
        String nsChar = "";
        for (int i = 0; i < userName_start.length(); i++) {
            nsChar = nsChar + "*";
        }
        userName = nsChar + userName_end;
        return userName;
    }


    /**
     * 递归删除
     *
     * @param path
     * @param deleteSelf
     */
    public static void deleteRecursively(String path, boolean deleteSelf) {
        // Only regular files are removed: a directory is recursed into but never deleted itself,
        // so the folder tree, including the top folder, stays in place and deleteSelf matters only
        // when path names a file.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error; the exception that follows is caught
                // below and ends the walk.
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteSelf && !file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印调用栈
     *
     * @param classz
     */
    public static void logStackTrace(Class classz) {
        // The trace comes from a new Throwable, so its first frame is this method, followed by its
        // callers; classz only labels the heading line.
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        StringBuffer stb = new StringBuffer();
        AppLog.debug("Stack for " + classz.getName() + ":");
        for (int i = 0; i < traceElements.length; i++) {
            stb.append("   ").append(traceElements[i].getClassName()).append(".")
                    .append(traceElements[i].getMethodName()).append("(")
                    .append(traceElements[i].getFileName()).append(":")
                    .append(traceElements[i].getLineNumber()).append(")");
            AppLog.debug(stb.toString());
            // The buffer is cleared after each frame so each log line holds exactly one frame.
            stb.delete(0, stb.length());
        }
    }

    /**
     * 限额信息展示金额处理 ￥：10,000.00
     *
     * @return
     */
    public static String formatYuanAmount(String amount) {
        // Does no number formatting: ".00" is appended to the text as given, so "10,000" gives
        // "￥：10,000.00" and amount must already be a whole, grouped figure.
        String yuan = "￥：";

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(yuan)
                .append(amount)
                .append(".00");
        return strBuilder.toString();
    }

    /**
     * 处理显示之后，也返回以小数点为边界的金额
     *
     * @param amount
     * @return
     */
    public static String formatYuanDecimal(String amount) {
        String yuan = "￥";
        StringBuilder strBuilder = new StringBuilder();
        // Parses amount as a double and prints exactly two decimals with no grouping, rounding
        // half-even, e.g. "1234.5" gives "￥1234.50"; null or non-numeric text throws.
        DecimalFormat df = new DecimalFormat("###0.00");
        String formatReceivedAmount = df.format(Double.valueOf(amount));
        strBuilder.append(yuan).append(formatReceivedAmount);
        return strBuilder.toString();
    }


    /**
     * 处理银行卡 限额信息展示金额处理 ￥：10,000.00
     *
     * @return
     */
    public static String formatYuanWhole(String amount) {
        String yuan = "￥：";
        StringBuilder strBuilder = new StringBuilder();
        // Drops the last two characters and appends ".00", so "123456" gives "￥：1234.00"; input
        // shorter than two characters throws StringIndexOutOfBoundsException.
        String limitOnceValue = amount.substring(0, amount.length() - 2);
        strBuilder.append(yuan).append(limitOnceValue).append(".00");
        return strBuilder.toString();
    }


    /**
     * 填充交易金额至12位
     *
     * @param transAmount
     * @return
     */
    public static String padAmount(String transAmount) {
        // Strips the yuan sign, full-width colon, commas and dot, so "￥：10,000.00" becomes
        // "1000000", then left-pads with zeros to 12 digits: "000001000000". The dot is removed,
        // not shifted, so the input needs exactly two decimals; more than 12 digits are returned
        // unpadded.
        String intAmt = transAmount.replace("￥", "").replace("：", "").
                replace(",", "").replace(".", "");
        int space = 12 - intAmt.length();
        //填充交易金额
        String realAmount = "";
        for (int i = 0; i < space; i++) {
            realAmount = realAmount + "0";
        }
        realAmount = realAmount + intAmt;
        return realAmount;
    }

    /**
     * MD5加密
     *
     * @param content
     * @return
     */
    public static String md5(String content, String salt) {
        // Hashes content followed by salt, bytes taken in the platform default charset; a null
        // salt is appended as the text "null".
        String sign;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");

            md.update((content + salt).getBytes());

            BigInteger bigInteger = new BigInteger(1, md.digest());
            // BigInteger drops leading zeros, so the hex digest is padded to 32 characters.
            sign = String.format("%032x", bigInteger);
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the platform has no MD5 implementation.
        return null;
    }

    /**
     * 创建目录
     *
     * @param path
     */
    public static void makeDirectories(String path) {
        // Splits on '/' and creates each level with mkdir: "/a/b/c" splits to {"", "a", "b", "c"}
        // and creates "/a", "/a/b", "/a/b/c". Element 0 is used as a fixed prefix, so for "x/y"
        // only "x/y" is created and "x" must exist.
        String[] tempNames = path.split("/");
        String path_tmp = "";
        for (int i = 1, len = tempNames.length; i < len; i++) {
            path_tmp += ("/" + tempNames[i]);
            File dir = new File(tempNames[0] + path_tmp);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
    }


    /**
     * 交易金额比较
     *
     * @param transAmount
     * @param amount
     * @return
     */
    public static int compareAmount(double transAmount, double amount) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 equals 0.1 but 0.1 + 0.2
        // compares greater than 0.3; the result is -1, 0 or 1.
        BigDecimal transDecimal = new BigDecimal(transAmount);
        BigDecimal decimal = new BigDecimal(amount);
        return transDecimal.compareTo(decimal);
    }


    /**
     * 中间4位隐藏为 ****
     *
     * @param phone 手机号码
     * @return
     */
    public static String maskPhoneNumber(String phone) {
        // Null throws. Only 11-character strings are masked, e.g. "13812345678" becomes
        // "138****5678"; 11 characters that are not all digits do not match and come back
        // unchanged.
        if (phone.isEmpty()) {
            return phone;
        }
        if (phone.length() != 11) {
            return phone;
        }
        String regex = "(\\d{3})\\d{4}(\\d{4})";
        return phone.replaceAll(regex, "$1****$2");
    }

    /**
     * 将图片保存到相册
     *
     * @param bitmap
     * @return
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        // Saves into a jk_images folder at the root of external storage, naming the file by the
        // current time in milliseconds.
        File imageDir = new File(Environment.getExternalStorageDirectory(), "jk_images");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        // 文件
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(imageDir, fileName);

        FileOutputStream fos = null;
        boolean saveBitmap = false;
        try {
            fos = new FileOutputStream(file);
            // Encodes the whole bitmap as JPEG at quality 100 into the file stream.
            saveBitmap = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件
            fos.flush();
            fos.close();
            saveBitmap = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
        return saveBitmap;
    }


    /**
     * getLayoutParams is null until the view has params from a parent or inflation, so call this
     * after that; sizes are in pixels or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }


    /**
     * 判断是否频繁快速点击操作
     *
     * @return 合理操作返回给false, 频繁操作返回true
     */
    public static synchronized boolean isWithinClickInterval() {
        // One timestamp is shared by every caller, and it is updated on every call, even quick
        // ones; calls at 0, 300 and 900 ms after a long pause return false, true, false, and
        // steady taps under 500 ms apart keep returning true.
        long timeStamp = System.currentTimeMillis();
        boolean isQuickClick = (timeStamp - lastClickTime) < CLICK_INTERVAL_MS;
        lastClickTime = timeStamp;

        return isQuickClick;
    }


    //保存交易开关配置
    public static boolean applyTradeSwitch(ResponseModel.TradeSwitch tradeSwitch) {

        // Boolean.valueOf treats only "true", in any case, as true, so any other non-empty smWhite
        // stores false just like an empty one; the two limits are stored as received, dots
        // included.
        String smWhite = tradeSwitch.getSmWhite();
        String mmAmt = tradeSwitch.getMmAmt();
        String mqAmt = tradeSwitch.getMqAmt();

        try {
            if (!TextUtils.isEmpty(smWhite)) {
                SpManager.saveBoolean("is_support", Boolean.valueOf(smWhite));
            } else {
                SpManager.saveBoolean("is_support", false);
            }
            SpManager.saveEncryptedValue("no_pin_amount", mmAmt);
            SpManager.saveEncryptedValue("no_print_amount", mqAmt);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception makes this report false, but values saved before it stay saved.
            return false;
        }
        return true;
    }


    /**
     * 是否默认批次号
     *
     * @param DeviceSN
     * @return
     */
    public static boolean isDefaultBatchNo(String DeviceSN) {
        // True only when the stored batch number for this device serial is exactly "000000";
        // calling equals on the literal makes a null batch number give false.
        if ("000000".equals(SpManager.getParams(DeviceSN).getBatNo())) {
            return true;
        }

        return false;
    }

    /**
     * 是否大于大额免密
     *
     * @return
     */
    public static boolean isAbovePinAmount(String trxAmount) {
        // Returns false only when the feature is on, a limit is stored and the amount is not above
        // it; every other path, including unparsable numbers, returns true.
        try {
            if (SpManager.getBoolean("is_support", false)) {
                String noPinAmount = SpManager.getDecryptedStringWithDefault("no_pin_amount", "");
                if (TextUtils.isEmpty(noPinAmount)) {
                    return true;
                } else {
                    noPinAmount = noPinAmount.replace(".", "");
                    // The limit's dot is removed, so "300.00" becomes 30000; trxAmount must be
                    // digits with the same two implied decimals, so "25000" gives false and
                    // "30001" gives true.
                    if (Integer.parseInt(trxAmount) > Integer.valueOf(noPinAmount)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return true;
        }
        return false;
    }


    /**
     * 是否大于大额小票
     *
     * @return
     */
    public static boolean isAbovePrintLimit(String trxAmount, CardType cardType) {
        // Follows isAbovePinAmount with the no_print_amount limit, and additionally treats any
        // card type other than NFC, null included, as above the limit.
        try {
            if (SpManager.getBoolean("is_support", false)) {
                String noPrintAmount = SpManager.getDecryptedStringWithDefault("no_print_amount", "");
                if (TextUtils.isEmpty(noPrintAmount)) {
                    return true;
                } else {
                    noPrintAmount = noPrintAmount.replace(".", "");
                    // A receipt can be skipped only for an NFC card whose amount is not above the
                    // stored limit.
                    if (Integer.parseInt(trxAmount) > Integer.valueOf(noPrintAmount) ||
                            !CardType.NFC.equals(cardType)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return true;
        }
        return false;
    }


    /**
     * Same lowercase two-digit encoding as bytesToHex, but null or empty input gives "" instead of
     * null.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    //得到一位的进行补0操作
                    sb.append("0");
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }


    /**
     * 16进制字符串转byt[]
     *
     * @param hexStr
     * @return
     */
    public static byte[] hexToBytes(String hexStr) {
        // Maps each character by subtracting '0' and a further 7 for letters, so 'A' gives 17 - 7
        // = 10; even positions fill the high nibble, odd ones the low. Odd length leaves the last
        // low nibble zero: "ABC" gives {0xAB, 0xC0}.
        hexStr = hexStr.toUpperCase();
        byte[] b = new byte[(hexStr.length() + 1) / 2];
        int begin = 0;
        for (int i = 0; i < hexStr.length(); i++) {
            int value = hexStr.charAt(i) - '0';
            if (value > 9) {
                value -= 7;
            }
            if (i % 2 == 0) {
                // Masking keeps the other nibble of the byte while the new value is set.
                b[begin] = (byte) (b[begin] & 0xf | value << 4);
            } else {
                b[begin] = (byte) (b[begin] & 0xf0 | value);
                begin++;
            }
        }
        return b;
    }

    //16进制转换成utf-8中文字（如：E4B8AD转换成“中”字）
    public static String hexToUtf8(String hex) {
        // Each pair of hex digits becomes one byte; a trailing odd digit is ignored, and a pair
        // that fails to parse is logged and left as 0.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            try {
                int intVal = Integer.parseInt(hex.substring(i * 2, (2 + (i * 2))), 16);
                b[i] = (byte) (intVal & 0xFF);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            return new String(b, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only if decoding throws, returning the input unchanged.
        return hex;
    }


    /**
     * Uses only the low 8 bits of b, so -1 and 0x1FF both give "ff"; values below 16 get a leading
     * zero, so 10 gives "0a".
     */
    public static String byteToHex(int b) {
        StringBuffer st = new StringBuffer(2);
        b = b & 0xff;
        if (b < 16) {
            st.append("0");
        }
        st.append(Long.toString(b, 16));
        return st.toString();
    }

    //对数据进行签名
    public static String signRequest(Context context, RequestModel requestModel) {
        /*1、按照参数名ASCII码从小到大排序,
         * 2、使用URL键值对的格式（即 key1=value1&key2=value2&key3=value3 ）进行拼接得到字符串stringA。
         * 3、用私钥对stringA进行签名，得到签名字符串。
         */
        StringBuilder builder = new StringBuilder();
        // Collects declared fields of the request's own class and its direct superclass only,
        // static fields included.
        Field[] currentFields = requestModel.getClass().getDeclaredFields();
        Field[] superFields = requestModel.getClass().getSuperclass().getDeclaredFields();
        Field[] requestFields = new Field[currentFields.length + superFields.length];
        for (int i = 0; i < currentFields.length; i++) {
            requestFields[i] = currentFields[i];
        }
        int required = 0;
        for (int j = currentFields.length; j < requestFields.length; j++) {
            requestFields[j] = superFields[required];
            required++;
        }
        // Maps each field name to its index; when a superclass field has the same name as a
        // subclass field, the later superclass index replaces it.
        Map<String, Integer> fieldName = new HashMap<>();
        for (int i = 0; i < requestFields.length; i++) {
            if (!requestFields[i].getName().equals("serialVersionUID")) {
                fieldName.put(requestFields[i].getName(), i);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(fieldName.entrySet());
        // String.compareTo orders by UTF-16 code unit, which for ASCII names is ASCII order, so
        // "Amount" sorts before "amount".
        Collections.sort(list,
                new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareEntries(
                                (Map.Entry<String, Integer>) o1,
                                (Map.Entry<String, Integer>) o2);
                    }

                    public int compareEntries(Map.Entry<String, Integer> e1, Map.Entry<String, Integer> e2) {
                        return (e1.getKey()).compareTo(e2.getKey());
                    }
                });


        try {
            for (Map.Entry<String, Integer> entry : list) {
                requestFields[entry.getValue()].setAccessible(true);
                Object value = requestFields[entry.getValue()].get(requestModel);
                // Null fields are left out entirely; other values are appended through toString.
                if (value != null) {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(value);
                    builder.append("&");
                }
            }
            String signString = builder.toString();
            // Removes the trailing '&'; if every field is null the string is empty, substring
            // throws, and the catch makes the result "".
            signString = signString.substring(0, signString.length() - 1);
            // The private key is loaded from a bundled asset on every call, and CryptoUtils signs
            // with SHA-256 and RSA.
            InputStream stream = context.getAssets().open("xdjk_private.pfx");
            PrivateKey privateKey = CryptoUtils.loadPrivateKeyFromStore(stream, "pfx", "KEYSTORE_PASSWORD");
            signString = CryptoUtils.signSha256WithRsa(privateKey, signString);
            return signString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing asset or a key error, gives an empty signature instead of
        // an exception.
        return "";
    }


    /**
     * 获取焦点可编辑
     *
     * @param editText
     */
    public static void setEditTextEnabled(EditText editText, boolean enable) {
        // The three flags are toggled together so a disabled field cannot take focus by touch or
        // keyboard; focus is requested only when enabling.
        editText.setEnabled(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        if (enable) {
            editText.requestFocus();
        }
    }


    /**
     * 禁止输入框输入特殊字符
     */
    public static void addSpecialCharFilter(EditText editText, boolean check) {
        // Text containing any character of this class of ASCII and full-width punctuation is
        // rejected whole by returning "", not stripped character by character; returning null
        // accepts the input unchanged.
        String regStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\\-——+|{}【】‘；：”“’。，、？]";
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            Pattern pattern = Pattern.compile(regStr);
            Matcher matcher = pattern.matcher(source.toString());
            if (check) {
                if (matcher.find()) {
                    return "";
                }
                return null;
            } else {
                // With check false a typed single space is also rejected, but a space inside a
                // longer pasted chunk is not.
                if (matcher.find() || " ".equals(source.toString())) {
                    return "";
                }
                return null;
            }
        };

        // Appends to the existing filters instead of replacing them, so filters already set such
        // as length limits stay in force; calling this twice adds the filter twice.
        InputFilter[] filters;
        InputFilter[] oldFilters = editText.getFilters();
        int oldLength = oldFilters.length;
        filters = new InputFilter[oldLength + 1]; //原来的filters长度+1，用来存放增加上的过滤器
        if (oldLength > 0) //原来的filters数组和要增加的过滤器放到新的filters集合中
        {
            int i = 0;
            for (i = 0; i < oldLength; i++) {
                filters[i] = oldFilters[i];
            }
        }
        filters[oldLength] = filter; //把创建的过滤器放到新的filters集合中
        editText.setFilters(filters); //设置新的filters到EditText中
    }

    /**
     * 验证登录密码是否合法
     *
     * @param context
     * @param length
     * @return
     */
    public static boolean isValidPasswordLength(Context context, int length) {
        // Accepts 8 to 16 inclusive; outside that it shows a toast and returns false, so it must
        // run on a thread with a Looper, normally the UI thread.
        if (length < 8 || length > 16) {
            Toast.makeText(context, R.string.valid_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 对传输的参数进行签名
     *
     * @param paramsMap
     * @return
     */
    public static String signParams(Map<String, Object> paramsMap) {
        /*1、按照参数名排序（不区分大小写）,
         * 2、使用URL键值对的格式（即 key1=value1&key2=value2&key3=value3 ）进行拼接得到字符串stringA。
         * 3、用私钥对stringA进行签名，得到签名字符串。
         */
        Set<String> keysSet = paramsMap.keySet();
        // Keys are sorted ignoring case, unlike signRequest's case-sensitive order, so "b", "A",
        // "c" become "A", "b", "c".
        String keys[] = keysSet.toArray(new String[keysSet.size()]);
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

        String stringA = "";
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Object value = paramsMap.get(key);
            // Null values are left out; others are appended through toString.
            if (value != null) {
                stringA = stringA + key + "=" + value + "&";
            }
        }

        // At least one non-null value is required: otherwise stringA is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException before the try block.
        stringA = stringA.substring(0, stringA.length() - 1);
        try {
            // Reads the asset through the application context, so no Context parameter is needed;
            // loading and signing match signRequest.
            InputStream pkCS12File = WalletApplication.getAppContext().getAssets().open("xdjk_private.pfx");
            PrivateKey privateKey = CryptoUtils.loadPrivateKeyFromStore(pkCS12File, "pfx", "KEYSTORE_PASSWORD");
            return CryptoUtils.signSha256WithRsa(privateKey, stringA);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }


    /**
     * 清除字符串中的空白字符
     *
     * @param str
     * @return
     */
    public static String removeWhitespace(String str) {
        String content = "";
        if (null != str) {
            // Removes every character matched by \s, e.g. " a\tb\n" gives "ab"; null gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            content = m.replaceAll("");
        }
        return content;
    }


    //生成n个数字和大小写字母的伪随机字符串，sLen为长度
    public static String randomString(int sLen) {
        // sLen + "" is never empty, so i always takes sLen, and zero or negative lengths yield "".
        int zero = 0;
        int i = zero;
        if (TextUtils.isEmpty(sLen + "")) {
            i = zero;
        } else {
            i = sLen;
        }

        String ret = "";

        String strTable = "ABCDEFGHJKLMNPRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        int len = strTable.length();
        boolean bDone = true;
        // bDone is always true, so the body runs once; each character is drawn uniformly from the
        // 59-character table, which omits I, O and Q.
        do {
            ret = "";
            int nCh;
            Random random = new Random();
            for (int j = 0; j < i; j++) {
                nCh = random.nextInt(len);//返回[0,X)之间的值
                ret += strTable.charAt(nCh);
            }
        } while (!bDone);
        return ret;
    }


    /**
     * 判断指定的字符串长度是否等于指定的值
     */
    public static boolean hasLength(String str, int len) {
        // Null or empty gives false even when len is 0.
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return str.length() == len;
        }
    }

    /**
     * 校验字符串的长度
     */
    public static boolean isLengthInRange(String str, int min, int max) {
        // Null or empty gives false; the upper bound applies only when max is positive and above
        // min, so ("abcd", 2, 0) gives true and ("abcd", 5, 5) gives false.
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            int len = str.length();
            if (max > 0 && max > min) {
                return len >= min && len <= max;
            } else {
                return len >= min;
            }
        }
    }

    //保留首尾字符，中间替换为*
    public static String maskName(String userna) {
        // Keeps first and last characters: "ab" gives "a*", "abcd" gives "a**d", a single
        // character is unchanged and null throws.
        if (userna.length() > 1) {
            String starStr = userna.substring(0, 1);
            if (userna.length() == 2) {
                userna = starStr + "*";
            } else {
                String endStr = userna.substring(userna.length() - 1, userna.length());
                StringBuffer startSBuffer = new StringBuffer();
                for (int i = 0; i < userna.length() - 2; i++) {
                    startSBuffer.append("*");
                }
                userna = starStr + startSBuffer + endStr;
            }
        }
        return userna;
    }

    /**
     * Maps -128..-1 to 128..255, e.g. (byte) 0xF0 = -16 gives 240; the result equals b & 0xFF.
     */
    public static int toUnsignedInt(byte b) {
        if (b < 0)
            return (256 + b);
        return b;
    }


    public static int getZero() {
        return 0;
    }

}
