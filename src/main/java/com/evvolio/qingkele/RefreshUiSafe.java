/*
 * Single-method callback contract: implementers provide refreshUi, which takes and returns
 * nothing.
 */
package com.evvolio.qingkele;

public interface  RefreshUiSafe {
	public void refreshUi();
}
