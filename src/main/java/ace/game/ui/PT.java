/*
 * Timer task that calls game.tk only when more than 20 ms passed since its previous run.
 */
package ace.game.ui;

import java.util.TimerTask;

public class PT extends TimerTask {

	int lastTick = 0;
	int currentTick = 0;
	GI game;

	public PT(GI game) {
		super();
		this.game = game;
	}

	@Override
	public void run() {
		currentTick = (int) System.currentTimeMillis();
		if (currentTick - lastTick > 20)
			game.tk();
		lastTick = currentTick;
	}

}
