package pse.result;

/**
 * The end of a sitting, with the time remaining and the time used.
 */
public class SittingEnd extends Event {
}
