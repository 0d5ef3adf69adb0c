/**
 * Declares a Board subtype that adds no members of its own.
 */
public class CI900 extends Board {
}
