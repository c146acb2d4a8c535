/*
 * Connects Spring's text WebSocket callbacks to the MessageFactory registry of MessageHandler
 * strategies. On connect it builds an AuthRequest from the attributes the handshake interceptor
 * stored and runs the AUTH_REQUEST handler. Each text frame is either a JSON object whose "type"
 * names a registered handler, bound to that handler's message class, or it is passed whole as a
 * SysDefaultRequest. On close it broadcasts an offline notice and removes the session from
 * WebSocketUtil.
 */
package cn.dalberen.websocket.handler;

import cn.dalberen.common.enums.WebSocketResponseEnum;
import cn.dalberen.common.utils.ObjectUtil;
import cn.dalberen.common.utils.StringUtil;
import cn.dalberen.websocket.behavior.AuthRequest;
import cn.dalberen.websocket.behavior.SysDefaultRequest;
import cn.dalberen.websocket.behavior.UserJoinNoticeRequest;
import cn.dalberen.websocket.enums.MessageType;
import cn.dalberen.websocket.exception.MessageHandlerException;
import cn.dalberen.websocket.message.Message;
import cn.dalberen.websocket.message.MessageFactory;
import cn.dalberen.websocket.util.WebSocketUtil;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * websocket 处理器
 */
public class DalberenWebSocketHandler extends TextWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(DalberenWebSocketHandler.class);

    /**
     * 在WebSocket成功连接之时，而且还要真正的使用之前调用
     *
     * @param session session
     * @throws MessageHandlerException 业务异常
     */
    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws MessageHandlerException {
        log.debug("afterConnectionEstablished session({}) 接入", session);
        // These attributes exist only because the interceptor accepted the handshake and stored
        // them.
        String accessToken = (String) session.getAttributes().get("accessToken");
        String userName = (String) session.getAttributes().get("userName");
        AuthRequest authRequest = AuthRequest.builder().accessToken(accessToken).userName(userName).build();
        // Unlike handleTextMessage, this does not catch exceptions, so an authentication failure
        // escapes the connect callback.
        MessageFactory.getInvokeStrategy(MessageType.AUTH_REQUEST.name()).execute(session, authRequest);
    }

    /**
     * 在接收到客户端发得来消息之时会被调用
     *
     * @param session     session
     * @param textMessage message
     */
    @Override
    public void handleTextMessage(WebSocketSession session, TextMessage textMessage) {
        log.debug("handleMessage session({}) 接收到一条消息({})", session, textMessage);
        try {
            // Only JSON carrying a non-empty "type" takes the typed path; anything else falls
            // through to the default handler below.
            if (JSONUtil.isJson(textMessage.getPayload())) {
                JSONObject jsonObject = JSONUtil.parseObj(textMessage.getPayload());
                if (jsonObject.containsKey("type") && ObjectUtil.isNotEmpty(jsonObject.get("type"))) {
                    // Unwrapping any AOP proxy lets the generic type argument be read from the
                    // real handler class. For PushToOneUserHandler that argument is
                    // SendToOneRequest, so
                    // {"type":"SEND_TO_ONE_REQUEST","toUserName":"b","content":"hi"} is bound to a
                    // SendToOneRequest.
                    Class<?> targetClass =AopProxyUtils.ultimateTargetClass(MessageFactory.getInvokeStrategy(jsonObject.getStr("type")));
                    Class<?> fieldClass = ClassUtil.getTypeArgument(targetClass);
                    // asSubclass throws ClassCastException if the argument is not a Message; like
                    // any failure in this block, it ends in the catch below.
                    Class<? extends Message> messageClass = fieldClass.asSubclass(Message.class);
                    Message messageObj = BeanUtil.toBean(jsonObject, messageClass);
                    MessageFactory.getInvokeStrategy(jsonObject.getStr("type")).execute(session, messageObj);
                    // Returning here keeps a typed message from also reaching the default handler.
                    return;
                }
            }
            // For example, the plain payload hello becomes a SysDefaultRequest whose content is
            // "hello".
            SysDefaultRequest sysDefaultRequest = SysDefaultRequest.builder().content(textMessage.getPayload()).build();
            MessageFactory.getInvokeStrategy(MessageType.SYS_DEFAULT_REQUEST.name()).execute(session, sysDefaultRequest);
        } catch (Throwable throwable) {
            // Failures are only logged: the sender gets no reply from here and the exception does
            // not leave the callback.
            log.info("onMessage session({}) message({}) 发生异常", session, throwable);
        }

    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        log.info("afterConnectionClosed session({}) 连接关闭。关闭原因是({})", session, status);
        Object userName = session.getAttributes().get("userName");
        // The offline notice goes out while this session is still stored, and it is excluded by
        // user name; the session is removed afterwards either way.
        if (ObjectUtil.isNotEmpty(userName)) {
            UserJoinNoticeRequest request = UserJoinNoticeRequest.builder().userName(userName.toString()).message(StringUtil.format("{}用户离线", userName)).build();
            WebSocketUtil.broadcastWithoutSelf(WebSocketResponseEnum.OFFLINE_USER, request, userName.toString());
        }
        WebSocketUtil.removeSession(session);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        // Only logs the error; nothing is removed or broadcast here.
        log.info("handleTransportError session({}) 发生异常", session, exception);
    }
}
