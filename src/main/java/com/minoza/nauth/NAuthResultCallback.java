/*
 * Single-method callback that receives an NAuthResult.
 */
package com.minoza.nauth;

public interface NAuthResultCallback {
	public void onResult(NAuthResult result);
}
