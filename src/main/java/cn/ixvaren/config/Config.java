/*
 * Keeps one process-wide Config holding the first Context passed to init; later init calls return
 * that same instance and ignore their argument. getInstance throws IllegalStateException until
 * init has run, and the storage configuration stays null until initStorageConfiguration is called.
 */
package cn.ixvaren.config;

import android.content.Context;

import cn.ixvaren.config.storage.StorageConfiguration;

public class Config {
	private static Config instance;
	
	private Context context;
	
	private StorageConfiguration storageConfiguration;
	
	private Config(Context context) {
		this.context = context;
	}
	
	public static Config init(Context context) {
		if(instance == null) {
			instance = new Config(context);
		}
		return instance;
	}
	
	public static Config getInstance() {
		if(instance == null) {
			throw new IllegalStateException("You must init this instace before use it!");
		}
		return instance;
	}
	
	public Context getContext() {
		return context;
	}

	public void initStorageConfiguration(
			StorageConfiguration config) {
		this.storageConfiguration = config;
	}

	public StorageConfiguration getStorageConfiguration() {
		return storageConfiguration;
	}
}
