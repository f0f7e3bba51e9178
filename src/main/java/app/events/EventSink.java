package app.events;

import java.util.List;

/**
 * 事件中心
 */
public class EventSink {

    //事件方法
    public void notifyName(String userName) { };

    /**
     * Takes the whole batch as one list in a single call, not item by item.
     */
    public void notifyItems(List<Payload> payloads) { };

    /**
     * 参数实体
     */
    public static class Payload {

        public Payload(String id, String name) {

        }

    }
}
