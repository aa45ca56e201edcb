package panther.util.smalltalk;

/**
 * A piece of work that answers a value, like a block evaluated in Smalltalk.
 */
public interface SimpleBlock {

	Object evaluate() throws Exception;
}
