/*
 * Runs four account syncs once per process, in order on the calling thread: 2.0, 1.x, cloud
 * account, then game user migration. The static flag is set only after all four return, so if one
 * throws, a later call repeats every step.
 */
package cn.uc.gamesdk.util;

import android.content.Context;

import cn.uc.gamesdk.account.sync.CloudAccountSync;
import cn.uc.gamesdk.account.sync.GameUserMigration;
import cn.uc.gamesdk.account.sync.Ucid1xSync;
import cn.uc.gamesdk.account.sync.Ucid20Sync;

public class UcidSync {
	static private boolean synced = false;

	static public void syncUcid(Context context) {
		if (synced == false) {
			// 同步2.0
			Ucid20Sync sync20Ucid = new Ucid20Sync(context);
			sync20Ucid.sync();

			// 同步1.x
			Ucid1xSync sync1xUcid = new Ucid1xSync(context);
			sync1xUcid.sync();

			// 同步移动云账号对应的应用账号信息
			CloudAccountSync miCloudAccSync = new CloudAccountSync(context);
			miCloudAccSync.sync(false);
			
			// 数据迁移
			GameUserMigration gud = new GameUserMigration(context);
			gud.migrate(true);

			// 标记为同步完成
			synced = true;
		}
	}
}
