/*
 * Loads per-model Bluetooth settings from XML files in the btConfig asset folder and caches the
 * result. loadConfigs first checks BtConfigCache under the key mobileConfigs. On a miss it parses
 * every file in the folder. parseConfigFile keeps each mobile element whose model attribute
 * matches Build.MODEL, then loadConfigs filters again and caches a non-empty result. getNodeText
 * supplies the child values.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.bluetooth.cache.BtConfigCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 从xml获取蓝牙的配置信息工具类
 * 
 */
public class BtConfigXmlUtil {
    public static final String TAG = "XmlUtil";

    private static String DEFAULT_CONFIG_PATH = "btConfig/default.xml";
    private static String CONFIG_DIR = "btConfig";

    /**
     * Returns the first text child with every plain space removed, e.g. " BT 4 " becomes "BT4";
     * tabs and newlines stay, and an element with no text child gives null.
     */
    private static String getNodeText(Node parent) {
        NodeList childs = parent.getChildNodes();
        if (childs != null) {
            for (int i = 0; i < childs.getLength(); i++) {
                Node item = childs.item(i);
                if ("#text".equals(item.getNodeName())) {
                    return item.getNodeValue().replace(" ", "");
                }
            }
        }
        return null;
    }

    /**
     * 解析所有的SDK的配置内容信息
     */
    public static List<BtConfig> loadConfigsFromAssets(Context context) {
        Log.d(TAG, "开始解析btConfig");
        ArrayList<BtConfig> configs = new ArrayList<BtConfig>();
        AssetManager assetManager = context.getAssets();
        try {
            // Every file in the folder is parsed in listing order, so two files that match the
            // model give two entries.
            String[] files = assetManager.list(CONFIG_DIR);
            if ((files != null) && (files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    Log.d(TAG, "加载文件:" + files[i]);
                    parseConfigFile(context, configs, CONFIG_DIR + "/" + files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configs;
    }

    private static void parseConfigFile(Context context, ArrayList<BtConfig> configs, String filePath) {
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document doc = null;
        try {
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            doc = builder.parse(AssetUtil.openAsset(context.getAssets(), filePath));
            Element root = doc.getDocumentElement();
            NodeList models = root.getChildNodes();
            for (int i = 0; i < models.getLength(); i++) {
                Node modelNode = models.item(i);
                String nodeName = modelNode.getNodeName();
                // Only direct children of the root named mobile are read; deeper ones are ignored.
                if ((nodeName != null) && (nodeName.equals("mobile"))) {
                    NodeList items = modelNode.getChildNodes();
                    Node modelAttr = modelNode.getAttributes().getNamedItem("model");
                    // Matching ignores case here, e.g. attribute "mi 9" matches model "MI 9", but
                    // the stored model keeps the attribute's spelling.
                    if ((modelAttr != null) && modelAttr.getNodeValue().equalsIgnoreCase(Build.MODEL)) {
                        BtConfig config = new BtConfig();
                        config.setModel(modelAttr.getNodeValue());
                        for (int j = 0; j < items.getLength(); j++) {
                            Node item = items.item(j);
                            String itemName = item.getNodeName();
                            // Whitespace text between elements is skipped and unknown element
                            // names are ignored; a repeated name keeps its last value.
                            if (itemName.equals("#text"))
                                continue;
                            if (itemName.equals("deviceType")) {
                                config.setDeviceType(getNodeText(item));
                                continue;
                            }
                            if (itemName.equals("factory")) {
                                config.setFactory(getNodeText(item));
                                continue;
                            }

                            if (itemName.equals("connType")) {
                                config.setConnType(getNodeText(item));
                            }
                        }
                        // Child elements that are absent leave their fields null.
                        configs.add(config);
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static List<BtConfig> loadConfigs(Context context) {
        // A cached list skips all asset parsing.
        List<BtConfig> configs = (List<BtConfig>) BtConfigCache.readObject(context, "mobileConfigs");
        if (configs != null) {
            Log.d(TAG, "已从本地库读取参数配置列表");
            return configs;
        }
        Log.d(TAG, "从sdk配置文件加载配置参数列表");
        configs = loadConfigsFromAssets(context);

        List<BtConfig> pickedConfigs = new ArrayList<BtConfig>();
        for (int i = 0; i < configs.size(); i++) {
            BtConfig config = configs.get(i);
            // This check is case-sensitive, so in the example above the "mi 9" entry parsed for
            // "MI 9" is dropped here.
            if (Build.MODEL.equals(config.getModel())) {
                pickedConfigs.add(config);
            }
        }
        // An empty result is not cached, so on an unlisted model every call parses the assets
        // again.
        if ((pickedConfigs.size() > 0) && (BtConfigCache.canCache(context))) {
            BtConfigCache.saveObject(context, pickedConfigs, "mobileConfigs");
        }
        return pickedConfigs;
    }
}
