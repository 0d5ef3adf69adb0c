/**
 * Keeps a reference to the Board passed to its constructor in a public field.
 */
public class Stabilizer {

	public Board boardInfo;
	
	public Stabilizer(Board boardInfo) {
		this.boardInfo = boardInfo;
	}
	
}
