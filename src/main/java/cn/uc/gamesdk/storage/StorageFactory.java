package cn.uc.gamesdk.storage;

import android.content.Context;

import cn.uc.gamesdk.storage.account.UserDao;
import cn.uc.gamesdk.storage.history.GameUserHistoryDao;
import cn.uc.gamesdk.storage.history.UcidHistoryDao;
import cn.uc.gamesdk.storage.rex.FileDao;
import cn.uc.gamesdk.storage.rex.NodeDao;
import cn.uc.gamesdk.storage.rex.ProjectDao;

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
	public static UcidHistoryDao createUcidHistoryDao(Context context) {
		return new UcidHistoryDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link GameUserHistoryDao}
	 * @param context The context object
	 * @return A service implementation of type {@link GameUserHistoryDao}
	 */
	public static GameUserHistoryDao createGameUserHistoryDao(Context context) {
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
	 * Create a service implementation of type {@link NodeDao}
	 * @param context The context object
	 * @return A service implementation of type {@link NodeDao}
	 */
	public static NodeDao createNodeDao(Context context) {
		return new NodeDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link FileDao}
	 * @param context The context object
	 * @return A service implementation of type {@link FileDao}
	 */
	public static FileDao createFileDao(Context context) {
		return new FileDao(context);
	}
	
	/**
	 * Create a service implementation of type {@link UserDao}
	 * @param context The context object
	 * @return A service implementation of type {@link UserDao}
	 */
	public static UserDao createUserDao(Context context) {
		return new UserDao(context);
	}
	
}
