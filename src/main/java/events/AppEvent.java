package events;

/**
 * Base of the events posted on the EventBus and of the web responses. originatedFrom is the
 * object that raised the event, so subscribers can tell their own events from others'.
 */
public class AppEvent {

    public Object originatedFrom;

    public AppEvent(Object originatedFrom) {
        this.originatedFrom = originatedFrom;
    }
}
