/*
 * Value holding a list of language strings and an exclusive flag, created only through its nested
 * Builder. Equality and the hash code both use these two fields, so two instances with equal lists
 * and the same flag compare equal and hash alike.
 */
package i18n.hints;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class LanguageHints {
    private final List<String> languages;
    private final boolean exclusive;

    private LanguageHints(List<String> hintMap, boolean exclusive) {
        // Rejects a null list with an exception; an empty list passes.
        Preconditions.checkNotNull(hintMap, "Provided hinted languages can not be null");
        this.languages = hintMap;
        this.exclusive = exclusive;
    }

    /**
     * Builder class for {@link LanguageHints}
     */
    public static class Builder {

        private List<String> languages = new ArrayList<>();
        private boolean exclusive = false;

        /**
         * Builds the {@link LanguageHints}
         */
        public LanguageHints build() {
            // Hands the builder's own list to the constructor rather than a copy.
            return new LanguageHints(languages, exclusive);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LanguageHints)) {
            return false;
        }

        LanguageHints h = (LanguageHints) o;

        // List equality is element by element and depends on order, so the same languages in
        // another order are not equal.
        return languages.equals(h.getLanguages()) && exclusive == h.exclusive;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(languages, exclusive);
    }

    public List<String> getLanguages() {
        return languages;
    }

}
