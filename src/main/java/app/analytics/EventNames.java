package app.analytics;

/**
 * Event-name rules of the analytics bridges: a name is 1 to 40 characters, starts with a letter
 * and holds only letters, digits and underscores.
 */
final class EventNames {

    static final int MAX_LENGTH = 40;

    private EventNames() {
    }

    static boolean isAllowed(String name) {
        if (name == null || name.isEmpty() || name.length() > MAX_LENGTH
                || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /** The name as the sink receives it: trimmed and cut to the longest allowed length. */
    static String format(String name) {
        String trimmed = name == null ? "" : name.trim();
        return trimmed.length() > MAX_LENGTH ? trimmed.substring(0, MAX_LENGTH) : trimmed;
    }
}
