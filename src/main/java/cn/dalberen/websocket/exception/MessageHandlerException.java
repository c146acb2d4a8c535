/*
 * Unchecked exception that carries only a message text and no cause.
 */
package cn.dalberen.websocket.exception;

/**
 * 消息处理业务异常
 */
public class MessageHandlerException extends RuntimeException {

    public MessageHandlerException(String message) {
        super(message);
    }
}
