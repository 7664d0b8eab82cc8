package cn.uc.gamesdk.storage;

import android.content.Context;

import cn.uc.gamesdk.storage.account.UserDao;
import cn.uc.gamesdk.storage.dao.FileDao;
import cn.uc.gamesdk.storage.dao.GameUserHistoryDao;
import cn.uc.gamesdk.storage.dao.NodeDao;
import cn.uc.gamesdk.storage.dao.ProjectDao;
import cn.uc.gamesdk.storage.dao.UcidHistoryDao;

/**
 * Factory for getting service classes
 * 
 */
public class StorageFactory {
	/**
	 * Create a service implementation of type {@link UcidHistoryDao}
	 * @param context The context object
	 * @return A service implementation of type {@link UcidHistoryDao}
	 */	
	public static UcidHistoryDao getUcidHistoryDao(Context context) {
		// Every method here builds a new DAO on each call; nothing is cached, so callers own the
		// returned instance.
		return new UcidHistoryDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link GameUserHistoryDao}
	 * @param context The context object
	 * @return A service implementation of type {@link GameUserHistoryDao}
	 */
	public static GameUserHistoryDao getGameUserHistoryDao(Context context) {
		return new GameUserHistoryDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link ProjectDao}
	 * @param context The context object
	 * @return A service implementation of type {@link ProjectDao}
	 */
	public static ProjectDao createProjectDao(Context context) {
		return new ProjectDao(context);
	}

	/**
	 * Alias of createProjectDao; both return a new ProjectDao for the given context.
	 */
	public static ProjectDao getRexProjectDao(Context context) {
		return createProjectDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link NodeDao}
	 * @param context The context object
	 * @return A service implementation of type {@link NodeDao}
	 */
	public static NodeDao createNodeDao(Context context) {
		return new NodeDao(context);
	}

	/**
	 * Alias of createNodeDao, returning a new NodeDao on each call.
	 */
	public static NodeDao getRexNodeDao(Context context) {
		return createNodeDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link FileDao}
	 * @param context The context object
	 * @return A service implementation of type {@link FileDao}
	 */
	public static FileDao getRexFileDao(Context context) {
		return new FileDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link UserDao}
	 * @param context The context object
	 * @return A service implementation of type {@link UserDao}
	 */
	public static UserDao getUserDao(Context context) {
		// UserDao comes from the account package, unlike the other DAOs, which come from
		// storage.dao.
		return new UserDao(context);
	}
	
}
