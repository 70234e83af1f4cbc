package com.welvimex.mposlib.api;

/**
 * The receiver of a command's reply, carried with it in CommandResult.
 */
public interface CommandCallback {
}
