/*
 * Callback receiving each handled item, here each file that CommonUtil.copyAssetsFolder writes.
 */
package cn.uc.gamesdk.util;

public interface Listener<T> {
	public void onFileCopied(T file);
}
