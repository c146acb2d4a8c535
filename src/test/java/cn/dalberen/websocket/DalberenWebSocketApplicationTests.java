/*
 * Starts the full application on a random port and drives it with real websocket clients, checking
 * the handshake, join and leave notices, point-to-point sends with their failure replies, and the
 * fallback for untyped text. Each Client queues incoming frames as parsed JSON so a test can
 * assert them in arrival order. Tests use distinct user names because they share the static
 * session registry, and close waits until the server has dropped each user so later tests start
 * clean.
 */
package cn.dalberen.websocket;

import cn.dalberen.websocket.util.WebSocketSessionManager;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 通过真实 websocket 客户端验证服务的各项功能
 */
@SpringBootTest(classes = DalberenWebSocketApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class DalberenWebSocketApplicationTests {

    /**
     * Port chosen at startup by RANDOM_PORT; connect builds every URL from it.
     */
    @LocalServerPort
    private int port;

    /**
     * 测试客户端, 按顺序收下服务端发来的帧
     */
    static class Client extends TextWebSocketHandler {
        /**
         * Filled on the client's receive thread and drained by the test thread, hence a blocking
         * queue.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        String userName;
        WebSocketSession session;

        @Override
        protected void handleTextMessage(WebSocketSession session, TextMessage message) {
            frames.add(JSONUtil.parseObj(message.getPayload()));
        }

        /**
         * Waits up to five seconds for the next frame, fails if none comes or its type differs,
         * and returns its body; an unexpected frame must be read before the wanted one.
         */
        JSONObject next(String type) throws InterruptedException {
            JSONObject frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull(frame, "no " + type + " frame");
            assertEquals(type, frame.getStr("type"));
            return frame.getJSONObject("body");
        }

        void send(String text) throws Exception {
            session.sendMessage(new TextMessage(text));
        }
    }

    private Client connect(String path, String userName, String query) throws Exception {
        Client client = new Client();
        client.userName = userName;
        // Blocks up to five seconds for the handshake; a rejected handshake surfaces from get as
        // ExecutionException, which the handshake test relies on.
        client.session = new StandardWebSocketClient().execute(client, "ws://localhost:" + port + path + "?" + query).get(5, TimeUnit.SECONDS);
        return client;
    }

    private Client join(String userName) throws Exception {
        Client client = connect("/ws", userName, "accessToken=t&userName=" + userName);
        // Every accepted connection is first answered with AUTH_SUCCESS, so join consumes that
        // frame before returning.
        assertEquals("连接成功", client.next("AUTH_SUCCESS").getStr("content"));
        return client;
    }

    private static void close(Client... clients) throws Exception {
        for (Client client : clients) {
            client.session.close();
            // Server-side removal is asynchronous, so poll until the name leaves the registry
            // before anything reuses it.
            await(() -> WebSocketSessionManager.get(client.userName) == null);
        }
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds, then asserts once more so a condition
     * still false fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void handshakeNeedsAccessTokenAndUserNameOnEachPath() throws Exception {
        // A handshake missing either accessToken or userName must be rejected.
        assertThrows(ExecutionException.class, () -> connect("/ws", null, "userName=hs"));
        assertThrows(ExecutionException.class, () -> connect("/ws", null, "accessToken=t"));
        // Each of these paths must accept the same query parameters.
        String[] paths = {"/ws", "/", "/websocket"};
        for (int i = 0; i < paths.length; i++) {
            Client client = connect(paths[i], "hs" + i, "accessToken=t&userName=hs" + i);
            client.next("AUTH_SUCCESS");
            close(client);
        }
    }

    @Test
    void joinAnnouncesTheNewUserToTheOthersOnly() throws Exception {
        Client alice = join("joinAlice");
        Client bob = join("joinBob");
        JSONObject notice = alice.next("JOIN_ONLINE");
        assertEquals("joinBob", notice.getStr("userName"));
        assertEquals("joinBob用户连接成功", notice.getStr("message"));
        // Bob must get no notice about himself; 300 ms of silence counts as proof.
        assertNull(bob.frames.poll(300, TimeUnit.MILLISECONDS));
        // 文本帧 AUTH_REQUEST 由同一处理器处理
        bob.send("{\"type\":\"AUTH_REQUEST\",\"userName\":\"joinBob\"}");
        bob.next("AUTH_SUCCESS");
        // Re-authenticating announces Bob again, so Alice receives a second JOIN_ONLINE.
        alice.next("JOIN_ONLINE");
        // 不能以他人名义认证
        alice.send("{\"type\":\"AUTH_REQUEST\",\"userName\":\"joinBob\"}");
        // The spoofed request gets no reply, and joinBob's session keeps its own userName
        // attribute.
        assertNull(alice.frames.poll(300, TimeUnit.MILLISECONDS));
        assertEquals("joinBob", WebSocketSessionManager.get("joinBob").getAttributes().get("userName"));
        close(alice, bob);
    }

    @Test
    void pushToOneReachesTheNamedUserAndAnswersFailures() throws Exception {
        Client alice = join("pushAlice");
        Client bob = join("pushBob");
        alice.next("JOIN_ONLINE");
        // 未登记的类型只记日志, 连接保持
        alice.send("{\"type\":\"NO_SUCH_REQUEST\"}");
        alice.send("{\"type\":\"SEND_TO_ONE_REQUEST\",\"toUserName\":\"pushBob\",\"content\":\"hi\"}");
        // The recipient gets the content as RESPONSE_SUCCESS and the sender a SEND_TO_ONE receipt;
        // no frame came for the unknown type, or these reads would fail.
        assertEquals("hi", bob.next("RESPONSE_SUCCESS").getStr("content"));
        assertEquals("消息发送成功", alice.next("SEND_TO_ONE").getStr("content"));
        // An offline recipient and an empty content each produce RESPONSE_FAILURE with its own
        // text.
        alice.send("{\"type\":\"SEND_TO_ONE_REQUEST\",\"toUserName\":\"pushNobody\",\"content\":\"hi\"}");
        assertEquals("消息发送失败,指定用户不在线！", alice.next("RESPONSE_FAILURE").getStr("content"));
        alice.send("{\"type\":\"SEND_TO_ONE_REQUEST\",\"toUserName\":\"pushBob\",\"content\":\"\"}");
        assertEquals("指定用户名称及发送内容不能为空", alice.next("RESPONSE_FAILURE").getStr("content"));
        close(alice, bob);
    }

    @Test
    void untypedTextGoesToTheSysDefaultHandler(CapturedOutput output) throws Exception {
        Client carol = join("sysCarol");
        carol.send("plain from sysCarol");
        carol.send("{\"content\":\"no type\"}");
        // The handler only logs, so captured standard output is polled; plain text and JSON
        // without a type both arrive unchanged as SysDefaultRequest content.
        await(() -> output.getOut().contains("接收消息内容为:SysDefaultRequest(content=plain from sysCarol)")
                && output.getOut().contains("接收消息内容为:SysDefaultRequest(content={\"content\":\"no type\"})"));
        close(carol);
    }

    @Test
    void leaveNotifiesTheOthersAndRemovesTheUser() throws Exception {
        Client alice = join("leaveAlice");
        Client bob = join("leaveBob");
        alice.next("JOIN_ONLINE");
        // Taken after both users joined, so Bob leaving should lower it by exactly one.
        int online = WebSocketSessionManager.getOnlineCount();
        bob.session.close();
        JSONObject notice = alice.next("OFFLINE_USER");
        assertEquals("leaveBob", notice.getStr("userName"));
        assertEquals("leaveBob用户离线", notice.getStr("message"));
        // Awaited rather than read once, since removal may finish after the offline notice is
        // sent.
        await(() -> WebSocketSessionManager.getOnlineCount() == online - 1);
        assertNull(WebSocketSessionManager.get("leaveBob"));
        close(alice);
    }
}
