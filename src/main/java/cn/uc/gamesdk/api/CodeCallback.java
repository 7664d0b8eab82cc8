/*
 * Single-method callback through which a caller is handed an integer result code.
 */
package cn.uc.gamesdk.api;

public interface CodeCallback {
	public void onResult(int code);
}
