/*
 * A static, thread-safe map from message type string to MessageHandler, filled by register and
 * read by getInvokeStrategy.
 */
package cn.dalberen.websocket.message;

import cn.dalberen.websocket.handler.MessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息处理器工厂, 按消息类型登记及获取处理器
 */
public class MessageFactory {

    private static final Map<String, MessageHandler> HANDLER_POOL = new ConcurrentHashMap<>();

    /**
     * A later register for the same type replaces the earlier handler.
     */
    public static void register(String type, MessageHandler handler) {
        HANDLER_POOL.put(type, handler);
    }

    /**
     * Yields null when no handler is registered for the type.
     */
    public static MessageHandler getInvokeStrategy(String type) {
        return HANDLER_POOL.get(type);
    }
}
