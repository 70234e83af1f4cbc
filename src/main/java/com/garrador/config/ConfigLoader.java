/*
 * Loads liveness settings from a config XML asset into LivenessConfig's static fields, then tells
 * a listener. load stores the listener, opens the asset and passes the stream to parseConfig.
 * parseConfig walks pull-parser events and copies the text of each known element through a
 * LivenessConfig setter. The listener is called only after the parser reaches the document end. A
 * missing asset or any parse exception is printed and swallowed: settings read before the failure
 * keep their new values, later ones keep their old values, and the listener is not called.
 */
package com.garrador.config;

import android.content.Context;

import com.garrador.support.LogUtils;
import com.quanoto.sdk.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigLoader {

    private static ConfigLoader instance;
    private OnConfigLoadedListener listener;
    private String logTag = ConfigLoader.class.getSimpleName();


    /**
     * Creates the loader on the first call and returns that same object after that, so every load
     * call writes the one shared listener field.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    public void load(Context context,OnConfigLoadedListener listener) {
        this.listener = listener;
        InputStream inputStream = null;
        try {
            // If the asset can't be opened, the exception is printed and inputStream stays null,
            // so nothing is parsed and the listener is never called.
            inputStream = context.getAssets().open("garrador_config.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            parseConfig(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseConfig(InputStream inputStream) {
        LivenessConfig config = new LivenessConfig();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventCode = xmlPullParser.getEventType();
            // nextText reads an element's text and leaves the parser on its end tag, so the next()
            // at the bottom of the loop moves past that tag.
            while (XmlPullParser.END_DOCUMENT != eventCode) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        // The root element carries no value. Breaking here lets its children
                        // arrive as their own START_TAG events.
                        if (TextUtils.isEqual(tag, "config")) {
                            break;
                        }
                        if (TextUtils.isEqual(tag, "isRandomable")) {
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text, such as "yes" or "1", gives false.
                            config.setRandomable(Boolean.parseBoolean(xmlPullParser.nextText()));
                            LogUtils.log(logTag, " -- 101 -- isRandomable = " + LivenessConfig.isRandomable());
                        }
                        if (TextUtils.isEqual(tag, "actions")) {
                            config.setActions(xmlPullParser.nextText());
                            LogUtils.log(logTag, " -- 105 -- actions = " + LivenessConfig.getActions());
                        }
                        if (TextUtils.isEqual(tag, "selectActionsNum")) {
                            // The selectActionsNum element is kept as raw text in
                            // selectActionsMode, with no number parsing.
                            LivenessConfig.setSelectActionsMode(xmlPullParser.nextText());
                            LogUtils.log(logTag, " -- 258 -- selectActionsMode = " + LivenessConfig.getSelectActionsMode());
                        }
                        if (TextUtils.isEqual(tag, "singleActionDectTime")) {
                            // Non-numeric text makes parseInt throw. The catch below then ends
                            // parsing, so later elements are skipped and the listener is not
                            // called.
                            LivenessConfig.setSingleActionTimes(Integer.parseInt(xmlPullParser.nextText()));
                        }
                        if (TextUtils.isEqual(tag, "isWaterable")) {
                            config.setWaterable(Boolean.parseBoolean(xmlPullParser.nextText()));
                            LogUtils.log(logTag, " -- 157 -- isWaterable = " + LivenessConfig.isWaterable());
                        }
                        if (TextUtils.isEqual(tag, "openSound")) {
                            LivenessConfig.setSoundOn(Boolean.parseBoolean(xmlPullParser.nextText()));
                            LogUtils.log(logTag, " -- 158 -- openSound = " + LivenessConfig.isSoundOn());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = xmlPullParser.next();
            }
            if (listener != null) {
                listener.onConfigLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnConfigLoadedListener {
        void onConfigLoaded();
    }


}
