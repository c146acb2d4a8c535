/*
 * Decides whether a WebSocket upgrade goes ahead. It accepts only servlet requests whose query
 * string carries both a non-empty accessToken and a non-empty userName. It copies those two values
 * into the attributes map, which becomes the session attributes read by DalberenWebSocketHandler
 * and AuthMessageHandler. beforeHandshake is overridden without calling the superclass method.
 */
package cn.dalberen.websocket.handler;

import cn.dalberen.common.utils.StringUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

/**
 * 握手时进行拦截器
 */
public class DalberenWebSocketShakeInterceptor extends HttpSessionHandshakeInterceptor {

    private static final Logger log = LoggerFactory.getLogger(DalberenWebSocketShakeInterceptor.class);

    @Override
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
        log.debug("websocket 握手开始");
        if (request instanceof ServletServerHttpRequest) {
            // The query is decoded with the platform default charset, so
            // "accessToken=t&userName=a" yields a map with those two keys.
            Map<String, String> paramMap = HttpUtil.decodeParamMap(request.getURI().getQuery(), Charset.defaultCharset());
            String accessToken = paramMap.get("accessToken");
            String userName = paramMap.get("userName");
            // If either value is missing or empty, nothing is stored and control falls through to
            // the rejection below.
            if (StringUtil.isAllNotEmpty(accessToken, userName)) {
                // 可以把对象放进去， 这样下次客户发送消息回来的时候， session里面就会有此对象
                attributes.put("accessToken", accessToken);
                attributes.put("userName", userName);
                log.debug(DateUtil.now() + "地址：" + request.getRemoteAddress() + " 的用户" + userName + "握手成功！");
                log.debug("websocket 连接成功");
                return true;
            }
        }
        log.debug("websocket 连接失败");
        // Returning false ends the handshake, so the handler never sees a connection for this
        // request.
        return false;
    }

    @Override
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Exception exception) {
        log.debug("websocket 握手完成");

    }
}
