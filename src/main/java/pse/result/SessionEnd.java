package pse.result;

/**
 * The end of the whole session, on submission.
 */
public class SessionEnd extends Event {
}
