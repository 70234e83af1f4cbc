/*
 * Component with type code 8 and the same shape as CompareComponent: two CompareItem inputs and a
 * label set through chained setters, but with no photo-mode switch.
 */
package com.lorritor.component;

public class CompareFaceComponent extends BaseComponent {
    CompareItem firstItem;
    CompareItem secondItem;
    String label;

    public CompareItem getFirstItem() {
        return firstItem;
    }

    public CompareFaceComponent setFirstItem(CompareItem firstItem) {
        this.firstItem = firstItem;
        return this;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public CompareFaceComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public CompareItem getSecondItem() {
        return secondItem;
    }

    public CompareFaceComponent setSecondItem(CompareItem secondItem) {
        this.secondItem = secondItem;
        return this;
    }


    @Override
    public int getType() {
        return 8;
    }


    /**
     * Returns true without checking that either item was set.
     */
    @Override
    public boolean isValid() {

     return true;

    }
}
