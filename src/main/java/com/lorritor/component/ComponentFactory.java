/*
 * Static creators, one per component type, that each return a new instance with default field
 * values, ready for the caller's chained setters. Nothing is shared or cached between calls, and
 * the parent link stays null until setParent is called.
 */
package com.lorritor.component;

public class ComponentFactory {
    public static OCRComponent createOcr(){
        return new OCRComponent();
    }


    public static LivingComponent createLiving() {

        return new LivingComponent();
    }


    /**
     * The new VerifyComponent starts with mode "1" and counts as valid only if AuthBuilder.bizId
     * is non-empty, because its name and id are still unset.
     */
    public static VerifyComponent createVerify() {

        return new VerifyComponent();
    }

    public static CompareComponent createCompare() {
        return new CompareComponent();
    }

    public static CompareFaceComponent createCompareFace() {
        return new CompareFaceComponent();
    }

    public static IdVerifyComponent createIdVerify() {
        return new IdVerifyComponent();
    }

    public static OCRDriveComponent createOcrDrive() {

        return new OCRDriveComponent();
    }

    public static OCRVehicleComponent createOcrVehicle(){
        return new OCRVehicleComponent();
    }

    public static OCRBankComponent createOcrBank(){
        return new OCRBankComponent();
    }

    public static LivingLipMovementComponent createLivingLipMovement(){
        return new LivingLipMovementComponent();
    }
}
