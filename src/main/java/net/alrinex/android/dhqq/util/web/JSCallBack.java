/*
 * Hooks for a web page to check and trigger back navigation.
 */
package net.alrinex.android.dhqq.util.web;

public interface JSCallBack {
	public void canGoBack();
	public void goBack();
}
