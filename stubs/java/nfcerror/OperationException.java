package nfcerror;

/**
 * Stand-in for the Sony NFC SDK (not available): the error the SDK's tag manager and tag I/O throw,
 * e.g. no NFC on the phone or no device answering on the tag.
 */
public class OperationException extends Exception {
    public OperationException(String message) {
        super(message);
    }
}
