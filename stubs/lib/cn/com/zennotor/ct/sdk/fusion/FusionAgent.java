/*
 * Stand-in for the maker's SDK (cn.com.zennotor.ct.sdk; not rebuilt): the agent of a linked
 * topic ("联动专题") the user is in, with the topic's prefix and title. The maker's host that
 * opens such topics is not part of this app, so current() is null unless one was set with
 * setCurrent.
 */
package cn.com.zennotor.ct.sdk.fusion;

public final class FusionAgent {

    private static volatile FusionAgent current;

    private final Topic topic;

    public FusionAgent(Topic topic) {
        this.topic = topic;
    }

    public static FusionAgent current() {
        return current;
    }

    public static void setCurrent(FusionAgent agent) {
        current = agent;
    }

    public Topic topic() {
        return topic;
    }

    public static final class Topic {
        private final String prefix;
        private final String title;

        public Topic(String prefix, String title) {
            this.prefix = prefix;
            this.title = title;
        }

        public String prefix() {
            return prefix;
        }

        public String title() {
            return title;
        }
    }
}
