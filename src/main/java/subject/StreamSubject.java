package subject;

import reactive.EventObserver;
import reactive.EventStream;

/**
 * A stream that is also an observer, so events pushed into it reach its subscribers.
 */
public abstract class StreamSubject<T> extends EventStream<T> implements EventObserver<T> {

}
