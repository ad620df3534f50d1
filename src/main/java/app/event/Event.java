/*
 * Pairs a payload with its Class token so receivers can check the type before use. Both fields are
 * set only by the constructor.
 */
package app.event;

public class Event<T> {
		private Class<T> type;
		private T payload;

		public Event(Class<T> type, T payload) {
				this.type = type;
				this.payload = payload;
		}

		@Override
		public String toString() {
				return String.format("Event{type: %s, payload: %s}", type, payload);
		}

		public T getPayload() {
			return payload;
		}

		public Class<T> getType() {
			return type;
		}
}
