package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 用户加入/离线通知请求
 */
@Data
@Builder
public class UserJoinNoticeRequest implements Message {

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 通知内容
     */
    private String message;
}
