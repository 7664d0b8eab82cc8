package cn.uc.gamesdk.account.sync;

import android.content.Context;

/**
 * 游戏账户数据迁移。The game-account history has one store (gameuser_history in the game's private
 * database) and no older form of it exists, so there is nothing to migrate.
 */
public class GameUserMigration {

    public GameUserMigration(Context context) {
    }

    /**
     * Does nothing whatever force is, so it may be called any number of times.
     */
    public void migrate(boolean force) {
    }
}
