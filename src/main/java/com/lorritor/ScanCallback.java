/*
 * Callback contract for a scan flow that reports errors, loading state, resets, retries and an
 * IdCardQualityResponse on success.
 */
package com.lorritor;

import com.lorritor.model.BaseResponse;
import com.lorritor.model.IdCardQualityResponse;

public interface ScanCallback {
  void onError(BaseResponse response);

  void onLoading(boolean isLoading);

  void onReset();

  void onSuccess(IdCardQualityResponse response);

  void onRetry(BaseResponse response);
}
