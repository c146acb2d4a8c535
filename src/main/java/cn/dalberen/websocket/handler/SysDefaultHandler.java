/*
 * Fallback for text that is not typed JSON. It only logs the message and registers itself under
 * SYS_DEFAULT_REQUEST. Because the class is abstract, WebSocketConfig creates it as an anonymous
 * subclass.
 */
package cn.dalberen.websocket.handler;

import cn.dalberen.websocket.behavior.SysDefaultRequest;
import cn.dalberen.websocket.enums.MessageType;
import cn.dalberen.websocket.message.MessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.socket.WebSocketSession;

/**
 * 系统默认处理请求, 接收来自其他端的消息
 */
abstract public class SysDefaultHandler implements MessageHandler<SysDefaultRequest>, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(SysDefaultHandler.class);

    @Override
    public void execute(WebSocketSession session, SysDefaultRequest message) {
        log.info("接收消息内容为:" + message);
    }

    @Override
    public void afterPropertiesSet() {
        MessageFactory.register(MessageType.SYS_DEFAULT_REQUEST.name(), this);
    }
}
