package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 发送消息回馈响应
 */
@Data
@Builder
public class SendResponse implements Message {

    /**
     * 响应内容
     */
    private String content;
}
