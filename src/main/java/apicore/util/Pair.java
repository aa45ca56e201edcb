/*
 * Holds two values of any types, each read and replaced separately; both start null.
 */
package apicore.util;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

	protected A first;
	protected B second;

	public A getFirst() {
		return first;
	}

	public void setFirst(A value) {
		first = value;
	}

	public B getSecond() {
		return second;
	}

	public void setSecond(B value) {
		second = value;
	}
}
