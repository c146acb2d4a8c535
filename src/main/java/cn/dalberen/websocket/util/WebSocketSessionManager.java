/*
 * Keeps a static registry that maps each user name to one WebSocketSession in a ConcurrentHashMap,
 * plus a separate synchronized count of registered users. add and remove change the count only
 * when the map actually gains or loses an entry. removeAndClose removes the session first and then
 * closes it. getAll and getAllUserName copy the current entries into new lists.
 */
package cn.dalberen.websocket.util;

import cn.hutool.core.date.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.WebSocketSession;

public class WebSocketSessionManager {
    private static final Logger log = LoggerFactory.getLogger(WebSocketSessionManager.class);

    // concurrent包的线程安全Map，用来存放每个用户对应的WebSocketSession对象。
    private static final Map<String, WebSocketSession> SESSION_POOL = new ConcurrentHashMap<String, WebSocketSession>();

    // 记录当前在线连接数
    private static int onlineCount = 0;

    public static void add(String userName, WebSocketSession session) {
        log.info(DateUtil.now() + "新增连接,连接用户为" + userName);
        // put returns the previous session for this name, so a second add for the same user
        // replaces the entry and leaves the count unchanged.
        if (SESSION_POOL.put(userName, session) == null) {
            addOnlineCount();
        }
    }

    public static WebSocketSession remove(String userName) {
        WebSocketSession session = SESSION_POOL.remove(userName);
        // Only a name that was present lowers the count, so removing an absent name twice leaves
        // it as it was.
        if (session != null) {
            subOnlineCount();
        }
        return session;
    }

    /**
     * 移除并且关闭当前的session会话
     */
    public static void removeAndClose(String userName) {
        WebSocketSession session = remove(userName);
        if (session != null) {
            try {
                // The entry is already removed, so get no longer returns this session while it
                // closes, even if close throws.
                session.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static WebSocketSession get(String userName) {
        return SESSION_POOL.get(userName);
    }

    /**
     * 获取所有的 session
     */
    public static List<WebSocketSession> getAll() {
        List<WebSocketSession> list = new ArrayList<>();
        // The new list is a snapshot, so later add or remove calls do not change it.
        SESSION_POOL.forEach((k, v) -> list.add(v));
        return list;
    }

    /**
     * 获取所有的 userName
     */
    public static List<String> getAllUserName() {
        List<String> userList = new ArrayList<>();
        SESSION_POOL.forEach((k, v) -> userList.add(k));
        return userList;
    }

    /**
     * The count is guarded by the class lock, not the map, so it can briefly differ from the map's
     * size during concurrent calls.
     */
    public static synchronized int getOnlineCount() {
        return onlineCount;
    }

    public static synchronized void addOnlineCount() {
        WebSocketSessionManager.onlineCount++;
    }

    public static synchronized void subOnlineCount() {
        WebSocketSessionManager.onlineCount--;
    }
}
