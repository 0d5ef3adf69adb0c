/**
 * Subclass of Board with no members of its own, so it behaves exactly as Board.
 */
public class F950 extends Board {

}
