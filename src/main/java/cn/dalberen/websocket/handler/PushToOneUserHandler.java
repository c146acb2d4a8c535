/*
 * Handles point-to-point messages of type SEND_TO_ONE_REQUEST. It checks that a target user and
 * content are present, forwards the content to the target's session through WebSocketUtil, and
 * reports the result back to the sender. It registers itself with MessageFactory at bean
 * initialization.
 */
package cn.dalberen.websocket.handler;

import cn.dalberen.common.enums.WebSocketResponseEnum;
import cn.dalberen.websocket.behavior.SendResponse;
import cn.dalberen.websocket.behavior.SendToOneRequest;
import cn.dalberen.websocket.enums.MessageType;
import cn.dalberen.websocket.message.MessageFactory;
import cn.dalberen.websocket.util.WebSocketUtil;
import cn.hutool.core.util.StrUtil;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.socket.WebSocketSession;

/**
 * 点到点推送
 */
public class PushToOneUserHandler implements MessageHandler<SendToOneRequest>, InitializingBean {

    @Override
    public void execute(WebSocketSession session, SendToOneRequest message) {
        // If either field is empty, only the sender gets a RESPONSE_FAILURE reply and nothing is
        // forwarded.
        if (!StrUtil.isAllNotEmpty(message.getToUserName(), message.getContent())) {
            SendResponse sendResponse = SendResponse.builder().content("指定用户名称及发送内容不能为空").build();
            WebSocketUtil.send(session, WebSocketResponseEnum.RESPONSE_FAILURE, sendResponse);
            return;
        }
        // The recipient receives only the content, typed RESPONSE_SUCCESS, without the sender's
        // name. A false result from this send is reported as the target being offline.
        if (WebSocketUtil.send(message.getToUserName(), WebSocketResponseEnum.RESPONSE_SUCCESS, SendResponse.builder().content(message.getContent()).build())) {
            SendResponse sendResponse = SendResponse.builder().content("消息发送成功").build();
            // The sender's acknowledgement uses the SEND_TO_ONE type, which tells it apart from
            // the recipient's message.
            WebSocketUtil.send(session, WebSocketResponseEnum.SEND_TO_ONE, sendResponse);
        } else {
            SendResponse sendResponse = SendResponse.builder().content("消息发送失败,指定用户不在线！").build();
            WebSocketUtil.send(session, WebSocketResponseEnum.RESPONSE_FAILURE, sendResponse);
        }
    }

    @Override
    public void afterPropertiesSet() {
        MessageFactory.register(MessageType.SEND_TO_ONE_REQUEST.name(), this);
    }
}
