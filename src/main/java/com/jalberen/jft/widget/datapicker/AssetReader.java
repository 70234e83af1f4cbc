package com.jalberen.jft.widget.datapicker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AssetReader {
	// 读取 assets 中的文本文件，并去掉其中的反斜杠
    public String readAssetFile(Context context, String fileName) 
    { 
        String text = null; 
        try 
        { 
            InputStream is = context.getAssets().open(fileName); 
            InputStreamReader streamReader = new InputStreamReader(is , "utf-8" ); //utf-8 
            BufferedReader reader = new BufferedReader(streamReader); 
            StringBuilder builder = new StringBuilder(); 
            String line; 
            while ((line = reader.readLine()) != null) 
            { 
                builder.append(line); 
            } 
            // Closing the reader also closes the stream it wraps.
            reader.close(); 
            streamReader.close(); 
            
            text = builder.toString(); 
        } 
        catch (UnsupportedEncodingException e) 
        { 
            e.printStackTrace(); 
        } 
         catch (IOException e) 
         { 
             e.printStackTrace(); 
        } 
         // If opening or reading fails, text is still null here and this line throws a
         // NullPointerException. The pattern matches one literal backslash, and every occurrence
         // is removed.
         text=text.replaceAll("\\\\", "");
        return text; 
    }  
}
