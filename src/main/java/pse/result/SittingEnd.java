package pse.result;

public class SittingEnd extends Event {
}
