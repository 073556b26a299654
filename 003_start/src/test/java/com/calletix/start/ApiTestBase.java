/*
 * Shared base for the integration tests. Subclasses get a running application, a TestRestTemplate
 * bound to its port and direct JDBC access. They also get helpers that log users in, post JSON,
 * read and set balances and count bills.
 */
package com.calletix.start;

import com.alibaba.fastjson.JSONObject;
import com.calletix.start.start.CalleTixStartApplication;
import com.calletix.util.GuidUtil;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the program on a random port against MariaDB and stubs/HostStub.java, which it starts
 * when nothing listens on 18080.
 */
@SpringBootTest(classes = CalleTixStartApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestBase {

    static {
        // Runs once per JVM, when the class is first initialized.
        if (!listening()) {
            try {
                // Launches the stub source file directly with this JVM's java binary and sends its
                // combined output to target/host-stub.log; both relative paths resolve against the
                // working directory.
                Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/HostStub.java")
                        .redirectErrorStream(true).redirectOutput(new File("target/host-stub.log")).start();
                // The shutdown hook stops the stub when the test JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
                // Polls up to 300 times at 100 ms each, about 30 seconds, then carries on even if
                // the port never opens.
                for (int i = 0; i < 300 && !listening(); i++) {
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // A static initializer cannot throw checked exceptions, so failures are wrapped,
                // and the wrapped error makes class initialization fail.
                throw new IllegalStateException(e);
            }
        }
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    private static boolean listening() {
        // A successful TCP connect to the port counts as listening; any IOException, such as a
        // refused connection, counts as not listening.
        try (Socket ignored = new Socket("127.0.0.1", 18080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected JSONObject post(String path, Object body) {
        return JSONObject.parseObject(this.rest.postForObject(path, body, String.class));
    }

    /** Logs a new WeChat user in and returns its openId. */
    protected String login(String reference) {
        JSONObject body = new JSONObject();
        body.put("jsCode", GuidUtil.getUUID() + ".1");
        body.put("nickname", "测试");
        body.put("reference", reference);
        return this.post("/wechat/getUserInfo", body).getJSONObject("data").getString("openId");
    }

    protected long balance(String openId) {
        return this.jdbc.queryForObject("select balance from user where open_id = ?", Long.class, openId);
    }

    protected void setBalance(String openId, long balance) {
        this.jdbc.update("update user set balance = ? where open_id = ?", balance, openId);
    }

    protected int bills(String openId, int type) {
        return this.jdbc.queryForObject("select count(*) from bill b join user u on u.id = b.user_id where u.open_id = ? and b.type = ?",
                Integer.class, openId, type);
    }

    /**
     * Takes alternating keys and values: json("openId", id, "content", "x") gives {openId: id,
     * content: "x"}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key
     * throws ClassCastException.
     */
    protected static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
