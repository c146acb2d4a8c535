/*
 * Sets up the WebSocket endpoint and the message handlers behind it. One text handler is mounted
 * on three paths behind a handshake interceptor that copies query parameters into session
 * attributes. The message handlers are declared as beans so that each one's afterPropertiesSet
 * registers it under a message type name in MessageFactory, which the main handler uses to
 * dispatch messages.
 */
package cn.dalberen.websocket;

import cn.dalberen.websocket.handler.AuthMessageHandler;
import cn.dalberen.websocket.handler.DalberenWebSocketHandler;
import cn.dalberen.websocket.handler.DalberenWebSocketShakeInterceptor;
import cn.dalberen.websocket.handler.PushToOneUserHandler;
import cn.dalberen.websocket.handler.SysDefaultHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * websocket 配置
 */
@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // 在 ws、空路径及 websocket 上注册处理器，并挂上握手拦截器校验参数
        registry.addHandler(webSocketHandler(), "ws", "", "websocket").addInterceptors(webSocketShakeInterceptor()).setAllowedOrigins("*");
    }

    @Bean
    public DalberenWebSocketHandler webSocketHandler() {
        return new DalberenWebSocketHandler();
    }

    @Bean
    public DalberenWebSocketShakeInterceptor webSocketShakeInterceptor() {
        return new DalberenWebSocketShakeInterceptor();
    }

    @Bean
    public AuthMessageHandler authMessageHandler() {
        // AuthMessageHandler is abstract but declares no abstract method, so an empty anonymous
        // subclass is enough to instantiate it. Creating this bean registers the AUTH_REQUEST
        // handler that every new connection looks up.
        return new AuthMessageHandler() {};
    }

    @Bean
    public PushToOneUserHandler pushToOneUserHandler() {
        return new PushToOneUserHandler();
    }

    @Bean
    public SysDefaultHandler sysDefaultHandler() {
        // Registers the fallback handler for text that is not typed JSON.
        return new SysDefaultHandler() {};
    }
}
