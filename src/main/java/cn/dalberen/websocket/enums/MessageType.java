package cn.dalberen.websocket.enums;

/**
 * 消息类型
 */
public enum MessageType {

    /**
     * websocket认证加入请求, 由用户生成
     */
    AUTH_REQUEST,

    /**
     * websocket加入系统通道, 返回给指定用户
     */
    AUTH_RESPONSE,

    /**
     * 发送消息回馈响应，返回给指定用户
     */
    SEND_RESPONSE,

    /**
     * 发送给所有用户请求，由用户生成
     */
    SEND_TO_ALL_REQUEST,

    /**
     * 发送给指定用户请求，由用户生成
     */
    SEND_TO_ONE_REQUEST,

    /**
     * 发送给一群用户请求，由用户生成
     */
    SEND_TO_USER_REQUEST,

    /**
     * 用户加入通知请求，由系统生成
     */
    USER_JOIN_NOTICE_REQUEST,

    /**
     * 系统默认消息请求
     */
    SYS_DEFAULT_REQUEST,

    /**
     * 自定义默认消息请求
     */
    CUSTOM_DEFAULT_REQUEST,

    /**
     * 在线用户总数
     */
    TOTAL_USER_COUNT,

    /**
     * 在线用户名称列表
     */
    ONLINE_USER_NAME_LIST


}
