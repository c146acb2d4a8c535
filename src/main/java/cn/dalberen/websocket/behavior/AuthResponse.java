package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 认证响应
 */
@Data
@Builder
public class AuthResponse implements Message {

    /**
     * 响应内容
     */
    private String content;
}
