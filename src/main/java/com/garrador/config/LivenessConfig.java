/*
 * Holds liveness-detection settings as static fields with defaults, exposed through static getters
 * and a few setters; no value here is derived from another. Three setters, setActions,
 * setRandomable and setWaterable, are instance methods, yet each writes a static field, so a call
 * on any instance changes the value every reader sees. ConfigLoader writes actions, isRandomable,
 * selectActionsMode, singleActionTimes, isWaterable and openSound. Private fields with no setter
 * keep their initial values.
 */
package com.garrador.config;

/**
 * 活体检测配置类
 */
public class LivenessConfig {
    /**
     * Process-wide settings held in static fields with defaults; ConfigLoader overwrites some of
     * them from garrador_config.xml.
     */
    private static int middleWaitTime = 20;
    /**
     * Defaults to false until setWaterable is called.
     */
    private static boolean isWaterable;
    private static String internalLabel = "内部专用";
    /**
     * This string is independent of the int selectActionsNum below; nothing keeps the two in step.
     */
    private static String actionsNumStr = "4";
    private static boolean isStart = true;
    private static boolean isFilter = true;
    private static boolean isDebug;
    private static boolean isLog;
    private static boolean isSave = true;
    private static boolean randomSwitch = true;
    private static int selectActionsNum = 3;
    private static int timeoutStart = 2;
    private static int actionMode = 1;
    private static int maxPictures = 5;
    private static int oneWaitTime = 20;
    private static int twoWaitTime = 20;
    private static int threeWaitTime = 20;
    private static int fourWaitTime = 20;
    private static int fiveWaitTime = 20;
    private static int sixWaitTime = 20;
    private static int sevenWaitTime = 20;
    private static int eightWaitTime = 20;
    private static int nineWaitTime = 20;
    private static int leastWaitTime = 20;
    private static String currentday;
    private static boolean isFaceRangePage = true;
    /**
     * This field is public and has no accessor, so any class can read or change it directly.
     */
    public static boolean testIsTrue;
    private static boolean openSound = true;
    private static boolean startState;
    private static boolean isFace = true;
    private static boolean isRangeFrame;
    private static int GetSaveBestNum = 5;
    private static float test_center_x = 200.0F;
    private static float test_center_y = 30.0F;
    private static float g_fLightUp = 0.3F;
    private static float g_fLightDown = 0.4F;
    private static boolean isTest = true;
    private static boolean isFrameOpen = true;
    private static boolean isMirror = true;
    private static boolean isRandomable = true;
    /**
     * Replaced as-is by the text of the actions element; no format check is done.
     */
    private static String actions = "012";
    /**
     * Stays "-1" unless the config file has a selectActionsNum element.
     */
    private static String selectActionsMode = "-1";
    private static int singleActionTimes = 8;
    private static String actionLists = "124";
    private static int saveTimeList = 100;
    private static int saveTimeUtil = 100;
    private static int maxFrameNum = 100;
    private static int capacity = 120;
    private static int threadNumMax = 60;
    private static int savePicMaxNum = 80;
    private static int voloumNum = 20;
    private static int selectNum = 10;
    private static int oneActionTimeOut = 3;

    /**
     * Instances hold no state of their own; ConfigLoader creates one only to reach the instance
     * setters.
     */
    public LivenessConfig() {
    }

    /**
     * ConfigLoader calls this with the parsed singleActionDectTime value, and no range check is
     * applied.
     */
    public static void setSingleActionTimes(int data) {
        singleActionTimes = data;
    }

    public static void setCurrentday(String data) {
        currentday = data;
    }

    public static void setStartState(boolean data) {
        startState = data;
    }

    public static boolean getFace() {
        return isFace;
    }

    public static boolean getRangeFrame() {
        return isRangeFrame;
    }

    public static void setSelectActionsMode(String action) {
        selectActionsMode = action;
    }

    public static boolean getOpenFrameState() {
        return isFrameOpen;
    }

    public static void setSoundOn(boolean on) {
        openSound = on;
    }

    public static boolean getMirror() {
        return isMirror;
    }

    public static boolean isRandomable() {
        return isRandomable;
    }

    public static String getActions() {
        return actions;
    }

    public static int getSaveTimeList() {
        return saveTimeList;
    }

    public static int getSaveTimeUtil() {
        return saveTimeUtil;
    }

    public static int getMaxFrameNum() {
        return maxFrameNum;
    }

    public static int getCapacity() {
        return capacity;
    }

    public static int getThreadNumMax() {
        return threadNumMax;
    }

    public static int getSavePicMaxNum() {
        return savePicMaxNum;
    }

    public static int getSelectNum() {
        return selectNum;
    }

    public static int getOneActionTimeOut() {
        return oneActionTimeOut;
    }

    public static boolean isWaterable() {
        return isWaterable;
    }

    public static String getInternalLabel() {
        return internalLabel;
    }

    public static String getActionsNumStr() {
        return actionsNumStr;
    }

    public static boolean getStartFlag() {
        return isStart;
    }

    /**
     * Returns randomSwitch, which is separate from isRandomable and has no setter.
     */
    public static boolean getRandomSwi() {
        return randomSwitch;
    }

    public static int getSelectActionsNum() {
        return selectActionsNum;
    }

    /**
     * ImageUtils sizes four arrays from this value when its class is initialized, and it also caps
     * its saved-path list with it on each saved frame.
     */
    public static int getMaxPictures() {
        return maxPictures;
    }

    public static int getGetSaveBestNum() { //默认好像是5
        return GetSaveBestNum;
    }

    public static boolean getFaceRangePage() {
        return isFaceRangePage;
    }

    public static int getSingleActionTimes() { //默认8。。。
        return singleActionTimes;
    }

    public static boolean isSoundOn() {
        return openSound;
    }

    public static String getSelectActionsMode() {
        return selectActionsMode;
    }

    /**
     * Writes the static field, so the value changes for every reader, not only for this instance.
     */
    public void setActions(String sit) {
        actions = sit;
    }

    public void setRandomable(boolean isRandom) {
        isRandomable = isRandom;
    }

    public void setWaterable(boolean isAdd) {
        isWaterable = isAdd;
    }
}
