/*
 * Keeps the most recent user name and payload list it was given; each notify call overwrites the
 * stored value. Payload pairs an id with a name.
 */
package app.events;

import java.util.List;

/**
 * 事件中心
 */
public class EventSink {
    private String name;
    private List<Payload> items;

    //事件方法
    public void notifyName(String userName) { this.name = userName; };

    public void notifyItems(List<Payload> payloads) { this.items = payloads; };

    /**
     * 参数实体
     */
    public static class Payload {
        private String id;
        private String name;

        public Payload(String id, String name) {
            this.id = id;
            this.name = name;
        }

    }
}
