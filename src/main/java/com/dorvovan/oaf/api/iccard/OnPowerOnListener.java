package com.dorvovan.oaf.api.iccard;

public interface OnPowerOnListener {
    void onPowerOnSuccess(PowerOnResultEntity result);

    void onPowerOnFail(PowerOnFailEnum failEnum);
}
