package cn.dalberen.common.enums;

/**
 * websocket 响应类型
 */
public enum WebSocketResponseEnum {

    /**
     * 连接认证成功
     */
    AUTH_SUCCESS,

    /**
     * 用户加入在线通知
     */
    JOIN_ONLINE,

    /**
     * 用户离线通知
     */
    OFFLINE_USER,

    /**
     * 响应成功
     */
    RESPONSE_SUCCESS,

    /**
     * 响应失败
     */
    RESPONSE_FAILURE,

    /**
     * 点到点发送回馈
     */
    SEND_TO_ONE
}
