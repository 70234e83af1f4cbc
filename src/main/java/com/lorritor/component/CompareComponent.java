/*
 * Component with type code 3 that holds two CompareItem inputs and a label, set through chained
 * setters that each return this.
 */
package com.lorritor.component;

public class CompareComponent extends BaseComponent {

    CompareItem firstItem;
    CompareItem secondItem;
    String label;

    public CompareItem getFirstItem() {
        return firstItem;
    }

    public CompareComponent setFirstItem(CompareItem firstItem) {
        this.firstItem = firstItem;
        return this;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public CompareComponent setLabel(String label) {
        this.label = label;
        return this;
    }

    public CompareItem getSecondItem() {
        return secondItem;
    }

    public CompareComponent setSecondItem(CompareItem secondItem) {
        this.secondItem = secondItem;

        return this;
    }

    /**
     * Only true changes anything: it sets the second item's imgType to "3", and false leaves it as
     * it was. The second item must be set first, or this throws NullPointerException.
     */
    public CompareComponent setPhotoMode(boolean usePhoto) {
        if (usePhoto) {
            secondItem.setImgType("3");
        }
        return this;
    }

    @Override
    public int getType() {
        return 3;
    }


    /**
     * Returns true whether or not either item was set.
     */
    @Override
    public boolean isValid() {

     return true;

    }
}
