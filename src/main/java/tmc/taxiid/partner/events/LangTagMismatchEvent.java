/*
 * An immutable event that pairs a language code with a tag. Both are fixed at construction and
 * read only through getters.
 */
package tmc.taxiid.partner.events;

public class LangTagMismatchEvent {

    private final String langCode;
    private final String tag;

    public LangTagMismatchEvent(String langCode, String tag) {
        this.langCode = langCode;
        this.tag = tag;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getTag() {
        return tag;
    }
}
