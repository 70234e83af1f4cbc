package com.jalberen.jft.model;

/**
 * 名称与编码，如省市、银行; a pick travels back from SimpleListActivity as a Serializable extra
 */
public class NameCodePair implements java.io.Serializable {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
