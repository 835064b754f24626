package http2;

/**
 * The HTTP/2 error codes (RFC 7540, section 7) a stream can be reset with.
 */
public enum ErrorCode {
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    REFUSED_STREAM,
    CANCEL
}
