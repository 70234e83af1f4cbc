/*
 * Serializable base carrying a public name field, extended by TerminalInfo.
 */
package com.b.a.service.model;

import java.io.Serializable;

/**
 * 命名值实体类
 */
public class NamedValue implements Serializable {

    public static final String TYPE_MARKER = "d";
    public String name;
}
