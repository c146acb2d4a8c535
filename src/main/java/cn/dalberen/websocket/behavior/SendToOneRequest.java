package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 发送给指定用户请求
 */
@Data
@Builder
public class SendToOneRequest implements Message {

    /**
     * 接收用户名称
     */
    private String toUserName;

    /**
     * 发送内容
     */
    private String content;
}
