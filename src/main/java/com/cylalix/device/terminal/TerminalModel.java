package com.cylalix.device.terminal;

/**
 * Supported terminal models; Empty picks the set that holds only the shared commands.
 */
public enum TerminalModel {
    TY_71143,
    TY_71142,
    Empty
}
