/*
 * Provides a stub whose constructor and start and stop methods perform no work.
 */
package legacy;

import java.util.HashMap;

import config.StubConfig;

public class LegacyStub {
    static {
        // 创建后即被丢弃的映射
        new HashMap<>();
    }

    public LegacyStub(String name, StubConfig config) {
    }
    public void start() {}
    public void stop() {}
}
