/*
 * Serializes messages into JSON text frames and sends them to one session, one named user, or
 * every online user but one, finding sessions by user name in WebSocketSessionManager. Each public
 * send overload and broadcastWithoutSelf ends in the private send(session, text), which skips
 * missing or closed sessions and reports failure as false instead of throwing.
 */
package cn.dalberen.websocket.util;

import cn.dalberen.common.enums.WebSocketResponseEnum;
import cn.dalberen.websocket.message.Message;
import cn.hutool.json.JSONUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * websocket 会话及发送工具, 会话存放于 WebSocketSessionManager
 */
public class WebSocketUtil {

    private static final Logger log = LoggerFactory.getLogger(WebSocketUtil.class);

    public static void addSession(WebSocketSession session, String userName) {
        WebSocketSessionManager.add(userName, session);
    }

    /**
     * 移除该 session 对应的用户
     */
    public static void removeSession(WebSocketSession session) {
        // Scans every registered name and removes each one whose stored session is this very
        // object, so every name mapped to it goes.
        WebSocketSessionManager.getAllUserName().stream().filter(userName -> WebSocketSessionManager.get(userName) == session).forEach(WebSocketSessionManager::remove);
    }

    /**
     * 发送消息, 格式为 {"type":"类型","body":{消息}}
     *
     * @return 是否发送成功
     */
    public static boolean send(WebSocketSession session, WebSocketResponseEnum type, Message message) {
        return send(session, toText(type, message));
    }

    private static String toText(WebSocketResponseEnum type, Message message) {
        return JSONUtil.createObj().set("type", type.name()).set("body", message).toString();
    }

    private static boolean send(WebSocketSession session, String text) {
        if (session == null || !session.isOpen()) {
            return false;
        }
        try {
            // Locking on the session keeps different threads, such as a broadcast and a direct
            // reply, from writing to the same session at once.
            synchronized (session) {
                session.sendMessage(new TextMessage(text));
            }
            return true;
        } catch (IOException e) {
            log.error("session({}) 发送消息({})失败", session, text, e);
            return false;
        }
    }

    /**
     * 发送给指定用户, 用户不在线时返回 false
     */
    public static boolean send(String userName, WebSocketResponseEnum type, Message message) {
        return send(WebSocketSessionManager.get(userName), type, message);
    }

    /**
     * 发送给除自己外的所有在线用户
     */
    public static void broadcastWithoutSelf(WebSocketResponseEnum type, Message message, String userName) {
        String text = toText(type, message);
        // The JSON text is built once and reused for every recipient; a failed send is only logged
        // and the loop goes on.
        WebSocketSessionManager.getAllUserName().stream().filter(name -> !name.equals(userName)).forEach(name -> send(WebSocketSessionManager.get(name), text));
    }
}
