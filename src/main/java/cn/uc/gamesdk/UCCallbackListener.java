/*
 * Receives one SDK result: a status code and its data of type T.
 */
package cn.uc.gamesdk;

/**
 * SDK结果回调接口
 */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
