package pse.result;

public class SessionEnd extends Event {
}
