/*
 * Keeps one byte array as a private file named FILE_NAME in the app's internal files directory.
 * write replaces any earlier copy, exists and delete check for it or remove it, and read decodes
 * its contents in 1024-byte chunks with the default charset and logs them at error level. I/O
 * errors are printed and swallowed, so no method reports a failure to its caller.
 */
package com.jalberen.certificateservice.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CertFileWriter {
    public static final String FILE_NAME = "app.cer";
    public static void write(Context context,byte[] result){
        try {
            // The previous copy is deleted before the file is opened, so the file ends up holding
            // only the new bytes.
            if (exists(context)){
                context.deleteFile(FILE_NAME);
            }
            FileOutputStream outputStream = context.openFileOutput(FILE_NAME,context.MODE_PRIVATE);
            outputStream.write(result);
            outputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void read(Context context){
        try {
            StringBuilder result = new StringBuilder();
            //定义每次读取的字节大小
            byte[] buff = new byte[1024];
            //开流
            FileInputStream inputString = context.openFileInput(FILE_NAME);
            //定义一个int型的变量 记录实际所读取的字节大小
            int count;
            // read returns -1 at end of file, and each pass decodes only the count bytes it
            // actually filled.
            while ((count = inputString.read(buff)) != -1){
                //将每次读取到的字节转换成字符串
                String str = new String(buff,0,count);
                //将str的值添加到result中
                result.append(str);
            }
            Log.e("读取到的数据",result.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static boolean exists(Context context){
        File f = context.getFileStreamPath(FILE_NAME);
        return f.exists();
    }
    /**
     * Returns true when there is no file, so the result means the file is now absent; false comes
     * only from a failed deleteFile.
     */
    public static boolean delete(Context context){
        if (exists(context)){
            return context.deleteFile(FILE_NAME);
        }
        return true;
    }
}
