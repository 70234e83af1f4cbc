/*
 * Shared base for components: a parent link, a root flag and option flags optionB to optionE that
 * subclasses expose, plus an abstract type code, label and validity check.
 */
package com.lorritor.component;

public abstract class BaseComponent {
    public BaseComponent parent;
    boolean root = true;
    boolean optionB = true;
    boolean optionC = true;
    boolean optionD = false;
    boolean optionE = false;

    public BaseComponent getParent() {
        return parent;
    }

    /**
     * Sets root to false on the given parent object, not on this one; a null parent throws
     * NullPointerException on the next line.
     */
    public void setParent(BaseComponent parent) {
        this.parent = parent;
        this.parent.root = false;
    }

    public boolean isRoot() {
        return root;
    }

    public abstract int getType();

    public abstract String getLabel();
    public abstract boolean isValid();
}
