/*
 * Checks an authentication request and then admits the session. It records the session under the
 * user name through WebSocketUtil, replies AUTH_SUCCESS to the caller, and broadcasts a join
 * notice that leaves out this user name. It registers itself under AUTH_REQUEST when Spring
 * finishes initializing the bean, which is how DalberenWebSocketHandler finds it both on connect
 * and for client messages typed AUTH_REQUEST.
 */
package cn.dalberen.websocket.handler;

import cn.dalberen.common.enums.WebSocketResponseEnum;
import cn.dalberen.common.utils.StringUtil;
import cn.dalberen.websocket.behavior.AuthRequest;
import cn.dalberen.websocket.behavior.AuthResponse;
import cn.dalberen.websocket.behavior.UserJoinNoticeRequest;
import cn.dalberen.websocket.enums.MessageType;
import cn.dalberen.websocket.exception.MessageHandlerException;
import cn.dalberen.websocket.message.MessageFactory;
import cn.dalberen.websocket.util.WebSocketUtil;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.socket.WebSocketSession;

/**
 * 认证请求处理
 */
public abstract class AuthMessageHandler implements MessageHandler<AuthRequest>, InitializingBean {

    @Override
    public void execute(WebSocketSession session, AuthRequest message) {
        // An empty name throws MessageHandlerException, and neither this method nor the connect
        // callback that calls it catches it.
        if (StringUtil.isEmpty(message.getUserName())) {
            throw new MessageHandlerException("websocket连接失败,未指定参数userName!");
        }
        // On connect, both names come from the same session attributes, so this check matters for
        // AUTH_REQUEST frames a client sends later, where a client could send another user's name.
        if (!message.getUserName().equals(session.getAttributes().get("userName"))) {
            throw new MessageHandlerException("websocket认证失败,userName与连接用户不一致!");
        }
        // The session is stored before the success reply and the broadcast, so the user counts as
        // online by the time others are notified.
        WebSocketUtil.addSession(session, message.getUserName());
        WebSocketUtil.send(session, WebSocketResponseEnum.AUTH_SUCCESS, AuthResponse.builder().content("连接成功").build());
        UserJoinNoticeRequest joinRequest = UserJoinNoticeRequest.builder().userName(message.getUserName()).message(StringUtil.format("{}用户连接成功", message.getUserName())).build();
        WebSocketUtil.broadcastWithoutSelf(WebSocketResponseEnum.JOIN_ONLINE, joinRequest, message.getUserName());
    }

    @Override
    public void afterPropertiesSet() {
        // This runs once, at bean initialization; until then the AUTH_REQUEST key has no handler.
        MessageFactory.register(MessageType.AUTH_REQUEST.name(), this);
    }

}
