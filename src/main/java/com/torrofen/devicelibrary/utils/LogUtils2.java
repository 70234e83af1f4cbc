package com.torrofen.devicelibrary.utils;

import com.welvimex.mposlib.utils.Logger;

/**
 * The readers' log: the same debug, info, warn and error calls as Logger.
 */
public class LogUtils2 extends Logger {
}
