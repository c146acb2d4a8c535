package cn.dalberen.websocket.handler;

import org.springframework.web.socket.WebSocketSession;

/**
 * 消息处理类
 *
 * @param <T> 消息类
 */
public interface MessageHandler<T> {

    /**
     * 自定义实现处理逻辑
     *
     * @param session 对话session
     * @param message 消息
     */
    void execute(WebSocketSession session, T message);
}
