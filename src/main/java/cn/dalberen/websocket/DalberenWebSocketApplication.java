/*
 * Boots the Spring Boot application that hosts the websocket service, passing the command-line
 * arguments straight to SpringApplication.
 */
package cn.dalberen.websocket;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * websocket 服务启动类
 */
@SpringBootApplication
public class DalberenWebSocketApplication {

    public static void main(String[] args) {
        SpringApplication.run(DalberenWebSocketApplication.class, args);
    }
}
