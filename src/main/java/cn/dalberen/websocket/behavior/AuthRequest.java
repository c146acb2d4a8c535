package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import lombok.Builder;
import lombok.Data;

/**
 * 认证请求
 */
@Data
@Builder
public class AuthRequest implements Message {

    /**
     * 访问令牌
     */
    private String accessToken;

    /**
     * 用户名称
     */
    private String userName;
}
