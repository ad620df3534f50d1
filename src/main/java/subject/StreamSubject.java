package subject;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * A stream that is also an observer, so events pushed into it reach its subscribers.
 */
public abstract class StreamSubject<T> extends Observable<T> implements Observer<T> {

}
