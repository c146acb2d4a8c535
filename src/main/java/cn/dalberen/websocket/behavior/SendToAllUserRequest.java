package cn.dalberen.websocket.behavior;

import cn.dalberen.websocket.message.Message;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * 推送给所有用户请求
 */
@Data
@Builder
public class SendToAllUserRequest implements Message {

    /**
     * 用户列表
     */
    private List<String> userList;
}
