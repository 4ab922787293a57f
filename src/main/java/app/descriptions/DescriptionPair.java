/*
 * Holds one immutable title and text pair. AppUtils builds it from the description and quote
 * plists, and screens read it back through the two getters.
 */
package app.descriptions;

/**
 * A title with its description text, as the description files give them: a zodiac sign, a lunar
 * day, a weekday, a tithi, or a quote with its author as the title.
 */
public class DescriptionPair {
    private final String title;
    private final String description;

    public DescriptionPair(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
