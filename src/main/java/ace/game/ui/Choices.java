package ace.game.ui;

// the player's choices: the game server (CO) and the picture set (RC)
public class Choices {

	/**
	 * Overwritten by GI.onClick with the number typed in the server field; 1 until then.
	 */
	int server_id = 1;
	int EXV = 1;

}
