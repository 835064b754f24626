/*
 * An immutable pair of one HTTP/2 header field's name and value.
 */
package http2;

/**
 * One HTTP/2 header field.
 */
public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
