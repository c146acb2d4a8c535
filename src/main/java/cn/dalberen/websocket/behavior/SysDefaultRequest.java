package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 系统默认消息请求
 */
@Data
@Builder
public class SysDefaultRequest implements Message {

    /**
     * 消息内容
     */
    private String content;
}
